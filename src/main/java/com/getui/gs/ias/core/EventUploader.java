package com.getui.gs.ias.core;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.c.db.dao.LogDao;
import com.getui.gs.ias.c.db.dao.PageDao;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.storage.db.model.PageEvent;
import com.getui.gs.ias.task.BackgroundExecutor;
import com.getui.gs.ias.util.Logger;

/**
 * Starts the SDK's work once the core service has answered, stores events and runs the upload
 * rounds and the session reports.
 */
public class EventUploader {
    private static EventUploader instance;

    boolean timeReportSent;
    boolean eventReportSent;
    /** The appId, first part of an event report. */
    String reportKey;
    /** The dynamic config's tag, kept and sent with the next config request. */
    String reportTag;
    long versionCode;
    private ActivityLifecycleTracker tracker;

    public static synchronized EventUploader getInstance() {
        if (instance == null) {
            instance = new EventUploader();
        }
        return instance;
    }

    /**
     * Runs on the main thread: registers the activity tracker once, restores what KeyCache kept,
     * then queues the config request, the view config, the first time report and an upload round.
     */
    public void start() {
        try {
            readPackage();
            reportKey = AppContext.appId;
            if (tracker == null) {
                tracker = new ActivityLifecycleTracker();
                ((Application) AppContext.context).registerActivityLifecycleCallbacks(tracker);
            }
            KeyCache keyCache = KeyCache.getInstance();
            AppContext.aesKey = keyCache.getAesKey();
            AppContext.sid = keyCache.getSid();
            AppContext.etype = keyCache.getEtype();
            AppContext.keyExpireTime = keyCache.getExpireTime();
            reportTag = keyCache.getTag();
            String sessionFlag = keyCache.getSessionFlag();
            AppContext.sessionFlag = sessionFlag == null ? "1" : sessionFlag;
            PageEvent record = keyCache.takePageRecord();
            if (record != null) {
                PageDao.getInstance().insertPage(record);
            }
            AppContext.lastReportEndTime = keyCache.getEndTime();

            BackgroundExecutor executor = BackgroundExecutor.getInstance();
            executor.execute(new ConfigRequestTask(this));
            executor.execute(new ReloadMarksTask());
            executor.execute(new TimeReportTask(this, true));
            tryUpload();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * The channel (the app's package) and version stamped on stored rows.
     */
    private void readPackage() throws Exception {
        PackageInfo info = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0);
        versionCode = info.versionCode;
        AppContext.channelId = AppContext.context.getPackageName();
        AppContext.versionName = TextUtils.isEmpty(info.versionName) ? String.valueOf(versionCode) : info.versionName;
    }

    public void upload(Event event) {
        BackgroundExecutor.getInstance().execute(new StoreEventTask(event));
    }

    public void addEvent(Event event) {
        upload(event);
    }

    public void tryUpload() {
        BackgroundExecutor.getInstance().execute(new UploadTask(this));
    }

    /**
     * Sends the time report of the new session and the event report of the one that ended, from
     * the last report to the last page left.
     */
    public void onNewSession() {
        long sessionStart = AppContext.lastReportTime;
        long sessionEnd = AppContext.lastPageExitTime;
        BackgroundExecutor.getInstance().execute(new TimeReportTask(this, false));
        BackgroundExecutor.getInstance().execute(new EventReportTask(this, sessionStart, sessionEnd));
    }

    /** Keeps a time report that could not be sent. */
    static void storeTimeReport(EventUploader reporter, String data) {
        LogDao.getInstance().insertReport(11, data);
    }

    /** Keeps an event report that could not be sent, with the prefix a sent one carries. */
    static void storeEventReport(EventUploader reporter, String data) {
        LogDao.getInstance().insertReport(8, reporter.reportKey + "|" + reporter.reportTag + "|" + data);
    }
}
