package com.obbenix.h5.x5.webview;

/**
 * A signal from the page, posted on EventBus.
 */
public class WebEventMessage {
    private final int eventCode;

    public WebEventMessage(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
