package com.getui.gs.ias.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import collector.CollectionServer;

import com.getui.gs.TestActivity;
import com.getui.gs.TestSdk;
import com.getui.gs.ias.activity.PageActivity;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.core.ServerApi;
import com.getui.gs.ias.util.DensityUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 9 to 13: visual marking, driven as a user does it, against the collection server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkingTest {
    private static final String PAGE = TestActivity.class.getCanonicalName();
    private CollectionServer server;
    private ActivityController<TestActivity> screen;
    private ActivityController<PageActivity> markScreen;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        server = TestSdk.start("app-9");
    }

    private static FloatWindow floatWindow() {
        return FloatWindow.getInstance();
    }

    /** The app opened by the marking deep link; the user has allowed overlays or not. */
    private void openDeepLink(String code, boolean overlayAllowed) throws Exception {
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("geshu-app9://" + code));
        screen = Robolectric.buildActivity(TestActivity.class, link).setup();
        screen.windowFocusChanged(true);
        TestSdk.await(() -> !AppContext.selectionMode || floatWindow().floatIcon != null);
    }

    private void enterMarking() throws Exception {
        openDeepLink(server.issueLoginCode(), true);
        assertTrue(AppContext.selectionMode);
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) AppContext.context.getSystemService("window");
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static long highlights() {
        return windows().stream().filter(v -> v instanceof RectOverlayView).count();
    }

    private static void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        floatWindow().floatIcon.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Rect bounds(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** Presses the icon away from any view and drags it to the point. */
    private static void dragTo(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, 200, 440);
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    private static void dragOntoAndRelease(View view) {
        Rect rect = bounds(view);
        dragTo(rect.centerX(), rect.centerY());
        touch(MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
    }

    private static void doubleTap() {
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 25, 25);
            touch(MotionEvent.ACTION_UP, 25, 25);
        }
    }

    /** The mark screen the icon started, shown over the app's screen. */
    private PageActivity openedMarkScreen(int type) throws Exception {
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("type", -1));
        screen.pause();
        markScreen = Robolectric.buildActivity(PageActivity.class, intent).setup();
        screen.stop();
        TestSdk.await(() -> true);
        return markScreen.get();
    }

    /** The mark screen is gone: the app's screen is back. */
    private void backToScreen() throws Exception {
        markScreen.pause();
        screen.restart().start().resume();
        screen.windowFocusChanged(true);
        markScreen.stop().destroy();
        TestSdk.await(() -> true);
    }

    private static <T extends View> T find(PageActivity page, String name) {
        return page.findViewById(DensityUtils.getIdentifier(name, "id"));
    }

    private static void save(PageActivity page, String name) {
        ((EditText) find(page, "geshu_id_markname")).setText(name);
        find(page, "geshu_id_save").performClick();
    }

    private static void awaitToast(String text) throws Exception {
        try {
            TestSdk.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("expected toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A mark made elsewhere (another device), which this device's lists don't know yet. */
    private void markElsewhere(JSONObject mark) throws Exception {
        String token = AppContext.accessToken;
        AppContext.accessToken = ServerApi.getInstance().login(server.issueLoginCode());
        assertEquals(0, ServerApi.getInstance().saveMark(mark.put("picture", "png")));
        AppContext.accessToken = token;
    }

    @Test
    public void deepLinkLoginShowsTheIconAndDefinedViewsAreHighlighted() throws Exception {
        enterMarking();
        assertNotNull(AppContext.accessToken);
        assertTrue(AppContext.scanSessionValid);
        assertTrue(windows().contains(floatWindow().floatIcon));
        assertEquals(0, highlights());

        // pick the first button and save it as an event
        TestActivity app = screen.get();
        Rect first = bounds(app.first);
        dragTo(first.centerX(), first.centerY());
        assertSame(app.first, floatWindow().highlightedView);
        assertEquals(1, highlights());
        touch(MotionEvent.ACTION_UP, first.centerX(), first.centerY());
        assertEquals(0, highlights());
        PageActivity page = openedMarkScreen(0);
        assertNotNull(((ImageView) find(page, "geshu_id_page1")).getDrawable());
        assertEquals(View.GONE, find(page, "geshu_id_page2").getVisibility());
        save(page, "Buy");
        awaitToast("事件保存成功");
        assertTrue(page.isFinishing());
        JSONObject mark = server.marks().get(0);
        assertEquals(PAGE, mark.getString("pageId"));
        assertEquals(ViewPathBuilder.getViewPath(app.first), mark.getString("path"));
        assertTrue(mark.getString("viewInfo").contains("Button"));
        TestSdk.await(() -> AppContext.definedEvents != null && AppContext.definedEvents.size() == 1);

        // back on the app's screen the defined view is highlighted, and can't be marked again
        backToScreen();
        TestSdk.await(() -> highlights() == 1);
        dragOntoAndRelease(app.first);
        awaitToast("该元素已被定义为\"Buy\"");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownCodeOrNoNetworkLeavesMarkingOff() throws Exception {
        openDeepLink("not-issued", true);
        awaitToast("登录失败，请重新扫描二维码");
        assertFalse(AppContext.selectionMode);

        TestSdk.setNetwork(false);
        ShadowToast.reset();
        openDeepLink(server.issueLoginCode(), true);
        awaitToast("操作失败，请检查网络连接");
        assertFalse(AppContext.selectionMode);
    }

    @Test
    public void savingAnEventAnswersWithTheServersResult() throws Exception {
        enterMarking();
        TestActivity app = screen.get();
        markElsewhere(new JSONObject().put("name", "Taken").put("pageType", 0).put("pageId", PAGE)
                .put("path", ViewPathBuilder.getViewPath(app.second)));

        dragOntoAndRelease(app.second);
        PageActivity page = openedMarkScreen(0);
        save(page, "");
        awaitToast("请输入事件名称");
        save(page, "Other");
        awaitToast("事件ID重复");
        backToScreen();

        dragOntoAndRelease(app.first);
        page = openedMarkScreen(0);
        save(page, "Taken");
        awaitToast("事件名重复");
        TestSdk.setNetwork(false);
        save(page, "Offline");
        awaitToast("操作失败，请检查网络连接");
        TestSdk.setNetwork(true);
        AppContext.markFeatureEnabled = false;
        save(page, "Off");
        awaitToast("该功能暂时已关闭");
        AppContext.markFeatureEnabled = true;
        AppContext.accessToken = "expired";
        save(page, "Late");
        awaitToast("操作超时，请重新扫描二维码");
        assertFalse(AppContext.scanSessionValid);
        assertFalse(page.isFinishing());
        assertEquals(1, server.marks().size());
    }

    @Test
    public void doubleTapMarksThePage() throws Exception {
        enterMarking();
        doubleTap();
        assertEquals(View.INVISIBLE, floatWindow().floatIcon.getVisibility());
        PageActivity page = openedMarkScreen(1);
        assertEquals(View.VISIBLE, find(page, "geshu_id_page2").getVisibility());
        assertNotNull(((ImageView) find(page, "geshu_id_page2")).getDrawable());
        assertEquals("标记页面", ((TextView) find(page, "geshu_id_title")).getText().toString());
        assertEquals("页面名称", ((TextView) find(page, "geshu_id_name")).getText().toString());
        save(page, "Home");
        awaitToast("页面标记成功");
        assertTrue(page.isFinishing());
        assertEquals(PAGE, server.marks().get(0).getString("pageId"));
        TestSdk.await(() -> AppContext.definedPages != null && AppContext.definedPages.size() == 1);

        backToScreen();
        Thread.sleep(600);
        doubleTap();
        awaitToast("该页面已被定义为\"Home\"");
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void savingAPageMarkedElsewhereAnswersIdTaken() throws Exception {
        enterMarking();
        markElsewhere(new JSONObject().put("name", "Start").put("pageType", 1).put("pageId", PAGE));
        doubleTap();
        PageActivity page = openedMarkScreen(1);
        save(page, "Home");
        awaitToast("页面ID重复");
    }

    @Test
    public void resultCodesShowTheirToasts() throws Exception {
        enterMarking();
        doubleTap();
        PageActivity page = openedMarkScreen(1);
        Object[][] codes = {{101, "事件名称不能为空"}, {1102, "图片生成失败"}, {1103, "事件ID重复"},
                {1104, "事件名重复"}, {1107, "页面ID重复"}, {1108, "页面名重复"}, {-1, "未知错误"}};
        java.lang.reflect.Method handle = PageActivity.class.getDeclaredMethod("handleResultCode", int.class);
        handle.setAccessible(true);
        for (Object[] code : codes) {
            handle.invoke(page, code[0]);
            awaitToast((String) code[1]);
        }
        assertFalse(page.isFinishing());
    }

    @Test
    public void leavingTheMarkScreenAsksFirst() throws Exception {
        enterMarking();
        dragOntoAndRelease(screen.get().first);
        PageActivity page = openedMarkScreen(0);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSdk.await(() -> !ask.isShowing());
        assertFalse(page.isFinishing());

        find(page, "geshu_id_back").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新建的事件还未保存，确认现在返回？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSdk.await(page::isFinishing);
    }

    @Test
    public void missingOverlayPermissionIsAskedForThenTheIconShows() throws Exception {
        openDeepLink(server.issueLoginCode(), false);
        assertFalse(windows().contains(floatWindow().floatIcon));
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(hint).getMessage().toString().startsWith("手机未授权浮窗权限"));
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSdk.await(() -> true);

        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(FloatActivity.class.getName(), started.getComponent().getClassName());
        FloatActivity settings = Robolectric.buildActivity(FloatActivity.class, started).setup().get();
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(asked, android.app.Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertTrue(windows().contains(floatWindow().floatIcon));
        assertTrue(FloatActivity.pendingCallbacks.isEmpty());
    }

    @Test
    public void aClickableChildIsPickedBeforeItsClickableContainer() throws Exception {
        enterMarking();
        TestActivity app = screen.get();
        View layout = (View) app.first.getParent();
        layout.setClickable(true);
        Rect first = bounds(app.first);
        dragTo(first.centerX(), first.centerY());
        assertSame(app.first, floatWindow().highlightedView);
        touch(MotionEvent.ACTION_UP, first.centerX(), first.centerY());
        shadowOf(app).getNextStartedActivity();

        // beside the buttons only the clickable layout is under the icon
        dragTo(first.right + 10, first.centerY());
        assertSame(layout, floatWindow().highlightedView);
    }
}
