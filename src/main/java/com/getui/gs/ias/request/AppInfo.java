/*
 * Immutable app fields, copied once from an AppInfoBuilder; only getters follow.
 */
package com.getui.gs.ias.request;

/**
 * The app fields sent with page uploads; built by AppInfoBuilder.
 */
public class AppInfo {
    private final String appId;
    private final String gicId;
    private final String sdkVersion;
    private final long appVersionCode;

    /**
     * Reads the builder's fields directly, so the builder must be filled before this runs; later
     * builder changes do not reach this object.
     */
    AppInfo(AppInfoBuilder builder) {
        appId = builder.appId;
        gicId = builder.gicId;
        sdkVersion = builder.sdkVersion;
        appVersionCode = builder.appVersionCode;
    }

    public String getAppId() {
        return appId;
    }

    public String getGicId() {
        return gicId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }
}
