// Stand-in for the unserved ksoap2 library: one HTTP header sent with a call.
package org.ksoap2;

public class HeaderProperty {
    final String key;
    final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
