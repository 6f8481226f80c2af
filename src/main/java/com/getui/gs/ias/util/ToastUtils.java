package com.getui.gs.ias.util;

import com.getui.gs.ias.task.MainThreadExecutor;

public class ToastUtils {

    /**
     * Callable from any thread; the toast itself is shown on the main thread.
     */
    public static void show(String text) {
        MainThreadExecutor.getInstance().execute(new ShowToastTask(text));
    }
}
