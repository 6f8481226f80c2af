/*
 * Mutable bean of four independent strings: key, value, tag and source. Each is read and written
 * only through its own getter and setter, and each is null until set.
 */
package com.getui.gs.ias.entities;

public class KeyValuePair {

    private String key;
    private String value;
    private String tag;
    private String source;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this . key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
