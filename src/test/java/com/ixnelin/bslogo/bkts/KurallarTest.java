/*
 * Checks the licence-date rule through FRM_LBI: a date before or equal to today leads to the
 * device check, and a later date passes lisans_kontrol.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KurallarTest {
    /**
     * Formats today shifted by fark days as dd.MM.yyyy, the same format Ortam.hazirla writes
     * FRM_LBI in; gun(-1) is yesterday.
     */
    static String gun(int fark) {
        Calendar gun = Calendar.getInstance();
        gun.add(Calendar.DATE, fark);
        return new SimpleDateFormat("dd.MM.yyyy").format(gun.getTime());
    }

    @Test
    public void lisans_tarihi_gecmis_veya_bugun_ise_cihaz_sorulur() throws Exception {
        Ortam.hazirla("cihaz-1", true);
        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LBI = ?", new Object[] {gun(-1)});
        Robolectric.buildActivity(MainActivity.class).setup();
        // With yesterday's date the start is expected to show a dialog holding the device id that
        // Ortam.hazirla set.
        assertEquals("cihaz-1", ((TextView) Ortam.dialogda(R.id.imei_tv)).getText().toString());
        assertEquals(0, MainActivity.lisans_kontrol());

        // Today still gives 0 and tomorrow gives 1, so the boundary day itself counts as expired.
        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LBI = ?", new Object[] {gun(0)});
        assertEquals(0, MainActivity.lisans_kontrol());
        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LBI = ?", new Object[] {gun(1)});
        assertEquals(1, MainActivity.lisans_kontrol());
    }
}
