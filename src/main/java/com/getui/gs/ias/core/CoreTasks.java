package com.getui.gs.ias.core;

import com.getui.gs.ias.response.PageInfo;
import com.getui.gs.ias.response.PageViewInfo;
import com.getui.gs.ias.util.Logger;

import java.util.List;

/**
 * Reports and the lists the server keeps of what was marked. Runs on the background thread.
 */
public class CoreTasks {
    private static CoreTasks instance;

    public static synchronized CoreTasks getInstance() {
        if (instance == null) {
            instance = new CoreTasks();
        }
        return instance;
    }

    /**
     * True once the server took the report.
     */
    public boolean report(String data, int type) {
        try {
            return ServerApi.getInstance().report(data, type);
        } catch (Throwable e) {
            Logger.error(e);
            return false;
        }
    }

    /** Defined pages, for the already-defined check of a page mark. */
    public void reloadPages() {
        List list = PageInfo.parseList(fetch(ServerApi.PAGE_LIST));
        if (list != null) {
            AppContext.definedPages = list;
        }
    }

    /** Defined events, highlighted in marking mode and checked before an element is marked. */
    public void reloadEvents() {
        List list = PageInfo.parseList(fetch(ServerApi.EVENT_LIST));
        if (list != null) {
            AppContext.definedEvents = list;
        }
    }

    /** The views whose clicks are reported. */
    public void reloadMarks() {
        List list = PageViewInfo.parseList(fetch(ServerApi.VIEW_LIST));
        if (list != null) {
            AppContext.baseConfs = list;
        }
    }

    private byte[] fetch(String template) {
        try {
            byte[] resp = ServerApi.getInstance().requestList(template);
            return resp == null ? new byte[0] : resp;
        } catch (Throwable e) {
            Logger.error(e);
            return new byte[0];
        }
    }
}
