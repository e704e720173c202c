/*
 * Shows trips as the groups of an expandable list, each with a header row and one child that is a
 * nested list of the trip's places, and lets the user start or stop a trip from the header button.
 * A button click reads the trip's places from the database, checks their statuses and a shared
 * preference, then calls handleStartStop, which either asks for confirmation in a dialog or goes
 * straight to startOrStopTrip. startOrStopTrip saves the new status, puts a QueuedAction on the
 * queue shared with the activity, reloads the trips and refreshes the list. The fields
 * selectedPosition and currentTrip carry state between callbacks: the click handler sets
 * selectedPosition before startOrStopTrip and queueUserAction read it, and getGroupView sets
 * currentTrip before bindGroupHeader reads it.
 */
package com.galdavik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.activity.R;
import com.galdavik.activity.TripActivity;
import com.galdavik.config2.QueuedAction;
import com.galdavik.custom.ScaledExpandableListView;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.TripItem;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/** Class Name - {@link TripLevelAdapter}
 * 
 * <br>Description - Its the tripLevel adapter for Triplist View
 */
public class TripLevelAdapter extends BaseExpandableListAdapter {

	/**
	 * Group data, one entry per group position; startOrStopTrip replaces this reference with the
	 * list returned by activity.loadTrips().
	 */
	private List<TripItem> trips;
	/**
	 * Set by bindGroupHeader to the last BUSY trip whose header was bound, so it reflects what has
	 * been drawn rather than a scan of the list.
	 */
	public  TripItem activeTrip;
	private Context context;
	private TripActivity activity;
	/**
	 * Positions of expanded groups in expansion order, oldest first; onGroupExpanded and
	 * onGroupCollapsed keep it in step and cap it at five entries.
	 */
	private List<Integer> expandedGroups;
	/**
	 * Queue whose consumer thread is started through the activity; queueUserAction blocks on put
	 * if the queue is full.
	 */
	private BlockingQueue<QueuedAction > actionQueue;
	/**
	 * Trip ids, not display names, are looked up here to colour a header blue and are also handed
	 * to each nested PlaceAdapter.
	 */
	private List<String> highlightedTripNames;
	private Typeface semiboldFont, boldFont, regularFont;
	/**
	 * Given to the nested PlaceAdapter built by getChildView and then set to null, so only the
	 * first child view built after construction receives it.
	 */
	private String pendingTripFilter;
	/**
	 * Group position of the last clicked header button; startOrStopTrip and queueUserAction index
	 * trips with it, so it must be set before either runs.
	 */
	private int selectedPosition;
	/**
	 * Trip being bound, written by getGroupView just before bindGroupHeader reads it.
	 */
	private TripItem currentTrip;
	/**
	 * @param trips
	 * @param context
	 * @param activity
	 * @param expandedGroups
	 * @param actionQueue
	 * @param highlightedTripNames
	 * @param pendingTrip
	 */
	public TripLevelAdapter(List<TripItem> trips, Context context,TripActivity activity,
			List<Integer> expandedGroups,BlockingQueue<QueuedAction > actionQueue ,List<String > highlightedTripNames,String pendingTrip) {
		// The three fonts are loaded from assets once here and reused for every row instead of on
		// each bind.
		super();
		this.trips = trips;
		this.context = context;
		this.activity = activity;
		this.expandedGroups = expandedGroups;
		this.actionQueue=actionQueue;
		this.highlightedTripNames = highlightedTripNames;
		boldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Bold.ttf");
		regularFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Regular.ttf");
		semiboldFont = Typeface.createFromAsset(context.getAssets(),
				"fonts/OpenSans-Semibold.ttf");
		this.pendingTripFilter = pendingTrip;
	}

	public List<TripItem> getTrips() {
		return trips;
	}

	/**
	 * Returns whatever bindGroupHeader last recorded, or null if no BUSY trip has been bound yet.
	 */
	public TripItem getActiveTrip() {
		return activeTrip;
	}

