// Small stand-in for the document-scanner (CamScanner) open SDK's request parameters; the SDK is
// not served by the registries here. Written from the app's callers in camscanner/.
package com.intsig.csopen.sdk;

public class CSOpenAPIParam {

    /** The image to scan, and where the scanner app writes the image, PDF and original. */
    final String srcImage;
    final String dstImage;
    final String dstPdf;
    final String dstOrgImage;
    final float jpgQuality;

    public CSOpenAPIParam(String srcImage, String dstImage, String dstPdf, String dstOrgImage, float jpgQuality) {
        this.srcImage = srcImage;
        this.dstImage = dstImage;
        this.dstPdf = dstPdf;
        this.dstOrgImage = dstOrgImage;
        this.jpgQuality = jpgQuality;
    }
}
