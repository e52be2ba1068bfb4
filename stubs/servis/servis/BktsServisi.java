// Stand-in for the state's BKTS track-and-trace service (BKST_EXT_READ_SERVICE): the operations the app calls,
// over the ws schema of the stand-ins' H2 database. Rows answer as row elements, a missing value as xsi:nil; a refused
// request answers as a SOAP fault.
package servis;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BktsServisi implements Sunucu.Islem {
    static final String KALEM = "SELECT DISTINCT GTIN, SERIAL_NUMBER, LOT_NUMBER, PRODUCT_NOTE, CARRIER_LABEL1,"
            + " CARRIER_LABEL2, PRODUCTION_DATE, EXPIRATION_DATE FROM ws.KALEM WHERE RECEIVER = ? AND ";

    @Override
    public String cevap(String islem, Map<String, String> p) throws Exception {
        switch (islem) {
            case "TransactionList":
                anahtar(p.get("GLN_PN"), p.get("Key"));
                String sql = "SELECT ID_TRANSACTION, DOCUMENT_NUMBER, DOCUMENT_DATE, SENDER, RECEIVER, RETURN_NOTE,"
                        + " ACTION_TYPE FROM ws.ISLEM WHERE RECEIVER = ? AND DOCUMENT_DATE BETWEEN ? AND ?";
                if (p.get("DocumentNumber") == null) {
                    return Sunucu.satirlar(sql + " ORDER BY ID_TRANSACTION", p.get("GLN_PN"), p.get("StartDate"), p.get("EndDate"));
                }
                return Sunucu.satirlar(sql + " AND DOCUMENT_NUMBER = ? ORDER BY ID_TRANSACTION", p.get("GLN_PN"),
                        p.get("StartDate"), p.get("EndDate"), p.get("DocumentNumber"));
            case "TransactionDetailList":
                return Sunucu.satirlar("SELECT GTIN AS BARKOD, SERIAL_NUMBER, LOT_NUMBER, KAREKOD, CARRIER_LABEL1,"
                        + " CARRIER_LABEL2, PRODUCTION_DATE, EXPIRATION_DATE FROM ws.KALEM WHERE ID_TRANSACTION = ?"
                        + " ORDER BY SERIAL_NUMBER", p.get("IdTransaction"));
            case "GetCompanyNameByGLN_PN":
                return Sunucu.eleman("NAME", Sunucu.deger("SELECT NAME FROM ws.FIRMA WHERE GLN = ?", p.get("GLN_PN")));
            case "GetProductName":
                return Sunucu.eleman("NAME", Sunucu.deger("SELECT NAME FROM ws.URUN WHERE GTIN = ?", p.get("GTIN")));
            case "GetCountryName":
                return Sunucu.satirlar("SELECT ID, NAME FROM ws.ULKE ORDER BY NAME");
            case "CarrierDetailList_Wholesaler":
                anahtar(p.get("GLN_PN"), p.get("Key"));
                String tasiyici = "P".equals(p.get("CarrierType")) ? "CARRIER_LABEL1"
                        : "C".equals(p.get("CarrierType")) ? "CARRIER_LABEL2" : "KAREKOD";
                return Sunucu.satirlar(KALEM + tasiyici + " = ? ORDER BY SERIAL_NUMBER", p.get("GLN_PN"), p.get("CarrierLabel"));
            case "SendXMLNotification":
            case "SendXMLNotification_Wholesaler":
                return Sunucu.eleman("RESULT", bildirim(p.get("XMLText")));
            default:
                throw new IllegalArgumentException("Bilinmeyen işlem: " + islem);
        }
    }

    private static void anahtar(String gln, String key) throws Exception {
        if (!anahtarDogru(gln, key)) {
            throw new SecurityException("Anahtar bu GLN'ye ait değil.");
        }
    }

    private static boolean anahtarDogru(String gln, String key) throws Exception {
        return Sunucu.deger("SELECT GLN FROM ws.FIRMA WHERE GLN = ? AND ANAHTAR = ?", gln, key) != null;
    }

    /** Checks a transfer notification and records it as a transaction with its lines; answers what it did, or refuses. */
    private static String bildirim(String xmlText) throws Exception {
        Element transfer = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xmlText))).getDocumentElement();
        String sender = metin(transfer, "sender"), receiver = metin(transfer, "receiver");
        String belgeNo = metin(transfer, "documentNumber");
        NodeList seriler = transfer.getElementsByTagName("serialNumber");
        anahtar(receiver, metin(transfer, "key"));
        if (sender.isEmpty() || belgeNo.isEmpty()) {
            throw new IllegalArgumentException("Gönderen ve belge numarası gerekli.");
        }
        if (seriler.getLength() == 0) {
            throw new IllegalArgumentException("Bildirimde seri numarası yok.");
        }
        if (Sunucu.deger("SELECT ID_TRANSACTION FROM ws.ISLEM WHERE SENDER = ? AND RECEIVER = ? AND DOCUMENT_NUMBER = ?"
                + " AND ACTION_TYPE = ?", sender, receiver, belgeNo, metin(transfer, "actionType")) != null) {
            throw new IllegalArgumentException("Bu belge daha önce bildirilmiş.");
        }
        Sunucu.hazirla("INSERT INTO ws.ISLEM (DOCUMENT_NUMBER, DOCUMENT_DATE, SENDER, RECEIVER, RETURN_NOTE, ACTION_TYPE)"
                + " VALUES (?, ?, ?, ?, ?, ?)", belgeNo, metin(transfer, "documentDate"), sender, receiver,
                metin(transfer, "note"), metin(transfer, "actionType")).executeUpdate();
        String id = Sunucu.deger("SELECT MAX(ID_TRANSACTION) FROM ws.ISLEM");
        for (int i = 0; i < seriler.getLength(); i++) {
            Element seri = (Element) seriler.item(i), urun = (Element) seri.getParentNode();
            Element koli = (Element) urun.getParentNode(), palet = (Element) koli.getParentNode();
            Sunucu.hazirla("INSERT INTO ws.SATIR VALUES (?, ?, ?, ?, NULL, ?, ?, ?, ?)", id, urun.getAttribute("GTIN"),
                    seri.getTextContent(), urun.getAttribute("lotNumber"),
                    "carrier".equals(palet.getTagName()) ? palet.getAttribute("carrierLabel") : null,
                    koli.getAttribute("carrierLabel"), urun.getAttribute("productionDate"),
                    urun.getAttribute("expirationDate")).executeUpdate();
        }
        return "Bildirim kaydedildi. İşlem no: " + id + ", seri sayısı: " + seriler.getLength();
    }

    private static String metin(Element transfer, String ad) {
        NodeList n = transfer.getElementsByTagName(ad);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }
}
