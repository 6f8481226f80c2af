/*
 * Fans one permission result out to every callback queued in FloatActivity.pendingCallbacks, in
 * queue order, then empties the list but keeps the list object itself.
 */
package com.getui.gs.ias.floatwindow;

final class CallbackDispatcher implements ResultCallback {
    @Override
    public void onSuccess() {
        for (ResultCallback cb : FloatActivity.pendingCallbacks) {
            cb.onSuccess();
        }
        FloatActivity.pendingCallbacks.clear();
    }

    @Override
    public void onFail() {
        for (ResultCallback cb : FloatActivity.pendingCallbacks) {
            cb.onFail();
        }
        FloatActivity.pendingCallbacks.clear();
    }
}
