/*
 * Turns a list of Product2 items into list rows, newest first, each a single TextView in the Open
 * Sans Regular font. A row shows the product name, with a trailing asterisk when getScanned() is
 * true. The text is green when the scan status is SCANNED or MANUAL_CHECK_OFF and the new-barcode
 * color otherwise. Colors and font are loaded once in the constructor and reused for every row.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Product2;

import java.util.List;

/**
 * This Adapter will display the List of Barcodes scanned.
 */
public class BarcodeListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, so getCount reads the caller's list at its current size on each call.
	 */
	private List<Product2> barcodes;

	private Typeface typeface;

	private int greenColor;
	private int newBarcodeColor;

	public BarcodeListAdapter(Context context, List<Product2> barcodes){
		this.context = context;
		greenColor = context.getResources().getColor(R.color.Green);
		newBarcodeColor = context.getResources().getColor(R.color.NewScannedBarcodeColor);
		this.barcodes = barcodes;
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	@Override
	public int getCount() {
		return barcodes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Product2 at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		// A recycled row is reused; a new row is inflated only when none is passed in.
		if (view == null) {
			view = View.inflate(context, R.layout.found_barcodes_list, null);
		}

		// newest barcode is shown first
		int currentPosition = barcodes.size() - 1 - position;						

		TextView barcodesList = (TextView) view.findViewById(R.id.barcode);
		// With 5 barcodes, row 0 reads index 4 and row 4 reads index 0.
		Product2 productno = barcodes.get(currentPosition);
		String barcode = productno.getProductName();
		barcodesList.setText(barcode + (productno.getScanned() ? "*" : "")); 
		barcodesList.setTextColor(barcodes.get(currentPosition).getScanStatus() == ScanStatus.SCANNED || 
				barcodes.get(currentPosition).getScanStatus() == ScanStatus.MANUAL_CHECK_OFF  
				? greenColor : newBarcodeColor); 
		barcodesList.setTypeface(typeface);
		return view;
	}

}
