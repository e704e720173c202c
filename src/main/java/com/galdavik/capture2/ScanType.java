/*
 * Capture capabilities of the device: photo, document scanner, both, or none.
 */
package com.galdavik.capture2;

public enum ScanType {
    PHOTO,
    DOC_SCANNER,
    PHOTO_AND_DOCSCANNER,
    NONE,
}
