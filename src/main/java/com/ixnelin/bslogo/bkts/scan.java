package com.ixnelin.bslogo.bkts;

import com.journeyapps.barcodescanner.CaptureActivity;

/* Uygulamanın kamera ekranı: kütüphanenin tarama ekranı */
public class scan extends CaptureActivity {
}
