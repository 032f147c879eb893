package com.obbenix.h5.activity;

/**
 * Carries a shared image's path to the running page.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
