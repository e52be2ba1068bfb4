// Stand-in for the unserved ksoap2 library: an element with named children, a request or a part of an answer.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Fills info with the name of the property at index. */
    public void getPropertyInfo(int index, Hashtable serializers, PropertyInfo info) {
        info.name = properties.get(index).name;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("anyType{");
        for (PropertyInfo p : properties) {
            text.append(p.name).append('=').append(p.value).append("; ");
        }
        return text.append('}').toString();
    }
}
