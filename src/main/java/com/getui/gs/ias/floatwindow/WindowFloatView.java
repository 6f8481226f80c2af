/*
 * Floating window that places a view directly on the WindowManager. Callers set size, view and
 * position, then call show(). show() picks a window type by API level and ROM checks, then either
 * adds the view at once or first obtains overlay permission through FloatActivity or RomCompat,
 * whose callbacks add the view later. Apart from this main view, the class manages one extra view
 * (addView/removeView) and one batch of views (addViews/clearViews), each replacing what it held
 * before.
 */
package com.getui.gs.ias.floatwindow;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.RomCompat;

import java.util.List;

public class WindowFloatView extends FloatViewBase {
    /**
     * layoutParams, windowManager, view and callback are package-private because the permission
     * callbacks read them to attach the view.
     */
    final WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    View view;
    ResultCallback callback;
    /**
     * Becomes true as soon as show() starts, before the view is actually attached.
     */
    public boolean shown = false;
    private boolean frozen = false;
    private View addedView;
    private List addedViews;
    private int x;
    private int y;

    /**
     * flag 0 lets touches outside the window pass through; flag 1 makes the whole window ignore
     * touches. Both keep the window unfocusable and let it extend past the screen; any other value
     * leaves flags at 0.
     */
    public WindowFloatView(ResultCallback callback, int flag) {
        this.callback = callback;
        windowManager = (WindowManager) AppContext.context.getSystemService("window");
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        if (flag == 0 ) {
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else if (flag == 1) {
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        layoutParams.windowAnimations = 0;
    }

    @Override
    public void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void setPosition(int gravity, int x, int y) {
        this.layoutParams.gravity = gravity;
        this.x = x;
        this.layoutParams.x = x;
        this.y = y;
        this.layoutParams.y = y;
    }

    /**
     * Call setView first, because every branch eventually attaches this.view. Example: API 24, no
     * ROM permission needed and isFlyme false uses TYPE_TOAST and adds directly; API 22 on a ROM
     * needing permission uses TYPE_PHONE and waits for RomCompat.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void show() {
        shown = true;
        if (Build.VERSION.SDK_INT >= 25) {
            showWithActivity();
        } else {
            if (RomCompat.needsRomPermission()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    showWithActivity();
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                    RomCompat.requestPermission(AppContext.context, new ActivityFloatCallback(this));
                }
            } else {
                try {
                    if (FloatActivity.isFlyme()) {
                        showWithActivity();
                    } else {
                        if (Build.VERSION.SDK_INT < 19) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        }
                        windowManager.addView(view, layoutParams);
                    }
                } catch (Exception e) {
                    // A failed direct add may have left the view attached, so it is detached
                    // before retrying through the permission path.
                    if (view.getParent() != null) {
                        windowManager.removeView(view);
                    }
                    Logger.error("TYPE_TOAST 失败");
                    showWithActivity();
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void showWithActivity() {
        // Uses TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before that; the view is
        // attached only when DirectFloatCallback receives success.
        if (Build.VERSION.SDK_INT >= 26)  {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        FloatActivity.requestFloat(AppContext.context, new DirectFloatCallback(this));
    }

    @Override
    public void updatePosition(int x, int y) {
        // Position changes are ignored while frozen. Otherwise both the cached x/y and the params
        // move, and updateViewLayout needs the view to be attached already.
        if (this.frozen) {
            return;
        }
        this.x = x;
        this.layoutParams.x = x;
        this.y = y;
        this.layoutParams.y = y;
        windowManager.updateViewLayout(view, layoutParams);
    }

    public void addView(View view, ViewGroup.LayoutParams params){
        // Only one extra view is tracked, so the previous one is detached first if it is still
        // attached.
        if (addedView != null && addedView.getParent() != null) {
            windowManager.removeView(addedView);
        }
        try{
            // The window manager is fetched again from AppContext.context, and addedView is
            // recorded only if addView succeeds.
            windowManager = (WindowManager) AppContext.context.getSystemService("window");
            windowManager.addView(view, params);
            addedView = view ;
        }catch (Exception e){
            Logger.error(e);
        }
    }

    public void removeView() {
        try{
            // addedView still points at the removed view afterwards, so a later call finds no
            // parent and does nothing.
            if (addedView != null && addedView.getParent() != null) {
                windowManager.removeView(addedView);
            }
        } catch (Exception e){
            Logger.error(e);
        }
    }

    /**
     * Replaces the previous batch: old views that still have a parent are removed, then all new
     * views are added with the same params. addedViews holds the new list before the adds, so the
     * views added before one that throws can still be cleared.
     */
    public void addViews(List views, ViewGroup.LayoutParams param){
        try{
            if (addedViews != null ) {
                for (int i = 0; i < addedViews.size(); i++){
                    if (addedViews.get(i) != null && ((View)addedViews.get(i)).getParent() != null) {
                        windowManager.removeView((View)addedViews.get(i));
                    }
                }
            }
            addedViews = views;
            for (int j = 0; j < views.size(); j++) {
                windowManager.addView((View) views.get(j), param);
            }
        }catch (Exception exception) {
            Logger.error(exception);
        }
    }

    public void clearViews() {
        try{
            if (addedViews != null) {
                // Removes each view without checking for a parent; if a removal throws, the loop
                // stops and addedViews keeps its list.
                for (int i = 0 ; i< addedViews.size(); i++) {
                    windowManager.removeView((View)addedViews.get(i));
                }
                addedViews = null;
            }
        } catch (Exception exception) {
            Logger.error(exception);
        }
    }
}
