package com.galdavik.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * @Description : Manages Barcode formats that can be supported by application
 */
public final class BarcodeFormats {
	/**
	 * This is the fixed set of ZXing formats the scanner decodes.
	 */
	private static final Collection<BarcodeFormat> supportedFormats;
	// Adding Barcode Formats Which are currently allowed by application
	static {
		supportedFormats = EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
				BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODABAR);
	}

	/**
	 * Every caller gets the same collection instance.
	 */
	public static Collection<BarcodeFormat> getSupportedFormats() {
		return supportedFormats;
	}
}
