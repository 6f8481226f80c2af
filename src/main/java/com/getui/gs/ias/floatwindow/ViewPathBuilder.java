/*
 * Builds a slash-separated path for a view by walking up its parents and prepending one segment
 * per level into a static string field, so calls must not overlap. Each segment is the view's
 * simple class name with its child index. Inside adapter views and ViewPager-like or
 * RecyclerView-like parents, the segment is itemIndex with the adapter or page position instead.
 * The walk also counts, in AppContext.containerHitCount, how many ancestors appear in
 * AppContext.containerViews.
 */
package com.getui.gs.ias.floatwindow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;

/**
 * View路径生成器
 */
public class ViewPathBuilder {
    private static String path = "";

    public static String getViewPath(View view) {
        AppContext.containerHitCount = 0;
        // The accumulator and the container count are reset before each walk, so each call starts
        // from an empty path.
        path = "";
        return buildPath(view);
    }

    private static String buildPath(View view) {
        try {
            // 如果当前是根布局
            if (view.getParent() == null || !(view.getParent() instanceof View)) {

                // The walk stops at a parent that is null or not a View, such as the view root, so
                // the top view never adds its own segment.
                return path;
            }

            if (AppContext.containerViews != null)
                if (AppContext.containerViews.contains(view.getParent())) {
                    AppContext.containerHitCount++;
                }

            // 反向递归
            for (int i = 0; i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
                // 找到当前元素在父类中的位置
                if (((ViewGroup) view.getParent()).getChildAt(i) == view) {
                    // 判断是否为ListView的Item View
                    if (view.getParent() instanceof AdapterView) {
                        int index = ((AdapterView) view.getParent()).getPositionForView(view);

                        // 此处只能获取到实质显示的那个Item的Position，无法获取下屏的Item的Position
                        path = "/itemIndex[" + index + "]" + path;
                    } else if (DensityUtils.isViewPager(view.getParent())) {
                        // 判断是否是ViewPager的Item
                        int index = 0;
                        try {
                            // Called by reflection; if the lookup or invocation fails, index stays
                            // 0 and the segment reads itemIndex[0].
                            index = (Integer) view.getParent().getClass()
                                    .getMethod("getCurrentItem")
                                    .invoke(view.getParent());
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                        path = "/itemIndex[" + index + "]" + path;
                    } else if (DensityUtils.isRecyclerView(view.getParent())) {
                        // 判断是否为RecyclerView
                        int index = 0;
                        try {

                            // Same reflection pattern, using the adapter position of this child; a
                            // failure also leaves index 0.
                            index = (Integer) view.getParent().getClass()
                                    .getMethod("getChildAdapterPosition", View.class)
                                    .invoke(view.getParent(), view);
                        } catch (Throwable e) {
                            Logger.error(e);
                        }
                        path = "/itemIndex[" + index + "]" + path;
                    } else {
                        // Example: a TextView that is child 2 of a LinearLayout, which is child 0
                        // of a FrameLayout whose parent is not a View, yields
                        // /LinearLayout[0]/TextView[2].
                        path = "/" + view.getClass().getSimpleName() + "[" + i + "]" + path;
                    }
                    // 递归向上寻找
                    buildPath((View) view.getParent());
                    break;
                }
            }
        } catch (Exception e) {
            // Errors are logged, and whatever path was built up to that point is returned.
            Logger.error(e);
        }

        return path;
    }
}
