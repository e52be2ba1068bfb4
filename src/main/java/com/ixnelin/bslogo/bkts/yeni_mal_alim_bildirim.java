/*
 * Loads the item rows of one transaction from the BKTS SOAP service, shows their counts, and turns
 * them into a transfer XML document grouped by pallet and case labels. onCreate reads local
 * settings through GET_INFO and starts BKU_GELEN_BILDIRIMLER_DETAY. Its onPostExecute fills the
 * two shared lists and calls xml_olustur, which builds onay_xml and starts a chain:
 * LOGO_GTIN_GETIR, then BKU_GET_PRODUCT_NAME, then a dialog listing each distinct GTIN. The send
 * button posts onay_xml through BKU_SET_BILDIRIM. When that call returns a response,
 * logo_temp_insert writes the rows to a temp table through the transfer service. Each task runs
 * only from the previous one's onPostExecute, so every step sees the lists the step before it
 * filled.
 */
package com.ixnelin.bslogo.bkts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds all state for the screen in activity fields. The AsyncTasks below read and replace these
 * fields in place instead of passing results to each other.
 */
public class yeni_mal_alim_bildirim extends Activity {
    /**
     * Opens the local SQLite store that GET_INFO reads the firm settings from.
     */
    veritabani dbHelper;

    /**
     * Firm settings loaded by GET_INFO. They stay null if FRM_TB has no rows.
     */
    String FRM_KEY, FRM_GLN, FRM_LOGO_DB, FRM_LOGO_FRM, FRM_LOGO_TRANSFER, FRM_BKTS_DB;

    /**
     * Header values of the notification, copied from the launching intent. onay_xml stays empty
     * until xml_olustur has run, so a send pressed before the detail load finishes posts an empty
     * string.
     */
    String ID_TRANSACTION, DOCUMENT_NUMBER, DOCUMENT_DATE, SENDER,
            RECEIVER, COMPANY_NAME, onay_xml = "";

    /**
     * bku_barkod_array has one row per distinct GTIN, with keys TBSBARKOD, TBSNAME, LOGONAME,
     * LOGOCODE and LOGOLOGICALREF; the lookup tasks fill these and the dialog adapter shows them.
     * bildirimler_detay_array has one row per item returned by TransactionDetailList.
     */
    ArrayList<HashMap<String, Object>> bku_barkod_array = new ArrayList<HashMap<String, Object>>(),
            bildirimler_detay_array = new ArrayList<HashMap<String, Object>>();

    /**
     * The distinct barcodes in order of first appearance. They seed bku_barkod_array.
     */
    ArrayList<String> bku_barkod_array_temp = new ArrayList<String>();

