// Small stand-in for the document-scanner (CamScanner) open SDK's factory; the SDK is not served
// by the registries here. Written from the app's callers in camscanner/.
package com.intsig.csopen.sdk;

import android.content.Context;

public final class CSOpenApiFactory {

    private CSOpenApiFactory() {
    }

    /** The API for this app, identified to the scanner app by its app key and sub key. */
    public static CSOpenAPI createCSOpenApi(Context context, String appKey, String subAppKey) {
        return new CSOpenAPI(context, appKey, subAppKey);
    }
}
