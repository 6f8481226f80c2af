package com.getui.gs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import collector.CollectionServer;

import com.getui.gs.TestSdk;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.stub.GsExtension;
import com.getui.gtc.GtcEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @Test
    public void startRegistersAndSendsFirstReports() throws Exception {
        CollectionServer server = TestSdk.start("app-1");
        assertEquals("app-1", AppContext.appId);
        assertNotNull(AppContext.extension);
        assertTrue(GtcEventBus.getRegistered().contains(GsExtension.class));
        assertEquals(11, server.received("report").get(0).getInt("type"));
        server.stop();
    }
}
