package com.galdavik.decode;

/**
 * Interface for Events related to Scanning of Barcode.
 * 
 */
public interface ScanListener {

  /**
   * Called when scanning begins. onBarcodeScanned later receives the decoded text.
   */
  public void onScanStarted();

  public void onBarcodeScanned(String result);
  
  public boolean isScanning();

}
