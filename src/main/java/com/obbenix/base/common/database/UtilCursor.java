/*
 * Wraps a Cursor so query callbacks read rows by column name; next advances and reports whether a
 * row exists, and an unknown column throws.
 */
package com.obbenix.base.common.database;

import android.database.Cursor;

/**
 * Cursor 的简单包装
 */
public class UtilCursor {
    private final Cursor cursor;

    public UtilCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean next() {
        return cursor.moveToNext();
    }

    // 列值为 null 时返回 ""
    public String getStringIgnoreNull(String column) {
        String val = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return val == null ? "" : val;
    }
}
