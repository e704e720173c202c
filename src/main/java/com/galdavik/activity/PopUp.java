/*
 * Runs a pop-up dialog activity that tells the user how many new inbox messages and changed
 * planning items arrived, with buttons to open the inbox or trip screen (or the login screen when
 * logged out), or to put it off until later. onCreate reads the type and counts from the launching
 * intent, adds any counts kept in the static fields, sizes the window, may switch a silent or
 * vibrate ringer to normal for a moment, and on older platforms posts status-bar notifications.
 * applyLanguage, called from onResume and onNewIntent, binds the views and fills them through
 * showPopUpContent. Later intents add to the counts, and local broadcasts or intent extras close
 * the pop-up through clearAndFinish, which zeroes the static counts.
 */
package com.galdavik.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.constants.IntentKeys;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

/**
 * The PopUp screen Activity. Shows the new messages and the changed planning items.
 */
public class PopUp extends BaseActivity implements View.OnClickListener {


	
	/**
	 * The type of the pop up: 0 - message, 1 - planning, 2 - both message and planning.
	 */
	private int popUpType = 0; 
	
	/**
	 * Save the inbox count in case of instant destroy. This should be available when the pop up
	 * object starts again
	 */
	private static int savedInboxCount;
	
	/**
	 * Save the planning count in case of instant destroy. This should be available when the pop up
	 * object starts again
	 */
	private static int savedPlanningCount;

	/**
	 * Body text of the pop-up; bound in applyLanguage, so it stays null until onResume or
	 * onNewIntent has run.
	 */
	private TextView messageTextView;
	
	/**
	 * Holds the last PendingIntent built by either notification method; each call overwrites it
	 * before handing it to the notification data.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Set in onCreate only for a normal launch; isRingerSilent and the restore thread both read
	 * it.
	 */
	private AudioManager audioManager;
	/**
	 * Ringer mode captured by isRingerSilent, which the worker thread in onCreate puts back after
	 * two seconds.
	 */
	private int previousRingerMode;
	/**
	 * Set only when showNotifications runs, which onCreate skips on Android Q and later; onClick
	 * null-checks it before cancelling.
	 */
	private NotificationManager notificationManager;
	
	/**
	 * Created in onCreate, registered in onStart and unregistered in onStop, so broadcasts reach
	 * it only between those two calls.
	 */
	private BroadcastReceiver updateReceiver;
	
	/**
	 * Second button of the layout; hidden for single-type pop-ups, and in type 2 when planning
	 * items exist and Utility.isFunctionBlocked(…, 2) is true.
	 */
	private RelativeLayout planningButtonLayout;
	/**
	 * Link labels for the single-type layout; type 2 hides both and shows the GOto1 and
	 * GOtoplanning1 views instead.
	 */
	private TextView inboxLinkView;
	private TextView planningLinkView;
	
	private TextView titleTextView;
	
	/**
	 * Counts shown in the text; they accumulate across onNewIntent calls and are zeroed at the
	 * start of onClick.
	 */
	private int inboxCount, planningCount;
	

