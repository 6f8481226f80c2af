/*
 * Collects application identity fields through chained setters, each returning this same builder,
 * then passes the builder to the AppInfo constructor in build(). Fields are package-private; any
 * setter left uncalled leaves its field null, or 0 for appVersionCode.
 */
package com.getui.gs.ias.request;

public class AppInfoBuilder {

    String appId;
    String gicId;
    String sdkVersion;
    long appVersionCode;
    String channel;
    String appVersionName;

    public AppInfoBuilder() {
    }

    public AppInfoBuilder withAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AppInfoBuilder withGicId(String gicId) {
        this.gicId = gicId;
        return this;
    }

    public AppInfoBuilder withSdkVersion(String sdkVersion){
        this.sdkVersion = sdkVersion;
        return this;
    }

    public AppInfoBuilder withAppVersionCode(long appVersionCode){
        this.appVersionCode = appVersionCode;
        return this;
    }

    public AppInfoBuilder withChannel(String channel){
        this.channel = channel;
        return this;
    }

    public AppInfoBuilder withAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        return this;
    }

    /**
     * Each call creates a new AppInfo from the builder's current field values.
     */
    public AppInfo build(){
        return new AppInfo(this);
    }
}
