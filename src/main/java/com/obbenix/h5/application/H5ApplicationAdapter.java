package com.obbenix.h5.application;

import com.obbenix.h5.x5.webview.AbsCusBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The H5 home page and the extra bridges (namespace -> bridge) that an app registers.
 */
public class H5ApplicationAdapter {
    private final String homePageUrl;
    private final Map<String, AbsCusBridge> cusBridge = new HashMap<>();

    public H5ApplicationAdapter(String homePageUrl) {
        this.homePageUrl = homePageUrl;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public Map<String, AbsCusBridge> getCusBridge() {
        return cusBridge;
    }
}
