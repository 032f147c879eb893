/*
 * Checks ParamUtils, a singleton that stores named items at two levels chosen by the boolean flag.
 * True and false keep separate values for the same name, a second set replaces the first, and
 * removing an item at one level leaves the other level untouched.
 */
package com.obbenix.base.common.storage;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamUtilsTest {
    @Test
    public void setGetRemoveAtTwoLevels() throws Exception {
        ParamUtils p = ParamUtils.getInstance();
        p.setItem(true, "k", "sys1");
        p.setItem(false, "k", "user");
        p.setItem(true, "k", "sys2");   // replaces, one row per name
        assertEquals("sys2", p.getItem(true, "k"));
        assertEquals("user", p.getItem(false, "k"));

        p.removeItem(true, "k");
        assertNull(p.getItem(true, "k"));
        assertEquals("user", p.getItem(false, "k"));
        assertNull(p.getItem(false, "x' or '1'='1"));   // names are bound values, not SQL
    }
}
