package com.galdavik.decode;

import android.app.Activity;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.galdavik.model.Product2;

import java.util.List;

/**
 * @Description : This is the text result handler for a decoded barcode.
 *              Translation from barcodes to product names has been implemented.
 */
public final class TextResultHandler {
	private final Activity activity;
	protected List<Product2> resultItems = null;
	private final Result luminanceSource;
	private final ParsedResult decoder;
	private String text;

	/**
	 * The scan result is parsed once here. The product list is used later to map barcode values to
	 * product names.
	 */
	public TextResultHandler(Activity activity, Result source, List<Product2> productList) {
		decoder = createDecoder(source);
		this.activity = activity;
		this.luminanceSource = source;
		this.resultItems = productList;
	}

	/**
	 * This form has no decoder, so getResult applies only to instances built from a Result;
	 * getDisplayContents returns the given text.
	 */
	public TextResultHandler(String text) {
		super();
		this.text = text;
		activity = null;
		decoder = null;
		luminanceSource = null;
	}

	private static ParsedResult createDecoder(Result source) {
		return ResultParser.parseResult(source);
	}

	public final ParsedResultType getResult() {
		return decoder.getType();
	}

	/**
	 * @param productList
	 *            product list
	 * @param barCodeId
	 *            barcode id
	 * @return the text
	 */
	public String mapToDisplayText(List<Product2> productList, String barCodeId) {
		// Returns the name of the first product whose sub-items contain the exact barcode value,
		// and otherwise the barcode itself. For example, "Milk" with sub-items "123" and "456"
		// maps barcode "456" to "Milk".
		String text = barCodeId;

		if (null != productList && productList.size() > 0)
			for (Product2 product : productList) {
				List<String> products = product.getSubItems();
				if (null != products && products.size() > 0)
					for (String value : products) {
						if (value.equals(barCodeId)) {
							return product.getProductName();
						}
					}
			}
		return text;
	}

	public CharSequence getDisplayContents() {
		if (decoder == null) {
			return text;
		}
		// Carriage returns are stripped before matching, so "456\r" still maps like "456".
		String barCodeId = decoder.getDisplayResult().replace("\r", "");
		Log.i("TextResultHandler", "getDisplayContents:Before: " + barCodeId + " After Barcode Scanned: " + mapToDisplayText(resultItems, barCodeId));
		return mapToDisplayText(resultItems, barCodeId);
	}

}
