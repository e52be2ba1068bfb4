// Stand-in for the unserved ksoap2 library: posts a SOAP 1.1 envelope over HTTP and reads the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    final String url;
    /**
     * Never read here; in ksoap2 it makes the transport keep requestDump and responseDump.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        call(soapAction, envelope, Collections.<HeaderProperty>emptyList());
    }

    /** Sends the envelope's request; its body's first element becomes the envelope's answer, a fault an exception
     *  with the fault's text. */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        for (HeaderProperty header : headers) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(((SoapSerializationEnvelope) envelope).write().getBytes("UTF-8"));
        }
        int status = connection.getResponseCode();
        Element body;
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("HTTP " + status, e);
        }
        Node answer = body.getFirstChild();
        while (answer != null && !(answer instanceof Element)) {
            answer = answer.getNextSibling();
        }
        // A fault is thrown at once here as a plain IOException with its faultstring, whereas
        // ksoap2 stores a SoapFault as bodyIn and getResponse throws it.
        if (answer == null || "Fault".equals(answer.getLocalName())) {
            throw new IOException(answer == null ? "HTTP " + status
                    : ((Element) answer).getElementsByTagName("faultstring").item(0).getTextContent());
        }
        if (status >= 400) {
            throw new IOException("HTTP " + status);
        }
        envelope.bodyIn = answer;
    }
}
