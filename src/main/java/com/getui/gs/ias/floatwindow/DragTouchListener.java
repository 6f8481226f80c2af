/*
 * Drives the float icon's drag-to-select gesture by reading and writing shared state on the owning
 * FloatWindow. On DOWN it records the time and raw coordinates and requests the root view. A MOVE
 * beyond the slop repositions the icon and highlights the view under the finger. On UP or CANCEL
 * it either resolves the highlighted view or, when this tap follows another within 500 ms, opens
 * the page screen. The handled flag is reset at the start of every event, and most branches return
 * it.
 */
package com.getui.gs.ias.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.NetworkUtil;
import com.getui.gs.ias.util.ToastUtils;

class DragTouchListener implements View.OnTouchListener {
  final FloatWindow owner;

  DragTouchListener(FloatWindow floatWindow) {
    owner = floatWindow;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // 设置事件序列标记
    owner.handled = false;
    // 获取动作类型
    int action = event.getAction();

    // previousDownTime keeps the prior DOWN time so that UP can measure the gap between two
    // presses.
    if (action == MotionEvent.ACTION_DOWN) {
      // 单击时间判断
      owner.previousDownTime = owner.downTime;
      owner.downTime = System.currentTimeMillis();
      // 记录触摸点坐标
      owner.downX = event.getRawX();
      owner.downY = event.getRawY();

      owner.touchX = event.getRawX();
      owner.touchY = event.getRawY();
      owner.pressed = true;
      // The root view is fetched asynchronously on the UI thread; until it arrives,
      // findTouchedView sees null and returns without searching.
      owner.refreshRootView();
    } else if (MotionEvent.ACTION_MOVE == action) {
      // 判断是否属于合法移动
      if (!owner.pressed) {
        owner.handled = false;
        return owner.handled;
      }
      owner.touchX = event.getRawX();
      owner.touchY = event.getRawY();
      // Within touchSlop (4 dp) on both axes the move counts as jitter: the icon stays put and
      // moved stays false, so UP may still treat the gesture as a tap.
      if (Math.abs(owner.touchX - owner.downX) < owner.touchSlop
          && Math.abs(owner.touchY - owner.downY) < owner.touchSlop) {
        return owner.handled;
      }
      owner.updatePosition();
      /*tip 选择视图，除本身外 */
      Rect floatBoundsRect = new Rect();
      owner.floatIcon.getGlobalVisibleRect(floatBoundsRect);
      // The view search, highlight and onFail run only when the original down point no longer lies
      // inside the icon's visible bounds.
      if (!floatBoundsRect.contains((int) owner.downX, (int) owner.downY)) {
        owner.findTouchedView(owner.rootView, owner.touchX, owner.touchY);
        owner.highlight();
        owner.listener.onFail();
      }
      owner.moved = true;
      return true;
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      // clearState drops the root view and the overlay, but highlightedView survives so that
      // resolveSelection can still use it.
      owner.clearState();
      if (owner.moved) {
        owner.handled = owner.resolveSelection(owner.handled);
      } else {
        // Example: DOWNs at t=1000 and t=1400 give a gap of 400 <= 500, so this tap captures the
        // whole decor view and opens page mode (type 1) instead of resolving an element.
        if (owner.downTime - owner.previousDownTime <= 500L) {
          owner.postViewInfoUpdate(
              ((Activity) AppContext.activityRef.get()).getWindow().getDecorView());
          owner.highlightedView = null;
          // 检测网络连接
          if (!NetworkUtil.isNetworkAvailable(AppContext.context)) {
            ToastUtils.show("操作失败，请检查网络连接");
            return owner.handled;
          }
          if (owner.isPageDefined()) {
            return owner.handled;
          }
          owner.floatIcon.setVisibility(View.INVISIBLE);
          owner.startPageActivity(1);
          return true;
        }

        // A single tap with a gap over 500 ms is resolved as an element selection, the same as a
        // drag.
        owner.handled = owner.resolveSelection(owner.handled);
      }
      // 重置标记
      owner.moved = false;
      owner.pressed = false;
      owner.rootView = null;
    }
    return owner.handled;
  }
}
