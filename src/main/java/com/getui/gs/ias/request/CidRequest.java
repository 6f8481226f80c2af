/*
 * Request body holding one client id under the key "cid"; call setCid before toString().
 */
package com.getui.gs.ias.request;

import com.getui.gs.ias.util.Logger;

import org.json.JSONObject;

public class CidRequest extends BaseRequest {
    
    private String cid;
    
    public CidRequest() {
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
    
    
    @Override
    protected JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A cid never set is null, and org.json then leaves the "cid" key out, so the body is
            // just an empty object.
            json.put("cid", cid);
        } catch (Throwable e) {
            Logger.error(e);
        }
        return json;
    }
}
