/*
 * Builds a product transfer XML document in memory each time the screen is created and keeps it in
 * onay_xml. The document holds one carrier listing ninety serial numbers. Nothing in this class
 * reads or sends the string afterwards.
 */
package com.ixnelin.bslogo.bkts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class uretim_bildirim extends Activity {


    /**
     * Holds the full transfer document once xml_olustur has run, and is empty before that.
     */
    String onay_xml="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uretim_bildirim);

        // Runs on every creation, including recreation, and replaces any earlier document.
        xml_olustur();
    }

    private void xml_olustur()
    {
        String carrier_xml="";

        carrier_xml=carrier_xml+"<carrier carrierLabel=\"NR0432488\" containerType=\"P\"><productList GTIN=\"08697455360722\" lotNumber=\"10AV2M\" productionDate=\"2019-01-21\" expirationDate=\"2021-01-21\" >";

        // serial numbers 001711 .. 001800
        for (int i = 1711; i <= 1800; i++)
        {
            // Pads each number to six digits, so 1711 becomes 001711, and the loop adds 90 entries
            // (1800 minus 1711 plus one).
            carrier_xml = carrier_xml + "<serialNumber>" + String.format("%06d", i) + "</serialNumber>";
        }
        carrier_xml=carrier_xml+"</productList></carrier>";






        // The carrier string is already closed, so it nests whole inside the transfer element.
        onay_xml="<?xml version=\"1.0\" encoding=\"utf-16\"?><transfer xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                "<sender>SENDER</sender>" +
                "<receiver>RECEIVER</receiver>" +
                "<key>KEY</key>" +
                "<actionType>P</actionType>" +
                "<documentNumber>DOCUMENT_NUMBER</documentNumber>" +
                "<documentDate>DOCUMENT_DATE</documentDate>" +
                "<note>Mobil</note>" +
                carrier_xml+
                "</transfer>";


    }

}
