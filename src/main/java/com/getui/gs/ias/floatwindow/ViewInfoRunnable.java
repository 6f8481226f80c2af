/*
 * Stores ViewInfoUtil's description of one view in AppContext.viewInfo; FloatWindow posts it to
 * the UI thread so that the view is read there.
 */
package com.getui.gs.ias.floatwindow;

import android.view.View;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.ViewInfoUtil;

class ViewInfoRunnable implements Runnable {
  final View view;
  final FloatWindow owner;

  ViewInfoRunnable(FloatWindow floatWindow, View v) {
    owner = floatWindow;
    view = v;
  }

  @Override
  public void run() {
    AppContext.viewInfo = ViewInfoUtil.getViewInfo(view);
  }
}
