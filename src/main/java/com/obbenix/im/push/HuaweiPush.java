/*
 * Implements IMsgPush with empty bodies. Constructing it only keeps the context; reInit, login and
 * getToken do nothing, and sendRegTokenToServer only writes a log line.
 */
package com.obbenix.im.push;

import android.content.Context;
import android.util.Log;

import com.obbenix.h5.push.IMsgPush;

public class HuaweiPush implements IMsgPush {


    private Context context;

    @Override
    public void reInit() {
    }

    @Override
    public void login(long userID) {

    }


    private static final String ACTION_SUFFIX_CLOSE = ".action.service.close";

    public HuaweiPush(Context context) {
        this.context=context;
    }


    private void getToken(Context context) {
    }

    private void sendRegTokenToServer(String token) {
        Log.i("ContentValues", "sending token to server.");
    }
}
