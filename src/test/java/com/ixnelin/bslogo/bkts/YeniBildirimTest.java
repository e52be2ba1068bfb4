/*
 * Opens a new goods-receipt notice from the first row of the receipt list through its long-press
 * menu, then checks the counts and the GTIN check dialog it shows. Further tests send the notice
 * twice, send with an unreachable FRM_LOGO_TRANSFER address, and define a GTIN from the dialog,
 * which should then refresh the dialog.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YeniBildirimTest {
    yeni_mal_alim_bildirim yeni;

    /** The first receipt of the list, through its long-press menu. */
    @Before
    public void ac() throws Exception {
        mal_alim_bildirimleri liste = MalAlimTest.listeyiAc();
        liste.findViewById(R.id.bildirimler_getir_btn).performClick();
        Ortam.bekle();
        Ortam.satir((ListView) liste.findViewById(R.id.bildirimler_list), 0).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the bildirim_olustur item, as a tap on that
        // entry would do, and Ortam.sonraki builds the screen it starts.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.bildirim_olustur));
        yeni = Ortam.sonraki(liste);
    }

    /**
     * Searched again on each call, so after a refresh the list of the newest dialog holding this
     * id is found.
     */
    static ListView gtinListesi() {
        return Ortam.dialogda(R.id.logo_gtin_kontrol_dialog_list);
    }

    @Test
    public void mal_alim_bildirimi_gonderilir() throws Exception {
        assertEquals("5", ((TextView) yeni.findViewById(R.id.byks_tv)).getText().toString());
        assertEquals("5", ((TextView) yeni.findViewById(R.id.byks1_tv)).getText().toString());
        assertEquals(2, gtinListesi().getAdapter().getCount());
        assertEquals("Bakır Oksiklorür 1 kg", Ortam.metin(Ortam.satir(gtinListesi(), 0), R.id.logo_gtin_kontrol_item_tbsname_tv));
        assertEquals("M-001", Ortam.metin(Ortam.satir(gtinListesi(), 0), R.id.logo_gtin_kontrol_item_logocode_tv));

        // The first send is expected to store five serials under fiche type 1 and the receipt's
        // document number; the second is refused by the server and adds no rows, so the count
        // stays at five.
        yeni.findViewById(R.id.yb_bildirim_gonder_btn).performClick();
        Ortam.bekle();
        assertEquals("Bildirim kaydedildi. İşlem no: 4, seri sayısı: 5",
                ((TextView) Ortam.dialogda(R.id.message_tv)).getText().toString());
        assertEquals(5, Ortam.say("SELECT COUNT(*) FROM dbo.BKTS_TEMP WHERE FICHETYPE = ? AND FICHENO = ?", 1, "IRS-1001"));

        yeni.findViewById(R.id.yb_bildirim_gonder_btn).performClick();
        Ortam.bekle();
        assertEquals("Bildirim gönderilemedi: Bu belge daha önce bildirilmiş.",
                ((TextView) Ortam.dialogda(R.id.message_tv)).getText().toString());
        assertEquals(5, Ortam.say("SELECT COUNT(*) FROM dbo.BKTS_TEMP WHERE FICHENO = ?", "IRS-1001"));
    }

    @Test
    public void logoya_aktarilamazsa_bildirilir() throws Exception {
        // Replacing only this screen's transfer address is expected to make the transfer fail with
        // a toast.
        yeni.FRM_LOGO_TRANSFER = Ortam.KAPALI;
        yeni.findViewById(R.id.yb_bildirim_gonder_btn).performClick();
        Ortam.bekle();
        assertEquals("Veriler Logoya gönderilemedi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gtin_tanimlaninca_kontrol_yenilenir() throws Exception {
        // A long press on row 1 starts the GTIN screen; building that screen from the same request
        // lets its result be handed back to yeni later.
        Ortam.satir(gtinListesi(), 1).performLongClick();
        Intent istek = shadowOf(yeni).getNextStartedActivity();
        logo_malzeme_gtin_tanimlama ekran = Robolectric.buildActivity(logo_malzeme_gtin_tanimlama.class, istek).setup().get();
        Ortam.bekle();

        ekran.findViewById(R.id.l_gtin_kaydet_btn).performClick();
        Ortam.bekle();
        assertEquals("Önce bir malzeme seçin.", ShadowToast.getTextOfLatestToast());
        // The address is swapped for the closed one and then restored, so a failed save is seen to
        // keep the screen open before a working save finishes it with RESULT_OK.
        String adres = ekran.FRM_LOGO_TRANSFER;
        ekran.FRM_LOGO_TRANSFER = Ortam.KAPALI;
        UretimVeGtinTest.kaydet(ekran, "M-002 -- Kükürt WP 5 kg", "08690000000028");
        assertEquals("GTIN kaydedilemedi.", ShadowToast.getTextOfLatestToast());
        assertFalse(ekran.isFinishing());

        ekran.FRM_LOGO_TRANSFER = adres;
        UretimVeGtinTest.kaydet(ekran, "M-002 -- Kükürt WP 5 kg", "08690000000028");
        assertEquals(Activity.RESULT_OK, shadowOf(ekran).getResultCode());
        assertTrue(ekran.isFinishing());
        // Handing the GTIN screen's result intent back to yeni is expected to reload the check
        // dialog, which then shows M-002 on row 1.
        shadowOf(yeni).receiveResult(istek, Activity.RESULT_OK, shadowOf(ekran).getResultIntent());
        Ortam.bekle();
        assertEquals("M-002", Ortam.metin(Ortam.satir(gtinListesi(), 1), R.id.logo_gtin_kontrol_item_logocode_tv));
    }
}