	/**
	 * Show the pop up content according to pop up type.<br>
	 * <br>
	 * Set the TextView which shows the message to display properly according to pop up type 
	 * and reset it to invisible or visible accordingly
	 * @param popUpType Type of the pop up
	 */
	private void showPopUpContent(int popUpType) {
		// Types other than 0, 1 and 2 leave the views as they are.
		switch (popUpType) {
		case 0:
			this.titleTextView.setText(getResources().getString(R.string.newmessage));
			
			// Every [[MESSAGECOUNT]] placeholder in the resource string is replaced, e.g. with
			// inboxCount 3 it becomes 3.
			String you_currently_have_x_new_message_inbox = getResources().getString(R.string.you_currently_have_x_new_message_inbox).replace("[[MESSAGECOUNT]]", String.valueOf(inboxCount));
			
			messageTextView.setText(you_currently_have_x_new_message_inbox + " " + getString(R.string.msgPopUpString_wntToCheck));
			
			// INVISIBLE keeps the button's space in the layout while only the first button is
			// offered, labelled with the plain view text.
			this.planningButtonLayout.setVisibility(Button.INVISIBLE);
			this.inboxLinkView.setText(getResources().getString(R.string.view));
			break;


		case 1:
			this.titleTextView.setText(getString(R.string.popUpTitle_newPlanning));
			
			// Same pattern with the [[TRIPCOUNT]] placeholder and planningCount.
			String You_currently_have_x_changed_items_in_planning = getResources().getString(R.string.You_currently_have_x_changed_items_in_planning).replace("[[TRIPCOUNT]]", String.valueOf(planningCount));
			
			messageTextView.setText(You_currently_have_x_changed_items_in_planning + " " + getString(R.string.msgPopUpString_wntToCheck_planning));
			
			this.planningButtonLayout.setVisibility(Button.INVISIBLE);
			this.inboxLinkView.setText(getResources().getString(R.string.view));
			break;
		case 2:
			
			// The button is hidden only when there are planning items and the check is true; with
			// planningCount 0 it stays visible even when blocked.
			if (planningCount > 0 && Utility.isFunctionBlocked(getApplicationContext(), 2)) {
				this.planningButtonLayout.setVisibility(Button.INVISIBLE);
			} else {
				this.planningButtonLayout.setVisibility(Button.VISIBLE);
			}
			
			TextView inboxStringTextView = (TextView) findViewById(R.id.Inbox);
			TextView planningStringTextView = (TextView) findViewById(R.id.planning);
			
			// Type 2 swaps the single-type links for the combined ones below.
			this.inboxLinkView.setVisibility(View.GONE);
			this.planningLinkView.setVisibility(View.GONE);
			
			TextView inboxBothLinkView = (TextView)findViewById(R.id.GOto1);
			TextView planningBothLinkView = (TextView)findViewById(R.id.GOtoplanning1);
			planningBothLinkView.setText(getResources().getString(R.string.view_planning_both_pop_up));
			inboxBothLinkView.setText(getResources().getString(R.string.view_msg_both_pop_up));
			
			inboxBothLinkView.setVisibility(View.VISIBLE);
			planningBothLinkView.setVisibility(View.VISIBLE);
			
			this.titleTextView.setText(getString(R.string.popUpTitle_bothMsgAndPlanning));
			
			String displayText = "";
			
			// When blocked, the body mentions only the message count even if planning items exist;
			// otherwise both placeholders are filled, e.g. 2 messages and 5 changes put 2 and 5
			// into the combined string.
			if(Utility.isFunctionBlocked(getApplicationContext(), 2))
			{
				you_currently_have_x_new_message_inbox = getResources().getString(R.string.you_currently_have_x_new_message_inbox).replace("[[MESSAGECOUNT]]", String.valueOf(inboxCount));
				
				displayText=you_currently_have_x_new_message_inbox;
			}
			else
			{
				String You_have_x_new_message_x_planning_chages = getResources().getString(R.string.You_have_x_new_message_x_planning_chages).replace("[[MESSAGECOUNT]]", String.valueOf(inboxCount)).replace("[[TRIPCOUNT]]", String.valueOf(planningCount));
				
				displayText = You_have_x_new_message_x_planning_chages;
			}
			
			messageTextView.setText(displayText + " " +getString(R.string.msgPopUpString_wntToCheck));
			
			String planning_string_both_pop_up = getResources().getString(R.string.planning_both);
			// An empty resource string hides the matching label instead of leaving a blank line.
			if(planning_string_both_pop_up == null || ( planning_string_both_pop_up != null && planning_string_both_pop_up.equals("")))
			{
				planningStringTextView.setVisibility(View.GONE);
			}
			else
			{
				planningStringTextView.setText(planning_string_both_pop_up);
				planningStringTextView.setVisibility(View.VISIBLE);
			}
			
			String inbox_string_both_pop_up = getResources().getString(R.string.inbox_string_both_pop_up);
			if(inbox_string_both_pop_up == null || ( inbox_string_both_pop_up != null && inbox_string_both_pop_up.equals("")))
			{
				inboxStringTextView.setVisibility(View.GONE);
			}
			else
			{
				inboxStringTextView.setVisibility(TextView.VISIBLE);
				inboxStringTextView.setText(getResources().getString(R.string.inbox_string_both_pop_up));
			}
			
			
			break;
		default:
			break;
		}
	}


