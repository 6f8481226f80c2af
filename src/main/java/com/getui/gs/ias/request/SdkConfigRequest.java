/*
 * Builds the body of the sdkconfig request: the fixed action name, app id, client id and SDK
 * version, plus the locally stored config tag only when one is present.
 */
package com.getui.gs.ias.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SdkConfigRequest.java 获取SDK的动态配置的请求参数
 */
public class SdkConfigRequest extends BaseRequest {

    /**
     * appid
     */
    private String appId;

    /**
     * sdk版本号
     */
    private String sdkVersion;

    /**
     * 本地配置的版本tag
     */
    private String tag;

    /**
     * CID
     */
    private String cid;

    /**
     * 动作类型,接口为sdkconfig
     */
    private final String action = "sdkconfig";

    public SdkConfigRequest(String appId, String sdkVersion, String cid, String tag) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.tag = tag;
        this.cid = cid;
    }

    /**
     * SdkConfigRequest.java 重写BaseRequest.java中的toJson()方法
     */
    @Override
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("appid", appId);
            jsonObject.put("cid",cid);
            jsonObject.put("sdk_version", sdkVersion);
            // A null or empty tag leaves the key out entirely rather than sending an empty value.
            if (!TextUtils.isEmpty(tag)) {
                jsonObject.put("tag", tag);
            }
        } catch (JSONException e) {
            // The JSONException is rethrown as IllegalStateException; BaseRequest.toString()
            // catches it and returns "", but callers of this public toJson() receive it directly.
            throw new IllegalStateException(e);
        }
        return jsonObject;
    }
}
