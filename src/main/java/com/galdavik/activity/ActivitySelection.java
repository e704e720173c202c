/*
 * Lets the user pick an activity from a list loaded from the local database, start it, switch to
 * another, or stop it. The current activity's name, id and times are kept in shared preferences so
 * onResume can redraw them. Start and Stop clicks go through onClick, either straight to stopNow
 * or through a confirmation dialog. Each change is stored by submitActivity and then sent to the
 * service on a new thread, using the command held in pendingAction. A switch first submits a stop
 * for the old activity id and then a start for the new one, in that order. After a start, the
 * question path screen opens when the database holds a path for that activity.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.service2.TaskCallback;
import com.galdavik.custom.StatusView;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Product;
import com.galdavik.model.TrailerJob;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.ValueHolder;
import com.galdavik.utility.Utility;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivitySelection extends BaseActivity implements DialogInterface.OnKeyListener, TaskCallback
{
	public static final String CLASS_TAG = "com.galdavik.activity.ActivitySelection";
	private TextView mileageText;
	private EditText activityInput;
	private TextView activitySpinner;
	private StatusView statusView;
	/**
	 * Filled by loadActivities. activityNames holds the same entries' names at the same positions,
	 * so selectedIndex indexes both.
	 */
	private List<TrailerJob> activities;
	private String[] activityNames;
	private AlertDialog chooserDialog;
	private RelativeLayout spinnerLayout;
	private Dialog stopDialog;
	/**
	 * Command that submitActivity hands to sendActionInBackground. It is set just before each
	 * submitActivity call, because submitActivity reads it at that moment.
	 */
	private ServiceCommand pendingAction;
	/**
	 * Used as the stopNow mode that ends the current activity with none after it. It is also the
	 * submitActivity type that writes a stop record for the old activity id.
	 */
	private final int START_TYPE = 1;
	/**
	 * Used as the stopNow mode that starts or switches to the chosen activity. It is also the
	 * submitActivity type that records only the trip row for a start.
	 */
	private final int STOP_TYPE = 2;
	/**
	 * Position of the chosen entry in activities and activityNames. -1 means nothing is picked,
	 * and the chooser then opens with no item checked.
	 */
	private int selectedIndex = -1;
	/**
	 * Set from the comment editor's result and cleared when the confirmation dialog is cancelled
	 * or backed out of. The stop itself uses whatever text commentInput shows.
	 */
	private String stopComment = null;
	private EditText commentInput;
	/**
	 * Holds the current activity name after onResume reads it from preferences, and is then
	 * overwritten with the spinner text. Click handlers reload it from the spinner before use.
	 */
	private String selectedActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Gets the preferences wrapper with the application context before any view code reads
		// from it.
		SharedPrefsWrapper.getInstance(getApplicationContext());

		setContentView(R.layout.activites);
		mileageText = (TextView) findViewById(R.id.mileagetxt);
		activityInput = (EditText) findViewById(R.id.edittxt);
		statusView = (StatusView) findViewById(R.id.statusView);

		// Fills activities and activityNames before the chooser or a Start click can index into
		// them.
		loadActivities();

		// When function 10 is blocked, the mileage label is removed from the layout. The kilometre
		// input is only made invisible, so it keeps its space.
		if (Utility.isFunctionBlocked(this, 10))
		{
			mileageText.setVisibility(View.GONE);
			activityInput.setVisibility(View.INVISIBLE);
		}
		activitySpinner = (TextView) findViewById(R.id.spntext);
		activitySpinner.setOnClickListener(this);
		ImageButton dropDownBtn = (ImageButton) findViewById(R.id.spnbutton);

		ImageView home = (ImageView) findViewById(R.id.Activityhomeimage);
		// Start and Stop both route to onClick, which detaches and reattaches their listeners
		// around each handling.
		setStartClickListener();
		setStopClickListener();
		
		dropDownBtn.setOnClickListener(this);
		home.setOnClickListener(this);
		activityInput.setOnClickListener(this);
		spinnerLayout = (RelativeLayout) findViewById(R.id.spnMusketeers);
		spinnerLayout.setOnClickListener(this);

		applyTypefaces();

		statusView = (StatusView) findViewById(R.id.statusView);
	}

	private void setStopButtonDisabled()
	{
		RelativeLayout stopBtn = (RelativeLayout) findViewById(R.id.stopbtnact);
		stopBtn.setBackgroundResource(R.drawable.greybtn);
		stopBtn.setEnabled(false);
	}
	
	/**
	 * Detaches the Start listener. onClick calls this first when handling a Start click and calls
	 * setStartClickListener at the end.
	 */
	private void removeStartClickListener(){
		final RelativeLayout startBtn = (RelativeLayout)findViewById(R.id.newActStartbtnact);
		startBtn.setOnClickListener(null);
	}
	
	private void removeStopClickListener(){
		final RelativeLayout stopBtn = (RelativeLayout)findViewById(R.id.stopbtnact);
		stopBtn.setOnClickListener(null);
	}
	
	private void setStartClickListener(){
		final RelativeLayout startBtn = (RelativeLayout)findViewById(R.id.newActStartbtnact);
		startBtn.setOnClickListener(this);
	}
	
	private void setStopClickListener(){
		final RelativeLayout stopBtn = (RelativeLayout)findViewById(R.id.stopbtnact);
		stopBtn.setOnClickListener(this);
	}

	/**
	 * Blanks the stored start time with a single space, which showStartTime and
	 * showActivityTimeRange treat as absent after trim. It then stores now as the stop time and
	 * redraws the time line.
	 */
	private void saveStopTime()
	{
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		sp.putString("ActivityStartTime", " ");
		sp.putString("ActivityStopTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
		showActivityTimeRange(sp);

	}

	/**
	 * Marks preferences as having no current activity. onResume compares ActivityValue with this
	 * literal, and getActivityId then returns 0.
	 */
	private void saveNoActivity()
	{
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		sp.putString("ActivityValue", "No Activity");
		sp.putString("ActivityID", String.valueOf(0));
	}
	
	/**
	 * Stores an activity change locally and usually sends pendingAction with the stored id to the
	 * service. START_TYPE writes the trip row and a stop record carrying stopComment, and sends
	 * the stop record's id. Other types write only the trip row and send its id. stopTime goes
	 * along as the extra time, or is left out when null.
	 */
	private void submitActivity(int activityId, int type, String stopComment, String stopTime)
	{
		final String activityCode = String.valueOf(activityId);
		// Kilometres are taken as typed; an empty input gives an empty string.
		final String kilometers = activityInput.getText().toString();
		long lastInsertId;
		// For non-START types, the clock flag is read from the entry at selectedIndex, not from
		// activityId. For example, job code 6 (6 & 4 = 4) returns without saving or sending, while
		// code 3 (3 & 4 = 0) saves and sends.
		if (type == START_TYPE)
		{
			lastInsertId = saveTripData(activityCode, kilometers, null);
			// The id sent to the service is the value returned by insertStopActivityData, not the
			// trip row id.
			lastInsertId = DatabaseHelper.getInstance(getApplicationContext()).insertStopActivityData(stopComment, lastInsertId);
			Log.d("ActivitySelection tag", "returned id from db:" + lastInsertId);
		}
		else if ((activities.get(selectedIndex).getJobCode() & 4) != 4)
		{
			lastInsertId = saveTripData(activityCode, kilometers, null);
		}
		else
		{
			// clock controlled activities are not submitted on start
			return;
		}
		// pendingAction is read here, before a caller can change it, and passed to the thread as a
		// final argument. This way the stop and the start of a switch each keep their own command.
		sendActionInBackground(pendingAction, lastInsertId, stopTime);

	}

	/**
	 * Carries out a confirmed Stop or Start. START_TYPE ends the current activity: it resets the
	 * screen, sends a stop for the id in preferences without a time, records the stop time and
	 * marks no activity. STOP_TYPE switches to the entry at selectedIndex: it shows that entry,
	 * records now as its start, and sends a stop for the old id, then a start for the new one,
	 * both with that time. It then opens the question path if one exists.
	 */
	private void stopNow(int startORstop, String stopComment)
	{
		Log.d("Activity Selection", "click of stopNow Button");
		TextView t = (TextView) findViewById(R.id.CurrentValue);

		if (startORstop == START_TYPE)
		{
			// With the spinner empty, the pick is cleared so nothing is treated as selected.
			if (activitySpinner.getText().toString() == null || activitySpinner.getText().toString().equals(""))
			{
				selectedIndex = -1;
			}
			t.setText(getResources().getString(R.string.noActivity));
			setStopButtonDisabled();
			this.pendingAction = ServiceCommand.stopActivity;
			
			//if there is no activity running, it will take the old activity id(which may or may not be clock controlled).
			int oldActivityId = getActivityId();

			// if this clock controlled activity is running, update the sharedpreference to false
			if((DatabaseHelper.getInstance(getApplicationContext()).getTreatmentCode(getActivityId()) & 4) == 4)
			{
				SharedPrefsWrapper.getInstance(getApplicationContext()).putString("isActivityStarted","false");
			}
			
			// A null time makes sendActionInBackground send the stop without the time extra.
			submitActivity(oldActivityId, START_TYPE, stopComment, null);

			saveStopTime();
			activityInput.setText(null);
			// ActivityID is reset to 0 only after the old id has been read and submitted above.
			saveNoActivity();
		}

		else if (startORstop == STOP_TYPE)
		{
			t.setText(selectedActivity);
			Date activityStartTime = Calendar.getInstance().getTime();
			// Shows now as the start time and saves it as the activity start time.
			showActivityDate(activityStartTime);
			disableStartButton();
			String selectedActivityDateTime = null;
			selectedActivityDateTime = Utility.formatIsoDateTime(activityStartTime);

			// Job id 20 also clears the stored trailer and records this time as the trailer
			// selection time.
			if (activities.get(selectedIndex).getJobId() == 20)
			{
				resetTrailer(selectedActivityDateTime);
			}

			// Clearing the spinner means onResume will not re-enable Start for this pick.
			activitySpinner.setText(null);
			// there will be an activity which may be clock controlled running. so get its id.
			int oldActivityId = getActivityId();
			
			//keep track of clock controlled activity running or not
			Utility.saveActivityState(selectedActivity, activities.get(selectedIndex).getJobId(), getApplicationContext());
			
			// an activity is already running, so first stop it
			pendingAction = ServiceCommand.stopActivity;
			// The old activity's stop carries the dialog comment and the new start time, so the
			// stop and the start share one timestamp.
			submitActivity(oldActivityId, START_TYPE, stopComment, selectedActivityDateTime);
			
			// then start the activity selected from the spinner
			pendingAction = ServiceCommand.startActivity;
			// Sent after the stop. A clock controlled pick returns inside submitActivity, so no
			// start is sent for it here.
			submitActivity(activities.get(selectedIndex).getJobId(), STOP_TYPE, null, selectedActivityDateTime);
			activityInput.setText(null);
			// Relies on selectedIndex still pointing at the started entry; the spinner text was
			// cleared above, but the index was not.
			openQuestionPath();
		}

		
	}

	/**
	 * Runs the service call on a new thread. The final arguments are captured when the thread is
	 * created, so later field changes do not reach it. With a time, the id is sent with the time
	 * as an extra; without one, only the id is sent. The caller does not wait for either.
	 */
	private void sendActionInBackground(final ServiceCommand command, final long id, final String time)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if (time != null)
				{
					notifyMessageWithExtra(command, String.valueOf(id), 0, time);
				}
				else
				{
					notifyMessage(command, String.valueOf(id), 0);
				}
			}
		}.start();

	}

	/**
	 * Shows the last stop time, or the login time when no stop time is stored. Either string is
	 * split by Utility.parseArrivalDate2 and drawn as parts 2, 0 and 3, a dash, then part 1.
	 */
	private void showActivityTimeRange(SharedPrefsWrapper sp)
	{
		TextView activityTime = (TextView) findViewById(R.id.Activityday);

		String stopTime = sp.getString("ActivityStopTime", null);
		if (stopTime != null && stopTime.trim().length() > 0)
		{
			String[] stopDateTime = Utility.parseArrivalDate2(sp.getString("ActivityStopTime", null));
			// A stored stop time that fails to parse leaves the text unchanged, with no fallback
			// to the login time.
			if (stopDateTime == null)
				return;
			activityTime.setText(stopDateTime[2] + " " + stopDateTime[0] + " " + stopDateTime[3] + " - " + stopDateTime[1]);

		}
		else
		{
			String loginTime = sp.getString("LoginTime", null);
			if (loginTime != null && loginTime.trim().length() > 0)
			{
				String[] loginDateTime = Utility.parseArrivalDate2(sp.getString("LoginTime", null));
				if (loginDateTime != null)
				{
					activityTime.setText(loginDateTime[2] + " " + loginDateTime[0] + " " + loginDateTime[3] + " - " + loginDateTime[1]);
					
				}
			}
		}
	}

	/**
	 * Formats startTime to the stored string form and parses it back, so the text uses the same
	 * parts as the other time displays. It then saves that time through Utility.
	 */
	private void showActivityDate(Date startTime)
	{
		TextView activityTime = (TextView) findViewById(R.id.Activityday);
		String str = Utility.formatIsoDateTime(startTime);
		String[] curretTime = Utility.parseArrivalDate2(str);
		activityTime.setText(curretTime[2] + "  " + curretTime[0] + " " + curretTime[3] + " - " + curretTime[1]);
		Utility.saveActivityStartTime(getApplicationContext(), startTime); //saving start time

	}

	/**
	 * Opens the confirmation for either mode. Only the Stop now button calls stopNow; Cancel and
	 * the back key close the dialog and clear stopComment. The dialog text names the activity
	 * stored in preferences, or the no-activity text when none is stored.
	 */
	private void showStopConfirmation(final int startORstop)
	{

		final SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());

		stopDialog = new Dialog(this)
		{
			@Override
			public void onBackPressed()
			{
				super.onBackPressed();
				stopComment = null;
				stopDialog.dismiss();
			}
		};
		stopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		stopDialog.setContentView(R.layout.confirmation);

		stopDialog.setCancelable(true);
		stopDialog.show();

		Button stop = (Button) stopDialog.findViewById(R.id.stopnowbtn);
		stop.setTag(getString(R.string.tag_stopnowbutton));
		Button back = (Button) stopDialog.findViewById(R.id.backactivitybtn);
		back.setText(getString(R.string.button_cancel));
		back.setTag(getString(R.string.tag_backactivitybutton));
		commentInput = (EditText) stopDialog.findViewById(R.id.editextrainfo);
		commentInput.setTag(getString(R.string.tag_editextraInfoedittext));
		// Measures the empty field with no size limits and fixes its height to that result.
		commentInput.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		commentInput.setHeight(commentInput.getMeasuredHeight());

		TextView confirmationText = (TextView) stopDialog.findViewById(R.id.confirmationtext);
		confirmationText.setTag(getString(R.string.tag_confirmationtextview));

		stop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This local hides the field of the same name. The stop uses the text the input
				// shows now, which includes any text returned from the comment editor.
				String stopComment = commentInput.getText().toString().trim();
				stopNow(startORstop, stopComment);
				stopDialog.dismiss();
			}
		});

		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.d("Activity Selection", "click of cancel Button");
				stopComment = null;
				stopDialog.dismiss();
			}
		});

		commentInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The editor's result comes back in onActivityResult under request code 943514.
				Intent intent = new Intent(ActivitySelection.this, CameraConfirmationEditTextActivity.class);
				intent.putExtra("CameraConfirmationComment", commentInput.getText().toString());
				startActivityForResult(intent, 943514);
			}
		});

		confirmationText.setText(getResources().getString(R.string.stopActtext3) + " " + "\"" + sp.getString("ActivityValue",
				getResources().getString(R.string.noActivity)) + "\" " + getResources().getString(R.string.stopActtext2));

	}

	/**
	 * Clears the stored trailer selection and records dateTime as when it changed. Both start
	 * paths call this for job id 20.
	 */
	private void resetTrailer(String dateTime)
	{
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		sp.putString("TrailerValue", "No Trailer");
		sp.putString("TrailerValueToSend", null);
		sp.putString("SelectedTrailerDateTime", dateTime);
	}

	/**
	 * True only when the database returns a non-empty question path list for the activity code.
	 */
	private boolean hasQuestionPath(String activityCode)
	{
		List<Product> response = DatabaseHelper.getInstance(getApplicationContext()).getPathInfoList2(activityCode);
		return !(response == null || response.isEmpty());
	}

	/**
	 * Reloads activities and rebuilds activityNames at matching positions. The second flag passed
	 * to getActivities is true when isAutoDetectDriving is stored as "true" or is missing, and
	 * false for any other value.
	 */
	private void loadActivities()
	{
		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		boolean isPostTripEnabeld = false;
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		if(sp.getString("isAutoDetectDriving", "true").equals("true"))
		{
			isPostTripEnabeld = true;
		}
		else
		{
			isPostTripEnabeld = false;
		}
		activities = db.getActivities(false, isPostTripEnabeld, -1);

		Log.d("Activity Selection", "list size :" + activities.size());

		activityNames = new String[activities.size()];
		if (activities != null)
		{
			for (int i = 0; i < activities.size(); i++)
			{
				activityNames[i] = activities.get(i).getJobName();
			}
		}
	}

	/**
	 * Loads three font files from assets on each call. Regular goes to values, semibold to labels
	 * and inputs, and bold to the button texts.
	 */
	private void applyTypefaces()
	{
		Typeface bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Bold.ttf");
		Typeface normal = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
		Typeface semibold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
		TextView startTxt = (TextView) findViewById(R.id.StartTxt);
		TextView stopTxt = (TextView) findViewById(R.id.StopTxt);
		TextView getLastRestTxt = (TextView) findViewById(R.id.since);
		TextView currentActivityTxt = (TextView) findViewById(R.id.Current);
		TextView activityDayTxt = (TextView) findViewById(R.id.Activityday);
		TextView activityTimeTxt = (TextView) findViewById(R.id.Activitytime);
		TextView activityDate = (TextView) findViewById(R.id.Activitydate);
		TextView currentValue = (TextView) findViewById(R.id.CurrentValue);
		TextView activityLabelTxt = (TextView) findViewById(R.id.activitytxt);

		currentValue.setTypeface(normal);
		activityDayTxt.setTypeface(normal);
		activityTimeTxt.setTypeface(normal);
		activityDate.setTypeface(normal);
		currentActivityTxt.setTypeface(semibold);
		getLastRestTxt.setTypeface(semibold);
		activityLabelTxt.setTypeface(semibold);
		mileageText.setTypeface(semibold);
		activityInput.setTypeface(semibold);
		activitySpinner.setTypeface(semibold);
		stopTxt.setTypeface(bold);
		startTxt.setTypeface(bold);
	}

	/**
	 * Reattaches the spinner text and drop-down button to onClick. The pick, the Back button,
	 * cancelling and the back key each call this.
	 */
	private void setSpinnerClickListeners()
	{
		ImageButton dropDownBtn = (ImageButton) findViewById(R.id.spnbutton);
		activitySpinner.setOnClickListener(ActivitySelection.this);
		dropDownBtn.setOnClickListener(ActivitySelection.this);
	}

	/**
	 * Detaches only the spinner text and drop-down button while the chooser is open; the spinner
	 * layout keeps its listener.
	 */
	private void removeSpinnerClickListeners()
	{
		ImageButton dropDownBtn = (ImageButton) findViewById(R.id.spnbutton);
		activitySpinner.setOnClickListener(null);
		dropDownBtn.setOnClickListener(null);
	}

	/**
	 * Opens the question path screen for the entry at selectedIndex when the database has a path
	 * for it. It passes the entry's id and name, the stored start time and, for clock controlled
	 * entries only, the job code. Before starting the screen, it stamps
	 * QuestionPathActivity.timerStart with the current time and stores the same value in
	 * preferences.
	 */
	private void openQuestionPath()
	{
		Log.d("Activity Selection", "redirectToQuestionPathActivity method starts");
		List<Product> response = DatabaseHelper.getInstance(getApplicationContext()).getPathInfoList2(
				String.valueOf(activities.get(selectedIndex).getJobId()));

		if (null == response || response.isEmpty())
		{
			Log.d("Activity Selection", "Path does not exists for selected Activity");
		}
		else
		{

			Intent intent = new Intent(ActivitySelection.this, QuestionPathActivity.class);
			intent.putExtra("QpRenderingConst", 911);
			intent.putExtra("ActivityID", String.valueOf(activities.get(selectedIndex).getJobId()));
			SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());

			// send the time at which the activity was recorded
			String startTime = sp.getString("ActivityStartTime", null);
			intent.putExtra("ActivityStartTime", startTime);
			intent.putExtra("ActivityValue", activities.get(selectedIndex).getJobName());

			int act_treatment_code = activities.get(selectedIndex).getJobCode();
			if ((act_treatment_code & 4) == 4)
			{
				intent.putExtra("TreatmentCode", act_treatment_code);
			}

			QuestionPathActivity.timerStart = (new java.util.Date()).getTime();
			sp.putString("question_path_timer_old_value", String.valueOf(QuestionPathActivity.timerStart));

			startActivity(intent);

		}

		Log.d("Activity Selection", "redirectToQuestionPathActivity method ends");

	}

	/**
	 * Shows activityNames as a single-choice list with selectedIndex checked. Picking an item sets
	 * selectedIndex, shows the name, highlights the spinner and enables Start.
	 */
	private void showActivityChooser()
	{
		removeSpinnerClickListeners();
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySelection.this);
		builder.setTitle(R.string.chooseActivityTxt);
		builder.setSingleChoiceItems(activityNames, selectedIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				Log.d("Activity Selection", " item pos" + item);
				selectedIndex = item;
				activitySpinner.setText(activityNames[item]);
				spinnerLayout.setBackgroundResource(R.drawable.textbox_highlighted);
				activityInput.setBackgroundResource(R.drawable.searchbox);
				enableStartButton();

				chooserDialog.dismiss();
				setSpinnerClickListeners();
			}
		});
		builder.setNegativeButton(getString(R.string.BackButtonText), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				setSpinnerClickListeners();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				setSpinnerClickListeners();
			}
		});
		chooserDialog = builder.create();
		chooserDialog.show();

		// Set after show, so the back key goes to onKey, which dismisses the chooser and
		// reattaches the listeners.
		chooserDialog.setOnKeyListener(this);
	}

	/**
	 * Current activity id from preferences, or 0 when none is stored.
	 */
	private int getActivityId()
	{
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		return Integer.parseInt(sp.getString("ActivityID", String.valueOf(0)));
	}

	/**
	 * Shows the stored start time, or the login time when the start time is blank. Because the
	 * default is a single space, a missing value also falls back to the login time.
	 */
	private void showStartTime()
	{
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		TextView activityTime = (TextView) findViewById(R.id.Activityday);

		String isFirstTime = sp.getString("ActivityStartTime", " ");

		String[] curretTime = null;
		if (isFirstTime != null && isFirstTime.trim().length() > 0)
		{
			curretTime = Utility.parseArrivalDate2(isFirstTime);
			activityTime.setText(curretTime[2] + " " + curretTime[0] + " " + curretTime[3] + " - " + curretTime[1]);
		}
		else
		{
			curretTime = Utility.parseArrivalDate2(sp.getString("LoginTime", null));
			activityTime.setText(curretTime[2] + " " + curretTime[0] + " " + curretTime[3] + " - " + curretTime[1]);
		}

	}

	private void enableStartButton()
	{
		RelativeLayout startBtn = (RelativeLayout) findViewById(R.id.newActStartbtnact);
		startBtn.setEnabled(true);
		startBtn.setBackgroundResource(R.drawable.greenbtnbutton);
	}

	private void disableStartButton()
	{
		RelativeLayout startBtn = (RelativeLayout) findViewById(R.id.newActStartbtnact);
		startBtn.setEnabled(false);
		startBtn.setBackgroundResource(R.drawable.greybtn);
	}

	private void enableStopButton()
	{
		RelativeLayout stopBtn = (RelativeLayout) findViewById(R.id.stopbtnact);
		stopBtn.setBackgroundResource(R.drawable.stopbutton);
		stopBtn.setEnabled(true);

	}

	/**
	 * Redraws the current activity from preferences each time the screen returns. With no
	 * activity, Stop is disabled and the last stop or login time is shown; otherwise the name and
	 * start time are shown and Stop is enabled.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		applyLanguage();
		
		// While sync task 5 is running, the user is told the activities are still being loaded.
		if(isSyncTaskRunning(5))
		{
			Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_activities_are_loaded));
		}
		
		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		TextView t = (TextView) findViewById(R.id.CurrentValue);

		selectedActivity = sp.getString("ActivityValue", getResources().getString(R.string.noActivity));
		Log.d("Activity Selection", "Activity from sp:" + selectedActivity);
		// Matches both the localized no-activity text and the literal that saveNoActivity stores.
		if (selectedActivity.equalsIgnoreCase(getResources().getString(R.string.noActivity))
				|| selectedActivity.equalsIgnoreCase("No Activity"))
		{
			t.setText(getResources().getString(R.string.noActivity));
			setStopButtonDisabled();
			showActivityTimeRange(sp);
		}
		else
		{
			t.setText(selectedActivity);
			showStartTime();
			enableStopButton();

		}

		// Start is re-enabled only if the spinner still holds a pick; this overwrites the name
		// read above.
		selectedActivity = activitySpinner.getText().toString();
		if (selectedActivity != null && !selectedActivity.equals("")) enableStartButton();
		activitySpinner.setSelected(true);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.stopbtnact:
				// The Stop listener stays detached while this click is handled and is reattached
				// at the end of this case.
				removeStopClickListener(); 
				// When function 11 is blocked, the stop happens at once, with no dialog and no
				// comment.
				if (!Utility.isFunctionBlocked(getApplicationContext(), 11))
				{
					selectedActivity = activitySpinner.getText().toString();
					showStopConfirmation(START_TYPE);
				}
				else
				{
					stopNow(START_TYPE, null);
				}
				setStopClickListener();
				break;

			case R.id.spnbutton:
			case R.id.spntext:
			case R.id.spnMusketeers:
			{
				showActivityChooser();
				break;
			}
			case R.id.Activityhomeimage:
				goHome();
				break;

			case R.id.newActStartbtnact:
				{
					removeStartClickListener();
					selectedActivity = activitySpinner.getText().toString();
					TextView t = (TextView) findViewById(R.id.CurrentValue);
					String currentActiveActivity = t.getText().toString();
					// An empty spinner means nothing is picked, so Start is only disabled.
					if ((selectedActivity != null) && (selectedActivity.equals("") == false))
					{
						// With no current activity, the pick starts directly, with no confirmation
						// and no stop for an old id.
						if (currentActiveActivity.equalsIgnoreCase(getResources().getString(R.string.noActivity)))
						{
							t.setText(activitySpinner.getText().toString());
							disableStartButton();
							enableStopButton();

							this.pendingAction = ServiceCommand.startActivity;
							Utility.saveActivityState(selectedActivity, activities.get(selectedIndex).getJobId(), getApplicationContext());
							
							Date activityStartTimeDate = Calendar.getInstance().getTime();
							String activityStartTime = Utility.formatIsoDateTime(activityStartTimeDate); 
										
							showActivityDate(activityStartTimeDate);
							activitySpinner.setText(null);
							if (activities.get(selectedIndex).getJobId() == 20)
							{
								resetTrailer(activityStartTime);
							}
							
							// Sends only the start; a clock controlled pick is not sent here.
							submitActivity(activities.get(selectedIndex).getJobId(), STOP_TYPE, null, activityStartTime);
							activityInput.setText(null);
							spinnerLayout.setBackgroundResource(R.drawable.searchbox);
							activityInput.setBackgroundResource(R.drawable.searchbox);
							if (hasQuestionPath(String.valueOf(activities.get(selectedIndex).getJobId())))
							{
								openQuestionPath();
							}
						}
						else
						{
							// Picking a different activity, or the running one when it has a
							// question path, leads to a switch. For example, with "A" running and
							// no path, picking "A" only shows the toast.
							if (selectedActivity.equalsIgnoreCase(t.getText().toString()) == false || hasQuestionPath(String.valueOf(activities.get(selectedIndex).getJobId())))
							{
								if (Utility.isFunctionBlocked(getApplicationContext(), 11) == false)
								{
									showStopConfirmation(STOP_TYPE);
								}
								else
								{
									stopNow(STOP_TYPE, null);
								}
							}
							else
							{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.alreadyStrtedActivity_toast),
										Toast.LENGTH_LONG).show();
								activityInput.setText(null);
								activitySpinner.setText(null);
								disableStartButton();
							}
						}
					}
					else
					{
						disableStartButton();
					}
					setStartClickListener();
					break;
				}
			case R.id.edittxt:
			{
				activityInput.setBackgroundResource(R.drawable.textbox_highlighted);
				spinnerLayout.setBackgroundResource(R.drawable.searchbox);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the comment editor's result is handled. Its trimmed text fills the dialog field,
		// where Stop now reads it.
		if (resultCode == RESULT_OK && requestCode == 943514)
		{
			this.stopComment = data.getStringExtra("RESULT_COMMENT");
			stopComment = stopComment.trim();
			this.commentInput.setText(stopComment);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Back closes the chooser and reattaches the spinner listeners. Returning true consumes
		// the key; other keys fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d("TrailerSelection", "inside if key back pressed ");
			setSpinnerClickListeners();

			if (chooserDialog.isShowing())
			{
				chooserDialog.dismiss();
			}
			return true;
		}

		return false;

	}

	/**
	 * Ignores null payloads, and returns early when handleSessionClosed reports that it handled
	 * the payload.
	 */
	@Override
	public void handleServerResponseData(ValueHolder payload)
	{

		if (payload == null)
		{
			return;
		}
		if (handleSessionClosed(payload))
		{			
			return;
		}

		// Count 5 means the activities were downloaded; other counts are ignored here.
		if (payload.getCount() == 5)
		{
			loadActivities();
			// Point the current pick at its entry in the new list, or clear it if it is gone.
			selectedIndex = Arrays.asList(activityNames).indexOf(activitySpinner.getText().toString());
			// For example, a pick that moved from position 3 to position 1 gives 1, while a name
			// no longer listed gives -1, which clears the pick and disables Start.
			if (selectedIndex < 0)
			{
				activitySpinner.setText(null);
				disableStartButton();
			}
			Utility.showShortToast(getApplicationContext(), getString(R.string.msg_activities_are_downloaded));
		}
	}

	/**
	 * Required by TaskCallback; it only logs.
	 */
	@Override
	public void onComplete() 
	{
		Log.d("ActivitySelection", "No need to do any thing.");		
	}
}
