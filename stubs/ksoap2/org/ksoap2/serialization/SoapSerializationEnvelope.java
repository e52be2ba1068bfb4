// Stand-in for the unserved ksoap2 library: writes the request envelope and reads the answer's body.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Never read here; in ksoap2 it changes how the request is serialized for .NET services.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request as a SOAP 1.1 envelope: one child element for each property, its value escaped. */
    public String write() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (PropertyInfo p : request.properties) {
            xml.append('<').append(p.name).append('>').append(escape(String.valueOf(p.value)))
                    .append("</").append(p.name).append('>');
        }
        return xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The answer's children: null for none, the one child, or a list of several. */
    public Object getResponse() {
        List<Object> children = new ArrayList<Object>();
        for (Node n = ((Element) bodyIn).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                children.add(read((Element) n));
            }
        }
        return children.isEmpty() ? null : children.size() == 1 ? children.get(0) : children;
    }

    static Object read(Element element) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo p = new PropertyInfo();
                p.name = n.getLocalName();
                p.value = read((Element) n);
                object.addProperty(p);
            }
        }
        // A leaf element answers here as its plain String text, where ksoap2 gives a
        // SoapPrimitive.
        return object.properties.isEmpty() ? element.getTextContent() : object;
    }
}
