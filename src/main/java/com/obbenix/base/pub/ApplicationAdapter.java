/*
 * Holds the values an application supplies to BaseApplication through intAdapter. Only the server
 * URL has a getter, and BaseApplication.onCreate passes it to Constant.buildURL at start-up.
 */
package com.obbenix.base.pub;

/**
 * What an application tells the base: its server and its background images.
 */
public class ApplicationAdapter {
    private String serverUrl;
    private int backgroundResource;
    private int guideBackgroundResource;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public void setGuideBackgroundResource(int guideBackgroundResource) {
        this.guideBackgroundResource = guideBackgroundResource;
    }
}
