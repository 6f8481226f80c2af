/*
 * Mutable bean for one page visit, holding the id, enter and exit times, page name, where the
 * visit came from, the titles and the exit marker, each with a getter and a setter.
 */
package com.getui.gs.ias.storage.db.model;

/**
 * One page visit: a row of table "p", and the record the lifecycle tracker builds.
 */
public class PageEvent {
    /**
     * Row id; stays 0 until set.
     */
    private long id;
    private long enterTime;
    /**
     * Times are longs with no unit fixed in this class; both stay 0 until set, so a 0 exit time
     * can mean the exit was never recorded.
     */
    private long exitTime;
    private String pageName;
    private String from;
    private String title;
    private String webviewTitle;
    private String exit;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public long getExitTime() {
        return exitTime;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebviewTitle() {
        return webviewTitle;
    }

    public void setWebviewTitle(String webviewTitle) {
        this.webviewTitle = webviewTitle;
    }

    /**
     * The getter for exit is named isExit, yet it returns the String as stored, which is null
     * until setExit is called.
     */
    public String isExit() {
        return exit;
    }

    public void setExit(String exit) {
        this.exit = exit;
    }
}
