/*
 * Decodes WebView URL calls made of geshuanalytics, one separator character and a JSON object with
 * functionName and arguments, and forwards them to GsManager. Returns true when the URL was
 * consumed, and false when the URL is not for this bridge or parsing throws.
 */
package com.getui.gs.sdk.web;

import android.webkit.WebView;

import com.getui.gs.sdk.GsManager;
import com.getui.gs.ias.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridge {

    public static boolean dispatchJsCall(WebView view, String url) {
        try {
            if (!url.startsWith("geshuanalytics")) {  // 不符合需要处理的url，返回。
                return false;
            }
            // Skips the prefix and one more character, so for
            // geshuanalytics:{"functionName":"setProfile","arguments":[{}]} parsing starts at the
            // opening brace.
            String methodAndArguments = url.substring("geshuanalytics".length() + 1);
            JSONObject object = new JSONObject(methodAndArguments);
            String functionName = object.getString("functionName");
            JSONArray arguments = object.getJSONArray("arguments");
            JSONObject jsonObject = new JSONObject();
            // For every function except setProfile, the second argument is read as properties; a
            // missing or non-object entry leaves jsonObject null, which selects the overload
            // without properties.
            if (!functionName.equals("setProfile")) {
                try {
                    jsonObject = (JSONObject) arguments.get(1);
                } catch (Exception e) {
                    jsonObject = null;
                }
            }
            if (functionName.equals("onEventWithProperties")) {
                if (jsonObject == null) {
                    GsManager.getInstance().onEvent(arguments.get(0).toString());
                } else {
                    GsManager.getInstance().onEvent(arguments.get(0).toString(), jsonObject);
                }
            } else if (functionName.equals("onEventWithPropertiesBegin")) {
                if (jsonObject == null) {
                    GsManager.getInstance().onBeginEvent(arguments.get(0).toString());
                } else {
                    GsManager.getInstance().onBeginEvent(arguments.get(0).toString(), jsonObject);
                }
            } else if (functionName.equals("onEventWithPropertiesEnd")) {
                if (jsonObject == null) {
                    GsManager.getInstance().onEndEvent(arguments.get(0).toString());
                } else {
                    GsManager.getInstance().onEndEvent(arguments.get(0).toString(), jsonObject);
                }
            } else if (functionName.equals("setProfile")) {
                GsManager.getInstance().setProfile((JSONObject) arguments.get(0));
            }
            // An unknown functionName still returns true, so the URL counts as handled even though
            // nothing is forwarded.
            return true;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

}
