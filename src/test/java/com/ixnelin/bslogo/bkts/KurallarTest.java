package com.ixnelin.bslogo.bkts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KurallarTest {
    static String gun(int fark) {
        Calendar gun = Calendar.getInstance();
        gun.add(Calendar.DATE, fark);
        return new SimpleDateFormat("dd.MM.yyyy").format(gun.getTime());
    }

    @Test
    public void lisans_tarihi_gecmis_veya_bugun_ise_cihaz_sorulur() throws Exception {
        Ortam.hazirla("cihaz-1", true);
        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LBI = ?", new Object[] {gun(-1)});
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("cihaz-1", ((TextView) Ortam.dialogda(R.id.imei_tv)).getText().toString());
        assertEquals(0, MainActivity.lisans_kontrol());

        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LBI = ?", new Object[] {gun(0)});
        assertEquals(0, MainActivity.lisans_kontrol());
        Ortam.yerel().execSQL("UPDATE FRM_TB SET FRM_LBI = ?", new Object[] {gun(1)});
        assertEquals(1, MainActivity.lisans_kontrol());
    }

    @Test
    public void logo_servisi_yanlis_crypto_reddeder() throws Exception {
        Ortam.hazirla("cihaz-1", false);
        PropertyInfo crypto = new PropertyInfo();
        crypto.setName("crypto");
        crypto.setValue("0123456789ABCDEF0123456789ABCDEF");
        PropertyInfo sql = new PropertyInfo();
        sql.setName("sqlquery");
        sql.setValue("SELECT * FROM [BKTS].[dbo].[DATA_KONTROL]");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(new SoapObject("http://LogoTransferService", "GetSqlDataJson").addProperty(crypto).addProperty(sql));
        try {
            new HttpTransportSE(servis_adresleri.LOGO_MERKEZ).call("http://LogoTransferService/ILogoTransferService/GetSqlDataJson", envelope);
            fail("a wrong crypto was answered");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("crypto"));
        }
    }
}
