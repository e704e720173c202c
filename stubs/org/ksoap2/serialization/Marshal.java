// Small stand-in for ksoap2-android's Marshal (ksoap2 is not served by the registries here),
// written from the app's callers: reads and writes the values of one mapped xsi:type.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

    /** Reads the value of the element the parser stands on; leaves the parser on its END_TAG. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    /** Writes the content of an element that holds obj. */
    void writeInstance(XmlSerializer writer, Object obj) throws IOException;

    /** Registers this marshal with the envelope (through addMapping). */
    void register(SoapSerializationEnvelope envelope);
}
