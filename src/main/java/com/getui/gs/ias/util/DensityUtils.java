package com.getui.gs.ias.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.entities.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen measures, resource lookups, page ids and the event check the SDK shares.
 */
public class DensityUtils {

    /**
     * Looks a resource of the app's own package up by name, so no R class is needed.
     */
    public static int getIdentifier(String name, String type) {
        return AppContext.context.getResources().getIdentifier(name, type, AppContext.context.getPackageName());
    }

    public static int dpToPx(float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
    }

    public static int getStatusBarHeight() {
        Resources res = AppContext.context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return AppContext.context.getResources().getDisplayMetrics();
    }

    public static boolean isViewPager(Object view) {
        return isKindOf(view, "android.support.v4.view.ViewPager");
    }

    public static boolean isRecyclerView(Object view) {
        return isKindOf(view, "android.support.v7.widget.RecyclerView");
    }

    /**
     * Matches by name up the superclass chain, so the support classes need not be on the class
     * path.
     */
    private static boolean isKindOf(Object object, String className) {
        for (Class c = object == null ? null : object.getClass(); c != null; c = c.getSuperclass()) {
            if (className.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page name as page ids and event ids use it; a missing name is "".
     */
    public static String formatPageName(String pageName) {
        return pageName == null ? "" : pageName.trim();
    }

    /**
     * The current page's id first, then each shorter "#"-joined prefix, so a mark made on an
     * activity also matches while one of its fragments is shown: "A#B#C" gives A#B#C, A#B, A.
     * The first id is kept as AppContext.currentPageId.
     */
    public static List<String> getCurrentPageIds() {
        List<String> ids = new ArrayList<>();
        String id = formatPageName(AppContext.currentPage);
        AppContext.currentPageId = id;
        while (!TextUtils.isEmpty(id)) {
            ids.add(id);
            int cut = id.lastIndexOf('#');
            id = cut < 0 ? "" : id.substring(0, cut);
        }
        return ids;
    }

    /**
     * Returns the event when it can be sent, or null: an event needs a type, and types 13 and 15
     * need an event id.
     */
    public static Event validate(Event event) {
        if (event == null || event.getType() == -1) {
            return null;
        }
        if ((event.getType() == 13 || event.getType() == 15) && TextUtils.isEmpty(event.getEventId())) {
            return null;
        }
        return event;
    }
}
