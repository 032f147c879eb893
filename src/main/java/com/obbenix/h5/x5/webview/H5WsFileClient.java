/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.obbenix.h5.x5.webview;

public class H5WsFileClient {
}
