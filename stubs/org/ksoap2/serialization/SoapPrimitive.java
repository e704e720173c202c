// Small stand-in for ksoap2-android's SoapPrimitive (ksoap2 is not served by the registries here),
// written from the app's callers: a leaf element of the reply; toString() is its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
