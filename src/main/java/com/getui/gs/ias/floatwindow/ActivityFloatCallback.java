/*
 * Completes a WindowFloatView show once permission is resolved. On success it logs the thread id,
 * attaches the owner's view with the owner's layout params, shows the FloatWindow icon and then
 * notifies the owner's callback. Failure is only forwarded, and only if a callback exists.
 */
package com.getui.gs.ias.floatwindow;

import com.getui.gs.ias.util.Logger;

class ActivityFloatCallback implements ResultCallback {
    final WindowFloatView owner;

    ActivityFloatCallback(WindowFloatView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        Logger.debug("floaPhone init thread id:" + Thread.currentThread().getId());
        owner.windowManager.addView(owner.view, owner.layoutParams);
        FloatWindow.getInstance().showIcon();
        if (owner.callback != null) {
            owner.callback.onSuccess();
        }
    }

    @Override
    public void onFail() {
        if (owner.callback != null) {
            owner.callback.onFail();
        }
    }
}
