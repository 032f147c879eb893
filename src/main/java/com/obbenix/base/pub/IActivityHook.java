package com.obbenix.base.pub;

import android.content.Intent;

/**
 * Receives the result of an activity that a helper started through BaseActivity.
 */
public interface IActivityHook {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
