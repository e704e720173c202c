/*
 * Builds a grid of up to three report sections: problems, pallets and extra info. Each cell has an
 * icon, a label and a check mark that shows when the section already has entries. The constructor
 * fills three parallel lists that share one index per cell, and getView reads them by that index.
 * Check-mark margins are scaled from the last measured cell size, which is cached across calls.
 */
package com.galdavik.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.activity.ProductLandingActivity;
import com.galdavik.activity.R;
import com.galdavik.enums.ReportSection;

import java.util.ArrayList;
import java.util.Map;

public class ProductLandingAdapter extends BaseAdapter {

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
		// An unmeasured view reports height 0, so the cached size is reused instead of zeroing the
		// margins.
		if (convertView.getMeasuredHeight() > 0) {
			measuredSize[0] = convertView.getMeasuredWidth();
			measuredSize[1] = convertView.getMeasuredHeight();
		}
		// For example, a 200×80 cell gives leftMargin 53*200/200 = 53 and topMargin 80/10 = 8.
		layoutParams.leftMargin = 53 * measuredSize[0] / 200;
		layoutParams.topMargin = measuredSize[1] / 10;
		// One LayoutParams object is shared by every row's check view, so all of them carry the
		// latest margins.
		view.setLayoutParams(layoutParams);
	}

	public ProductLandingAdapter(ProductLandingActivity productLandingActivity,
			Map<ReportSection, Integer> reportSections, ArrayList<ReportSection> userReportSections) {
		super();
		iconIds = new ArrayList<Integer>();
		textIds = new ArrayList<Integer>();
		checkedStates = new ArrayList<Boolean>();
		activity = productLandingActivity;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The order of these checks fixes the cell order: problems, pallets, then extra info, each
		// only if the user may see that section.
		if (userReportSections.contains(ReportSection.PROBLEMS)) {
			textIds.add(R.string.Title_problem);
			iconIds.add(R.drawable.problems);
			// A section is checked when its count in the map is above zero; a missing entry or a
			// count of 0 leaves it unchecked.
			checkedStates.add(reportSections.get(ReportSection.PROBLEMS) != null
					&& reportSections.get(ReportSection.PROBLEMS) > 0);
		}
		if (userReportSections.contains(ReportSection.PALLETS)) {
			textIds.add(R.string.type_text);
			iconIds.add(R.drawable.pallets);
			checkedStates.add(reportSections.get(ReportSection.PALLETS) != null
					&& reportSections.get(ReportSection.PALLETS) > 0);
		}
		if (userReportSections.contains(ReportSection.EXTRAINFO)) {
			textIds.add(R.string.Title_ExtraInfo);
			iconIds.add(R.drawable.extrainfo);
			checkedStates.add(reportSections.get(ReportSection.EXTRAINFO) != null
					&& reportSections.get(ReportSection.EXTRAINFO) > 0);
		}
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.stopplace_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_item_image);
		imageView.setImageResource(iconIds.get(i));

		TextView textView = (TextView) convertView.findViewById(R.id.grid_item_text);
		textView.setText(textIds.get(i));

		RelativeLayout checkView = (RelativeLayout) convertView.findViewById(R.id.checkRL);
		updateMargins(convertView, i, checkView);

		// Setting GONE for unchecked cells resets a recycled view that was checked before.
		checkView.setVisibility(checkedStates.get(i) ? View.VISIBLE : View.GONE);
		convertView.setTag(iconIds.get(i));
		return convertView;
	}

	@Override
	public int getCount() {
		// Every constructor branch adds to all three lists, so textIds has the same size as
		// iconIds and checkedStates.
		return textIds.size();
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
