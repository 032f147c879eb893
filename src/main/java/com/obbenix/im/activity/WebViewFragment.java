/*
 * An AndroidX Fragment subclass that adds no fields or behaviour of its own.
 */
package com.obbenix.im.activity;

import androidx.fragment.app.Fragment;

public class WebViewFragment  extends Fragment {
}
