/*
 * Callback contract reporting scan progress as a percentage, then completion.
 */
package com.galdavik.capture2;

public interface ScanListener {
    void onScanProgress(int percentage);
    void onScanFinished();
}
