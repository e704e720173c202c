// Small stand-in for the document-scanner (CamScanner) open SDK's result handler; the SDK is not
// served by the registries here. Written from the app's callers in camscanner/.
package com.intsig.csopen.sdk;

public interface CSOpenApiHandler {

    /** The scanner app saved the document to the target path. */
    void onSuccess();

    /** The scanner app reported an error code (for example 4002-7003). */
    void onError(int errorCode);

    /** The user left the scanner app without a result. */
    void onCancel();
}
