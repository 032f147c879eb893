package com.obbenix.h5.x5.webview.wendu;

/**
 * Answers one page call: complete ends it, setProgressData answers and keeps it open.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
