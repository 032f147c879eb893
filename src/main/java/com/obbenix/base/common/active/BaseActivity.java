/*
 * Lets helpers receive the result of an activity they start. A hook passed to addHook is queued,
 * then bound to the request code of the next startActivityForResult. It is called once when
 * onActivityResult arrives for that code, and then the binding is removed.
 */
package com.obbenix.base.common.active;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obbenix.base.pub.IActivityHook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hook added before startActivityForResult gets that request's result once, then is dropped.
 */
public class BaseActivity extends AppCompatActivity {
    private final List<IActivityHook> newHooks = new ArrayList<>();
    private final Map<Integer, List<IActivityHook>> hooks = new HashMap<>();

    public void addHook(IActivityHook hook) {
        if (!newHooks.contains(hook)) {
            newHooks.add(hook);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (!newHooks.isEmpty()) {
            // The queue is copied before it is cleared, so the bound list is unaffected; a second
            // start with the same request code replaces the earlier list.
            hooks.put(requestCode, new ArrayList<>(newHooks));
            newHooks.clear();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // remove makes each hook fire at most once per request; a result for a code with no bound
        // hooks only reaches super.
        List<IActivityHook> list = hooks.remove(requestCode);
        if (list != null) {
            for (IActivityHook hook : list) {
                hook.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
