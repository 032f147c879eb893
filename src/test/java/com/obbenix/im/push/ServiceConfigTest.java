/*
 * Writes a ServiceConfig into a Parcel, rewinds it, rebuilds it through CREATOR, and checks that
 * each field survives the round trip.
 */
package com.obbenix.im.push;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigTest {
    @Test
    public void parcelRoundTrip() {
        ServiceConfig c = new ServiceConfig();
        c.icon = 7;
        c.contentText = "运行中";
        c.isShowCloseButton = false;
        c.notifyId = 42;
        Parcel p = Parcel.obtain();
        c.writeToParcel(p, 0);
        // Reading starts where writing ended unless the position is reset to 0.
        p.setDataPosition(0);
        ServiceConfig r = ServiceConfig.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(7, r.icon);
        assertEquals("运行中", r.contentText);
        assertFalse(r.isShowCloseButton);
        // autoStartService is never set here, yet it must read back as true.
        assertTrue(r.autoStartService);
        assertEquals(42, r.notifyId);
    }
}
