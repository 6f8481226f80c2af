/*
 * Builds a time report and sends it, or stores it when there is no network or the send fails,
 * while updating the shared last-report times.
 */
package com.getui.gs.ias.core;

import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

class TimeReportTask implements Runnable {
    final boolean fullFormat;
    final EventUploader reporter;

    TimeReportTask(final EventUploader reporter, final boolean fullFormat) {
        this.reporter = reporter;
        this.fullFormat = fullFormat;
    }

    @Override
    public void run() {
        try {
            long now = System.currentTimeMillis();
            String timeData;
            // Full format repeats now in every slot; the short form carries the previous times,
            // e.g. last 1000 and 1200 at now 5000 gives "5000|0|1000#1200".
            if (fullFormat) {
                timeData = now + "|" + now + "|" + now + "#" + now;
            } else {
                timeData = now + "|0|" + AppContext.lastReportTime + "#" + AppContext.lastReportEndTime;
            }
            // Both last times are set to now before sending, so the next short report refers to
            // this one even if this send fails.
            AppContext.lastReportTime = now;
            AppContext.lastReportEndTime = now;
            if (NetworkUtil.isNetworkAvailable(AppContext.context)) {
                reporter.timeReportSent = CoreTasks.getInstance().report(timeData, 11);
                if (!reporter.timeReportSent) {
                    EventUploader.storeTimeReport(reporter, timeData);
                }
            } else {
                EventUploader.storeTimeReport(reporter, timeData);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
