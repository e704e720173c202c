// Small stand-in for ksoap2-android's SoapObject (ksoap2 is not served by the registries here),
// written from the app's callers: a named complex element with ordered named properties. The
// request/response size slots are the app's own extras, not part of the public ksoap2 API.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    private String requestSize;
    private String responseSize;

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property (a value, a nested SoapObject or null) and returns this object. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** The first property of that name; throws RuntimeException when there is none. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public boolean hasProperty(String name) {
        return propertyNames.contains(name);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /** Size of the request that produced this reply, as decimal text (app extra). */
    public void setRequestSize(String requestSize) {
        this.requestSize = requestSize;
    }

    public String getRequestSize() {
        return requestSize;
    }

    /** Size of the reply this object was read from, as decimal text (app extra). */
    public void setResponseSize(String responseSize) {
        this.responseSize = responseSize;
    }

    public String getResponseSize() {
        return responseSize;
    }

    String getNamespace() {
        return namespace;
    }

    String getName() {
        return name;
    }

    String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    /** "Name{prop=value; prop2=value2; }"; a read element without xsi:type is named "anyType". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
