/*
 * Runs on the UI thread through FloatWindow.refreshRootView and stores the current activity's
 * decor root as the tree that findTouchedView searches; the cast requires that root to be a
 * ViewGroup.
 */
package com.getui.gs.ias.floatwindow;

import android.app.Activity;
import android.view.ViewGroup;

import com.getui.gs.ias.core.AppContext;

class RefreshRootRunnable implements Runnable {
  final FloatWindow owner;

  RefreshRootRunnable(FloatWindow floatWindow) {
    owner = floatWindow;
  }

  @Override
  public void run() {
    owner.rootView =
        (ViewGroup)
            ((Activity) AppContext.activityRef.get()).getWindow().getDecorView().getRootView();
  }
}
