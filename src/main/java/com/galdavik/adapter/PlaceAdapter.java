/*
 * Binds a list of Place objects to an expandable list. Each group row shows a place's number,
 * name, date, comment and a start/stop button styled by the trip's and the place's status, and its
 * single child is a nested list of the place's jobs or products. Tapping the button opens a popup
 * whose items go through popupClickListener or activityClickListener. Starts run through stopPlace
 * or startOrResumePlace, then startScanOrPlace, handleMileagePopup and startPlace, which queue
 * ServiceCommand actions, write status and start time to the database and shared preferences, and
 * launch a question-path or place-stop screen. The clickedPosition field is shared state: a button
 * tap or reconfigureAndStop sets it, and startActivityAndPlace and isSequenceBlocked read it.
 */
package com.galdavik.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galdavik.activity.ShowLinkedDocumentActivity;
import com.galdavik.activity.BuiltInScanningPlaceLevel;
import com.galdavik.activity.NewMessageActivity;
import com.galdavik.activity.PlaceScanningActivity;
import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.QuestionPathActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.ShowAllCommentActivity;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.activity.TripActivity;
import com.galdavik.config2.DialogUtils;
import com.galdavik.config2.QueuedAction;
import com.galdavik.custom.ScaledExpandableListView;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.constants.IntentKeys;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripItem;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expandable list adapter showing the places of a trip.
 */
public class PlaceAdapter extends BaseExpandableListAdapter {

    private final String logTag = "PlaceLevelAdapter";
    /**
     * reconfigureAndStop replaces this together with places, activity, currentTrip, actionQueue
     * and tripRepository, so every later call uses the objects passed there.
     */
    private Context context;

    /**
     * Group data: index i is group i. The adapter changes these Place objects directly (status,
     * date, products, expanded flag), so the caller's list sees every change.
     */
    private List<Place> places;

    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private Typeface semiboldTypeface;
    /**
     * Hosts the dialogs and started screens and owns the action-queue thread that queueAction2
     * starts on demand. startScanOrPlace and the pause item register this adapter with it through
     * setActionHandler.
     */
    private TripActivity activity;
    /**
     * Group index of the last tapped start/stop button, or the value passed to reconfigureAndStop.
     * startActivityAndPlace uses it to index places, and isSequenceBlocked treats any non-zero
     * value as a place other than the first.
     */
    private int clickedPosition;

    /**
     * A single dialog reference shared by the place popup, both click listeners and the launch
     * helpers, which dismiss it. It is replaced with a new Dialog before each showPlacePopup call
     * because that method requests a window feature.
     */
    private Dialog popupDialog;
    /**
     * Its execution status drives the row styling and the popup items, and its trip id goes into
     * every launched intent and into saveActivityState.
     */
    private TripItem currentTrip;
    /**
     * queueAction2 only puts actions into this queue; the activity's action-queue thread consumes
     * them.
     */
    private BlockingQueue<QueuedAction> actionQueue;
    /**
     * Place ids drawn in blue in getGroupView, also handed to each nested TripExpandableAdapter.
     * It must not be null, because every bind calls contains on it.
     */
    private List<String> highlightedPlaceIds ;
    /**
     * Set only by reconfigureAndStop. While true, startPlace skips notifyDataSetChanged and
     * isSequenceBlocked never blocks.
     */
    private boolean readOnly = false;

    /**
     * Supplies the trip list and the active trip. updatePlaceViews does nothing while it holds no
     * trips, and findBusyTripName searches its trips.
     */
    private TripLevelAdapter tripRepository;

    /**
     * Id of the place whose popup opens on its own the first time that row binds as BUSY. It is
     * cleared afterwards, so later binds don't reopen the popup.
     */
    private String pendingPlaceId = null;


    // Prevents opening the place popup twice within a short time
    private boolean popupEnabled = true;

    /**
     * Leaves all fields at their defaults. reconfigureAndStop later sets the objects the stopPlace
     * path needs, but not the typefaces, highlightedPlaceIds, pendingPlaceId or popupDialog.
     */
    public PlaceAdapter() {
    }

    /**
     * Stores the shared collaborators and loads the three OpenSans typefaces from assets once, so
     * each bind reuses them instead of reading the asset again.
     */
    public PlaceAdapter(Context context, List<Place> places, TripActivity activity, TripItem currentTrip,
                        TripLevelAdapter tripRepository, BlockingQueue<QueuedAction> actionQueue,
                        List<String> highlightedPlaceIds,String pendingPlaceId) {
        Log.d(logTag, "new PlaceLevelAdapter object");
        this.context = context;
        this.places = places;
        this.activity = activity;
        this.currentTrip = currentTrip;

        this.actionQueue = actionQueue;
        this.highlightedPlaceIds = highlightedPlaceIds;

        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");

        this.tripRepository = tripRepository;
        this.pendingPlaceId = pendingPlaceId;

        // Created here so popupDialog is non-null before the first bind; the pending-popup check
        // in updatePlaceViews calls isShowing on it.
        popupDialog = new Dialog(activity);

    }

    // Returns the trimmed text following "[tag" up to the closing bracket
    private String findTagValue(String tag, String longitudeValue) {
        // The lazy group stops at the first closing bracket and the result is trimmed;
        // longitudeValue is the text searched, and addProductsToPlace passes the place comment.
        // Example: tag "USE PRODUCTS" on "x [USE PRODUCTS A1, B2] y" yields "A1, B2"; with no
        // match the result is null.
        Pattern p = Pattern.compile("\\[" + tag + "(.*?)\\]");
        Matcher m = p.matcher(longitudeValue);
        String result = null;
        if (m.find()) {
            result = m.group(1).trim();
        }
        return result;
    }

    /**
     * Built once when the class loads, from the app's external files directory plus two subfolders
     * and a trailing separator, so getPlaceImageFile only appends a bare file name.
     */
    private static final String downloadDirectory = TXSmartApp.getContext().getExternalFilesDir(null).toString() + File.separator + "TXSmart" + File.separator + "Downloads_Tx-Smart" + File.separator;

    /**
     * Chooses the timeline marker by position: the first row gets the "first" background, the last
     * row the "last" one and the rest the "mid" one. A list of one place gets the plain circle
     * image instead. Example: with 3 places, positions 0, 1 and 2 map to first, mid and last.
     */
    private void updateCircleBackground(final int groupPosition, View convertView,
                                        final PlaceViewHolder placeViewHolder) {
        if (groupPosition == 0) {
            if (places.size() <= 1) {
                placeViewHolder.circleImage.setImageResource(R.drawable.circle);
                return;
            }
            Log.e(logTag, places.size() + "place list size");
            placeViewHolder.circleImage.setBackgroundResource(R.drawable.orange_first);
        } else if (groupPosition == places.size() - 1) {
            if (places.size() < 1) {
                return;
            }
            placeViewHolder.circleImage.setBackgroundResource(R.drawable.orange_last);
        } else {
            placeViewHolder.circleImage.setBackgroundResource(R.drawable.orange_mid);
        }
    }

    /**
     * Restores gray text and the regular typeface on all six text views. getGroupView calls this
     * before updatePlaceViews because a recycled row still carries the colors and bold fonts of
     * the place it showed last.
     */
    private void resetPlaceTextStyle(PlaceViewHolder placeViewHolder)
    {
        placeViewHolder.placeComments.setTextColor(context.getResources().getColor(R.color.gray_trip_comment));
        placeViewHolder.placeCommentsSecond.setTextColor(context.getResources().getColor(R.color.gray_trip_comment));
        placeViewHolder.placeMonth.setTextColor(context.getResources().getColor(R.color.gray_trip_comment));
        placeViewHolder.placeTime.setTextColor(context.getResources().getColor(R.color.gray_trip_comment));
        placeViewHolder.placeName.setTextColor(context.getResources().getColor(R.color.notStartedTrip_Title_Color));
        placeViewHolder.placeDay.setTextColor(context.getResources().getColor(R.color.gray_trip_comment));

        placeViewHolder.placeName.setTypeface(regularTypeface);
        placeViewHolder.placeMonth.setTypeface(regularTypeface);
        placeViewHolder.placeTime.setTypeface(regularTypeface);
        placeViewHolder.placeDay.setTypeface(regularTypeface);
        placeViewHolder.placeComments.setTypeface(regularTypeface);
        placeViewHolder.placeCommentsSecond.setTypeface(regularTypeface);
    }

