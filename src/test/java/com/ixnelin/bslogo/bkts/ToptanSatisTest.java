/*
 * Exercises the wholesale sale notice screen: choosing a buyer business by province and name
 * search, adding cases to the items dialog either directly or through the temporary list, sending
 * the notice, and the messages for a rejected notice and for a FRM_LOGO_TRANSFER address where
 * nothing listens. Every dialog control is reached through Ortam.dialogda, which searches the
 * shown dialogs from newest to oldest, so an id stays reachable after further dialogs open.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToptanSatisTest {
    static String metin(int id) {
        return ((TextView) Ortam.dialogda(id)).getText().toString();
    }

    /** Looks a case label up in the products dialog, at once or through the add dialog. */
    static void koliBul(String etiket, boolean hizli) throws Exception {
        ((EditText) Ortam.dialogda(R.id.tsd_barcode_et)).setText(etiket);
        ((RadioButton) Ortam.dialogda(R.id.tsd_koli_rd)).setChecked(true);
        ((CheckBox) Ortam.dialogda(R.id.tsd_hizli_ekle_chck)).setChecked(hizli);
        // The tests expect a checked hizli box to add the case at once, and an unchecked one to
        // hold its rows in ts_temp_list until ts_temp_ekle_btn is pressed.
        Ortam.dialogda(R.id.tsd_urun_bul_btn).performClick();
        Ortam.bekle();
    }

    /** The sale screen with the business Anadolu Kimya, found among İzmir's. */
    static toptan_satis_bildirim ac() throws Exception {
        MainActivity main = Ortam.ana();
        main.findViewById(R.id.Mal_Satis_Bildirimleri_btn).performClick();
        toptan_satis_bildirim satis = Ortam.sonraki(main);
        ((Spinner) satis.findViewById(R.id.isletme_il_spnr)).setSelection(2);
        ((EditText) satis.findViewById(R.id.ts_isletme_gln_et)).setText("Anadolu");
        // Position 2 of the province spinner is chosen just before; the search shows a dialog of
        // matches, and clicking its first row is expected to fill the name field and
        // secili_isletme_gln.
        satis.findViewById(R.id.isletme_ara_btn).performClick();
        Ortam.satir((ListView) Ortam.dialogda(R.id.isletmeler_dialog_list), 0).performClick();
        return satis;
    }

    static void gonder(toptan_satis_bildirim satis, String belgeNo) throws Exception {
        ((EditText) satis.findViewById(R.id.ts_belgeno_et)).setText(belgeNo);
        // The document number is set again on each send, so the same number can be sent twice to
        // get a rejection.
        satis.findViewById(R.id.ts_onayla_btn).performClick();
        Ortam.bekle();
    }

    @Test
    public void satis_bildirimi_gonderilir() throws Exception {
        toptan_satis_bildirim satis = ac();
        Spinner il = satis.findViewById(R.id.isletme_il_spnr);
        assertEquals(3, il.getAdapter().getCount());
        assertEquals("İzmir", il.getSelectedItem());
        assertEquals(1, ((ListView) Ortam.dialogda(R.id.isletmeler_dialog_list)).getAdapter().getCount());
        assertEquals("Anadolu Kimya A.Ş.", ((EditText) satis.findViewById(R.id.ts_isletme_gln_et)).getText().toString());
        assertEquals("8680000000024", satis.secili_isletme_gln);

        satis.findViewById(R.id.ts_eklenen_btn).performClick();
        koliBul("KOL-001", true);
        // tsd_byks1_tv2 holds the running serial count: 3 after the first case, and 5 once the
        // second case is added from the temporary list.
        assertEquals("3", metin(R.id.tsd_byks1_tv2));
        koliBul("KOL-001", true);
        // Scanning the same case a second time is refused with a toast.
        assertEquals("Aynı ürün daha önce eklenmiş.", ShadowToast.getTextOfLatestToast());
        koliBul("KOL-002", false);
        assertEquals(2, ((ListView) Ortam.dialogda(R.id.ts_temp_list)).getAdapter().getCount());
        Ortam.dialogda(R.id.ts_temp_ekle_btn).performClick();
        assertEquals("5", metin(R.id.tsd_byks1_tv2));

        ((EditText) satis.findViewById(R.id.ts_aciklama_et)).setText("Kasa & palet");
        gonder(satis, "SAT-1");
        assertEquals("Bildirim kaydedildi. İşlem no: 4, seri sayısı: 5", metin(R.id.message_tv));
        // The description with an ampersand must reach the server's ws.ISLEM row unchanged, and
        // all five serials must be stored in BKTS_TEMP under fiche type 2 and the document number.
        assertEquals(1, Ortam.say("SELECT COUNT(*) FROM ws.ISLEM WHERE DOCUMENT_NUMBER = ? AND RETURN_NOTE = ?", "SAT-1", "Kasa & palet"));
        assertEquals(5, Ortam.say("SELECT COUNT(*) FROM dbo.BKTS_TEMP WHERE FICHETYPE = ? AND FICHENO = ? AND KAREKOD IN (?, ?, ?, ?, ?)",
                2, "SAT-1", "0108690000000011210001011727053110LOT-A1", "0108690000000011210001021727053110LOT-A1",
                "0108690000000011210001031727053110LOT-A1", "0108690000000028210002011728061510LOT-B1",
                "0108690000000028210002021728061510LOT-B1"));
    }

    @Test
    public void reddedilen_bildirim_ve_logo_hatasi_bildirilir() throws Exception {
        toptan_satis_bildirim satis = ac();
        satis.findViewById(R.id.ts_eklenen_btn).performClick();
        koliBul("KOL-002", true);
        gonder(satis, "SAT-1");
        // The second send of SAT-1 is refused by the server, and BKTS_TEMP still holds only the
        // two rows from the first send.
        gonder(satis, "SAT-1");
        assertEquals("Bildirim gönderilemedi: Bu belge daha önce bildirilmiş.", metin(R.id.message_tv));
        assertEquals(2, Ortam.say("SELECT COUNT(*) FROM dbo.BKTS_TEMP WHERE FICHENO = ?", "SAT-1"));

        // Pointing FRM_LOGO_TRANSFER at a port where nothing listens shows that a failed transfer
        // still leaves the notice saved and only adds a toast.
        satis.FRM_LOGO_TRANSFER = Ortam.KAPALI;
        gonder(satis, "SAT-2");
        assertEquals("Bildirim kaydedildi. İşlem no: 5, seri sayısı: 2", metin(R.id.message_tv));
        assertEquals("Veriler Logoya gönderilemedi.", ShadowToast.getTextOfLatestToast());
    }
}