	/**
	 * Children and groups are identified only by their positions; no model object is returned.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/** 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 * <br>Description - This is the child view of expanded list view of Trip view
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// getChildrenCount is always 1, so childPosition is always 0 and this branch runs on every
		// call: a new nested list and adapter are built each time and convertView is never reused.
		if( (convertView == null )||(childPosition == 0)){

			List<Place> placeArray;
			// Places are read from the database once and cached on the trip; onGroupExpanded sets
			// them back to null to force a reload when this group is next shown.
			if(trips.get(groupPosition).getPlaces()==null){
				placeArray = DatabaseHelper.getInstance(context.getApplicationContext()).getPlacesForTrip(trips.get(groupPosition).getTripId());
				trips.get(groupPosition).setPlaces(placeArray);
			}else{
				placeArray = trips.get(groupPosition).getPlaces();
			}
			// The trip's count is passed to the nested list view, which the activity is also
			// given.
			ScaledExpandableListView separatedListView = new ScaledExpandableListView(context,activity,trips.get(groupPosition).getCount());
			// Passes this adapter, the shared queue and the highlighted ids down so place-level
			// actions use the same state as the trip level.
			PlaceAdapter ordersWrapper = new PlaceAdapter(context,placeArray,activity,trips.get(groupPosition),this,actionQueue,highlightedTripNames,pendingTripFilter);

			final List<Place> groupPlaces = placeArray;
			separatedListView.setAdapter(ordersWrapper);
			separatedListView.setGroupIndicator(null);
			separatedListView.setCacheColorHint(0);
			// Index of the place in placeArray, which matches the nested group position because
			// the nested adapter is built from the same list.
			int placeIt = 0;

			//Expands the places that are flagged as modified
			if(placeArray != null && !placeArray.isEmpty()){
				for (Place place : placeArray) {
					if(place.isExpanded()){
						separatedListView.expandGroup(placeIt);
					}
					placeIt++;
				}
			}
			convertView = separatedListView;

			// groupPlaces is a final copy of placeArray so the listener can index it;
			// groupPositionn is the nested place position, not the trip's group position.
			separatedListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPositionn,
						long id) {
					List<Job> signatures = groupPlaces.get(groupPositionn).getSignatures();
					List<Product2> placeProducts = groupPlaces.get(groupPositionn).getPlaceProducts();
					//A place without signatures and products has nothing to expand
					if(!(signatures != null && !signatures.isEmpty()) && !(placeProducts != null && !placeProducts.isEmpty())){

						// Returning true consumes the click so the nested list does not expand the
						// empty place; a place with neither signatures nor products stays
						// collapsed.
						parent.collapseGroup(groupPositionn);
						return true;
					}
					return false;
				}

			});
			// Cleared after its first use so later rebuilds of any group no longer apply the
			// filter.
			pendingTripFilter = null;
		}
		return convertView;
	}

	/**
	 * Each trip has exactly one child, the whole nested place list.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return trips.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * <br>Class Name - {@link ViewHolder}
	 * <br>Description - Its a light weight class used for caching the views to speed up the scrolling
	 */
	private static class ViewHolder {
		/**
		 * References found once per inflated header and stored in the view's tag, so recycled rows
		 * skip findViewById.
		 */
		TextView tripName, tripDay, tripTime, tripMonth, tripComments;
		TextView actionButtonText;
		RelativeLayout actionButton;
		ImageView actionButtonIcon;
	}

