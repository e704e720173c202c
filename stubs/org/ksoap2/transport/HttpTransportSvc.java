// Small stand-in for the ".svc" (WCF) transport the app's ksoap2 build carried (ksoap2 is not
// served by the registries here), written from the app's callers: SOAP 1.1 over HTTP, as
// HttpTransportSE, for service URLs ending in .svc.
package org.ksoap2.transport;

public class HttpTransportSvc extends HttpTransportSE {

    public HttpTransportSvc(String url, int timeout) {
        super(url, timeout);
    }
}
