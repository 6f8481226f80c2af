/*
 * Sends a session report built from the reporter's key and tag plus the session start and end,
 * falling back to local storage when it cannot be sent.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.NetworkUtil;

class EventReportTask implements Runnable {
    final long sessionStart;
    final long sessionEnd;
    final EventUploader reporter;

    EventReportTask(final EventUploader reporter, final long sessionStart, final long sessionEnd) {
        this.reporter = reporter;
        this.sessionStart = sessionStart;
        this.sessionEnd = sessionEnd;
    }

    @Override
    public void run() {
        if (NetworkUtil.isNetworkAvailable(AppContext.context)) {
            // The sent payload is reportKey|reportTag|sessionStart#sessionEnd. The fallback paths receive
            // only sessionStart#sessionEnd. There is no catch here, so exceptions leave run().
            reporter.eventReportSent = CoreTasks.getInstance().report(reporter.reportKey + "|" + reporter.reportTag + "|" + sessionStart + "#" + sessionEnd, 8);
            // A failed send and a missing network both store the same start#end data through
            // storeEventReport.
            if (!reporter.eventReportSent) {
                EventUploader.storeEventReport(reporter, sessionStart + "#" + sessionEnd);
            }
        } else {
            EventUploader.storeEventReport(reporter, sessionStart + "#" + sessionEnd);
        }
    }
}
