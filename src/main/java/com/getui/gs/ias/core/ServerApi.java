/*
 * Builds the collection server's requests and posts them through SecureHttpClient under the
 * service name SERVICE. It turns the answers into AppContext switches, deleted rows, tokens or
 * result codes. EventUploader's tag and version code feed the config and page requests. The DAOs
 * supply the rows an upload round sends and delete those the server accepts. The marking calls add
 * AppContext.accessToken, so the login must have set it first.
 */
package com.getui.gs.ias.core;

import android.text.TextUtils;

import com.getui.gs.ias.BuildConfig;
import com.getui.gs.ias.c.db.dao.EventDao;
import com.getui.gs.ias.c.db.dao.KeyCache;
import com.getui.gs.ias.c.db.dao.LogDao;
import com.getui.gs.ias.c.db.dao.PageDao;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.net.http.SecureHttpClient;
import com.getui.gs.ias.request.AppInfoBuilder;
import com.getui.gs.ias.request.PageStatRequest;
import com.getui.gs.ias.request.SdkConfigRequest;
import com.getui.gs.ias.response.AccessTokenResponse;
import com.getui.gs.ias.response.DynamicConfigResponse;
import com.getui.gs.ias.response.PageEventUploadResponse;
import com.getui.gs.ias.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collection server's calls. Every body goes through SecureHttpClient (gzip and AES with the
 * fetched key); a call that gets no answer returns null, false or -1.
 */
public class ServerApi {
    /**
     * Service name handed to SecureHttpClient with every template; each template below puts a %s
     * before its path.
     */
    static final String SERVICE = "gs.as.https";
    static final String CONFIG = "%s/sdk/config";
    static final String PAGES = "%s/stat/page";
    static final String EVENTS = "%s/stat/event";
    static final String REPORT = "%s/stat/report";
    static final String LOGIN = "%s/visual/login";
    static final String MARK = "%s/visual/mark";
    static final String PAGE_LIST = "%s/visual/page/list";
    static final String EVENT_LIST = "%s/visual/event/list";
    static final String VIEW_LIST = "%s/visual/view/list";

    private static ServerApi instance;

    public static synchronized ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    /**
     * Every call except the page upload goes through here; the body is sent as JSON text.
     */
    private byte[] post(String template, JSONObject body) throws Exception {
        return SecureHttpClient.postEncrypted(template, SERVICE, body.toString());
    }