	/**
	 * Description - Its the Parent View of ExpandedListView of Trip View
	 * <br>
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {

		ViewHolder viewHolder = null;
		
		// Only a newly inflated view gets a holder; a recycled convertView already carries one in
		// its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.parentleveltripview, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tripName = (TextView) convertView
					.findViewById(R.id.tripname);
			viewHolder.tripDay = (TextView) convertView
					.findViewById(R.id.tripday);
			viewHolder.tripTime = (TextView) convertView
					.findViewById(R.id.triptime);
			viewHolder.tripMonth = (TextView) convertView
					.findViewById(R.id.tripmonth);
			viewHolder.tripComments = (TextView) convertView
					.findViewById(R.id.tripcomments);
			viewHolder.actionButton = (RelativeLayout) convertView
					.findViewById(R.id.startStopButtonTrip);
			viewHolder.actionButtonText = (TextView) convertView
					.findViewById(R.id.tripBtnTxtView);
			viewHolder.actionButtonIcon = (ImageView) convertView
					.findViewById(R.id.tripBtnImgView);
			
			convertView.setTag(viewHolder);
		}
		// Must be set before bindGroupHeader, which reads currentTrip rather than taking the trip
		// as an argument.
		currentTrip = trips.get(groupPosition);
		viewHolder = (ViewHolder) convertView.getTag();
		// A closed trip shows two lines of comment with an ellipsis while collapsed; the else
		// branch resets both settings because a recycled row may still carry the short form.
		if (currentTrip.isClosed() && (isExpanded != true)) {
			viewHolder.tripComments.setMaxLines(2);
			viewHolder.tripComments.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			viewHolder.tripComments.setMaxLines(Integer.MAX_VALUE);
			viewHolder.tripComments.setEllipsize(null);
		}
		// Sets text, colours, fonts and button state from the trip's status; see bindGroupHeader.
		bindGroupHeader(viewHolder, parent,groupPosition);
		// The position is stored on the button and read back when clicked, so the handler uses the
		// row's position at bind time.
		viewHolder.actionButton.setTag(groupPosition);
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored in the field because startOrStopTrip may run later, after the
				// confirmation dialog is answered.
				selectedPosition = (Integer) v.getTag();

				Log.d("Trip Level Adapter","position="+selectedPosition);
				final TripItem trip = trips.get(selectedPosition);

				// Only BUSY and NOT_EXECUTED trips act on a click; a click in any other status
				// only refreshes the list below.
				if (trip.getExecutionStatus() == TaskStatus.BUSY) {

					// The preference is stored as a string; any value other than "true" (ignoring
					// case) means false.
					final boolean isTripAlwaysClose = Boolean.parseBoolean(SharedPrefsWrapper.getInstance(context).getString("isTripsCloseAlways", "false"));
					List<Place> tripPlace = DatabaseHelper.getInstance(context).getPlacesForTrip(trip.getTripId());
					if(tripPlace != null ){
						// Without the preference, stopping needs no place to be BUSY or
						// NOT_EXECUTED. Example: places FINISHED, FINISHED, SUSPENDED give
						// hasPendingPlaces false, so the trip is stopped.
						if(!isTripAlwaysClose){
							if(!hasPendingPlaces(tripPlace)){
								handleStartStop("STOP", trip);
							}else{
								Toast.makeText(context, R.string.stopping_trip_toast, Toast.LENGTH_LONG).show();
							}
						}else{
							// With the preference, all places FINISHED stops at once; otherwise,
							// if none is BUSY or SUSPENDED, the user must confirm termination. The
							// same FINISHED, FINISHED, SUSPENDED example fails allPlacesFinished
							// (2 of 3) and hasActivePlaces is true, so only the toast appears.
							if(allPlacesFinished(tripPlace)){
								handleStartStop("STOP", trip);
							}else if (!hasActivePlaces(tripPlace)) {
								showTerminateDialog(tripPlace,trip);
							} else{
								Toast.makeText(context, R.string.terminate_trip_toast, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// With no places returned for the trip there is nothing to check, so the
						// stop goes ahead.
						Log.d("Trip Level Adapter", "Places are null for this trip--"+trip.getTripId());
						handleStartStop("STOP", trip);
					}
				} else if (trip.getExecutionStatus() == TaskStatus.NOT_EXECUTED) {
					// Only one trip may be BUSY at a time; this local variable hides the field of
					// the same name and comes from a fresh scan of trips.
					TripItem activeTrip = findBusyTrip();
					if (activeTrip == null) {
						handleStartStop("START", trip);
					} else {
						Toast.makeText(
								context,
								context.getResources().getString(R.string.current_active_trip_toast)
								+ "\"" + activeTrip.getTripDisplay() + "\"",
								Toast.LENGTH_LONG).show();
					}

				}
				// Runs as soon as the click is handled, even while a dialog is still open;
				// startOrStopTrip refreshes again once the action is taken.
				notifyDataSetChanged();
				activity.updateScanButtonVisibility();
			}

		});
		return convertView;
	}

	/**
	 * Reads currentTrip, so it may only be called after getGroupView has set that field for the
	 * same groupPosition.
	 */
	private void bindGroupHeader(ViewHolder viewHolder,ViewGroup parent,int groupPosition){
		
		// A PLACE_WITH_NO_TRIP group is not a real trip and gets fixed title and comment strings
		// instead of trip data.
		if (currentTrip.getExecutionStatus() != TaskStatus.PLACE_WITH_NO_TRIP) {
			viewHolder.tripComments.setText(Utility.stripHtmlTags(currentTrip.getComment()));
			viewHolder.tripName.setText(currentTrip.getTripDisplay());
		} else {
			viewHolder.tripComments.setText(R.string.View_Places);
			viewHolder.tripName.setText(R.string.Places);
		}
		// The date fields come from the trip name; indices 0 to 3 are used, so a non-empty result
		// is expected to hold at least four parts.
		if (currentTrip.getName() != null) {
			String[] parsedDate = Utility.parseArrivalDate2(currentTrip.getName());
			// Setting VISIBLE here undoes the GONE and INVISIBLE applied to a recycled row that
			// last showed a PLACE_WITH_NO_TRIP group.
			if (parsedDate.length != 0) {
				viewHolder.tripMonth.setText(parsedDate[0] + " " + parsedDate[3]);
				viewHolder.tripTime.setText("- " + parsedDate[1]);
				viewHolder.tripDay.setText(parsedDate[2]);
				viewHolder.tripMonth.setVisibility(View.VISIBLE);
				viewHolder.tripTime.setVisibility(View.VISIBLE);
				viewHolder.tripDay.setVisibility(View.VISIBLE);
				viewHolder.actionButton.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		
		// Every status branch sets colours and fonts on all five text views because rows are
		// recycled and keep the previous row's styling otherwise.
		if (currentTrip.getExecutionStatus() == TaskStatus.NOT_EXECUTED) {
			// When the activity's language is "it", the start button uses its own string resource.
			if(activity.getLanguage().equalsIgnoreCase("it")){
				viewHolder.actionButtonText.setText(R.string.new_start_trip_btn_text);
			}else{
				viewHolder.actionButtonText.setText(R.string.startbtnText);
			}
			viewHolder.actionButtonIcon.setImageResource(R.drawable.starticon);
			viewHolder.actionButton.setBackgroundResource(R.drawable.greenbtnplanningbutton);
			viewHolder.actionButtonIcon.setVisibility(View.VISIBLE);
			viewHolder.tripName.setTextColor(context.getResources()
					.getColor(R.color.notStartedTrip_Title_Color));
			viewHolder.tripComments.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripMonth.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripTime.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripDay.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripName.setTypeface(regularFont);
			viewHolder.tripMonth.setTypeface(regularFont);
			viewHolder.tripTime.setTypeface(regularFont);
			viewHolder.tripDay.setTypeface(regularFont);
			viewHolder.tripComments.setTypeface(regularFont);

		} else if (currentTrip.getExecutionStatus() != TaskStatus.FINISHED) {
			if (currentTrip.getExecutionStatus() == TaskStatus.BUSY) {
				// Records the trip drawn as BUSY for getActiveTrip.
				activeTrip = currentTrip;
				Log.d("trip level adpt", "inside last else");
				viewHolder.actionButtonText.setText(R.string.stopTripbtnText);
				viewHolder.actionButtonIcon.setImageResource(R.drawable.stopicon);
				viewHolder.actionButtonIcon.setVisibility(View.VISIBLE);
				viewHolder.actionButton.setBackgroundResource(R.drawable.redbtnplanningbutton);
				viewHolder.tripName.setTextColor(context.getResources()
						.getColor(R.color.startedTrip_Title_Color));
				viewHolder.tripMonth.setTextColor(context.getResources()
						.getColor(R.color.startedTrip_Date_Color));
				viewHolder.tripTime.setTextColor(context.getResources()
						.getColor(R.color.startedTrip_Date_Color));
				viewHolder.tripDay.setTextColor(context.getResources()
						.getColor(R.color.startedTrip_Date_Color));
				viewHolder.tripComments.setTextColor(context.getResources()
						.getColor(R.color.startedTrip_comment_Color));
				viewHolder.tripName.setTypeface(boldFont);
				viewHolder.tripMonth.setTypeface(regularFont);
				viewHolder.tripTime.setTypeface(regularFont);
				viewHolder.tripDay.setTypeface(regularFont);
				viewHolder.tripComments.setTypeface(semiboldFont);
			} else if(currentTrip.getExecutionStatus() == TaskStatus.PLACE_WITH_NO_TRIP){
				// This group has no dates and no start or stop action, so the date views are
				// removed from the layout and the button is hidden while keeping its space.
				Log.d("Trip Level Adapter", "status : place with no trip");
				viewHolder.tripName.setTextColor(context.getResources()
						.getColor(R.color.notStartedTrip_Title_Color));
				viewHolder.tripComments.setTextColor(context.getResources()
						.getColor(R.color.gray_trip_comment));
				viewHolder.tripMonth.setTextColor(context.getResources()
						.getColor(R.color.gray_trip_comment));
				viewHolder.tripTime.setTextColor(context.getResources()
						.getColor(R.color.gray_trip_comment));
				viewHolder.tripDay.setTextColor(context.getResources()
						.getColor(R.color.gray_trip_comment));
				viewHolder.tripName.setTypeface(regularFont);
				viewHolder.tripMonth.setTypeface(regularFont);
				viewHolder.tripTime.setTypeface(regularFont);
				viewHolder.tripDay.setTypeface(regularFont);
				viewHolder.tripComments.setTypeface(regularFont);
				viewHolder.tripMonth.setVisibility(View.GONE);
				viewHolder.tripTime.setVisibility(View.GONE);
				viewHolder.tripDay.setVisibility(View.GONE);
				viewHolder.actionButton.setVisibility(View.INVISIBLE);
			}

		} else {
			// FINISHED trips show a grey stopped label with no icon.
			viewHolder.actionButtonText.setText(R.string.stopped_btn_label);
			viewHolder.actionButtonIcon.setVisibility(View.GONE);
			viewHolder.actionButton.setClickable(false);
			viewHolder.actionButton.setBackgroundResource(R.drawable.grey_btn_planning);
			viewHolder.tripName.setTextColor(context.getResources()
					.getColor(R.color.notStartedTrip_Title_Color));
			viewHolder.tripComments.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripMonth.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripTime.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripDay.setTextColor(context.getResources()
					.getColor(R.color.gray_trip_comment));
			viewHolder.tripName.setTypeface(regularFont);
			viewHolder.tripMonth.setTypeface(regularFont);
			viewHolder.tripTime.setTypeface(regularFont);
			viewHolder.tripDay.setTypeface(regularFont);
			viewHolder.tripComments.setTypeface(regularFont);

		}
		
		// Applied after the status styling so the blue colour wins for highlighted trips; the
		// comment text keeps its status colour.
		if (highlightedTripNames.contains(currentTrip.getTripId())) {
			viewHolder.tripName.setTextColor(context.getResources()
					.getColor(R.color.Blue));
			viewHolder.tripMonth.setTextColor(context.getResources()
					.getColor(R.color.Blue));
			viewHolder.tripTime.setTextColor(context.getResources()
					.getColor(R.color.Blue));
			viewHolder.tripDay.setTextColor(context.getResources()
					.getColor(R.color.Blue));
		}
		
	}

	/**
	 * True as soon as one place is BUSY or NOT_EXECUTED; an empty list gives false.
	 */
	private boolean hasPendingPlaces(List<Place> tripPlace) {
		for (Place place : tripPlace) {
			if(place.getStatusType() == TaskStatus.BUSY || place.getStatusType() == TaskStatus.NOT_EXECUTED){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True as soon as one place is BUSY or SUSPENDED; an empty list gives false.
	 */
	private boolean hasActivePlaces(List<Place> tripPlace){
		for (Place place : tripPlace) {
			if(place.getStatusType() == TaskStatus.BUSY || place.getStatusType() == TaskStatus.SUSPENDED){
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns the first BUSY trip in list order, or null when trips is null or none is BUSY.
	 */
	private TripItem findBusyTrip(){
		TripItem busyTrip = null;
		if(trips != null){
			Iterator<TripItem> tripIterator = trips.iterator();
			while(tripIterator.hasNext()){
				busyTrip = tripIterator.next();
				if(TaskStatus.BUSY == busyTrip.getExecutionStatus()){
					return busyTrip;
				}	
			}
		}
		return null;
	}

	/**
	 * Confirms termination of a trip whose places are not all finished; only the yes button stops
	 * the trip, and the tripPlaces argument is not read.
	 */
	private void showTerminateDialog( List<Place> tripPlaces, final TripItem trip){

		final Dialog dialog = new Dialog(activity,
				R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.terminate_trip_popup);
		dialog.show();

		Button yesButton = (Button) dialog.findViewById(R.id.yesbutton);
		yesButton.setTag(activity.getString(R.string.tag_yes_button));
		Button noButton = (Button) dialog.findViewById(R.id.nobutton);
		noButton.setTag(activity.getString(R.string.tag_no_button));
		
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleStartStop("STOP", trip);
				dialog.dismiss();
				activity.updateScanButtonVisibility();
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Counts FINISHED places and compares with the list size; an empty list gives 0 == 0 and so
	 * true.
	 */
	private boolean allPlacesFinished(List<Place> tripPlace) {
		int finishedPlaces = 0;
		for (Place place : tripPlace) {
			if(place.getStatusType() == TaskStatus.FINISHED){
				finishedPlaces++;
			}
		}
		if(finishedPlaces == tripPlace.size()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Builds the confirmation dialog for "START" or "STOP"; the extra info field is passed to
	 * startOrStopTrip so its text can be queued with the command.
	 */
	private void showStartStopDialog(final String action, final TripItem trip) {

		final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.starttrip);
		dialog.show();

		TextView text = (TextView) dialog.findViewById(R.id.textid);
		text.setTag(activity.getString(R.string.tag_text_id));
		Button startNow = (Button) dialog.findViewById(R.id.startnowbtn);
		startNow.setTag(activity.getString(R.string.tag_start_now_button));
		Button backHere = (Button) dialog.findViewById(R.id.backactivitybtn);
		backHere.setTag(activity.getString(R.string.tag_back_activity_button));
		final EditText extraInfo = (EditText) dialog
				.findViewById(R.id.editextrainfo);
		extraInfo.setTag(activity.getString(R.string.tag_extrainfo_edittext));
		// The action is matched ignoring case; any other value leaves the default title and button
		// text from the layout.
		if (action.equalsIgnoreCase("START")) {
			text.setText(context.getResources().getString(R.string.startTripTitle)+ " " + trip.getTripDisplay());
			startNow.setText(R.string.startNowBtnText);
		} else if (action.equalsIgnoreCase("STOP")) {
			text.setText(context.getResources().getString(
					R.string.stopTripTitle)+ " " + trip.getTripDisplay());
			startNow.setText(R.string.stpNowBtnText);
		}
		text.setSelected(true);
		// The dialog is dismissed only after startOrStopTrip returns.
		startNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Call the method for performing start or stop trip operation

				startOrStopTrip(action, trip, extraInfo);
				dialog.dismiss();
			}
		});

		backHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void handleStartStop(String tripStatusState, TripItem tempTripsBean) {
		// When the check with 10 passes, the user confirms in a dialog; otherwise the action is
		// taken at once with no extra info text.
		if (!Utility.isFunctionBlocked(context,10)) {
			showStartStopDialog(tripStatusState, tempTripsBean);
		} else {
			startOrStopTrip(tripStatusState, tempTripsBean,null);
		}        


	}

	/**
	 * selectedPosition must already point at the trip being changed, since the list entry and the
	 * queued trip id are taken from that position, not from tempTripsBean.
	 */
	private void startOrStopTrip(String startOrStop,TripItem tempTripsBean,EditText milage) {
		Log.d("TripLevelAdapter","startStopTrip method starts");
		ServiceCommand cmdToBeSent=null;
		SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper.getInstance(context);
		if (startOrStop.equalsIgnoreCase("START")) {

			// Both the passed trip and the list entry are updated; they may be the same object,
			// and both are set so the list shows the status before it is reloaded.
			tempTripsBean.setStatus("BUSY");
			if (trips.size() > 0) {
				trips.get(selectedPosition).setStatus("BUSY");
			}

			saveTripStatus(tempTripsBean,selectedPosition);
			cmdToBeSent = ServiceCommand.startTrip;
			sharedPrefsWrapper.putString("TripDisplay", tempTripsBean.getTripDisplay());
		} else if (startOrStop.equalsIgnoreCase("STOP")) {
			tempTripsBean.setStatus("FINISHED");
			// The stop time in milliseconds is stored as the trip's order value.
			tempTripsBean.setTripOrder(System.currentTimeMillis());
			if (trips.size() > 0) {
				trips.get(selectedPosition).setStatus("FINISHED");
			}

			saveTripStatus(tempTripsBean,selectedPosition);
			cmdToBeSent = ServiceCommand.stopTrip;
			sharedPrefsWrapper.putString("TripDisplay", null);
		}
		// Must run before trips is reloaded, because it looks up the trip id through
		// selectedPosition in the current list. A null mileage leaves the text null.
		queueUserAction(cmdToBeSent,selectedPosition, milage);
		// If loading fails the error is logged and the list keeps the locally updated statuses.
		try {
			//Reading the latest status values from TripActivity in order to be able to refresh the updated UI.
			trips = activity.loadTrips();
		} catch (InvalidClassException e) {
			e.printStackTrace();
			LogUtility.logError(LogUtility.LogType.EXCEPTION, "TripLevelAdapter","startStopTrip(String startOrStop, TripsBean tempTripsBean,EditText milage)", "Invalid InvalidClassException: "+e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtility.logError(LogUtility.LogType.EXCEPTION, "TripLevelAdapter","startStopTrip(String startOrStop, TripsBean tempTripsBean,EditText milage)", " IOException :"+e.getMessage());
		}
		notifyDataSetChanged();
		// After a start the first group is expanded.
		if (cmdToBeSent == ServiceCommand.startTrip) {
			activity.getExpandableList().expandGroup(0);
		}
		// The scan button follows the new trip state (the click handler ran before the dialog was answered).
		activity.updateScanButtonVisibility();
	}

	/**
	 * Stores the trip's new status in the database.
	 *
	 * @param trip
	 * @param selectedPosition
	 */
	private void saveTripStatus(final TripItem trip,final int selectedPosition) {
		Log.d("Trip Level Adapter--DBUpdateThread", "updateTripStatusToDatabase()--thread started");
		Log.d("Trip Level Adapter--DBUpdateThread", "Position to update="+selectedPosition+"1");
		// Called directly on the calling thread; this method starts no thread of its own.
		DatabaseHelper.getInstance(context).updateTripStatus2(trip);
	}

	/**
	 * This method is responsible for queuing the user's action to the action queue.
	 * 
	 * @param type
	 * @param tPosition
	 * @param milage
	 */
	private void queueUserAction(final ServiceCommand type,final int tPosition,final EditText milage) {
		// Starts the queue's consumer thread first if the activity reports it is not running, so
		// the action just queued is processed.
		if(!activity.isQueueRunning()){
			activity.startActionQueueThread();
		}
		String text=null;
		// Empty or missing text is sent as null rather than "".
		if(milage != null && milage.getText() != null && !milage.getText().toString().equals("")){
			text = milage.getText().toString();
		}
		Log.d("TripActivity", "Adding : "+ ((ServiceCommand.startTrip == type)?"StartTrip":"StopTrip") + " tripName:" +trips.get(tPosition).getTripId());
		try {
			// put blocks while the queue is full; if interrupted, the error is logged and the
			// action is not queued.
			actionQueue.put(new QueuedAction(trips.get(tPosition).getTripId(), text, type,null,null));
		} catch (InterruptedException e) {
			e.printStackTrace();
			LogUtility.logError(LogUtility.LogType.EXCEPTION, "TripLevelAdapter","queueAction(final UserActionsTypes actionType, final int tripID,final EditText mileageText)", "InterruptedException:"+e.getMessage() );
		}

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** 
	 * @see android.widget.ExpandableListAdapter#onGroupCollapsed(int)
	 * <br>Description - Removes the group from the list of expanded groups.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {

		super.onGroupCollapsed(groupPosition);
		// Boxing to Integer makes List.remove delete the value; remove(int) would delete by index
		// and drop the wrong entry.
		expandedGroups.remove(new Integer(groupPosition));
	}

	/** 
	 * @see android.widget.ExpandableListAdapter#onGroupExpanded(int)
	 * <br>Description - Records the expanded group; when more than five groups are expanded,
	 * the places of the oldest one are released and that group is collapsed.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// Each group is recorded once, appended at the end as the newest.
		if(!expandedGroups.contains(groupPosition)){
			expandedGroups.add(groupPosition);
		}
		// Past five expanded groups the oldest loses its cached places and is collapsed. Example:
		// [0,1,2,3,4] plus group 7 gives six entries, so group 0 is reset and collapsed, and
		// onGroupCollapsed then removes it from the list.
		if(expandedGroups.size() > 5){
			trips.get(expandedGroups.get(0)).setPlaces(null);
			activity.getExpandableList().collapseGroup(expandedGroups.get(0));
		}
	}
}
