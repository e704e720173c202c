/*
 * Shows the stored session details on an information screen: system number, vehicle, driver code,
 * trailer with its time, current activity with its start or stop time, and trip or place. Every
 * value is read from SharedPrefsWrapper inside applyLanguage, which hands the wrapper to the four
 * show helpers in turn. applyLanguage runs on each onResume and, through runOnUiThread, whenever
 * the task callback reports completion, so the screen is rebuilt from preferences each time.
 * findViewById is overridden so that every TextView it returns gets the font loaded in onCreate.
 * The back button finishes the screen and the home icon calls goHome.
 */
package com.galdavik.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.service2.TaskCallback;
import com.galdavik.config.AppConfig;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

/**
 * InformationActivity class is responsible for information page.
 */
public class InformationActivity extends BaseActivity implements TaskCallback{

	/**
	 * Created once in onCreate. It is applied in findViewById, so only views looked up after it is
	 * assigned get the font.
	 */
	private Typeface typeface;
	
	private void showDriverCode(SharedPrefsWrapper sharedPrefsWrapper) {
		String driverCode = sharedPrefsWrapper.getString("DriverCode", null);
		TextView driverCodeTextView = (TextView) findViewById(R.id.driverCode);
		// A missing or empty code shows the no-info string instead of a blank field.
		driverCodeTextView.setText((driverCode==null||driverCode.equals(""))?getResources().getString(R.string.no_info_available_text):driverCode);
	}
	
	private void showTrailer(SharedPrefsWrapper sharedPrefsWrapper)  {
		
		String trailer = sharedPrefsWrapper.getString("TrailerValue", null);
		
		
		TextView trailerTextView = (TextView) findViewById(R.id.trailerName);
		TextView dayTextview = (TextView) findViewById(R.id.dayTextview);
		TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
		TextView timeTextView = (TextView) findViewById(R.id.timeTextView);
		
		
		// A null trailer throws on equalsIgnoreCase, and the catch maps it to the localized
		// no-trailer text. A stored "No Trailer" in any letter case is also replaced by that
		// localized text.
		try {
			trailer=trailer.equalsIgnoreCase("No Trailer")?getResources().getString(R.string.No_Trailer):trailer;
		} catch (NullPointerException e) {
			trailer=getResources().getString(R.string.No_Trailer);			
		}
		trailerTextView.setText(trailer);
		// SelectedTrailerDateTime is used unless it is absent or exactly one space; otherwise
		// LoginTime is used. Parts 2, 1, and 0 plus 3 of the parsed array fill the day, time and
		// date views.
		if (sharedPrefsWrapper.getString("SelectedTrailerDateTime", null)!=null && !sharedPrefsWrapper.getString("SelectedTrailerDateTime", null).equals(" ")) {
			String trailerDate=sharedPrefsWrapper.getString("SelectedTrailerDateTime", null);
			String[] trailerDateUtil= Utility.parseArrivalDate2(trailerDate);
			// If parsing fails, returning here leaves the date views with their previous text.
			if (trailerDateUtil==null) {
				return;
			}
			dayTextview.setText(trailerDateUtil[2]);
			timeTextView.setText("- " + trailerDateUtil[1]);
			dateTextView.setText(trailerDateUtil[0] + " " + trailerDateUtil[3]);
		}else if (sharedPrefsWrapper.getString("LoginTime", null)!=null) {
			String loginTime=sharedPrefsWrapper.getString("LoginTime", null);
			String[] trailerDateUtil=Utility.parseArrivalDate2(loginTime);
			dayTextview.setText(trailerDateUtil[2]);
			timeTextView.setText("- " + trailerDateUtil[1]);
			dateTextView.setText(trailerDateUtil[0] + " " + trailerDateUtil[3]);
		}
	}	
	
