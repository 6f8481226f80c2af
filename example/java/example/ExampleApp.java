package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import collector.CollectionServer;

import com.getui.gs.sdk.EventReporter;
import com.getui.gs.sdk.GsManager;
import com.getui.gs.sdk.web.JsBridge;
import com.getui.gtc.GtcService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

/**
 * A small app using the SDK, run under Robolectric, which plays Android:
 * mvn -B -q test -Dtest=ExampleApp
 * It prints what the collection server stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /** The app's first screen: a "buy" button and a web page that calls the SDK through the bridge. */
    public static class ShopActivity extends Activity {
        Button buy;
        WebView web;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("Shop");
            LinearLayout layout = new LinearLayout(this);
            buy = new Button(this);
            buy.setText("buy");
            buy.setOnClickListener(v -> {
                try {
                    GsManager.getInstance().onEvent("buy", new JSONObject().put("item", "tea"));
                } catch (Exception ignored) {
                    // a literal key never fails
                }
            });
            web = new WebView(this);
            layout.addView(buy);
            layout.addView(web);
            setContentView(layout);
        }
    }

    /** The app's second screen. */
    public static class CartActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle("Cart");
            GsManager.getInstance().onBeginEvent("checkout");
        }
    }

    /** Lets the main thread and the SDK's own thread run for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        CollectionServer server = CollectionServer.start();
        Application app = RuntimeEnvironment.getApplication();

        // the app's manifest: <meta-data android:name="GETUI_APPID" android:value="example-app"/>
        Bundle metaData = new Bundle();
        metaData.putString("GETUI_APPID", "example-app");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        // the app starts the SDK; Android then starts the core service it asked for
        EventReporter.start(app);
        Robolectric.buildService(GtcService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        settle();

        // the user opens the shop, buys, the web page sets the profile, then opens the cart
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        settle();
        shop.get().buy.performClick();
        JsBridge.dispatchJsCall(shop.get().web,
                "geshuanalytics:{\"functionName\":\"setProfile\",\"arguments\":[{\"level\":\"gold\"}]}");
        settle();
        shop.pause();
        Robolectric.buildActivity(CartActivity.class).setup();
        shop.stop();
        settle();

        for (String route : new String[]{"report", "page", "event"}) {
            System.out.println("== " + route + "s received by the collection server");
            for (JSONObject item : server.received(route)) {
                item.remove("route");
                System.out.println(item);
            }
        }
        server.stop();
    }
}
