/*
 * Carries a mark's result code from SaveMarkTask's background thread to the mark screen's
 * handleResultCode on the UI thread; -1 means no answer or a failure.
 */
package com.getui.gs.ias.activity;

class ResultCodeTask implements Runnable {
    final PageActivity activity;
    final int resultCode;

    ResultCodeTask(PageActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        activity.handleResultCode(resultCode);
    }
}
