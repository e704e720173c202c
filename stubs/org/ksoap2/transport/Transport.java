// Small stand-in for ksoap2-android's Transport (ksoap2 is not served by the registries here),
// written from the app's callers: the request bytes of an envelope, the reply parsing and the
// request/response dumps. createRequestData is public here because the app logs the request.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class Transport {

    protected final String url;
    protected final int timeout;

    /** When true, call() keeps the request and response text in requestDump/responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    protected Transport(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** Sends the envelope with the SOAPAction soapAction and reads the reply into it. */
    public abstract void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException;

    /** The envelope written as XML in the given encoding. */
    public byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XmlSerializer xs;
        try {
            xs = XmlPullParserFactory.newInstance().newSerializer();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        xs.setOutput(out, encoding);
        envelope.write(xs);
        return out.toByteArray();
    }

    /** Reads a reply envelope from its bytes into envelope. */
    protected void parseResponse(SoapEnvelope envelope, byte[] response)
            throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(response), null);
        envelope.parse(parser);
    }
}
