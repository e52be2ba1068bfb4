/*
 * Shows a list of transactions fetched from a SOAP service for a date range and an optional
 * document number, then fills in a company name for each row's sender. onCreate reads key and GLN
 * settings from the local SQLite table, sets both dates to today and starts BKU_GELEN_BILDIRIMLER.
 * That task's onPostExecute rebuilds the shared bildirimler_array and chains BKU_GET_CAMPANY_NAME,
 * which makes one lookup call per row and then rebinds the adapter. The date dialogs and the
 * scanner result only change filter state, which is read by the next fetch. Tapping a row opens a
 * detail screen, and long-pressing it offers to start a new record from that row.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class mal_alim_bildirimleri extends Activity {
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    private veritabani v1;
    private bildirimler_adapter bildirim_item;
    ListView bildirim_listview;
    /**
     * Shared row store: the adapter reads it, BKU_GELEN_BILDIRIMLER clears and refills it on the
     * UI thread, and BKU_GET_CAMPANY_NAME replaces its rows by index in the background. Each map
     * holds the same string keys, including COMPANY_NAME.
     */
    ArrayList<HashMap<String, Object>> bildirimler_array = new ArrayList<>();
    /**
     * Start and end dates in yyyy-MM-dd form, the form sent to the service; the screen shows the
     * same dates as dd.MM.yyyy.
     */
    String tarih1_servis, tarih2_servis;
    /**
     * Filled by GET_INFO from FRM_TB; FRM_KEY and FRM_GLN feed the service calls in this activity.
     */
    String FRM_KEY, FRM_GLN, FRM_LOGO_DB, FRM_LOGO_FRM, FRM_LOGO_TRANSFER, FRM_BKTS_DB;

    /**
     * Makes the status bar see-through in a way that depends on the API level. KitKat alone uses
     * the translucent-status window flag. KitKat and later lay content out full screen behind the
     * bar. Lollipop and later clear the translucent flag again and paint the bar transparent
     * instead.
     */
    private void transparentToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears the given flag bits on the window. Bits are OR-ed in when on is true and
     * masked out with AND NOT when it is false. Other flags are left untouched. The parameters are
     * written back so the window applies the change.
     */
    private void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mal_alim_bildirimleri);

        // The database helper must exist before GET_INFO runs, because GET_INFO opens the database
        // through it.
        v1 = new veritabani(this);
        // Must run before the fetch at the end of onCreate, which dereferences FRM_GLN.
        GET_INFO();

        final EditText belge_no = (EditText) findViewById(R.id.belge_no_et);
        TextView start_date = (TextView) findViewById(R.id.start_date_tv);
        TextView end_date = (TextView) findViewById(R.id.end_date_tv);
        LinearLayout tarih1 = (LinearLayout) findViewById(R.id.tarih1_btn);
        LinearLayout tarih2 = (LinearLayout) findViewById(R.id.tarih2_btn);
        Button bildirimler_getir_btn = (Button) findViewById(R.id.bildirimler_getir_btn);
        ImageView kamera_btn = (ImageView) findViewById(R.id.kamera_btn);
        bildirim_listview = (ListView) findViewById(R.id.bildirimler_list);
        bildirim_listview.setClipToPadding(false);

        bildirim_item = new bildirimler_adapter(getApplicationContext());
        bildirim_listview.setAdapter(bildirim_item);

        // Two formats are used for one date: yyyy-MM-dd for the service and dd.MM.yyyy for
        // display. Both start from today, so the first fetch covers a single day.
        SimpleDateFormat servis_date_format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat rapor_date_format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar cal = Calendar.getInstance();
        String reportDate = rapor_date_format.format(cal.getTime());
        start_date.setText(reportDate.toString());
        end_date.setText(reportDate.toString());
        tarih1_servis = servis_date_format.format(cal.getTime());
        tarih2_servis = servis_date_format.format(cal.getTime());

        bildirimler_getir_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument order must match doInBackground: params[0] GLN, [1] start date, [2]
                // end date, [3] document number text. The current text is read at click time, so
                // an empty field means no document filter.
                new mal_alim_bildirimleri.BKU_GELEN_BILDIRIMLER().execute(FRM_GLN, tarih1_servis, tarih2_servis, belge_no.getText().toString());
            }
        });

        tarih1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Exceptions from the dialog setup are swallowed, so a failure leaves the
                    // current start date unchanged.
                    tarih1_sec();
                } catch (Exception e) {

                }
            }
        });

        tarih2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    tarih2_sec();
                } catch (Exception e) {

                }
            }
        });

        kamera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the scanner for a result; the scanned text comes back through
                    // onActivityResult into the document number field.
                    Intent intent = new Intent(mal_alim_bildirimleri.this, ScanActivity.class);
                    startActivityForResult(intent, SECOND_ACTIVITY_REQUEST_CODE);
                } catch (Exception e) {

                }
            }
        });

        // Initial load with today's dates. It needs GET_INFO to have found at least one row,
        // because FRM_GLN.toString() is called here.
        new mal_alim_bildirimleri.BKU_GELEN_BILDIRIMLER().execute(FRM_GLN.toString(), tarih1_servis, tarih2_servis, belge_no.getText().toString());
    }

    /**
     * Reads every row of FRM_TB and copies its columns into the FRM_ fields. With several rows the
     * last row's values remain. With no rows the fields keep their previous values, which are null
     * on first use.
     */
    public void GET_INFO() {
        SQLiteDatabase db = v1.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB FROM FRM_TB", null);
        while (cursor.moveToNext()) {
            //Tablo Bilgileri buraya yazdırılıyor
            FRM_KEY = cursor.getString(cursor.getColumnIndex("FRM_KEY")).toString();
            FRM_GLN = cursor.getString(cursor.getColumnIndex("FRM_GLN")).toString();
            FRM_LOGO_DB = cursor.getString(cursor.getColumnIndex("FRM_LOGO_DB")).toString();
            FRM_LOGO_FRM = cursor.getString(cursor.getColumnIndex("FRM_LOGO_FRM")).toString();
            FRM_LOGO_TRANSFER = cursor.getString(cursor.getColumnIndex("FRM_LOGO_TRANSFER")).toString();
            FRM_BKTS_DB = cursor.getString(cursor.getColumnIndex("FRM_BKTS_DB")).toString();
        }
        cursor.close();
    }

    /* Servis yanıtının satırlarını JSON metnine çevirir: her satır bir nesne, her alan metin değeri */
    static String json(Object yanit) throws JSONException {
        JSONArray satirlar = new JSONArray();
        for (Object satir : yanit instanceof List ? (List<?>) yanit : Collections.singletonList(yanit)) {
            SoapObject alanlar = (SoapObject) satir;
            JSONObject nesne = new JSONObject();
            for (int i = 0; i < alanlar.getPropertyCount(); i++) {
                PropertyInfo alan = new PropertyInfo();
                // Fills alan so that alan.name gives the field name used as the JSON key.
                alanlar.getPropertyInfo(i, null, alan);
                nesne.put(alan.name, String.valueOf(alanlar.getProperty(i)));
            }
            satirlar.put(nesne);
        }
        return satirlar.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the scanner request are used; other codes or a cancelled
        // scan leave the field as it was.
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The scanned text goes into the document number field, where the next fetch picks
                // it up as the DocumentNumber filter.
                String newString = data.getStringExtra(Intent.EXTRA_TEXT);
                EditText bno = (EditText) findViewById(R.id.belge_no_et);
                bno.setText(newString);
            }
        }
    }

    /**
     * Shows an untitled dialog with the barcode layout; no listeners are attached here.
     */
    public void barkod_tarayici() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.barkod_tarayici_dialog);

        dialog.show();
    }

    /**
     * Opens a calendar dialog preset to the current end date. Picking a day updates both the
     * displayed end date and tarih2_servis, then closes the dialog.
     */
    public void tarih2_sec() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tarih_sec_dialog);
        CalendarView cal = (CalendarView) dialog.findViewById(R.id.tarih_sec_cv);
        final TextView end_date = (TextView) findViewById(R.id.end_date_tv);
        // Presets the calendar from tarih2_servis. If the text does not parse, the exception is
        // ignored and the calendar keeps its own default date.
        try {
            SimpleDateFormat servis_date_format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat rapor_date_format = new SimpleDateFormat("dd.MM.yyyy");
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(servis_date_format.parse(tarih2_servis));
            cal.setDate(cal2.getTimeInMillis());
        } catch (Exception e) {

        }

        cal.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                SimpleDateFormat servis_date_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat rapor_date_format = new SimpleDateFormat("dd.MM.yyyy");
                Calendar cal = Calendar.getInstance();
                // CalendarView months are zero-based, like Calendar.set, so month 0 stays January
                // with no adjustment.
                cal.set(year, month, dayOfMonth);

                String reportDate = rapor_date_format.format(cal.getTime());
                end_date.setText(reportDate.toString());
                // Only the stored date changes here; the list is refreshed when the fetch button
                // is pressed.
                tarih2_servis = servis_date_format.format(cal.getTime());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same flow as tarih2_sec, but for the start date: it presets from tarih1_servis and writes
     * the pick back to start_date and tarih1_servis.
     */
    public void tarih1_sec() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tarih_sec_dialog);
        final CalendarView cal = (CalendarView) dialog.findViewById(R.id.tarih_sec_cv);
        final TextView start_date = (TextView) findViewById(R.id.start_date_tv);
        try {
            SimpleDateFormat servis_date_format = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat rapor_date_format = new SimpleDateFormat("dd.MM.yyyy");
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(servis_date_format.parse(tarih1_servis));
            cal.setDate(cal2.getTimeInMillis());
        } catch (Exception e) {

        }

        cal.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                SimpleDateFormat servis_date_format = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat rapor_date_format = new SimpleDateFormat("dd.MM.yyyy");
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, dayOfMonth);

                String reportDate = rapor_date_format.format(cal.getTime());
                start_date.setText(reportDate.toString());
                tarih1_servis = servis_date_format.format(cal.getTime());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Second step of a fetch. For each row it asks the service for the company name of the row's
     * SENDER and stores the answer in COMPANY_NAME. It is started only from
     * BKU_GELEN_BILDIRIMLER.onPostExecute, after the list has been rebuilt.
     */
    public class BKU_GET_CAMPANY_NAME extends AsyncTask<String, Void, Void> {
        String sonuc;
        /**
         * Created with the task and shown in onPreExecute; both paths of onPostExecute dismiss it.
         */
        private ProgressDialog dialog = new ProgressDialog(mal_alim_bildirimleri.this);

        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                // Setting the adapter again makes the list re-read bildirimler_array, so names
                // found in the background appear. With an empty list this simply redraws nothing.
                bildirim_listview.setAdapter(bildirim_item);

                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                dialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {

            dialog.setMessage("Veriler Alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {

                // One SOAP call per row, made one after another on this background thread. A
                // failure inside a row is caught per row, so that row keeps COMPANY_NAME "" and
                // the loop goes on.
                for (int m = 0; m < bildirimler_array.size(); m++) {
                    String METHOD_NAME = "GetCompanyNameByGLN_PN";

                    PropertyInfo p = new PropertyInfo();
                    p.name = "GLN_PN";
                    // The row's SENDER value is sent as GLN_PN, so each lookup is keyed by sender.
                    p.setValue(bildirimler_array.get(m).get("SENDER").toString());
                    p.type = PropertyInfo.STRING_CLASS;

                    String NAMESPACE = "http://soap-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                    request.addProperty(p);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                    envelope.bodyOut = request;
                    // dotNet and setOutputSoapObject set how the request body is serialised;
                    // bodyOut and setOutputSoapObject both point at the same request.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    String URL = servis_adresleri.BKTS;
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    androidHttpTransport.debug = true;

                    String SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_GetCompanyNameByGLN_PN";

                    try {
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        // Basic authentication: a fixed user:password string is Base64-encoded and
                        // sent as the Authorization header with every call.
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(("API_USER:API_PASSWORD").getBytes())));
                        androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                        String cevap = envelope.getResponse().toString();
                        // convert your result
                        try {

                            // Rewrites the response's text form with plain text substitutions; it
                            // is not parsed as JSON. For a response text such as anyType{Name=X;
                            // }, the steps give " {Name':'X','}", then " {Name':'X'}", and finally
                            // " {'Name':'X'}".
                            String veriler = envelope.getResponse().toString().replace("=", "':'")
                                    .replace("; ", "','")
                                    .replace("anyType", " ");

                            try {
                                cevap = veriler.replace("','}", "'}")
                                        .replace("{", "{'");
                            } catch (Exception e) {
                                // If rewriting fails, the partly rewritten text is kept; if the
                                // outer block fails, cevap keeps the raw response text.
                                cevap = veriler;
                            }

                        } catch (Exception e) {

                        }

                        sonuc = cevap.toString();


                        // A new map is built so the row can be swapped in with set. The other
                        // fields are copied unchanged and only COMPANY_NAME takes the rewritten
                        // text. Using set keeps the list size and order the same.
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("ID_TRANSACTION", bildirimler_array.get(m).get("ID_TRANSACTION").toString());
                        item.put("DOCUMENT_NUMBER", bildirimler_array.get(m).get("DOCUMENT_NUMBER").toString());
                        item.put("DOCUMENT_DATE", bildirimler_array.get(m).get("DOCUMENT_DATE").toString());
                        item.put("SENDER", bildirimler_array.get(m).get("SENDER").toString());
                        item.put("RECEIVER", bildirimler_array.get(m).get("RECEIVER").toString());
                        item.put("RETURN_NOTE", bildirimler_array.get(m).get("RETURN_NOTE").toString());
                        item.put("ACTION_TYPE", bildirimler_array.get(m).get("ACTION_TYPE").toString());
                        item.put("COMPANY_NAME", cevap.toString());

                        bildirimler_array.set(m, item);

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
     * First step of a fetch. It calls TransactionList with the key, GLN, date range and optional
     * document number. Its onPostExecute turns the JSON into rows and chains the company name
     * lookup.
     */
    public class BKU_GELEN_BILDIRIMLER extends AsyncTask<String, Void, Void> {
        String sonuc;
        private ProgressDialog dialog = new ProgressDialog(mal_alim_bildirimleri.this);

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Removing the list from itself empties it, so each fetch replaces the previous
                // rows rather than adding to them.
                bildirimler_array.removeAll(bildirimler_array);

                // If the call failed, sonuc is still null and the parse throws. The catch below
                // then still starts the name task on the now-empty list, which rebinds the adapter
                // and clears the screen.
                JSONArray jsonArray = new JSONArray(sonuc);
                for (int k = 0; k < jsonArray.length(); k++) {

                    JSONObject c = jsonArray.getJSONObject(k);

                    HashMap<String, Object> item = new HashMap<String, Object>();
                    item.put("ID_TRANSACTION", c.get("ID_TRANSACTION").toString());
                    item.put("DOCUMENT_NUMBER", c.get("DOCUMENT_NUMBER").toString());
                    item.put("DOCUMENT_DATE", c.get("DOCUMENT_DATE").toString());
                    item.put("SENDER", c.get("SENDER").toString());
                    item.put("RECEIVER", c.get("RECEIVER").toString());
                    // A missing note arrives as the text "null" from json() and is shown as an
                    // empty string instead.
                    if (c.get("RETURN_NOTE").toString().equals("null")) {
                        item.put("RETURN_NOTE", "");
                    } else {
                        item.put("RETURN_NOTE", c.get("RETURN_NOTE").toString());
                    }

                    item.put("ACTION_TYPE", c.get("ACTION_TYPE").toString());
                    // Starts empty so the adapter can show the row before the name lookup fills it
                    // in.
                    item.put("COMPANY_NAME", "");
                    bildirimler_array.add(item);
                }

                // Started here on the UI thread, so the lookup begins only after the list has been
                // rebuilt.
                new mal_alim_bildirimleri.BKU_GET_CAMPANY_NAME().execute();

                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata-2 Ekim Liste", e.toString());
                new mal_alim_bildirimleri.BKU_GET_CAMPANY_NAME().execute();
                dialog.dismiss();
            }
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {

            dialog.setMessage("Veriler Alınıyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {


                String METHOD_NAME = "TransactionList";

                PropertyInfo p = new PropertyInfo();
                p.name = "Key";
                // FRM_KEY comes from GET_INFO. If it is null, toString throws and the outer catch
                // logs it, leaving sonuc null.
                p.setValue(FRM_KEY.toString());
                p.type = PropertyInfo.STRING_CLASS;

                PropertyInfo gln = new PropertyInfo();
                gln.name = "GLN_PN";
                gln.setValue(params[0]);
                gln.type = PropertyInfo.STRING_CLASS;

                PropertyInfo sd = new PropertyInfo();
                sd.name = "StartDate";
                sd.setValue(params[1]);
                sd.type = PropertyInfo.STRING_CLASS;

                PropertyInfo ed = new PropertyInfo();
                ed.name = "EndDate";
                ed.setValue(params[2]);
                ed.type = PropertyInfo.STRING_CLASS;

                PropertyInfo dn = new PropertyInfo();
                dn.name = "DocumentNumber";
                dn.setValue(params[3]);
                dn.type = PropertyInfo.STRING_CLASS;

                String NAMESPACE = "http://soap-host.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                request.addProperty(p);
                request.addProperty(gln);
                request.addProperty(sd);
                request.addProperty(ed);
                // the document number filter is sent only when one was entered
                if(!params[3].equals(""))
                {
                    request.addProperty(dn);
                }

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                String URL = servis_adresleri.BKTS;
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.debug = true;

                String SOAP_ACTION = "BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_TransactionList";

                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(("API_USER:API_PASSWORD").getBytes())));
                    // Blocking network call. It runs here in doInBackground, off the UI thread;
                    // the same fixed Basic credentials header is sent as in the name lookup.
                    androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    String cevap = envelope.getResponse().toString();
                    // convert your result
                    try {

                        // json() converts the SOAP rows into a JSON array text that onPostExecute
                        // can read with JSONArray.
                        String veriler = json(envelope.getResponse());

                        try {
                            // Text without any '[' is wrapped in brackets, so onPostExecute always
                            // receives array text to parse.
                            if (veriler.indexOf("[") == -1) {
                                veriler = "[" + veriler + "]";
                            }
                            cevap = veriler;
                        } catch (Exception e) {
                            cevap = veriler;
                        }

                    } catch (Exception e) {

                    }

                    // The result is handed to onPostExecute through this field; any failure before
                    // here leaves it null.
                    sonuc = cevap.toString();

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
     * Adapter over the shared bildirimler_array. Counts, items and views all come from the live
     * list, so each rebind shows its current contents.
     */
    class bildirimler_adapter extends BaseAdapter {
        private Context mContext;

        public bildirimler_adapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return bildirimler_array.size();
        }

        public Object getItem(int position) {
            return bildirimler_array.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the id; rows have no separate stable id.
            return position;
        }

        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row view when there is one and inflates a new row only when
            // convertView is null.
            View container_view = convertView;
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    container_view = inflater.inflate(R.layout.bildirimler_item, null);
                } else {
                    container_view = convertView;
                }

                TextView bil_belgeno_tv = (TextView) container_view.findViewById(R.id.bil_belgeno_tv);
                TextView bil_frm_adi_tv = (TextView) container_view.findViewById(R.id.bil_frm_adi_tv);
                TextView bil_belge_tarihi_tv = (TextView) container_view.findViewById(R.id.bil_belge_tarihi_tv);
                TextView bil_iade_tv = (TextView) container_view.findViewById(R.id.bil_iade_tv);
                TextView bil_tip_tv = (TextView) container_view.findViewById(R.id.bil_tip_tv);

                bil_belgeno_tv.setText(bildirimler_array.get(position).get("DOCUMENT_NUMBER").toString());
                bil_frm_adi_tv.setText(bildirimler_array.get(position).get("COMPANY_NAME").toString());
                bil_iade_tv.setText(bildirimler_array.get(position).get("RETURN_NOTE").toString());
                bil_tip_tv.setText(bildirimler_array.get(position).get("ACTION_TYPE").toString());

                // Turns a yyyy-MM-dd date into dd.MM.yyyy for display. Parsing reads only the
                // leading part of the text, so a value with extra text after the date still
                // converts. Text that does not start with a date is shown as it arrived.
                try {
                    SimpleDateFormat servis_date_format = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat rapor_date_format = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(servis_date_format.parse(bildirimler_array.get(position).get("DOCUMENT_DATE").toString()));
                    String reportDate = rapor_date_format.format(cal2.getTime());

                    bil_belge_tarihi_tv.setText(reportDate.toString());
                } catch (Exception e) {
                    bil_belge_tarihi_tv.setText(bildirimler_array.get(position).get("DOCUMENT_DATE").toString());
                }

                // position is captured when the view is bound, so a tap uses the row at that index
                // in the list at the time of the tap.
                container_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), mal_alim_bildirim_detay.class);

                        Bundle bundle = new Bundle();

                        // Only the transaction id is passed to the detail screen.
                        bundle.putString("ID_TRANSACTION", bildirimler_array.get(position).get("ID_TRANSACTION").toString());

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                container_view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The popup menu is inflated from bildirim_menu; only the bildirim_olustur
                        // item opens a screen, and other items return false.
                        PopupMenu popupMenu = new PopupMenu(mal_alim_bildirimleri.this, v);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.bildirim_olustur:

                                        Intent intent = new Intent(getApplicationContext(), yeni_mal_alim_bildirim.class);

                                        Bundle bundle = new Bundle();

                                        // Passes the row's id, document fields, parties and
                                        // company name to the new-record screen. RETURN_NOTE and
                                        // ACTION_TYPE are not passed.
                                        bundle.putString("ID_TRANSACTION", bildirimler_array.get(position).get("ID_TRANSACTION").toString());
                                        bundle.putString("DOCUMENT_NUMBER", bildirimler_array.get(position).get("DOCUMENT_NUMBER").toString());
                                        bundle.putString("DOCUMENT_DATE", bildirimler_array.get(position).get("DOCUMENT_DATE").toString());
                                        bundle.putString("SENDER", bildirimler_array.get(position).get("SENDER").toString());
                                        bundle.putString("RECEIVER", bildirimler_array.get(position).get("RECEIVER").toString());
                                        bundle.putString("COMPANY_NAME", bildirimler_array.get(position).get("COMPANY_NAME").toString());
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });
                        popupMenu.inflate(R.menu.bildirim_menu);
                        popupMenu.show();
                        return false;
                    }
                });

            } catch (Exception e) {

            }

            // When any step above throws, the exception is ignored and whatever view was assigned
            // so far is returned.
            return container_view;
        }
    }
}
