/*
 * Runs SQL against one SQLite database file through SQLiteOpenHelper. The statements in
 * DbFactory.SCHEMA are created on first open at version 1. Each update or query opens the
 * database, runs one statement with bound arguments, and closes the helper in finally.
 */
package com.obbenix.base.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbenix.base.common.database.intf.IDBCallback;

/**
 * 一个 SQLite 库；每次操作打开、用完关闭，参数都按绑定值传入
 */
public class DbEngine {
    private final SQLiteOpenHelper helper;

    public DbEngine(Context context, String name) {
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : DbFactory.SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void update(String sql, Object... args) {
        try {
            helper.getWritableDatabase().execSQL(sql, args);
        } finally {
            helper.close();
        }
    }

    public Object query(String sql, IDBCallback callback, Object... args) throws Exception {
        // Query arguments are bound as strings; a null argument stays null, while a number such as
        // 5 becomes "5".
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, params)) {
            // The callback must read everything it needs from the cursor here, because the cursor
            // and the database are closed as soon as it returns.
            return callback.extractData(new UtilCursor(cursor));
        } finally {
            helper.close();
        }
    }
}
