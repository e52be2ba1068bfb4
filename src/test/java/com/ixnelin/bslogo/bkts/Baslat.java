/*
 * Prints what a new install shows on start instead of asserting anything: the two service
 * addresses, then the visible texts of the main window and, if one is open, of the device check
 * dialog.
 */
package com.ixnelin.bslogo.bkts;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start (not in the default test run): MainActivity as a new install runs it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class Baslat {
    @Test
    public void baslat() throws Exception {
        // With firma false no FRM_TB row is written, so the start runs as on a device with no
        // licence yet.
        Ortam.hazirla("cihaz-baslat", false);
        System.out.println("Servisler: " + servis_adresleri.LOGO_MERKEZ + " , " + servis_adresleri.BKTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== Ana ekran");
        yaz(main.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Cihaz kontrol");
            yaz(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth-first and prints each shown TextView with non-empty text; the loop
     * condition also guards the cast, so leaf views end the recursion.
     */
    static void yaz(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            yaz(((ViewGroup) view).getChildAt(i));
        }
    }
}
