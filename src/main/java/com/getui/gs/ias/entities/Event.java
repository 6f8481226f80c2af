/*
 * Plain mutable bean: every field is set through a setter, and all but version can be read back
 * through a getter.
 */
package com.getui.gs.ias.entities;

import org.json.JSONObject;

/**
 * A custom, page or click event, a row of table "e"; LogDao also hands kept reports back as
 * events (id, type, data). -1 marks an unset type or category.
 */
public class Event {
    private int id;
    private String eventId;
    private long beginTime;
    private long endTime;
    /**
     * Starts at -1, the unset mark; DensityUtils.validate drops any event still carrying it, and
     * for types 13 and 15 it also requires a non-empty eventId.
     */
    private int type = -1;
    private int category = -1;
    /**
     * The payload can sit here as a JSONObject or in data as a String; these are separate fields,
     * and setting one leaves the other unchanged.
     */
    private JSONObject jsonObject;
    private String data;
    private String qudao;
    private String version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getQudao() {
        return qudao;
    }

    public void setQudao(String qudao) {
        this.qudao = qudao;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
