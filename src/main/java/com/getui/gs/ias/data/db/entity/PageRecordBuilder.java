/*
 * Fluent setters fill one PageEvent held by the builder, and each returns the builder so calls
 * chain; build hands that record out.
 */
package com.getui.gs.ias.data.db.entity;

import com.getui.gs.ias.storage.db.model.PageEvent;

/**
 * Fluent builder of the page record the lifecycle tracker stores.
 */
public class PageRecordBuilder {
    private final PageEvent record = new PageEvent();

    public PageRecordBuilder setPageName(String pageName) {
        record.setPageName(pageName);
        return this;
    }

    public PageRecordBuilder setFrom(String from) {
        record.setFrom(from);
        return this;
    }

    public PageRecordBuilder setEnterTime(long enterTime) {
        record.setEnterTime(enterTime);
        return this;
    }

    public PageRecordBuilder setExitTime(long exitTime) {
        record.setExitTime(exitTime);
        return this;
    }

    public PageRecordBuilder setTitle(String title) {
        record.setTitle(title);
        return this;
    }

    public PageRecordBuilder setWebviewTitle(String webviewTitle) {
        record.setWebviewTitle(webviewTitle);
        return this;
    }

    public PageRecordBuilder setExit(String exit) {
        record.setExit(exit);
        return this;
    }

    /**
     * Returns the held instance itself, not a copy, so setter calls made after build still change
     * the record already handed out; use one builder per record.
     */
    public PageEvent build() {
        return record;
    }
}
