/*
 * Covers two screens started from MainActivity: the production notice, which opens the scan screen
 * and builds an approval XML, and the GTIN definition screen for the item list from
 * FRM_LOGO_TRANSFER, including the toast shown when that list cannot be fetched.
 */
package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UretimVeGtinTest {
    MainActivity main;

    @Before
    public void ac() throws Exception {
        main = Ortam.ana();
    }

    @Test
    public void uretim_ekrani_ve_tarayici_acilir() throws Exception {
        main.findViewById(R.id.uretim_bildirim_btn).performClick();
        // The production button starts two screens, the scan class first; taking its intent here
        // leaves uretim_bildirim as the next one for Ortam.sonraki.
        Intent tarayici = shadowOf(main).getNextStartedActivity();
        assertEquals(scan.class.getName(), tarayici.getComponent().getClassName());
        uretim_bildirim uretim = Ortam.sonraki(main);
        // The XML is checked at its first serial and at its closing tags, so both the start and
        // the end of the list must be built.
        assertTrue(uretim.onay_xml.contains("<serialNumber>001711</serialNumber>"));
        assertTrue(uretim.onay_xml.contains("<serialNumber>001800</serialNumber></productList></carrier></transfer>"));
    }

    /** Picks the item by "CODE -- NAME", types a GTIN and saves it. */
    static void kaydet(logo_malzeme_gtin_tanimlama ekran, String secim, String gtin) throws Exception {
        // The item-click listener is invoked directly with null views and position 0, in the way a
        // pick from the dropdown would be reported.
        AutoCompleteTextView malzeme = ekran.findViewById(R.id.l_gtin_malzeme_et);
        malzeme.setText(secim);
        malzeme.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) ekran.findViewById(R.id.l_gtin_et)).setText(gtin);
        ekran.findViewById(R.id.l_gtin_kaydet_btn).performClick();
        Ortam.bekle();
    }

    @Test
    public void logo_malzemesine_gtin_tanimlanir() throws Exception {
        main.findViewById(R.id.logo_gtin_tanimlama_btn).performClick();
        logo_malzeme_gtin_tanimlama ekran = Ortam.sonraki(main);
        ListView list = ekran.findViewById(R.id.logo_gtin_malzeme_list);
        assertEquals(3, list.getAdapter().getCount());

        // Opened from MainActivity, this save is expected to leave the result code at
        // RESULT_CANCELED, unlike the same save in YeniBildirimTest.
        kaydet(ekran, "M-002 -- Kükürt WP 5 kg", "08690000000028");
        assertEquals("M-002", ((TextView) ekran.findViewById(R.id.l_malzeme_kodu_tv)).getText().toString());
        assertEquals("08690000000028", Ortam.metin(Ortam.satir(list, 1), R.id.l_gtin_item_gtin_tv));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ekran).getResultCode());
    }

    @Test
    public void malzemeler_alinamazsa_bildirilir() throws Exception {
        // The closed address is stored in FRM_TB before the click, so the new screen uses it from
        // the start; the failed fetch is expected to close the progress dialog and show a toast.
        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LOGO_TRANSFER = ?", new Object[] {Ortam.KAPALI});
        main.findViewById(R.id.logo_gtin_tanimlama_btn).performClick();
        Ortam.sonraki(main);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Malzemeler alınamadı.", ShadowToast.getTextOfLatestToast());
    }
}
