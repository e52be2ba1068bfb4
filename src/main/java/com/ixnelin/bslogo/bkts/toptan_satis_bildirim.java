/*
 * Runs a wholesale-sale notification screen: the user picks a counterpart business from the local
 * ISLETMELER table, sets a document date and number, and adds products by sending a carrier type
 * and a typed or scanned label to a SOAP service. Query results go into urun_temp_array, get a
 * name through one GetProductName call per row, and then join urun_array either at once (quick
 * add) or after confirmation in a review dialog. On confirm, xml_olustur groups urun_array by
 * carrier labels into the transfer XML kept in onay_xml, and BKU_SET_BILDIRIM posts it. When an
 * answer comes back, logo_temp_insert writes one BKTS_TEMP row per product through the
 * FRM_LOGO_TRANSFER service. The connection settings come from FRM_TB via GET_INFO, which onCreate
 * runs before any task reads them.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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
 * The list fields are shared by the adapters, the dialogs and the AsyncTask callbacks. Each
 * adapter reads its list directly, so after a list changes the adapter has to be set again or
 * notified before the new rows show.
 */
public class toptan_satis_bildirim extends Activity {
    /**
     * Local SQLite helper. It is read for the FRM_TB settings and for the ISLETMELER business
     * list.
     */
    private veritabani v1;
    /**
     * GET_INFO fills these from FRM_TB, and they are null until it runs. Every SOAP task and
     * xml_olustur call methods on them or send them, so GET_INFO must run first.
     */
    String FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB;
    /**
     * urun_dialog must already exist before urunler_temp, onActivityResult or a quick-add finish
     * runs, because each of them looks up views inside it.
     */
    Dialog isletme_dilaog,urun_dialog,urun_temp_dialog;
    ListView urun_listview,urun_temp_listview;
    private isletme_adapter isletme_item;
    private urun_temp_adapter urun_temp_item;
    private urun_adapter urun_item;
    /**
     * GLN of the business picked in the search list. It stays empty until a business is picked and
     * goes back to empty on a long press of the name field. xml_olustur uses it as the sender of a
     * non-export notification.
     */
    String secili_isletme_gln="";
    /**
     * Document date in yyyy-MM-dd, written into documentDate. The date button shows the same day
     * as dd.MM.yyyy.
     */
    String tarih_str;
    /**
     * Rows of the latest business search. Each search replaces the whole list.
     */
    ArrayList<HashMap<String, Object>> isletme_array = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows from the latest carrier query that still wait for a name and for confirmation. They are
     * cleared when each query result arrives and after they are added.
     */
    ArrayList<HashMap<String, Object>> urun_temp_array = new ArrayList<HashMap<String, Object>>();
    /**
     * Products accepted for the notification. They feed the product list, the XML and the
     * BKTS_TEMP insert, and new query rows are checked against them for a matching GTIN plus
     * serial.
     */
    ArrayList<HashMap<String, Object>> urun_array = new ArrayList<HashMap<String, Object>>();
    /**
     * Request code that onActivityResult checks for a result carrying its text in EXTRA_TEXT.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;
    /**
     * XML body built by xml_olustur and read by BKU_SET_BILDIRIM, so it has to be set before that
     * task starts.
     */
    String onay_xml;

