/*
 * Runs the SDK against a local collection server started by TestSdk.start. The tests drive key
 * fetching, event and page upload, server switching, dynamic config and kept reports, and check
 * both what the server received and what is still stored locally. Each test starts from reset
 * state. Most send an event through GsManager, drain the background thread, call tryUpload and
 * drain again, because both the insert and the upload run as queued background work.
 */
package com.getui.gs.ias.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import collector.CollectionServer;

import com.getui.gs.TestSdk;
import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.c.db.dao.LogDao;
import com.getui.gs.ias.c.db.dao.PageDao;
import com.getui.gs.ias.data.db.entity.PageRecordBuilder;
import com.getui.gs.sdk.GsManager;
import com.getui.gtc.server.ServerManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 7 and 8 and the upload and report rounds, against the collection server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private CollectionServer server;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    /**
     * Counts events still stored under AppContext's upload parameters; after an upload, 0 means
     * nothing is left waiting.
     */
    private int storedEvents() {
        return EventDao.getInstance().queryEvents(AppContext.getUploadParams()).size();
    }

    /**
     * The first drain makes sure the event is stored before tryUpload looks for rows; the second
     * waits for the upload round itself to finish.
     */
    private void sendEventAndUpload(String id) throws Exception {
        GsManager.getInstance().onEvent(id);
        TestSdk.drain();
        EventUploader.getInstance().tryUpload();
        TestSdk.drain();
    }

    @Test
    public void keyIsFetchedAndKeptThenUsedForEventUpload() throws Exception {
        server = TestSdk.start("app-8");
        // Start fetched exactly one key, and the sid and AES key now held in AppContext are the
        // ones written to the key cache.
        assertEquals(1, server.keysIssued());
        assertEquals(AppContext.sid, KeyCache.getInstance().getSid());
        assertEquals(AppContext.aesKey, KeyCache.getInstance().getAesKey());

        JSONObject props = new JSONObject().put("level", 3);
        GsManager.getInstance().onEvent("win", props);
        TestSdk.drain();
        EventUploader.getInstance().tryUpload();
        TestSdk.await(() -> !server.received("event").isEmpty());
        JSONObject event = server.received("event").get(0);
        assertEquals("win", event.getString("id"));
        assertEquals(13, event.getInt("type"));
        assertEquals(3, event.getJSONObject("properties").getInt("level"));
        assertEquals("app-8", event.getString("appid"));
        // An accepted upload deletes the sent row locally.
        assertEquals(0, storedEvents());

        PageDao.getInstance().insertPage(new PageRecordBuilder().setPageName("a.Main").setFrom("a.Login")
                .setEnterTime(1).setExitTime(2).build());
        // No tryUpload follows the page insert, yet the test waits for the page to reach the
        // server, so it expects the insert alone to lead to an upload.
        TestSdk.await(() -> !server.received("page").isEmpty());
        JSONObject page = server.received("page").get(0);
        assertEquals("a.Main", page.getString("page"));
        assertEquals("a.Login", page.getString("from"));
        assertTrue(PageDao.getInstance().queryPages(10, AppContext.getUploadParams()).isEmpty());
    }

    @Test
    public void expiredKeyIsFetchedAgain() throws Exception {
        server = TestSdk.start("app-8");
        int issued = server.keysIssued();
        // An expiry 1 ms in the past forces a new key fetch before this upload, so keysIssued
        // rises by exactly one and the event still arrives once.
        AppContext.keyExpireTime = System.currentTimeMillis() - 1;
        sendEventAndUpload("late");
        assertEquals(issued + 1, server.keysIssued());
        assertEquals(1, server.received("event").size());
    }

    @Test
    public void unknownSidGets401AndOneRetryWithNewKey() throws Exception {
        server = TestSdk.start("app-8");
        // With its issued keys forgotten, the server no longer knows the SDK's sid. The test
        // expects one new key and one delivered event: start's key plus one makes 2.
        server.forgetKeys();
        sendEventAndUpload("again");
        assertEquals(2, server.keysIssued());
        assertEquals(1, server.received("event").size());

        // a second 401 in the same process is retried too
        server.forgetKeys();
        sendEventAndUpload("later");
        assertEquals(3, server.keysIssued());
        assertEquals(2, server.received("event").size());
    }

    @Test
    public void failingServerIsSwitchedForTheNextOne() throws Exception {
        server = TestSdk.start("app-8");
        // Lists two addresses for "gs.as.https": a local port nothing listens on, then the live
        // server. Confirming the first makes it current, so the upload has to fail there and move
        // on to the next.
        System.setProperty("gtc.server.gs.as.https", "http://127.0.0.1:1," + server.url());
        ServerManager.confirmServer("gs.as.https", "http://127.0.0.1:1");
        sendEventAndUpload("switch");
        assertEquals(1, server.received("event").size());
        assertEquals(server.url(), ServerManager.getServer("gs.as.https"));
    }

    @Test
    public void dynamicConfigSwitchesAndTagIsSentNextTime() throws Exception {
        server = TestSdk.start("app-7");
        String[][] config = {{"sdk.component.always.hook.enable", "false"},
                {"sdk.component.full.collect.enable", "true"}, {"sdk.component.mark.enable", "false"},
                {"sdk.component.float.enable", "false"}, {"sdk.session.interval", "1234"},
                {"sdk.event.query.limit", "7"}, {"sdk.enable", "false"}};
        for (String[] entry : config) {
            server.setConfig(entry[0], entry[1]);
        }
        // Running the config task directly applies all seven entries in one request. configTags
        // records the tag sent with each config request so far: none first, then "v1".
        new ConfigRequestTask(EventUploader.getInstance()).run();
        assertFalse(AppContext.alwaysHookEnabled);
        assertTrue(AppContext.collectAllClicks);
        assertFalse(AppContext.markFeatureEnabled);
        assertFalse(AppContext.floatEnabled);
        assertEquals(1234, AppContext.sessionInterval);
        assertEquals(7, AppContext.eventQueryLimit);
        assertFalse(AppContext.sdkEnabled);
        assertEquals(java.util.Arrays.asList(null, "v1"), server.configTags());
        assertEquals("v8", KeyCache.getInstance().getTag());

        // With sdk.enable set to false, onEvent stores nothing, so the count below stays at 0.
        GsManager.getInstance().onEvent("ignored");
        TestSdk.drain();
        assertEquals(0, storedEvents());
    }

    @Test
    public void refusedUploadKeepsTheRows() throws Exception {
        server = TestSdk.start("app-8");
        // While uploads are refused the row stays stored. Once they are accepted again, a plain
        // retry sends it and deletes it, and the server holds exactly one copy.
        server.acceptUploads = false;
        sendEventAndUpload("kept");
        assertEquals(1, storedEvents());
        server.acceptUploads = true;
        EventUploader.getInstance().tryUpload();
        TestSdk.drain();
        assertEquals(0, storedEvents());
        assertEquals(1, server.received("event").size());
    }

    @Test
    public void reportThatCannotBeSentIsKeptAndSentLater() throws Exception {
        server = TestSdk.start("app-5");
        // With the network off, the reports of the new session cannot be sent; the test expects
        // both to be kept in the report table.
        TestSdk.setNetwork(false);
        EventUploader.getInstance().onNewSession();
        TestSdk.drain();
        assertEquals(2, LogDao.getInstance().queryReports().size());

        TestSdk.setNetwork(true);
        // tryUpload also sends kept reports, not only events. The newest report received is the
        // one checked below.
        EventUploader.getInstance().tryUpload();
        TestSdk.drain();
        assertTrue(LogDao.getInstance().queryReports().isEmpty());
        JSONObject eventReport = server.received("report").get(server.received("report").size() - 1);
        assertEquals(8, eventReport.getInt("type"));
        assertTrue(eventReport.getString("data").startsWith("app-5|"));
    }
}
