/*
 * Parses a page-configuration response into a list of PageInfo entries, each holding a page id, an
 * optional view id and an alias. The list is built only when the outer errno and data.result are 0
 * and data.data exists; in every other case, and on any exception, null is returned.
 */
package com.getui.gs.ias.response;

import android.text.TextUtils;

import com.getui.gs.ias.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageInfo {

    private String viewId;

    private String pageId;

    private String alias;

    private PageInfo() {
    }

    public static List parseList(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data));
            if (json.has("errno") && json.getInt("errno") == 0) {
                if (json.has("data")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    if (jsonData.has("result") && jsonData.getInt("result") == 0) {
                        if (jsonData.has("data")) {
                            // An empty data array yields an empty list, which differs from the
                            // null returned on failure.
                            List pageInfos = new ArrayList();
                            JSONArray dataArray = jsonData.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each element must be a JSONObject; any other value makes the
                                // cast throw, and the whole parse returns null.
                                JSONObject o = (JSONObject) dataArray.get(i);
                                PageInfo pageInfo = new PageInfo();
                                // pageId and alias are required: a missing one aborts the whole
                                // list, not just this entry, and null is returned.
                                pageInfo.setPageId(o.getString("pageId"));
                                // viewId is optional: its absence is caught and logged here, so
                                // the entry is still added and getViewId() later returns "".
                                try {
                                    String viewId = o.getString("viewId");
                                    if (!TextUtils.isEmpty(viewId)) {
                                        pageInfo.setViewId(o.getString("viewId"));
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                }

                                pageInfo.setAlias(o.getString("alias"));
                                pageInfos.add(pageInfo);
                            }
                            return pageInfos;
                        }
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
        // Null and empty both come back as "", so callers get a non-null value even when no view
        // id was parsed.
        if (TextUtils.isEmpty(viewId)) {
            return "";
        }
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
