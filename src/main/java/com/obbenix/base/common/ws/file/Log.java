/*
 * Prints a debug line as "[tag] message" to standard output.
 */
package com.obbenix.base.common.ws.file;

public class Log {
    public static void d(String tag, String msg)
    {
        System.out.println(String.format("[%s] %s", tag, msg));
    }

}
