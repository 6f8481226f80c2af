/*
 * Drives Robolectric activities through their lifecycles after the SDK start and checks what the
 * tracker records: page stays uploaded as page rows, session reports, WebView titles, clicks on
 * marked views, view paths, and page names built from fragments and ViewPager positions. The
 * helpers show and leave follow Android's lifecycle order. Each waits through TestSdk.await until
 * AppContext.currentPage names the new screen, running the main looper and the background thread
 * in the meantime. pagesNamed filters the page rows the server has received. Session tests rely on
 * real sleeps measured against a short session interval.
 */
package com.getui.gs.ias.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManagerImpl;
import android.support.v4.app.SparseFragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import collector.CollectionServer;

import com.getui.gs.TestActivity;
import com.getui.gs.TestSdk;
import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.floatwindow.ViewPathBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 4, 5 and 6: pages, sessions and clicks, recorded by the tracker that the start registers.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Plain activity pages are named by canonical class name; for the nested Second that name
     * includes the enclosing class, e.g. com.getui.gs.TestActivity.Second.
     */
    private static final String FIRST = TestActivity.class.getCanonicalName();
    private static final String SECOND = TestActivity.Second.class.getCanonicalName();
    private CollectionServer server;

    /** A screen filled by a WebView showing a page. */
    public static class WebActivity extends TestActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView web = new WebView(this);
            // pageWithLargeWebViewCarriesItsTitle expects this loaded address to come back as the
            // page row's wvTitle.
            web.loadUrl("https://shop.example/offers");
            setContentView(web);
        }
    }

    /** A support FragmentActivity whose ViewPager shows one fragment. */
    public static class PagerActivity extends FragmentActivity {
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            FrameLayout page = new FrameLayout(this);
            pager.addView(page);
            setContentView(pager);
            // The fragment goes straight into the manager's mActive list, with the pager's only
            // child as its view. That view is visible by default, which is what Fragment.isVisible
            // checks.
            getSupportFragmentManager().mActive.add(new HomeFragment(page));
        }
    }

    /** Its manager keeps fragments by index, with a gap left by a removal, and one without a view. */
    public static class SparsePagerActivity extends PagerActivity {
        /**
         * Its mActive is a SparseArray that hides the inherited list, so the same object has both
         * shapes of the field.
         */
        final SparseFragmentManager sparse = new SparseFragmentManager();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Index 0 holds a fragment with no view and index 1 is left empty; only index 2 holds
            // a HomeFragment, over the pager's page.
            sparse.mActive.put(0, new Fragment(null));
            sparse.mActive.put(2, new HomeFragment(pager.getChildAt(0)));
        }

        @Override
        public FragmentManagerImpl getSupportFragmentManager() {
            // PagerActivity.onCreate also calls this method. Its mActive reference is resolved
            // through the static type FragmentManagerImpl, so that HomeFragment lands in this
            // object's inherited list, while the entries above go into the SparseArray.
            return sparse;
        }
    }

    public static class HomeFragment extends Fragment {
        public HomeFragment(android.view.View view) {
            super(view);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    /**
     * Matches page rows by exact name; a row with no page field gives "" through optString and
     * never matches a non-empty name.
     */
    private List<JSONObject> pagesNamed(String name) {
        List<JSONObject> pages = new ArrayList<>();
        for (JSONObject page : server.received("page")) {
            if (name.equals(page.optString("page"))) {
                pages.add(page);
            }
        }
        return pages;
    }

    private ActivityController<? extends android.app.Activity> show(Class<? extends android.app.Activity> type,
                                                                      String pageName) throws Exception {
        // Robolectric's setup runs create, start, post-create, resume and visible; the wait then
        // lets the tracker name this screen as current.
        ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(type).setup();
        TestSdk.await(() -> pageName.equals(AppContext.currentPage));
        return controller;
    }

    /** A leaves for B, as Android orders it: A paused, B shown, A stopped. */
    private ActivityController<? extends android.app.Activity> leave(ActivityController<?> from,
            Class<? extends android.app.Activity> to, String toName) throws Exception {
        // Draining after pause and again after stop lets the work each step queued finish before
        // the next lifecycle step, so records follow Android's order.
        from.pause();
        TestSdk.drain();
        ActivityController<? extends android.app.Activity> next = show(to, toName);
        from.stop();
        TestSdk.drain();
        return next;
    }

    @Test
    public void eachPageLeftIsStoredAndUploaded() throws Exception {
        server = TestSdk.start("app-4");
        // Goes FIRST, then SECOND, then back to FIRST: one page row for each page left.
        ActivityController<?> first = show(TestActivity.class, FIRST);
        ActivityController<?> second = leave(first, TestActivity.Second.class, SECOND);
        leave(second, TestActivity.class, FIRST);
        TestSdk.await(() -> !pagesNamed(SECOND).isEmpty());
        EventUploader.getInstance().tryUpload();
        TestSdk.drain();

        // one row for each page left, with that page's own title
        assertEquals(1, pagesNamed(FIRST).size());
        assertEquals(1, pagesNamed(SECOND).size());
        JSONObject left = pagesNamed(FIRST).get(0);
        // The first page had no earlier page, and its row carries the string "null" as from.
        assertEquals("null", left.getString("from"));
        assertEquals("Test screen", left.getString("title"));
        assertTrue(left.getLong("exitTime") >= left.getLong("enterTime"));
        assertTrue(left.getLong("enterTime") > 0);
        // The second page's from is the page left just before it.
        assertEquals(FIRST, pagesNamed(SECOND).get(0).getString("from"));
        assertEquals("Second screen", pagesNamed(SECOND).get(0).getString("title"));
    }

    @Test
    public void pageWithLargeWebViewCarriesItsTitle() throws Exception {
        server = TestSdk.start("app-4");
        String web = WebActivity.class.getCanonicalName();
        ActivityController<?> webPage = show(WebActivity.class, web);
        ActivityController<?> other = leave(webPage, TestActivity.class, FIRST);
        // back to the web page, laid out by now: its WebView is found and its title read
        other.pause();
        // The return mirrors Android's order: other paused, the web page restarted and resumed,
        // other stopped.
        webPage.restart().start().resume();
        other.stop();
        TestSdk.await(() -> web.equals(AppContext.currentPage));
        // The real wait, followed by one pass of the looper and the background thread, lets
        // time-based work queued after the resume run before the page is left.
        Thread.sleep(2500);
        TestSdk.await(() -> true);
        leave(webPage, TestActivity.class, FIRST);
        // Only the row from leaving the web page after it was laid out is expected to carry the
        // loaded address as wvTitle.
        TestSdk.await(() -> pagesNamed(web).stream()
                .anyMatch(p -> "https://shop.example/offers".equals(p.optString("wvTitle"))));
    }

    @Test
    public void pageLeftInTheBackgroundIsKeptThenStoredAtNextStart() throws Exception {
        server = TestSdk.start("app-4");
        // A 300 ms interval lets the 400 ms sleep below count as a new session.
        AppContext.sessionInterval = 300;
        ActivityController<?> page = show(TestActivity.class, FIRST);
        // Reporting this app's process as cached makes the app count as in the background when the
        // page stops.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppContext.context.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        page.pause().stop();
        TestSdk.drain();
        // Stopping in the background uploads no page row; an end time is kept in the key cache
        // instead.
        assertTrue(pagesNamed(FIRST).isEmpty());
        assertTrue(KeyCache.getInstance().getEndTime() > 0);

        // back after the interval: the new session stores the stay, and the next start does not again
        Thread.sleep(400);
        page.restart().start().resume();
        TestSdk.await(() -> !pagesNamed(FIRST).isEmpty());
        // Calling start once the kept stay is already stored must not store it again, so the count
        // stays at 1.
        EventUploader.getInstance().start();
        TestSdk.await(() -> true);
        assertEquals(1, pagesNamed(FIRST).size());

        // left again, and the process ends in the background: the next start stores the kept stay
        page.pause().stop();
        TestSdk.drain();
        EventUploader.getInstance().start();
        // This time the stay was kept and never stored by a resume, so start is what stores it as
        // the second row.
        TestSdk.await(() -> pagesNamed(FIRST).size() == 2);
        assertEquals("Test screen", pagesNamed(FIRST).get(1).getString("title"));
        // takePageRecord gives null because start already consumed the kept record.
        assertEquals(null, KeyCache.getInstance().takePageRecord());
    }

    @Test
    public void newSessionOnlyAfterTheInterval() throws Exception {
        server = TestSdk.start("app-5");
        server.setConfig("sdk.session.interval", "300");
        new ConfigRequestTask(EventUploader.getInstance()).run();
        // The config task set the interval to 300 ms before the page is shown.
        assertEquals(300, AppContext.sessionInterval);
        ActivityController<?> page = show(TestActivity.class, FIRST);
        TestSdk.await(() -> server.received("report").size() == 3);

        // The first return is immediate, well within 300 ms, so no new session starts and the
        // report count stays at 3.
        page.pause().stop();
        TestSdk.drain();
        page.start().resume();
        TestSdk.drain();
        TestSdk.await(() -> true);
        assertEquals(3, server.received("report").size());

        page.pause().stop();
        TestSdk.drain();
        // The 400 ms sleep passes the interval, so this return opens a new session and two more
        // reports arrive, in a fixed order.
        Thread.sleep(400);
        page.start().resume();
        TestSdk.await(() -> server.received("report").size() == 5);
        assertEquals(11, server.received("report").get(3).getInt("type"));
        assertEquals(8, server.received("report").get(4).getInt("type"));
        // The new session also closes the previous stay with a row whose isExit is "1".
        TestSdk.await(() -> pagesNamed(FIRST).stream().anyMatch(p -> "1".equals(p.optString("isExit"))));

        // the page shown after the new session starts a new stay; no row is without a page
        JSONObject stay = pagesNamed(FIRST).stream().filter(p -> "1".equals(p.optString("isExit"))).findFirst().get();
        leave(page, TestActivity.Second.class, SECOND);
        EventUploader.getInstance().tryUpload();
        TestSdk.drain();
        List<JSONObject> rows = pagesNamed(FIRST);
        // The stay recorded after the new session must begin after the closed stay ended.
        assertTrue(rows.get(rows.size() - 1).getLong("enterTime") > stay.getLong("exitTime"));
        assertTrue(server.received("page").stream().noneMatch(p -> p.optString("page").isEmpty()));
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, zero-padded to 32 digits because BigInteger
     * drops leading zeros.
     */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Stands for the app's own delegate. Each click event sent through it adds one to
     * counts[index], then the default behaviour runs, so the test can tell how many times the
     * SDK's hook forwards each event.
     */
    private static View.AccessibilityDelegate counting(int[] counts, int index) {
        return new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                counts[index] += eventType == AccessibilityEvent.TYPE_VIEW_CLICKED ? 1 : 0;
                super.sendAccessibilityEvent(host, eventType);
            }
        };
    }

    @Test
    public void clicksOnConfiguredViewsAreReported() throws Exception {
        server = TestSdk.start("app-6");
        // Built directly rather than through show, so the typed controller gives access to the
        // buttons.
        ActivityController<TestActivity> page = Robolectric.buildActivity(TestActivity.class).setup();
        TestSdk.await(() -> FIRST.equals(AppContext.currentPage));
        String path = ViewPathBuilder.getViewPath(page.get().first);
        // a view marked on the server earlier, through the marking calls
        AppContext.accessToken = ServerApi.getInstance().login(server.issueLoginCode());
        assertEquals(0, ServerApi.getInstance().saveMark(new JSONObject().put("name", "First button")
                .put("pageType", 0).put("pageId", FIRST).put("path", path).put("picture", "png")));
        // the second button's path is marked only on another page
        assertEquals(0, ServerApi.getInstance().saveMark(new JSONObject().put("name", "Second button")
                .put("pageType", 0).put("pageId", SECOND).put("path", ViewPathBuilder.getViewPath(page.get().second))
                .put("picture", "png")));
        // Reloads the marks just saved so they are in effect before the clicks below.
        CoreTasks.getInstance().reloadMarks();
        // the app's own delegates, hooked twice, still get their own views' events, each sent once
        int[] own = new int[2];
        page.get().first.setAccessibilityDelegate(counting(own, 0));
        page.get().second.setAccessibilityDelegate(counting(own, 1));
        // Enabling accessibility lets the click events reach the manager, where the count below
        // finds them.
        shadowOf(AccessibilityManager.getInstance(page.get())).setEnabled(true);
        // Two pause and resume cycles let any hook applied on resume be applied twice; each view's
        // own delegate must still count exactly one event.
        page.pause().resume();
        TestSdk.await(() -> true);
        page.pause().resume();
        TestSdk.await(() -> true);

        // The second button's path is marked only on SECOND, so with collectAllClicks off only the
        // first button's click is uploaded, with id md5(FIRST + path).
        page.get().second.performClick();
        page.get().first.performClick();
        assertEquals(1, own[0]);
        assertEquals(1, own[1]);
        assertEquals(2, shadowOf(AccessibilityManager.getInstance(page.get())).getSentAccessibilityEvents().stream()
                .filter(e -> e.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED).count());
        TestSdk.await(() -> !server.received("event").isEmpty());
        JSONObject click = server.received("event").get(0);
        assertEquals(md5(FIRST + path), click.getString("id"));
        assertEquals(1, click.getInt("type"));
        assertEquals(1, click.getInt("category"));
        assertEquals(1, server.received("event").size());

        // With collectAllClicks on, the unmarked second button is reported too, its id built from
        // the current page and its own path.
        AppContext.collectAllClicks = true;
        page.get().second.performClick();
        TestSdk.await(() -> server.received("event").size() == 2);
        assertEquals(md5(FIRST + ViewPathBuilder.getViewPath(page.get().second)),
                server.received("event").get(1).getString("id"));
    }

    @Test
    public void viewPathIndexesChildrenAndItems() {
        Context context = RuntimeEnvironment.getApplication();
        // root's children are the unnamed TextView at index 0 and frame at 1, and text sits at
        // index 0 in frame; the path lists class and index for each step below the root.
        LinearLayout root = new LinearLayout(context);
        FrameLayout frame = new FrameLayout(context);
        TextView text = new TextView(context);
        root.addView(new TextView(context));
        root.addView(frame);
        frame.addView(text);
        assertEquals("/FrameLayout[1]/TextView[0]", ViewPathBuilder.getViewPath(text));

        ViewPager pager = new ViewPager(context);
        TextView pageView = new TextView(context);
        pager.addView(pageView);
        // A ViewPager child's path uses the pager's current item, 2, not the child's own position,
        // 0.
        pager.setCurrentItem(2);
        assertEquals("/itemIndex[2]", ViewPathBuilder.getViewPath(pageView));

        ListView list = new ListView(context);
        list.setAdapter(new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        // Measuring and laying out the list makes it create its row views; child 1 is the row for
        // item 1.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        assertEquals("/itemIndex[1]", ViewPathBuilder.getViewPath(list.getChildAt(1)));
    }

    @Test
    public void pageNameJoinsVisibleFragmentsAndFollowsTheViewPager() throws Exception {
        server = TestSdk.start("app-4");
        String activity = PagerActivity.class.getCanonicalName();
        String fragment = HomeFragment.class.getCanonicalName();
        ActivityController<PagerActivity> page = Robolectric.buildActivity(PagerActivity.class).setup();
        // The name is activity, "#", fragment, ":" and the pager's current item; getCurrentPageIds
        // lists that full name first, then the activity alone.
        TestSdk.await(() -> (activity + "#" + fragment + ":0").equals(AppContext.currentPage));
        assertEquals(java.util.Arrays.asList(activity + "#" + fragment + ":0", activity),
                com.getui.gs.ias.util.DensityUtils.getCurrentPageIds());

        // Moving to item 1 renames the current page and ends the stay under the ":0" name, whose
        // row then reaches the server.
        page.get().pager.setCurrentItem(1);
        TestSdk.await(() -> (activity + "#" + fragment + ":1").equals(AppContext.currentPage));
        TestSdk.await(() -> !pagesNamed(activity + "#" + fragment + ":0").isEmpty());

        String sparse = SparsePagerActivity.class.getCanonicalName();
        // Even with a gap and a fragment without a view in the sparse manager, the expected name
        // is the HomeFragment's at item 0.
        Robolectric.buildActivity(SparsePagerActivity.class).setup();
        TestSdk.await(() -> (sparse + "#" + fragment + ":0").equals(AppContext.currentPage));
    }
}
