/*
 * Push service contract: bind a user id, or register again.
 */
package com.obbenix.h5.push;

public interface IMsgPush {
    void login(long userId);

    void reInit();
}
