// Small stand-in for ksoap2-android's PropertyInfo (ksoap2 is not served by the registries here),
// written from the app's callers: the name and namespace of the property a Marshal reads.
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public String namespace;

    public PropertyInfo(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }
}
