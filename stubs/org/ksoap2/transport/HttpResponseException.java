// Small stand-in for ksoap2-android's HttpResponseException (ksoap2 is not served by the
// registries here), written from the app's callers: an HTTP error status from the SOAP server.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {

    private final int statusCode;

    public HttpResponseException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
