/*
 * Implements IConsts but declares no members of its own.
 */
package com.obbenix.im.push;

import com.obbenix.h5.push.core.IConsts;

public class HuaweiPushService implements IConsts {
}
