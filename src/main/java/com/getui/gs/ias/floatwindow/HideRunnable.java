/*
 * Posted by FloatWindow.hideIcon; it hides the icon with INVISIBLE, which is the exact state
 * ShowRunnable checks for before showing the icon again.
 */
package com.getui.gs.ias.floatwindow;

import android.view.View;

import com.getui.gs.ias.util.Logger;

class HideRunnable implements Runnable {
  final FloatWindow owner;

  HideRunnable(FloatWindow floatWindow) {
    owner = floatWindow;
  }

  @Override
  public void run() {
    try {
      if (owner.floatIcon != null) {
        owner.floatIcon.setVisibility(View.INVISIBLE);
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }
}