    /**
     * Common body of most calls: the appId and the gicid from the core service; either is null
     * until it is set.
     */
    private JSONObject appBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("appid", AppContext.appId);
        body.put("gicid", AppContext.extension);
        return body;
    }

    /**
     * Sends the kept config tag; the answer's switches replace AppContext's and its tag is kept
     * for the next request.
     */
    public void requestDynamicConfig() throws Exception {
        EventUploader uploader = EventUploader.getInstance();
        SdkConfigRequest request = new SdkConfigRequest(AppContext.appId, BuildConfig.VERSION_NAME,
                AppContext.extension, uploader.reportTag);
        byte[] resp = post(CONFIG, request.toJson());
        // When there is no answer, every switch and the kept tag stay unchanged.
        if (resp == null) {
            return;
        }
        DynamicConfigResponse config = new DynamicConfigResponse(resp);
        Logger.debug("dynamic config: " + config);
        Map configs = config.getConfigs();
        // A missing key keeps the current value. A value that is not a String, or an interval or
        // limit that is not a number, throws out of this method, so the switches after it and the
        // tag are not updated.
        if (configs != null) {
            AppContext.sdkEnabled = flag(configs, "sdk.enable", AppContext.sdkEnabled);
            AppContext.alwaysHookEnabled = flag(configs, "sdk.component.always.hook.enable", AppContext.alwaysHookEnabled);
            AppContext.collectAllClicks = flag(configs, "sdk.component.full.collect.enable", AppContext.collectAllClicks);
            AppContext.markFeatureEnabled = flag(configs, "sdk.component.mark.enable", AppContext.markFeatureEnabled);
            AppContext.floatEnabled = flag(configs, "sdk.component.float.enable", AppContext.floatEnabled);
            if (configs.containsKey("sdk.session.interval")) {
                AppContext.sessionInterval = Long.parseLong((String) configs.get("sdk.session.interval"));
            }
            if (configs.containsKey("sdk.event.query.limit")) {
                AppContext.eventQueryLimit = Integer.parseInt((String) configs.get("sdk.event.query.limit"));
            }
        }
        // An empty or missing tag keeps the previous one; a new tag is kept in memory and in
        // KeyCache so that it survives a restart.
        if (!TextUtils.isEmpty(config.getTag())) {
            uploader.reportTag = config.getTag();
            KeyCache.getInstance().saveTag(config.getTag());
        }
    }

    private static boolean flag(Map configs, String key, boolean current) {
        // Boolean.parseBoolean is true only for "true" in any letter case: "TRUE" gives true,
        // while "1" or "yes" give false.
        return configs.containsKey(key) ? Boolean.parseBoolean((String) configs.get(key)) : current;
    }

    /**
     * One upload round for the rows of the given channel/version: pages, then events, each
     * deleted once the server accepts them; then the kept reports are sent again.
     */
    public void upload(HashMap params) throws Exception {
        // At most eventQueryLimit pages (100 by default) go in one round; the rest wait for later
        // rounds.
        List pages = PageDao.getInstance().queryPages(AppContext.eventQueryLimit, params);
        if (pages != null && !pages.isEmpty()) {
            PageStatRequest request = new PageStatRequest(new AppInfoBuilder()
                    .withAppId(AppContext.appId)
                    .withGicId(AppContext.extension)
                    .withSdkVersion(BuildConfig.VERSION_NAME)
                    .withAppVersionCode(EventUploader.getInstance().versionCode)
                    .withChannel(AppContext.channelId)
                    .withAppVersionName(AppContext.versionName)
                    .build(), pages, params);
            // Pages are deleted only on result 0; any other code, or no answer, keeps them for the
            // next round. An exception here ends the round before events and kept reports are
            // sent.
            if (accepted(SecureHttpClient.postEncrypted(PAGES, SERVICE, request.toString())) == 0) {
                PageDao.getInstance().deletePages(pages);
            }
        }
        List<Event> events = EventDao.getInstance().queryEvents(params);
        if (events != null && !events.isEmpty()) {
            JSONObject body = appBody();
            body.put("appVN", params.get("v"));
            body.put("channel", params.get("q"));
            JSONArray data = new JSONArray();
            // Row ids are collected alongside, so only the events actually sent are deleted.
            List<Integer> ids = new ArrayList<>();
            for (Event event : events) {
                JSONObject json = new JSONObject();
                json.put("id", event.getEventId());
                json.put("type", event.getType());
                json.put("category", event.getCategory());
                json.put("begin", event.getBeginTime());
                json.put("end", event.getEndTime());
                json.put("properties", event.getJsonObject());
                json.put("data", event.getData());
                data.put(json);
                ids.add(event.getId());
            }
            body.put("data", data);
            if (accepted(post(EVENTS, body)) == 0) {
                EventDao.getInstance().deleteEvents(ids);
            }
        }
        // Kept reports are retried every round, whatever happened to pages and events; each one is
        // deleted only once the server takes it, oldest first.
        for (Event report : LogDao.getInstance().queryReports()) {
            if (CoreTasks.getInstance().report(report.getData(), report.getType())) {
                LogDao.getInstance().deleteReport(report.getId());
            }
        }
    }

    /**
     * The result code of an answer whose errno is 0 at both levels; -1 for no answer or an error.
     */
    private static int accepted(byte[] resp) {
        if (resp == null) {
            return -1;
        }
        PageEventUploadResponse response = new PageEventUploadResponse(new String(resp));
        // Example: errno 0, data errno 0 and result 0 give 0 (accepted); a top-level errno of 3
        // gives -1; both errnos 0 with result 2 give 2, which callers treat as not accepted.
        if (response.getErrno() != 0 || response.getData() == null || response.getData().getErrno() != 0) {
            return -1;
        }
        return response.getData().getResult();
    }

    public boolean report(String data, int type) throws Exception {
        JSONObject body = appBody();
        body.put("type", type);
        body.put("data", data);
        // True only when accepted returns 0; CoreTasks.report wraps this call and turns exceptions
        // into false.
        return accepted(post(REPORT, body)) == 0;
    }

    /**
     * Trades the login code of a marking deep link for an access token; null when refused.
     */
    public String login(String code) throws Exception {
        JSONObject body = appBody();
        body.put("code", code);
        byte[] resp = post(LOGIN, body);
        // Null when there is no answer, when parse returns null, or when the token inside is null.
        AccessTokenResponse token = resp == null ? null : AccessTokenResponse.parse(resp);
        return token == null ? null : token.getAccessToken();
    }

    /**
     * Sends a mark (name, type, page id, path, view info, picture) with the access token and
     * returns the server's result code, -1 without an answer.
     */
    public int saveMark(JSONObject mark) throws Exception {
        JSONObject body = appBody();
        body.put("accessToken", AppContext.accessToken);
        body.put("mark", mark);
        // The code goes back through SaveMarkTask and ResultCodeTask to the mark screen; the
        // result is also -1 when either errno is nonzero.
        return accepted(post(MARK, body));
    }

    /**
     * The raw answer of one of the lists (PAGE_LIST, EVENT_LIST, VIEW_LIST).
     */
    byte[] requestList(String template) throws Exception {
        // Needs the access token set by the login; CoreTasks.fetch turns a null answer into an
        // empty array before parsing.
        JSONObject body = appBody();
        body.put("accessToken", AppContext.accessToken);
        return post(template, body);
    }
}
