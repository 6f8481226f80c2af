/*
 * Wraps a view's existing accessibility delegate so that click events on hooked views become
 * reported events. Each event is still handed on to the wrapped delegate, or to the default
 * handling when there is none, and after that the click is matched. With collectAllClicks every
 * click is reported; otherwise a click is reported once for each configured entry whose page id is
 * among the current page ids and whose view id equals the view's path. Reported clicks become
 * Event objects queued on EventUploader.
 */
package com.getui.gs.ias.core;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeProvider;

import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.floatwindow.ViewPathBuilder;
import com.getui.gs.ias.response.PageViewInfo;
import com.getui.gs.ias.util.DensityUtils;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.Md5Utils;

import java.util.List;

/**
 * 控件点击事件代理，拦截点击事件
 */
public class ClickEventDelegate extends View.AccessibilityDelegate {

	/**
	 * 原来的AccessibilityDelegate
	 */
	private View.AccessibilityDelegate original;

	/**
	 * The original may be null, which happens when reading it by reflection failed or the view had
	 * none.
	 */
	public ClickEventDelegate(View.AccessibilityDelegate orig) {
		super();
		original = orig;
	}

	@Override
	public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
		// Returns the default provider; the wrapped delegate is not asked for this.
		return super.getAccessibilityNodeProvider(host);
	}

	@Override
	public void sendAccessibilityEvent(View host, int eventType) {
		// The view's previous delegate handles the event in place of the default handling, so
		// hooking neither suppresses nor repeats what the host app does with accessibility events.
		if (null == original) {
			super.sendAccessibilityEvent(host, eventType);
		}
		try {
			if (null != original) {
				original.sendAccessibilityEvent(host, eventType);
			}
			// Matching runs after the event has been handed on, and any failure is only logged, so
			// the app's own handling is not cut short.
			switch (eventType) {
				case AccessibilityEvent.TYPE_VIEW_CLICKED: //点击事件
					// Full collection ignores the config list and reports every click with the
					// view's path.
					if (AppContext.collectAllClicks) {
						Logger.debug("全量采集 所有点击事件都上传");
						String path = ViewPathBuilder.getViewPath(host);
						reportClick(path);
					} else {
						//存在要比较的页面
						boolean isExistedMatPage = false;
						// An empty or missing config list means no click is reported.
						if (null == AppContext.baseConfs || AppContext.baseConfs.size() == 0) {
							Logger.debug("圈选列表为空" + " 点击事件不做处理");
						} else {
							// This first pass only checks whether the current page appears in the
							// config at all; the break ends the inner loop, not the outer one.
							for (PageViewInfo pageViewInfo : (List<PageViewInfo>) AppContext.baseConfs) {
								for (String pageId : DensityUtils.getCurrentPageIds()) {
									if (pageViewInfo.getPageId().equals(pageId)) {
										isExistedMatPage = true;
										break;
									}
								}
							}
							//不存在要比较页面的所有页面的配置信息
							if (!isExistedMatPage) {
								Logger.debug("所在页面没有对应控件" + " 点击事件不做处理");
								// Leaves the switch, so no path is built for a page without
								// configured views.
								break;
							}
							String path = ViewPathBuilder.getViewPath(host);
							Logger.debug("hook 该点击事件 当前path为"+path+"当前页面：："+AppContext.currentPage);

							// One event is reported per entry whose page id is one of the current
							// page ids and whose view id equals the path. Duplicate entries produce
							// duplicate events.
							List<String> pageIds = DensityUtils.getCurrentPageIds();
							for (PageViewInfo pageViewInfo : (List<PageViewInfo>) AppContext.baseConfs) {
								if (pageIds.contains(pageViewInfo.getPageId())
										&& pageViewInfo.getViewId().equals(path)) {
									Logger.debug("page id 和view id 都匹配，" + " 保存信息到数据库");
									reportClick(path);
								}
							}
						}
					}
					break;
				default:
					break;
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

	private void reportClick(String path) {
		Event event = new Event();
		// The id is the prefix, the formatted current page name and the view path joined in that
		// order, then hashed with MD5, so the same view on the same page always gets the same id.
		String s = AppContext.eventIdPrefix + DensityUtils.formatPageName(AppContext.currentPage) + path;
		Logger.debug("事件md5之前的id是 ：：："+s);
		event.setEventId(Md5Utils.md5(s));
		event.setBeginTime(System.currentTimeMillis());
		// Type and category are both fixed at 1 for every click event.
		event.setType(1);
		event.setCategory(1);

		// The event is only queued here; sending is up to EventUploader.
		EventUploader.getInstance().addEvent(event);
	}
}
