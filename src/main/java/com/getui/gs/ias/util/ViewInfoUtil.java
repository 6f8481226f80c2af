package com.getui.gs.ias.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.floatwindow.ViewPathBuilder;

import org.json.JSONObject;

public class ViewInfoUtil {

    /**
     * Describes the picked view (class, text, path, screen bounds, page id) as JSON, and draws the
     * window it sits in into AppContext.pageBitmap, the picture the mark screen shows and sends.
     * Runs on the UI thread.
     */
    public static String getViewInfo(View view) {
        try {
            View root = view.getRootView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            AppContext.pageBitmap = bitmap;

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            JSONObject info = new JSONObject();
            info.put("class", view.getClass().getName());
            if (view instanceof TextView) {
                info.put("text", String.valueOf(((TextView) view).getText()));
            }
            info.put("path", ViewPathBuilder.getViewPath(view));
            DensityUtils.getCurrentPageIds();
            info.put("page", AppContext.currentPageId);
            info.put("left", location[0]);
            info.put("top", location[1]);
            info.put("width", view.getWidth());
            info.put("height", view.getHeight());
            return info.toString();
        } catch (Throwable e) {
            Logger.error(e);
            return null;
        }
    }
}