    /**
     * Styles the row in two steps: the trip's execution status first, then the place's own status.
     * A not-started trip, or a finished combination, gets the disabled button. Otherwise
     * NOT_EXECUTED, BUSY and SUSPENDED places get the start, stop and paused looks.
     */
    private void updatePlaceViews(final Place place, final PlaceViewHolder placeViewHolder, int groupPosition) {

        // Until the repository has loaded trips, nothing is styled and the row keeps the reset
        // style applied by getGroupView.
        if (tripRepository.getTrips() == null || tripRepository.getTrips().isEmpty()) {
            return;
        }

        if (currentTrip.getExecutionStatus() == TaskStatus.NOT_EXECUTED) {
            placeViewHolder.startStopButton.setBackgroundResource(R.drawable.stopplacebuttondisable);
            resetPlaceTextStyle(placeViewHolder);
        } else if (currentTrip.getExecutionStatus() == TaskStatus.FINISHED
                || (currentTrip.getExecutionStatus() == TaskStatus.BUSY && place.getStatusType() == TaskStatus.FINISHED)
                || (currentTrip.getExecutionStatus() == TaskStatus.PLACE_WITH_NO_TRIP && place
                .getStatusType() == TaskStatus.FINISHED)) {
            placeViewHolder.startStopButton.setBackgroundResource(R.drawable.stopplacebuttondisable);
            RelativeLayout.LayoutParams placeUpdateNameLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            placeUpdateNameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            resetPlaceTextStyle(placeViewHolder);
            // Finished rows stay in the reset gray style with the disabled button.
            return;

        } else {
            Log.i(logTag, "Place status is:" + place.getStatusType());
            // Reached when the trip is neither NOT_EXECUTED nor FINISHED, and the place is not a
            // finished place of a BUSY or no-trip trip.
            if (place.getStatusType() == TaskStatus.NOT_EXECUTED) {

                placeViewHolder.startStopButton.setBackgroundResource(R.drawable.startplacebutton);
                resetPlaceTextStyle(placeViewHolder);
                // A semibold name on an otherwise gray row marks a place that can still be
                // started.
                placeViewHolder.placeName.setTypeface(semiboldTypeface);
            } else if (place.getStatusType() == TaskStatus.BUSY) {
                // Orange date and time, a bold name and semibold comments mark the running place.
                placeViewHolder.startStopButton.setBackgroundResource(R.drawable.stopplacebutton);

                placeViewHolder.placeMonth.setTextColor(context.getResources().getColor(
                        R.color.Orange));
                placeViewHolder.placeTime.setTextColor(context.getResources().getColor(
                        R.color.Orange));
                placeViewHolder.placeDay.setTextColor(context.getResources().getColor(R.color.Orange));

                placeViewHolder.placeName.setTextColor(context.getResources().getColor(
                        R.color.startedTrip_Title_Color));
                placeViewHolder.placeComments.setTextColor(context.getResources().getColor(
                        R.color.startedTrip_comment_Color));
                placeViewHolder.placeCommentsSecond.setTextColor(context.getResources().getColor(
                        R.color.startedTrip_comment_Color));

                placeViewHolder.placeName.setTypeface(boldTypeface);

                placeViewHolder.placeMonth.setTypeface(regularTypeface);
                placeViewHolder.placeTime.setTypeface(regularTypeface);
                placeViewHolder.placeDay.setTypeface(regularTypeface);
                placeViewHolder.placeComments.setTypeface(semiboldTypeface);
                placeViewHolder.placeCommentsSecond.setTypeface(semiboldTypeface);

                // Show the popup for the place that was requested when the adapter was created
                Log.d(logTag,"Setting place level adpt...............BUSY......");
                // The automatic popup opens at most once. It needs a dialog that is not already
                // showing and a place id that matches pendingPlaceId, and pendingPlaceId is
                // cleared right after.
                if (popupDialog != null) {
                    if (!popupDialog.isShowing()) {
                        if (pendingPlaceId != null && pendingPlaceId.equals(place.getPlaceId())) {
                            Log.d(logTag,"Showing pop-up..............");
                            // A new Dialog is needed because showPlacePopup calls
                            // requestWindowFeature, which Android only accepts before content is
                            // set on a dialog.
                            popupDialog = new Dialog(activity);
                            showPlacePopup(groupPosition, place, currentTrip.getExecutionStatus());
                            pendingPlaceId = null;
                        }
                    }
                 }


            } else if (place.getStatusType() == TaskStatus.SUSPENDED) {

                // Same colors and fonts as BUSY; only the paused button background differs.
                placeViewHolder.startStopButton.setBackgroundResource(R.drawable.pausedbutton);

                placeViewHolder.placeMonth.setTextColor(context.getResources().getColor(
                        R.color.Orange));
                placeViewHolder.placeTime.setTextColor(context.getResources().getColor(
                        R.color.Orange));
                placeViewHolder.placeDay.setTextColor(context.getResources().getColor(R.color.Orange));

                placeViewHolder.placeName.setTextColor(context.getResources().getColor(
                        R.color.startedTrip_Title_Color));
                placeViewHolder.placeComments.setTextColor(context.getResources().getColor(
                        R.color.startedTrip_comment_Color));
                placeViewHolder.placeCommentsSecond.setTextColor(context.getResources().getColor(
                        R.color.startedTrip_comment_Color));

                placeViewHolder.placeName.setTypeface(boldTypeface);

                placeViewHolder.placeMonth.setTypeface(regularTypeface);

                placeViewHolder.placeTime.setTypeface(regularTypeface);

                placeViewHolder.placeDay.setTypeface(regularTypeface);

                placeViewHolder.placeComments.setTypeface(semiboldTypeface);

                placeViewHolder.placeCommentsSecond.setTypeface(semiboldTypeface);
            } else {
                return;
            }
        }

        setCircleLayoutParams();
    }

