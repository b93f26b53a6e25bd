package com.mbridge.msdk.foundation.entity;

/**
 * An ad campaign: its id and the name of the app that it promotes.
 */
public class CampaignEx {
    private final String id;
    private final String appName;

    public CampaignEx(String id, String appName) {
        this.id = id;
        this.appName = appName;
    }

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }
}
