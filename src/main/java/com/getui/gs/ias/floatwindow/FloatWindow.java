/*
 * Singleton that owns two overlay windows: a draggable round icon, and a second window that draws
 * a highlight rectangle over the app view under the finger. DragTouchListener writes touch
 * coordinates and flags into the package-private fields. findTouchedView walks the decor hierarchy
 * and keeps the smallest clickable view under the point as candidateView. highlight() promotes
 * that candidate to highlightedView and draws the overlay. resolveSelection turns highlightedView
 * into a path, checks it against already defined elements, and opens PageActivity. init must run
 * first, because the other methods rely on the windows, handler and screen metrics it sets up.
 */
package com.getui.gs.ias.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.getui.gs.ias.activity.PageActivity;
import com.getui.gs.ias.response.PageInfo;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.RomCompat;
import com.getui.gs.ias.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatWindow {
  private static FloatWindow instance;

  /**
   * Creates the single instance lazily; the lock guards only the first creation.
   */
  public static FloatWindow getInstance() {
    /*tip 单例模式构造对象*/
    if (instance == null) {
      synchronized (FloatWindow.class) {
        if (instance == null) {
          instance = new FloatWindow();
        }
      }
    }
    return instance;
  }

  /** 悬浮窗口的回调 */
  private ResultCallback callback = new LogCallback(this);

  /** 选择模式监听 */
  ResultListener listener;

  /** 拖动按钮窗口 */
  private FloatViewBase dragWindow;

  /** 当前高亮的控件 */
  View highlightedView;

  /** 根视图，扫描Touch事件 */
  ViewGroup rootView;

  /** 拖动图标 */
  ImageView floatIcon;

  /** 拖动图标尺寸 */
  private int iconSize;

  /** 当前触摸点坐标 */
  float touchX, touchY;

  /** 清单数据 */
  private List candidates;

  /** 高亮窗口 */
  private WindowFloatView highlightWindow;

  /** 候选控件 */
  private View candidateView;

  /** 按下时的坐标 */
  float downX, downY;

  /** 按下标记 */
  boolean pressed = false;

  /** 是否拖动标记 */
  boolean moved = false;

  /** 事件序列是否处理标记 */
  boolean handled = false;

  /** 显示、隐藏图标的Handler */
  private Handler handler;

  /** 高亮时窗口参数 */
  private WindowManager.LayoutParams layoutParams;

  /** 采集到的子控件 */
  private List childViews = new ArrayList();

  /** 触屏区域尺寸 */
  private float screenWidth, screenHeight;

  /** 状态栏高度 */
  private int statusBarHeight;

  /** 全局窗口类型 */
  private int windowType = -1;

  /** 最小滑动距离 */
  int touchSlop;

  /** 本次按下时间 */
  long downTime;

  /** 前一次按下时间 */
  long previousDownTime;

  /** 初始化操作 */
  public void init(ResultListener listener) {
    try {
      // Once dragWindow is set, later calls return here, so the icon is built only once and a
      // listener passed later is not stored.
      if (dragWindow != null) { /*tip 若已构建，则不重复构建*/
        return;
      }

      this.listener = listener;
      // The Handler binds to the calling thread's looper; showIcon and hideIcon post to it, so
      // init needs a looper thread.
      handler = new Handler();
      dragWindow = new WindowFloatView(callback, 0);
      /*tip 设置拖动图标尺寸*/
      iconSize = DensityUtils.dpToPx(50.0f);
      // The icon is 50 dp square; iconSize/2 is also the margin updatePosition keeps from each
      // screen edge.
      dragWindow.setSize(iconSize, iconSize);

      /*tip 更新拖动图标的位置*/
      dragWindow.setPosition(0, 0, 0);

      /*tip 拖动图标样式*/
      floatIcon = new ImageView(AppContext.context);

      /*tip 绘制浮动图标的背景圆形*/
      ShapeDrawable shapeDrawable = new ShapeDrawable();
      // All eight corner radii equal half the icon size, so the rounded rectangle is drawn as a
      // full circle.
      shapeDrawable.setShape(
          new RoundRectShape(
              new float[] {
                iconSize / 2.0f, iconSize / 2.0f,
                iconSize / 2.0f, iconSize / 2.0f,
                iconSize / 2.0f, iconSize / 2.0f,
                iconSize / 2.0f, iconSize / 2.0f
              },
              null,
              null));
      shapeDrawable.getPaint().setStyle(Paint.Style.FILL); // 图形填充效果
      shapeDrawable.getPaint().setColor(Color.parseColor("#01acf3")); // 图形颜色
      shapeDrawable.getPaint().setAntiAlias(true); // 防止边缘的锯齿
      floatIcon.setBackgroundDrawable(shapeDrawable);
      dragWindow.setView(floatIcon);
      dragWindow.show();

      /*tip 设置第二窗口, 设置拖动图标的触摸事件监听 */
      highlightWindow = new WindowFloatView(callback, 0);
      // The listener must be attached after floatIcon exists; for the whole gesture it shares this
      // object's fields.
      setupTouchListener();

      statusBarHeight = DensityUtils.getStatusBarHeight();

      screenWidth = DensityUtils.getScreenWidth();

      screenHeight = DensityUtils.getScreenHeight();

      // Movements under 4 dp from the down point are treated as taps rather than drags.
      touchSlop = DensityUtils.dpToPx(4.0f);
    } catch (Exception e) {
      // Failures are logged, not rethrown; if dragWindow was already assigned, later init calls
      // still return early.
      Logger.error(e);
    }
  }

  /** 设置拖动图标的触摸事件监听 */
  @SuppressLint("ClickableViewAccessibility")
  private void setupTouchListener() {
    floatIcon.setOnTouchListener(new DragTouchListener(this));
  }

  /** 更新图标位置，避免越过屏幕边界 */
  final void updatePosition() {
    // Clamps the finger position so the icon's centre stays half an icon from every edge, then
    // converts it to offsets from the screen centre for dragWindow.updatePosition. In landscape
    // the stored width and height are used in swapped roles.
    if (AppContext.context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT) {
      int posX = (int) touchX;
      int posY = (int) touchY;

      if (touchX < 0 + iconSize / 2) {
        posX = 0 + iconSize / 2;
      }

      if (touchX > screenWidth - iconSize / 2) {
        posX = (int) (screenWidth - iconSize / 2);
      }

      if (touchY < 0 + iconSize / 2) {
        posY = 0 + iconSize / 2;
      }

      if (touchY > screenHeight - iconSize / 2) {
        posY = (int) (screenHeight - iconSize / 2);
      }
      // Example: a 1080x1920 portrait screen with a 150 px icon and a touch at (20, 900) clamps x
      // to 75 and passes the offset (75-540, 900-960) = (-465, -60).
      dragWindow.updatePosition(
          (int) (posX - screenWidth / 2.0f), (int) (posY - screenHeight / 2.0f));
    } else {
      int posX = (int) touchX;
      int posY = (int) touchY;

      if (touchX < 0 + iconSize / 2) {
        posX = 0 + iconSize / 2;
      }

      if (touchX > screenHeight - iconSize / 2) {
        posX = (int) (screenHeight - iconSize / 2);
      }

      if (touchY < 0 + iconSize / 2) {
        posY = 0 + iconSize / 2;
      }

      if (touchY > screenWidth - iconSize / 2) {
        posY = (int) screenWidth - iconSize / 2;
      }
      dragWindow.updatePosition(
          (int) (posX - screenHeight / 2.0f), (int) (posY - screenWidth / 2.0f));
    }
  }

  /** 处理选择操作 */
  boolean resolveSelection(boolean ret) {
    // onSuccess fires on every call, even when nothing is highlighted.
    listener.onSuccess();

    if (highlightedView == null) {
      return ret;
    }

    // View info is captured on the UI thread before highlightedView is cleared; the posted
    // runnable holds its own reference to the view.
    postViewInfoUpdate(highlightedView);

    String viewPath = ViewPathBuilder.getViewPath(highlightedView);
    highlightedView = null;

    Logger.debug("当前选中控件的路径为：：：" + viewPath);
    // An element already defined on the current page only shows a toast with its alias; returning
    // true still marks the gesture as handled.
    if (isPathDefined(viewPath)) {
      return true;
    }

    // The path is stored globally for PageActivity, which opens in element mode (type 0); a double
    // tap uses type 1 for page mode.
    AppContext.selectedPath = viewPath;
    startPageActivity(0);

    return true;
  }

  /** 启动页面Activity */
  void startPageActivity(int type) {
    // Both the intent's context and the starter come from the current activity held in
    // AppContext.activityRef; the type extra selects the mode.
    Intent intent = new Intent((Context) AppContext.activityRef.get(), PageActivity.class);
    intent.putExtra("type", type);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ((Activity) AppContext.activityRef.get()).startActivity(intent);
  }

  /** 清除数据 */
  final void clearState() {
    // candidates and rootView are cleared but highlightedView is kept, so resolveSelection can
    // still read it after release.
    rootView = null;
    candidates = null;
    highlightWindow.removeView();
  }

  /** 判断某个控件是否已被定义 */
  private boolean isPathDefined(String path) {
    // Compares the full view path with the viewId of each defined event on the current pages; the
    // first match shows its alias and ends the search.
    List matchingElements = findMatchingElements();
    if (matchingElements == null || matchingElements.size() == 0) {
      return false;
    }
    for (int i = 0; i < matchingElements.size(); i++) {
      PageInfo pageInfo = (PageInfo) matchingElements.get(i);
      if (pageInfo.getViewId().equals(path)) {
        ToastUtils.show("该元素已被定义为\"" + pageInfo.getAlias() + "\"");
        return true;
      }
    }
    return false;
  }

  /** 判断某个页面是否已被定义 */
  final boolean isPageDefined() {
    // Checks definedPages, not the definedEvents list used for elements.
    List pageInfos = AppContext.definedPages;
    if (pageInfos == null) {
      return false;
    }

    // Pages are matched on currentPageId alone, while elements are filtered by every id from
    // getCurrentPageIds.
    for (int i = 0; i < pageInfos.size(); i++) {
      PageInfo pageInfo = (PageInfo) pageInfos.get(i);
      if (pageInfo.getPageId().equals(AppContext.currentPageId)) {
        ToastUtils.show("该页面已被定义为\"" + pageInfo.getAlias() + "\"");
        return true;
      }
    }
    return false;
  }

  /** 查询与当前页面Id匹配的项 */
  private List findMatchingElements() {
    try {
      // Returns null rather than an empty list when nothing matches, and also on any exception;
      // isPathDefined treats both cases as no definitions.
      List pageInfos = AppContext.definedEvents;
      if (pageInfos == null) {
        return null;
      }

      List ret = new ArrayList();

      for (int i = 0; i < pageInfos.size(); i++) {
        for (Object pageId : DensityUtils.getCurrentPageIds()) {
          if (((PageInfo) pageInfos.get(i)).getPageId().equals(pageId)) {
            ret.add(pageInfos.get(i));
          }
        }
      }

      if (ret.size() >= 1) {
        return ret;
      } else {
        return null;
      }
    } catch (Exception e) {
      Logger.error(e);
    }
    return null;
  }

  /** 在UI线程中更新控件信息 */
  void postViewInfoUpdate(View view) {
    ((Activity) AppContext.activityRef.get()).runOnUiThread(new ViewInfoRunnable(this, view));
  }

  /** 获取悬浮窗口类型 */
  private int getWindowType() {
    // API 26+ uses TYPE_APPLICATION_OVERLAY and API 25 uses TYPE_PHONE. Below API 25, TYPE_PHONE
    // is used only on ROMs that RomCompat.isLegacyRom flags, and TYPE_TOAST otherwise.
    if (Build.VERSION.SDK_INT >= 25) {
      /*tip 添加到WindowManager的窗口LayoutParams的type字段的枚举值类型存在差异*/
      if (Build.VERSION.SDK_INT >= 26) {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      } else {
        return WindowManager.LayoutParams.TYPE_PHONE;
      }
    } else if (RomCompat.isLegacyRom()) {
      return WindowManager.LayoutParams.TYPE_PHONE;
    } else {
      return WindowManager.LayoutParams.TYPE_TOAST;
    }
  }

  /** 获取Touch事件所在View区域 */
  void findTouchedView(ViewGroup parent, float x, float y) {
    // Children are searched from last to first, so views drawn on top are tried before the views
    // beneath them; the result goes into candidateView through updateCandidate rather than being
    // returned.
    try {
      if (parent == null) {
        return;
      }
      int childCount = parent.getChildCount();
      if (childCount > 0) {
        for (int i = childCount - 1; i > -1; --i) {
          View child = parent.getChildAt(i);
          // A null child ends the search at this level, and the parent fallback below is skipped.
          if (child == null) {
            return;
          }
          // A touched ViewGroup becomes a candidate itself only if it is clickable and has no
          // clickable descendant under the point; otherwise the search recurses into it.
          if (child instanceof ViewGroup && isTouched(child, x, y)) {
            boolean hasNoClickableChild = !hasClickableChild((ViewGroup) child, x, y);
            // hasClickableChild filled childViews with a fresh list; it is emptied here so that
            // the list holds nothing between calls.
            childViews.clear();
            if (hasNoClickableChild && child.isClickable()) {
              updateCandidate(child);
              return;
            }
            findTouchedView((ViewGroup) child, x, y);
            // After recursing, below API 19 the search stops at the first touched container. From
            // API 19 on it stops only when the container has a background with non-zero alpha;
            // otherwise it goes on to the siblings beneath.
            if (Build.VERSION.SDK_INT < 19) {
              return;
            } else if (child.getBackground() != null
                && child.getBackground().getAlpha() > 0) {
              // 有可见背景的容器遮挡了下层控件
              return;
            }
          }
          // This check also covers a touched container whose recursion found nothing and whose
          // background is transparent.
          if (child.isClickable() && isTouched(child, x, y)) {
            updateCandidate(child);
            return;
          }
        }
      }
      // The parent itself is used as a fallback when no child ended the search.
      if (parent.isClickable() && isTouched(parent, x, y)) {
        updateCandidate(parent);
        return;
      }
      // Reached when no clickable view ended the search; if the finger has also left the
      // highlighted view, the highlight and its overlay are dropped.
      if (!isTouched(highlightedView, x, y)) {
        highlightedView = null;
        highlightWindow.removeView();
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /** 更新候选控件，面积较小者优先 */
  private void updateCandidate(View newView) {
    // Keeps the smaller area: a 100x40 button (4000) replaces a 300x200 panel (60000), but not the
    // other way round. With equal areas, the earlier view stays.
    if (candidateView == null) {
      candidateView = newView;
    } else if (candidateView.getWidth() * candidateView.getHeight()
        > newView.getHeight() * newView.getWidth()) {
      candidateView = newView;
    }
  }

  /** 当前控件打上高亮标签 */
  final void highlight() {
    try {
      if (candidateView == null) {
        return;
      }
      // If the candidate is already highlighted, no new overlay is added and candidateView is left
      // set.
      if (highlightedView != null && highlightedView == candidateView) {
        return;
      }
      // The rectangle is in screen coordinates shifted up by the status bar height (see
      // getHighlightBounds).
      RectOverlayView overlayView =
          new RectOverlayView(
              AppContext.context, getHighlightBounds(candidateView), Color.rgb(164, 224, 250));
      // The layout params are built once and reused for every overlay.
      if (layoutParams == null) {
        layoutParams = createLayoutParams();
      }
      highlightWindow.addView(overlayView, layoutParams);
      // The candidate becomes the highlighted view and is cleared, so later moves must find a new
      // candidate.
      highlightedView = candidateView;
      candidateView = null;
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /** 创建图层参数 */
  private WindowManager.LayoutParams createLayoutParams() {
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.format = PixelFormat.RGBA_8888;
    // The overlay never takes focus, lets touches outside it pass through, and may extend beyond
    // the screen limits.
    params.flags =
        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    params.windowAnimations = 0;
    // -1 means the window type has not been computed yet; it is looked up once and then cached.
    if (windowType == -1) {
      windowType = getWindowType();
    }
    params.type = windowType;
    return params;
  }

  /** 采集控件包含的所有子控件 */
  private void collectChildren(ViewGroup parent) {
    // Depth-first and pre-order: each child is added before its own descendants.
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      childViews.add(parent.getChildAt(i));
      if (parent.getChildAt(i) instanceof ViewGroup) {
        collectChildren((ViewGroup) parent.getChildAt(i));
      }
    }
  }

  /** 判断控件是否包含位于触控位置的可点击子控件 */
  private boolean hasClickableChild(ViewGroup parent, float x, float y) {
    // Replaces childViews with a fresh list, then tests every descendant, not just the direct
    // children, for a clickable, visible view under the point.
    childViews = new ArrayList();
    collectChildren(parent);
    for (Object obj : childViews) {
      View v = (View) obj;
      if (v != null && v.isClickable() && isTouched(v, x, y)) {
        return true;
      }
    }
    return false;
  }

  /** 判断当前触控位置是否位于该控件上 */
  private boolean isTouched(View view, float x, float y) {
    Rect touchBoundsRect = new Rect();
    try {
      if (view == null) {
        return false;
      }
      // A view counts only if it has a visible rect, is shown, and its window has focus. On an
      // exception, the fallback tests whatever rect was filled before the failure.
      if (view.getGlobalVisibleRect(touchBoundsRect)
          && view.isShown()
          && view.hasWindowFocus()) {
        return touchBoundsRect.contains((int) x, (int) y);
      }
      return false;
    } catch (Exception e) {
      Logger.error(e);
    }
    return touchBoundsRect.contains((int) x, (int) y);
  }

  /** 获取控件所处的区域 */
  private RectF getHighlightBounds(View view) {
    // Example: a view at screen (40, 300) sized 200x80 with a 60 px status bar gives RectF(40,
    // 240, 240, 320).
    int[] locations = new int[2];
    view.getLocationOnScreen(locations);
    return new RectF(
        locations[0],
        locations[1] - statusBarHeight,
        locations[0] + view.getWidth(),
        locations[1] + view.getHeight() - statusBarHeight);
  }

  /** 显示悬浮图标 */
  public void showIcon() {
    try {
      // Both icon toggles do nothing while floating is disabled; they post to the Handler that
      // init created, so init must run first.
      if (!AppContext.floatEnabled) {
        return;
      }
      handler.post(new ShowRunnable(this));
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /** 隐藏悬浮图标 */
  public void hideIcon() {
    try {
      if (!AppContext.floatEnabled) {
        return;
      }
      handler.post(new HideRunnable(this));
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  /** Shows the icon window if it was built but never shown. */
  public void ensureShown() {
    // Reads shown directly from WindowFloatView, which is the type init assigns to dragWindow.
    if (dragWindow != null && !((WindowFloatView) dragWindow).shown) {
      dragWindow.show();
    }
  }

  /** 更新根视图 */
  final void refreshRootView() {
    try {
      // The root view is fetched at most once until clearState or a release sets it back to null;
      // the next DOWN then fetches it again.
      if (rootView != null) { /*tip 若根视图已更新，则不操作*/
        return;
      }
      ((Activity) AppContext.activityRef.get())
          .runOnUiThread(new RefreshRootRunnable(this));
    } catch (Exception e) {
      Logger.error(e);
    }
  }
}
