/*
 * Declares an empty public class with no fields or methods.
 */
package com.obbenix.im.activity;

public class TabInfos {
}