    /**
     * The list, adapter and dialog are rebuilt by each call of logo_gtin_kontrol. They are shown
     * only once BKU_GET_PRODUCT_NAME completes.
     */
    private ListView logo_gtin_list;
    private logo_gtin_adapter logo_gtin_item;
    Dialog logo_gtin_dialog;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yeni_mal_alim_bildirimi);
        dbHelper = new veritabani(yeni_mal_alim_bildirim.this);

        // Must run before any task starts, because the tasks read the FRM_* fields for keys, table
        // names and the transfer endpoint.
        GET_INFO();

        // The intent must carry every key read here. DOCUMENT_NUMBER and COMPANY_NAME are
        // dereferenced with toString below, so an intent without them fails in onCreate.
        Bundle data = getIntent().getExtras();
        ID_TRANSACTION = data.getString("ID_TRANSACTION");
        DOCUMENT_NUMBER = data.getString("DOCUMENT_NUMBER");
        DOCUMENT_DATE = data.getString("DOCUMENT_DATE");
        SENDER = data.getString("SENDER");
        RECEIVER = data.getString("RECEIVER");
        COMPANY_NAME = data.getString("COMPANY_NAME");

        TextView frm = (TextView) findViewById(R.id.bildirim_frm_adi);
        TextView no = (TextView) findViewById(R.id.ymb_belgeno_tv);
        TextView tarih = (TextView) findViewById(R.id.ymb_tarih_tv);
        no.setText(DOCUMENT_NUMBER.toString());

        // Shows a year-month-day date as day.month.year. Any text that does not parse is shown
        // exactly as received.
        try {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat templateFormat = new SimpleDateFormat("dd.MM.yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sourceFormat.parse(DOCUMENT_DATE));
            tarih.setText(templateFormat.format(cal.getTime()));
        } catch (Exception e) {
            tarih.setText(DOCUMENT_DATE);
        }

        frm.setText(COMPANY_NAME.toString());

        /*IdTransaction'a göre alınan bildirim detayını almak için*/
        new BKU_GELEN_BILDIRIMLER_DETAY().execute(ID_TRANSACTION);


        ((Button) findViewById(R.id.yb_urunler_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hands the transaction id to mal_alim_bildirim_detay so that screen can load its
                // own item view.
                Intent i = new Intent(getApplicationContext(), mal_alim_bildirim_detay.class);
                Bundle data = new Bundle();
                data.putString("ID_TRANSACTION", ID_TRANSACTION.toString());
                i.putExtras(data);
                startActivity(i);
            }
        });

        ((Button) findViewById(R.id.yb_bildirim_gonder_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends whatever onay_xml holds at the moment of the click.
                new BKU_SET_BILDIRIM().execute();
            }
        });
    }


    /**
     * Runs on the calling thread. If FRM_TB has several rows, the loop leaves the fields holding
     * the last row's values.
     */
    public void GET_INFO() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String query = "SELECT FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB FROM FRM_TB";
        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) {
            FRM_KEY = c.getString(c.getColumnIndex("FRM_KEY")).toString();
            FRM_GLN = c.getString(c.getColumnIndex("FRM_GLN")).toString();
            FRM_LOGO_DB = c.getString(c.getColumnIndex("FRM_LOGO_DB")).toString();
            FRM_LOGO_FRM = c.getString(c.getColumnIndex("FRM_LOGO_FRM")).toString();
            FRM_LOGO_TRANSFER = c.getString(c.getColumnIndex("FRM_LOGO_TRANSFER")).toString();
            FRM_BKTS_DB = c.getString(c.getColumnIndex("FRM_BKTS_DB")).toString();
        }
        c.close();

    }


    /*SQL metnine eklenen değerlerdeki tek tırnakları kaçırmak için*/
    private String sql_metin(Object deger) {
        // Doubles single quotes so a value can sit inside a quoted SQL literal. For example O'Neil
        // becomes O''Neil. A null argument becomes the text null.
        return String.valueOf(deger).replace("'", "''");
    }


    /*XML metnine eklenen değerlerdeki özel karakterleri kaçırmak için*/
    private String xml_metin(Object deger) {
        // Escapes HTML-special characters such as ampersand, angle brackets and quotes, so the
        // value can be placed inside an XML attribute or element.
        return TextUtils.htmlEncode(String.valueOf(deger));
    }


    /*Liste detayını almak için*/
    public class BKU_GELEN_BILDIRIMLER_DETAY extends AsyncTask<String, Void, Void> {
        /**
         * Keeps a progress dialog open from onPreExecute until onPostExecute dismisses it, on both
         * success and failure.
         */
        private ProgressDialog dialog = new ProgressDialog(yeni_mal_alim_bildirim.this);
        String sonuc;

        protected void onPreExecute() {
            this.dialog.setMessage("Veriler Alınıyor...");
            this.dialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(String... params) {
            try {
                String ENDPOINT = servis_adresleri.BKTS,
                        NAMESPACE = "http://service-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE",
                        METHOD_NAME = "TransactionDetailList",
                        SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_TransactionDetailList";

                PropertyInfo IdTransaction = new PropertyInfo();
                IdTransaction.setName("IdTransaction");
                // params[0] is the transaction id passed by onCreate.
                IdTransaction.setValue(params[0]);
                IdTransaction.setType(String.class);

                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                soapObject.addProperty(IdTransaction);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = soapObject;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);

                HttpTransportSE transport = new HttpTransportSE(ENDPOINT);
                transport.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    // Sends basic authentication with the Base64 of the user:password text.
                    // BKU_GET_PRODUCT_NAME and BKU_SET_BILDIRIM build the same header.
                    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes())));
                    transport.call(SOAP_ACTION, envelope, headerList);
                    // sonuc is set only when the call succeeds. Otherwise it stays null and
                    // parsing fails in onPostExecute.
                    sonuc = mal_alim_bildirimleri.json(envelope.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }

        protected void onPostExecute(Void myVoid) {
            // A null or non-array sonuc makes the JSONArray constructor throw, which leads to the
            // toast. Every listed key must be present in each object or get throws. JSON null
            // values become the text null through toString.
            try {
                ArrayList<String> temp = new ArrayList<>();
                // Empties the list in place so a repeated run does not append to old rows.
                bildirimler_detay_array.removeAll(bildirimler_detay_array);
                JSONArray jsonArray = new JSONArray(sonuc);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("BARKOD", jsonObject.get("BARKOD").toString());
                    map.put("SERIAL_NUMBER", jsonObject.get("SERIAL_NUMBER").toString());
                    map.put("LOT_NUMBER", jsonObject.get("LOT_NUMBER").toString());
                    map.put("KAREKOD", jsonObject.get("KAREKOD").toString());
                    map.put("CARRIER_LABEL1", jsonObject.get("CARRIER_LABEL1").toString());
                    map.put("CARRIER_LABEL2", jsonObject.get("CARRIER_LABEL2").toString());
                    map.put("PRODUCTION_DATE", jsonObject.get("PRODUCTION_DATE").toString());
                    map.put("EXPIRATION_DATE", jsonObject.get("EXPIRATION_DATE").toString());
                    map.put("NAME", "");
                    temp.add(jsonObject.get("BARKOD").toString());
                    bildirimler_detay_array.add(map);
                }

                /*Temp listeye barkodları doldurup tekrar edenleri ayıklıyorum*/
                bku_barkod_array_temp = (ArrayList<String>) temp.stream().distinct().collect(Collectors.toList());

                // Creates placeholder rows with empty names and codes. The two lookup tasks
                // replace each row at the same index, so the dialog positions stay aligned with
                // this order.
                bku_barkod_array = new ArrayList<>();
                /* Tbsbarkod listesi; ad ve kod alanları boş başlıyor */
                for (int i = 0; i < bku_barkod_array_temp.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("TBSBARKOD", bku_barkod_array_temp.get(i).toString());
                    map.put("TBSNAME", "");
                    map.put("LOGONAME", "");
                    map.put("LOGOCODE", "");
                    map.put("LOGOLOGICALREF", "");
                    bku_barkod_array.add(map);
                }

                // Builds onay_xml here, after both lists are filled, and starts the lookup chain
                // with its own progress dialog.
                xml_olustur();

                TextView byks = (TextView) findViewById(R.id.byks_tv);
                // Shows the number of item rows received, duplicates included.
                byks.setText(Integer.valueOf(bildirimler_detay_array.size()).toString());
                this.dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                Toast.makeText(yeni_mal_alim_bildirim.this, "Bildirim detayı alınamadı.", Toast.LENGTH_LONG).show();
                this.dialog.dismiss();
            }
            super.onPostExecute(myVoid);
        }
    }


    /**
     * Builds the carrier part of the transfer XML from bildirimler_detay_array and counts the
     * serial numbers written. It reads only the lists, so it must run after they are filled.
     */
    private void xml_olustur() {
        ArrayList<String> palet_etiketleri = new ArrayList<>();
        for (int i = 0; i <= bildirimler_detay_array.size() - 1; i++)
            palet_etiketleri.add(bildirimler_detay_array.get(i).get("CARRIER_LABEL1").toString());

        // Removes repeated pallet labels and keeps the first occurrence. It iterates over a
        // snapshot and drops the last copy each time a value still appears twice. For example A,
        // B, A, A becomes A, B, A at the first A, then A, B at the second A.
        for (Object temp : palet_etiketleri.toArray()) {
            if (palet_etiketleri.indexOf(temp) != palet_etiketleri.lastIndexOf(temp)) {
                palet_etiketleri.remove(palet_etiketleri.lastIndexOf(temp));
            }
        }

        int sayac = 0;
        String carrier_xml = "";
        for (int i = 0; i <= palet_etiketleri.size() - 1; i++) {
            // Rows whose CARRIER_LABEL1 was JSON null carry the text null. Their cases are written
            // without a surrounding pallet element.
            if (!palet_etiketleri.get(i).toString().equals("null")) {
                carrier_xml += "<carrier carrierLabel=\"" + xml_metin(palet_etiketleri.get(i)) + "\" containerType=\"P\">";
            }
            // Collects the case labels of the rows on this pallet and deduplicates them in the
            // same way as the pallet labels.
            ArrayList<String> koli_etiketleri = new ArrayList<>();
            for (int j = 0; j <= bildirimler_detay_array.size() - 1; j++) {
                if (palet_etiketleri.get(i).toString().equals(bildirimler_detay_array.get(j).get("CARRIER_LABEL1"))) {
                    koli_etiketleri.add(bildirimler_detay_array.get(j).get("CARRIER_LABEL2").toString());
                }

            }

            for (Object temp : koli_etiketleri.toArray()) {
                if (koli_etiketleri.indexOf(temp) != koli_etiketleri.lastIndexOf(temp)) {
                    koli_etiketleri.remove(koli_etiketleri.lastIndexOf(temp));
                }
            }

            for (int j = 0; j <= koli_etiketleri.size() - 1; j++) {

                String serial_no = "";

                // The case's productList takes GTIN, lot and dates from the first matching row
                // only. The break keeps a second opening tag from being written.
                for (int l_1 = 0; l_1 <= bildirimler_detay_array.size() - 1; l_1++) {
                    if (koli_etiketleri.get(j).equals(bildirimler_detay_array.get(l_1).get("CARRIER_LABEL2"))) {
                        carrier_xml += "<carrier carrierLabel=\"" + xml_metin(bildirimler_detay_array.get(l_1).get("CARRIER_LABEL2")) + "\" containerType=\"C\"><productList GTIN=\"" + xml_metin(bildirimler_detay_array.get(l_1).get("BARKOD")) + "\" lotNumber=\"" + xml_metin(bildirimler_detay_array.get(l_1).get("LOT_NUMBER")) + "\" productionDate=\"" + xml_metin(bildirimler_detay_array.get(l_1).get("PRODUCTION_DATE")) + "\" expirationDate=\"" + xml_metin(bildirimler_detay_array.get(l_1).get("EXPIRATION_DATE")) + "\" >";
                        break;
                    }
                }

                // Adds one serialNumber for every detail row carrying this case label, and counts
                // each one. For example, cases of three and two rows give sayac 5.
                for (int l_1 = 0; l_1 <= bildirimler_detay_array.size() - 1; l_1++) {
                    if (koli_etiketleri.get(j).equals(bildirimler_detay_array.get(l_1).get("CARRIER_LABEL2"))) {
                        serial_no += "<serialNumber>" + xml_metin(bildirimler_detay_array.get(l_1).get("SERIAL_NUMBER")) + "</serialNumber>";
                        sayac += 1;
                    }
                }
                carrier_xml += serial_no + "</productList>" + "</carrier>";
            }
            // Closes the pallet element only when one was opened above, so the tags stay balanced.
            if (!palet_etiketleri.get(i).toString().equals("null")) {
                carrier_xml += "</carrier>";
            }
        }

        // Wraps the carriers with header fields. The actionType is fixed to P and the note to
        // Mobil.
        onay_xml = "<?xml version=\"1.0\" encoding=\"utf-16\"?>" +
                "<transfer xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                "<sender>" + SENDER.toString() + "</sender>" +
                "<receiver>" + RECEIVER.toString() + "</receiver>" +
                "<key>" + FRM_KEY.toString() + "</key>" +
                "<actionType>P</actionType>" +
                "<documentNumber>" + xml_metin(DOCUMENT_NUMBER) + "</documentNumber>" +
                "<documentDate>" + DOCUMENT_DATE + "</documentDate>" +
                "<note>Mobil</note>" +
                carrier_xml +
                "</transfer>";

        TextView byks1 = (TextView) findViewById(R.id.byks1_tv);
        // Shows how many serial numbers went into the XML. The count can differ from the row count
        // shown in byks_tv.
        byks1.setText(Integer.valueOf(sayac).toString());

        logo_gtin_kontrol();

    }


    /*Dialog box için listeyi doldurmak için*/
    private void logo_gtin_kontrol() {
        // Creates a new dialog each time it is called, including the rerun from onActivityResult.
        // The adapter reads bku_barkod_array live, so it reflects whatever the tasks write.
        logo_gtin_dialog = new Dialog(yeni_mal_alim_bildirim.this);
        logo_gtin_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        logo_gtin_dialog.setContentView(R.layout.logo_gtin_kontrol_dialog);

        logo_gtin_list = (ListView) logo_gtin_dialog.findViewById(R.id.logo_gtin_kontrol_dialog_list);
        logo_gtin_list.setClipToPadding(false);
        logo_gtin_item = new logo_gtin_adapter(getApplicationContext());
        logo_gtin_list.setAdapter(logo_gtin_item);

        // The dialog is not shown here. BKU_GET_PRODUCT_NAME shows it after both lookups finish.
        new LOGO_GTIN_GETIR().execute();
    }


    public class LOGO_GTIN_GETIR extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(yeni_mal_alim_bildirim.this);
        String sonuc;

        protected void onPreExecute() {
            this.dialog.setMessage("Veriler Alınıyor...");
            this.dialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(String... params) {
            try {

                // Sends one request per distinct barcode. A row is changed only when the query
                // returns matches, so a barcode without a match keeps empty LOGO fields.
                for (int i = 0; i <= bku_barkod_array.size() - 1; i++) {
                    String ENDPOINT = FRM_LOGO_TRANSFER.toString(), NAMESPACE = "http://LogoTransferService", METHOD_NAME = "GetSqlDataJson", SOAP_ACTION = "http://LogoTransferService/ILogoTransferService/GetSqlDataJson";

                    DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar cal = Calendar.getInstance();
                    // The crypto value is the uppercase hex MD5 of today's date on the device, in
                    // day.month.year form. It is recomputed inside the loop, so a run that crosses
                    // midnight switches to the new day.
                    String date = dateFormat.format(cal.getTime());
                    String crypto = "", hexa = "0123456789ABCDEF";
                    char[] hexaChars = hexa.toCharArray();

                    try {
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        md.update(date.getBytes());
                        byte[] digest = md.digest();
                        char[] hexChars = new char[digest.length * 2];
                        // Splits each digest byte into two hex digits. For example byte -89 masks
                        // to 167, which is 0xA7, so it writes A then 7. Sixteen bytes give 32
                        // characters.
                        for (int l = 0; l < digest.length; l++) {
                            int v = digest[l] & 0xff;
                            hexChars[l * 2] = hexaChars[v >>> 4];
                            hexChars[l * 2 + 1] = hexaChars[v & 0xf];
                        }

                        for (int l = 0; l <= hexChars.length - 1; l++)
                            crypto += hexChars[l];

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    PropertyInfo logo_info = new PropertyInfo();
                    logo_info.setName("crypto");
                    logo_info.setValue(crypto.toString());
                    logo_info.setType(String.class);

                    PropertyInfo sql_info = new PropertyInfo();
                    sql_info.setName("sqlquery");
                    // Builds the table name from the settings, so a database X and a firm 001 give
                    // X.DBO.LG_001_ITEMS. The barcode goes into a LIKE pattern with quotes
                    // doubled, so percent or underscore characters in it would act as wildcards.
                    sql_info.setValue("SELECT LOGICALREF,NAME,CODE,STGRPCODE AS GTIN FROM " + FRM_LOGO_DB.toString() + ".DBO.LG_" + FRM_LOGO_FRM + "_ITEMS WHERE STGRPCODE LIKE '" + sql_metin(bku_barkod_array.get(i).get("TBSBARKOD")) + "' ");
                    sql_info.setType(String.class);

                    SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                    soapObject.addProperty(logo_info);
                    soapObject.addProperty(sql_info);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.bodyOut = soapObject;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObject);

                    HttpTransportSE transport = new HttpTransportSE(ENDPOINT);
                    transport.debug = true;
                    try {
                        transport.call(SOAP_ACTION, envelope);
                        sonuc = envelope.getResponse().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // bu barkodun yanıtı yok; önceki barkodunki okunmaz
                        continue;
                    }

                    // A response that is not a JSON array throws here. The outer catch then ends
                    // the loop for all remaining barcodes.
                    JSONArray jsonArray = new JSONArray(sonuc);

                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("TBSBARKOD", jsonObject.get("GTIN").toString());
                        map.put("TBSNAME", "");
                        map.put("LOGONAME", jsonObject.get("NAME").toString());
                        map.put("LOGOCODE", jsonObject.get("CODE").toString());
                        map.put("LOGOLOGICALREF", jsonObject.get("LOGICALREF").toString());
                        // Replacing at index i keeps list size and order. When several items
                        // match, the last JSON row is the one that stays. TBSBARKOD takes the GTIN
                        // the query returned.
                        bku_barkod_array.remove(i);
                        bku_barkod_array.add(i, map);
                    }

                }

            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }

        protected void onPostExecute(Void myVoid) {
            try {
                this.dialog.dismiss();
                // Starts the name lookup only after this loop has finished writing
                // bku_barkod_array, so both tasks never change it at the same time.
                new BKU_GET_PRODUCT_NAME().execute();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
            }
            super.onPostExecute(myVoid);
        }
    }


    public class BKU_GET_PRODUCT_NAME extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(yeni_mal_alim_bildirim.this);
        String sonuc;

        protected void onPreExecute() {
            this.dialog.setMessage("Veriler Alınıyor...");
            this.dialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(String... params) {
            try {
                // Asks the BKTS service for the product name of each barcode. A failed call leaves
                // that row unchanged and moves to the next one.
                for (int i = 0; i <= bku_barkod_array.size() - 1; i++) {

                    String ENDPOINT = servis_adresleri.BKTS, NAMESPACE = "http://service-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE", METHOD_NAME = "GetProductName", SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_GetProductName";

                    PropertyInfo gtin_info = new PropertyInfo();
                    gtin_info.setName("GTIN");
                    gtin_info.setValue(bku_barkod_array.get(i).get("TBSBARKOD").toString());
                    gtin_info.setType(String.class);

                    SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                    soapObject.addProperty(gtin_info);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.bodyOut = soapObject;
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObject);

                    HttpTransportSE transport = new HttpTransportSE(ENDPOINT);
                    transport.debug = true;

                    try {
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes())));
                        transport.call(SOAP_ACTION, envelope, headerList);

                        String cevap = "";
                        try {
                            cevap = envelope.getResponse().toString();
                            // Turns the response's printed form into quoted key-value text. For
                            // example anyType{A=x; B=y; } becomes {'A':'x','B':'y'} with a leading
                            // space. If getResponse throws, the name becomes empty.
                            cevap = cevap.toString().replace("=", "':'");
                            cevap = cevap.toString().replace("; ", "','");
                            cevap = cevap.toString().replace("anyType", " ");
                            cevap = cevap.toString().replace("','}", "'}");
                            cevap = cevap.toString().replace("{", "{'");
                        } catch (Exception e) {

                        }

                        sonuc = cevap.toString();

                        // Rebuilds the row from its current values, so only TBSNAME changes. The
                        // codes written by LOGO_GTIN_GETIR are kept.
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("TBSBARKOD", bku_barkod_array.get(i).get("TBSBARKOD").toString());
                        map.put("TBSNAME", sonuc.toString());
                        map.put("LOGONAME", bku_barkod_array.get(i).get("LOGONAME").toString());
                        map.put("LOGOCODE", bku_barkod_array.get(i).get("LOGOCODE").toString());
                        map.put("LOGOLOGICALREF", bku_barkod_array.get(i).get("LOGOLOGICALREF").toString());
                        bku_barkod_array.remove(i);
                        bku_barkod_array.add(i, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }

        protected void onPostExecute(Void myVoid) {
            try {
                logo_gtin_dialog.show();
                // Setting the adapter again makes the list reread bku_barkod_array after both
                // background loops have changed it.
                logo_gtin_list.setAdapter(logo_gtin_item);
                this.dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                this.dialog.dismiss();
            }
            super.onPostExecute(myVoid);
        }
    }


    /**
     * Reads bku_barkod_array directly instead of keeping its own copy, so its count and rows
     * always match the current list.
     */
    class logo_gtin_adapter extends BaseAdapter {
        private Context mContext;

        public logo_gtin_adapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return bku_barkod_array.size();
        }

        public Object getItem(int position) {
            return bku_barkod_array.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            try {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reuses a recycled row view when one is given and inflates a new one otherwise.
                // The texts and the listener are set again every time, so a reused view never
                // shows another row's data.
                if (v == null)
                    v = vi.inflate(R.layout.logo_gtin_kontrol_dialog_item, null);


                TextView tbsname = (TextView) v.findViewById(R.id.logo_gtin_kontrol_item_tbsname_tv);
                TextView tbsbarkod = (TextView) v.findViewById(R.id.logo_gtin_kontrol_item_tbsbarkod_tv);
                TextView logoname = (TextView) v.findViewById(R.id.logo_gtin_kontrol_item_logoname_tv);
                TextView logocode = (TextView) v.findViewById(R.id.logo_gtin_kontrol_item_logocode_tv);

                tbsname.setText(bku_barkod_array.get(position).get("TBSNAME").toString());
                tbsbarkod.setText(bku_barkod_array.get(position).get("TBSBARKOD").toString());
                logoname.setText(bku_barkod_array.get(position).get("LOGONAME").toString());
                logocode.setText(bku_barkod_array.get(position).get("LOGOCODE").toString());


                // A long press opens logo_malzeme_gtin_tanimlama with mode 2 and this row's
                // barcode, under request code 1, which onActivityResult checks. Returning false
                // leaves the long press unconsumed.
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View view) {
                        Intent i = new Intent(getApplicationContext(), logo_malzeme_gtin_tanimlama.class);
                        Bundle data = new Bundle();
                        data.putString("DURUM", "2");
                        data.putString("GETSTR", bku_barkod_array.get(position).get("TBSBARKOD").toString());
                        i.putExtras(data);
                        startActivityForResult(i, 1);
                        return false;
                    }
                });

            } catch (Exception e) {
            }

            return v;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the mapping screen reports success, the dialog is rebuilt and both lookups run
        // again, so the new mapping appears in the list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            logo_gtin_dialog.dismiss();
            logo_gtin_kontrol();
        }
    }


    /**
     * Shows text in a dialog with no title, which its button closes. It is used to report the send
     * result.
     */
    public void message_box(String text) {
        final Dialog message_dialog = new Dialog(this);
        message_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        message_dialog.setContentView(R.layout.message_box);

        TextView message = (TextView) message_dialog.findViewById(R.id.message_tv);
        Button btn = (Button) message_dialog.findViewById(R.id.message_btn);

        message.setText(text.toString());
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                message_dialog.dismiss();
            }
        });
        message_dialog.show();
    }

    public class logo_temp_insert extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(yeni_mal_alim_bildirim.this);
        String sonuc;

        protected void onPreExecute() {
            this.dialog.setMessage("Veriler Logoya Gönderiliyor...");
            this.dialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(String... params) {
            try {
                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                Calendar cal = Calendar.getInstance();
                // Today's date in day.month.year form. It serves both as the DATE column value and
                // as the MD5 input for crypto.
                String dt = dateFormat.format(cal.getTime());

                String subquery = "";

                // Joins one SELECT per item row into a single statement. Two rows give SELECT
                // g1,doc,k1,1,d UNION SELECT g2,doc,k2,1,d. UNION drops rows that are fully
                // identical. With no item rows the statement has no SELECT part.
                for (int i = 0; i <= bildirimler_detay_array.size() - 1; i++) {
                    if (subquery.toString().equals("")) {
                        subquery = "  SELECT '" + sql_metin(bildirimler_detay_array.get(i).get("BARKOD")) + "','" + sql_metin(DOCUMENT_NUMBER.toString()) + "','" + sql_metin(bildirimler_detay_array.get(i).get("KAREKOD")) + "','1','" + dt.toString() + "'  ";
                    } else {
                        subquery = subquery + " UNION SELECT  '" + sql_metin(bildirimler_detay_array.get(i).get("BARKOD")) + "','" + sql_metin(DOCUMENT_NUMBER.toString()) + "','" + sql_metin(bildirimler_detay_array.get(i).get("KAREKOD")) + "','1','" + dt.toString() + "'    ";
                    }

                }

                String ENDPOINT = FRM_LOGO_TRANSFER.toString(), NAMESPACE = "http://LogoTransferService", METHOD_NAME = "GetSqlDataJson", SOAP_ACTION = "http://LogoTransferService/ILogoTransferService/GetSqlDataJson";

                String crypto = "", hexa = "0123456789ABCDEF";
                char[] hexaChars = hexa.toCharArray();

                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(dt.getBytes());
                    byte[] digest = md.digest();
                    char[] hexChars = new char[digest.length * 2];
                    for (int i = 0; i < digest.length; i++) {
                        int v = digest[i] & 0xff;
                        hexChars[i * 2] = hexaChars[v >>> 4];
                        hexChars[i * 2 + 1] = hexaChars[v & 0xf];
                    }

                    for (int i = 0; i <= hexChars.length - 1; i++)
                        crypto += hexChars[i];

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }


                PropertyInfo logo_info = new PropertyInfo();
                logo_info.setName("crypto");
                logo_info.setValue(crypto.toString());
                logo_info.setType(String.class);

                PropertyInfo sql_info = new PropertyInfo();
                sql_info.setName("sqlquery");
                // Inserts GTIN, document number, KAREKOD, fiche type 1 and today's date into
                // BKTS_TEMP of the configured database. The statement goes through the same
                // GetSqlDataJson method that is used for queries.
                sql_info.setValue(" INSERT INTO [" + FRM_BKTS_DB + "].[dbo].[BKTS_TEMP] (GTIN,FICHENO,KAREKOD,FICHETYPE,[DATE])   " + subquery.toString());
                sql_info.setType(String.class);

                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                soapObject.addProperty(logo_info);
                soapObject.addProperty(sql_info);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = soapObject;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);

                HttpTransportSE transport = new HttpTransportSE(ENDPOINT);
                transport.debug = true;
                try {
                    transport.call(SOAP_ACTION, envelope);
                    sonuc = envelope.getResponse().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }

        protected void onPostExecute(Void myVoid) {
            try {
                // sonuc stays null when the call or building the request failed. That is the only
                // case reported to the user.
                if (sonuc == null) {
                    Toast.makeText(yeni_mal_alim_bildirim.this, "Veriler Logoya gönderilemedi.", Toast.LENGTH_LONG).show();
                }
                this.dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
            }
            super.onPostExecute(myVoid);
        }
    }


    public class BKU_SET_BILDIRIM extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(yeni_mal_alim_bildirim.this);
        /**
         * sonuc holds the rewritten response. hata holds the exception message when the call
         * fails.
         */
        String sonuc, hata;

        protected void onPreExecute() {
            this.dialog.setMessage("Veriler Alınıyor...");
            this.dialog.show();
            super.onPreExecute();
        }

        protected Void doInBackground(String... params) {
            try {

                String ENDPOINT = servis_adresleri.BKTS, METHOD_NAME = "SendXMLNotification_Wholesaler", NAMESPACE = "http://service-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE", SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_SendXMLNotification_Wholesaler";

                PropertyInfo xmlinfo = new PropertyInfo();
                xmlinfo.setName("XMLText");
                xmlinfo.setValue(onay_xml.toString());
                xmlinfo.setType(String.class);

                SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME);
                soapObject.addProperty(xmlinfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = soapObject;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);

                HttpTransportSE transport = new HttpTransportSE(ENDPOINT);
                transport.debug = true;

                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes())));
                    transport.call(SOAP_ACTION, envelope, headerList);

                    String cevap = "";
                    try {
                        // Rewrites the response in the same way as BKU_GET_PRODUCT_NAME. If
                        // getResponse throws after a successful call, sonuc becomes an empty
                        // string instead of null.
                        cevap = envelope.getResponse().toString();
                        cevap = cevap.toString().replace("=", "':'");
                        cevap = cevap.toString().replace("; ", "','");
                        cevap = cevap.toString().replace("anyType", " ");
                        cevap = cevap.toString().replace("','}", "'}");
                        cevap = cevap.toString().replace("{", "{'");
                    } catch (Exception e) {

                    }

                    sonuc = cevap.toString();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Keeps the exception message for the failure dialog, so the user sees why the
                    // send failed.
                    hata = e.getMessage();
                }

            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }

        protected void onPostExecute(Void myVoid) {
            try {
                /* Logo'ya yalnız servisin kabul ettiği bildirim aktarılır */
                if (sonuc == null) {
                    message_box("Bildirim gönderilemedi: " + hata);
                } else {
                    message_box(sonuc.toString());
                    new logo_temp_insert().execute();
                }
                this.dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                this.dialog.dismiss();
            }
            super.onPostExecute(myVoid);
        }
    }


}
