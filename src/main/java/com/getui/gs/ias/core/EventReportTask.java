package com.getui.gs.ias.core;

import com.getui.gs.ias.util.NetworkUtil;

class EventReportTask implements Runnable {
    final long firstTime;
    final long secondTime;
    final EventUploader reporter;

    EventReportTask(final EventUploader reporter, final long firstTime, final long secondTime) {
        this.reporter = reporter;
        this.firstTime = firstTime;
        this.secondTime = secondTime;
    }

    @Override
    public void run() {
        if (NetworkUtil.isNetworkAvailable(AppContext.context)) {
            // The sent payload is reportKey|reportTag|first#second. The fallback paths receive
            // only first#second. There is no catch here, so exceptions leave run().
            reporter.eventReportSent = CoreTasks.getInstance().report(reporter.reportKey + "|" + reporter.reportTag + "|" + firstTime + "#" + secondTime, 8);
            if (!reporter.eventReportSent) {
                EventUploader.access$800(reporter, firstTime + "#" + secondTime);
            }
        } else {
            EventUploader.access$800(reporter, firstTime + "#" + secondTime);
        }
    }
}
