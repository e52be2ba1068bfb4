/*
 * Starts a barcode scan through ZXing's IntentIntegrator as soon as the screen is created, then
 * hands the scanned text back to its caller under Intent.EXTRA_TEXT and closes.
 */
package com.ixnelin.bslogo.bkts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/* Bir kod okutur ve metnini Intent.EXTRA_TEXT olarak geri verir */
public class ScanActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        // The scan subclass is used as the camera screen, and orientation is left unlocked so the
        // scanner can turn with the device.
        integrator.setCaptureActivity(scan.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // With no contents, for example after a cancelled scan, no result is set, so the caller
        // gets the default RESULT_CANCELED; finish runs either way.
        if (result != null && result.getContents() != null) {
            setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, result.getContents()));
        }
        finish();
    }
}
