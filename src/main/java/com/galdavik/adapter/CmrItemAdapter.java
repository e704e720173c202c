/*
 * Builds a grid menu of up to two document actions, each cell showing an icon, a label and a check
 * mark. The constructor fills three parallel lists with one entry per action the user may perform,
 * so index i in iconIds, textIds and checkedStates always describes the same cell. getCount and
 * getView read the lists by that index. Check-mark margins are scaled from the last measured cell
 * size, which is cached across calls in measuredSize.
 */
package com.galdavik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.PioniraCMRActivity;
import com.galdavik.activity.R;
import com.galdavik.enums.DocumentAction;

import java.util.ArrayList;
import java.util.Map;

/**
 * Class used to handle view for ecmr document menu.
 * 
 */
public class CmrItemAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Integer> iconIds;
	private ArrayList<Integer> textIds;
	private ArrayList<Boolean> checkedStates;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Width and height of the last cell seen after layout; stays {0, 0} until a measured view
	 * arrives.
	 */
	private int[] measuredSize = new int[] { 0, 0 };

	private void updateMargins(final View convertView, final int i, RelativeLayout view) {
		// An unmeasured view reports height 0, so the previous size is kept instead of collapsing
		// the margins to zero.
		if (convertView.getMeasuredHeight() > 0) {
			measuredSize[0] = convertView.getMeasuredWidth();
			measuredSize[1] = convertView.getMeasuredHeight();
		}
		// Margins scale with the cell size: a 400×100 cell gives leftMargin 53*400/200 = 106 and
		// topMargin 100/10 = 10.
		layoutParams.leftMargin = 53 * measuredSize[0] / 200;
		layoutParams.topMargin = measuredSize[1] / 10;
		// The same LayoutParams object is handed to every row's check view, so all of them share
		// the most recently computed margins.
		view.setLayoutParams(layoutParams);
	}

	public CmrItemAdapter(PioniraCMRActivity pioniraCMRActivity, Map<DocumentAction, Boolean> documentActions,
			ArrayList<DocumentAction> userActions) {
		super();
		this.iconIds = new ArrayList<Integer>();
		this.textIds = new ArrayList<Integer>();
		this.checkedStates = new ArrayList<Boolean>();
		this.activity = pioniraCMRActivity;
		this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The order of these checks fixes the cell order: show-document comes first, then
		// signature, and each appears only if the user has that action.
		if (userActions.contains(DocumentAction.SHOW_DOCUMENT)) {
			textIds.add(R.string.TSSC_show_documents);
			iconIds.add(R.drawable.ecmr_cmr_document);
			// The cell is checked only when the map holds TRUE for the action; a missing entry or
			// FALSE leaves it unchecked.
			checkedStates
					.add(documentActions.get(DocumentAction.SHOW_DOCUMENT) != null
							&& documentActions.get(DocumentAction.SHOW_DOCUMENT) ? true : false);
					
		}
		if (userActions.contains(DocumentAction.SIGNATURE)) {
			textIds.add(R.string.TSSC_signature);
			iconIds.add(R.drawable.ecmr_cmr_signature);
			checkedStates.add(documentActions.get(DocumentAction.SIGNATURE) != null
					&& documentActions.get(DocumentAction.SIGNATURE) ? true : false);
		}
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// Rows are recycled, so every visible part is set again below, including hiding the check
		// mark when the cell is not checked.
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.transfollow_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
		imageView.setImageResource(iconIds.get(i));

		TextView textView = (TextView) convertView.findViewById(R.id.grid_item_text);
		textView.setText(textIds.get(i));

		RelativeLayout checkView = (RelativeLayout) convertView.findViewById(R.id.checkRL);
		checkView.setTag(textIds.get(i));

		updateMargins(convertView, i, checkView);
		if (checkedStates.get(i)) {
			checkView.setVisibility(View.VISIBLE);
			checkView.setTag(textView);
		} else {
			checkView.setVisibility(View.GONE);
		}
		convertView.setTag(iconIds.get(i));
		convertView.setTag(iconIds.get(i));
		return convertView;
	}

	@Override
	public int getCount() {
		return iconIds.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

}
