/*
 * Shows freight document numbers as list rows, each with a tick layout that is visible when the
 * given map holds true for that number and invisible otherwise. The row count comes from the map's
 * size, while the text comes from the list by position, so both must describe the same documents.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreightDocumentAdapter extends BaseAdapter {
	
	private List<String> documentNumbers;                                                 
	
	private Context context;
	
	/**
	 * The empty default map is replaced by the caller's map in the constructor.
	 */
	private Map<String, Boolean> tickedState = new HashMap<String, Boolean>();
	
	private Typeface semiboldTypeface;
	
	private Typeface regularTypeface;
	
	private int[] placeholderCounts= new int[]{0,0};

	public FreightDocumentAdapter(Context context, List<String> documentNumbers, Map<String, Boolean> tickedState){
		this.documentNumbers = documentNumbers;
		this.context = context;
		this.tickedState = tickedState;
		semiboldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Semibold.ttf");
		regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}

	@Override
	public int getCount() {
		// documentNumbers needs at least this many entries, or get(position) in getView fails.
		return tickedState.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		if (view == null) {
			view = View.inflate(context, R.layout.freigth_document_list, null);
		}
		
		TextView freightDocument = (TextView) view.findViewById(R.id.freigthDocumentNumber);
		freightDocument.setText(documentNumbers.get(position));
		
		RelativeLayout tick = (RelativeLayout) view.findViewById(R.id.signatureTicked);
		// Each document number needs a map entry, because a missing entry yields null and unboxing
		// it throws; INVISIBLE keeps the tick's space in the layout.
		tick.setVisibility(tickedState.get(documentNumbers.get(position)) ? View.VISIBLE : View.INVISIBLE);

		return view;
	}
	

}
