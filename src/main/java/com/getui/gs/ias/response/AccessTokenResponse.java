/*
 * Parses an access-token response body, decoded with the platform default charset, into an object
 * holding only the token. The token comes from data.data.accessToken, and only when the outer
 * errno and data.result are both 0.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class AccessTokenResponse {

    private String accessToken;

    private AccessTokenResponse() {
    }

    public static AccessTokenResponse parse(byte[] data) {
        try {
            // Malformed JSON, null data or a missing accessToken throws; the exception is logged
            // and null is returned, just as for a non-zero status.
            JSONObject json = new JSONObject(new String(data));
            if (json.has("errno") && json.getInt("errno") == 0) {
                if (json.has("data")) {
                    JSONObject jsonData = json.getJSONObject("data");
                    if (jsonData.has("result") && jsonData.getInt("result") == 0) {
                        if (jsonData.has("data")) {
                            JSONObject jsonInnerData = jsonData.getJSONObject("data");
                            AccessTokenResponse result = new AccessTokenResponse();
                            result.setAccessToken(jsonInnerData.getString("accessToken"));
                            return result;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
        return null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
