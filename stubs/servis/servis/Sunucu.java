// Stand-in host of the two outside services the app calls (LogoTransferService and the BKTS service): one HTTP
// server on loopback that answers SOAP 1.1, over one in-memory H2 database seeded from seed.sql. It points the
// app's address settings (system properties bkts.logo.merkez and bkts.servis) at itself.
package servis;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.h2.tools.RunScript;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Sunucu {
    /** An operation of a service: its parameters in, the inner XML of its response element out. */
    interface Islem {
        String cevap(String islem, Map<String, String> parametreler) throws Exception;
    }

    public static final String LOGO_YOLU = "/LogoTransferService/service";
    public static final String BKTS_YOLU = "/ws/BKST_EXT.Services:BKST_EXT_READ_SERVICE";
    public static Connection db;
    public static String adres;
    private static HttpServer server;

    private Sunucu() {
    }

    /** Lays the seed data anew; the first call also starts both services and sets the address properties. */
    public static synchronized void baslat() throws Exception {
        if (server == null) {
            db = DriverManager.getConnection("jdbc:h2:mem:BKTS;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
                    + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;BUILTIN_ALIAS_OVERRIDE=TRUE");
            sunucuyuAc();
        }
        db.createStatement().execute("DROP ALL OBJECTS");
        try (InputStream seed = Sunucu.class.getResourceAsStream("seed.sql")) {
            RunScript.execute(db, new InputStreamReader(seed, StandardCharsets.UTF_8));
        }
    }

    private static void sunucuyuAc() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(LOGO_YOLU, e -> yanitla(e, new LogoTransferService()));
        server.createContext(BKTS_YOLU, e -> yanitla(e, new BktsServisi()));
        server.start();
        adres = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("bkts.logo.merkez", adres + LOGO_YOLU);
        System.setProperty("bkts.servis", adres + BKTS_YOLU);
    }

    private static void yanitla(HttpExchange exchange, Islem servis) {
        int durum = 200;
        String govde;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element istek = ilkEleman(body.getFirstChild());
            String islem = istek.getLocalName();
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (action == null || !action.replace("\"", "").endsWith(islem)) {
                throw new IllegalArgumentException("SOAPAction does not name " + islem);
            }
            Map<String, String> parametreler = new LinkedHashMap<>();
            for (Element p = ilkEleman(istek.getFirstChild()); p != null; p = ilkEleman(p.getNextSibling())) {
                parametreler.put(p.getLocalName(), p.getTextContent());
            }
            govde = "<" + islem + "Response xmlns=\"" + istek.getNamespaceURI() + "\">"
                    + servis.cevap(islem, parametreler) + "</" + islem + "Response>";
        } catch (Exception e) {
            durum = 500;
            govde = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] cevap = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soap:Body>" + govde + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(durum, cevap.length);
            out.write(cevap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Element ilkEleman(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One element holding the text. */
    static String eleman(String ad, Object deger) {
        return deger == null ? "<" + ad + " xsi:nil=\"true\"/>" : "<" + ad + ">" + xml(deger.toString()) + "</" + ad + ">";
    }

    /** The first column of the query's first row, or null. */
    static String deger(String sql, Object... parametreler) throws Exception {
        try (PreparedStatement st = hazirla(sql, parametreler); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public static PreparedStatement hazirla(String sql, Object... parametreler) throws Exception {
        PreparedStatement st = db.prepareStatement(sql);
        for (int i = 0; i < parametreler.length; i++) {
            st.setObject(i + 1, parametreler[i]);
        }
        return st;
    }

    /** Runs the query with its parameters; each row becomes a row element, each column a child. */
    static String satirlar(String sql, Object... parametreler) throws Exception {
        StringBuilder xml = new StringBuilder();
        try (PreparedStatement st = hazirla(sql, parametreler); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                xml.append("<row>");
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    xml.append(eleman(md.getColumnLabel(c), rs.getString(c)));
                }
                xml.append("</row>");
            }
        }
        return xml.toString();
    }
}
