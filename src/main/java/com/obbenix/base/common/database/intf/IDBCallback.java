/*
 * Callback for DbEngine.query that turns the result cursor into the query's return value.
 */
package com.obbenix.base.common.database.intf;

import com.obbenix.base.common.database.UtilCursor;

/**
 * 从查询结果中取出数据
 */
public interface IDBCallback {
    Object extractData(UtilCursor ds) throws Exception;
}
