/*
 * Shared constants for the push layer: log tags, and success and failure codes and messages.
 */
package com.obbenix.h5.push.core;

public interface IConsts {
    String TAG_PUSH = "application.push";
    String TAG = "com.obbenix.h5";
    int SUCCESS_CODE = 0;
    int FAILED_CODE = -1;
    String SUCCESS_MSG = "success";
    String FAILED_MSG = "failed";

    interface ActivityResultCode {
    }
}
