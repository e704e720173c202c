/*
 * Lists document numbers, each with a tick that is shown when the checked-state map holds TRUE for
 * that number. A row's text is looked up by position in documentNumbers. Its tick is looked up by
 * the number itself in the map, so every listed number needs an entry in checkedStates.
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

public class FreightDocumentAdapter2 extends BaseAdapter {

	private Context context;
	private List<String> documentNumbers;
	private Typeface regularTypeface, semiboldTypeface;
	private int[] sizes = new int[] { 0, 0 };
	/**
	 * Keyed by document number. The map passed in is stored rather than copied, so the caller's
	 * later changes show on the next redraw.
	 */
	private Map<String, Boolean> checkedStates;

	public FreightDocumentAdapter2(Context context, List<String> documentNumbers, Map<String, Boolean> checkedStates) {
		super();
		this.checkedStates = new HashMap<String, Boolean>();
		this.documentNumbers = documentNumbers;
		this.context = context;
		this.checkedStates = checkedStates;
		semiboldTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Semibold.ttf");
		regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Regular.ttf");

	}

	@Override
	public int getCount() {
		// The row count is taken from the map's size, while getView indexes documentNumbers with
		// the same positions.
		return checkedStates.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = View.inflate(context, R.layout.freigth_document_neutral_list, null);

		// Document Name
		TextView documentLabel;

		documentLabel = (TextView) convertView.findViewById(R.id.freigthDocumentNumber);
		documentLabel.setText(documentNumbers.get(position));

		RelativeLayout selectionSign = (RelativeLayout) convertView.findViewById(R.id.signatureTicked);
		// INVISIBLE, rather than GONE, keeps the tick's space, so rows stay aligned whether or not
		// they are ticked.
		selectionSign.setVisibility(checkedStates.get(documentNumbers.get(position)) ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

}