	private void showActivity(SharedPrefsWrapper sharedPrefsWrapper) {
		// When function 3 is blocked, the whole activity block is hidden and no preferences are
		// read.
		if (Utility.isFunctionBlocked(getApplicationContext(), 3)) {

			RelativeLayout relativeLayout8 = (RelativeLayout)findViewById(R.id.relativeLayout8);
			relativeLayout8.setVisibility(View.GONE);

		} else {

			String activity = sharedPrefsWrapper.getString("ActivityValue", null);

			TextView activityTextView = (TextView) findViewById(R.id.activityTextView);
			TextView dayTextViewActivity = (TextView) findViewById(R.id.dayTextViewActivity);
			TextView dateTextViewActivity = (TextView) findViewById(R.id.dateTextViewActivity);
			TextView timeTextViewActivity = (TextView) findViewById(R.id.timeTextViewActivity);
			RelativeLayout dateTimeRelativeLayout = (RelativeLayout)findViewById(R.id.dateTimeRelativeLayout);

			// With no activity, the block shows the time the last activity stopped, or the login
			// time if there is none.
			if (activity == null || activity.equalsIgnoreCase("No Activity")) {
				activityTextView.setText(getResources().getString(R.string.noActivity));
				dateTimeRelativeLayout.setVisibility(View.VISIBLE);

				// Unlike the trailer check, this one trims, so any blank stop time falls through
				// to LoginTime.
				if (sharedPrefsWrapper.getString("ActivityStopTime", null)!=null &&
						sharedPrefsWrapper.getString("ActivityStopTime", null).trim().length()>0 ) {

					String stopDate=sharedPrefsWrapper.getString("ActivityStopTime", null);
					String[] trailerDateUtil= Utility.parseArrivalDate2(stopDate);
					if (trailerDateUtil==null) {
						return;
					}
					
					dayTextViewActivity.setText(trailerDateUtil[2]);
					dateTextViewActivity.setText(trailerDateUtil[0] + " " + trailerDateUtil[3]);
					timeTextViewActivity.setText("- " + trailerDateUtil[1]);

				}else if (sharedPrefsWrapper.getString("LoginTime", null)!=null) {

					String loginDate=sharedPrefsWrapper.getString("LoginTime", null);
					String[] trailerDateUtil= Utility.parseArrivalDate2(
							loginDate);
					dayTextViewActivity.setText(trailerDateUtil[2]);
					dateTextViewActivity.setText(trailerDateUtil[0] + " " + trailerDateUtil[3]);
					timeTextViewActivity.setText("- " + trailerDateUtil[1]);
				}
			} else {
				// LoginTime is the default only when the key is absent. The next check also falls
				// back when a stored start time is blank. The activity name is written only if
				// some non-blank date is found.
				String startDate=sharedPrefsWrapper.getString("ActivityStartTime", sharedPrefsWrapper.getString("LoginTime", null));
				if(startDate==null||startDate.trim().length()==0)
					startDate=sharedPrefsWrapper.getString("LoginTime",null);
				if(startDate!=null&& startDate.trim().length()>0)
				{
				String[] trailerDateUtil= Utility.parseArrivalDate2(startDate);
				dayTextViewActivity.setText(trailerDateUtil[2]);
				dateTextViewActivity.setText(trailerDateUtil[0] + " " + trailerDateUtil[3]);
				timeTextViewActivity.setText("- " + trailerDateUtil[1]);
				activityTextView.setText(activity);
				}
			}
		}
	}
	
