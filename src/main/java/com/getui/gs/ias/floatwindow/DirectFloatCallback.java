/*
 * Same flow as ActivityFloatCallback without the thread log: on success the owner's view is
 * attached and the icon shown before the owner's callback hears of it; failure is only forwarded.
 */
package com.getui.gs.ias.floatwindow;

class DirectFloatCallback implements ResultCallback {
    final WindowFloatView owner;

    DirectFloatCallback(WindowFloatView owner)  {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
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
