package com.obbenix.base.pub;

import java.util.Map;

/**
 * A helper's answer to the page: a map with isOk, msg and data.
 */
public interface JFunction {
    void apply(Map<String, Object> result);
}
