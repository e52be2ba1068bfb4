/*
 * Checks MainActivity's start-up against the Sunucu database: the firm name and business list
 * load, a failed business download keeps the older rows and retries the data version on the next
 * start, and a device whose licence was switched off on the server loses its firm row. Each test
 * builds MainActivity through Robolectric and calls Ortam.bekle, so the app's AsyncTasks and their
 * main-thread results have finished before the local SQLite tables are read.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servis.Sunucu;

@RunWith(RobolectricTestRunner.class)
public class BaslangicTest {
    @Test
    public void firma_adi_ve_isletmeler_yuklenir() throws Exception {
        MainActivity main = Ortam.ana();

        assertEquals(Ortam.FIRMA, ((TextView) main.findViewById(R.id.frm_adi_tv)).getText().toString());
        // Both counts read the app's own database through Ortam.yerel, so they show what the data
        // check wrote rather than what the screen displays.
        assertEquals(4, Ortam.yerel().rawQuery("SELECT * FROM ISLETMELER", null).getCount());
        assertEquals(1, Ortam.yerel().rawQuery("SELECT * FROM DATA_KONTROL WHERE data_kontrol = ?", new String[] {"2026-12-01.1"}).getCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void isletmeler_indirilemezse_eskileri_kalir_surum_yeniden_denenir() throws Exception {
        Ortam.ana();
        // A newer version on the server, together with a dropped isletme_adres column, makes the
        // business download fail; the old rows and the old version row are expected to stay, so
        // the next start tries again.
        Sunucu.hazirla("UPDATE dbo.DATA_KONTROL SET data_kontrol = ?", "2026-12-15.1").executeUpdate();
        Sunucu.hazirla("ALTER TABLE dbo.BKTS_ISLETMELER DROP COLUMN isletme_adres").executeUpdate();
        Robolectric.buildActivity(MainActivity.class).setup();
        Ortam.bekle();
        assertEquals(4, Ortam.yerel().rawQuery("SELECT * FROM ISLETMELER", null).getCount());
        assertEquals(1, Ortam.yerel().rawQuery("SELECT * FROM DATA_KONTROL WHERE data_kontrol = ?", new String[] {"2026-12-01.1"}).getCount());

        // Adding the column back lets the third start finish the download, after which the newer
        // version row is expected.
        Sunucu.hazirla("ALTER TABLE dbo.BKTS_ISLETMELER ADD COLUMN isletme_adres VARCHAR(200)").executeUpdate();
        Robolectric.buildActivity(MainActivity.class).setup();
        Ortam.bekle();
        assertEquals(1, Ortam.yerel().rawQuery("SELECT * FROM DATA_KONTROL WHERE data_kontrol = ?", new String[] {"2026-12-15.1"}).getCount());
    }

    @Test
    public void kapatilan_cihaz_firma_bilgisini_siler() throws Exception {
        Ortam.hazirla("cihaz-kapali", true);
        // FRM_AP set to 0 on the server row for this device id is expected to make the app delete
        // its local firm row and close.
        Sunucu.hazirla("UPDATE dbo.FRM_TAKIP SET FRM_LISANS = ?, FRM_AP = ?", "cihaz-kapali", 0).executeUpdate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ortam.bekle();

        assertEquals(0, Ortam.yerel().rawQuery("SELECT * FROM FRM_TB", null).getCount());
        assertTrue(main.isFinishing());
    }
}
