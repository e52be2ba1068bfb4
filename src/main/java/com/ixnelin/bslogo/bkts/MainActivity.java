/*
 * Gates the app on a locally stored license and keeps a local copy of business records in step
 * with a SOAP service. onCreate loads company settings from FRM_TB. If lisans_kontrol finds the
 * stored end date still ahead, wcf_data_kontrol compares the server's data version with
 * DATA_KONTROL, starts wcf_isletmeler to reload ISLETMELER when they differ, and then passes the
 * device id to wcf_sistem_kontrol. Otherwise cihaz shows the device id in a dialog whose button
 * fetches company rows through wcf_lisans_kontrol, and closing that dialog finishes the activity.
 * All four tasks send a date-keyed MD5 token and SQL text to the same GetSqlDataJson operation,
 * then parse the reply as a JSON array on the UI thread.
 */
package com.ixnelin.bslogo.bkts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity {
    /**
     * Helper behind GET_INFO and all four tasks. It must be created in onCreate before GET_INFO
     * queries it.
     */
    private veritabani database;
    /**
     * Static so that the static lisans_kontrol can reach a database. It must be assigned before
     * that method runs, and each new activity instance replaces it.
     */
    private static veritabani licenseDatabase;
    /**
     * Device registration dialog. Its dismiss listener finishes the activity, so dismissing it
     * from wcf_lisans_kontrol ends this screen.
     */
    Dialog cihaz_dialog;
    /**
     * Starts as "" so that setText in onCreate still works when FRM_TB has no rows. The other
     * fields stay null in that case.
     */
    String FRM_ADI = "";
    /**
     * Filled by GET_INFO from the last FRM_TB row.
     */
    String FRM_KEY;
    String FRM_GLN;
    String FRM_LOGO_DB;
    String FRM_LOGO_FRM;
    String FRM_LOGO_TRANSFER;
    String FRM_BKTS_DB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set first, or the findViewById calls below return null.
        setContentView(R.layout.activity_main);
        Button mal_alim_btn = (Button) findViewById(R.id.Mal_Alim_Bildirimleri_btn);
        Button mal_satis_btn = (Button) findViewById(R.id.Mal_Satis_Bildirimleri_btn);
        Button malzeme_gtin_tanimlama_btn = (Button) findViewById(R.id.logo_gtin_tanimlama_btn);
        // Both helpers must exist before GET_INFO and lisans_kontrol run their queries, which is
        // why they are created ahead of those calls.
        database = new veritabani(MainActivity.this);
        licenseDatabase = new veritabani(this);
        GET_INFO();
        TextView frm_adi = (TextView) findViewById(R.id.frm_adi_tv);
        frm_adi.setText(FRM_ADI.toString());
        // A result of 1 means the stored end date is still in the future. A result of 0 covers an
        // expired, missing or unparsable date, and it sends the user to device registration
        // instead of syncing.
        if (lisans_kontrol() == 1) {
            wcf_data_kontrol as = new wcf_data_kontrol();
            // The tasks start one another in turn: data version check, optional business reload,
            // then system check.
            as.execute();
        } else {
            cihaz();
        }

        mal_alim_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent New = new Intent(getApplicationContext(), mal_alim_bildirimleri.class);
                startActivity(New);
            }
        });
        mal_satis_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent New = new Intent(getApplicationContext(), toptan_satis_bildirim.class);
                startActivity(New);
            }
        });
        Button uretim_btn = (Button) findViewById(R.id.uretim_bildirim_btn);
        uretim_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent New = new Intent(getApplicationContext(), uretim_bildirim.class);
                startActivity(New);
                // The integrator is built on this activity, so the scan is launched from here even
                // though the production screen was just started above it. The scan class is the
                // capture screen, and rotation stays unlocked.
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(scan.class);
                integrator.initiateScan();
            }
        });
        malzeme_gtin_tanimlama_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent New = new Intent(getApplicationContext(), logo_malzeme_gtin_tanimlama.class);
                Bundle New_paketle = new Bundle();
                // Fixed extras read by the definition screen: DURUM set to "1" and an empty
                // GETSTR.
                New_paketle.putString("DURUM", "1");
                New_paketle.putString("GETSTR", "");
                New.putExtras(New_paketle);
                startActivity(New);
            }
        });
    }


    /**
     * Copies company settings from FRM_TB into the fields. With several rows the last one wins,
     * and with none the fields keep their previous values. A NULL column makes getString return
     * null and toString throw, so every selected column must hold text.
     */
    public void GET_INFO() {

        SQLiteDatabase db = database.getWritableDatabase();
        Cursor kontrol = db.rawQuery("SELECT FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB,FRM_ADI FROM FRM_TB", null);
        while (kontrol.moveToNext()) {
            FRM_KEY = kontrol.getString(kontrol.getColumnIndex("FRM_KEY")).toString();
            FRM_GLN = kontrol.getString(kontrol.getColumnIndex("FRM_GLN")).toString();
            FRM_LOGO_DB = kontrol.getString(kontrol.getColumnIndex("FRM_LOGO_DB")).toString();
            FRM_LOGO_FRM = kontrol.getString(kontrol.getColumnIndex("FRM_LOGO_FRM")).toString();
            FRM_LOGO_TRANSFER = kontrol.getString(kontrol.getColumnIndex("FRM_LOGO_TRANSFER")).toString();
            FRM_BKTS_DB = kontrol.getString(kontrol.getColumnIndex("FRM_BKTS_DB")).toString();
            FRM_ADI = kontrol.getString(kontrol.getColumnIndex("FRM_ADI")).toString();
        }
        kontrol.close();
    }

    /**
     * Returns 1 while the FRM_LBI end date of the last FRM_TB row is in the future, otherwise 0. A
     * parsed date means midnight at the start of that day, so the license counts as expired from
     * the first moment of its end date.
     */
    static int lisans_kontrol() {
        int sonuc = 1;
        SQLiteDatabase db = licenseDatabase.getWritableDatabase();
        Cursor kontrol = db.rawQuery("SELECT FRM_LBI FROM FRM_TB", null);
        String lisans_tarih = "";
        while (kontrol.moveToNext()) {
            lisans_tarih = kontrol.getString(kontrol.getColumnIndex("FRM_LBI")).toString();
        }
        // The cursor is closed before parsing, so an exception from parsing cannot leave it open.
        kontrol.close();
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Calendar lisans_bitis = Calendar.getInstance(); //Veri tabanından alınan lisans bitiş tarihi
        Calendar today = Calendar.getInstance(); //Bugünün tarihi
        // With an empty table or text that does not parse, the exception is swallowed and
        // lisans_bitis keeps the moment it was created. That moment is no later than today's, so
        // the result is 0.
        try {
            lisans_bitis.setTime(formatter.parse(lisans_tarih.toString()));
        } catch (Exception error) {
        }
        Date lisans_bittarih = lisans_bitis.getTime();
        Date bugun = today.getTime();
        // Equal times also count as expired. For example, an end date of today parses to today's
        // midnight, which is at or before now.
        if (lisans_bittarih.getTime() <= bugun.getTime()) {
            sonuc = 0;
        }
        return sonuc;
    }

    /**
     * Shows the registration dialog with this device's id, and wires its button to request the
     * company rows licensed to that id.
     */
    public void cihaz() {
        cihaz_dialog = new Dialog(MainActivity.this);
        cihaz_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cihaz_dialog.setContentView(R.layout.cihaz_kontrol);
        cihaz_dialog.show();
        String imei = "";
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeviceId can throw when phone state permission is missing, and a null result
            // makes toString throw. In both cases the catch branch shows the Android ID instead.
            imei = telephonyManager.getDeviceId();
            if (imei.toString().equals("null")) {
                WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
                WifiInfo info = manager.getConnectionInfo();
                info.getMacAddress();
            }
        } catch (Exception e) {
            imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        TextView imei_tv = (TextView) cihaz_dialog.findViewById(R.id.imei_tv);
        imei_tv.setText(imei.toString());

        LinearLayout kontrol_btn = (LinearLayout) cihaz_dialog.findViewById(R.id.kontrol_btn);
        kontrol_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read again on each press rather than taken from the dialog text.
                String imei = "";
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    imei = telephonyManager.getDeviceId();
                    if (imei.toString().equals("null")) {
                        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
                        WifiInfo info = manager.getConnectionInfo();
                        info.getMacAddress();
                    }
                } catch (Exception e) {
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                (new wcf_lisans_kontrol()).execute(imei.toString());
            }
        });
        // Every dismissal closes the activity, including the one wcf_lisans_kontrol makes after
        // storing rows, even when the reply failed. The user must reopen the screen so that
        // lisans_kontrol can check the new data.
        cihaz_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    finish();
            }
        });

    }


    /**
     * Downloads the server's business table, replaces ISLETMELER with its rows and then records
     * data_kontrol as the local data version. The caller must set data_kontrol before execute.
     * sonuc stays null if the call fails, and the parse then throws.
     */
    public class wcf_isletmeler extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        String sonuc;
        /**
         * Version to store after a successful reload. wcf_data_kontrol sets it from the server row
         * that triggered the download.
         */
        String data_kontrol;

        @Override
        protected void onPostExecute(Void result) {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues degerler;
            try {
                JSONArray ar = new JSONArray(sonuc);
                // Eski işletmeler yenileri ile aynı işlemde silinir; bir satır yazılamazsa hepsi kalır
                db.beginTransaction();
                // An empty reply leaves the old rows in place, but the version below is still
                // stored, so the same version does not trigger another download.
                if (ar.length() > 0) {
                    db.delete("ISLETMELER", null, null);
                }
                // A single ContentValues is reused for every row. Each row puts the same eight
                // keys, so every put overwrites the previous row's value and nothing carries over.
                degerler = new ContentValues();
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject object = ar.getJSONObject(i);
                    degerler.put("isletme_id", object.getString("isletme_id").toString());
                    degerler.put("isletme_tipi", object.getString("isletme_tipi").toString());
                    degerler.put("isletme_adi", object.getString("isletme_adi").toString());
                    degerler.put("isletme_gln", object.getString("isletme_gln").toString());
                    degerler.put("isletme_adres_tipi", object.getString("isletme_adres_tipi").toString());
                    degerler.put("isletme_il", object.getString("isletme_il").toString());
                    degerler.put("isletme_ilce", object.getString("isletme_ilce").toString());
                    degerler.put("isletme_adres", object.getString("isletme_adres").toString());
                    // insertOrThrow raises on a failed row, unlike insert, so the catch skips
                    // setTransactionSuccessful and endTransaction rolls the batch back.
                    db.insertOrThrow("ISLETMELER", null, degerler);
                }
                // Veri sürümü ancak işletmeler yazılınca saklanır; indirme olmazsa sonraki açılışta yeniden denenir
                db.delete("DATA_KONTROL", null, null);
                degerler = new ContentValues();
                degerler.put("data_kontrol", data_kontrol);
                db.insert("DATA_KONTROL", null, degerler);
                db.setTransactionSuccessful();
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
            } finally {
                // Yanıt okunamazsa işlem hiç başlamamış olabilir
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
            // The progress dialog is dismissed only on the path that commits.
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("İşletmeler alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread. It only builds the request and stores the raw reply in sonuc,
         * and the parsing is left to onPostExecute.
         */
        @Override
        protected Void doInBackground(String... arg0) {
            try {
                Calendar takvim = Calendar.getInstance();
                SimpleDateFormat zaman_formatla = new SimpleDateFormat("dd.MM.yyyy");
                // The digest input is the day in dd.MM.yyyy form from the device clock, so the
                // token changes once per local day.
                String tarih = zaman_formatla.format(takvim.getTime());
                MessageDigest mdEnc = null;
                final char[] hexArray = "0123456789ABCDEF".toCharArray();
                String crypto = "";
                // Servis anahtarı: bugünün tarihinin MD5 özeti (büyük harf hex)
                try {
                    mdEnc = MessageDigest.getInstance("MD5");
                    mdEnc.update(tarih.getBytes());
                    byte[] bytes = mdEnc.digest();
                    char[] hexChars = new char[bytes.length * 2];
                    for (int j = 0; j < bytes.length; j++) {
                        // Masking with 0xFF maps a negative byte into 0..255. For example, byte -1
                        // becomes 255 and gives 'F','F', and 0x3A gives '3','A'. The 16-byte MD5
                        // digest yields 32 characters.
                        int v = bytes[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int z = 0; z < hexChars.length; z++)
                        crypto = crypto + hexChars[z];

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                PropertyInfo crypto_ = new PropertyInfo();
                crypto_.setName("crypto");
                crypto_.setValue(crypto.toString());
                crypto_.setType(String.class);
                // SQL text sent as the sqlquery parameter. The reply is read as a JSON array of
                // rows with these column names as keys.
                String sqlquery = " SELECT * " +
                               " FROM [BKTS].[dbo].[BKTS_ISLETMELER] ";
                PropertyInfo sqlquery_ = new PropertyInfo();
                sqlquery_.setName("sqlquery");
                sqlquery_.setValue(sqlquery.toString());
                sqlquery_.setType(String.class);
                SoapObject request = new SoapObject("http://LogoTransferService", "GetSqlDataJson");
                request.addProperty(crypto_);
                request.addProperty(sqlquery_);
                SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sse.bodyOut = request;
                // dotNet makes ksoap2 write the parameters in the encoding that .NET services
                // expect.
                sse.dotNet = true;
                sse.setOutputSoapObject(request);
                HttpTransportSE se = new HttpTransportSE(servis_adresleri.LOGO_MERKEZ);
                // debug keeps the raw request and response text available on the transport.
                se.debug = true;
                try {
                    se.call("http://LogoTransferService/ILogoTransferService/GetSqlDataJson", sse);
                    // sonuc is set only when the call succeeds. Any failure is printed and leaves
                    // it null.
                    sonuc = (sse.getResponse()).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }
    }

    /**
     * Fetches the server's DATA_KONTROL rows and starts a wcf_isletmeler reload for each version
     * that differs from the local one. Once the reply has been handled, it starts
     * wcf_sistem_kontrol with the device id.
     */
    public class wcf_data_kontrol extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        /**
         * Raw JSON reply written by doInBackground, or null if the call failed.
         */
        String sonuc;

        @Override
        protected void onPostExecute(Void result) {

            try {
                JSONArray ar = new JSONArray(sonuc);
                SQLiteDatabase db = database.getWritableDatabase();
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject object = ar.getJSONObject(i);
                    // The local version is read again for each server row, and with several local
                    // rows the last one is compared. An empty table gives "", so any server
                    // version triggers a download.
                    Cursor kontrol = db.rawQuery("SELECT * FROM DATA_KONTROL", null);
                    String data_kontrol = "";
                    while (kontrol.moveToNext()) {
                        data_kontrol = kontrol.getString(kontrol.getColumnIndex("data_kontrol")).toString();

                    }
                    kontrol.close();
                    if (!data_kontrol.equals(object.getString("data_kontrol").toString())) {
                        wcf_isletmeler as_ = new wcf_isletmeler();
                        as_.data_kontrol = object.getString("data_kontrol").toString();
                        // execute returns at once, so the stored version is not yet updated when
                        // the next server row is compared, and the code below does not wait for
                        // the reload.
                        as_.execute();
                    }
                }
                dialog.dismiss();
                String imei = "";
                // Same device id lookup as in cihaz, with the Android ID as the fallback in the
                // catch.
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    imei = telephonyManager.getDeviceId();
                    if (imei.toString().equals("null")) {
                        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
                        WifiInfo info = manager.getConnectionInfo();
                        info.getMacAddress();
                    }
                } catch (Exception e) {
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                wcf_sistem_kontrol sistem_kontrol_ = new wcf_sistem_kontrol();
                // Reached only when the reply parsed. A failed call throws at the JSONArray
                // constructor and skips the system check.
                sistem_kontrol_.execute(imei.toString());
            } catch (Exception e) {
                Log.e("Hata", e.toString());
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("İşletmeler alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                Calendar takvim = Calendar.getInstance();
                SimpleDateFormat zaman_formatla = new SimpleDateFormat("dd.MM.yyyy");
                String tarih = zaman_formatla.format(takvim.getTime());
                MessageDigest mdEnc = null;
                final char[] hexArray = "0123456789ABCDEF".toCharArray();
                String crypto = "";
                // Servis anahtarı: bugünün tarihinin MD5 özeti (büyük harf hex)
                try {
                    mdEnc = MessageDigest.getInstance("MD5");
                    mdEnc.update(tarih.getBytes());
                    byte[] bytes = mdEnc.digest();
                    char[] hexChars = new char[bytes.length * 2];
                    for (int j = 0; j < bytes.length; j++) {
                        int v = bytes[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int z = 0; z < hexChars.length; z++)
                        crypto = crypto + hexChars[z];

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                PropertyInfo crypto_ = new PropertyInfo();
                crypto_.setName("crypto");
                crypto_.setValue(crypto.toString());
                crypto_.setType(String.class);
                String sqlquery = " SELECT * " +
                        " FROM [BKTS].[dbo].[DATA_KONTROL] ";
                PropertyInfo sqlquery_ = new PropertyInfo();
                sqlquery_.setName("sqlquery");
                sqlquery_.setValue(sqlquery.toString());
                sqlquery_.setType(String.class);
                SoapObject request = new SoapObject("http://LogoTransferService", "GetSqlDataJson");
                request.addProperty(crypto_);
                request.addProperty(sqlquery_);
                SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sse.bodyOut = request;
                sse.dotNet = true;
                sse.setOutputSoapObject(request);
                HttpTransportSE se = new HttpTransportSE(servis_adresleri.LOGO_MERKEZ);
                se.debug = true;
                try {
                    se.call("http://LogoTransferService/ILogoTransferService/GetSqlDataJson", sse);
                    sonuc = (sse.getResponse()).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }
    }

    /**
     * Asks the server for company rows whose FRM_LISANS matches the device id, whose FRM_LBI date
     * is still ahead and whose FRM_AP is 1. It then replaces FRM_TB with those rows.
     */
    public class wcf_lisans_kontrol extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        String sonuc;

        @Override
        protected void onPostExecute(Void result) {

            try {
                JSONArray ar = new JSONArray(sonuc);
                SQLiteDatabase db = database.getWritableDatabase();
                // The table is cleared before the loop, and rows are inserted without a
                // transaction. An empty reply therefore leaves no company row, and lisans_kontrol
                // then returns 0 on the next start.
                db.delete("FRM_TB", null, null);
                ContentValues degerler;
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject object = ar.getJSONObject(i);
                    degerler = new ContentValues();
                    degerler.put("FRM_ID", object.getString("FRM_ID").toString());
                    degerler.put("FRM_ADI", object.getString("FRM_ADI").toString());
                    degerler.put("FRM_VN", object.getString("FRM_VN").toString());
                    degerler.put("FRM_GLN", object.getString("FRM_GLN").toString());
                    degerler.put("FRM_KEY", object.getString("FRM_KEY").toString());
                    degerler.put("FRM_LOGO_DB", object.getString("FRM_LOGO_DB").toString());
                    degerler.put("FRM_LOGO_FRM", object.getString("FRM_LOGO_FRM").toString());
                    degerler.put("FRM_LOGO_TRANSFER", object.getString("FRM_LOGO_TRANSFER").toString());
                    degerler.put("FRM_BKTS_DB", object.getString("FRM_BKTS_DB").toString());
                    degerler.put("FRM_LBA", object.getString("FRM_LBA").toString());
                    // Stored as text exactly as sent. lisans_kontrol later parses it with the
                    // dd.MM.yyyy pattern, so another format would read as expired.
                    degerler.put("FRM_LBI", object.getString("FRM_LBI").toString());
                    degerler.put("FRM_LISANS", object.getString("FRM_LISANS").toString());
                    degerler.put("FRM_AP", object.getString("FRM_AP").toString());
                    db.insert("FRM_TB", null, degerler);
                }

                dialog.dismiss();
                // This dismissal fires the dialog's listener and finishes the activity.
                cihaz_dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
                // A failed or unparsable reply also closes the dialog, and with it the activity.
                cihaz_dialog.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Firma bilgileri alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                Calendar takvim = Calendar.getInstance();
                SimpleDateFormat zaman_formatla = new SimpleDateFormat("dd.MM.yyyy");
                String tarih = zaman_formatla.format(takvim.getTime());
                MessageDigest mdEnc = null;
                final char[] hexArray = "0123456789ABCDEF".toCharArray();
                String crypto = "";
                // Servis anahtarı: bugünün tarihinin MD5 özeti (büyük harf hex)
                try {
                    mdEnc = MessageDigest.getInstance("MD5");
                    mdEnc.update(tarih.getBytes());
                    byte[] bytes = mdEnc.digest();
                    char[] hexChars = new char[bytes.length * 2];
                    for (int j = 0; j < bytes.length; j++) {
                        int v = bytes[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int z = 0; z < hexChars.length; z++)
                        crypto = crypto + hexChars[z];

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                PropertyInfo crypto_ = new PropertyInfo();
                crypto_.setName("crypto");
                crypto_.setValue(crypto.toString());
                crypto_.setType(String.class);
                // Single quotes in the id are doubled so that it stays one SQL string literal, for
                // example a'b is sent as 'a''b'. CONVERT style 104 reads FRM_LBI as dd.mm.yyyy,
                // the same layout lisans_kontrol parses.
                String strrr = "SELECT * " +
                        " FROM [BKTS].[dbo].[FRM_TAKIP]" +
                        " WHERE FRM_LISANS LIKE" +
                        " '"+arg0[0].replace("'", "''")+"'"+
                        " AND GETDATE() < CONVERT(datetime,FRM_LBI,104) AND FRM_AP=1";
                PropertyInfo sqlquery_ = new PropertyInfo();
                sqlquery_.setName("sqlquery");
                sqlquery_.setValue(strrr.toString());
                sqlquery_.setType(String.class);
                SoapObject request = new SoapObject("http://LogoTransferService", "GetSqlDataJson");
                request.addProperty(crypto_);
                request.addProperty(sqlquery_);
                SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sse.bodyOut = (Object) request;
                sse.dotNet = true;
                sse.setOutputSoapObject(request);
                HttpTransportSE se = new HttpTransportSE(servis_adresleri.LOGO_MERKEZ);
                se.debug = true;
                try {
                    se.call("http://LogoTransferService/ILogoTransferService/GetSqlDataJson", sse);
                    sonuc = (sse.getResponse()).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }
    }

    /**
     * Reads this device's company rows again. If any row has FRM_AP "0", it clears FRM_TB and
     * finishes the activity, so the next start fails lisans_kontrol and shows the device dialog.
     */
    public class wcf_sistem_kontrol extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        String sonuc;

        @Override
        protected void onPostExecute(Void result) {

            try {
                JSONArray ar = new JSONArray(sonuc);
                SQLiteDatabase db = database.getWritableDatabase();
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject object = ar.getJSONObject(i);
                    // Compared as text, so only the exact string "0" revokes access. Any other
                    // value leaves FRM_TB untouched.
                    if (object.getString("FRM_AP").toString().equals("0")) {
                        db.delete("FRM_TB", null, null);
                        // finish does not stop the loop. The remaining rows are still checked and
                        // the progress dialog is still dismissed.
                        finish();
                    }
                }
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
                cihaz_dialog.dismiss();
            }
            super.onPostExecute(result);
        }


        @Override
        protected void onPreExecute() {
            dialog.setMessage("Firma bilgileri alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                Calendar takvim = Calendar.getInstance();
                SimpleDateFormat zaman_formatla = new SimpleDateFormat("dd.MM.yyyy");
                String tarih = zaman_formatla.format(takvim.getTime());
                MessageDigest mdEnc = null;
                final char[] hexArray = "0123456789ABCDEF".toCharArray();
                String crypto = "";
                // Servis anahtarı: bugünün tarihinin MD5 özeti (büyük harf hex)
                try {
                    mdEnc = MessageDigest.getInstance("MD5");
                    mdEnc.update(tarih.getBytes());
                    byte[] bytes = mdEnc.digest();
                    char[] hexChars = new char[bytes.length * 2];
                    for (int j = 0; j < bytes.length; j++) {
                        int v = bytes[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int z = 0; z < hexChars.length; z++)
                        crypto = crypto + hexChars[z];

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                PropertyInfo crypto_ = new PropertyInfo();
                crypto_.setName("crypto");
                crypto_.setValue(crypto.toString());
                crypto_.setType(String.class);
                // Unlike the wcf_lisans_kontrol query, this one has no expiry or FRM_AP condition,
                // so rows with FRM_AP 0 are returned and can be acted on above.
                String strrr = "SELECT * " +
                        " FROM [BKTS].[dbo].[FRM_TAKIP]" +
                        " WHERE FRM_LISANS LIKE" +
                        " '"+arg0[0].replace("'", "''")+"' ";
                PropertyInfo sqlquery_ = new PropertyInfo();
                sqlquery_.setName("sqlquery");
                sqlquery_.setValue(strrr.toString());
                sqlquery_.setType(String.class);
                SoapObject request = new SoapObject("http://LogoTransferService", "GetSqlDataJson");
                request.addProperty(crypto_);
                request.addProperty(sqlquery_);
                SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sse.bodyOut = (Object) request;
                sse.dotNet = true;
                sse.setOutputSoapObject(request);
                HttpTransportSE se = new HttpTransportSE(servis_adresleri.LOGO_MERKEZ);
                se.debug = true;
                try {
                    se.call("http://LogoTransferService/ILogoTransferService/GetSqlDataJson", sse);
                    sonuc = (sse.getResponse()).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }
    }
}
