package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.model.Retake;

import java.util.List;

/** Class Name - {@link com.galdavik.adapter.BarcodeListAdapter2 }
 * 
 * <br>Description - This is an adapter class which loads the data
 * into the barcode list view.
 */
public class BarcodeListAdapter2 extends BaseAdapter {

	private Context context=null;
	private int barcode_color;
	private List<Retake> barcodes=null;
	private Typeface typeface;

	/**
	 * @param context
	 * @param barcodes
	 */
	public BarcodeListAdapter2(Context context, List<Retake> barcodes) {
		this.context=context;		
		// The colour is resolved once instead of for every row.
		barcode_color=context.getResources().getColor(R.color.NewScannedBarcodeColor);

		this.barcodes=barcodes;
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	@Override
	public int getCount() {
		
		return barcodes.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Rows are shown in reverse list order so the newest barcode is at the top.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null) {
			convertView=View.inflate(context,R.layout.found_barcodes_list,null);
		}
		
		TextView barcodeList=null;
		
		//As the list of barcodes are loaded in reverse order i.e. the latest scanned barcode should appear on the top 
		//of the barcodeList so by doing the following calculation we have handled this implementation. 
		int listPosition = barcodes.size() - 1 - position;
		// Example: with 5 barcodes, position 0 shows index 4 and position 4 shows index 0.
		barcodeList=(TextView)convertView.findViewById(R.id.barcode);
		barcodeList.setText(barcodes.get(listPosition).getRetakeName());
		barcodeList.setTextColor(barcode_color);
		barcodeList.setTypeface(typeface);
		return convertView;
	}

}
