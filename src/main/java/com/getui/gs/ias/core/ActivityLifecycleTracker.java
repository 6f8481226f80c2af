/*
 * Tracks which screen of the host app is showing and records how long each one stays, while
 * hooking clickable views so their clicks can be reported. Activity lifecycle callbacks drive it:
 * a resume hooks the view tree and queues resume work, and a pause stops the page tracker and
 * hides the selection overlays. Page changes reach onPageChanged, which stores a record for the
 * page just left and hooks the new views. The page fields plus the shared AppContext snapshot
 * (savePageInfo, reportStoppedPage, reportPageRecord) carry a stay across pause, stop and the next
 * session start. In selection mode a float window draws coloured boxes over configured views and
 * is refreshed through a debounced scheduled task.
 */
package com.getui.gs.ias.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.c.db.dao.PageDao;
import com.getui.gs.ias.data.db.entity.PageRecordBuilder;
import com.getui.gs.ias.data.store.ValueStore;
import com.getui.gs.ias.floatwindow.FloatWindow;
import com.getui.gs.ias.floatwindow.RectOverlayView;
import com.getui.gs.ias.floatwindow.ResultCallback;
import com.getui.gs.ias.floatwindow.ResultListener;
import com.getui.gs.ias.floatwindow.ViewPathBuilder;
import com.getui.gs.ias.floatwindow.WindowFloatView;
import com.getui.gs.ias.response.PageInfo;
import com.getui.gs.ias.storage.db.model.PageEvent;
import com.getui.gs.ias.task.BackgroundExecutor;
import com.getui.gs.ias.task.MainThreadExecutor;
import com.getui.gs.ias.util.AppStateUtil;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;
import com.getui.gs.ias.util.RomCompat;
import com.getui.gs.ias.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * activity life cycle listener, hooks click events and records page info
 */