    private void setCircleLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 20;
        params.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    /**
     * Opens the place-stop screen for a result with request code 202020, the same code
     * launchQuestionPath uses. placeNumber travels as the QpRenderingConst extra. Afterwards the
     * popup is dismissed if it is still showing.
     */
    private void launchPlaceStop(Place place, int placeNumber, String activityStartTime) {
        Intent intent = new Intent(context, PlaceStopActivity.class);
        intent.putExtra("PlaceID", place.getPlaceId());
        intent.putExtra("TripID", currentTrip.getTripId());
        intent.putExtra("PlaceName", place.getPlaceDisplay());
        intent.putExtra("QpRenderingConst", placeNumber);
        intent.putExtra("ActivityStartTime", activityStartTime);
        activity.startActivityForResult(intent, 202020);
        if (popupDialog != null) {
            if (popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
        }
    }



    /**
     * Core start sequence, reached directly from handleMileagePopup or from the mileage dialog's
     * start button. Products are attached first so the refresh below can show the new child list.
     * Then startActivityAndPlace queues the commands, saves state and marks the place BUSY, and
     * only after that is a follow-up screen chosen.
     */
    private void startPlace(Place place, EditText mileageText, String placeDisplay, String activityID, int placeNumber, boolean isQuestionPathExists) {
        addProductsToPlace(place);


        Log.i(logTag, "startPlace startActivityAndPlace is going to called");
        final String activityStartTime = startActivityAndPlace(place, mileageText, placeDisplay, activityID);

        Log.i(logTag, "Notifing screen..");
        if (!readOnly) {
            notifyDataSetChanged();
        }


        // activityID goes in as isQuestionPathAvailable's placeNumber argument; the database
        // lookup is keyed by that id.
        boolean isQuestionPathAvailable = isQuestionPathAvailable(activityID);

        // If the caller expected a question path but none is stored, only a toast appears and no
        // screen opens. If one exists and placeNumber is 914 or function 12 is blocked, the
        // question path opens; otherwise the place-stop screen opens. Example:
        // isQuestionPathExists false, path present, placeNumber 912, function 12 not blocked gives
        // the place-stop screen.
        if(isQuestionPathExists && (!isQuestionPathAvailable)) {
            Toast.makeText(context, "Question path does not exists for Activity", Toast.LENGTH_LONG).show();
        }
        else if (isQuestionPathAvailable && ((placeNumber == 914) || Utility.isFunctionBlocked(context, 12))) {
            launchQuestionPath(place, activityID, placeNumber, placeDisplay, activityStartTime);
        }
        else {

            Log.i(logTag,"Starting place landing screen");

            launchPlaceStop(place, placeNumber, activityStartTime);
        }

    }

    /**
     * Binds one place row. Views are inflated and looked up only when convertView is null;
     * otherwise the recycled row's holder is reused. Because of that, each visual property this
     * method changes has to be set again on every bind. The comment text comes first, then the
     * button listener, the style reset and recompute, and last the highlight color.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Log.d(logTag, "getGroupView called");
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.childlevelplacesview, parent, false);
            final PlaceViewHolder viewHolder = new PlaceViewHolder();
            viewHolder.placeName = (TextView) convertView.findViewById(R.id.placename);
            viewHolder.activityToDo = (TextView) convertView.findViewById(R.id.activitytodo);
            viewHolder.placeDay = (TextView) convertView.findViewById(R.id.placeday);
            viewHolder.placeTime = (TextView) convertView.findViewById(R.id.placetime);
            viewHolder.placeMonth = (TextView) convertView.findViewById(R.id.placemonth);
            viewHolder.placeComments = (TextView) convertView.findViewById(R.id.placecomments);
            viewHolder.placeCommentsSecond = (TextView) convertView
                    .findViewById(R.id.placecomments_second);
            viewHolder.startStopButton = (RelativeLayout) convertView.findViewById(R.id.startStopButtonPlace);
            viewHolder.circleImage = (ImageView) convertView.findViewById(R.id.circle);
            convertView.setTag(viewHolder);
        }

        final PlaceViewHolder placeViewHolder = (PlaceViewHolder) convertView.getTag();
        final Place place = places.get(groupPosition);
        placeViewHolder.activityToDo.setText(place.getPlaceNumber());
        placeViewHolder.placeName.setText(place.getPlaceDisplay());
        placeViewHolder.startStopButton.setTag(groupPosition);

        // The preference is stored as a string and parsed; a missing key counts as true.
        // showPlacePopup reads the same key to decide whether to offer the show-all-comment item.
        boolean isShowAllPlaceCommentBlocked = Boolean.parseBoolean(SharedPrefsWrapper.getInstance(activity).getString("isShowAllPlaceCommentBlocked", "true"));

        // set date and time
        setPlaceDateTime(place.getPlaceDate(), placeViewHolder);

        // HTML is stripped before any searching, so the separator and line breaks are looked for
        // in plain text.
        String placeComments = Utility.stripHtmlTags(place.getComment());

        // Rows with signatures or products have a child and can expand, so their comment depends
        // on isExpanded. Rows without them can't expand and use the branch at the end.
        if ((place.getSignatures() != null && !place.getSignatures().isEmpty())
                || (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty())) {
            if (isShowAllPlaceCommentBlocked) {
                if (!isExpanded) {
                    setPlaceComment(placeComments, placeViewHolder);
                } else {
                    // Expanded: show the whole comment without the separator
                    placeViewHolder.placeComments.setMaxLines(Integer.MAX_VALUE);
                    placeViewHolder.placeComments.setEllipsize(null);

                    // Only the ||~|| text is removed and both halves stay, whereas the collapsed
                    // branches keep only the part before it. Example: "Gate 4 ||~|| ring twice"
                    // shows "Gate 4  ring twice".
                    if (placeComments.contains("||~||")) {
                        placeComments = placeComments.replace("||~||", "").trim();
                    }
                    placeViewHolder.placeComments
                            .setText(placeComments);
                    placeViewHolder.placeCommentsSecond.setVisibility(View.GONE);
                }

            } else {

                // With a separator, only the part before it is shown on an unlimited first line.
                // Without one, the first two text lines go into two views capped at two lines
                // each. Example: "Dock B||~||call first" shows "Dock B".
                if (hasCommentSeparator(placeComments)) {
                    placeViewHolder.placeComments.setMaxLines(Integer.MAX_VALUE);
                    placeViewHolder.placeCommentsSecond.setVisibility(View.GONE);
                    placeViewHolder.placeComments.setText(placeComments.substring(0,
                            placeComments.indexOf("||~||")).trim());
                } else {
                    setPlaceComment(placeComments, placeViewHolder);
                    placeViewHolder.placeCommentsSecond.setVisibility(View.VISIBLE);
                    placeViewHolder.placeComments.setMaxLines(2);
                    placeViewHolder.placeCommentsSecond.setMaxLines(2);
                }

            }
        } else {
            // Rows without children show the comment up to any separator on an unlimited line and
            // hide the second view.
            if (isShowAllPlaceCommentBlocked) {
                placeViewHolder.placeComments.setMaxLines(Integer.MAX_VALUE);
                placeViewHolder.placeComments.setEllipsize(null);
                if (placeComments.contains("||~||")) {
                    placeViewHolder.placeComments
                            .setText(placeComments.substring(0, placeComments.indexOf("||~||"))
                                    .trim());
                } else {
                    placeViewHolder.placeComments.setText(placeComments.trim());
                }
                placeViewHolder.placeCommentsSecond.setVisibility(View.GONE);
            } else {
                if (hasCommentSeparator(placeComments)) {
                    placeViewHolder.placeComments.setMaxLines(Integer.MAX_VALUE);
                    placeViewHolder.placeComments.setEllipsize(null);
                    placeViewHolder.placeCommentsSecond.setVisibility(View.GONE);
                    placeViewHolder.placeComments.setText(placeComments.substring(0, placeComments.indexOf("||~||")).trim());
                } else {
                    setPlaceComment(placeComments, placeViewHolder);
                    placeViewHolder.placeCommentsSecond.setVisibility(View.VISIBLE);
                    placeViewHolder.placeComments.setMaxLines(2);
                    placeViewHolder.placeCommentsSecond.setMaxLines(2);
                }
            }
        }

        // A new listener is set on every bind. It captures this bind's groupPosition for
        // showPlacePopup, but it takes the place from the position stored in the button's tag.
        placeViewHolder.startStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read from the button's tag, set on every bind, because the row
                // view is recycled. clickedPosition is a shared field that startActivityAndPlace
                // and isSequenceBlocked read later, so it must still point at
                // the tapped place when they run.
                clickedPosition = (Integer) v.getTag();
                Log.d(logTag, "on click of btn:" + clickedPosition);
                final Place tempPlace = places.get(clickedPosition);

                if (currentTrip != null) {
                    popupDialog = new Dialog(activity);
                    // After a popup opens, further taps are ignored for 2000 ms until the posted
                    // runnable sets the flag back. The Handler is created on the UI thread in this
                    // callback, so the runnable runs on that thread too.
                    if(popupEnabled) {
                        showPlacePopup(groupPosition, tempPlace, currentTrip.getExecutionStatus());
                        notifyDataSetChanged();
                        popupEnabled = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                popupEnabled = true;
                            }
                        }, 2000);
                    }
                }
            }
        });

        // The reset has to come first because updatePlaceViews only sets the properties its own
        // branch needs.
        resetPlaceTextStyle(placeViewHolder);
        updatePlaceViews(place, placeViewHolder, groupPosition);
        updateCircleBackground(groupPosition, convertView, placeViewHolder);

        // Runs last so blue overrides the status colors set above. Other rows get an orange
        // number, because a recycled view may still be blue.
        if (highlightedPlaceIds.contains(place.getPlaceId())) {
            placeViewHolder.placeName.setTextColor(context.getResources().getColor(
                    R.color.Blue));
            placeViewHolder.placeMonth.setTextColor(context.getResources().getColor(
                    R.color.Blue));
            placeViewHolder.placeTime.setTextColor(context.getResources().getColor(
                    R.color.Blue));
            placeViewHolder.placeDay.setTextColor(context.getResources().getColor(R.color.Blue));
            placeViewHolder.activityToDo.setTextColor(context.getResources().getColor(
                    R.color.Blue));

        } else {
            placeViewHolder.activityToDo.setTextColor(context.getResources().getColor(
                    R.color.Orange));
        }
        return convertView;
    }

    /**
     * Splits on LF or CRLF and shows the first line, plus the second line in the second view when
     * there is one; any further lines are not shown. Example: "A\r\nB\nC" shows "A" and "B". An
     * empty comment splits into one empty string, which clears the first view.
     */
    private void setPlaceComment(String placeComments, PlaceViewHolder placeViewHolder) {
        String[] splittedPlaceComment = placeComments.split("\\r?\\n");
        String fristLineComment = splittedPlaceComment[0]; // Fist string before \n
        if (splittedPlaceComment.length == 1) {

            placeViewHolder.placeComments.setText(fristLineComment.trim());
            placeViewHolder.placeComments.setEllipsize(TextUtils.TruncateAt.END);

        } else if (splittedPlaceComment.length >= 2) {
            String secondLineComment = splittedPlaceComment[1]; // second string after \n

            placeViewHolder.placeComments.setText(fristLineComment.trim());
            placeViewHolder.placeCommentsSecond.setText(secondLineComment.trim());
            placeViewHolder.placeCommentsSecond.setEllipsize(TextUtils.TruncateAt.END);
            placeViewHolder.placeCommentsSecond.setVisibility(View.VISIBLE);

        }

    }

    /**
     * A null or empty list reports zero groups, so the list asks for no rows.
     */
    @Override
    public int getGroupCount() {
        if (places != null && !places.isEmpty()) {
            return places.size();
        }
        return 0;
    }


    /**
     * Records the start of a place and returns the one timestamp it used, so the queued commands,
     * the saved preferences and the screen launched next all share it. A suspended place is
     * resumed and its activity start date updated in the database. Any other place gets its shown
     * date set and a startPlace command.
     */
    private String startActivityAndPlace(Place place, EditText mileageText, String placeDisplay, String activityID) {
        Log.i(logTag, "startActivityAndPlace starts");

        String startTime = Utility.formatIsoDateTime(Calendar.getInstance().getTime
                ());

        if (place.getStatusType() == TaskStatus.SUSPENDED) {
            queueAction2(ServiceCommand.resumePlace, place.getPlaceId(), mileageText,
                    activityID, startTime);
            int rowsUpdated = DatabaseHelper.getInstance(context).updateActivityStartDate(
                    String.valueOf(place.getSequence()), place.getPlaceId(), startTime);
            Log.d(logTag, "Rows updated:" + rowsUpdated);
        } else {
            Log.i(logTag, "Queuing action and setting place start date");
            // keep the captured start date on the place object
            place.setPlaceDate(Utility.formatIsoDateTime(Utility.toUtcDate(Utility.parseArrivalDateTime(startTime), context)));
            queueAction2(ServiceCommand.startPlace, place.getPlaceId(), mileageText, activityID,
                    startTime);
        }
        Log.i(logTag, "Updating place status to busy");
        Log.i(logTag, "Clicked index:" + clickedPosition);
        // The in-memory status and the trip's start place change first; the database write follows
        // later in markPlaceBusy.
        place.setStatus("BUSY");
        currentTrip.setStartPlace(place);




        // Relies on clickedPosition indexing the same place as the place argument; the saved
        // PlaceDisplay value comes from that list entry.
        saveActivityState(placeDisplay, activityID, places.get(clickedPosition).getPlaceDisplay(), startTime);
        // take over source reference and destination from the stored place
        Place dbPlace = DatabaseHelper.getInstance(context).getPlace2(place.getPlaceId());
        // The stored values are copied only when both exist and the in-memory place has no source
        // reference yet, so values already on the object are kept.
        if (dbPlace.getSourceReference() != null && dbPlace.getDestination() != null) {
            if (place.getSourceReference() == null) {
                place.setSourceReference(dbPlace.getSourceReference());
                place.setDestination(dbPlace.getDestination());
            }
        }
        Log.i(logTag, "Updating status of" + place.getPlaceDisplay() + " ID:" + place.getPlaceId());
        markPlaceBusy(place);
        // Also sets BUSY on the list entry, which matters when that entry is a different object
        // from place.
        places.get(clickedPosition).setStatus("BUSY");
        // When the activity id differs from place.getSequence(), a separate startActivity command
        // is queued after the place command. Integer.valueOf throws NumberFormatException for a
        // non-numeric id.
        if (place.getSequence() != Integer.valueOf(activityID)) {
            queueAction2(ServiceCommand.startActivity, places.get(clickedPosition).getPlaceId(), mileageText, activityID, startTime);
        }
        return startTime;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // The child object is not used by getChildView.
        return childPosition;
    }

    /**
     * Builds a new nested list for the group's single child on each call instead of reusing
     * convertView. Jobs come first: a place with signatures gets a TripExpandableAdapter list
     * sized by its item count. Otherwise products get a ProductExpandableAdapter list sized by the
     * product count. With neither, the result is null, which getChildrenCount prevents by
     * reporting no child.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        List<Job> jobList = places.get(groupPosition).getSignatures();
        List<Product2> productList = places.get(groupPosition).getPlaceProducts();
        // Counts the jobs so completed ones can be expanded by index.
        int parentCount = 0;
        ExpandableListView expListView = null;
        if (jobList != null && !jobList.isEmpty()) {
            expListView = new ScaledExpandableListView(context, activity,
                    places.get(groupPosition).getItemCount());
            boolean isLastPlace = false;
            if (groupPosition == places.size() - 1) {
                isLastPlace = true;
            }

            expListView.setAdapter(new TripExpandableAdapter(context, jobList, isLastPlace, activity, highlightedPlaceIds));

            expListView.setGroupIndicator(null);
            expListView.setCacheColorHint(0);
            // Completed jobs start expanded. Example: jobs [done, open, done] expand groups 0 and
            // 2.
            for (Job job : jobList) {
                if (job.isCompleted()) {
                    expListView.expandGroup(parentCount);
                }
                parentCount++;
            }

            expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so a job without items stays collapsed.
                    // Returning false lets the list toggle the group as usual.
                    if (jobList != null && !jobList.isEmpty()) {
                        List<Product2> items = jobList.get(groupPosition).getItems();

                        // jobs without items cannot be expanded
                        if (items == null || items.isEmpty()) {
                            parent.collapseGroup(groupPosition);
                            return true;
                        }
                    }
                    return false;
                }

            });
        } else if (productList != null && !productList.isEmpty()) {
            int productCount = productList.size();
            expListView = new ScaledExpandableListView(context, activity, productCount);
            boolean isLastPlace = false;
            if (groupPosition == places.size() - 1) {
                isLastPlace = true;
            }
            expListView.setAdapter(new ProductExpandableAdapter(context, productList, true, isLastPlace));
            expListView.setGroupIndicator(null);
            expListView.setCacheColorHint(0);
        }
        return expListView;
    }

    /**
     * Each place has at most one child, the nested list, and only when it has signatures or
     * products. This must match getChildView, which builds no view otherwise.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if ((places.get(groupPosition).getSignatures() != null && !places.get(groupPosition).getSignatures().isEmpty())
                || (places.get(groupPosition).getPlaceProducts() != null && !places.get(groupPosition).getPlaceProducts().isEmpty())) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {

        // The group object is not used by getGroupView.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Group and child ids are plain positions, and this reports them as stable.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Kept in the row's tag so getGroupView skips findViewById on recycled rows.
     */
    private static class PlaceViewHolder {
        TextView placeName;
        TextView activityToDo;
        TextView placeDay;
        TextView placeTime;
        TextView placeMonth;
        TextView placeComments;
        TextView placeCommentsSecond;
        RelativeLayout startStopButton;
        ImageView circleImage;
    }

    /**
     * Tests for the ||~|| separator that getGroupView uses to cut a comment.
     */
    private boolean hasCommentSeparator(String comment) {
        if (comment.contains("||~||")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the array from Utility.parseArrivalDate2 by position: elements 0 and 3 form the month
     * text, element 1 follows a dash as the time, and element 2 is the day. A null or empty array
     * changes nothing, and any non-empty result needs at least four elements.
     */
    private void setPlaceDateTime(String statusStartDate, PlaceViewHolder placeViewHolder) {
        String[] statusStartDateArr = Utility.parseArrivalDate2(statusStartDate);
        if(statusStartDateArr == null || statusStartDateArr.length == 0)
        {
            return;
        }
        String month = statusStartDateArr[0] + " " + statusStartDateArr[3];
        placeViewHolder.placeMonth.setText(month);
        String time = "- " + statusStartDateArr[1];
        placeViewHolder.placeTime.setText(time);
        placeViewHolder.placeDay.setText(statusStartDateArr[2]);

    }


    /**
     * Starts the place directly when the mileage popup is blocked, otherwise shows it first.
     *
     * @param place the place to start
     */
    public void handleMileagePopup(final Place place, String placeDisplay, final String activityId, int placeNumber, boolean isQuestionPathExists) {
        // Also reached from startScanOrPlace when the comment has no BCO: or BC1: marker. When
        // function 10 is blocked, startPlace runs at once with no mileage field, so the queued
        // commands carry null extra info. Otherwise the start dialog collects the mileage first.
        Log.i(logTag, "handleMileagePopUpBox start");

        if (Utility.isFunctionBlocked(context, 10)) {
            Log.i(logTag, "handleMileagePopUpBox startPlace is going to called");
            startPlace(place, null, placeDisplay, activityId, placeNumber, isQuestionPathExists);
        } else {
            Log.i(logTag, "handleMileagePopUpBox showStartPlaceMilagePopupBox is going to called");
            showStartPlaceDialog(place, placeDisplay, activityId, placeNumber, isQuestionPathExists);
        }

    }

    /**
     * Replaces the adapter state and then stops or starts the given place.
     */
    public void reconfigureAndStop(final TripItem currentTrip, final Place place,
                                   int clickedPosition, Context context, List<Place> places,
                                   TripActivity actualActivityIstance,
                                   BlockingQueue<QueuedAction> actionQueue,
                                   TripLevelAdapter repository, int clickedPosition2, boolean isPlaceDisableTripState) {

        // Overwrites the adapter's collaborators with the passed objects before stopPlace runs, so
        // a caller can drive a start or stop without a row tap. clickedPosition2 becomes
        // clickedPosition, which isSequenceBlocked and startActivityAndPlace read. The readOnly
        // flag set here turns off sequence blocking and the list refresh in startPlace.
        this.context = context;
        this.places = places;
        this.activity = actualActivityIstance;
        this.currentTrip = currentTrip;

        this.actionQueue = actionQueue;

        this.tripRepository = repository;
        this.clickedPosition = clickedPosition2;

        this.readOnly = isPlaceDisableTripState;

        stopPlace(place);

    }

    /**
     * method to open the file
     *
     * @param file the file to open
     */

    public void openFile(File file) {
        Uri path = null;

        // From Android N (API 24) a content URI from the app's FileProvider is used, because
        // passing a file URI to another app throws there. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(activity,
                    "com.galdavik.activity.android.fileprovider", file);

        } else {
            path = Uri.fromFile(file);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = "*/*";
        if (mime.hasExtension(extension)) {
            type = mime.getMimeTypeFromExtension(extension);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(path, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }


    /**
     * Returns the display name of the first BUSY place, or null when there is none; callers treat
     * non-null as "another place is running". It reloads the active trip's places from the
     * database and stores them on that trip. If none of them is busy, it does the same for the
     * trip whose id is the PLACE_WITH_NO_TRIP status string. Both searches read the database, not
     * this adapter's list.
     */
    private String findBusyTripName() {
        TripItem activeTrip = tripRepository.getActiveTrip();
        List<Place> places = null;
        if (activeTrip != null) {
            places = loadPlacesForTrip(activeTrip.getTripId());

            activeTrip.setPlaces(places);
            if (activeTrip.getPlaces() != null && !activeTrip.getPlaces().isEmpty()) {
                for (Place place : activeTrip.getPlaces()) {
                    if (TaskStatus.BUSY == place.getStatusType()) {
                        Log.d(logTag, "name of busy trip" + place.getPlaceDisplay());
                        return place.getPlaceDisplay();
                    }
                }
            }
        }

        // fall back to the places that belong to no trip
        List<TripItem> lTrips = tripRepository.getTrips();
        // A TripItem that carries only that id is the key for indexOf, so the lookup depends on
        // how TripItem defines equals.
        TripItem dummyItem = new TripItem();
        dummyItem.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
        int index = lTrips.indexOf(dummyItem);
        if (index == -1) {
            Log.d(logTag, "no trip found with tripID=" + TaskStatus.PLACE_WITH_NO_TRIP.toString());
            return null;
        } else {
            TripItem noTripFound = lTrips.get(index);
            places = loadPlacesForTrip(noTripFound.getTripId());
            if (places != null) {
                noTripFound.setPlaces(places);
                for (Place place : noTripFound.getPlaces()) {
                    if (place.getStatusType() == TaskStatus.BUSY) {
                        Log.d(logTag, "name of busy trip" + place.getPlaceDisplay());
                        return place.getPlaceDisplay();
                    }
                }
            } else {
                Log.d(logTag, "No places without trip exist");
                return null;
            }
        }
        return null;
    }

    /**
     * Reached from the start and stop popup items, from resume, and from reconfigureAndStop. For a
     * NOT_EXECUTED place, another busy place stops it with a toast. Otherwise, unless sequencing
     * blocks it, it goes to startOrResumePlace with the place number as display text, its sequence
     * as activity id, and 915 or 912 depending on function 12.
     */
    private void stopPlace(Place place) {
        boolean isTripStarted = true;
        Log.d(logTag, "stop is clicked");
        if (place.getStatusType() == TaskStatus.NOT_EXECUTED) {
            if (findBusyTripName() != null) {
                isTripStarted = false;
                Toast.makeText(context, R.string.start_only_one_place_toast,
                        Toast.LENGTH_LONG).show();
            }
        }

        if (isTripStarted && !isSequenceBlocked(place)) {
            startOrResumePlace(place, place.getPlaceNumber(),
                    String.valueOf(place.getSequence()),
                    Utility.isFunctionBlocked(context, 12) ? 915 : 912, false);
        }
    }

    /**
     * Starts the activity's consumer thread if it isn't running, then adds a QueuedAction.
     */
    private void queueAction2(ServiceCommand actionType, String placeId,
                              EditText mileageText, String activityId, String startTime) {

        if (!activity.isQueueRunning()) {
            activity.startActionQueueThread();
        }
        String extrainfo = null;
        // The mileage text becomes the extra info only when the field exists and is not empty;
        // otherwise it stays null.
        if (mileageText != null && mileageText.getText() != null && !mileageText.getText().toString().equals("")) {
            extrainfo = mileageText.getText().toString();
        }

        Log.d("TripActivity", "Adding : StartPlace placeID:" + placeId);
        try {
            // put waits while a bounded queue is full. If the thread is interrupted, the action is
            // not queued and the exception is only logged.
            actionQueue.put(new QueuedAction(placeId, extrainfo, actionType, activityId, startTime));
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "queueAction(final UserActionsTypes actionType,final String placeID, final EditText mileageText,final String activityID, final String startTime)", e.getMessage());
        }

    }


    /**
     * Saves the current activity under keys that other methods read back: ActivityID for
     * isCurrentActivity and the listeners, ActivityStartTime for the launched screens.
     * placeDisplay is stored as ActivityValue and placeName as PlaceDisplay.
     * IS_PLACE_NOT_ASSOCIATE_WITH_TRIP is "true" only when the current trip is the no-trip group.
     */
    private void saveActivityState(String placeDisplay, String ActivityID, String placeName, String startTime) {


        SharedPrefsWrapper prefsWrapper = SharedPrefsWrapper.getInstance(context);
        prefsWrapper.putString("ActivityValue", placeDisplay);
        prefsWrapper.putString("ActivityID", ActivityID);
        prefsWrapper.putString("ActivityStartTime", startTime);

        prefsWrapper.putString("IS_PLACE_NOT_ASSOCIATE_WITH_TRIP",
                currentTrip.getTripId().equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()) ? "true" : "false");
        prefsWrapper.putString("PlaceDisplay", placeName);
    }


    /**
     * Database counterpart of the in-memory BUSY status set in startActivityAndPlace.
     */
    private void markPlaceBusy(Place place) {
        DatabaseHelper.getInstance(context).setPlaceStatus(place, TaskStatus.BUSY.toString());
    }


    /**
     * Routes by place status. NOT_EXECUTED or SUSPENDED places go to the scan or mileage start,
     * unless another place is BUSY. Any other status, BUSY included, opens the landing or
     * question-path screen instead.
     */
    private void startOrResumePlace(final Place place, String placeDisplay, String activityID, int placeNumber, boolean isQuestionPathExists) {

        if (place.getStatusType() == TaskStatus.NOT_EXECUTED
                || place.getStatusType() == TaskStatus.SUSPENDED) {
            if (findBusyTripName() != null) {
                Toast.makeText(context, R.string.start_only_one_place_toast, Toast.LENGTH_LONG).show();
            } else {
                startScanOrPlace(place, placeDisplay, activityID, placeNumber, isQuestionPathExists);
            }
        } else {
            launchPlaceLanding(place, placeNumber);
            Log.d(logTag, "after invoke stop place method");

        }
    }

    /**
     * @see android.widget.ExpandableListAdapter#onGroupCollapsed(int)
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Keeps the Place's expanded flag in step with the list view.
        super.onGroupCollapsed(groupPosition);
        places.get(groupPosition).setExpanded(false);
    }

    /**
     * @see android.widget.ExpandableListAdapter#onGroupExpanded(int)
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        places.get(groupPosition).setExpanded(true);
    }

    /**
     * Shows the translucent start dialog before setting its layout. The start button hands the
     * mileage EditText to startPlace, so whatever was typed becomes the queued extra info, and
     * activityValue goes in as startPlace's placeDisplay.
     */
    private void showStartPlaceDialog(final Place place, String activityValue, final String activityID, final int placeNumber, final boolean isQuestionPathExists) {

        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog_Translucent);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.setContentView(R.layout.starttrip);
        TextView tv = (TextView) dialog.findViewById(R.id.textid);
        tv.setTag(activity.getString(R.string.tag_text_id));
        Button startnow = (Button) dialog.findViewById(R.id.startnowbtn);
        startnow.setTag(activity.getString(R.string.tag_start_now_button));
        Button backactvity = (Button) dialog.findViewById(R.id.backactivitybtn);
        backactvity.setTag(activity.getString(R.string.tag_back_activity_button));
        final EditText extrainfo = (EditText) dialog.findViewById(R.id.editextrainfo);
        extrainfo.setTag(activity.getString(R.string.tag_extrainfo_edittext));
        tv.setText(context.getResources().getString(R.string.startPlaceTitle) + " " + place.getPlaceDisplay());

        startnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // startPlace runs before dismiss, so the EditText is still read from the open
                // dialog.
                startPlace(place, extrainfo, activityValue, activityID, placeNumber, isQuestionPathExists);
                dialog.dismiss();
            }
        });
        backactvity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Method for dialing the phone number in response to click of phone number
     * button.
     *
     * @param phoneNumber
     */
    private void dialNumber(String phoneNumber) {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission; the call popup
        // item passes the place's work type string as the number.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        activity.startActivity(intent);
    }

    private boolean isPlaceEligible(Place place) {
        // Reloads the place from the database and passes its order number and signature helper to
        // DialogUtils. The result goes to QuestionPathActivity as the module_block_key extra.
        Place place2 = DatabaseHelper.getInstance(context).getPlace2(place.getPlaceId());
        return DialogUtils.isAccessible(place2.getOrderNumber(), place2.getSignatureHelper());
    }


    private boolean isCurrentActivity(String currentActivityId) {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(context);
        // Compares with the saved ActivityID, which reads as "0" when nothing is stored. Example:
        // saved "12" and argument "12" return true.
        String lastActiveActivity = sp.getString("ActivityID", String.valueOf(0));
        return currentActivityId.equals(lastActiveActivity);
    }

    private boolean isQuestionPathAvailable(String placeNumber) {

        // Callers pass an activity id string; the database helper does the lookup.
        return DatabaseHelper.getInstance(context).isQuestionPathPresent2(placeNumber);
    }

    private File getPlaceImageFile(String name) {
        // Maps a name to downloadDirectory plus its String.hashCode and ".jpg", so the same name
        // always gives the same path. The hash can be negative, which puts a minus sign at the
        // start of the file name. Example: "a" hashes to 97, giving 97.jpg.
        int filename = name.hashCode();
        String date = filename + ".jpg";
        String downloadedFileName = downloadDirectory + date;
        File myFile = new File(downloadedFileName);
        return myFile;
    }

    public List<Place> loadPlacesForTrip(String tripId) {
        return DatabaseHelper.getInstance(context).getPlacesForTrip(tripId);
    }

    /**
     * Method to show popup displaying different functions that can be
     * performed on place.
     *
     * @param position     group position stored on the pause item
     * @param currentPlace the currentPlace
     * @param tripStatus   status of the current trip
     */
    public void showPlacePopup(int position, Place currentPlace, TaskStatus tripStatus) {
        // This has to run on a dialog with no content yet, because Android only accepts
        // requestWindowFeature before setContentView; callers create a new popupDialog first.
        // Items are added in a fixed order: start, stop, pause or resume by status, then
        // navigation, call, picture, web page, all comments, reply and activities.
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(activity.getLayoutInflater().inflate(
                R.layout.placebuttonpopup, null));
        popupDialog.setCanceledOnTouchOutside(true);
        LinearLayout placeItems = (LinearLayout) popupDialog.findViewById(R.id.placeItems);
        placeItems.removeAllViews();
        final SharedPrefsWrapper instance = SharedPrefsWrapper.getInstance(activity);
        // Finished or not-started trips and finished places get no start, stop or resume item, but
        // the items further down can still appear.
        if ((tripStatus == TaskStatus.FINISHED || tripStatus == TaskStatus.NOT_EXECUTED) || currentPlace.getStatusType() == TaskStatus.FINISHED) {
            // no start, stop or resume item
        } else if (currentPlace.getStatusType() == TaskStatus.BUSY) {
            View placeItemView = View.inflate(context, R.layout.place_button_popup_item, null);
            ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);

            imageView.setImageResource(R.drawable.stop_icon);
            TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
            textView.setTag(activity.getString(R.string.tag_startstop_textview));
            textView.setText(R.string.Stop_place);
            // Each item's plain tag is its drawable id, which popupClickListener switches on; the
            // place_bean tag carries the place.
            placeItemView.setTag(R.drawable.stop_icon);
            placeItemView.setTag(R.id.place_bean, currentPlace);
            placeItemView.setOnClickListener(popupClickListener);
            placeItems.addView(placeItemView);
            // Show pause item only when suspending places is allowed
            if (instance.getString("isPlaceAllowSuspend", "false").equalsIgnoreCase("true")) {
                placeItemView = View.inflate(context, R.layout.place_button_popup_item, null);
                imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
                imageView.setImageResource(R.drawable.pause);
                textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
                textView.setTag(activity.getString(R.string.tag_pause_textview));
                textView.setText(R.string.suspend_text);
                placeItemView.setTag(R.drawable.pause);
                placeItemView.setTag(R.id.place_bean, currentPlace);
                // Only the pause and resume items carry Clicked_position_key. The pause case uses
                // it to index currentTrip's places, so that list must be in the same order as this
                // adapter's.
                placeItemView.setTag(R.id.Clicked_position_key, position);
                placeItemView.setOnClickListener(popupClickListener);
                placeItems.addView(placeItemView);

            }

        } else if (currentPlace.getStatusType() == TaskStatus.NOT_EXECUTED) {
            View placeItemView = View.inflate(context, R.layout.place_button_popup_item, null);
            ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);

            imageView.setImageResource(R.drawable.start_icon);
            TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
            // The start item shows the place number string as its label.
            textView.setText(currentPlace.getPlaceNumber());
            placeItemView.setTag(R.drawable.start_icon);
            placeItemView.setTag(R.id.place_bean, currentPlace);
            placeItemView.setOnClickListener(popupClickListener);
            placeItems.addView(placeItemView);
        } else if (currentPlace.getStatusType() == TaskStatus.SUSPENDED) {
            View placeItemView = View.inflate(context, R.layout.place_button_popup_item, null);
            ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);

            imageView.setImageResource(R.drawable.resume);
            TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
            textView.setText(R.string.resume_suspend_text);
            placeItemView.setTag(R.drawable.resume);
            placeItemView.setTag(R.id.place_bean, currentPlace);
            placeItemView.setTag(R.id.Clicked_position_key, position);
            placeItemView.setOnClickListener(popupClickListener);
            placeItems.addView(placeItemView);

        }

        // Show navigation item unless navigation is blocked
        if (!Utility.isFunctionBlocked(context, 9)) {
            // Both coordinates must be present to build the navigation URI.
            if (currentPlace.getLatitude() != null && currentPlace.getLongitude() != null) {
                View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
                TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
                textView.setText(R.string.Navigation_text);
                ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
                imageView.setImageResource(R.drawable.navigation);
                placeItemView.setTag(R.drawable.navigation);
                placeItemView.setTag(R.id.place_bean, currentPlace);
                placeItems.addView(placeItemView);
                placeItemView.setOnClickListener(popupClickListener);

            }
        }
        // A non-empty work type adds a call item that dials that value.
        if (currentPlace.getWorkType() != null && currentPlace.getWorkType().length() != 0) {
            View placeItemView = View.inflate(activity,
                    R.layout.place_button_popup_item, null);
            TextView textView = (TextView) placeItemView
                    .findViewById(R.id.placePopupTextView);
            textView.setText(currentPlace.getWorkType());
            ImageView imageView = (ImageView) placeItemView
                    .findViewById(R.id.placePopupImage);
            imageView.setImageResource(R.drawable.call);
            placeItemView.setTag(R.drawable.call);
            placeItemView.setTag(R.id.place_bean, currentPlace);
            placeItemView.setOnClickListener(popupClickListener);
            placeItems.addView(placeItemView);
        }

        if (currentPlace.getName2() != null && currentPlace.getName2().length() != 0) {
            // The picture item appears only when the hashed file already exists in the download
            // directory.
            if (getPlaceImageFile(currentPlace.getName2()).exists()) {
                View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
                TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
                textView.setText(R.string.view_picture);
                ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
                imageView.setImageResource(R.drawable.document_link);
                placeItemView.setTag(R.drawable.document_link);
                placeItemView.setTag(R.id.place_bean, currentPlace);
                placeItemView.setOnClickListener(popupClickListener);
                placeItems.addView(placeItemView);
            }

        }

        if (currentPlace.getReference() != null && currentPlace.getReference().length() != 0) {
            View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
            TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
            textView.setText(R.string.view_webpage);
            ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
            imageView.setImageResource(R.drawable.weblink);
            placeItemView.setTag(R.drawable.weblink);
            placeItemView.setTag(R.id.place_bean, currentPlace);
            placeItemView.setOnClickListener(popupClickListener);
            placeItems.addView(placeItemView);

        }

        // adding feature for showing all comments
        String placeCommentAsString = Utility.stripHtmlTags(currentPlace.getComment());

        // Shown only when the show-all setting is explicitly false; its default "true" hides the
        // item.
        if (!Boolean.parseBoolean(instance.getString("isShowAllPlaceCommentBlocked","true"))) {
            if (placeCommentAsString != null && placeCommentAsString.length() != 0) {
                View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
                TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
                textView.setText(R.string.show_all_comment);
                ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
                imageView.setImageResource(R.drawable.show_all_comment_icon);
                placeItemView.setTag(R.drawable.show_all_comment_icon);
                placeItemView.setTag(R.id.place_bean, currentPlace);
                placeItems.addView(placeItemView);
                placeItemView.setOnClickListener(popupClickListener);
            }
        }


        // Compared with the literal "true", so a value in another case keeps the reply item
        // hidden.
        if ("true".equals(instance.getString("TX_SMART_SHOW_PLN_TXTMSG", "false"))) {
            View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
            TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);

            textView.setText(R.string.Replay_text);
            ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
            imageView.setImageResource(R.drawable.reply_message);
            placeItemView.setTag(R.id.place_bean, currentPlace);
            placeItemView.setTag(R.drawable.reply_message);
            placeItems.addView(placeItemView);
            placeItemView.setOnClickListener(popupClickListener);
        }

        // Activity items are offered only when the place is neither suspended nor finished and the
        // trip is neither finished nor not started.
        if (currentPlace.getStatusType() != TaskStatus.SUSPENDED) {
            if (tripStatus == TaskStatus.FINISHED || tripStatus == TaskStatus.NOT_EXECUTED) {

            } else if (currentPlace.getStatusType() == TaskStatus.FINISHED) {

            } else {

                String showAutoDrivingActivityKey = "isAutoDetectDriving";
                // The database returns the activities filtered by the isAutoDetectDriving
                // preference (default "true") and by the place sequence.
                List<TrailerJob> activities = DatabaseHelper.getInstance(context).getActivities(true, instance.getString(showAutoDrivingActivityKey, "true").equals("true"), currentPlace.getSequence());
                // add this activity is in started state
                if (currentPlace.getStatusType() == TaskStatus.BUSY) {
                    View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
                    TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
                    textView.setText(currentPlace.getPlaceNumber());
                    textView.setTextColor(context.getResources().getColor(R.color.Orange));

                    ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
                    imageView.setImageResource(R.drawable.activites);
                    TrailerJob currentActivity = new TrailerJob();
                    currentActivity.setJobId(currentPlace.getSequence());
                    currentActivity.setJobName(currentPlace.getPlaceNumber());
                    placeItemView.setTag(currentActivity);
                    placeItemView.setTag(R.id.place_bean, currentPlace);
                    placeItems.addView(placeItemView);
                    placeItemView.setOnClickListener(activityClickListener);
                }

                // The list is adjusted so the place's own activity appears only while the place is
                // BUSY: it is removed otherwise and added when missing. contains and remove depend
                // on how TrailerJob defines equals.
                if (activities != null && !activities.isEmpty()) {
                    TrailerJob currentActivity = new TrailerJob();
                    currentActivity.setJobId(currentPlace.getSequence());
                    currentActivity.setJobName(currentPlace.getPlaceNumber());
                    if (activities.contains(currentActivity)) {
                        if (currentPlace.getStatusType() != TaskStatus.BUSY) {
                            activities.remove(currentActivity);
                        }
                    } else {
                        if (currentPlace.getStatusType() == TaskStatus.BUSY) {
                            activities.add(currentActivity);
                        }
                    }
                    for (TrailerJob trailerJob : activities) {
                        View placeItemView = View.inflate(activity, R.layout.place_button_popup_item, null);
                        TextView textView = (TextView) placeItemView.findViewById(R.id.placePopupTextView);
                        textView.setText(trailerJob.getJobName());

                        // The place's own activity is already shown above
                        if (trailerJob.getJobId() != currentPlace.getSequence()) {
                            ImageView imageView = (ImageView) placeItemView.findViewById(R.id.placePopupImage);
                            imageView.setImageResource(R.drawable.activites);
                            placeItemView.setTag(trailerJob);
                            placeItemView.setTag(R.id.place_bean, currentPlace);
                            placeItems.addView(placeItemView);
                            placeItemView.setOnClickListener(activityClickListener);
                        }
                    }
                }
            }
        }
        // An empty popup is never shown, so tapping a finished place that offers no other items
        // shows nothing.
        if (placeItems.getChildCount() != 0) {
            popupDialog.show();
        }
    }

    /**
     * Handles taps on activity items. For a NOT_EXECUTED place it stops the previously saved
     * activity and starts the place with the chosen one. For a BUSY place it either refreshes the
     * current activity's start time or switches activities, then opens the question path or the
     * place-stop screen.
     */
    View.OnClickListener activityClickListener = new View.OnClickListener() {

        // Checks for a question path for this place and the saved ActivityID, passing 1 along as
        // given.
        private boolean isQuestionPathForPlace(String placeId) {
            SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(context);
            String lastActiveActivity = (sp.getString("ActivityID", String.valueOf(0)));

            return DatabaseHelper.getInstance(context).questionPathExistForPlace(placeId, lastActiveActivity, 1);
        }

        @Override
        public void onClick(View v) {
            Log.d("mActivityClickListener", "Activity is clicked");
            Place place = (Place) v.getTag(R.id.place_bean);
            // One timestamp for every command and preference written during this tap.
            String startTime = Utility.formatIsoDateTime(Calendar.getInstance().getTime());

            SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(context);
            TrailerJob tempActivity = (TrailerJob) v.getTag();
            String selectedActivityID = String.valueOf(tempActivity.getJobId());
            // The job's isActive flag goes on to startOrResumePlace as isQuestionPathExists.
            boolean isActivityAutodriving = tempActivity.isActive();
            if (place.getStatusType() == TaskStatus.NOT_EXECUTED) {
                if (findBusyTripName() != null) {
                    Toast.makeText(context, R.string.start_only_one_place_toast,
                            Toast.LENGTH_LONG).show();
                } else {
                    if (!isSequenceBlocked(place)) {
                        // A saved ActivityID other than "0" means a previous activity is recorded.
                        // If its treatment code has the 4 bit set, it is stopped only when
                        // isActivityStarted is "true", and that flag is then cleared; without the
                        // bit it is always stopped. Example: code 6 has the bit, code 3 does not.
                        if ((sp.getString("ActivityID", null) != null
                                && !sp.getString("ActivityID", null).equals(String.valueOf(0)))) {
                            int treatmentCode = DatabaseHelper.getInstance(context).getTreatmentCode(Integer.parseInt(sp.getString("ActivityID", null)));
                            String isActivityStarted = sp.getString("isActivityStarted", "false");
                            if ((treatmentCode & 4) == 4) {
                                if (isActivityStarted.equalsIgnoreCase("true")) {
                                    queueAction2(ServiceCommand.stopActivity, null, null,
                                            sp.getString("ActivityID", null), null);
                                    sp.putString("isActivityStarted", "false");
                                    Log.d(logTag, "requested to stop previous activity");
                                }
                            }else{
                                queueAction2(ServiceCommand.stopActivity, null, null,
                                        sp.getString("ActivityID", null), null);
                                Log.d(logTag, "requested to stop previous activity");
                            }

                        }
                        // 912 when the chosen activity is the place's own (its id equals the
                        // sequence), 914 otherwise.
                        startOrResumePlace(place,
                                String.valueOf(((TrailerJob) v.getTag()).getJobName()),
                                selectedActivityID,
                                (selectedActivityID.equals(String.valueOf(place.getSequence()))) ? 912
                                        : 914, isActivityAutodriving);
                    }
                }
            } else if (place.getStatusType() == TaskStatus.BUSY) {
                // Tapping the current activity again only refreshes the saved start time, and only
                // when a start time already exists. The exception is when function 12 is blocked,
                // a path exists for the activity and none exists for the place; that case is
                // handled as a switch.
                if (isCurrentActivity(selectedActivityID) && (!Utility.isFunctionBlocked(context, 12) ||
                        !isQuestionPathAvailable(selectedActivityID) ||
                        isQuestionPathForPlace(place.getPlaceId()))) {
                    String activityID = sp.getString("ActivityID", String.valueOf(0));
                    String activityStartTime = sp.getString("ActivityStartTime", null);
                    if (activityID != null && (!activityID.equals(String.valueOf(0)) && activityStartTime != null && activityStartTime.trim().length() > 0)) {
                        sp.putString("ActivityStartTime", startTime);
                    }
                } else {
                    // Stop the activity that is currently running
                    if ((sp.getString("ActivityID", null) != null && !sp.getString("ActivityID", null).equals(String.valueOf(0)))) {
                        int treatmentCode = DatabaseHelper.getInstance(context).getTreatmentCode(Integer.parseInt(sp.getString("ActivityID", null)));
                        String isActivityStarted = sp.getString("isActivityStarted", "false");
                        if ((treatmentCode & 4) == 4) {
                            if (isActivityStarted.equalsIgnoreCase("true")) {
                                queueAction2(ServiceCommand.stopActivity, null, null,
                                        sp.getString("ActivityID", null), null);
                                sp.putString("isActivityStarted", "false");
                                Log.d(logTag, "requested to stop previous activity");
                            }
                        }else{
                            queueAction2(ServiceCommand.stopActivity, null, null,
                                    sp.getString("ActivityID", null), null);
                            Log.d(logTag, "requested to stop previous activity");
                        }

                    }
                    // A switch starts the chosen activity and saves it and its start time. For the
                    // place's own activity, the start date is also written to the database.
                    queueAction2(ServiceCommand.startActivity, place.getPlaceId(), null,
                            selectedActivityID, startTime);
                    Utility.saveActivityState(((TrailerJob) v.getTag()).getJobName(), Integer.valueOf(selectedActivityID), context);
                    sp.putString("ActivityStartTime", startTime);
                    if (place.getSequence() == Integer.valueOf(selectedActivityID)) {
                        DatabaseHelper.getInstance(context).updateActivityStartDate(selectedActivityID, place.getPlaceId(), startTime);
                        Log.v("Place level Adpter", "Time is updated for questions...!!!!!");
                    }
                }
                // Launch place related activites.
                if (place.getSequence() == Integer.valueOf(selectedActivityID)) {
                    if (Utility.isFunctionBlocked(context, 12) && isQuestionPathAvailable(selectedActivityID)) {
                        launchQuestionPath(place, String.valueOf(place.getSequence()), 915, place.getPlaceNumber(), sp.getString("ActivityStartTime", null));
                    } else {
                        launchPlaceStop(place, 913, sp.getString("ActivityStartTime", null));
                    }
                } else {
                    // Question Path for User Activities
                    if (isQuestionPathAvailable(selectedActivityID)) {
                        launchQuestionPath(place, selectedActivityID, 914,
                                ((TrailerJob) v.getTag()).getJobName(), sp.getString("ActivityStartTime", null));
                    } else {
                        launchPlaceStop(place, 913, sp.getString("ActivityStartTime", null));
                    }
                }
            }
            // Dismissed on every path, including starts refused with a toast.
            popupDialog.dismiss();
        }
    };

    private void startScanOrPlace(Place place, String placeDisplay, String activityID, int placeNumber, boolean isQuestionPathExists) {
        // A comment containing BCO: or BC1: leads to a scanning screen with request code 112233,
        // after registering this adapter with the activity. Utility.isScannerDevice picks between
        // the two scanning activities, and the value after BCO: goes in the place extra. Other
        // places go on to the mileage step.
        if (place.getComment() != null && !place.getComment().equals("") && (place.getComment().contains("BCO:") || place.getComment().contains("BC1:"))) {
            activity.setActionHandler(this);
            Intent intent = null;
            if (Utility.isScannerDevice(context)) {
                intent = new Intent(context, BuiltInScanningPlaceLevel.class);
                Log.i(logTag, "Launching BuiltInScanningPlaceLevel Activity");
            } else {
                intent = new Intent(context, PlaceScanningActivity.class);
            }
            intent.putExtra("place", Utility.extractValue(place.getComment(), "BCO:"));
            intent.putExtra("PLACE_COMMENT", place.getComment());
            intent.putExtra("PlaceID", place.getPlaceId());
            intent.putExtra("TripID", currentTrip.getTripId());
            intent.putExtra("ActivityID", activityID);
            intent.putExtra("ActivityValue", placeDisplay);
            intent.putExtra("QpRenderingConst", placeNumber);
            activity.startActivityForResult(intent, 112233);
        } else {
            handleMileagePopup(place, placeDisplay, activityID, placeNumber, isQuestionPathExists);
        }
    }


    // Opens the question path (915) or the place landing screen (916); placeNumber is not used
    private void launchPlaceLanding(Place place, int placeNumber) {
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        // With function 12 blocked, the place's own activity first becomes current if it isn't
        // already: preferences are set, startActivity is queued and the start date is written.
        // Then the question path opens when one exists. Otherwise, or when there is no path, place
        // stop opens with the saved start time, which may be null.
        if (Utility.isFunctionBlocked(context, 12)) {
            Log.e("Place Level Adapter", "BLOCK_USEOF_PLACE_LANDING_SCREEN==True");
            if (place.getSequence() != Integer.valueOf(prefs.getString("ActivityID", String.valueOf(0)))) {
                Log.e("Place Level Adapter", "ID's are not equal...!!!!");
                Log.e("Place Level Adapter", "Starting activity and updating time");
                String startTime = Utility.formatIsoDateTime(Calendar.getInstance().getTime());
                prefs.putString("ActivityID", String.valueOf(place.getSequence()));
                prefs.putString("ActivityValue", place.getPlaceNumber());
                prefs.putString("ActivityStartTime", startTime);
                queueAction2(ServiceCommand.startActivity, place.getPlaceId(), null,
                        String.valueOf(place.getSequence()), startTime);
                Log.e("Place level Adapter", "no. of rows affected:" + DatabaseHelper.getInstance(context)
                        .updateActivityStartDate(String.valueOf(place.getSequence()), place.getPlaceId(), startTime));
            }
            if (isQuestionPathAvailable(String.valueOf(place.getSequence()))) {
                launchQuestionPath(place, String.valueOf(place.getSequence()),
                        915, place.getPlaceNumber(),
                        prefs.getString("ActivityStartTime", null));
                return;
            }
        }
        launchPlaceStop(place, 916, prefs.getString("ActivityStartTime", null));
    }

    private void launchQuestionPath(Place place, String placeNumber,
                                    int placeRendringConstant, String placeName, String startTime) {
        // The placeNumber argument carries the activity id into the ActivityID extra, and
        // placeName goes into ActivityValue. Request code 202020 matches launchPlaceStop.
        Intent intent = new Intent(context, QuestionPathActivity.class);

        intent.putExtra("PlaceID", place.getPlaceId());
        intent.putExtra("QpRenderingConst", placeRendringConstant);
        intent.putExtra("ActivityValue", placeName);
        intent.putExtra("TripID", currentTrip.getTripId());
        intent.putExtra("ActivityID", placeNumber);
        intent.putExtra("PlaceName", place.getPlaceDisplay());
        intent.putExtra("ActivityStartTime", startTime);
        intent.putExtra("module_block_key", isPlaceEligible(place));
        activity.startActivityForResult(intent, 202020);
        if (popupDialog != null) {
            if (popupDialog.isShowing()) {
                popupDialog.dismiss();
            }
        }
    }

    private void addProductsToPlace(Place place) {
        Log.d(logTag, "Adding products to place having propUSE PRODUCTS");
        // Only comments containing USE PRODUCTS attach products. The trip's undelivered products,
        // filtered by the text after the [USE PRODUCTS tag, become the place's product list. Its
        // item count and EXISTING status are set, and the place is written back as a one-element
        // list. Example: "[USE PRODUCTS A1]" filters by "A1"; without the bracketed tag the filter
        // is null.
        if (place.getComment().contains("USE PRODUCTS")) {
            //get products for a place
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity);
            place.setPlaceProductsList(databaseHelper.getProductsNotDelivered(currentTrip.getTripId(), findTagValue("USE PRODUCTS", place.getComment())));

            List<Place> placeList = new ArrayList<Place>();
            place.setItemStatus(ItemFilter.EXISTING.toString());
            place.setItemCount(place.getPlaceProducts() != null ? place.getPlaceProducts().size() : 0);
            placeList.add(place);
            databaseHelper.applyPlaceList(currentTrip.getTripId(), placeList);
        }
    }

    /**
     * With sequencing on, any place other than the first row that is NOT_EXECUTED or SUSPENDED is
     * blocked, and a toast names places.get(0). The check uses clickedPosition, not the place's
     * own index, so callers must set clickedPosition first. Example: a not-started place tapped at
     * row 2 is blocked.
     */
    private boolean isSequenceBlocked(Place clickedPlace) {
        if (readOnly) {
            return false;
        }
        boolean retVal = false;
        if (isSequencingEnabled()) {
            final String seqPopupMsg = activity.getString(R.string.sequence_popup_message);
            // Any status other than NOT_EXECUTED or SUSPENDED, at any row, is never blocked.
            if ((clickedPosition != 0) && (clickedPlace.getStatusType() == TaskStatus.NOT_EXECUTED)) {
                retVal = true;
            } else if ((clickedPosition != 0) && (clickedPlace.getStatusType() == TaskStatus.SUSPENDED)) {
                retVal = true;
            }
            if (retVal) {
                String msg = seqPopupMsg.replace("[[PLACENAME]]", places.get(0).getPlaceDisplay());
                Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                        .show();
            }

        }
        return retVal;
    }

    /**
     * A missing preference counts as false, and Boolean.parseBoolean accepts "true" in any case.
     */
    private boolean isSequencingEnabled() {


        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(activity);
        String isSequenceEnabled = prefs.getString("isSequencingPlaceAllow", "false");

        return Boolean.parseBoolean(isSequenceEnabled);

    }


    /**
     * Switches on the drawable id stored in each popup item's tag, then dismisses the popup.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Place currentplace = (Place) v.getTag(R.id.place_bean);

            switch ((Integer) v.getTag()) {
                // There is no break here, so start falls through into the stop case and both run
                // stopPlace, which decides by the place's status.
                case R.drawable.start_icon:
                    Log.d("mClickListener", "start is clicked");

                case R.drawable.stop_icon:
                    stopPlace(currentplace);
                    break;
                case R.drawable.pause:
                    Log.d("mClickListener", "Pause is clicked");

                    // Sets SUSPENDED in memory on the entry at that index of currentTrip's places,
                    // and in the database for the tagged place, then queues pausePlace.
                    int Clicked_position = (int) v.getTag(R.id.Clicked_position_key);
                    Place place = currentTrip.getPlaces().get(Clicked_position);
                    place.setStatus(TaskStatus.SUSPENDED.toString());
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                    databaseHelper.setPlaceStatus(currentplace, TaskStatus.SUSPENDED.toString());


                    queueAction2(ServiceCommand.pausePlace, currentplace.getPlaceId(), null, null, null);


                    SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(context);
                    // After a pause, the saved display and activity values become placeholders and
                    // the stop time is recorded, so no activity is shown as running.
                    sp.putString("PlaceDisplay", String.valueOf(context.getResources().getString(R.string.no_info_available_text)));
                    sp.putString("ActivityValue", "No Activity");
                    sp.putString("ActivityStopTime", Utility.formatIsoDateTime(
                            Calendar.getInstance().getTime()));
                    activity.setActionHandler(PlaceAdapter.this);

                    notifyDataSetChanged();
                    break;
                case R.drawable.resume:
                    Log.d("mClickListener", "Resume is clicked");
                    // Resume is refused while another place is BUSY, and the toast names that
                    // place. Otherwise it takes the same sequencing and start path as stopPlace.
                    String busyTripName = findBusyTripName();
                    if (busyTripName != null) {
                        String message = activity.getResources().getString(R.string.single_busyplace_toast);
                        message = message.replace("[[PLACENAME]]", busyTripName);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        String placeDisplay = currentplace.getPlaceNumber();

                        String activityID = String.valueOf(currentplace.getSequence());
                        if (!isSequenceBlocked(currentplace)) {
                            startOrResumePlace(currentplace, placeDisplay, activityID,
                                    Utility.isFunctionBlocked(context, 12) ? 915 : 912, false);
                        }
                    }
                    break;
                case R.drawable.weblink:
                    if (Utility.getNetworkType(context) != IntentKeys.NONE) {
                        String url = currentplace.getReference();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.ntwrkFailure, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.drawable.document_link:
                    // Needs mounted external storage and an existing file before opening the
                    // document viewer with the file's absolute path; a missing file does nothing.
                    String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        String test = currentplace.getName2();
                        File myFile = getPlaceImageFile(test);
                        if (myFile.exists()) {
                            Intent docIntent = new Intent(context, ShowLinkedDocumentActivity.class);
                            docIntent.putExtra("placeName", currentplace.getPlaceDisplay());
                            docIntent.putExtra("path", myFile.getAbsolutePath());
                            activity.startActivity(docIntent);
                        }
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.sd_card_no_mounted),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.drawable.show_all_comment_icon:
                    Log.d("mClickListener", "show all comment is clicked");
                    Intent i = new Intent(context, ShowAllCommentActivity.class);
                    String placeName = currentplace.getPlaceDisplay();
                    String placeComments = Utility.stripHtmlTags(currentplace.getComment());
                    i.putExtra("placeName", placeName);
                    i.putExtra("comments", placeComments);
                    activity.startActivity(i);
                    break;
                case R.drawable.navigation:
                    Log.d("mClickListener", "navigation is clicked");
                    Intent intent = null;
                    SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
                    // NavigationIndex, default 0, picks the app. Index 0 builds a
                    // latitude,longitude URI plus an avoid parameter from GoogleMapsAvoid when
                    // that is set. Indexes 1 and 2 build the same coordinate URI, longitude before
                    // latitude, for two different packages, and any other value uses an
                    // ll=latitude,longitude URI. Each intent is pinned to its package.
                    int navIndex = Integer.parseInt(prefs.getString("NavigationIndex", String.valueOf(0)));
                    if (navIndex == 0) {
                        Toast.makeText(context, R.string.googleNavigation_Text, Toast.LENGTH_SHORT).show();
                        String url = "google.navigation:q=" + currentplace.getLatitude() + "," + currentplace.getLongitude();
                        String mapavoid = prefs.getString("GoogleMapsAvoid", "");
                        if (!mapavoid.isEmpty()) {
                            url += "&avoid=" + mapavoid;
                        }
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setPackage("com.google.android.apps.maps");
                        Log.d("mClickListener", "url for launching google maps is " + url);
                    } else {
                        if (navIndex == 1) {
                            Toast.makeText(context, R.string.sygicTruckNavigation_Text, Toast.LENGTH_SHORT).show();
                            String url = "com.sygic.aura://coordinate|" + currentplace.getLongitude() + "|" + currentplace.getLatitude() + "|drive";
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage("com.sygic.truck");
                        } else if (navIndex == 2) {
                            Toast.makeText(context, R.string.sygicCarNavigation_Text, Toast.LENGTH_SHORT).show();
                            String url = "com.sygic.aura://coordinate|" + currentplace.getLongitude() + "|" + currentplace.getLatitude() + "|drive";
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage("com.sygic.aura");
                        } else {
                            Toast.makeText(context, R.string.wazeNavigation_Text, Toast.LENGTH_SHORT).show();
                            String url = "waze://?ll=" + currentplace.getLatitude() + "," + currentplace.getLongitude() + "&navigate=yes";
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage("com.waze");
                        }
                    }

                    // resolveActivity returns null when the pinned package can't handle the
                    // intent, so a toast is shown instead of startActivity throwing
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.navigation_app_not_found_msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                case R.drawable.call:
                    Log.d("mClickListener", "call is clicked");
                    dialNumber(currentplace.getWorkType());
                    break;
                case R.drawable.reply_message:
                    Log.d("mClickListener", "reply is clicked");

                    Intent intentSendMessage = new Intent(activity, NewMessageActivity.class);
                    intentSendMessage.putExtra("Token", 2);
                    intentSendMessage.putExtra("PlaceID", currentplace.getPlaceId());
                    // The title joins the localized reply prefix and the place's display name with
                    // a space.
                    intentSendMessage.putExtra("Title",
                            activity.getResources().getString(R.string.Reply_on) + " " + currentplace.getPlaceDisplay());
                    activity.startActivity(intentSendMessage);
                    break;

                default:
                    Log.d("mClickListener", "in Default case");
                    break;
            }
            popupDialog.dismiss();

        }
    };

}
