package com.getui.gs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Log;
import android.webkit.WebView;

import collector.CollectionServer;

import com.getui.gs.TestActivity;
import com.getui.gs.TestSdk;
import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.core.EventUploader;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.stub.GsExtension;
import com.getui.gs.sdk.web.JsBridge;
import com.getui.gtc.GtcEventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Jobs 1, 2, 3 and 15: the start, GsManager's calls, the JS bridge and the version.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicApiTest {
    private CollectionServer server;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    private List<Event> stored() {
        return EventDao.getInstance().queryEvents(AppContext.getUploadParams());
    }

    @Test
    public void startRegistersAndSendsFirstReports() throws Exception {
        server = TestSdk.start("app-1");
        assertEquals("app-1", AppContext.appId);
        assertNotNull(AppContext.extension);
        assertTrue(GtcEventBus.getRegistered().contains(GsExtension.class));
        assertEquals(java.util.Collections.singletonList(null), server.configTags());
        assertEquals(11, server.received("report").get(0).getInt("type"));
        assertEquals(AppContext.extension, server.received("report").get(0).getString("gicid"));

        // the activity tracker is the app's lifecycle callbacks
        Robolectric.buildActivity(TestActivity.class).setup();
        TestSdk.await(() -> TestActivity.class.getCanonicalName().equals(AppContext.currentPage));
    }

    @Test
    public void startWithoutAppIdRegistersNothing() {
        Application app = RuntimeEnvironment.getApplication();
        EventReporter.start(app);
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertNull(AppContext.appId);
    }

    @Test
    public void eventBeforeTheStartIsDroppedAndStorageStillWorks() throws Exception {
        AppContext.context = null; // a new process: the SDK has not started
        server = TestSdk.start("app-2", () -> GsManager.getInstance().onEvent("early"));
        GsManager.getInstance().onEvent("late");
        TestSdk.drain();
        EventUploader.getInstance().tryUpload();
        TestSdk.await(() -> !server.received("event").isEmpty());
        assertEquals(1, server.received("event").size());
        assertEquals("late", server.received("event").get(0).getString("id"));
        assertTrue(ShadowLog.getLogsForTag("GS-IAS").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void customEventsAreStoredAndUploaded() throws Exception {
        server = TestSdk.start("app-2");
        JSONObject props = new JSONObject().put("k", "v");
        GsManager.getInstance().onEvent("plain");
        GsManager.getInstance().onEvent("withProps", props);
        GsManager.getInstance().onBeginEvent("timed");
        GsManager.getInstance().onEndEvent("timed", props);
        GsManager.getInstance().setProfile(props);
        GsManager.getInstance().onEvent("");
        GsManager.getInstance().onEndEvent(null);
        TestSdk.drain();
        assertEquals(5, stored().size());

        EventUploader.getInstance().tryUpload();
        TestSdk.drain();
        List<JSONObject> events = server.received("event");
        assertEquals(5, events.size());
        String[] ids = {"plain", "withProps", "timed", "timed", null};
        int[] types = {13, 13, 15, 15, 14};
        for (int i = 0; i < 5; i++) {
            assertEquals(ids[i], events.get(i).optString("id", null));
            assertEquals(types[i], events.get(i).getInt("type"));
        }
        assertTrue(events.get(2).getLong("begin") > 0);
        assertEquals(0, events.get(2).getLong("end"));
        assertTrue(events.get(3).getLong("end") > 0);
        assertEquals("v", events.get(4).getJSONObject("properties").getString("k"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void jsBridgeMakesTheNamedCall() throws Exception {
        AppContext.channelId = "ch";
        AppContext.versionName = "1";
        TestSdk.setNetwork(false);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        assertTrue(JsBridge.dispatchJsCall(webView,
                "geshuanalytics:{\"functionName\":\"onEventWithProperties\",\"arguments\":[\"js\",{\"a\":1}]}"));
        assertTrue(JsBridge.dispatchJsCall(webView,
                "geshuanalytics:{\"functionName\":\"onEventWithPropertiesBegin\",\"arguments\":[\"jsTimed\"]}"));
        assertTrue(JsBridge.dispatchJsCall(webView,
                "geshuanalytics:{\"functionName\":\"setProfile\",\"arguments\":[{\"age\":30}]}"));
        assertFalse(JsBridge.dispatchJsCall(webView, "https://example.org/"));
        assertFalse(JsBridge.dispatchJsCall(webView, "geshuanalytics:{\"functionName\":"));
        assertFalse(JsBridge.dispatchJsCall(webView,
                "geshuanalytics:{\"functionName\":\"setProfile\",\"arguments\":[\"no object\"]}"));
        TestSdk.drain();

        List<Event> events = stored();
        assertEquals(3, events.size());
        assertEquals("js", events.get(0).getEventId());
        assertEquals(1, events.get(0).getJsonObject().getInt("a"));
        assertEquals(15, events.get(1).getType());
        assertEquals(14, events.get(2).getType());
        assertEquals(30, events.get(2).getJsonObject().getInt("age"));
    }

    @Test
    public void versionNamesTheSdk() {
        assertEquals("GS-IAS-2.4.0.0", new GsExtension().version());
    }
}