@TargetApi(14)
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak so that the tracker never keeps a finished activity alive; delayed tasks read it and
     * can get null.
     */
    public WeakReference currentActivityRef;
    /**
     * Time the current page was entered; onPageChanged and onAppForeground reset it when a new
     * stay begins.
     */
    private long enterTime;
    private long exitTime;
    /**
     * Zero until recordAppPause runs, and onAppForeground starts a session from the time gap only
     * when this is above zero.
     */
    private long applicationStopTime;
    /**
     * Name of the page now shown and of the one before it; previousPage becomes the "from" of the
     * next stored record.
     */
    private String currentPage = "";
    private String previousPage = "";
    /** The title of the activity that showed currentPage, recorded with that page. */
    private String currentTitle = "";
    /**
     * String flags stored as the record's exit mark and as the session flag.
     */
    private final String FLAG_ON = "1";
    private final String FLAG_OFF = "0";

    /**
     * Pending delayed page check; schedulePageCheck cancels it before scheduling a new one, so
     * only the latest survives.
     */
    ScheduledFuture pageChangeFuture;
    /**
     * Pending overlay refresh, replaced on each scheduleHookRefresh and cancelled on pause.
     */
    ScheduledFuture overlayRefreshFuture;
    WindowFloatView floatWindow;
    /**
     * Read once here and subtracted from screen coordinates so the overlay boxes line up under the
     * status bar.
     */
    private int statusBarHeight;
    private ResultListener floatListener;
    Handler handler;

    private PageChangeCallback pageListener = new TrackerPageCallback(this);
    ActivityPageTracker pageTracker = new ActivityPageTracker(pageListener);
    private ResultCallback hookCallback = new OverlayResultCallback(this);

    /**
     * -1 means the overlay window type has not been chosen yet; createOverlayParams fills it on
     * first use.
     */
    private int windowType = -1;

    public ActivityLifecycleTracker() {
        Logger.debug("activity life start listen,first init");
        // A no-argument Handler binds to the looper of the constructing thread; ScrollListener
        // posts its delayed hook passes here.
        handler = new Handler();
        statusBarHeight = DensityUtils.getStatusBarHeight();
        // overlay mask for all views when do click mapping
        floatWindow = new WindowFloatView(hookCallback, 1);
        floatListener = new FloatIconListener(this);
    }

    /**
     * The delegate made by the latest hookView call; each hooked view has its own.
     */
    ClickEventDelegate accessibilityDelegate;

    /**
     * schedules a delayed task for the activity, cancelling the pending one
     *
     * @param activity
     **/
    public void schedulePageCheck(final Activity activity) {
        try {
            // cancel(true) may interrupt a check already running; a 500 ms debounce means only the
            // last of a burst of calls runs.
            if (pageChangeFuture != null) pageChangeFuture.cancel(true);
            pageChangeFuture = BackgroundExecutor.getInstance().schedule(new DelayedPageTask(this, activity), 500);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void onPageChanged(Activity activity, boolean isTabChanged) {
        try {
            // With the SDK disabled no page is recorded, and AppContext.currentPage is not updated
            // either.
            if (!AppContext.sdkEnabled) return;
            if (activity == null) {
                Logger.debug("error: activity null...");
                return;
            }
            String pageName = pageTracker.getPageName(activity);
            AppContext.currentPage = pageName;
            Logger.debug("current page sign:" + pageName);
            // A null name or the same name as the current page counts as no change, so nothing is
            // stored and no views are hooked.
            if (pageName != null && !pageName.equals(currentPage)) {
                Logger.debug(">>>>>> page changed <<<<<<<");
                // A normal change stores the page being left; e.g. current "A" from "", new "B":
                // record A (enterTime to now, from "") is inserted, then previous becomes A and
                // current B.
                if (!isTabChanged) {
                    exitTime = System.currentTimeMillis();
                    // Stored before the fields shift, since savePageRecord reads currentTitle,
                    // which still belongs to the page being left.
                    savePageRecord(activity, currentPage, enterTime, exitTime, previousPage);
                    previousPage = currentPage;
                    currentPage = pageName;
                    currentTitle = activity.getTitle().toString();
                    enterTime = System.currentTimeMillis();
                    pageTracker.startTracking(activity);
                }
                hookActivityViews(activity);
            } else {
                Logger.debug("<<<<<< page not changed >>>>>>");
            }
            // A tab change stores nothing but still starts a new stay, and it does so even when
            // the page name did not change.
            if (isTabChanged) {
                enterTime = System.currentTimeMillis();
                previousPage = currentPage;
                currentPage = pageName;
                currentTitle = activity.getTitle().toString();
                pageTracker.startTracking(activity);
            }
            // Runs on every call, whether the page changed or not.
            scheduleHookRefresh();

        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * hook所有配置的组件
     */
    public void hookActivityViews(Activity activity) {
        // Without the configured view list there is nothing to match, so no hooking happens here
        // even when all clicks are collected.
        if (AppContext.baseConfs == null) {
            Logger.debug("当baseConfs为null 不对控件进行hook");
            return;
        }

        // Hooking touches views, so it must run on the UI thread; HookViewsTask does the traversal
        // there.
        activity.runOnUiThread(new HookViewsTask(this, activity));
    }


    private void savePageRecord(Activity activity, String pageName, long enterTime, long exitTime, String pageFrom) {

        try {
            // currentPage is the same value passed as pageName, so the first page change of a run,
            // with an empty current page, stores nothing.
            if (activity == null || TextUtils.isEmpty(currentPage)) {
                Logger.debug("activity is null or page name is null," +
                        "save return...");
                return;
            }
            String webTitle = pageTracker.pageTitle; // webview title

            String title = currentTitle; // the page left, not the activity entered

            PageRecordBuilder record = new PageRecordBuilder();
            record.setPageName(pageName);
            record.setFrom(pageFrom);
            record.setExitTime(exitTime);
            record.setEnterTime(enterTime);
            record.setTitle(title);
            record.setWebviewTitle(webTitle);
            // Records from page changes are always marked "0"; only reportPageRecord can mark a
            // short stay "1".
            record.setExit(FLAG_OFF);

            PageDao.getInstance().insertPage(record.build());
            Logger.debug("pageName:" + pageName
                    + ", enterTime:" + enterTime
                    + ", exitTime:" + exitTime
                    + ", from:" + pageFrom + " title : " + title
                    + ", isExit : " + FLAG_OFF + (webTitle == null ? "" : ", webview title:" + webTitle));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Queued before the enabled check, so resume work runs even while the SDK is disabled.
        BackgroundExecutor.getInstance().execute(new ResumeTask(this));

        if (!AppContext.sdkEnabled) return;

        // Checked on each resume; handleDeepLink clears the intent data so the same link is not
        // handled twice.
        handleDeepLink(activity);

        // Selection mode keeps its own weak reference to this activity and shows the float icon on
        // every resume.
        if (AppContext.selectionMode) {
            AppContext.activityRef = new WeakReference(activity);
            attachFloatListener();
            FloatWindow.getInstance().showIcon();
        }

        // Fresh list for each resumed page, so items from the previous page are not carried over.
        AppContext.pageItems = new ArrayList<>(); // reset when new page
        hookActivityViews(activity);
        // Set after hooking, so tasks queued below read this activity.
        currentActivityRef = new WeakReference(activity);
        try {
            // Further resume work for this activity runs on the main thread.
            MainThreadExecutor.getInstance().execute(new ResumeActivityTask(this, activity));

        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public void hookIfEnabled(Activity activity) {
        // Three gates in order: always-hook switch, SDK enabled, then a config list unless every
        // click is collected.
        if (!AppContext.alwaysHookEnabled) {
            Logger.debug("sdk.component.always.hook.enable 字段为 false 不对控件进行hook");
            return;
        }
        if (!AppContext.sdkEnabled) return; // 禁用SDK无动作
        if (AppContext.baseConfs == null && !AppContext.collectAllClicks) {
            Logger.debug("非全量采集的情况下 当baseConfs为null 不对控件进行hook");
            return;
        }

        // 主线程操作界面，hook 控件
        hookActivityOnUi(activity);
    }

    private void hookActivityOnUi(final Activity activity) {
        try {
            if (activity == null) return;
            // Posted to the UI thread because the traversal and setAccessibilityDelegate must run
            // there.
            activity.runOnUiThread(new UiHookTask(this, activity));

        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * registers global layout and scroll listeners on the view
     *
     * @param view
     */
    void addLayoutListeners(final View view) {
        // Each call adds two new listeners to the view's tree observer, so calling it again on the
        // same tree registers them again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
        view.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(this));
    }

    final void scheduleHookRefresh() {
        // The pending refresh is cancelled even when selection mode is off, so turning it off
        // stops further refreshes.
        if (overlayRefreshFuture != null) overlayRefreshFuture.cancel(true);
        if (!AppContext.selectionMode) return;
        overlayRefreshFuture = BackgroundExecutor.getInstance().schedule(new OverlayRefreshTask(this), 300);
    }

    /**
     * 根据当前的页面名和value来过滤出在当前界面显示的控件，用色块标识
     *
     * @param rootView
     */
    void showOverlayHighlights(ViewGroup rootView) {
        // No targets on this page means the old boxes are removed and nothing new is drawn.
        List<PageInfo> clickableControls = collectClickableTargets();
        if (clickableControls == null || clickableControls.size() == 0) {
            floatWindow.clearViews();
            return;
        }
        List<View> views = new ArrayList();
        collectMatchingViews(rootView, clickableControls, views);

        // Old boxes are cleared only after the new matches are gathered, just before the new set
        // is added.
        floatWindow.clearViews();

        List<View> rectOverlayViews = new ArrayList<>();
        for (View v : views) {
            // One box per matched view; a view matched by two entries gets two boxes.
            RectF rect = getViewRect(v);
            rectOverlayViews.add(new RectOverlayView(AppContext.context, rect,
                    Color.rgb(242, 235, 169)));
        }
        floatWindow.addViews(rectOverlayViews, createOverlayParams());
    }

    private RectF getViewRect(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        // Screen position shifted up by the status bar height; e.g. a view at y=300 with a 60 px
        // bar and 100 px height gives top 240, bottom 340.
        return new RectF(pos[0], pos[1] - statusBarHeight,
                pos[0] + v.getWidth(), pos[1] + v.getHeight() - statusBarHeight);
    }

    //获取匹配当前页控件的列表
    private List collectClickableTargets() {
        List targets = AppContext.definedEvents;
        if (targets == null) return null;
        List matched = new ArrayList();
        for (int i = 0; i < targets.size(); i++) {
            // An entry is added once for each current page id it equals, and the list is checked
            // against every id the page reports.
            for (String s : DensityUtils.getCurrentPageIds()) {
                if (((PageInfo) targets.get(i)).getPageId().equals(s)) {
                    matched.add(targets.get(i));
                }
            }
        }
        // An empty match returns null, which showOverlayHighlights treats like no config.
        if (matched.size() < 1) return null;
        return matched;
    }

    private WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // Not touchable and not focusable, so touches and key input go through to the app beneath
        // the boxes.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.windowAnimations = 0;
        // Chosen once and cached, since the API level and ROM do not change while the process
        // runs.
        if (windowType == -1) windowType = getOverlayType();
        params.type = windowType;
        return params;
    }

    private int getOverlayType() {
        // API 26 and up must use TYPE_APPLICATION_OVERLAY; API 25 uses TYPE_PHONE; older versions
        // use TYPE_PHONE on ROMs that RomCompat marks legacy and TYPE_TOAST on the rest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                return WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            if (RomCompat.isLegacyRom()) {
                return WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                return WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
    }

    /**
     * 获取对应rootview根据selection
     *
     * @param rootView
     * @param pages
     * @param result
     */
    private void collectMatchingViews(ViewGroup rootView, List pages, List<View> result) {
        int childCount = rootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only clickable, shown, fully VISIBLE views with a non-empty visible area are
            // compared against the config.
            if (rootView.getChildAt(i).isClickable()
                    && rootView.getChildAt(i).getGlobalVisibleRect(new Rect())
                    && rootView.getChildAt(i).getVisibility() == View.VISIBLE
                    && rootView.getChildAt(i).isShown()) {
                String viewPath = ViewPathBuilder.getViewPath(rootView.getChildAt(i));
                // The view is added once for each entry whose view id equals its path; entries
                // with an empty view id are skipped.
                for (PageInfo pageInfo : (List<PageInfo>) pages) {
                    if (TextUtils.isEmpty(pageInfo.getViewId())) continue;
                    if (pageInfo.getViewId().equals(viewPath)) {
                        result.add(rootView.getChildAt(i));
                    }
                }
            }
            // The search goes into every ViewGroup, clickable or not, so matching views nested
            // deep in the tree are found.
            if (rootView.getChildAt(i) instanceof ViewGroup) {
                collectMatchingViews((ViewGroup) rootView.getChildAt(i), pages, result);
            }
        }
    }

    void hookClickableChildren(ViewGroup rootView) {
        try {
            int childCount = rootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View subView = rootView.getChildAt(i);
                if (subView == null) {
                    continue;
                }
                // A view that is not VISIBLE is skipped with its whole subtree, so hidden children
                // are never hooked.
                if (subView.getVisibility() != View.VISIBLE) continue;
                // Both a clickable group and its clickable children are hooked, each with its own
                // delegate.
                if (subView.isClickable()) {
                    hookView(subView);
                }
                if (subView instanceof ViewGroup) {
                    hookClickableChildren((ViewGroup) subView);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void hookView(View view) {
        //给view设置一个AccessibilityDelegate，拦截掉点击事件等
        // Each view gets its own wrapper around its own original delegate; a view already hooked
        // is left as it is.
        View.AccessibilityDelegate originDelegate = getOriginalDelegate(view);
        // Skipping views already wrapped keeps repeated passes (resume, layout, scroll) from
        // stacking wrappers around wrappers.
        if (originDelegate instanceof ClickEventDelegate) {
            return;
        }
        // 拦截点击事件，拦截完了再交给原始Delegate
        accessibilityDelegate = new ClickEventDelegate(originDelegate);
        view.setAccessibilityDelegate(accessibilityDelegate);
    }

    /**
     * 获取View的原始AccessibilityDelegate
     *
     * @param v The view whose delegate to get
     * @return The delegate
     */
    private static View.AccessibilityDelegate getOriginalDelegate(View v) {
        try {
            // Looked up by reflection on the view's class; when the method is missing or throws,
            // null is returned and the wrapper has no original delegate.
            Method getDelegateMethod = v.getClass().getMethod("getAccessibilityDelegate");

            return (View.AccessibilityDelegate) getDelegateMethod.invoke(v);
        } catch (Throwable e) {
            Logger.error((Object) e);
            return null;
        }
    }

    public void attachFloatListener() {
        try {
            // The float listener is attached only when selection mode and the SDK are both on.
            if (AppContext.selectionMode && AppContext.sdkEnabled) {
                FloatWindow.getInstance().init(floatListener);

            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        Logger.debug("page... onPaused");
        // The page tracker stops its scheduled work before the pause work is queued.
        pageTracker.stopScheduledTask();
        BackgroundExecutor.getInstance().execute(new PauseTask(this, activity));

        stopHooks();
    }

    /**
     * 如果开了圈选，此时应该关闭hook, 隐藏圈选色块
     */
    private void stopHooks() {
        // Outside selection mode there is no overlay or refresh to stop.
        if (AppContext.selectionMode) {
            if (overlayRefreshFuture != null) overlayRefreshFuture.cancel(true);
            floatWindow.clearViews();
        }
    }

    /**
     * 保存页面信息
     *
     * @param act
     */
    final void savePageInfo(Activity act) {
        try {
            // Snapshot of the current stay in AppContext, which reportStoppedPage and
            // buildPageInfo read later; the exit time is the moment of the call.
            AppContext.lastPageEnterTime = enterTime;
            AppContext.lastPageExitTime = System.currentTimeMillis();
            AppContext.lastPageName = currentPage;
            AppContext.lastPageFrom = previousPage;
            // The title comes from the activity passed in, not from currentTitle.
            AppContext.lastPageTitle = act.getTitle().toString();
            AppContext.lastWebTitle = pageTracker.pageTitle; // webview title
            Logger.debug("page... savePageInfo from" + previousPage);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!AppContext.sdkEnabled) return;
        BackgroundExecutor.getInstance().execute(new StopTask(this));
    }

    final void reportStoppedPage() {
        try {
            // An empty "from", or one equal to the page itself, is replaced by the string "null"
            // before caching.
            if (TextUtils.isEmpty(AppContext.lastPageFrom) || AppContext.lastPageFrom.equals(AppContext.lastPageName))
                AppContext.lastPageFrom = "null";

            Logger.debug("page... stoppedOfPageInfo from :" + AppContext.lastPageFrom + " , time interval : " + (AppContext.lastPageExitTime - AppContext.lastPageEnterTime));
            PowerManager pm = (PowerManager) AppContext.context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn(); // 引导锁屏的时候不在页面统计表记录
            // In the foreground with the screen on, this is a page change inside the app, which
            // onPageChanged has recorded. Otherwise the app is left: the icon is hidden and the
            // record and end time are cached, for reportPageRecord or the next start to store.
            if (!AppStateUtil.isInForeground(AppContext.context) || !isScreenOn) {
                FloatWindow.getInstance().hideIcon();
                KeyCache.getInstance().cachePageRecord(buildPageInfo(FLAG_OFF));
                Logger.debug("save type11 endtime isAppOnForeground");
                KeyCache.getInstance().saveEndTime(System.currentTimeMillis());
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 应用处于后台状态
     */
    final void recordAppPause() {
        try {
            // Kept in memory for onAppForeground and also stored under key "ae".
            applicationStopTime = System.currentTimeMillis();
            ValueStore.putLong(AppContext.context, "ae", applicationStopTime);
            Logger.debug("RecoredApplicationPause ...,application pause");
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * app回到前台
     */
    final void onAppForeground() {
        try {
            long currentTime = System.currentTimeMillis();
            Logger.debug("currentTime - applicationStopTime" + (currentTime - applicationStopTime));
            // E.g. stopped at 10000 ms, back at 50000 ms with a 30000 ms interval: 40000 > 30000,
            // so a new session starts.
            boolean startsNewSession = applicationStopTime > 0
                    && (currentTime - applicationStopTime) > AppContext.sessionInterval;
            // A stored flag of "1" forces a new session regardless of the gap.
            startsNewSession = startsNewSession || FLAG_ON.equals(AppContext.sessionFlag);
            if (startsNewSession) {
                if (AppContext.sdkEnabled) {
                    reportPageRecord();
                }
                // the page shown now starts a new stay
                enterTime = currentTime;
                EventUploader.getInstance().onNewSession();
            }
            // The flag is cleared in memory and in the cache after each foreground, so a forced
            // session happens once.
            AppContext.sessionFlag = FLAG_OFF;
            KeyCache.getInstance().saveSessionFlag(FLAG_OFF);

        } catch (Exception e) {
            Logger.error(e);
        }

    }

    private void reportPageRecord() {
        try {
            // No page was left yet in this process (the first session after install).
            if (TextUtils.isEmpty(AppContext.lastPageName)) return;
            String exitFlag = FLAG_OFF;
            // Stays of 5000 ms or less are marked "1"; e.g. enter 1000, exit 5500 gives 4500, so
            // "1"; a 6000 ms stay gives "0".
            if (AppContext.lastPageExitTime - AppContext.lastPageEnterTime <= 5000) exitFlag = FLAG_ON;
            PageDao.getInstance().insertPage(buildPageInfo(exitFlag));
            // This stay is stored now, so its cached copy must not be stored again at the next start.
            KeyCache.getInstance().takePageRecord();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 从内存中取对象，便于操作
     *
     * @return
     */
    private PageEvent buildPageInfo(String exitFlag) {
        try {
            // Built from the AppContext snapshot, not from the tracker's fields; returns null if
            // building fails.
            return new PageRecordBuilder()
                    .setFrom(AppContext.lastPageFrom)
                    .setEnterTime(AppContext.lastPageEnterTime)
                    .setExitTime(AppContext.lastPageExitTime)
                    .setPageName(AppContext.lastPageName)
                    .setTitle(AppContext.lastPageTitle)
                    .setWebviewTitle(AppContext.lastWebTitle)
                    .setExit(exitFlag)
                    .build();
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public void handleDeepLink(Activity activity) {
        try {
            // A missing intent or a disabled SDK stops here; the link data must also have a host
            // and a scheme containing "geshu".
            if (!AppContext.sdkEnabled || activity.getIntent() == null) return;

            Uri data = activity.getIntent().getData();
            if (data == null || data.getHost() == null) {
                Logger.debug("getLoginToken: data == null || data.getHost() == null");
                return;
            }
            if (!data.getScheme().contains("geshu")) {
                Logger.debug("getLoginToken: !data.getScheme().toString().contains(\"geshu\")");
                return;
            }
            // The data is cleared before the network check, so a link that fails for lack of
            // network is not tried again on the next resume.
            activity.getIntent().setData(null);

            final String hostString = data.getHost();
            // 网络连接
            if (!NetworkUtil.isNetworkAvailable(AppContext.context)) {
                ToastUtils.show("操作失败，请检查网络连接");
                return;
            }
            // The host part of the link is passed to LoginTokenTask, which runs off the main
            // thread.
            BackgroundExecutor.getInstance().execute(new LoginTokenTask(this, hostString, activity));
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    final void postActivityTask(final Activity activity) {
        // Work for this activity is handed to the main-thread executor.
        MainThreadExecutor.getInstance().execute(new PostedActivityTask(this, activity));
    }
}
