/*
 * Queued task that fetches the server's list of views whose clicks are reported.
 */
package com.getui.gs.ias.core;

class ReloadMarksTask implements Runnable {
    @Override
    public void run() {
        CoreTasks.getInstance().reloadMarks();
    }
}