	/**
	 * Returns true for silent or vibrate, and as a side effect stores the current mode in
	 * previousRingerMode so onCreate's thread can restore it.
	 */
	private boolean isRingerSilent()
	{		
		
		previousRingerMode = audioManager.getRingerMode();
		
		if (previousRingerMode == AudioManager.RINGER_MODE_SILENT ||  previousRingerMode == AudioManager.RINGER_MODE_VIBRATE)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}

	private void createUpdateReceiver() 
	{
		updateReceiver = new BroadcastReceiver() 
		{
	        @Override
	        public void onReceive(final Context context, final Intent intent) 
	        {
	        	String messageString = intent.getStringExtra("result");
	        	// 'timeforclosedialog' closes the pop-up, then writes the current counts back into
	        	// the static fields, which clearAndFinish has just zeroed; the next PopUp adds
	        	// them to its own counts in onCreate. 'timeforclosedialogclear' closes without
	        	// keeping them, and any other result is ignored.
	        	if(messageString.equals("timeforclosedialog"))
	        	{
	        		clearAndFinish();
	        		
	        		savedInboxCount = inboxCount;
					savedPlanningCount = planningCount;
	        	}
	        	else if(messageString.equals("timeforclosedialogclear"))
	        	{
	        		clearAndFinish();
	        	}
	        }
	    };
	}

	/**
	 * Zeroes the static carry-over counts before finishing, so a following pop-up starts from its
	 * intent counts alone.
	 */
	private void clearAndFinish()
	{
		savedInboxCount = 0;
    	savedPlanningCount = 0;
		finish();
	}

	/**
	 * Posts notifications matching popUpType: messages for 0, planning for 1 unless
	 * Utility.isFunctionBlocked(…, 2) is true, and both for 2, with the same check on planning.
	 */
	private void showNotifications() {
		
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		switch (popUpType) {
		
		case 0:
			showMessageNotification(false);
			
			break;

		case 1:
			
			if(!Utility.isFunctionBlocked(getApplicationContext(), 2))
			{
				showPlanningNotification(true);
			}
			break;
			
		case 2:
			if(!Utility.isFunctionBlocked(getApplicationContext(), 2))
			{
				showPlanningNotification(true);
			}
			
			showMessageNotification(true);
			
		default:
			break;
		}
		
	}
	