    /**
     * Shows a calendar preset to tarih_str. Picking a day updates both the button text and
     * tarih_str, then closes the dialog.
     */
    public void tarih1_sec(){
        Dialog tarih1 = new Dialog(this);
        tarih1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tarih1.setContentView(R.layout.tarih_sec_dialog);
        CalendarView calendar=(CalendarView)tarih1.findViewById(R.id.tarih_sec_cv);
        final Button start_date=(Button)findViewById(R.id.ts_tarih_btn);
        // If tarih_str does not parse, the exception is swallowed and the calendar keeps its own
        // default day.
        try {
            DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTime(df1.parse(tarih_str));
            long milliTime = cal.getTimeInMillis();
            calendar.setDate(milliTime);
        }catch (Exception e){}
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                Calendar cal = Calendar.getInstance();
                // CalendarView gives a zero-based month, the same as Calendar.set, so month index
                // 2 comes out as "03" in both formats: the button shows dd.03.yyyy and tarih_str
                // holds yyyy-03-dd.
                cal.set(year,month,dayOfMonth);
                String ddate=df.format(cal.getTime());
                start_date.setText(ddate.toString());
                tarih_str = df1.format(cal.getTime());
                tarih1.dismiss();
            }
        });
        tarih1.show();
    }

    /**
     * Loads the settings first, because BKU_ULKE_GET and every later task read the FRM_ fields. It
     * then puts today's date into both the button and tarih_str, fills the province spinner and
     * wires the buttons.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toptan_satis_bildirim);
        v1=new veritabani(this);
        GET_INFO();

        new BKU_ULKE_GET().execute();

        Button eklenen_btn = (Button) findViewById(R.id.ts_eklenen_btn);
        Button onayla_btn = (Button) findViewById(R.id.ts_onayla_btn);
        final Button tarih_btn = (Button) findViewById(R.id.ts_tarih_btn);
        Button isletme_ara_btn = (Button) findViewById(R.id.isletme_ara_btn);
        final EditText isletme_adi_tv = (EditText) findViewById(R.id.ts_isletme_gln_et);
        //------------------------------Tarih Olayları Başlangıç
        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        // Defaults the document date to today, in the display format on the button and the XML
        // format in tarih_str.
        Calendar cal=Calendar.getInstance();
        tarih_btn.setText(df.format(cal.getTime()).toString());
        tarih_str=df1.format(cal.getTime());
        //------------------------------Tarih Olayları Bitiş
        //------------------------------Farklı İllerdeki İşletmelere Bakmak İçin Şehir Listesi
        ArrayList<String> iller = new ArrayList<String>();
        Spinner isletme_il_spnr = (Spinner) findViewById(R.id.isletme_il_spnr);
        // The distinct provinces, sorted in ascending order, fill the spinner, and the selected
        // one narrows the business search. With no ISLETMELER rows the spinner has no items.
        String sql = "SELECT DISTINCT isletme_il  FROM ISLETMELER  order by isletme_il asc ";
        Cursor cursor=v1.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String il=cursor.getString(cursor.getColumnIndex("isletme_il")).toString();
            iller.add(il.toString());
        }
        cursor.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, iller);
        isletme_il_spnr.setAdapter(dataAdapter);
        //------------------------------Farklı İllerdeki İşletmelere Bakmak İçin Şehir Listesi
        isletme_ara_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in the search is reported with a toast instead of closing the
                // screen. For example, an empty spinner has no selected item, so its toString
                // throws.
                try {
                    isletme_ara(isletme_adi_tv.getText().toString());
                }catch (Exception e){
                    Toast.makeText(toptan_satis_bildirim.this,"İşletme aranamadı.",Toast.LENGTH_LONG).show();
                }
            }

        });
        // A long press clears both the shown name and the chosen GLN. The sender stays empty until
        // another business is picked.
        isletme_adi_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isletme_adi_tv.setText("");
                secili_isletme_gln="";
                return false;
            }
        });
        tarih_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tarih1_sec();
            }
        });
        eklenen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urunler();
            }
        });
        // Confirm builds the XML and starts sending it in one step. There is no separate preview.
        onayla_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xml_olustur();
            }
        });

    }
    /**
     * Reads every FRM_TB row and keeps the values of the last one. With no rows the fields stay
     * null, and a null column throws at toString.
     */
    public void GET_INFO(){
        SQLiteDatabase db = v1.getWritableDatabase();
        String sql="SELECT FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB FROM FRM_TB";
        Cursor cursor=db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            FRM_KEY=cursor.getString(cursor.getColumnIndex("FRM_KEY")).toString();
            FRM_GLN=cursor.getString(cursor.getColumnIndex("FRM_GLN")).toString();
            FRM_LOGO_DB=cursor.getString(cursor.getColumnIndex("FRM_LOGO_DB")).toString();
            FRM_LOGO_FRM=cursor.getString(cursor.getColumnIndex("FRM_LOGO_FRM")).toString();
            FRM_LOGO_TRANSFER=cursor.getString(cursor.getColumnIndex("FRM_LOGO_TRANSFER")).toString();
            FRM_BKTS_DB=cursor.getString(cursor.getColumnIndex("FRM_BKTS_DB")).toString();
        }
        cursor.close();
    }
    /* XML metnine eklenen değerlerdeki özel karakterleri kaçırmak için */
    private String xml_metin(Object deger){
        return TextUtils.htmlEncode(String.valueOf(deger));
    }
    /**
     * Lists the businesses whose name contains the typed text and whose province contains the
     * spinner value, in a full-screen dialog.
     */
    private void isletme_ara(String isletme_adi){
        isletme_dilaog = new Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar);
        isletme_dilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        isletme_dilaog.setContentView(R.layout.isletmeler_dialog);
        Spinner isletme_il_spnr = (Spinner) findViewById(R.id.isletme_il_spnr);
        isletme_array = new ArrayList<HashMap<String, Object>>();

        String sql="SELECT * FROM ISLETMELER WHERE  isletme_adi  LIKE ? and isletme_il like ? ";
        // Both values go in as bound arguments wrapped in %, so an empty name matches every
        // business in the chosen province.
        Cursor cursor=v1.getReadableDatabase().rawQuery(sql, new String[]{"%" + isletme_adi.toString() + "%", "%"+isletme_il_spnr.getSelectedItem().toString()+"%"});
        while (cursor.moveToNext()) {
            HashMap<String, Object> data=new HashMap<String, Object>();
            // A null column throws at toString and ends the search. The caller's toast reports it.
            data.put("isletme_id",cursor.getString(cursor.getColumnIndex("isletme_id")).toString());
            data.put("isletme_tipi",cursor.getString(cursor.getColumnIndex("isletme_tipi")).toString());
            data.put("isletme_adi",cursor.getString(cursor.getColumnIndex("isletme_adi")).toString());
            data.put("isletme_gln",cursor.getString(cursor.getColumnIndex("isletme_gln")).toString());
            data.put("isletme_adres_tipi",cursor.getString(cursor.getColumnIndex("isletme_adres_tipi")).toString());
            data.put("isletme_il",cursor.getString(cursor.getColumnIndex("isletme_il")).toString());
            data.put("isletme_ilce",cursor.getString(cursor.getColumnIndex("isletme_ilce")).toString());
            data.put("isletme_adres",cursor.getString(cursor.getColumnIndex("isletme_adres")).toString());
            isletme_array.add(data);
        }
        cursor.close();

        ListView dialog_list = (ListView) isletme_dilaog.findViewById(R.id.isletmeler_dialog_list);
        dialog_list.setClipToPadding(false);
        // The adapter reads isletme_array directly, so the list has to be filled before it is
        // attached.
        isletme_item = new isletme_adapter(getApplicationContext());
        dialog_list.setAdapter(isletme_item);
        isletme_dilaog.show();
    }
    /**
     * Builds onay_xml from urun_array. It writes one carrier element for each distinct
     * CARRIER_LABEL2 found under each distinct CARRIER_LABEL1, and each element holds the serial
     * numbers of its rows. It then shows how many serials were written and starts the send.
     */
    private void xml_olustur(){
        ArrayList<String> cl1 = new ArrayList<String>();
        // Counts the serialNumber elements written into the XML.
        int sayac=0;
        for(int a=0;a<urun_array.size();a++){
            cl1.add(urun_array.get(a).get("CARRIER_LABEL1").toString());
        }
        // Drops later copies so each label appears once, in first-seen order. Each pass over the
        // snapshot removes the last copy while more than one remains, e.g. [P1,P2,P1,P1] becomes
        // [P1,P2,P1] and then [P1,P2].
        for(Object p: cl1.toArray()){
            if(cl1.indexOf(p) != cl1.lastIndexOf(p)){
                cl1.remove(cl1.lastIndexOf(p));
            }
        }
        String alt_satir="";
        for(int a=0;a<cl1.size();a++){
            ArrayList<String> cl2 = new ArrayList<String>();
            // Collects the CARRIER_LABEL2 values of the rows under this CARRIER_LABEL1, then
            // removes duplicates the same way.
            for(int s=0;s<urun_array.size();s++){
                if(cl1.get(a).toString().equals(urun_array.get(s).get("CARRIER_LABEL1"))){
                    cl2.add(urun_array.get(s).get("CARRIER_LABEL2").toString());
                }
            }
            for(Object p: cl2.toArray()){
                if(cl2.indexOf(p) != cl2.lastIndexOf(p)){
                    cl2.remove(cl2.lastIndexOf(p));
                }
            }
            for(int d=0;d<cl2.size();d++){
                String serial_no="";
                // The carrier and productList attributes come from the first row anywhere in
                // urun_array that has this CARRIER_LABEL2. The break stops after that row, so
                // later rows with the same label add only their serials.
                for(int f=0;f<urun_array.size();f++){
                    if(cl2.get(d).equals(urun_array.get(f).get("CARRIER_LABEL2"))){
                        alt_satir=alt_satir+"<carrier carrierLabel=\""+xml_metin(urun_array.get(f).get("CARRIER_LABEL2"))+"\" containerType=\"C\"><productList GTIN=\""+xml_metin(urun_array.get(f).get("GTIN"))+"\" lotNumber=\""+xml_metin(urun_array.get(f).get("LOT_NUMBER"))+"\" productionDate=\""+xml_metin(urun_array.get(f).get("PRODUCTION_DATE"))+"\" expirationDate=\""+xml_metin(urun_array.get(f).get("EXPIRATION_DATE"))+"\" >";
                        break;
                    }
                }
                // Adds a serialNumber for every row with this CARRIER_LABEL2. Example: rows
                // (P1,C1,s1), (P1,C1,s2) and (P1,C2,s3) give two carriers, C1 holding s1 and s2
                // and C2 holding s3, and sayac ends at 3.
                for(int f=0;f<urun_array.size();f++){
                    if(cl2.get(d).equals(urun_array.get(f).get("CARRIER_LABEL2"))){
                        serial_no=serial_no+"<serialNumber>"+xml_metin(urun_array.get(f).get("SERIAL_NUMBER"))+"</serialNumber>";
                        sayac++;
                    }
                }
                alt_satir=alt_satir+""+serial_no+"</productList></carrier>";


            }
        }


        final EditText belge_no_tv=(EditText)findViewById(R.id.ts_belgeno_et);
        final EditText aciklama_tv=(EditText)findViewById(R.id.ts_aciklama_et);
        CheckBox ihracat_check=(CheckBox)findViewById(R.id.ihracat_check);
        String ihracat_ozel_satirlar="";
        // Export mode sends actionType X with the firm's GLN as both sender and receiver, plus
        // export fields; the description text fills both note and exportReceiverNote. Otherwise it
        // sends actionType S with the chosen business as sender, so secili_isletme_gln has to be
        // set for a sale.
        if(ihracat_check.isChecked()){
            ihracat_ozel_satirlar=
                    "<?xml version=\"1.0\" encoding=\"utf-16\"?><transfer xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><sender>"+FRM_GLN.toString()+"</sender><receiver>"+FRM_GLN.toString()+"</receiver><key>"+FRM_KEY.toString()+"</key>" +
                            "<actionType>X</actionType><documentNumber>"+xml_metin(belge_no_tv.getText().toString())+"</documentNumber><documentDate>"+tarih_str.toString()+"</documentDate>" +
                            "<note>"+xml_metin(aciklama_tv.getText().toString())+"</note><exportReceiverNote>"+xml_metin(aciklama_tv.getText().toString())+"</exportReceiverNote><exportCountry>D31A0E16-A902-4C23-BF81-CB0FE66723DC</exportCountry>";
        }else{
            ihracat_ozel_satirlar=
                    "<?xml version=\"1.0\" encoding=\"utf-16\"?><transfer xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><sender>"+secili_isletme_gln.toString()+"</sender><receiver>"+FRM_GLN.toString()+"</receiver><key>"+FRM_KEY.toString()+"</key>" +
                            "<actionType>S</actionType><documentNumber>"+xml_metin(belge_no_tv.getText().toString())+"</documentNumber><documentDate>"+tarih_str.toString()+"</documentDate>" +
                            "<note>"+xml_metin(aciklama_tv.getText().toString())+"</note>";

        }

        // The carriers follow the header fields and the closing transfer tag ends the document.
        // With an empty urun_array only the header is sent.
        onay_xml=ihracat_ozel_satirlar+""+alt_satir+"</transfer>";
        TextView byks1_tv=(TextView)findViewById(R.id.ts_byks1_tv);
        // Shows the serial count on the main screen before the send starts.
        byks1_tv.setText(Integer.valueOf(sayac).toString());
        new BKU_SET_BILDIRIM().execute();
    }
    /**
     * Shows urun_temp_array for review. Add copies the rows into urun_array and Cancel leaves them
     * out. urun_dialog has to be open, because the count view is looked up there.
     */
    public void urunler_temp(){

        urun_temp_dialog = new Dialog( this);
        urun_temp_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        urun_temp_dialog.setContentView(R.layout.ts_urunler_temp_dialog);
        urun_temp_listview = (ListView) urun_temp_dialog.findViewById(R.id.ts_temp_list);
        urun_temp_listview.setClipToPadding(false);
        urun_temp_item = new urun_temp_adapter(getApplicationContext());
        urun_temp_listview.setAdapter(urun_temp_item);

        Button temp_iptal= (Button) urun_temp_dialog.findViewById(R.id.ts_temp_iptal_btn);
        Button temp_ekle= (Button) urun_temp_dialog.findViewById(R.id.ts_temp_ekle_btn);
        final TextView urun_sayisi_tv=(TextView)urun_dialog.findViewById(R.id.tsd_byks1_tv2);

        temp_ekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row is copied into a new map, so clearing urun_temp_array afterwards does
                // not touch urun_array.
                for(int a=0;a<urun_temp_array.size();a++){
                    HashMap<String, Object> data=new HashMap<String, Object>();
                    data.put("GTIN",urun_temp_array.get(a).get("GTIN").toString());
                    data.put("SERIAL_NUMBER",urun_temp_array.get(a).get("SERIAL_NUMBER").toString());
                    data.put("LOT_NUMBER",urun_temp_array.get(a).get("LOT_NUMBER").toString());
                    data.put("PRODUCT_NOTE",urun_temp_array.get(a).get("PRODUCT_NOTE").toString());
                    data.put("CARRIER_LABEL1",urun_temp_array.get(a).get("CARRIER_LABEL1").toString());
                    data.put("CARRIER_LABEL2",urun_temp_array.get(a).get("CARRIER_LABEL2").toString());
                    data.put("PRODUCTION_DATE",urun_temp_array.get(a).get("PRODUCTION_DATE").toString());
                    data.put("EXPIRATION_DATE",urun_temp_array.get(a).get("EXPIRATION_DATE").toString());
                    data.put("NAME",urun_temp_array.get(a).get("NAME").toString());
                    urun_array.add(data);
                }
                // Setting the adapter again makes the product list redraw with the added rows.
                urun_sayisi_tv.setText(Integer.valueOf(urun_array.size()).toString());
                urun_listview.setAdapter(urun_item);
                // Calling removeAll with the list itself empties it.
                urun_temp_array.removeAll(urun_temp_array);
                urun_temp_dialog.dismiss();

            }
        });
        temp_iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urun_temp_dialog.dismiss();
            }
        });
        urun_temp_dialog.show();

    }
    /**
     * Shows the text in a dialog with one button that closes it. It is used for the notification
     * answer or its error.
     */
    public void message_box(String text){
        final Dialog message_dialog = new Dialog( this);
        message_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        message_dialog.setContentView(R.layout.message_box);
        TextView description=(TextView)message_dialog.findViewById(R.id.message_tv);
        final Button check_btn=(Button)message_dialog.findViewById(R.id.message_btn);
        description.setText(text.toString());
        check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message_dialog.dismiss();
            }
        });
        message_dialog.show();
    }
    /**
     * Opens the full-height product dialog over urun_array. Find sends the carrier type from the
     * radio buttons (P, C or K, or empty if none is checked) and the trimmed barcode to
     * BKU_URUN_SORGULA. The third value is "1" when quick add is checked and "0" otherwise.
     */
    public void urunler(){

        urun_dialog = new Dialog( this,R.style.FullHeightDialog);
        urun_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        urun_dialog.setContentView(R.layout.ts_urunler_dialog);
        urun_listview = (ListView) urun_dialog.findViewById(R.id.tsd_urunler_list);
        urun_listview.setClipToPadding(false);
        urun_item = new urun_adapter(getApplicationContext());
        urun_listview.setAdapter(urun_item);

        Button urun_bul_btn= (Button) urun_dialog.findViewById(R.id.tsd_urun_bul_btn);
        urun_bul_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText barkod=(EditText)urun_dialog.findViewById(R.id.tsd_barcode_et);
                RadioButton palet_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_palet_rd);
                RadioButton koli_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_koli_rd);
                RadioButton kutu_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_kutu_rd);
                CheckBox hizli_ekle=(CheckBox)urun_dialog.findViewById(R.id.tsd_hizli_ekle_chck);
                String paletlik="";
                if(palet_rd.isChecked()){
                    paletlik="P";
                }else if(koli_rd.isChecked()){
                    paletlik="C";
                }else if(kutu_rd.isChecked()){
                    paletlik="K";
                }
                if(hizli_ekle.isChecked()){
                    new BKU_URUN_SORGULA().execute(paletlik.toString(),barkod.getText().toString().trim().toString(),"1");

                }else{
                    new BKU_URUN_SORGULA().execute(paletlik.toString(),barkod.getText().toString().trim(),"0");

                }
            }
        });

        ImageView kamera_img = (ImageView) urun_dialog.findViewById(R.id.tsd_kamera_img);
        // Starts a ZXing scan with the scan activity as the capture screen. The result comes back
        // through onActivityResult.
        kamera_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                        IntentIntegrator integrator = new IntentIntegrator(toptan_satis_bildirim.this);
                    integrator.setOrientationLocked(false);
                    integrator.setCaptureActivity(scan.class);
                        integrator.initiateScan();

                }catch (Exception e){

                }
            }
        });
        urun_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                 String s=data.getStringExtra(Intent.EXTRA_TEXT);
                EditText barkod=(EditText)urun_dialog.findViewById(R.id.tsd_barcode_et);
                // strip GS1 group separator characters
                barkod.setText(s.replace("\u001d","").toString());
                    RadioButton palet_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_palet_rd);
                    RadioButton koli_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_koli_rd);
                    RadioButton kutu_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_kutu_rd);
                    CheckBox hizli_ekle=(CheckBox)urun_dialog.findViewById(R.id.tsd_hizli_ekle_chck);
                    String paletlik="";
                    if(palet_rd.isChecked()){
                        paletlik="P";
                    }else if(koli_rd.isChecked()){
                        paletlik="C";
                    }else if(kutu_rd.isChecked()){
                        paletlik="K";
                    }
                    if(hizli_ekle.isChecked()){
                        new BKU_URUN_SORGULA().execute(paletlik.toString(),barkod.getText().toString().trim(),"1");

                    }else{
                        new BKU_URUN_SORGULA().execute(paletlik.toString(),barkod.getText().toString().trim(),"0");

                    }

            }
        }
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        if(result.getContents() != null) {
            String sonuc=result.getContents();
            // Parentheses are removed so a human-readable form joins into one digit string, e.g.
            // "(01)123(21)AB" becomes "0112321AB". Group separators are then dropped too.
            sonuc=sonuc.replace(")","").replace("(","");
            EditText barkod=(EditText)urun_dialog.findViewById(R.id.tsd_barcode_et);
            barkod.setText(sonuc.replace("\u001d","").toString());
            RadioButton palet_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_palet_rd);
            RadioButton koli_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_koli_rd);
            RadioButton kutu_rd=(RadioButton)urun_dialog.findViewById(R.id.tsd_kutu_rd);
            CheckBox hizli_ekle=(CheckBox)urun_dialog.findViewById(R.id.tsd_hizli_ekle_chck);
            String paletlik="";
            if(palet_rd.isChecked()){
                paletlik="P";
            }else if(koli_rd.isChecked()){
                paletlik="C";
            }else if(kutu_rd.isChecked()){
                paletlik="K";
            }
            if(hizli_ekle.isChecked()){
                new BKU_URUN_SORGULA().execute(paletlik.toString(),barkod.getText().toString().trim(),"1");

            }else{
                new BKU_URUN_SORGULA().execute(paletlik.toString(),barkod.getText().toString().trim(),"0");

            }


        }
    }
    /**
     * Renders the urun_temp_array rows in ts_temp_item views, reusing convertView when one is
     * given.
     */
    class urun_temp_adapter extends BaseAdapter {
        private Context mContext;

        public urun_temp_adapter(Context c) {
            mContext = c;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return urun_temp_array.get(position);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The outer catch swallows any other failure, such as a missing key, and the row keeps
            // whatever it showed before.
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.ts_temp_item, null);
                }
                TextView barkod = (TextView) convertView.findViewById(R.id.ts_temp_barkod_tv);
                TextView koli = (TextView) convertView.findViewById(R.id.ts_temp_koli_tv);
                TextView palet = (TextView) convertView.findViewById(R.id.ts_temp_palet_tv);
                TextView skt = (TextView) convertView.findViewById(R.id.ts_temp_skt_tv);
                TextView uretim = (TextView) convertView.findViewById(R.id.ts_temp_uretim_tv);
                TextView urun_adi = (TextView) convertView.findViewById(R.id.ts_temp_item_urun_adi_tv);
                barkod.setText(urun_temp_array.get(position).get("GTIN").toString());
                koli.setText(urun_temp_array.get(position).get("CARRIER_LABEL2").toString());
                palet.setText(urun_temp_array.get(position).get("CARRIER_LABEL1").toString());
                urun_adi.setText(urun_temp_array.get(position).get("NAME").toString());
                try {
                    DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar cal = Calendar.getInstance();
                    // Dates arrive as yyyy-MM-dd and are shown as dd.MM.yyyy. A value that does
                    // not parse is shown as it was received.
                    cal.setTime(df1.parse(urun_temp_array.get(position).get("EXPIRATION_DATE").toString()));
                    String ddate = df.format(cal.getTime());
                    skt.setText(ddate);
                } catch (Exception e) {
                    skt.setText(urun_temp_array.get(position).get("EXPIRATION_DATE").toString());
                }
                try {
                    DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(df1.parse(urun_temp_array.get(position).get("PRODUCTION_DATE").toString()));
                    String ddate = df.format(cal.getTime());
                    uretim.setText(ddate);
                } catch (Exception e) {
                    uretim.setText(urun_temp_array.get(position).get("PRODUCTION_DATE").toString());
                }

            } catch (Exception e) {
            }
            return convertView;

        }

        @Override
        public int getCount() {
            return urun_temp_array.size();
        }
    }
    /**
     * Renders the accepted products in urun_array the same way urun_temp_adapter renders temp
     * rows, using the same item layout.
     */
    class urun_adapter extends BaseAdapter {
        private Context mContext;

        public urun_adapter(Context c) {
            mContext = c;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return urun_array.get(position);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.ts_temp_item, null);
                }
                TextView barkod = (TextView) convertView.findViewById(R.id.ts_temp_barkod_tv);
                TextView koli = (TextView) convertView.findViewById(R.id.ts_temp_koli_tv);
                TextView palet = (TextView) convertView.findViewById(R.id.ts_temp_palet_tv);
                TextView skt = (TextView) convertView.findViewById(R.id.ts_temp_skt_tv);
                TextView uretim = (TextView) convertView.findViewById(R.id.ts_temp_uretim_tv);
                TextView urun_adi = (TextView) convertView.findViewById(R.id.ts_temp_item_urun_adi_tv);
                barkod.setText(urun_array.get(position).get("GTIN").toString());

                koli.setText(urun_array.get(position).get("CARRIER_LABEL2").toString());
                palet.setText(urun_array.get(position).get("CARRIER_LABEL1").toString());
                urun_adi.setText(urun_array.get(position).get("NAME").toString());
                try {
                    DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar cal = Calendar.getInstance();
                    // Same date handling as in the temp list: a parsed yyyy-MM-dd value is shown
                    // as dd.MM.yyyy, and anything else is shown as it came.
                    cal.setTime(df1.parse(urun_array.get(position).get("EXPIRATION_DATE").toString()));
                    String ddate = df.format(cal.getTime());
                    skt.setText(ddate);
                } catch (Exception e) {
                    skt.setText(urun_array.get(position).get("EXPIRATION_DATE").toString());
                }
                try {
                    DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(df1.parse(urun_array.get(position).get("PRODUCTION_DATE").toString()));
                    String ddate = df.format(cal.getTime());
                    uretim.setText(ddate);
                } catch (Exception e) {
                    uretim.setText(urun_array.get(position).get("PRODUCTION_DATE").toString());
                }

            } catch (Exception e) {
            }
            return convertView;

        }

        @Override
        public int getCount() {
            return urun_array.size();
        }
    }
    /**
     * Renders the business rows and makes each row select its business when tapped.
     */
    class isletme_adapter extends BaseAdapter {
        private Context mContext;

        public isletme_adapter(Context c) {
            mContext = c;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return isletme_array.get(position);
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.isletmeler_dialog_item, null);
                }
                // A new listener is set on each bind, so the captured position always matches the
                // row a reused view now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText isletme_adi_tv = (EditText) findViewById(R.id.ts_isletme_gln_et);
                        // Selecting a business stores its GLN for the XML sender and shows its
                        // name in the field.
                        secili_isletme_gln = isletme_array.get(position).get("isletme_gln").toString();
                        isletme_adi_tv.setText(isletme_array.get(position).get("isletme_adi").toString());
                        isletme_dilaog.dismiss();

                    }
                });
                ImageView image_res = (ImageView) convertView.findViewById(R.id.image_res);
                // Icons are set only for the three known type texts. Any other type leaves the
                // image as it is.
                if (isletme_array.get(position).get("isletme_tipi").toString().equals("Toptancı")) {
                    image_res.setImageResource(R.drawable.toptanci);
                } else if (isletme_array.get(position).get("isletme_tipi").toString().equals("Bayi")) {
                    image_res.setImageResource(R.drawable.bayii);
                } else if (isletme_array.get(position).get("isletme_tipi").toString().equals("Firma")) {
                    image_res.setImageResource(R.drawable.firma);
                }
                TextView idi_isletme_tipi_tv = (TextView) convertView.findViewById(R.id.idi_isletme_tipi_tv);
                TextView idi_isletme_adi_tv = (TextView) convertView.findViewById(R.id.idi_isletme_adi_tv);
                TextView idi_gln_tv = (TextView) convertView.findViewById(R.id.idi_gln_tv);
                TextView idi_adres_tipi_tv = (TextView) convertView.findViewById(R.id.idi_adres_tipi_tv);
                TextView idi_adres_tv = (TextView) convertView.findViewById(R.id.idi_adres_tv);

                idi_isletme_tipi_tv.setText(isletme_array.get(position).get("isletme_tipi").toString());
                idi_isletme_adi_tv.setText(isletme_array.get(position).get("isletme_adi").toString());
                idi_gln_tv.setText(isletme_array.get(position).get("isletme_gln").toString());
                idi_adres_tipi_tv.setText(isletme_array.get(position).get("isletme_adres_tipi").toString());
                // The address line reads province / district ------ address.
                idi_adres_tv.setText(isletme_array.get(position).get("isletme_il").toString() + " / " + isletme_array.get(position).get("isletme_ilce").toString() + " ------ " + isletme_array.get(position).get("isletme_adres").toString());

            } catch (Exception e) {
            }
            return convertView;

        }

        @Override
        public int getCount() {
            return isletme_array.size();
        }
    }
    /**
     * After an answered notification, inserts one BKTS_TEMP row per product into the FRM_BKTS_DB
     * database. It sends the INSERT through the GetSqlDataJson call of the FRM_LOGO_TRANSFER
     * service, with an MD5 of today's date as the crypto value. A toast reports when no answer
     * came.
     */
    public class logo_temp_insert extends AsyncTask<String, Void, Void> {
        String sonuc;
        private ProgressDialog dialog = new ProgressDialog(toptan_satis_bildirim.this);

        @Override
        protected void onPostExecute(Void result) {
            try{
                // sonuc stays null when the call threw or when anything before the call failed.
                if (sonuc == null) {
                    Toast.makeText(toptan_satis_bildirim.this,"Veriler Logoya gönderilemedi.",Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }catch (Exception e){
                Log.e("Hata",e.toString());
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Veriler Logoya Gönderiliyor...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... param) {

            try {
                // Today's date as dd.MM.yyyy is both the DATE column value and the MD5 input, so
                // both follow the device's local day.
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                Calendar cal = Calendar.getInstance();
                String date = df.format(cal.getTime());

                //----------------------TEMP TABLOYA KAYIT
                String subquery = "";
                EditText belge_no_tv=(EditText)findViewById(R.id.ts_belgeno_et);
                // single quotes doubled so the document number stays inside its SQL literal
                String belge_no = belge_no_tv.getText().toString().replace("'", "''");

                for (int i = 0; i < urun_array.size(); i++) {
                    // EXPIRATION_DATE in yyyy-MM-dd loses its dashes and keeps characters 2 to 7,
                    // which is yyMMdd. A value shorter than 8 characters after that throws, and
                    // the outer catch ends the whole task.
                    String skt = urun_array.get(i).get("EXPIRATION_DATE").toString().replace("-", "").toString().substring(2, 8);
                    // Builds the GS1 element string with application identifiers 01 GTIN, 21
                    // serial, 17 expiry and 10 lot, with no separators between them.
                    String karekod = "01" + urun_array.get(i).get("GTIN") + "21" + urun_array.get(i).get("SERIAL_NUMBER") + "17" + skt.toString() + "10" + urun_array.get(i).get("LOT_NUMBER");
                    // single quotes doubled so product values stay inside their SQL literals
                    String gtin_sql = String.valueOf(urun_array.get(i).get("GTIN")).replace("'", "''");
                    String karekod_sql = karekod.replace("'", "''");
                    // Each product becomes one SELECT of literals, and the SELECTs are joined with
                    // UNION; FICHETYPE is always '2'. UNION also merges rows that are identical in
                    // all five values.
                    if (subquery.toString().equals("")) {
                        subquery = "  SELECT '" + gtin_sql + "','" + belge_no + "','" + karekod_sql + "','2','" + date.toString() + "'  ";
                    } else {
                        subquery = subquery + " UNION SELECT  '" + gtin_sql + "','" + belge_no + "','" + karekod_sql + "','2','" + date.toString() + "'    ";
                    }
                }

                final char[] hexArray = "0123456789ABCDEF".toCharArray();
                String crypto = "";
                // MD5 of today's date as an upper-case hex string
                try {
                    MessageDigest m = MessageDigest.getInstance("MD5");
                    m.update(date.getBytes());
                    byte by[] = m.digest();
                    // Each byte becomes two hex digits, high nibble first. For byte 0xAB, v is
                    // 171: 171>>>4 is 10, giving 'A', and 171&0x0F is 11, giving 'B'.
                    char[] hexChars = new char[by.length * 2];
                    for (int j = 0; j < by.length; j++) {
                        int v = by[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int i = 0; i < hexChars.length; i++) {
                        crypto = crypto + hexChars[i];

                    }
                } catch (NoSuchAlgorithmException e) {
                    // If MD5 is unavailable, crypto stays empty and the request is still sent.
                    e.printStackTrace();
                }

                String NAMESPACE = "http://LogoTransferService";
                String methodName = "GetSqlDataJson";
                String SOAP_ACTION =  "http://LogoTransferService/ILogoTransferService/GetSqlDataJson";
                String URL = FRM_LOGO_TRANSFER.toString();
                // The target table is qualified with the database name taken from FRM_BKTS_DB.
                String sqlquery = " INSERT INTO ["+FRM_BKTS_DB.toString()+"].[dbo].[BKTS_TEMP] (GTIN,FICHENO,KAREKOD,FICHETYPE,[DATE])   " + subquery.toString();
                PropertyInfo crypto_info = new PropertyInfo();
                crypto_info.setName("crypto");
                crypto_info.setValue(crypto.toString());
                crypto_info.setType(String.class);

                PropertyInfo sql_info = new PropertyInfo();
                sql_info.setName("sqlquery");
                sql_info.setValue(sqlquery.toString());
                sql_info.setType(String.class);


                SoapObject request = new SoapObject(NAMESPACE, methodName);
                request.addProperty(crypto_info);
                request.addProperty(sql_info);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.debug = true;
                try {
                    androidHttpTransport.call( SOAP_ACTION, envelope);
                    // Any answer counts as success, and its content is not checked.
                    sonuc = envelope.getResponse().toString();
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
     * Posts onay_xml to the notification service and shows the answer. Only an answer leads on to
     * logo_temp_insert.
     */
    public class BKU_SET_BILDIRIM extends AsyncTask<String, Void, Void> {
        String sonuc,hata;
        private ProgressDialog dialog = new ProgressDialog(toptan_satis_bildirim.this);
        @Override
        protected void onPostExecute(Void result) {
            try {
                // Logo'ya yalnız servisin kabul ettiği bildirim aktarılır
                if (sonuc == null) {
                    message_box("Bildirim gönderilemedi: "+hata);
                } else {
                    // sonuc is null only when the call threw. An answer that could not be reshaped
                    // leaves an empty string, and that still counts as an answer.
                    message_box(sonuc.toString());
                    new logo_temp_insert().execute();
                }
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
        protected Void doInBackground(String... param) {
            try {
                CheckBox ihracat_check=(CheckBox)findViewById(R.id.ihracat_check);
                String metod_adi="",soapactionlink="";
                // Export uses SendXMLNotification and a sale uses the _Wholesaler variant.
                // xml_olustur read the same checkbox, so the method matches the action type in the
                // XML unless the box changed in between.
                if(ihracat_check.isChecked()){
                    metod_adi="SendXMLNotification";
                    soapactionlink="BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_SendXMLNotification";
                }else{
                    metod_adi="SendXMLNotification_Wholesaler";
                    soapactionlink="BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_SendXMLNotification_Wholesaler";

                }
                String NAMESPACE = "http://soap-srv.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                String URL = servis_adresleri.BKTS;

                PropertyInfo xml_info = new PropertyInfo();
                xml_info.setName("XMLText");
                xml_info.setValue(onay_xml.toString());
                xml_info.setType(String.class);

                SoapObject request = new SoapObject(NAMESPACE, metod_adi);
                request.addProperty(xml_info);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    // Every call in this class sends a Basic Authorization header made from a
                    // Base64-encoded credential string.
                    String basicAuth = "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes());
                    headerList.add(new HeaderProperty("Authorization", basicAuth));
                    androidHttpTransport.call(soapactionlink.toString(), envelope, headerList);
                    String result="";
                    try{
                        // Reshapes ksoap2's text form toward single-quoted JSON. "anyType{A=1;
                        // B=2; }" becomes "anyType{A':'1','B':'2','}", then " {A':'1','B':'2','}",
                        // then " {A':'1','B':'2'}", and finally " {'A':'1','B':'2'}". A value that
                        // contains = or "; " is split the same way.
                        result=envelope.getResponse().toString().replace("=", "\':\'").replace("; ", "\',\'").replace("anyType", " ");
                        try{
                            result=result.replace("\',\'}", "\'}").replace("{", "{\'");
                        }catch(Exception e){
                        }
                    }catch (Exception e){
                    }
                    sonuc = result.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    // hata keeps the exception message for the failure dialog.
                    hata = e.getMessage();
                }
            } catch (Exception e) {
                Log.e("Hata-1 Sayım Background", e.toString());
            }
            return null;
        }
    }
    /**
     * Sends a StockCheck query with CompanyType 2, the carrier type in param[0] and the label in
     * param[1], and shows the reshaped answer in a toast.
     */
    public class BKU_STOK_SORGULA extends AsyncTask<String, Void, Void> {
        String sonuc,birim,barkod;
        private ProgressDialog dialog = new ProgressDialog(toptan_satis_bildirim.this);

        @Override
        protected void onPostExecute(Void result) {
            try {
                // With no answer sonuc is null, so toString throws and the catch only logs and
                // closes the progress dialog.
                Toast.makeText(toptan_satis_bildirim.this,sonuc.toString(),Toast.LENGTH_SHORT).show();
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
        protected Void doInBackground(String... param) {
            birim=param[0];barkod=param[1];
            try {
                String metod_adi="";
                String soapactionlink="";
                metod_adi="StockCheck";
                soapactionlink="BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_CarrierDetailList_StockCheck";

                String NAMESPACE = "http://soap-srv.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                String URL = servis_adresleri.BKTS;

                PropertyInfo key_info = new PropertyInfo();
                key_info.setName("Key");
                key_info.setValue(FRM_KEY);
                key_info.setType(String.class);

                PropertyInfo gln_info = new PropertyInfo();
                gln_info.setName("GLN_PN");
                gln_info.setValue(FRM_GLN);
                gln_info.setType(String.class);

                PropertyInfo company_type_info = new PropertyInfo();
                company_type_info.setName("CompanyType");
                company_type_info.setValue("2");
                company_type_info.setType(String.class);

                PropertyInfo carrier_type_info = new PropertyInfo();
                carrier_type_info.setName("CarrierType");
                carrier_type_info.setValue(param[0]);
                carrier_type_info.setType(String.class);

                PropertyInfo carrier_label_info = new PropertyInfo();
                carrier_label_info.setName("CarrierLabel");
                carrier_label_info.setValue(param[1]);
                carrier_label_info.setType(String.class);

                SoapObject request = new SoapObject(NAMESPACE, metod_adi);
                request.addProperty(key_info);
                request.addProperty(gln_info);
                request.addProperty(company_type_info);
                request.addProperty(carrier_type_info);
                request.addProperty(carrier_label_info);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    String basicAuth = "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes());
                    headerList.add(new HeaderProperty("Authorization", basicAuth));
                    androidHttpTransport.call(soapactionlink.toString(), envelope, headerList);
                    // Same reshaping as in BKU_SET_BILDIRIM, in one chain. A single object with no
                    // [ is wrapped so the text always reads as an array.
                    String result=envelope.getResponse().toString().replace("=", "\':\'").replace("; ", "\',\'").replace("anyType", " ").replace("\',\'}", "\'}").replace("{", "{\'");
                    if(result.indexOf("[")==-1){
                        result="["+result+"]";
                    }
                    sonuc = result.toString();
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
     * Queries CarrierDetailList_Wholesaler for the carrier type in param[0] and the label in
     * param[1], and loads the rows into urun_temp_array. param[2] passes the quick-add flag on to
     * BKU_GET_PRODUCT_NAME.
     */
    public class BKU_URUN_SORGULA extends AsyncTask<String, Void, Void> {
        String sonuc,hizli_ekle_kontrol;
        private ProgressDialog dialog = new ProgressDialog(toptan_satis_bildirim.this);

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Temp rows left from an earlier query are dropped first.
                urun_temp_array.removeAll(urun_temp_array);
                // An answer that does not parse as a JSON array ends in the catch, which only logs
                // and closes the progress dialog.
                JSONArray sonuc_json_array = new JSONArray(sonuc);
                boolean kayitli_mi=false;
                for(int i=0;i<sonuc_json_array.length();i++){
                    JSONObject jsonObj = sonuc_json_array.getJSONObject(i);
                    // A row whose GTIN and serial are already in urun_array stops the loop. The
                    // rows before it stay in urun_temp_array, no names are fetched and a duplicate
                    // toast is shown.
                    for(int s=0;s<urun_array.size();s++){
                        if(urun_array.get(s).get("GTIN").toString().equals(jsonObj.get("GTIN").toString()) && urun_array.get(s).get("SERIAL_NUMBER").toString().equals(jsonObj.get("SERIAL_NUMBER").toString())){
                            kayitli_mi=true;
                            break;
                        }
                    }
                    if(kayitli_mi){
                        break;
                    }
                    HashMap<String, Object> data=new HashMap<String, Object>();
                    data.put("GTIN",jsonObj.get("GTIN").toString());
                    data.put("SERIAL_NUMBER",jsonObj.get("SERIAL_NUMBER").toString());
                    data.put("LOT_NUMBER",jsonObj.get("LOT_NUMBER").toString());
                    data.put("PRODUCT_NOTE",jsonObj.get("PRODUCT_NOTE").toString());
                    data.put("CARRIER_LABEL1",jsonObj.get("CARRIER_LABEL1").toString());
                    data.put("CARRIER_LABEL2",jsonObj.get("CARRIER_LABEL2").toString());
                    data.put("PRODUCTION_DATE",jsonObj.get("PRODUCTION_DATE").toString());
                    data.put("EXPIRATION_DATE",jsonObj.get("EXPIRATION_DATE").toString());
                    // NAME starts empty and BKU_GET_PRODUCT_NAME fills it in later.
                    data.put("NAME","");
                    urun_temp_array.add(data);
                }
                if(!kayitli_mi){
                    new BKU_GET_PRODUCT_NAME().execute(hizli_ekle_kontrol);
                }else{
                    Toast.makeText(toptan_satis_bildirim.this,"Aynı ürün daha önce eklenmiş.",Toast.LENGTH_LONG).show();
                }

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
        protected Void doInBackground(String... param) {
            hizli_ekle_kontrol=param[2];
            try {
                String metod_adi="";
                String soapactionlink="";
                metod_adi="CarrierDetailList_Wholesaler";
                soapactionlink="BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_CarrierDetailList_Wholesaler";

                String NAMESPACE = "http://soap-srv.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                String URL = servis_adresleri.BKTS;

                PropertyInfo key_info = new PropertyInfo();
                key_info.setName("Key");
                key_info.setValue(FRM_KEY);
                key_info.setType(String.class);

                PropertyInfo gln_info = new PropertyInfo();
                gln_info.setName("GLN_PN");
                gln_info.setValue(FRM_GLN);
                gln_info.setType(String.class);

                PropertyInfo carrier_type_info = new PropertyInfo();
                carrier_type_info.setName("CarrierType");
                carrier_type_info.setValue(param[0]);
                carrier_type_info.setType(String.class);

                PropertyInfo carrier_label_info = new PropertyInfo();
                carrier_label_info.setName("CarrierLabel");
                carrier_label_info.setValue(param[1]);
                carrier_label_info.setType(String.class);

                SoapObject request = new SoapObject(NAMESPACE, metod_adi);
                request.addProperty(key_info);
                request.addProperty(gln_info);
                request.addProperty(carrier_type_info);
                request.addProperty(carrier_label_info);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    String basicAuth = "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes());
                    headerList.add(new HeaderProperty("Authorization", basicAuth));
                    androidHttpTransport.call(soapactionlink.toString(), envelope, headerList);
                    // the SOAP answer's rows as JSON text
                    String result=mal_alim_bildirimleri.json(envelope.getResponse());
                    // A single object with no [ is wrapped so JSONArray always gets an array, e.g.
                    // "{...}" becomes "[{...}]".
                    if(result.indexOf("[")==-1){
                        result="["+result+"]";
                    }
                    sonuc = result.toString();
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
     * Calls GetCountryName with no parameters and keeps the reshaped answer in sonuc.
     * onPostExecute then runs the same row handling on it as BKU_URUN_SORGULA does.
     */
    public class BKU_ULKE_GET extends AsyncTask<String, Void, Void> {
        String sonuc,hizli_ekle_kontrol;
        private ProgressDialog dialog = new ProgressDialog(toptan_satis_bildirim.this);

        @Override
        protected void onPostExecute(Void result) {
            try {
                urun_temp_array.removeAll(urun_temp_array);
                JSONArray sonuc_json_array = new JSONArray(sonuc);
                boolean kayitli_mi=false;
                for(int i=0;i<sonuc_json_array.length();i++){
                    JSONObject jsonObj = sonuc_json_array.getJSONObject(i);
                    for(int s=0;s<urun_array.size();s++){
                        if(urun_array.get(s).get("GTIN").toString().equals(jsonObj.get("GTIN").toString()) && urun_array.get(s).get("SERIAL_NUMBER").toString().equals(jsonObj.get("SERIAL_NUMBER").toString())){
                            kayitli_mi=true;
                            break;
                        }
                    }
                    if(kayitli_mi){
                        break;
                    }
                    HashMap<String, Object> data=new HashMap<String, Object>();
                    data.put("GTIN",jsonObj.get("GTIN").toString());
                    data.put("SERIAL_NUMBER",jsonObj.get("SERIAL_NUMBER").toString());
                    data.put("LOT_NUMBER",jsonObj.get("LOT_NUMBER").toString());
                    data.put("PRODUCT_NOTE",jsonObj.get("PRODUCT_NOTE").toString());
                    data.put("CARRIER_LABEL1",jsonObj.get("CARRIER_LABEL1").toString());
                    data.put("CARRIER_LABEL2",jsonObj.get("CARRIER_LABEL2").toString());
                    data.put("PRODUCTION_DATE",jsonObj.get("PRODUCTION_DATE").toString());
                    data.put("EXPIRATION_DATE",jsonObj.get("EXPIRATION_DATE").toString());
                    data.put("NAME","");
                    urun_temp_array.add(data);
                }
                if(!kayitli_mi){
                    new BKU_GET_PRODUCT_NAME().execute(hizli_ekle_kontrol);
                }else{
                    Toast.makeText(toptan_satis_bildirim.this,"Aynı ürün daha önce eklenmiş.",Toast.LENGTH_LONG).show();
                }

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
        protected Void doInBackground(String... param) {

            try {
                 String metod_adi="";
                String soapactionlink="";
                metod_adi="GetCountryName";
                soapactionlink="BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_GetCountryName";
                String NAMESPACE = "http://soap-srv.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                String URL = servis_adresleri.BKTS;

                SoapObject request = new SoapObject(NAMESPACE, metod_adi);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.bodyOut = request;
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.debug = true;
                try {
                    List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                    String basicAuth = "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes());
                    headerList.add(new HeaderProperty("Authorization", basicAuth));
                    androidHttpTransport.call(soapactionlink.toString(), envelope, headerList);
                    String result=envelope.getResponse().toString().replace("=", "\':\'").replace("; ", "\',\'").replace("anyType", " ").replace("\',\'}", "\'}").replace("{", "{\'");
                    if(result.indexOf("[")==-1){
                        result="["+result+"]";
                    }
                    sonuc = result.toString();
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
     * Fetches a name for each urun_temp_array row by GTIN, one GetProductName call at a time, and
     * stores it as NAME. With param[0] "1" the named rows join urun_array at once; otherwise the
     * review dialog opens.
     */
    public class BKU_GET_PRODUCT_NAME extends AsyncTask<String, Void, Void> {
        String sonuc;
        String hizli_ekle_kontrol;
        // hızlı eklenen ürünler; gösterilen listeye ana iş parçacığında eklenir
        ArrayList<HashMap<String, Object>> eklenecek = new ArrayList<HashMap<String, Object>>();
        private ProgressDialog dialog = new ProgressDialog(toptan_satis_bildirim.this);

        @Override
        protected void onPostExecute(Void result) {
            try {
                // eklenecek is empty unless quick add was used, so on the review path addAll
                // changes nothing.
                urun_array.addAll(eklenecek);
                // Quick add updates the count and the list inside urun_dialog and skips the review
                // dialog.
                if (hizli_ekle_kontrol.equals("1")) {
                    TextView byks1_tv = (TextView) urun_dialog.findViewById(R.id.tsd_byks1_tv2);
                    byks1_tv.setText(Integer.valueOf(urun_array.size()).toString());
                    Toast.makeText(toptan_satis_bildirim.this, "Ürünler eklendi.", Toast.LENGTH_SHORT).show();
                    urun_listview.setAdapter(urun_item);
                } else {
                    urunler_temp();
                }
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
        protected Void doInBackground(String... param) {
            hizli_ekle_kontrol= param[0];

            try {
                // The calls run one after another. A failed call leaves its row unchanged, keeps
                // it out of eklenecek in quick add, and the loop goes on.
                for(int a=0;a<urun_temp_array.size();a++){
                    String metod_adi="";
                    String soapactionlink="";
                    metod_adi="GetProductName";
                    soapactionlink="BKST_EXT_Services_BKST_EXT_READ_SERVICE_Binder_GetProductName";
                    String NAMESPACE = "http://soap-srv.example/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
                    String URL = servis_adresleri.BKTS;

                    PropertyInfo gtin_info = new PropertyInfo();
                    gtin_info.setName("GTIN");
                    gtin_info.setValue(urun_temp_array.get(a).get("GTIN").toString());
                    gtin_info.setType(String.class);

                    SoapObject request = new SoapObject(NAMESPACE, metod_adi);
                    request.addProperty(gtin_info);

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                            SoapEnvelope.VER11);
                    envelope.bodyOut = request;
                    envelope.dotNet = true;

                    envelope.setOutputSoapObject(request);

                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    androidHttpTransport.debug = true;
                    try {
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        String basicAuth = "Basic " + Base64.encode("USERNAME:PASSWORD".getBytes());
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        androidHttpTransport.call(soapactionlink.toString(), envelope, headerList);
                        String result="";
                        try{
                            result=envelope.getResponse().toString().replace("=", "\':\'").replace("; ", "\',\'").replace("anyType", " ");
                            try{
                                result=result.replace("\',\'}", "\'}").replace("{", "{\'");
                            }catch(Exception e){
                            }
                        }catch (Exception e){
                        }
                        // NAME holds the reshaped answer text as it is. If the answer could not be
                        // reshaped, it is an empty string.
                        sonuc = result.toString();

                        if(param[0].equals("1")){
                            HashMap<String, Object> data=new HashMap<String, Object>();
                            data.put("GTIN",urun_temp_array.get(a).get("GTIN").toString());
                            data.put("SERIAL_NUMBER",urun_temp_array.get(a).get("SERIAL_NUMBER").toString());
                            data.put("LOT_NUMBER",urun_temp_array.get(a).get("LOT_NUMBER").toString());
                            data.put("PRODUCT_NOTE",urun_temp_array.get(a).get("PRODUCT_NOTE").toString());
                            data.put("CARRIER_LABEL1",urun_temp_array.get(a).get("CARRIER_LABEL1").toString());
                            data.put("CARRIER_LABEL2",urun_temp_array.get(a).get("CARRIER_LABEL2").toString());
                            data.put("PRODUCTION_DATE",urun_temp_array.get(a).get("PRODUCTION_DATE").toString());
                            data.put("EXPIRATION_DATE",urun_temp_array.get(a).get("EXPIRATION_DATE").toString());
                            data.put("NAME",result.toString());
                            // The row is replaced by a copy that carries the name, so the review
                            // dialog shows the name as well.
                            urun_temp_array.set(a,data);
                            eklenecek.add(data);
                        }else{
                            HashMap<String, Object> data=new HashMap<String, Object>();
                            data.put("GTIN",urun_temp_array.get(a).get("GTIN").toString());
                            data.put("SERIAL_NUMBER",urun_temp_array.get(a).get("SERIAL_NUMBER").toString());
                            data.put("LOT_NUMBER",urun_temp_array.get(a).get("LOT_NUMBER").toString());
                            data.put("PRODUCT_NOTE",urun_temp_array.get(a).get("PRODUCT_NOTE").toString());
                            data.put("CARRIER_LABEL1",urun_temp_array.get(a).get("CARRIER_LABEL1").toString());
                            data.put("CARRIER_LABEL2",urun_temp_array.get(a).get("CARRIER_LABEL2").toString());
                            data.put("PRODUCTION_DATE",urun_temp_array.get(a).get("PRODUCTION_DATE").toString());
                            data.put("EXPIRATION_DATE",urun_temp_array.get(a).get("EXPIRATION_DATE").toString());
                            data.put("NAME",result.toString());
                            urun_temp_array.set(a,data);
                        }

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
}
