/*
 * Parses a page-event upload response string into the outer errno and errmsg, plus an
 * InnerCommonResponse built from the "data" object. The inner block is parsed only when the outer
 * errno is 0, so getData() returns null for a failed call or a body without "data".
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class PageEventUploadResponse extends OuterCommonResponse {

    private InnerCommonResponse data;

    public PageEventUploadResponse(String value) {
        try {
            // A malformed string throws here; the catch logs it and leaves errno 0, errmsg null
            // and data null.
            JSONObject json = new JSONObject(value);
            if (json != null) {
                if (json.has("errno")) {
                    this.errno = json.getInt("errno");
                }

                if (json.has("errmsg")) {
                    this.errmsg = json.getString("errmsg");
                }

                // A missing errno keeps the default 0, so a body with "data" but no "errno" still
                // has its inner block parsed.
                if (this.errno == 0 && json.has("data")) {
                    this.data = new InnerCommonResponse();
                    JSONObject jsonObject = json.getJSONObject("data");

                    if (jsonObject.has("errno")) {
                        this.data.setErrno(jsonObject.getInt("errno"));
                    }

                    if (jsonObject.has("errmsg")) {
                        this.data.setErrmsg(jsonObject.getString("errmsg"));
                    }

                    if (jsonObject.has("cost")) {
                        this.data.setCost(jsonObject.getString("cost"));
                    }

                    if (jsonObject.has("result")) {
                        this.data.setResult(jsonObject.getInt("result"));
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }

    }

    public InnerCommonResponse getData() {
        return this.data;
    }

    @Override
    public String toString() {
        // Shows only the inner block, not the outer errno or errmsg.
        return "PageEventUploadResponse{data=" + this.data + '}';
    }
}
