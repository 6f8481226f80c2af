/*
 * Parses a key-fetch response into a session id, key, encryption type and expiry time. Values are
 * read from data.data only when the outer errno and data.result are both 0; otherwise, or on any
 * exception, parse returns null.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class FetchKeyResponse {

    private String sid;

    /**
     * Absolute expiry in epoch milliseconds, computed at parse time rather than taken as sent.
     */
    private long expire;

    private String etype;

    private String key;

    /**
     * Private, so instances come only from parse().
     */
    private FetchKeyResponse() {
    }

    public static FetchKeyResponse parse(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data));
            if (json.has("errno") && (json.getInt("errno")) == 0) {
                if (json.has("data")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    if (jsonData.has("result") && jsonData.getInt("result") == 0) {
                        if (jsonData.has("data")) {
                            JSONObject jsonInnerData = jsonData.getJSONObject("data");
                            FetchKeyResponse fetchKeyResponse = new FetchKeyResponse();
                            // All four inner fields are required; a missing one throws
                            // JSONException, caught below, so no partly filled object is ever
                            // returned.
                            fetchKeyResponse.setEtype(jsonInnerData.getString("etype"));
                            // The server value is added to the local clock, so it is taken as a
                            // millisecond duration; for example expire 3600000 parsed at time T
                            // gives T + 3600000, one hour later.
                            fetchKeyResponse.setExpire(jsonInnerData.getLong("expire") + System.currentTimeMillis());
                            fetchKeyResponse.setKey(jsonInnerData.getString("key"));
                            fetchKeyResponse.setSid(jsonInnerData.getString("sid"));
                            return fetchKeyResponse;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "FetchKeyResponse{" +
                "sid='" + sid + '\'' +
                ", expire=" + expire +
                ", etype='" + etype + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
