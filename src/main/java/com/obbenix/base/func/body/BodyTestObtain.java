/*
 * Activity hook whose result callback ignores every request code, result and intent.
 */
package com.obbenix.base.func.body;

import android.content.Intent;

import com.obbenix.base.pub.IActivityHook;

public class BodyTestObtain implements IActivityHook {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
