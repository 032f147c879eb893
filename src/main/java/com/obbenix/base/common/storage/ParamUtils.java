/*
 * Stores named string parameters in one of two database tables, picked per call by the sys flag:
 * the system-level table through DbFactory.getSysDb or the user-level one through
 * DbFactory.getUserDb. A single eager instance serves all callers. Each method puts the table name
 * into its SQL and binds the parameter name and value as arguments.
 */
package com.obbenix.base.common.storage;

import com.obbenix.base.common.database.DbEngine;
import com.obbenix.base.common.database.DbFactory;
import com.obbenix.base.common.database.UtilCursor;
import com.obbenix.base.common.database.intf.IDBCallback;

public class ParamUtils {
    public final static String STORE_SYS_LEVEL = "TB_SYS_PARAM";
    public final static String STORE_USER_LEVEL = "TB_US_PARAM";
    private static ParamUtils instance = new ParamUtils();

    private ParamUtils() {}

    public static ParamUtils getInstance()
    {
        return instance;
    }

    /**
     * Deleting every row for the name before inserting makes a write replace earlier values
     * instead of adding a second row; the two statements run as separate updates, so a failed
     * insert leaves the name absent.
     */
    public void setItem(boolean sys, String item, String value) throws Exception {
        DbEngine de = DbFactory.getSysDb();
        String table = STORE_SYS_LEVEL;

        if(!sys)
        {
            table = STORE_USER_LEVEL;
            de = DbFactory.getUserDb();
        }

        String sql = "delete from " + table + " where p_name=?";
        de.update(sql, item);
        sql = "insert into " + table + "(p_name, p_val)values(?, ?)";
        de.update(sql, item, value);
    }

    public String getItem(boolean sys, String item) throws Exception {

        DbEngine  de = DbFactory.getSysDb();
        String table = STORE_SYS_LEVEL;

        if(!sys)
        {
            table = STORE_USER_LEVEL;
            de = DbFactory.getUserDb();
        }

        String sql = "select p_val from " + table + " where p_name=?";
        // Only the first matching row is read; with no row the callback returns null, so an
        // unknown name yields null.
        return (String)de.query(sql, new IDBCallback() {
            @Override
            public Object extractData(UtilCursor ds)
                    throws Exception {
                if(ds.next())
                {
                    return ds.getStringIgnoreNull("p_val");
                }
                return null;
            }
        }, item);
    }


    public void removeItem(boolean sys, String item) throws Exception
    {
        DbEngine  de = DbFactory.getSysDb();
        String table = STORE_SYS_LEVEL;

        if(!sys)
        {
            table = STORE_USER_LEVEL;
            de = DbFactory.getUserDb();
        }

        String sql = "delete from " + table + " where p_name=?";
        de.update(sql, item);
    }
}
