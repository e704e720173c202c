/*
 * Converts xsd:double values between XML text and Double for ksoap2: register maps the xsd double
 * type to this marshal, readInstance parses the element's text, and writeInstance writes the
 * value's toString.
 */
package com.galdavik.utility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DoubleXmlConverter implements org.ksoap2.serialization.Marshal {
    @Override
    public Object readInstance(XmlPullParser xmlPullParser, String namespace, String name, org.ksoap2.serialization.PropertyInfo expected) throws IOException, XmlPullParserException {
        // Text that is not a number makes parseDouble throw NumberFormatException.
        return Double.parseDouble(xmlPullParser.nextText());
    }

    @Override
    public void register(org.ksoap2.serialization.SoapSerializationEnvelope registry) {
        registry.addMapping(registry.xsd, "double", Double.class, this);
    }

    @Override
    public void writeInstance(XmlSerializer xmlSerializer, Object obj) throws IOException {
        xmlSerializer.text(obj.toString());
    }
}
