// Stand-in for the unserved ksoap2 library: a SOAP 1.1 envelope's body, out and in.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
