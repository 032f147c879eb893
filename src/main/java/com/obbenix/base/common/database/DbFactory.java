/*
 * Opens the system and user databases by name in the application's context; each call builds a new
 * DbEngine, and both files get the same two name/value tables when first created.
 */
package com.obbenix.base.common.database;

import com.obbenix.base.pub.BaseApplication;

/**
 * 系统库 sys.db 与用户库 user.db，放在应用的 databases 目录
 */
public class DbFactory {
    // 两个库共用的表结构
    static final String[] SCHEMA = {
            "create table TB_SYS_PARAM (p_name text, p_val text)",
            "create table TB_US_PARAM (p_name text, p_val text)"
    };

    private DbFactory() {}

    public static DbEngine getSysDb() {
        return new DbEngine(BaseApplication.getApplication(), "sys.db");
    }

    public static DbEngine getUserDb() {
        return new DbEngine(BaseApplication.getApplication(), "user.db");
    }
}
