/*
 * Base for request bodies: subclasses supply toJson(), and toString() serializes it, logging any
 * failure and returning an empty string.
 */
package com.getui.gs.ias.request;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public abstract class BaseRequest {

    protected abstract JSONObject toJson();

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (Throwable e) {
            Logger.error(e);
            return "";
        }
    }
}
