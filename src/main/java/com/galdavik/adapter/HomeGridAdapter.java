/*
 * Builds the home screen menu as pairs of drawable and string resource ids, filtered by blocked
 * functions and the configured scan type, then splits it into a first page of at most eight
 * entries and an overflow list. The outer grid has one position, or two when overflow has entries.
 * getView inflates a cell that holds its own GridView and attaches a LandingGridAdapter for the
 * first page or a LandingGridAdapter2 for the overflow. Those inner adapters are kept in fields so
 * that releaseAdapters can stop their animation or rotation, which only works after getView has
 * created them.
 */
package com.galdavik.adapter;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.galdavik.activity.R;
import com.galdavik.capture2.ScanType;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.utility.Utility;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * columnCount and viewMode are passed only to the first-page adapter.
	 */
	private int columnCount, viewMode;

	private LandingGridAdapter menuAdapter;
	private LandingGridAdapter2 overflowAdapter;

	/**
	 * Each pair holds a drawable resource id first and a string resource id second, in display
	 * order.
	 */
	private ArrayList<Pair<Integer, Integer>> menuItems = new ArrayList<>();
	private ArrayList<Pair<Integer, Integer>> overflowItems = new ArrayList<>();

	public HomeGridAdapter(Context context, int colCount, int viewMode) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;

		this.columnCount = colCount;
		this.viewMode = viewMode;

		menuItems.add(new Pair<>(R.drawable.changelandingmessage, R.string.title_message));

		// Planning, activity selection and trailer selection are each added only when
		// Utility.isFunctionBlocked returns false for their number (2, 3 and 14).
		if(!Utility.isFunctionBlocked(context, 2))
			menuItems.add(new Pair<>(R.drawable.landingplanning, R.string.planning_homescreen));

		if(!Utility.isFunctionBlocked(context, 3))
			menuItems.add(new Pair<>(R.drawable.landingactivityselectiom, R.string.activityselection));

		if(!Utility.isFunctionBlocked(context, 14)) {
			menuItems.add(new Pair<>(R.drawable.landingtrailerselection, R.string.trailerselection));
		}

		menuItems.add(new Pair<>(R.drawable.landinginfo, R.string.info_text));

		// PHOTO and PHOTO_AND_DOCSCANNER both add the pictures entry, and DOC_SCANNER adds the
		// scanner entry. Any other scan type adds no camera entry, so settings moves up one slot.
		if(ScanUtil.companion.getScanType(context) == ScanType.PHOTO)
			menuItems.add(new Pair<>(R.drawable.landingpictures, R.string.Pictures_text));
		else if(ScanUtil.companion.getScanType(context) == ScanType.DOC_SCANNER)
			menuItems.add(new Pair<>(R.drawable.landingcamscanner, R.string.doc_scanner));
		else if(ScanUtil.companion.getScanType(context) == ScanType.PHOTO_AND_DOCSCANNER)
			menuItems.add(new Pair<>(R.drawable.landingpictures, R.string.Pictures_text));

		menuItems.add(new Pair<>(R.drawable.landingsetting, R.string.title_Setting));
		menuItems.add(new Pair<>(R.drawable.landinglogout, R.string.Logout));

		// Entries from index 8 onward are copied to overflow first, and then the same range is
		// cleared from menuItems through the subList view. Order is kept and each entry ends up in
		// exactly one list.
		if(menuItems.size() > 8){
			overflowItems.addAll(menuItems.subList(8, menuItems.size()));
			menuItems.subList(8, menuItems.size()).clear();
		}
	}
	
	/**
	 * Either field is still null if getView has not yet been called for that position, so each one
	 * is checked before use.
	 */
	public void releaseAdapters() {
		if(menuAdapter != null){
			menuAdapter.cancelPendingAnimation();
		}
		if(overflowAdapter != null){
			overflowAdapter.stopRotation();
		}
	}

	@Override
	public int getCount() {
		// The second position exists only when the constructor moved entries into overflowItems.
		return overflowItems.size() > 0 ? 2 : 1;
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
		Log.d("homeScreen Adapter", "get view position"+ position);
		if(convertView == null) {
			// Recycled cells are reused as they are; the adapter for the position is attached
			// again below in every case.
			convertView = inflater.inflate(R.layout.image_item, null);
		}
		GridView gridView = convertView.findViewById(R.id.imgView);
		BaseAdapter adapter = null;
		// Each call builds a new inner adapter and overwrites the field. releaseAdapters therefore
		// reaches only the most recently created adapter for each position.
		switch(position) {
			case 0:
				menuAdapter = new LandingGridAdapter(context, columnCount, menuItems, viewMode);
				adapter = menuAdapter;
				break;
			case 1:
				overflowAdapter = new LandingGridAdapter2(context, overflowItems);
				adapter = overflowAdapter;
				break;
			// getCount never exceeds 2, so this branch only returns the cell unchanged without
			// attaching an adapter.
			default:
				return convertView;
		}

		gridView.setAdapter(adapter);
		return convertView;
	}
}
