// Small stand-in for ksoap2-android's HttpTransportSE (ksoap2 is not served by the registries
// here), written from the app's callers: POSTs the SOAP 1.1 envelope with HttpURLConnection and
// the SOAPAction header, and reads the reply into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    /**
     * Status 300 and above throws HttpResponseException, except a 500 whose body is a SOAP Fault:
     * that is read into the envelope, and getResponse() throws it.
     */
    @Override
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = createRequestData(envelope, "UTF-8");
        requestDump = debug ? new String(request, "UTF-8") : null;
        responseDump = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            // Content-Type and SOAPAction are set this way for every envelope version in this
            // stub, while ksoap2 sends application/soap+xml and no SOAPAction header for SOAP 1.2
            // envelopes. It also sends no gzip Accept-Encoding header and does no gzip decoding of
            // the reply.
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setRequestMethod(envelope.getHttpVerb().name());
            if (envelope.getHttpVerb() == SoapEnvelope.HttpVerb.POST) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(request.length);
                OutputStream out = connection.getOutputStream();
                out.write(request);
                out.close();
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] response = readAll(in);
            if (debug) {
                responseDump = new String(response, "UTF-8");
            }

            if (status >= 300 && status != 500) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            try {
                parseResponse(envelope, response);
            } catch (IOException | XmlPullParserException e) {
                if (status == 500) {
                    throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
                }
                throw e;
            }
            if (status == 500 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            in.close();
        }
        return bytes.toByteArray();
    }
}