	/**
	 * Gets called to show the Notification for Message show in Status bar.
	 * 
	 * @param both_msg_planning  To indicate from pop up activity , it is initiated showing BOTH message and planning
	 */
	public void showMessageNotification(boolean both_msg_planning) {
        // Records that a message notification was posted, whichever screen it will open.
        SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).putString("MSG_NOTIFICATION_FLAG", "true");
        // The logged-out flag is stored as a string; Boolean.parseBoolean treats anything but
        // "true" (ignoring case) as logged in.
        if(!Boolean.parseBoolean(SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).getString(IntentKeys.LOGGED_OUT_KEY,"false"))){
        	// Logged in: tapping opens the inbox, and FLAG_UPDATE_CURRENT refreshes the extras of
        	// an existing PendingIntent with request code 0.
        	Intent notifIntent = new Intent(TXSmartApp.getContext(), InboxActivity.class);
    		pendingIntent = PendingIntent.getActivity(TXSmartApp.getContext(),
    				0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
        	// Logged out: tapping opens login with LoginIntent 1 and the both flag, and
        	// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 so the
        	// new extras take effect.
        	Intent notifIntent = new Intent(TXSmartApp.getContext(), LoginActivity.class);
        	notifIntent.putExtra("LoginIntent", 1);
        	notifIntent.putExtra("BOTH_NOTIFICATION", both_msg_planning);
    		pendingIntent = PendingIntent.getActivity(TXSmartApp.getContext(),
    				0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
		
        // Create a default notification
        NotificationData notificationData = new NotificationData();
        notificationData.setSmallIcon(R.drawable.application_icon);
        notificationData.setTitle(TXSmartApp.getContext().getResources().getString(R.string.newmessage));
        notificationData.setText(TXSmartApp.getContext().getResources().getString(R.string.newmessage));
        notificationData.setContentIntent(pendingIntent);
        // ID 1234 is the one onClick cancels when the inbox is opened.
        notificationData.setNotificationId(1234);

        DefaultNotificationHelper.getInstance().showNotificationDefault(TXSmartApp.getContext(), notificationData, true);
	}

	/**
	 * Runs on every onResume and onNewIntent, rebinding views, listeners and text, so the content
	 * follows the current popUpType and counts.
	 */
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		
		RelativeLayout viewMsgButtonRelativeLayout = (RelativeLayout)findViewById(R.id.viewMsgbutton_both);
		planningButtonLayout = (RelativeLayout)findViewById(R.id.viewPlanningbutton_both);
		RelativeLayout laterButtonsRelativeLayout = (RelativeLayout)findViewById(R.id.laterbuttons_both);

		inboxLinkView = (TextView)findViewById(R.id.GOto);
		planningLinkView = (TextView)findViewById(R.id.GOtoplanning);
		
		messageTextView = (TextView)findViewById(R.id.text_message_to_display);
		titleTextView = (TextView)findViewById(R.id.popUpTitle);
		
		//For later button text
		((TextView)findViewById(R.id.GOtoback)).setText(getResources().getString(R.string.later));
		
		// All three buttons route to onClick, which dispatches on the view ID.
		viewMsgButtonRelativeLayout.setOnClickListener(this);
		planningButtonLayout.setOnClickListener(this);
		laterButtonsRelativeLayout.setOnClickListener(this);
		
		showPopUpContent(popUpType);
	}

	/**
	 * Gets called to show the Notification for Planning show in Status bar.
	 * 
	 * @param both_msg_planning  To indicate from pop up activity , it is initiated showing BOTH message and planning
	 */
	public void showPlanningNotification(boolean both_msg_planning) {
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString("PLANNING_NOTIFICATION_FLAG", "true");
		
		if(!Boolean.parseBoolean(SharedPrefsWrapper.getInstance(getApplicationContext()).getString(IntentKeys.LOGGED_OUT_KEY,"false"))){
			Intent notifIntent = new Intent(this, TripActivity.class);
			notifIntent.putExtra("PlanningIntent", 2);
			// Request code 1 keeps this PendingIntent apart from the message one, which uses 0.
			pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 1, notifIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
        	Intent notifIntent = new Intent(this, LoginActivity.class);
        	notifIntent.putExtra("LoginIntent", 2);
        	notifIntent.putExtra("BOTH_NOTIFICATION", both_msg_planning);
    		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1,
    				notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // Create a default notification
        NotificationData notificationData = new NotificationData();
        notificationData.setSmallIcon(R.drawable.application_icon);
        notificationData.setTitle(getResources().getString(R.string.planningnotfctn_ticketext));
        notificationData.setText(getResources().getString(R.string.planningnotfctn_ticketext));
        notificationData.setContentIntent(pendingIntent);
        // ID 1235 is the one onClick cancels when the trip screen is opened.
        notificationData.setNotificationId(1235);

        Context context = getApplicationContext();
        DefaultNotificationHelper.getInstance().showNotificationDefault(context, notificationData, true);
	}

	/**
	 * Back is ignored; the pop-up closes through its buttons, the close broadcasts or intent
	 * extras instead.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}

	@Override
	public void onClick(View v) {
		Intent startIntent;
		
		boolean hasLogOut = Boolean.parseBoolean(SharedPrefsWrapper.getInstance(getApplicationContext()).getString(IntentKeys.LOGGED_OUT_KEY,"false"));
		
		Log.d("PopUp", "hasAppLoggedOut= "+hasLogOut);
		
		// When Utility.wasAppShutDown is true, no screen is opened and the pop-up is just
		// finished.
		boolean wasShutDown = Utility.wasAppShutDown(getApplicationContext());
		// Counts are zeroed before any branch, so even the Later button discards them.
		inboxCount = 0;
		planningCount = 0;
		
		if(wasShutDown)
		{
			Log.d("PopUp", "App has shut down no event will take place now. Pop up will simply be finished!");
		}
		else
		{
			switch (v.getId()) {
			// The first button opens the inbox for types 0 and 2 and the trip screen for type 1,
			// cancelling the matching notification.
			case R.id.viewMsgbutton_both:
				if(!hasLogOut){
					Log.d("popUp", "App is live--View Message clicked") ;
					switch(popUpType){
					case 0:
					case 2:
						startIntent = new Intent(this, InboxActivity.class);
						startActivity(startIntent);
						if(notificationManager != null){
							notificationManager.cancel(1234);
						}
						break;
					case 1:
						startIntent = new Intent(this, TripActivity.class);
						startActivity(startIntent);
						if(notificationManager != null){
							notificationManager.cancel(1235);
						}
						break;
					}
				}
				else
				{
					Log.d("popUp", "App is not live--View Message clicked");
					// Logged out: login gets LoginIntent 1 for the message types 0 and 2 and 2
					// otherwise, and type 2 also sets BOTH_NOTIFICATION.
					Intent loginIntent = new Intent(this, LoginActivity.class);
					switch(popUpType){
					case 0: case 2:
						loginIntent.putExtra("LoginIntent", 1);	
						break;
					default:
						loginIntent.putExtra("LoginIntent", 2);
						break;
					}
					
					if(popUpType == 2){
						loginIntent.putExtra("BOTH_NOTIFICATION", true);
					}
					startActivity(loginIntent);
				}
	
				break;
				
			case R.id.viewPlanningbutton_both:
				if(!hasLogOut){
					Log.d("popUp", "App is live--View planning clicked");
					startIntent = new Intent(this, TripActivity.class);
					startActivity(startIntent);
					if(notificationManager != null){
						notificationManager.cancel(1235);
					}
				}
				else
				{
					Log.d("popUp", "App is not live--View planning clicked");
					Intent loginIntent = new Intent(this, LoginActivity.class);
					loginIntent.putExtra("LoginIntent", 2);
					
					if(popUpType == 2){
						loginIntent.putExtra("BOTH_NOTIFICATION", true);
					}
					startActivity(loginIntent);
				}
				break;
				
			// Later opens nothing and falls through to the shared clearAndFinish below.
			case R.id.laterbuttons_both:
				break;
			default:
				// An unknown view ID returns without finishing.
				return;
			}
		}
		
		clearAndFinish();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Portrait is locked only below Android O.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The receiver is built before the ClosePopup check, so onStart always has one to
		// register.
		createUpdateReceiver();

		// A launch with ClosePopup finishes at once and skips the layout setup.
		if(getIntent().hasExtra("ClosePopup"))
		{
			Log.d("PopUp", "Pop will be finished now,..as CLOSE_POPUP has been received in the intent");
			clearAndFinish();
		}
		else
		{

			popUpType = getIntent().getIntExtra("popUp", 0);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.service_pop_up_both_msg_and_planning);
			
			// The window is anchored top-left; e.g. a 1080x1920 screen gives x = 540 - 270 = 270,
			// y = 384, width 1080 and height 960.
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = (screenWidth/2) - (screenWidth/4);
			params.y = screenHeight / 5;
			params.width = screenWidth;
			params.height = screenHeight/2;
			getWindow().setAttributes(params);

			audioManager=(AudioManager)getSystemService(
					Context.AUDIO_SERVICE);

			
			//Get the number of new messages and number of planning changed items
			inboxCount = getIntent().getIntExtra("InboxCount", 0);
			planningCount = getIntent().getIntExtra("PlanningCount", 0);
			
			// For a planning-only pop-up with Utility.isFunctionBlocked(…, 2) true, finish is
			// requested; the setup below still runs.
			if(inboxCount == 0 && planningCount > 0)
			{
				if(Utility.isFunctionBlocked(getApplicationContext(), 2))
				{
					finish();
				}
			}
			
			//Add the saved count in order to support keeping information when instant destroy happens
			inboxCount += savedInboxCount;
			// Adds counts kept by a pop-up closed with 'timeforclosedialog', e.g. 1 message from
			// the intent plus 2 saved gives 3.
			planningCount += savedPlanningCount;
			
			// Any mix of messages and planning forces the combined type, whatever type the intent
			// gave.
			if(inboxCount > 0 && planningCount > 0)
			{
				// 2 - both message and planning
				popUpType = 2;
			}
			
			// Silent or vibrate: the ringer goes to normal, notifications are posted below Q, and
			// a worker thread restores previousRingerMode after two seconds.
			if(isRingerSilent())
			{
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				{
					showNotifications();
				}

				Thread thread = new Thread() {

					@Override
					public void run() {

						try {
							//Wait for 2 seconds before restoring the previous ringer mode
							sleep(2000L);
							
							// Runs off the main thread, so the sleep does not block the dialog.
							audioManager.setRingerMode(previousRingerMode);
							
						}
						catch(InterruptedException e) {
							Log.e("PopUp", "InterruptedException");
							Log.e("PopUp", Log.getStackTraceString(e));
							
							LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "PopUp", "onCreate(Bundle savedInstanceState)", e.getMessage());
						}
					}
				};

				thread.start();
			}
			else
			{
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				{
					showNotifications();
				}
			}

			// Marks the pop-up as showing; onDestroy sets it back to false.
			SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_POP_UP_ALREADY_THERE", "true");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_POP_UP_ALREADY_THERE", "false");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("PopUp", "onNewIntent()--starts");
		
		super.onNewIntent(intent);
		
		// Both the suicide and the ClosePopup extras just close the pop-up.
		if(intent.hasExtra("suicide"))
		{
    		Log.d("PopUp", "Pop will be finished now,..as SUICIDE has been received in the intent");
			Log.d("PopUp", "onNewIntent()--ends");
			
			
			clearAndFinish();
		}
		else if(intent.hasExtra("ClosePopup"))
		{
    		Log.d("PopUp", "Pop will be finished now,..as CLOSE_POPUP has been received in the intent");
			Log.d("PopUp", "onNewIntent()--ends");
			
			clearAndFinish();
		}
		else
		{
			// The type comes from the new intent but the counts add to the existing ones, e.g. 2
			// messages and then an intent with PlanningCount 1 give 2 and 1, so type 2.
			popUpType = intent.getIntExtra("popUp", 0);
		
			//Add the counts received in the new intent
			inboxCount += intent.getIntExtra("InboxCount", 0);
			planningCount += intent.getIntExtra("PlanningCount", 0);
			
			if(inboxCount > 0 && planningCount > 0)
			{
				// 2 - both message and planning
				popUpType = 2;
			}
			
			// Unlike onCreate, notifications here are posted on any platform version, and the
			// ringer is left alone.
			showNotifications();
			
			applyLanguage();
			
			Log.d("PopUp", "onNewIntent()--ends");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Checks the launching intent for a suicide extra before refreshing the content.
		if(getIntent().hasExtra("suicide"))
		{
			clearAndFinish();
		}
    	else{
    		applyLanguage();
    		finishIfDrivingToast();
    	}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.galdavik.activity.UPDATE_DIALOG"));
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop, pairing with the registration in onStart.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onStop();
	}
	
	/**
	 * Closes the pop-up when the stored ActivityID equals 128 and the stored driving toast value
	 * is 1 or 2 (ignoring case); otherwise it stays open.
	 */
	public void finishIfDrivingToast() {
		SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper.getInstance(getApplicationContext());
		String activityId = sharedPrefsWrapper
				.getString("ActivityID", null);
		Log.d("PopUp.java", "Current Running Activity id is : " + activityId);
		if (activityId.equalsIgnoreCase(String.valueOf(128))) {
			String show_driving = sharedPrefsWrapper
					.getString("TX_SMART_DRIVING_TOAST_MESSAGE", null);
			if (show_driving != null
					&& (show_driving.equalsIgnoreCase("1") || show_driving
							.equalsIgnoreCase("2"))) {
				clearAndFinish();
			}
		}
	}
}
