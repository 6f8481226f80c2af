package com.getui.gs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;



import collector.CollectionServer;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.task.BackgroundExecutor;
import com.getui.gs.sdk.EventReporter;
import com.getui.gtc.GtcService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the app's and Android's part around the SDK: a clean SDK state per test, the start as an
 * app and the core service would make it, and waiting for the SDK's threads.
 */
public final class TestSdk {
    private static final Map<Field, Object> defaults = new HashMap<>();
    private static final String[] SINGLETONS = {
            "com.getui.gs.ias.c.db.DatabaseHelper", "com.getui.gs.ias.c.db.dao.EventDao",
            "com.getui.gs.ias.c.db.dao.PageDao", "com.getui.gs.ias.c.db.dao.KeyCache",
            "com.getui.gs.ias.c.db.dao.LogDao", "com.getui.gs.ias.core.EventUploader",
            "com.getui.gs.ias.floatwindow.FloatWindow"};

    private static CollectionServer server;

    private TestSdk() {
    }

    /** Forgets every static state a previous test left, as a new process would, and stops its server. */
    public static void reset() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        drain();
        // a new background thread: what the last test left scheduled never runs
        Field executor = BackgroundExecutor.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((java.util.concurrent.ExecutorService) executor.get(BackgroundExecutor.getInstance())).shutdownNow();
        setStatic(BackgroundExecutor.class, "instance", null);
        for (Field field : AppContext.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            if (!defaults.containsKey(field)) {
                defaults.put(field, field.get(null));
            }
            Object value = defaults.get(field);
            field.set(null, field.getName().equals("fragmentViews") ? new java.util.ArrayList() : value);
        }
        for (String name : SINGLETONS) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(Class.forName("com.getui.gs.ias.floatwindow.FloatActivity"), "pendingCallbacks", null);
        setStatic(com.getui.gs.sdk.EventReporter.class, "appId", null);
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for what is queued on the SDK's background thread so far. */
    public static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /** Runs the main looper and the background thread until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            drain();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    public static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && cm.getActiveNetworkInfo() != null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    public static void setAppId(String appId) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("GETUI_APPID", appId);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * The app's start with GETUI_APPID: EventReporter.start, then the core service that Android
     * would start, then the SDK's start-up tasks. Returns the collection server stand-in.
     */
    public static CollectionServer start(String appId) throws Exception {
        return start(appId, null);
    }

    /** The same start, with the app's own code run before the core service answers. */
    public static CollectionServer start(String appId, Runnable beforeAnswer) throws Exception {
        server = CollectionServer.start();
        Application app = RuntimeEnvironment.getApplication();
        setAppId(appId);
        EventReporter.start(app);
        if (beforeAnswer != null) {
            beforeAnswer.run();
            drain();
        }
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GtcService.class, service).create().startCommand(0, 1);
        await(() -> !server.received("report").isEmpty());
        return server;
    }
}
