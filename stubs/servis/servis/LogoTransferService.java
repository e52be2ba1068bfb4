// Stand-in for the LogoTransferService (central and the firm's own copy): GetSqlDataJson(crypto, sqlquery) runs the
// SQL Server query on the stand-ins' H2 database and answers its rows as JSON, or the count of rows a statement changed.
package servis;

import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoTransferService implements Sunucu.Islem {
    @Override
    public String cevap(String islem, Map<String, String> parametreler) throws Exception {
        if (!"GetSqlDataJson".equals(islem)) {
            throw new IllegalArgumentException("Bilinmeyen işlem: " + islem);
        }
        if (!bugununAnahtari().equals(parametreler.get("crypto"))) {
            throw new SecurityException("Geçersiz crypto");
        }
        try (Statement st = Sunucu.db.createStatement()) {
            if (!st.execute(parametreler.get("sqlquery"))) {
                return Sunucu.eleman("GetSqlDataJsonResult", st.getUpdateCount());
            }
            JSONArray satirlar = new JSONArray();
            try (ResultSet rs = st.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    JSONObject satir = new JSONObject();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        Object deger = rs.getObject(c);
                        satir.put(md.getColumnLabel(c), deger == null ? JSONObject.NULL : deger);
                    }
                    satirlar.put(satir);
                }
            }
            return Sunucu.eleman("GetSqlDataJsonResult", satirlar);
        }
    }

    /** The upper-case hex MD5 of today's date as dd.MM.yyyy. */
    static String bugununAnahtari() throws Exception {
        byte[] ozet = MessageDigest.getInstance("MD5").digest(new SimpleDateFormat("dd.MM.yyyy").format(new Date()).getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : ozet) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** SQL Server's CONVERT(datetime, text, 104): a dd.MM.yyyy date. */
    public static Timestamp convert(String tip, String deger, int stil) throws Exception {
        if (!"datetime".equalsIgnoreCase(tip) || stil != 104) {
            throw new IllegalArgumentException("CONVERT(" + tip + ", ..., " + stil + ")");
        }
        return new Timestamp(new SimpleDateFormat("dd.MM.yyyy").parse(deger).getTime());
    }
}
