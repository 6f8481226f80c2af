/*
 * Builds a page name for an Activity and reads the page title of an embedded WebView. getPageName
 * measures the screen. For activities built on the support-library fragment classes, it uses
 * reflection to reach the fragment manager and recursively collects the fragments that are visible
 * and cover at least half the screen. It then joins their keys after the activity name with "#".
 * Each ViewPager met along the way gets one shared listener proxy, which forwards page selections
 * to the PageChangeCallback. startTracking sends a scan of the window's view tree to another
 * thread, and a large enough WebView gets a repeating task that stores its title in pageTitle.
 * getPageName sets screenArea and the scan reads it, so the scan's size filter only applies after
 * getPageName has run.
 */
package com.getui.gs.ias.core;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getui.gs.ias.entities.FlaggedPayload;
import com.getui.gs.ias.task.BackgroundExecutor;
import com.getui.gs.ias.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class ActivityPageTracker {
    /**
     * Handle of the repeating WebView title check. WebViewCheckTask cancels and clears it
     * directly, and startTracking, startPeriodicTitleCheck and stopScheduledTask cancel any
     * earlier one, so this field holds at most one schedule.
     */
    ScheduledFuture scheduledTask;
    /**
     * Last WebView title read, written on the UI thread by the title runnables. startTracking
     * resets it to the four-character text "null", not to a null reference.
     */
    public String pageTitle;
    /**
     * Listener proxy created on the first ViewPager registration and reused for every later pager,
     * so the duplicate removal in registerPageListener can match it.
     */
    private Object listenerProxy;
    /**
     * Screen width times height in pixels from the last getPageName call. It stays 0 until then,
     * which makes the half-screen test in scanForWebView accept any WebView.
     */
    private int screenArea;
    /**
     * Base class name that getPageName loads to find the fragment manager getter.
     * isFragmentActivity may replace it with another support-package ancestor, and the new value
     * stays for later calls.
     */
    private String fragmentActivityClassName = "android.support.v4.app.FragmentActivity";

    /**
     * Receives onPageChanged from PageSelectHandler when a tracked ViewPager selects a page; if it
     * is null, selections are ignored.
     */
    PageChangeCallback callback;

    public ActivityPageTracker(PageChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the activity's canonical name, or for a fragment activity that name followed by "#"
     * and each visible fragment key, e.g. "app.MainActivity#app.HomeFragment". Any failure after
     * the screen measurement returns null, and an anonymous activity class has a null canonical
     * name.
     */
    public String getPageName(Activity activity) {
        int calculatedScreenWidth = 0;
        int calculatedScreenHeight = 0;
        try {
            // Both branches read the default display size the same way. A failure leaves width and
            // height at 0, which makes the half-screen threshold in collectFragments 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = activity.getWindowManager()
                        .getDefaultDisplay();
                Point sizePoint = new Point();
                display.getSize(sizePoint);
                calculatedScreenWidth = sizePoint.x;
                calculatedScreenHeight = sizePoint.y;
            } else {
                Display display = activity.getWindowManager()
                        .getDefaultDisplay();
                Point sizePoint = new Point();
                display.getSize(sizePoint);
                calculatedScreenWidth = sizePoint.x;
                calculatedScreenHeight = sizePoint.y;
            }
            // Example: 1080 x 1920 gives 2,073,600, so a fragment or WebView must measure at least
            // 1,036,800 pixels to count.
            screenArea = calculatedScreenWidth * calculatedScreenHeight;
        } catch (Throwable t) {
            Logger.error(t);
        }
        try {
            String activityPageName = activity.getClass().getCanonicalName();
            // isFragmentActivity may replace fragmentActivityClassName, so it has to run before
            // that name is loaded below.
            if (isFragmentActivity(activity)) {
                Logger.debug("is a fragment activity...");
                List<String> pagePath = new ArrayList<>();
                Class clazz = loadClass(fragmentActivityClassName);
                Method m = null;
                try {
                    // If the named getter is missing, the first declared method whose return type
                    // is in the support fragment package is used as the manager getter.
                    m = clazz.getDeclaredMethod("getSupportFragmentManager");
                } catch (NoSuchMethodException ignore) {
                    Method[] methods = clazz.getDeclaredMethods();
                    for (Method method : methods) {
                        method.setAccessible(true);
                        if (method.getReturnType().getCanonicalName().startsWith("android.support.v4.app.")) {
                            m = method;
                            break;
                        }
                    }
                }
                if (null != m) {
                    m.setAccessible(true);
                    // The getter is invoked on the activity itself; because it was found on the
                    // base class, it applies to any subclass.
                    Object fragmentManager = m.invoke(activity);
                    // Passes the full screen area, so each fragment is measured against half of
                    // it. pagePath is filled in place, outermost fragment first.
                    collectFragments(fragmentManager, pagePath, calculatedScreenWidth * calculatedScreenHeight, 0);
                    activityPageName = buildPagePath(activity, pagePath);
                }
            } else {
                Logger.debug("just a activity...");
            }
            return activityPageName;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Plain Class.forName wrapper, also used by the title runnables through the owner. A
     * ClassNotFoundException reaches the caller's catch.
     */
    Class loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * Appends to pagePath the keys of the visible fragments under one manager, then recurses into
     * each chosen fragment's child manager. Any error is logged and ends this level, and whatever
     * was already appended stays.
     */
    private void collectFragments(Object fragmentManager, List<String> pagePath, int fullScreenArea, int level) {
        try {
            if (null == fragmentManager) {
                return;
            }
            // The manager's class is loaded again by canonical name, and only its own declared
            // fields are searched, not inherited ones.
            Class fmClass = loadClass(fragmentManager.getClass().getCanonicalName());
            Field mActive = null;
            try {
                // If mActive is absent, the first ArrayList field whose element type is the
                // support Fragment class is used instead.
                mActive = fmClass.getDeclaredField("mActive");
            } catch (NoSuchFieldException ignore) {
                Field[] fs = fmClass.getDeclaredFields();
                for (int i = 0; i < fs.length; i++) {
                    Field f = fs[i];
                    f.setAccessible(true);
                    if (ArrayList.class.getCanonicalName().equals(f.getType().getCanonicalName())) {
                        Type type = f.getGenericType();
                        if (type != null && type instanceof ParameterizedType) {
                            Class ptype = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
                            String typename = ptype.getCanonicalName();
                            if ("android.support.v4.app.Fragment".equals(typename)) {
                                Logger.debug("mActive field name:" + f.getName());
                                mActive = f;
                                break;
                            }
                        }
                    }
                }
            }
            if (null == mActive) {
                Logger.debug("get fragments failed...");
                return;
            }
            mActive.setAccessible(true);
            // Starts as an empty list because the failing cast below throws before assignment,
            // which leaves this list for the SparseArray branch to fill.
            List fragments = new ArrayList();
            try {
                fragments = (List) mActive.get(fragmentManager);
            } catch (Exception e) {
                // The field may hold a SparseArray instead of a List; the failed cast routes here,
                // and its entries are copied into the list by position, as its keys may have gaps.
                SparseArray sparseArray = (SparseArray) mActive.get(fragmentManager);
                for (int i = 0; i < sparseArray.size(); i++) {
                    fragments.add(sparseArray.valueAt(i));
                }
            }
            Logger.debug("fragment size:" + (null == fragments ? "null" : fragments.size()));
            // A null field value or an empty collection ends this level without adding to the
            // path.
            if (null == fragments || fragments.size() == 0) {
                return;
            }
            for (Object fragment : fragments) {
                if (null != fragment) {
                    Logger.debug("f:" + fragment.getClass().getCanonicalName());
                }
            }

            List<FlaggedPayload> visibleFragments = new ArrayList<>();

            if (null != fragments && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    // Each probe starts as null, so a failed reflective read can be told apart
                    // from a false or zero value.
                    Boolean mUserVisibleHint = null;
                    Boolean isVisible = null;
                    Integer state = null;
                    int count;
                    Object f = fragments.get(i);
                    if (null != f) {
                        String parentViewClassName = null;
                        WeakReference<View> mView = null;

                        // Reads go through the base support Fragment class, so its private fields
                        // are found whatever subclass f is.
                        Class fragmentClass = loadClass("android.support.v4.app.Fragment");
                        try {
                            Field userHintField = fragmentClass.getDeclaredField("mUserVisibleHint");
                            userHintField.setAccessible(true);
                            mUserVisibleHint = userHintField.getBoolean(f);
                        } catch (Throwable t) {
                            Logger.error(t);
                        }
                        try {
                            Method m = fragmentClass.getDeclaredMethod("isVisible");
                            m.setAccessible(true);
                            isVisible = (Boolean) m.invoke(f);
                        } catch (Throwable t) {
                            Logger.error(t);
                        }
                        try {
                            Field stateField = fragmentClass.getDeclaredField("mState");
                            stateField.setAccessible(true);
                            state = stateField.getInt(f);
                        } catch (Throwable t) {
                            Logger.error(t);
                        }
                        try {
                            Field viewField = fragmentClass.getDeclaredField("mView");
                            viewField.setAccessible(true);
                            // A field holding null still gives a non-null WeakReference whose
                            // get() is null; mView stays null only when the read itself fails.
                            mView = new WeakReference<View>((View) viewField.get(f));
                        } catch (Throwable t) {
                            Logger.error(t);
                        }

                        // Each fragment's view reference is added to the shared
                        // AppContext.fragmentViews collection before any filtering, including a
                        // null reference when the read failed.
                        AppContext.fragmentViews.add(mView);

                        // Only when all three of isVisible, state and mView are still null does it
                        // fall back to picking fields by their position among the Fragment class's
                        // declared fields of each type.
                        if (null == isVisible && null == state && null == mView) {
                            Object condition = null;
                            int supportFieldCount = 0;
                            count = 0;
                            int viewFieldCount = 0;
                            int intFieldCount = 0;
                            Boolean condition1 = null;
                            Boolean condition2 = null;
                            Field[] fields = fragmentClass.getDeclaredFields();
                            for (int j = 0; j < fields.length; j++) {
                                Field field = fields[j];
                                field.setAccessible(true);
                                if ("int".equals(field.getType().getCanonicalName())) {
                                    intFieldCount += 1;
                                    // The fifth int field is taken as state.
                                    if (intFieldCount == 5) {
                                        state = field.getInt(f);
                                    }
                                }
                                if ("boolean".equals(field.getType().getCanonicalName())) {
                                    // Boolean fields by position: the first goes to condition2,
                                    // the ninth to mUserVisibleHint and the twelfth to condition1.
                                    count += 1;
                                    if (count == 1) {
                                        condition2 = field.getBoolean(f);
                                    }
                                    if (count == 9) {
                                        mUserVisibleHint = field.getBoolean(f);
                                    }
                                    if (count == 12) {
                                        condition1 = field.getBoolean(f);
                                    }
                                }
                                if ("android.view.View".equals(field.getType().getCanonicalName())) {
                                    viewFieldCount += 1;
                                    if (viewFieldCount == 1) {
                                        mView = new WeakReference<View>((View) field.get(f));
                                    }
                                }
                                // The second field whose type is in the support package is only
                                // checked for null.
                                if (field.getType().getCanonicalName().startsWith("android.support.v4.app.")) {
                                    supportFieldCount += 1;
                                    if (supportFieldCount == 2) {
                                        condition = field.get(f);
                                    }
                                }
                            }
                            // Visible only if condition is non-null, condition1 is true,
                            // condition2 is false, and the view is attached to a window and
                            // VISIBLE. Any missing value makes the result false, not null.
                            isVisible = null != condition && null != condition1 && null != condition2 && condition1 && !condition2 && null != mView && null != mView.get() && null != (mView.get().getWindowToken()) && mView.get().getVisibility() == View.VISIBLE;
                        }
                        boolean isViewPager = false;
                        Integer mCurItem = null;
                        View parentView = null;
                        if (null != mView && null != mView.get()) {
                            // Skips fragments smaller than half the screen. With an area of
                            // 2,073,600, a 1080 x 900 view (972,000) is dropped. A fragment with
                            // no view skips this block and keeps parentView null.
                            if (mView.get().getMeasuredWidth() * mView.get().getMeasuredHeight() < fullScreenArea / 2) {
                                Logger.debug("fragment area too small..." + f.getClass().getCanonicalName());
                                continue;
                            }
                            // The parent comes from the private View.mParent field and is cast to
                            // View; a parent that is not a View throws and ends this level through
                            // the outer catch.
                            Field parentField = View.class.getDeclaredField("mParent");
                            parentField.setAccessible(true);
                            parentView = (View) parentField.get(mView.get());
                            // The ViewPager test walks the parent's class chain, so subclasses of
                            // ViewPager also match.
                            if (null != parentView && isSubclassNamed(parentView.getClass(), "android.support.v4.view.ViewPager")) {
                                isViewPager = true;
                                parentViewClassName = "android.support.v4.view.ViewPager";
                                Class vcls = loadClass(parentViewClassName);
                                Method m = vcls.getDeclaredMethod("getCurrentItem");
                                m.setAccessible(true);
                                // The current item becomes part of the key, e.g.
                                // "app.TabFragment:2" for the page at index 2.
                                mCurItem = (Integer) m.invoke(parentView);
                                // The pager gets the listener only while this fragment's
                                // user-visible hint is true. Repeated calls do not stack copies,
                                // because registerPageListener removes earlier ones first.
                                if (mUserVisibleHint) {
                                    registerPageListener(parentView, vcls);
                                }
                            }
                        }
                        Logger.debug(fragments.get(i).getClass().getCanonicalName() + ", " + (null == parentView ? "mParentView: null" : "mParentView:" + parentView.getClass().getSimpleName()) + ", UserVisibleHint:" + mUserVisibleHint + ", isVisible:" + isVisible + "\n\t\t\t\t\t\t\t\t\t\t\t" + ", mCurItem:" + mCurItem + ", state:" + state);
                        // A fragment is recorded only when it has a view and a View parent, state
                        // equals 5, and both the user hint and the visibility are true.
                        if (null != mView && null != parentView && state == 5 && mUserVisibleHint && isVisible) {
                            Method childManagerGetter = null;
                            Object childFragmentManager = null;
                            try {
                                // Fallback: the second declared method whose return type matches
                                // the superclass of the current manager's class is used as the
                                // child-manager getter. If none is found, the fragment is still
                                // recorded with a null payload, and the recursion into it returns
                                // at once.
                                childManagerGetter = fragmentClass.getDeclaredMethod("getChildFragmentManager");
                            } catch (NoSuchMethodException ignore) {
                                Method[] methods = fragmentClass.getDeclaredMethods();
                                count = 0;
                                for (int j = 0; j < methods.length; j++) {
                                    Method method = methods[j];
                                    if (method.getReturnType().getCanonicalName().equals(fragmentManager.getClass().getSuperclass().getCanonicalName())) {
                                        count += 1;
                                        if (count == 2) {
                                            childManagerGetter = method;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (null != childManagerGetter) {
                                childManagerGetter.setAccessible(true);
                                childFragmentManager = childManagerGetter.invoke(f);
                            }
                            // Pager fragments are flagged true and keyed with the current item;
                            // the others are flagged false and keyed by class name alone.
                            if (isViewPager) {
                                String key = f.getClass().getCanonicalName() + ":" + mCurItem;
                                visibleFragments.add(new FlaggedPayload(key, true, childFragmentManager));
                            } else {
                                String key = f.getClass().getCanonicalName();
                                visibleFragments.add(new FlaggedPayload(key, false, childFragmentManager));
                            }
                        }
                    }
                }
            }
            for (FlaggedPayload payload : visibleFragments) {
                Logger.debug("visible fragment:" + payload.getKey());
            }
            // With several visible fragments, only the unflagged (non-pager) ones enter the path;
            // a single visible fragment enters either way. Each one is appended and then descended
            // before the next, so visible A with child C, plus sibling B, gives A, C, B.
            for (FlaggedPayload payload : visibleFragments) {
                if (visibleFragments.size() > 1) {
                    if (!payload.isFlag()) {
                        pagePath.add(payload.getKey());
                        collectFragments(payload.getPayload(), pagePath, fullScreenArea, level + 1);
                    }
                } else {
                    pagePath.add(payload.getKey());
                    collectFragments(payload.getPayload(), pagePath, fullScreenArea, level + 1);
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Adds the shared proxy to the pager's listener list. The list is the field named
     * mOnPageChangeListeners, or else the first List field whose element type is in the support
     * view package and declares exactly three methods.
     */
    private void registerPageListener(View viewPager, Class vcls) {
        try {
            Field listenersField = null;
            try {
                listenersField = vcls.getDeclaredField("mOnPageChangeListeners");
            } catch (NoSuchFieldException ignore) {
                Field[] fs = vcls.getDeclaredFields();
                for (int i = 0; i < fs.length; i++) {
                    Field f = fs[i];
                    f.setAccessible(true);
                    if ("java.util.List".equals(f.getType().getCanonicalName())) {
                        Type type = f.getGenericType();
                        if (type != null && type instanceof ParameterizedType) {
                            Class ptype = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
                            String typename = ptype.getName();
                            if (typename.startsWith("android.support.v4.view.")) {
                                Class typeClass = loadClass(typename);
                                if (typeClass.getDeclaredMethods().length == 3) {
                                    listenersField = f;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (null != listenersField) {
                listenersField.setAccessible(true);
                Logger.debug("listenerFiledName:" + listenersField.getName());
                ParameterizedType type = (ParameterizedType) listenersField.getGenericType();
                // The proxy implements the list's element type, loaded by name from the field's
                // generic type.
                Class listenerClass = loadClass(((Class) type.getActualTypeArguments()[0]).getName());
                if (null != listenerClass) {
                    if (null == this.listenerProxy) {
                        // Created once per tracker with the listener type's class loader and
                        // reused after that.
                        this.listenerProxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, new PageSelectHandler(this));
                    }
                    List listeners = (List) listenersField.get(viewPager);
                    // A null list is replaced by a new one stored back into the pager, so the add
                    // below always has a target.
                    if (null == listeners) {
                        listeners = new ArrayList();
                        listenersField.set(viewPager, listeners);
                    }
                    // Walks backwards so removals do not shift entries not yet visited. The
                    // proxy's handler answers true to every equals call, so the proxy's own
                    // earlier copy always matches and is removed before one copy is added.
                    for (int j = listeners.size() - 1; j >= 0; j--) {
                        if (listeners.get(j).equals(this.listenerProxy)) {
                            listeners.remove(j);
                        }
                    }
                    listeners.add(this.listenerProxy);
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Walks up the superclass chain comparing canonical names and returns false on reaching
     * ViewGroup or Activity, unless the name is one of those. A chain that reaches Object hits a
     * null superclass, and the caught exception returns false. An empty name returns false.
     */
    public boolean isSubclassNamed(Class clazz, String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            if (clazz.getCanonicalName().equals(name)) {
                return true;
            }
            if (clazz.getCanonicalName().equals("android.view.ViewGroup") || clazz.getCanonicalName().equals("android.app.Activity")) {
                return false;
            }
            return isSubclassNamed(clazz.getSuperclass(), name);
        } catch (Throwable t) {
            Logger.error(t);
            return false;
        }
    }

    /**
     * Joins the activity's canonical name and each path key with "#", e.g.
     * "app.MainActivity#app.HomeFragment#app.TabFragment:1". A null activity or list gives an
     * empty string, and a failure partway returns what was built so far.
     */
    private String buildPagePath(Activity activity, List<String> pagePath) {
        if (null == activity || null == pagePath) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(activity.getClass().getCanonicalName());
            for (int i = 0; i < pagePath.size(); i++) {
                sb.append("#");
                sb.append(pagePath.get(i));
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        return sb.toString();
    }

    /**
     * First tests against the configured base name. If that fails, it looks for any
     * support-package ancestor, stores that name for getPageName and tests again against it.
     */
    public boolean isFragmentActivity(Activity activity) {
        boolean isFragmentActivity = isSubclassNamed(activity.getClass(), fragmentActivityClassName);
        try {
            if (!isFragmentActivity) {
                String superClassName = findFragmentBaseName(activity);
                if (!TextUtils.isEmpty(superClassName)) {
                    fragmentActivityClassName = superClassName;
                    isFragmentActivity = isSubclassNamed(activity.getClass(), superClassName);
                } else {
                    Logger.debug("!!!~~~ can not find fragment activity...");
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
        return isFragmentActivity;
    }

    /**
     * Walks up from the direct superclass and returns the first canonical name in the support
     * fragment package, or null on reaching Activity or on any failure.
     */
    private String findFragmentBaseName(Activity activity) {
        try {
            Class cls = activity.getClass().getSuperclass();
            do {
                if ("android.app.Activity".equals(cls.getCanonicalName())) {
                    return null;
                }
                if (cls.getCanonicalName().startsWith("android.support.v4.app.")) {
                    return cls.getCanonicalName();
                }
                cls = cls.getSuperclass();
            } while (true);
        } catch (Throwable t) {
            Logger.error(t);
            return null;
        }
    }

    /**
     * Cancels any running title check and resets pageTitle, then posts the root view lookup to the
     * UI thread, which starts the scan on a new thread.
     */
    public void startTracking(Activity activity) {
        try {
            stopScheduledTask();
            pageTitle = "null";
            activity.runOnUiThread(new RootViewRunnable(this, activity));
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Depth-first search of ViewGroup children for a platform WebView or a subclass of the other
     * named WebView class. A match of at least half the screen area starts the title check and
     * ends this level's loop, but enclosing levels keep scanning, and a later match replaces the
     * earlier schedule. A match that is too small is skipped without searching inside it.
     */
    void scanForWebView(Activity activity, ViewGroup parent) {
        if (null == parent) {
            return;
        }
        try {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = parent.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    boolean isWebView = false;
                    if (childView instanceof WebView) {
                        isWebView = true;
                    } else if (isSubclassNamed(childView.getClass(), "com.tencent.smtt.sdk.WebView")) {
                        isWebView = true;
                    }
                    if (isWebView) {
                        Logger.debug("webview:" + childView.getClass().getCanonicalName());
                        if (childView.getMeasuredWidth() * childView.getMeasuredHeight() < screenArea / 2) {
                            Logger.debug("webview area too small..." + childView.getClass().getCanonicalName());
                            continue;
                        }
                        startPeriodicTitleCheck(activity, (ViewGroup) childView);
                        break;
                    }
                    scanForWebView(activity, (ViewGroup) childView);
                }
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Replaces any earlier schedule with a repeating WebViewCheckTask on BackgroundExecutor, with
     * both timing arguments set to 2000, and keeps the future so it can be cancelled.
     */
    private void startPeriodicTitleCheck(final Activity activity, final ViewGroup view) {
        try {
            if (null == activity) {
                return;
            }
            if (scheduledTask != null) {
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
            // Check the WebView title repeatedly until it has been read
            scheduledTask = BackgroundExecutor.getInstance().schedule(new WebViewCheckTask(this, view, activity), 2000L, 2000L);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Cancels with interruption allowed and clears the handle; it does nothing when no task is
     * held.
     */
    public void stopScheduledTask() {
        try {
            if (scheduledTask != null) {
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
