// Small stand-in for ksoap2-android's SoapSerializationEnvelope (ksoap2 is not served by the
// registries here), written from the app's callers: writes a SoapObject as the SOAP 1.1 body and
// reads the reply body back into SoapObject/SoapPrimitive values.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: child elements are written in their object's namespace (else unqualified). */
    public boolean dotNet;

    private boolean addAdornments = true;

    /** addMapping entries: namespace, type name, value class and its marshal. */
    private final List<Object[]> mappings = new ArrayList<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes id="o0" and c:root="1" on the body element when true (the default). */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /** Values of clazz are written and read as namespace:name through marshal. */
    public void addMapping(String namespace, String name, Class<?> clazz, Marshal marshal) {
        mappings.add(new Object[] {namespace, name, clazz, marshal});
    }

    /**
     * The content of the reply wrapper (OpResponse): null when it is empty, its one child's value,
     * or a Vector of the values when it holds several. A Fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject wrapper = (SoapObject) bodyIn;
        if (wrapper.getPropertyCount() == 0) {
            return null;
        }
        if (wrapper.getPropertyCount() == 1) {
            return wrapper.getProperty(0);
        }
        Vector<Object> values = new Vector<>();
        for (int i = 0; i < wrapper.getPropertyCount(); i++) {
            values.add(wrapper.getProperty(i));
        }
        return values;
    }

    @Override
    protected void writeBody(XmlSerializer xs) throws IOException {
        if (!(bodyOut instanceof SoapObject)) {
            return;
        }
        SoapObject body = (SoapObject) bodyOut;
        String namespace = body.getNamespace();
        if (dotNet) {
            xs.setPrefix("", namespace);
        } else {
            xs.setPrefix("n0", namespace);
        }
        xs.startTag(namespace, body.getName());
        if (addAdornments) {
            xs.attribute("", "id", "o0");
            xs.attribute(enc, "root", "1");
        }
        writeProperties(xs, body, namespace);
        xs.endTag(namespace, body.getName());
    }

    /** Writes each property as an element named by the property name; current = default namespace. */
    private void writeProperties(XmlSerializer xs, SoapObject object, String current) throws IOException {
        String namespace = dotNet ? object.getNamespace() : "";
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value instanceof SoapObject) {
                SoapObject child = (SoapObject) value;
                String childNamespace = dotNet ? child.getNamespace() : "";
                if (dotNet && !childNamespace.equals(current)) {
                    xs.setPrefix("", childNamespace);
                }
                xs.startTag(childNamespace, name);
                writeProperties(xs, child, dotNet ? childNamespace : current);
                xs.endTag(childNamespace, name);
                continue;
            }
            xs.startTag(namespace, name);
            if (value == null) {
                xs.attribute(xsi, "null", "true");
            } else {
                Object[] mapping = findMapping(value.getClass());
                if (mapping != null) {
                    xs.attribute(xsi, "type", xs.getPrefix((String) mapping[0], true) + ":" + mapping[1]);
                    ((Marshal) mapping[3]).writeInstance(xs, value);
                } else {
                    String type = xsdType(value);
                    if (type != null) {
                        xs.attribute(xsi, "type", "d:" + type);
                    }
                    xs.text(value.toString());
                }
            }
            xs.endTag(namespace, name);
        }
    }

    private Object[] findMapping(Class<?> clazz) {
        for (Object[] mapping : mappings) {
            if (mapping[2] == clazz) {
                return mapping;
            }
        }
        return null;
    }

    private Object[] findMapping(String namespace, String name) {
        for (Object[] mapping : mappings) {
            if (mapping[0].equals(namespace) && mapping[1].equals(name)) {
                return mapping;
            }
        }
        return null;
    }

    /** The xsd type written for a leaf value; a SoapPrimitive is written as bare text. */
    private static String xsdType(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        } else if (value instanceof Double) {
            return "double";
        } else if (value instanceof Float) {
            return "float";
        } else if (value instanceof SoapPrimitive) {
            return null;
        }
        return "string";
    }

    /**
     * Reads one element: xsi:nil/null gives null, a mapped xsi:type goes to its Marshal, child
     * elements give a SoapObject (named by its xsi:type, else "anyType"), text (or an xsd type) gives
     * a SoapPrimitive and an empty untyped element gives an empty SoapObject ("anyType{}").
     */
    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skipElement(parser);
            return null;
        }
        String typeNamespace = namespace;
        String typeName = "anyType";
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            typeName = type.substring(colon + 1);
            typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
            Object[] mapping = findMapping(typeNamespace, typeName);
            if (mapping != null) {
                return ((Marshal) mapping[3]).readInstance(parser, typeNamespace, typeName,
                        new PropertyInfo(namespace, name));
            }
        }
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    if (object == null) {
                        object = new SoapObject(namespace, typeName);
                    }
                    String childName = parser.getName();
                    object.addProperty(childName, parseBody(parser));
                    break;
                case XmlPullParser.TEXT:
                    text.append(parser.getText());
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document", parser, null);
                default:
                    break;
            }
        }
        if (object != null) {
            return object;
        }
        if (text.length() > 0 || xsd.equals(typeNamespace)) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return new SoapObject(namespace, typeName);
    }
}
