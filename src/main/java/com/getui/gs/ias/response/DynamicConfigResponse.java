/*
 * Parses the dynamic-configuration response body into a result string, a tag and a map of config
 * entries. Each field stays null when its key is missing, and configs is null unless a "config"
 * object is present.
 */
package com.getui.gs.ias.response;

import com.getui.gs.ias.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * DynamicConfigResponse.java 解析获取到动态配置
 */
public class DynamicConfigResponse {

    /**
     * 请求结果
     */
    private String result;

    /**
     * 返回值中的tag
     */
    private String tag;

    /**
     * 动态配置
     */
    private Map configs;

    public DynamicConfigResponse(byte[] data) {
        // Parsing stops at the first exception, which is logged; fields read before it keep their
        // values, so a bad "config" still leaves result and tag set.
        try {
            JSONObject json = new JSONObject(new String(data));
            if (json.has("result")) {
                result = json.getString("result");
            }
            if (json.has("tag")) {
                tag = json.getString("tag");
            }
            if (json.has("config")){
                configs = new HashMap();
                JSONObject config = json.getJSONObject("config");
                Iterator it = config.keys();
                while (it.hasNext()){
                    // keys() yields names as strings, so the map holds String keys with the String
                    // values read by getString.
                    String key = (String) it.next();
                    String value = config.getString(key);
                    configs.put(key,value);
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public String getResult() {
        return result;
    }

    public String getTag() {
        return tag;
    }

    public Map getConfigs() {
        return configs;
    }

    @Override
    public String toString() {
        return "DynamicConfigResponse{" +
                "result='" + result + '\'' +
                ", tag='" + tag + '\'' +
                ", configs=" + configs +
                '}';
    }
}
