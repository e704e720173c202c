// Small stand-in for ksoap2-android's SoapEnvelope (ksoap2 is not served by the registries here),
// written from the app's callers: a SOAP 1.1 envelope that writes its Body and reads the reply's.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** The HTTP method the transport uses; SOAP calls POST. */
    public enum HttpVerb { GET, POST }

    protected static final String env = "http://schemas.xmlsoap.org/soap/envelope/";
    protected static final String enc = "http://schemas.xmlsoap.org/soap/encoding/";
    protected static final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    /** The XML Schema namespace (the "d" prefix), where xsd types such as "double" live. */
    public String xsd = "http://www.w3.org/2001/XMLSchema";
    /** Written as soap:encodingStyle on the Envelope when set. */
    public String encodingStyle;

    /** The body to send, and the body read from the reply (a SoapFault for a fault). */
    public Object bodyOut;
    public Object bodyIn;

    private HttpVerb httpVerb = HttpVerb.POST;

    /** Only VER11 is written. */
    public SoapEnvelope(int version) {
    }

    public void setHttpVerb(HttpVerb httpVerb) {
        this.httpVerb = httpVerb;
    }

    public HttpVerb getHttpVerb() {
        return httpVerb;
    }

    /** Writes soap:Envelope/soap:Body around the body. */
    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("i", xsi);
        xs.setPrefix("d", xsd);
        xs.setPrefix("c", enc);
        xs.setPrefix("soap", env);
        xs.startTag(env, "Envelope");
        if (encodingStyle != null) {
            xs.attribute(env, "encodingStyle", encodingStyle);
        }
        xs.startTag(env, "Body");
        writeBody(xs);
        xs.endTag(env, "Body");
        xs.endTag(env, "Envelope");
        xs.flush();
    }

    /** Reads a reply envelope; the Body's first element (or its Fault) becomes bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
            skipElement(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if ("Fault".equals(parser.getName()) && env.equals(parser.getNamespace())) {
                bodyIn = SoapFault.read(parser);
            } else {
                bodyIn = parseBody(parser);
            }
        }
    }

    protected abstract void writeBody(XmlSerializer xs) throws IOException;

    /** Reads the element the parser stands on (START_TAG) up to its END_TAG. */
    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** Skips the element the parser stands on, leaving it on the element's END_TAG. */
    protected static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
