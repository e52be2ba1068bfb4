/*
 * Lets the user look up an active material and write a GTIN for it into the remote material table.
 * onCreate first loads connection settings from the local FRM_TB table through GET_INFO. It then
 * starts MALZEME_GETIR, which fetches material rows through a SOAP call and fills both the
 * autocomplete box and the list. Picking a suggestion stores that material's LOGICALREF. The save
 * button then runs items_update, which sends an UPDATE through the same SOAP operation. After the
 * update the screen either closes with RESULT_OK or reloads the list, depending on the DURUM
 * extra.
 */
package com.ixnelin.bslogo.bkts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class logo_malzeme_gtin_tanimlama extends Activity {


    /**
     * durum comes from the DURUM extra, and only the value "2" makes a successful save close this
     * screen. getstr comes from GETSTR and prefills the GTIN box.
     */
    String durum,getstr;
    private malzeme_adapter malzeme_ayrinti_item;
    private ListView malzeme_list;
    private veritabani db;
    /**
     * Filled by GET_INFO from FRM_TB. FRM_LOGO_TRANSFER is the SOAP endpoint URL, and FRM_LOGO_DB
     * and FRM_LOGO_FRM are spliced into the table name of both SQL statements.
     */
    String FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB;
    /**
     * Stays null until a suggestion is picked, and the save button refuses to run while it is
     * null.
     */
    String malzeme_logicalref;

    /**
     * One map per material row, with LOGICALREF, NAME, CODE and GTIN stored as strings. The
     * autocomplete handler and malzeme_adapter both read this field, and MALZEME_GETIR replaces it
     * with a new list on each load.
     */
    ArrayList<HashMap<String, Object>> malzeme_list_array = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo_malzeme_gtin_tanimlama);

        // GET_INFO must finish before MALZEME_GETIR starts, because the background call reads the
        // FRM_ fields it sets.
        db = new veritabani(this);
        GET_INFO();

        Bundle extras = getIntent().getExtras();
        durum = extras.getString("DURUM");
        getstr = extras.getString("GETSTR");


        final AutoCompleteTextView malzeme_et = (AutoCompleteTextView) findViewById(R.id.l_gtin_malzeme_et);
        final TextView malzeme_adi = (TextView) findViewById(R.id.l_malzeme_adi_tv);
        final TextView malzeme_kodu = (TextView) findViewById(R.id.l_malzeme_kodu_tv);
        final TextView gtin = (TextView) findViewById(R.id.l_malzeme_gtin_tv);
        final Button button = (Button)findViewById(R.id.l_gtin_kaydet_btn);
        final EditText  gtin_et = (EditText)findViewById(R.id.l_gtin_et);

        gtin_et.setText(getstr.toString());

        malzeme_list = (ListView) findViewById(R.id.logo_gtin_malzeme_list);
        malzeme_ayrinti_item = new malzeme_adapter(getApplicationContext());
        malzeme_list.setAdapter(malzeme_ayrinti_item);

        // The list and suggestions stay empty until this load's onPostExecute runs.
        new MALZEME_GETIR().execute();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (malzeme_logicalref == null) {
                    Toast.makeText(logo_malzeme_gtin_tanimlama.this, "Önce bir malzeme seçin.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Passes the LOGICALREF as params[0] and the unescaped GTIN text as params[1].
                // Quote escaping happens inside items_update.
                new items_update().execute(malzeme_logicalref,gtin_et.getText().toString());

            }
        });


        malzeme_et.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The box only holds the chosen suggestion text, so the row is found again by
                // rebuilding each row's label. For example, CODE "M1" and NAME "Vida" give "M1 --
                // Vida", the same form the adapter list uses.
                for (int i=0;i<malzeme_list_array.size();i++){
                    String search=malzeme_list_array.get(i).get("CODE").toString()+" -- "+malzeme_list_array.get(i).get("NAME").toString();
                    if (search.equals(malzeme_et.getText().toString())){
                        malzeme_adi.setText(malzeme_list_array.get(i).get("NAME").toString());
                        malzeme_kodu.setText(malzeme_list_array.get(i).get("CODE").toString());
                        gtin.setText(malzeme_list_array.get(i).get("GTIN").toString());
                        // The loop does not stop at a match, so if two rows share the same label,
                        // the last one wins.
                        malzeme_logicalref = malzeme_list_array.get(i).get("LOGICALREF").toString();
                    }
                }
                // Clearing the box leaves the selection shown only in the three TextViews and in
                // malzeme_logicalref.
                malzeme_et.setText("");
            }
        });
    }

    /**
     * Reads every row of FRM_TB, and each row overwrites the fields, so the last row wins. With no
     * rows the fields stay null, and the later toString calls in the background tasks throw into
     * their outer catch.
     */
    public void GET_INFO(){
        SQLiteDatabase dba = db.getWritableDatabase();
        Cursor c = dba.rawQuery("SELECT FRM_KEY,FRM_GLN,FRM_LOGO_DB,FRM_LOGO_FRM,FRM_LOGO_TRANSFER,FRM_BKTS_DB FROM FRM_TB",null);
        while (c.moveToNext()){
            FRM_KEY= c.getString(c.getColumnIndex("FRM_KEY")).toString();
            FRM_GLN= c.getString(c.getColumnIndex("FRM_GLN")).toString();
            FRM_LOGO_DB= c.getString(c.getColumnIndex("FRM_LOGO_DB")).toString();
            FRM_LOGO_FRM= c.getString(c.getColumnIndex("FRM_LOGO_FRM")).toString();
            FRM_LOGO_TRANSFER= c.getString(c.getColumnIndex("FRM_LOGO_TRANSFER")).toString();
            FRM_BKTS_DB= c.getString(c.getColumnIndex("FRM_BKTS_DB")).toString();
        }
        c.close();
    }

    /**
     * Fetches active materials as JSON in doInBackground and then rebuilds malzeme_list_array and
     * the autocomplete adapter on the UI thread. The progress dialog is shown in onPreExecute and
     * dismissed on both the success and failure paths.
     */
    public class MALZEME_GETIR extends AsyncTask<String, Void, Void> {

        String sonuc;
        private ProgressDialog dialog = new ProgressDialog(logo_malzeme_gtin_tanimlama.this);

        protected void onPostExecute(Void result) {
            try {
                ArrayList<String> list = new ArrayList<String>();
                // A new list replaces the old one, so a reload never keeps rows from an earlier
                // fetch.
                malzeme_list_array = new ArrayList<HashMap<String, Object>>();
                // Expects an array of objects keyed by the selected column names. If the SOAP call
                // failed, sonuc is still null, parsing throws, and the catch shows the failure
                // toast.
                JSONArray answersJSON = new JSONArray(sonuc);

                for (int j = 0; j < answersJSON.length(); j++) {
                    JSONObject c1 = answersJSON.getJSONObject(j);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("LOGICALREF",c1.get("LOGICALREF").toString());
                    map.put("NAME",c1.get("NAME").toString());
                    map.put("CODE",c1.get("CODE").toString());
                    map.put("GTIN",c1.get("GTIN").toString());


                    malzeme_list_array.add(map);
                    list.add(c1.get("CODE").toString()+" -- "+c1.get("NAME").toString());
                }

                // Setting the adapter again makes the ListView re-read the count and rows from the
                // new malzeme_list_array.
                malzeme_list.setAdapter(malzeme_ayrinti_item);

                AutoCompleteTextView malzeme_et = (AutoCompleteTextView) findViewById(R.id.l_gtin_malzeme_et);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(logo_malzeme_gtin_tanimlama.this, android.R.layout.simple_list_item_2, android.R.id.text1, list);
                // A threshold of 1 shows suggestions after the first typed character.
                malzeme_et.setThreshold(1);
                malzeme_et.setAdapter(adapter);

                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
                malzeme_list.setAdapter(malzeme_ayrinti_item);
                dialog.dismiss();
                Toast.makeText(logo_malzeme_gtin_tanimlama.this, "Malzemeler alınamadı.", Toast.LENGTH_LONG).show();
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
        protected Void doInBackground(String... params) {
            try {
                String URL = FRM_LOGO_TRANSFER.toString();
                // The current date in dd.MM.yyyy form is the only input to the digest, so the
                // crypto value changes once per calendar day.
                String date = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());

                final char[] hexArray ="0123456789ABCDEF".toCharArray();
                String sifre_sonuc="";
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.update(date.getBytes());
                    byte[] byteData=messageDigest.digest();

                    // Two hex characters per digest byte, giving 32 characters for the 16-byte MD5
                    // digest. For example, byte 0xA7 gives v = 167, then 167 >>> 4 = 10 selects
                    // 'A' and 167 & 0x0F = 7 selects '7'.
                    char[] hexChars = new char[byteData.length * 2];
                    for (int j = 0; j < byteData.length; j++) {
                        int v = byteData[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int i=0;i<hexChars.length;i++){
                        sifre_sonuc=sifre_sonuc+hexChars[i];
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                //gönderilecek cryptoyu belirle.
                PropertyInfo properti_password = new PropertyInfo();
                properti_password.name="crypto";
                properti_password.setValue(sifre_sonuc.toString());
                properti_password.type=PropertyInfo.STRING_CLASS;

                //gönderilecek sqli belirle.
                String sqlquery = "SELECT LOGICALREF,NAME,CODE,STGRPCODE AS GTIN FROM "+FRM_LOGO_DB.toString()+".DBO.LG_"+FRM_LOGO_FRM.toString()+"_ITEMS WHERE ACTIVE=0   ";
                PropertyInfo properti_sqlquery = new PropertyInfo();
                properti_sqlquery.name="sqlquery";
                properti_sqlquery.setValue(sqlquery.toString());
                properti_sqlquery.type=PropertyInfo.STRING_CLASS;

                //gönderilecek parameciğeleri belirtiyoruz.
                SoapObject request = new SoapObject("http://LogoTransferService","GetSqlDataJson");
                request.addProperty(properti_password);
                request.addProperty(properti_sqlquery);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.bodyOut=request;
                envelope.dotNet=true;//Servis dotnet ise bu true dönmelidir.
                envelope.setOutputSoapObject(request);

                HttpTransportSE httptr = new HttpTransportSE(URL);
                httptr.debug=true;
                try {
                    //servise bigşey gönderiyoruz
                    final String SOAP_ACTION = "http://LogoTransferService/ILogoTransferService/GetSqlDataJson";
                    httptr.call(SOAP_ACTION, envelope);
                    Object response = envelope.getResponse();
                    // The response text is the JSON that onPostExecute parses. Any exception in
                    // the call leaves sonuc null.
                    sonuc=response.toString();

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
     * Writes params[1] as the GTIN of the row whose LOGICALREF is params[0]. It builds the request
     * the same way as MALZEME_GETIR, with the same daily crypto value and the same endpoint.
     */
    public class items_update extends AsyncTask<String, Void, Void> {

        String sonuc;
        private ProgressDialog dialog = new ProgressDialog(logo_malzeme_gtin_tanimlama.this);

        protected void onPostExecute(Void result) {
            try {
                // Any non-null response counts as success. A null means the call threw or the
                // settings were missing.
                if (sonuc == null) {
                    Toast.makeText(logo_malzeme_gtin_tanimlama.this, "GTIN kaydedilemedi.", Toast.LENGTH_LONG).show();
                } else if (durum.toString().equals("2")){
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    // Reloading fetches the row again, so the list and suggestions show the newly
                    // written GTIN.
                    new MALZEME_GETIR().execute();
                }
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Hata", e.toString());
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
        protected Void doInBackground(String... params) {
            try {
                String URL = FRM_LOGO_TRANSFER.toString();
                String date = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());

                final char[] hexArray ="0123456789ABCDEF".toCharArray();
                String sifre_sonuc="";
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    messageDigest.update(date.getBytes());
                    byte[] byteData=messageDigest.digest();

                    char[] hexChars = new char[byteData.length * 2];
                    for (int j = 0; j < byteData.length; j++) {
                        int v = byteData[j] & 0xFF;
                        hexChars[j * 2] = hexArray[v >>> 4];
                        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                    }
                    for (int i=0;i<hexChars.length;i++){
                        sifre_sonuc=sifre_sonuc+hexChars[i];
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                //gönderilecek cryptoyu belirle.
                PropertyInfo properti_password = new PropertyInfo();
                properti_password.name="crypto";
                properti_password.setValue(sifre_sonuc.toString());
                properti_password.type=PropertyInfo.STRING_CLASS;



                // tek tırnaklar SQL metni içinde kaçırılır
                String sqlquery = "\n" +
                        "UPDATE  "+FRM_LOGO_DB.toString()+".DBO.LG_"+FRM_LOGO_FRM.toString()+"_ITEMS SET  STGRPCODE='"+params[1].toString().replace("'", "''")+"' WHERE LOGICALREF='"+params[0]+"' ";
                PropertyInfo properti_sqlquery = new PropertyInfo();
                properti_sqlquery.name="sqlquery";
                properti_sqlquery.setValue(sqlquery.toString());
                properti_sqlquery.type=PropertyInfo.STRING_CLASS;

                //gönderilecek parameciğeleri belirtiyoruz.
                SoapObject request = new SoapObject("http://LogoTransferService","GetSqlDataJson");
                request.addProperty(properti_password);
                request.addProperty(properti_sqlquery);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.bodyOut=request;
                envelope.dotNet=true;//Servis dotnet ise bu true dönmelidir.
                envelope.setOutputSoapObject(request);

                HttpTransportSE httptr = new HttpTransportSE(URL);
                httptr.debug=true;
                try {
                    //servise bigşey gönderiyoruz
                    final String SOAP_ACTION = "http://LogoTransferService/ILogoTransferService/GetSqlDataJson";
                    httptr.call(SOAP_ACTION, envelope);
                    Object response = envelope.getResponse();
                    sonuc=response.toString();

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
     * Renders malzeme_list_array rows into the ListView. It reads the field on each call, so it
     * always reflects the latest list assigned by MALZEME_GETIR.
     */
    class malzeme_adapter extends BaseAdapter {

        private Context mContext;

        public malzeme_adapter(Context context) {
            this.mContext = context;

        }

        @Override
        public int getCount() {
            return malzeme_list_array.size();
        }

        @Override
        public Object getItem(int i) {
            return malzeme_list_array.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id. No stable key is used, since rows may shift
            // after a reload.
            return i;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            try {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Recycled row views are reused and only inflated when the ListView supplies none.
                if (view == null) {
                    view = inflater.inflate(R.layout.logo_gtin_item, null);
                }
                final TextView mcode = (TextView) view.findViewById(R.id.l_gtin_item_mkodu_tv);
                final TextView mname = (TextView) view.findViewById(R.id.l_gtin_item_madi_tv);
                final TextView mgtin = (TextView) view.findViewById(R.id.l_gtin_item_gtin_tv);

                // Rows need all three keys. A missing one throws, and the catch returns the view
                // without updating its text.
                mname.setText(malzeme_list_array.get(i).get("NAME").toString());
                mcode.setText(malzeme_list_array.get(i).get("CODE").toString());
                mgtin.setText(malzeme_list_array.get(i).get("GTIN").toString());

            }catch (Exception e){

            }
            return view;
        }
    }
}
