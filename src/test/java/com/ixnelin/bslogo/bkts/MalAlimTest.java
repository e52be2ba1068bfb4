/*
 * Drives the goods-receipt screens opened from MainActivity: listing receipts for a fixed date
 * range, narrowing the list by a document number that is scanned through ScanActivity, opening a
 * receipt's items, and clearing the list for an empty range. The @Before step opens a fresh list
 * screen for each test, and listeyiAc is reused by YeniBildirimTest.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servis.Sunucu;

@RunWith(RobolectricTestRunner.class)
public class MalAlimTest {
    mal_alim_bildirimleri liste;

    /** The receipt list from the main screen, for 01.12.2026 to 10.12.2026. */
    static mal_alim_bildirimleri listeyiAc() throws Exception {
        MainActivity main = Ortam.ana();
        main.findViewById(R.id.Mal_Alim_Bildirimleri_btn).performClick();
        mal_alim_bildirimleri liste = Ortam.sonraki(main);
        // The range fields are written directly in yyyy-MM-dd form and must be set before
        // bildirimler_getir_btn is pressed, since the fetch runs on that click.
        liste.tarih1_servis = "2026-12-01";
        liste.tarih2_servis = "2026-12-10";
        return liste;
    }

    @Before
    public void ac() throws Exception {
        liste = listeyiAc();
    }

    @Test
    public void bildirimler_tarih_araliginda_listelenir_belge_no_daraltir() throws Exception {
        // A note holding an apostrophe is written on the server for the second receipt, and row 1
        // must show it unchanged in bil_iade_tv.
        Sunucu.hazirla("UPDATE ws.ISLEM SET RETURN_NOTE = ? WHERE DOCUMENT_NUMBER = ?", "Müşteri'nin iadesi", "IRS-1002").executeUpdate();
        ListView list = liste.findViewById(R.id.bildirimler_list);
        liste.findViewById(R.id.bildirimler_getir_btn).performClick();
        Ortam.bekle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("IRS-1001", Ortam.metin(Ortam.satir(list, 0), R.id.bil_belgeno_tv));
        assertEquals("Anadolu Kimya A.Ş.", Ortam.metin(Ortam.satir(list, 0), R.id.bil_frm_adi_tv));
        assertEquals("01.12.2026", Ortam.metin(Ortam.satir(list, 0), R.id.bil_belge_tarihi_tv));
        assertEquals("Müşteri'nin iadesi", Ortam.metin(Ortam.satir(list, 1), R.id.bil_iade_tv));

        EditText belge_no = liste.findViewById(R.id.belge_no_et);
        liste.findViewById(R.id.kamera_btn).performClick();
        // The camera button is expected to start ScanActivity for a result; receiveResult then
        // returns the same EXTRA_TEXT shape ScanActivity sends, and the text should land in
        // belge_no_et.
        Intent tarama = shadowOf(liste).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), tarama.getComponent().getClassName());
        shadowOf(liste).receiveResult(tarama, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, "IRS-1002"));
        assertEquals("IRS-1002", belge_no.getText().toString());

        // Fetching again with a document number in the field is expected to narrow the list to
        // that one receipt.
        liste.findViewById(R.id.bildirimler_getir_btn).performClick();
        Ortam.bekle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ege Zirai İlaç Ltd.", Ortam.metin(Ortam.satir(list, 0), R.id.bil_frm_adi_tv));
    }

    @Test
    public void bildirim_detayi_ve_urun_adi() throws Exception {
        ListView list = liste.findViewById(R.id.bildirimler_list);
        liste.findViewById(R.id.bildirimler_getir_btn).performClick();
        Ortam.bekle();
        // Ortam.sonraki builds the detail screen from the intent the row click started, so it
        // receives whatever the list put into that intent.
        Ortam.satir(list, 0).performClick();
        mal_alim_bildirim_detay detay = Ortam.sonraki(liste);

        ListView kalemler = detay.findViewById(R.id.bildirim_detay_list);
        assertEquals(5, kalemler.getAdapter().getCount());
        View kalem = Ortam.satir(kalemler, 0);
        assertEquals("08690000000011", Ortam.metin(kalem, R.id.mbd_barkod_tv));
        assertEquals("KOL-001", Ortam.metin(kalem, R.id.mbd_koli_tv));
        assertEquals("PLT-001", Ortam.metin(kalem, R.id.mbd_palet_tv));
        assertEquals("31.05.2027", Ortam.metin(kalem, R.id.mbd_skt_tv));
        // Clicking an item is expected to look the product name up in a background task and show
        // it as a toast, hence the wait.
        kalem.performClick();
        Ortam.bekle();
        assertEquals("Bakır Oksiklorür 1 kg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bos_aralik_onceki_listeyi_temizler() throws Exception {
        liste.findViewById(R.id.bildirimler_getir_btn).performClick();
        Ortam.bekle();
        // An empty second range must empty the adapter rather than leave the first fetch's rows in
        // place.
        liste.tarih1_servis = "2025-01-01";
        liste.tarih2_servis = "2025-01-31";
        liste.findViewById(R.id.bildirimler_getir_btn).performClick();
        Ortam.bekle();
        assertEquals(0, ((ListView) liste.findViewById(R.id.bildirimler_list)).getAdapter().getCount());
    }
}
