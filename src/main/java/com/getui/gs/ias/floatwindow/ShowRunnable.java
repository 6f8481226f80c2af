/*
 * Posted by FloatWindow.showIcon; it makes the icon visible only when the icon is currently
 * INVISIBLE and the app is in the foreground, so a backgrounded app keeps the icon hidden. Errors
 * are logged.
 */
package com.getui.gs.ias.floatwindow;

import android.view.View;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.AppStateUtil;
import com.getui.gs.ias.util.Logger;

class ShowRunnable implements Runnable {
  final FloatWindow owner;

  ShowRunnable(FloatWindow floatWindow) {
    owner = floatWindow;
  }

  @Override
  public void run() {
    try {
      if (owner.floatIcon != null && owner.floatIcon.getVisibility() == View.INVISIBLE) {
        if (!AppStateUtil.isInForeground(AppContext.context)) {
          return;
        }

        owner.floatIcon.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }
}
