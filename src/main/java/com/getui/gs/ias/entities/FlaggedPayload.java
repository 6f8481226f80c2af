/*
 * Immutable holder that pairs a string key and a boolean flag with a payload of any type; all
 * three are set once in the constructor and only read afterwards.
 */
package com.getui.gs.ias.entities;

public class FlaggedPayload {
    private String key;
    private boolean flag;
    private Object payload;

    public FlaggedPayload(String key, boolean flag , Object payload) {
        this.key = key;
        this.flag = flag;
        this.payload = payload;
    }

    public String getKey() {
        return key;
    }

    public boolean isFlag() {
        return flag;
    }

    public Object getPayload() {
        return payload;
    }
}
