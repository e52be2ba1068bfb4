/*
 * Shows the detail rows of one transaction chosen on an earlier screen. onCreate loads firm
 * settings from the local FRM_TB table and reads ID_TRANSACTION from the intent. It then binds the
 * list view to an adapter that reads the shared bildirimler_detay_array and starts the detail
 * task. That task calls the TransactionDetailList SOAP method in the background, then on the UI
 * thread parses the JSON text into one map per row and reattaches the adapter. Tapping a row
 * starts a task that asks GetProductName for that row's barcode and shows the reply as a toast,
 * while BKU_GET_PRODUCT_NAME fetches a name for every row and stores it under NAME.
 */
package com.ixnelin.bslogo.bkts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class mal_alim_bildirim_detay extends Activity {
    /**
     * Created once in onCreate; the tasks set this same instance on the list view again so it
     * redraws from the current contents of the shared list.
     */
    private bildirimler_detay_adapter bildirim_detay_item;
    ListView bildirim_detay_listview;

    /**
     * The FRM_ values are filled by GET_INFO; ID_TRANSACTION comes from the launching intent and
     * is the only argument sent to the detail task.
     */
    String FRM_KEY, FRM_GLN, FRM_LOGO_DB, FRM_LOGO_FRM, FRM_LOGO_TRANSFER, FRM_BKTS_DB, ID_TRANSACTION;
    private veritabani dbHelper;
    /**
     * Shared row store read by the adapter and written by the tasks: each map holds string values
     * under BARKOD, SERIAL_NUMBER, LOT_NUMBER, KAREKOD, CARRIER_LABEL1, CARRIER_LABEL2,
     * PRODUCTION_DATE, EXPIRATION_DATE and NAME.
     */
    ArrayList<HashMap<String, Object>> bildirimler_detay_array = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mal_alim_bildirim_detay);

        // Must be created before GET_INFO, which opens the database through it.
        dbHelper = new veritabani(this);
        GET_INFO();
        // Expects the launching intent to carry an ID_TRANSACTION string extra.
        ID_TRANSACTION = getIntent().getExtras().getString("ID_TRANSACTION");

        bildirim_detay_listview = (ListView) findViewById(R.id.bildirim_detay_list);
        bildirim_detay_listview.setClipToPadding(false);
        // The adapter inflates rows with the application context it is given here.
        bildirim_detay_item = new bildirimler_detay_adapter(getApplicationContext());
        bildirim_detay_listview.setAdapter(bildirim_detay_item);

        // Started last, so the list view and adapter already exist when the task's onPostExecute
        // rebinds them.
        new BKU_GELEN_BILDIRIMLER_DETAY().execute(ID_TRANSACTION);
    }

    /**
     * Reads every row of FRM_TB and overwrites the fields on each pass, so with several rows the
     * last one wins and with no rows the fields stay null.
     */
    public void GET_INFO() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor rs = db.rawQuery("SELECT FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB FROM FRM_TB", null);
        while (rs.moveToNext()) {
            FRM_KEY = rs.getString(rs.getColumnIndex("FRM_KEY")).toString();
            FRM_GLN = rs.getString(rs.getColumnIndex("FRM_GLN")).toString();
            FRM_LOGO_DB = rs.getString(rs.getColumnIndex("FRM_LOGO_DB")).toString();
            FRM_LOGO_FRM = rs.getString(rs.getColumnIndex("FRM_LOGO_FRM")).toString();
            FRM_LOGO_TRANSFER = rs.getString(rs.getColumnIndex("FRM_LOGO_TRANSFER")).toString();
            FRM_BKTS_DB = rs.getString(rs.getColumnIndex("FRM_BKTS_DB")).toString();

        }
        rs.close();
    }

    /**
     * Each list position maps straight to the same index in bildirimler_detay_array: the count is
     * the list size and the item id is the position itself.
     */
    class bildirimler_detay_adapter extends BaseAdapter {

        private Context mContext;
        public bildirimler_detay_adapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return bildirimler_detay_array.size();
        }

        @Override
        public Object getItem(int arg0) {
            return bildirimler_detay_array.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Any exception while binding is swallowed here, and the view is returned as far as it
            // was filled.
            try {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Recycled views are reused as they are, so every text field below is set on each
                // call to keep a reused row from showing another row's values.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.mal_alim_bildirim_detay_item, null);
                }
                TextView barkod = (TextView) convertView.findViewById(R.id.mbd_barkod_tv);
                TextView koli = (TextView) convertView.findViewById(R.id.mbd_koli_tv);
                TextView palet = (TextView) convertView.findViewById(R.id.mbd_palet_tv);
                TextView skt = (TextView) convertView.findViewById(R.id.mbd_skt_tv);
                TextView uretim = (TextView) convertView.findViewById(R.id.mbd_uretim_tv);

                barkod.setText(bildirimler_detay_array.get(position).get("BARKOD").toString());
                // The box field shows CARRIER_LABEL2 and the pallet field shows CARRIER_LABEL1.
                koli.setText(bildirimler_detay_array.get(position).get("CARRIER_LABEL2").toString());
                palet.setText(bildirimler_detay_array.get(position).get("CARRIER_LABEL1").toString());
                // Year-month-day text is rewritten as day.month.year. The Calendar round trip
                // leaves the value unchanged. If parsing fails, for example on empty text, the
                // catch shows the raw text instead.
                try {
                    DateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat outSDF = new SimpleDateFormat("dd.MM.yyyy");
                    // DateFormat.parse may stop after the pattern, so trailing time text after the
                    // date is ignored rather than rejected.
                    Date date = inSDF.parse(bildirimler_detay_array.get(position).get("EXPIRATION_DATE").toString());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    skt.setText(outSDF.format(cal.getTime()));
                } catch (Exception e) {
                    skt.setText(bildirimler_detay_array.get(position).get("EXPIRATION_DATE").toString());
                }
                // Same conversion and fallback as for the expiry date, applied to the production
                // date.
                try {
                    DateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat outSDF = new SimpleDateFormat("dd.MM.yyyy");
                    Date date = inSDF.parse(bildirimler_detay_array.get(position).get("PRODUCTION_DATE").toString());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    uretim.setText(outSDF.format(cal.getTime()));
                } catch (Exception e) {
                    uretim.setText(bildirimler_detay_array.get(position).get("PRODUCTION_DATE").toString());
                }

                // A new listener is set on every bind and captures the final position, so a
                // recycled view always looks up the row it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new BKU_GET_PRODUCT_NAME_TOAST().execute(bildirimler_detay_array.get(position).get("BARKOD").toString());
                    }
                });

            } catch (Exception e) {

            }
            return convertView;
        }
    }

    /**
     * For each row in the shared list, calls GetProductName with the row's barcode and puts back a
     * copy of the row with the reply text under NAME. onPostExecute then reattaches the adapter so
     * the list redraws. A progress dialog is shown in onPreExecute and dismissed on both paths of
     * onPostExecute.
     */
    public class BKU_GET_PRODUCT_NAME extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(mal_alim_bildirim_detay.this);
        String sonuc;

        @Override
        protected void onPostExecute(Void result) {
            try {
                bildirim_detay_listview.setAdapter(bildirim_detay_item);
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Veriler Alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            try {

                // One SOAP call is made per row, in list order. Removing and re-adding at index i
                // keeps the size and order unchanged, so the loop bound stays valid.
                for (int i = 0; i < bildirimler_detay_array.size(); i++) {

                    final PropertyInfo _GTIN = new PropertyInfo();
                    _GTIN.name = "GTIN";
                    // Sent as the GTIN string parameter.
                    _GTIN.setValue(bildirimler_detay_array.get(i).get("BARKOD").toString());
                    _GTIN.type = PropertyInfo.STRING_CLASS;

                    final String NAMESPACE = "http://soap-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                    final String URL = servis_adresleri.BKTS;
                    final String METHOD_NAME = "GetProductName";
                    final String SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_GetProductName";
                    String resultData = "";
                    final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    request.addProperty(_GTIN);
                    // SOAP 1.1 envelope with .NET-style encoding; the same request is set as the
                    // outgoing body twice, which has the same effect as setting it once.
                    final SoapSerializationEnvelope envolop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                    envolop.setOutputSoapObject(request);
                    envolop.dotNet = true;
                    envolop.setOutputSoapObject(request);

                    HttpTransportSE aht = new HttpTransportSE(URL);
                    aht.debug = true;
                    try {
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        String authorization = "<USERNAME>:<PASSWORD>";
                        // HTTP Basic authentication: the user:password text is Base64-encoded and
                        // sent on every call.
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(authorization.getBytes())));
                        aht.call(SOAP_ACTION, envolop, headerList);
                        try {
                            // Turn the SOAP object text into JSON-like text
                            resultData = envolop.getResponse().toString();
                            // Example trace: a reply printed as anyType{Name=X; } becomes
                            // anyType{Name':'X','} after the first two replacements. Removing
                            // anyType gives " {Name':'X','}", and the last two steps give "
                            // {'Name':'X'}".
                            resultData = resultData.replace("=", "':'");
                            resultData = resultData.replace("; ", "','");
                            resultData = resultData.replace("anyType", " ");
                            try {
                                resultData = resultData.replace("','}", "'}");
                                resultData = resultData.replace("{", "{'");
                            } catch (Exception ex) {

                            }
                        } catch (Exception ex) {

                        }
                        // If getResponse throws, resultData is still "", so the row's NAME becomes
                        // empty text.
                        sonuc = resultData.toString();
                        // The new map copies every field of the old row; a row missing any of
                        // these keys throws here and is skipped by the catch below, keeping its
                        // old map.
                        HashMap<String, Object> item = new HashMap<>();
                        item.put("BARKOD", bildirimler_detay_array.get(i).get("BARKOD").toString());
                        item.put("SERIAL_NUMBER", bildirimler_detay_array.get(i).get("SERIAL_NUMBER").toString());
                        item.put("LOT_NUMBER", bildirimler_detay_array.get(i).get("LOT_NUMBER").toString());
                        item.put("KAREKOD", bildirimler_detay_array.get(i).get("KAREKOD").toString());
                        item.put("CARRIER_LABEL1", bildirimler_detay_array.get(i).get("CARRIER_LABEL1").toString());
                        item.put("CARRIER_LABEL2", bildirimler_detay_array.get(i).get("CARRIER_LABEL2").toString());
                        item.put("PRODUCTION_DATE", bildirimler_detay_array.get(i).get("PRODUCTION_DATE").toString());
                        item.put("EXPIRATION_DATE", bildirimler_detay_array.get(i).get("EXPIRATION_DATE").toString());
                        item.put("NAME", resultData.toString());
                        bildirimler_detay_array.remove(i);
                        bildirimler_detay_array.add(i, item);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }
    }

    /**
     * Fetches the rows of the transaction whose id is passed as the first argument. doInBackground
     * stores the JSON text in sonuc, and onPostExecute rebuilds bildirimler_detay_array from it on
     * the UI thread.
     */
    public class BKU_GELEN_BILDIRIMLER_DETAY extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(mal_alim_bildirim_detay.this);
        String sonuc;

        @Override
        protected void onPostExecute(Void result) {
            try {

                // Removing the list from itself empties it. Because this happens before parsing, a
                // failed parse leaves the list empty or holding only the rows added before the
                // failure.
                bildirimler_detay_array.removeAll(bildirimler_detay_array);
                // sonuc is null when the call failed; the constructor then throws, and the catch
                // shows the failure toast.
                JSONArray jsonArray = new JSONArray(sonuc);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HashMap<String, Object> item = new HashMap<>();
                    // Every key must be present in each object; a missing one throws and ends the
                    // parse at that row.
                    item.put("BARKOD", jsonObject.get("BARKOD").toString());
                    item.put("SERIAL_NUMBER", jsonObject.get("SERIAL_NUMBER").toString());
                    item.put("LOT_NUMBER", jsonObject.get("LOT_NUMBER").toString());
                    item.put("KAREKOD", jsonObject.get("KAREKOD").toString());
                    item.put("CARRIER_LABEL1", jsonObject.get("CARRIER_LABEL1").toString());
                    item.put("CARRIER_LABEL2", jsonObject.get("CARRIER_LABEL2").toString());
                    item.put("PRODUCTION_DATE", jsonObject.get("PRODUCTION_DATE").toString());
                    item.put("EXPIRATION_DATE", jsonObject.get("EXPIRATION_DATE").toString());
                    // NAME starts empty here and is filled only by BKU_GET_PRODUCT_NAME.
                    item.put("NAME", "");
                    bildirimler_detay_array.add(item);
                }

                // Reattaching the adapter makes the list view read the new count and rows.
                bildirim_detay_listview.setAdapter(bildirim_detay_item);

                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                // Shown for any failure in the parse, including a failed call that left sonuc
                // null.
                Toast.makeText(mal_alim_bildirim_detay.this, "Bildirim detayı alınamadı.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Veriler Alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            try {
                final PropertyInfo _IdTransaction = new PropertyInfo();
                _IdTransaction.name = "IdTransaction";
                // The transaction id passed from onCreate, sent as the IdTransaction string
                // parameter.
                _IdTransaction.setValue(arg0[0]);
                _IdTransaction.type = PropertyInfo.STRING_CLASS;

                final String NAMESPACE = "http://soap-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                final String URL = servis_adresleri.BKTS;
                final String METHOD_NAME = "TransactionDetailList";
                final String SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_TransactionDetailList";
                String resultData = "";
                final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty(_IdTransaction);
                final SoapSerializationEnvelope envolop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                envolop.setOutputSoapObject(request);
                envolop.dotNet = true;
                envolop.setOutputSoapObject(request);

                HttpTransportSE aht = new HttpTransportSE(URL);
                aht.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    String authorization = "<USERNAME>:<PASSWORD>";
                    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(authorization.getBytes())));
                    aht.call(SOAP_ACTION, envolop, headerList);
                    // The SOAP answer's rows as JSON text
                    resultData = mal_alim_bildirimleri.json(envolop.getResponse());
                    // Stays null if the call or the conversion throws, because the catch below
                    // only prints the trace.
                    sonuc = resultData;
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
     * Sends one barcode to GetProductName and shows the converted reply as a short toast. The
     * progress dialog covers the call.
     */
    public class BKU_GET_PRODUCT_NAME_TOAST extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(mal_alim_bildirim_detay.this);
        String sonuc;

        @Override
        protected void onPostExecute(Void result) {
            try {
                // If the call threw, sonuc is null and toString throws here; the catch only logs
                // it and closes the dialog, so no toast appears.
                Toast.makeText(mal_alim_bildirim_detay.this, sonuc.toString(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                dialog.dismiss();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Veriler Alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            try {

                final PropertyInfo _GTIN = new PropertyInfo();
                _GTIN.name = "GTIN";
                // arg0[0] is the barcode of the tapped row.
                _GTIN.setValue(arg0[0].toString());
                _GTIN.type = PropertyInfo.STRING_CLASS;

                final String NAMESPACE = "http://soap-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                final String URL = servis_adresleri.BKTS;
                final String METHOD_NAME = "GetProductName";
                final String SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_GetProductName";
                String resultData = "";
                final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty(_GTIN);
                final SoapSerializationEnvelope envolop = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                envolop.setOutputSoapObject(request);
                envolop.dotNet = true;
                envolop.setOutputSoapObject(request);

                HttpTransportSE aht = new HttpTransportSE(URL);
                aht.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    String authorization = "<USERNAME>:<PASSWORD>";
                    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(authorization.getBytes())));
                    aht.call(SOAP_ACTION, envolop, headerList);
                    try {
                        // Turn the SOAP object text into JSON-like text
                        resultData = envolop.getResponse().toString();
                        // Same text conversion as in BKU_GET_PRODUCT_NAME, so the toast shows text
                        // such as " {'Name':'X'}" rather than a bare name.
                        resultData = resultData.replace("=", "':'");
                        resultData = resultData.replace("; ", "','");
                        resultData = resultData.replace("anyType", " ");
                        try {
                            resultData = resultData.replace("','}", "'}");
                            resultData = resultData.replace("{", "{'");
                        } catch (Exception ex) {

                        }
                    } catch (Exception ex) {

                    }
                    // When getResponse throws, resultData is still "", so the toast is empty.
                    sonuc = resultData.toString();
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
