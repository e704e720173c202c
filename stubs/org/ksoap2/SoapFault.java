// Small stand-in for ksoap2-android's SoapFault (ksoap2 is not served by the registries here),
// written from the app's callers: a SOAP 1.1 Fault from the reply, thrown by getResponse().
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    /** Reads a soap:Fault element (parser on its START_TAG) up to its END_TAG. */
    static SoapFault read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String string = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if ("faultcode".equals(name)) {
                code = parser.nextText();
            } else if ("faultstring".equals(name)) {
                string = parser.nextText();
            } else {
                SoapEnvelope.skipElement(parser);
            }
        }
        return new SoapFault(code, string);
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
