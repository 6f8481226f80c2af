/*
 * Parses a page-view mapping response into a list of PageViewInfo entries, each pairing a view id
 * with a page id. Unlike PageInfo, an entry missing either id is skipped rather than failing the
 * whole list.
 */
package com.getui.gs.ias.response;

import android.text.TextUtils;

import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageViewInfo {

    private String viewId;

    private String pageId;

    private PageViewInfo() {
    }

    public static List parseList(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data));
            if (json.has("errno") && json.getInt("errno") == 0) {
                if (json.has("data")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    if (jsonData.has("result") && jsonData.getInt("result") == 0) {
                        List pageViewInfos = new ArrayList();
                        // data.data is not checked with has() first; if it is missing or not an
                        // array, this throws and parse returns null.
                        JSONArray dataArray = jsonData.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            // A non-object element makes this cast throw, which aborts the whole
                            // parse rather than skipping the element.
                            JSONObject o = (JSONObject) dataArray.get(i);
                            PageViewInfo pageViewInfo = new PageViewInfo();
                            // Both ids start as "" so that a failed read leaves an empty value,
                            // which the check below treats as missing.
                            String viewId = "";
                            try {
                                viewId = o.getString("viewId");
                                pageViewInfo.setViewId(viewId);
                            } catch ( Exception e) {
                                Logger.error(e);
                            }

                            String pageId = "";
                            try {
                                pageId = o.getString("pageId");
                                pageViewInfo.setPageId(pageId);
                            } catch (Exception e) {
                                Logger.error(e);
                            }

                            // An entry is kept only when both ids are non-empty; for example
                            // {"viewId":"v1"} alone is dropped while the loop continues.
                            if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(viewId)) {
                                pageViewInfos.add(pageViewInfo);
                            }
                        }
                        // This list can be empty when every entry was dropped, which differs from
                        // the null returned on a failed status or parse.
                        return pageViewInfos;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }
}
