/*
 * Builds the page-statistics upload body: page type 0, app identity from AppInfo, version name and
 * channel from the params map, the package name, and a "data" array with one object per PageEvent.
 * BaseRequest.toString() calls toJson() here to produce the text that is sent.
 */
package com.getui.gs.ias.request;

import com.getui.gs.ias.storage.db.model.PageEvent;
import com.getui.gs.ias.core.AppContext;
import com.getui.gs.ias.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面日志请求规范
 *
 */
public class PageStatRequest extends BaseRequest {

	private final int pageType = 0;
	private AppInfo appInfo;
	private List pages;
	private Map params;// key = "v":appVersion ; key = "q" :channel

	public PageStatRequest(AppInfo appInfo, List pages, Map params) {
		this.appInfo = appInfo;
		this.pages = pages;
		this.params = params;
	}

	@Override
	protected JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Written before the appInfo check, so "pt" is present even when appInfo is null.
			jsonObject.put("pt", pageType);

			if (appInfo != null) {
				jsonObject.put("pt", pageType);
				jsonObject.put("appid", appInfo.getAppId());
				jsonObject.put("gicid", appInfo.getGicId());
				jsonObject.put("sdkV", appInfo.getSdkVersion());
				jsonObject.put("appVC", appInfo.getAppVersionCode());
				// params is read only inside this branch: its "v" value becomes appVN and its "q"
				// value becomes channel, so it must be non-null whenever appInfo is.
				jsonObject.put("appVN", params.get("v"));
				jsonObject.put("channel", params.get("q"));
				// Needs AppContext.context to be set before serialization; otherwise the exception
				// is caught below.
				jsonObject.put("pkgName", AppContext.context.getPackageName());
			}

			if (pages != null) {
				JSONArray jsonArray = new JSONArray();
				for (Object page : pages) {
					// Every element of pages must be a PageEvent; any other type throws
					// ClassCastException, which aborts the whole body.
					PageEvent pageEvent = (PageEvent) page;
					JSONObject json = new JSONObject();
					json.put("enterTime", pageEvent.getEnterTime());
					json.put("exitTime", pageEvent.getExitTime());
					json.put("page", pageEvent.getPageName());
					json.put("from", pageEvent.getFrom());
					json.put("title", pageEvent.getTitle());
					json.put("wvTitle" ,pageEvent.getWebviewTitle());
					json.put("isExit" ,pageEvent.isExit());
					jsonArray.put(json);
				}
				jsonObject.put("data", jsonArray);
			}
			return jsonObject;
		} catch (Throwable e) {
			Logger.error(e);
		}
		// Reached only after a caught exception; BaseRequest.toString() then fails on the null
		// result, catches that, and returns an empty string.
		return null;
	}
}
