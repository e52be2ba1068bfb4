/*
 * Runs a new install, with no local firm row, through the device check dialog: it shows the device
 * id, and pressing kontrol_btn for an id the server refuses leaves FRM_TB empty and closes
 * MainActivity.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LisansTest {
    @Test
    public void yeni_kurulum_cihaz_no_gosterir_lisans_reddedilir() throws Exception {
        Ortam.hazirla("cihaz-yeni", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog cihaz = ShadowDialog.getLatestDialog();
        assertEquals("cihaz-yeni", ((TextView) cihaz.findViewById(R.id.imei_tv)).getText().toString());
        cihaz.findViewById(R.id.kontrol_btn).performClick();
        // Waits for the check's AsyncTask to post its result before FRM_TB is read.
        Ortam.bekle();

        assertEquals(0, Ortam.yerel().rawQuery("SELECT * FROM FRM_TB", null).getCount());
        assertTrue(main.isFinishing());
    }
}