	private void showTrip(SharedPrefsWrapper sharedPrefsWrapper) {

		// When function 2 is blocked, the trip and place block is hidden.
		if (Utility.isFunctionBlocked(getApplicationContext(), 2)) {

			RelativeLayout relativeLayout7 = (RelativeLayout)findViewById(R.id.relativeLayout7);
			relativeLayout7.setVisibility(View.GONE);

		} else {

			String trip = sharedPrefsWrapper.getString("TripDisplay", null);
			String place = sharedPrefsWrapper.getString("PlaceDisplay", null);
			TextView tripTextView = (TextView) findViewById(R.id.tripName);
		
			TextView placeTextView = (TextView) findViewById(R.id.placeName);
		
			// With a place stored, the place is shown. The trip line shows the Places label when
			// the place is flagged as not tied to a trip or when no trip is stored; otherwise it
			// shows the trip. Without a place, a trip is shown with no-info for the place. If
			// neither is stored, only the trip line gets no-info.
			if (place!=null && !place.equals("")) {
				placeTextView.setText(place);
				String place_n_a_w_trip=sharedPrefsWrapper.getString("IS_PLACE_NOT_ASSOCIATE_WITH_TRIP", "false");

				// Boolean.valueOf is true only for "true" in any case, and the default "false"
				// keeps the trip branch.
				if (place_n_a_w_trip!=null && Boolean.valueOf(place_n_a_w_trip)) {
					tripTextView.setText(getResources().getString(R.string.Places));
				}else {
					if (trip!=null && !trip.equals("")) {

						tripTextView.setText(trip);
					}else {
						tripTextView.setText(getResources().getString(R.string.Places));
					}
				}
			}else if(trip!=null && !trip.equals("")){

				tripTextView.setText(trip);
				placeTextView.setText(getResources().getString(R.string.no_info_available_text));
			}else{

				tripTextView.setText(getResources().getString(R.string.no_info_available_text));
			}
		}
	}

	@Override
	public void onComplete() {
		// The callback may arrive off the main thread, so the view refresh is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				applyLanguage();
			}
		});
	}

	
	@Override
	protected void applyLanguage() {
		
		
			super.applyLanguage();
		
		Log.d("Information Activity", "Inside Render View of Info Activity");
		SharedPrefsWrapper sharedPrefsWrapper=SharedPrefsWrapper.getInstance(getApplicationContext());
		
		String systemNr= sharedPrefsWrapper.getString("SystemNr", null);
		TextView systemNrtextView = (TextView) findViewById(R.id.companyCode);
		// A missing value passes null, which leaves the field empty rather than showing no-info.
		systemNrtextView.setText(systemNr);			
		
		String vehicleId= sharedPrefsWrapper.getString("VehicleId", null);
		TextView vehicleIdtextView = (TextView) findViewById(R.id.vehicleCode);
		vehicleIdtextView.setText(vehicleId);
		
		showDriverCode(sharedPrefsWrapper);
		
		showTrailer(sharedPrefsWrapper);
		
		showActivity(sharedPrefsWrapper);
		
		showTrip(sharedPrefsWrapper);
	}
	
	@Override
	public View findViewById(int id) {
		// The font is reapplied on every lookup, including repeated lookups of the same view
		// during each refresh.
		View view = super.findViewById(id);
		if(view instanceof TextView) {
			((TextView)view).setTypeface(typeface);
		}
		return view;
	}
	
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the back and home ids get extra handling
		// here.
		super.onClick(v);

		switch (v.getId()) {
		
		case R.id.backbtninfo:
			finish();
			break;
		case R.id.infohomeicon:
			goHome();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.informationscreen);
		// set the font
		typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
		
		//button for home
		ImageView infohome = (ImageView)findViewById(R.id.infohomeicon);
		
		//button for back
		Button backButton = (Button)findViewById(R.id.backbtninfo);

		//add listener on home and back buttons
		infohome.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// set the version number
		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			String version = pInfo.versionName;
			TextView tvVersion = (TextView)findViewById(R.id.versiontext);
			// For version "1.2", test builds show "Test 1.2" and other builds show "v1.2".
			tvVersion.setText( AppConfig.isTestBuild?("Test "+version):"v"+version);
			
			Log.d("InformationActivity", "Application version  is " + version);
		}
		catch(PackageManager.NameNotFoundException nfException)
		{
			// If the package lookup fails, the error is logged to logcat and to the log file, and
			// the version text keeps its layout value.
			Log.e("InformationActivity",Log.getStackTraceString(nfException));
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,"InformationActivity", "onCreate(Bundle savedInstanceState)", nfException.getMessage());
		}
	}
	
	@Override
	protected void onResume() {
			super.onResume();
			// Refreshing on every resume picks up preference changes made while another screen was
			// in front.
			applyLanguage();
	}
}
