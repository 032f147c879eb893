/*
 * Activity whose click handler is empty, so clicks on views using it do nothing.
 */
package com.obbenix.base.func.body;

import android.view.View;

import com.obbenix.base.common.active.BaseActivity;

public class BodyTestActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
