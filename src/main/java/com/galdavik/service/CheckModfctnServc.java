/*
 * Runs one background check per start request on the IntentService worker thread: it asks the
 * server whether messages or planning changed, alerts the user about new items, and then looks for
 * pending update messages that announce another app version. onHandleIntent drives the flow.
 * runModificationCheck calls getModificationAvailable and handles the reply or a closed session. A
 * successful reply goes to SyncServiceTask, whose counts feed alertUserPopUp2, which shows a
 * dialog, toast or notification and refreshes UI counters. checkVersionUpdateMessages then passes
 * unread special inbox messages through processSpecialInboxMessages, readMessageFromServer and
 * checkServerVersion to showUpdateDialog. The methods share the modificationBean and popUpIntent
 * fields, the counters, and many SharedPrefsWrapper keys.
 */
package com.galdavik.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.PopUp;
import com.galdavik.activity.R;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.activity.UpdateDialogActivity;
import com.galdavik.capture.CrashReportHandler;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AlarmController;
import com.galdavik.controller.AsyncTaskManager;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionError;
import com.galdavik.enums.SessionEvent;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Credential;
import com.galdavik.model.JobRecord;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Paging;
import com.galdavik.model.ScanRequest;
import com.galdavik.model.Step;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service2.SyncServiceTask;
import com.galdavik.task.ReadMessageTask;
import com.galdavik.task.TimestampTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;
import com.galdavik.utility.WebServiceSummaryLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs each start request on the single IntentService worker thread, so onHandleIntent never
 * overlaps with itself within this instance. UI work such as toasts is posted to the main looper.
 */
public class CheckModfctnServc extends IntentService {
	
	/**
	 * Tag used for logcat, LogUtility and WebServiceSummaryLogger entries throughout this class.
	 */
	private static final String TAG_CHK_MDFCTN_SER = "CheckModfctnServc";
	
	/*
	 * Class variables
	 */
	private int inboxCount;
	private int outboxCount;
	/**
	 * Set to the planning count from the last alert, or to the server offset in
	 * runModificationCheck. It is reset to zero at the start of each alertUserPopUp2.
	 */
	private int tripCount;
	/**
	 * Built in alertUserPopUp2 and reused by showNewMessageNotification and
	 * showPlanningNotification. Those two methods must only run after alertUserPopUp2 has filled
	 * this field.
	 */
	private Intent popUpIntent;
	private TimestampTask modificationRequest;
	/**
	 * Holds the last reply from getModificationAvailable. runModificationCheck gets the same
	 * object back as its serviceBean, so both names refer to one reply.
	 */
	private Paging modificationBean;
	private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;
	private androidx.localbroadcastmanager.content.LocalBroadcastManager dialogBroadcastManager;
	private Long lastUpdateTime = null;
	
	/**
	 * The name passed to the IntentService constructor is used to name its worker thread.
	 */
	public CheckModfctnServc() {
		super("CheckModfctnServc");
		Log.d("CheckModfctnServc", "constructor called");
	}	

	/**
	 * Returns null, so the service cannot be bound and runs only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Checks the server for modifications unless a sync task is running,
	 * alerts the user about new items and processes update messages.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// The whole check is skipped while any of the sync tasks 1, 2 or 3 tracked by
		// AsyncTaskManager is running. Only the skip is logged, and no alert or version check
		// happens on that run.
		if (!checkBackgroundTask2()) {
			
			// This replaces the default handler for every thread in the process, not only this
			// worker, and it does so again on every handled intent.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, this.getClass().toString()));
			
			LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
					TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					"OnHandleIntent called");
			
			LogUtility.logInfo(LogUtility.LogType.WEBSERVICE_DUMP,
					TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					"OnHandleIntent called");
			
			WebServiceSummaryLogger.logEntry(TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					"OnHandleIntent called");
			
			LogUtility.logError(LogUtility.LogType.DATA_USAGE,
					TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					Utility.buildAllAppDataUsage(getApplicationContext(), SessionEvent.NORMAL_DATA_USAGE.toString()));
			
			
			// Stored as the string "true" rather than a boolean, matching how the other keys in
			// this class are read back with getString.
			SharedPrefsWrapper.getInstance(getApplicationContext()).putString("IS_APP_OPEN", String.valueOf(true));
			Paging serviceBean = null;
			
			// Force loading of the AsyncTask class
			try 
			{
				Log.d(TAG_CHK_MDFCTN_SER,"android.os.AsyncTask will be loaded again..");
				// A ClassNotFoundException here is only logged, and the check continues.
				Class.forName("android.os.AsyncTask");
			} 
			catch (ClassNotFoundException e)
			{
				Log.d(TAG_CHK_MDFCTN_SER,e.getMessage());
				LogUtility.logError(LogUtility.LogType.EXCEPTION,
						TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"ClassNotFoundException:"+e.getMessage());
			}	
			
			final SharedPrefsWrapper sharedPreferences = SharedPrefsWrapper.getInstance(getApplicationContext());
			// Falls back to -1 when no LAST_UPDATE_TIME has been stored yet.
			if(sharedPreferences.getString(IntentKeys.LAST_UPDATE_TIME , null)!=null){ 
				lastUpdateTime = Long.valueOf(sharedPreferences.getString(IntentKeys.LAST_UPDATE_TIME , null));
			}else {
				lastUpdateTime = Long.valueOf("-1");
			}
			// Returns null both when the network call failed and when a session exception was
			// thrown during the call.
			serviceBean = runModificationCheck();
			
			if (serviceBean != null && serviceBean.isSuccess()) 
			{
				LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
						TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"CheckModification service call completed");
				
				LogUtility.logInfo(LogUtility.LogType.WEBSERVICE_DUMP,
						TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"CheckModification service call successfully completed");
				
				WebServiceSummaryLogger.logEntry(TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"CheckModification service call successfully completed");
				
				//Fetch the updates found by the modification call
				HashMap<String,Integer> successData = new SyncServiceTask(getApplicationContext(), serviceBean).fetchUpdates();
				
				// A null or empty map from fetchUpdates means nothing changed, so no popup, toast
				// or counter broadcast is sent.
				if (successData != null && successData.size() > 0)
				{
					alertUserPopUp2(successData);
				}
			} 
			else 
			{
				LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
						TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"CheckModification service call Failed.");
				
				WebServiceSummaryLogger.logEntry(TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"CheckModification service call Failed.");
				
			}
			
			// Runs whether the modification call succeeded or failed, so pending update messages
			// already in the database are still handled offline.
			checkVersionUpdateMessages();
		} 
		else 
		{
			LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
					TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					"checkBackgroundTask() returns true, action skipped ");
			
			LogUtility.logInfo(LogUtility.LogType.WEBSERVICE_DUMP,
					TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					"checkBackgroundTask() returns true, action skipped ");
			
			WebServiceSummaryLogger.logEntry(TAG_CHK_MDFCTN_SER,
					"onHandleIntent(Intent intent)", 
					"checkBackgroundTask() returns true, action skipped ");
		}
	}
	

	/**
	 * Calls the modification service and handles its result or a closed session.
	 */
	public Paging runModificationCheck()
	{
		// The method name in these log calls is left as written. The result is the same Paging
		// object held in modificationBean, or null.
		LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
				TAG_CHK_MDFCTN_SER,
				"onHandleIntent(Intent intent)", 
				"Check for modification service onStartCommand()");	
		
		Paging serviceBean = null;
		
		try {
		
		// Make a call to CheckModification(Msg+Planning) Service.
		serviceBean = getModificationAvailable();
		
		LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
				TAG_CHK_MDFCTN_SER,
				"onHandleIntent(Intent intent)", 
				"Completing Modification call...!!");				
		
		WebServiceSummaryLogger.logEntry(TAG_CHK_MDFCTN_SER,
				"onHandleIntent(Intent intent)", 
				"onStartCommanded(), CheckModification call Status = "+(serviceBean!=null?serviceBean.isSuccess():false));	
		
		// IS_LOGGED_IN is stored as a string. A missing key reads as "false", so
		// Utility.updateNotification is called on both success and null paths.
		final SharedPrefsWrapper sharedPreferences = SharedPrefsWrapper.getInstance(getApplicationContext());
		final String sharedPref = sharedPreferences.getString(IntentKeys.IS_LOGGED_IN, "false");
		boolean sharedPrefLogin = Boolean.parseBoolean(sharedPref);
		
			// A successful reply marks the app status as "true", records the message count, may
			// adjust tripCount, and queues buffered GPS coordinates for sending.
			if (serviceBean != null && serviceBean.isSuccess()) {
				sharedPreferences.putString("App_Status", "true");
				if(!sharedPrefLogin){
					Utility.updateNotification(TXSmartApp.getContext(),true);
				}
				// This value is overwritten by alertUserPopUp2 later in the same run if
				// fetchUpdates returns any data.
				inboxCount = serviceBean.getCount();
				// tripCount may still hold the value left by an earlier alertUserPopUp2; the retry
				// flag below follows this reply's planning count (offset) instead.
				if(tripCount > 0)
				{
					if (Utility.isFunctionBlocked(getApplicationContext(), 2)) 
					{
						// When function 2 is blocked, the leftover trip count is replaced by the
						// server's offset value.
						tripCount = serviceBean.getOffset();
					}
				}              		
				// Only a positive offset sets the retry flag. Nothing in this class sets it back,
				// so a zero offset leaves any earlier "true" in place.
				if(serviceBean.getOffset() > 0)
					sharedPreferences.putString("should_retry_planning", "true");
				
					Log.d(TAG_CHK_MDFCTN_SER, "Going to start service async task...");
					// Buffered coordinates are queued only after a successful reply, when the
					// server is known to be reachable.
					putBufferedCoordinates();
					
					LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
							TAG_CHK_MDFCTN_SER, 
							"onHandleIntent(Intent intent)",
							"Starting ServiceAsyncTask thread...!!!");	
			} else {
				LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
						TAG_CHK_MDFCTN_SER,
						"onHandleIntent(Intent intent)", 
						"Check for modification service call was not successful!");	
				
				// A null reply means getModificationAvailable caught a ServiceException or got no
				// body. The GPS service is restarted if it is stopped, so coordinates keep being
				// collected while offline.
				if (serviceBean == null) {
					LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
							TAG_CHK_MDFCTN_SER,
							"onHandleIntent(Intent intent)", 
							"Service bean is null");	
					Log.d(TAG_CHK_MDFCTN_SER, "CheckModfctnServcBean is null! So Buffering coordinates...");
					boolean isServiceRunning = !GPSService.isStopped();
					if (!isServiceRunning) {
						AlarmController.startGPSService2(getApplicationContext());
					}
					sharedPreferences.putString("App_Status", "true");
					if(!sharedPrefLogin)
					{
						Utility.updateNotification(TXSmartApp.getContext(),false);
					}
				} 
				else {
					LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
							TAG_CHK_MDFCTN_SER,
							"onHandleIntent(Intent intent)", 
							"Check for modification service call was not successful!");
					
					String message = "Got Error";
					// serviceBean and modificationBean are the same object here, so the null check
					// on serviceBean.getState() covers the modificationBean.getState() calls
					// below.
					if(serviceBean.getState() == null){
						message += ", but error is null";
					}
					else{
						// Each error part is appended only when present. For example, a code of 5
						// and a field of "x" give "Got Error, code = 5, field = x".
						if(modificationBean.getState().getErrorValue()!= null){
							message += ", value = " + modificationBean.getState().getErrorValue();
						}
						if(modificationBean.getState().getErrorCode()!= null){
							message += ", code = " + modificationBean.getState().getErrorCode();
						}
						if(modificationBean.getState().getErrorExplanation()!= null){
							message += ", explanation = " + modificationBean.getState().getErrorExplanation();
						}
						if(modificationBean.getState().getErrorField()!= null){
							message += ", field = " + modificationBean.getState().getErrorField();
						}
					}
					Log.d(TAG_CHK_MDFCTN_SER, message);
					LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,"onHandleIntent(Intent intent)",message);
				}
			}
		
		}
		catch(CodedException sessionClosedException)
		{
			LogUtility.logWarning(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER , "onStartCommanded()" , "Session closed!");
			LogUtility.logException(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, sessionClosedException);
			LogUtility.logError(LogUtility.LogType.EXCEPTION,
					TAG_CHK_MDFCTN_SER,
					"onStartCommanded()", 
					"SessionClosedException"+sessionClosedException.getMessage());
			
			Log.d(TAG_CHK_MDFCTN_SER,"Session closed reason is"+sessionClosedException.getErrorCode());
			// Only ERROR_SESSION_CLOSED and ERROR_SESSION_TIMEOUT lead to an action: a closed
			// session shuts the app down, and a timeout opens the session-close popup. Any other
			// code is only logged.
			SessionError sessionList = sessionClosedException.getErrorCode();
			if(sessionList.equals(SessionError.ERROR_SESSION_CLOSED))
			{
				Utility.shutDownApp2("CheckModfctnServc",getApplicationContext());
			}
			else if(sessionList.equals(SessionError.ERROR_SESSION_TIMEOUT))
			{
				Utility.startSessionClosePopUp2("CheckModfctnServc",getApplicationContext());
			}
		}
		// If the exception came from getModificationAvailable, serviceBean is still null. If it
		// came later, the reply is returned, and onHandleIntent may still treat it as a success.
		return serviceBean;
	}
	
	
	
	/**
	 * Method to know whether user has any task running before starting an action
	 * 
	 * @return true if one of the sync tasks is running
	 */
	private boolean checkBackgroundTask2()
	{		
		// The numbers 1, 2 and 3 identify the tasks registered in AsyncTaskManager. Any one of
		// them running makes this return true.
		AsyncTaskManager invocationTimeAsyncTask = AsyncTaskManager.getInstance();
		boolean asyncExists = invocationTimeAsyncTask.isTaskRunning(1);
		boolean asyncExistsOffline = invocationTimeAsyncTask.isTaskRunning(3);
		boolean asyncExists2 = invocationTimeAsyncTask.isTaskRunning(2);	
		return (asyncExists || asyncExistsOffline|| asyncExists2);
	}
	
	
	/**
	 * Method called when any update has been found
	 * 
	 * @param successData Hash map containing infromation like inbox count, trip count etc.
	 *  Depending on the information alertUser will be given 
	 */
	private void alertUserPopUp2(HashMap<String,Integer> successData)
	{
		LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
				TAG_CHK_MDFCTN_SER,
				"alertUserPopUp(HashMap<String,Integer> successData)", 
				"Alerting user (alertUserPopUp())");	
		Log.d(TAG_CHK_MDFCTN_SER,"Alert user through pop up / Toast");
		// The popup type stays 0 when neither count is positive. That case is filtered out by the
		// check on inboxCount and tripCount further down.
		int currentPopUpType = 0;
		// The counters are cleared first, so values left from runModificationCheck or an earlier
		// alert never leak into this alert.
		inboxCount = 0;
		tripCount = 0;
		
		if (successData != null && successData.size() > 0)
		{
			// Missing keys count as zero. outboxCount is read here but plays no part in choosing
			// the alert.
			inboxCount = ((successData.containsKey("INBOX_COUNT")) ? successData.get("INBOX_COUNT") : 0);
			tripCount = ((successData.containsKey("TRIP_COUNT")) ? successData.get("TRIP_COUNT") : 0);
			outboxCount = ((successData.containsKey("OUTBOX_COUNT")) ? successData.get("OUTBOX_COUNT") : 0);
		}
		
		LogUtility.logInfo(LogUtility.LogType.GENERAL,TAG_CHK_MDFCTN_SER,"alertUserPopUp(HashMap<String,Integer> successData)","alertUserPopUp(HashMap<String,Integer> "
				+ "successData) InboxMessageCount:"+this.inboxCount+"TripCount:"+this.tripCount);
		
		String notificationText = null;
		
		// NEW_TASK is needed because the activity is started from a service context, not from an
		// activity.
		popUpIntent = new Intent(getApplicationContext(), PopUp.class);
	    popUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popUpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		String planningText = "";
		
		// Type 2 means both counts are positive, type 0 means messages only, and type 1 means
		// planning only. For example, inbox 3 and trip 0 give type 0 with only the InboxCount
		// extra set.
		if(this.inboxCount > 0 && this.tripCount > 0)
		{
			currentPopUpType = 2;
			popUpIntent.putExtra("popUp", 2);
			popUpIntent.putExtra("InboxCount", this.inboxCount);
			popUpIntent.putExtra("PlanningCount", this.tripCount);
		}else if (this.inboxCount > 0) {
			currentPopUpType = 0;
			popUpIntent.putExtra("popUp", 0);
			popUpIntent.putExtra("InboxCount", this.inboxCount);
		}
		else if (this.tripCount > 0) {
			currentPopUpType = 1;
			popUpIntent.putExtra("popUp", 1);
			popUpIntent.putExtra("PlanningCount", this.tripCount);
		}	
		
		// Nothing is shown unless at least one count is positive, but the counter broadcast at the
		// end is still sent.
		if(this.inboxCount > 0 || this.tripCount > 0){
			String intentString = "android.intent.action.PopUpBroadCast";
			popUpIntent.setAction(intentString);
			
			Resources res  = getResources();
			
			// The placeholders in the string resources are replaced with the counts. For example,
			// 3 messages and 2 planning changes turn the type 2 text's [[MESSAGECOUNT]] into 3 and
			// [[TRIPCOUNT]] into 2.
			switch (currentPopUpType) {
			case 0:
				  planningText =res.getString(R.string.you_currently_have_x_new_message_inbox).replace("[[MESSAGECOUNT]]", String.valueOf(inboxCount));
				break;
			case 1:
					String tempText = res.getString(R.string.You_currently_have_x_changed_items_in_planning).replace("[[TRIPCOUNT]]", String.valueOf(tripCount));		
					planningText = tempText;
				
				break;
			case 2:
				planningText = res.getString(R.string.You_have_x_new_message_x_planning_chages);
				planningText= planningText.replace("[[MESSAGECOUNT]]", String.valueOf(inboxCount));
				planningText= planningText.replace("[[TRIPCOUNT]]", String.valueOf(tripCount));
				break;
			default:
				break;
			}
			
			
			notificationText = planningText;
			final SharedPrefsWrapper sharedPreferences = SharedPrefsWrapper.getInstance(getApplicationContext());
			final String activityId = sharedPreferences.getString("ActivityID", null);
			LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, 
					TAG_CHK_MDFCTN_SER, " alertUserPopUp(HashMap<String,Integer> successData)","Current Running Activity id is : "+activityId);
			Log.d(TAG_CHK_MDFCTN_SER, "Current Running Activity id is : "+activityId);
			// When the stored ActivityID equals "128", the TX_SMART_DRIVING_TOAST_MESSAGE
			// preference picks the alert style: "0" shows the popup, "1" shows a toast with beep,
			// and "2" shows a toast without beep. Any other non-null value shows nothing.
			if (String.valueOf(128).equalsIgnoreCase(activityId)) {
				final String toastMessage = sharedPreferences.getString("TX_SMART_DRIVING_TOAST_MESSAGE", null);
				if (toastMessage != null) {
					if (toastMessage.equalsIgnoreCase("0")) {
						LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,
						"alertUserPopUp(HashMap<String,Integer> successData)",
						"Show notification Dialog, TX_SMART_DRIVING_TOAST_MESSAGE = 0");
						closeUpdateDialog();
						startActivity(popUpIntent);
					}
					else if(toastMessage.equalsIgnoreCase("1"))
					{
						LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,
						"alertUserPopUp(HashMap<String,Integer> successData)",
						"Show notification TOAST & BEEP, TX_SMART_DRIVING_TOAST_MESSAGE = 1");
						showToast(notificationText, true);
					}
					else if(toastMessage.equalsIgnoreCase("2"))
					{
						LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,
						"alertUserPopUp(HashMap<String,Integer> successData)",
						"Show notification TOAST without beep,  TX_SMART_DRIVING_TOAST_MESSAGE = 2 ");
						showToast(notificationText, false);
					}
				} else 
				{
					// A missing preference falls back to the popup dialog, as for "0".
					LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,
							"alertUserPopUp(HashMap<String,Integer> successData)",
							"TX_SMART_DRIVING_TOAST_MESSAGE = Null or Not available, Show notification Dialog");
					closeUpdateDialog();
					startActivity(popUpIntent);
				}
			} else {
				/*
				 * Current activity is not Driving ,Show notification Dialog
				 */
				closeUpdateDialog();
				// Below Android Q the popup activity is started directly from the background. On Q
				// and later, notifications that wrap the same popUpIntent are posted instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					startActivity(popUpIntent);
				} else {
					switch (currentPopUpType) {
						case 0:
							showNewMessageNotification();
							break;
						case 1:
							showPlanningNotification();
							break;
						case 2:
							// With both counts positive, the planning notification is left out
							// while function 2 is blocked, but the message notification is always
							// posted.
							if(!Utility.isFunctionBlocked(getApplicationContext(), 2))
							{
								showPlanningNotification();
							}
							showNewMessageNotification();
							break;
						default:
							break;
					}
				}
				LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,
						"alertUserPopUp(HashMap<String,Integer> successData)",
						"Current activity is not Driving ,Show notification Dialog");
			}
		}
		
		
		/*
		 * Notify the UI to update the counters
		 */
		broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()); 
		// The UI is told to refresh its counters on every call, even when no alert was shown.
		Intent intentForUpdateUI = new Intent("com.galdavik.activity.UPDATE_COUNTER");		
		intentForUpdateUI.putExtra("result", "timeforupdateui");       
		//Send intent for Update UI for inbox and planning
		broadcastManager.sendBroadcast(intentForUpdateUI);
	}

    /**
     * Every special message is reported as read and marked read locally, but only the last
     * message's description is kept as the version text. readMessageFromServer is called once for
     * the whole batch.
     */
    private void processSpecialInboxMessages(List<Step> messages) 
    {
		if(messages != null && messages.size() > 0)
		{
			String serverVersion = "";
			// For example, with three pending update messages, three read commands are queued and
			// the third description is passed to checkServerVersion.
			for(Step inboxBean : messages)
			{
				Log.d("APP_UPDATE_TAG", "InboxCaller Special command found in Inbox message: ");
				// The read state is queued for the server and also written to the local database,
				// so the same message is not picked up by checkVersionUpdateMessages again.
				Utility.queueStateMessageForSync(ServiceCommand.readMessage, String.valueOf(inboxBean.getSequence()), 1, getApplicationContext());
				DatabaseHelper.getInstance(getApplicationContext()).markInboxMessageRead(inboxBean.getSequence());
				
				/*
				 * Everytime we read a new message, we will replace the serverVersionNumber with
				 * latest available
				 */
				serverVersion = inboxBean.getDescription();
			}
			
			// The version check only happens if the server read succeeded. Otherwise the messages
			// stay marked read locally, and no update dialog is shown for them.
			if(readMessageFromServer())	// Start read
			{
				checkServerVersion(serverVersion);	//Then handle the latest content
			}
		}
	}

	/**
	 * Queues the buffered coordinates for sending if the database holds any.
	 */
	private void putBufferedCoordinates() {
		Log.d(TAG_CHK_MDFCTN_SER, "PutBufferedCoordinatesIntoUserAction method starts");
		DatabaseHelper dbHelper  = DatabaseHelper.getInstance(getApplicationContext());
		// When the database holds no buffered coordinates, no send command is queued.
		if(dbHelper.hasBufferedCoordinates()) {
			LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER, "putBufferedCoordinatesIntoUserAction()",
					"Putting buffer coordinates");
			Log.d(TAG_CHK_MDFCTN_SER, "There are some buffered coordinates in database.");
			sendBufferedCoordinates();
		}
		
		Log.d(TAG_CHK_MDFCTN_SER, "PutBufferedCoordinatesIntoUserAction method ends");
	}
	
	/**
	 * Queues one send command for each batch of up to 12 buffered coordinates.
	 */
	private void sendBufferedCoordinates() {
		int disNumberOfCoords = 0;
		DatabaseHelper dbHelper  = DatabaseHelper.getInstance(getApplicationContext());
		
		//Get the number of buffered coordinates
		disNumberOfCoords = dbHelper.getBufferedGpsCoordinateCount();
		Log.d(TAG_CHK_MDFCTN_SER,"Number of coordinates for sending " + disNumberOfCoords);
		
		// One sendBufferedCoord command is queued per batch of 12. For example, 30 coordinates
		// leave 18 and then 6 after two loop commands, and the remainder adds a third command.
		while(disNumberOfCoords >= 12) {		
			Utility.queueStateMessage(ServiceCommand.sendBufferedCoord, null, 0, getApplicationContext());
			disNumberOfCoords -= 12;
		}
		
		// After the loop the count is below 12, so this queues one more command only for a
		// non-zero remainder. A count of exactly 24 queues two commands and no extra one.
		if(disNumberOfCoords != 0 && disNumberOfCoords < 12) {					
			Utility.queueStateMessage(ServiceCommand.sendBufferedCoord, null, 0, getApplicationContext());
		}
	}
	
	/**
	 * Builds a TimestampTask request, optionally with the current position, sends it, and logs
	 * either the error state or the message and planning values of the reply.
	 */
	private Paging getModificationAvailable() 
	{	
		
		LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
				TAG_CHK_MDFCTN_SER,
				"getModificationAvailableService()", 
				"Calling for Modification service..!!");	
		
		// A new request is built on every call, so a position from an earlier run is never reused.
		modificationRequest = new TimestampTask(getApplicationContext());
		final SharedPrefsWrapper sharedPreferences  = SharedPrefsWrapper.getInstance(getApplicationContext());
		String sharedPref = sharedPreferences.getString(IntentKeys.IS_LOGGED_IN , "false");
		// A position is attached only when function 0 is not blocked and either function 1 is not
		// blocked or the user is not logged in. Min text is the latitude and max text the
		// longitude. Both must be non-zero, or the request is sent without a position.
		if(!Utility.isFunctionBlocked(getApplicationContext(), 0) && (!Utility.isFunctionBlocked(getApplicationContext(), 1) 
				|| !"true".equalsIgnoreCase(sharedPref)))
		{
			// Both coordinates are text strings from GPSController and are parsed with
			// Double.valueOf only after the non-zero check.
			NumericRange numericRange = GPSController.getInstance().getCoordinates();
			String latitude = numericRange.getMinText();
			String longitude = numericRange.getMaxText();
			if (Utility.isNonZero(latitude) && Utility.isNonZero(longitude)) 
			{
				Log.d(TAG_CHK_MDFCTN_SER,"Latitude: " + latitude + " - Longitude: " + longitude);
				modificationRequest.setLatitude(Double.valueOf(latitude));
				modificationRequest.setLongitude(Double.valueOf(longitude));
			}
		}
		try 
		{
			// If this throws ServiceException, the method returns null.
			modificationBean = null;
			// The field is cleared first so that a thrown ServiceException leaves null rather than
			// the reply from an earlier run, which runModificationCheck also reads.
			modificationBean = modificationRequest.showUnidentifiedError();
			// A non-null state is treated as an error report and only logged. The reply is still
			// returned, and runModificationCheck decides on isSuccess.
			if (modificationBean != null && modificationBean.getState()!=null) 
			{
				String message = "Got Error";
				if(modificationBean.getState().getErrorValue() != null){
					message += ", value = " + modificationBean.getState().getErrorValue();
				}
				if(modificationBean.getState().getErrorCode() != null){
					message += ", code = " + modificationBean.getState().getErrorCode();
				}
				if(modificationBean.getState().getErrorExplanation() != null){
					message += ", explanation = " + modificationBean.getState().getErrorExplanation();
				}
				if(modificationBean.getState().getErrorField() != null){
					message += ", field = " + modificationBean.getState().getErrorField();
				}
				Log.d(TAG_CHK_MDFCTN_SER, message);
				LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,"getModificationAvailableService()",message);
			} 
			else 
			{
				// getCount is logged as the message value and getOffset as the planning value, the
				// same fields runModificationCheck uses for inboxCount and the retry flag.
				LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER,"getModificationAvailableService()",
						(modificationBean!=null?"isMessage:"+modificationBean.getCount()+"isPlanning="+modificationBean.getOffset():"check for modification service bean is null"));
				Log.d(TAG_CHK_MDFCTN_SER,
						(modificationBean!=null?"isMessage="+modificationBean.getCount()+"isPlanning="+modificationBean.getOffset():"check for modification service bean is null"));
			}
		} 
		catch (ServiceException networkException) 
		{
			// Network failures are only logged. The caller sees the null return and takes its
			// offline path.
			LogUtility.logWarning(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG_CHK_MDFCTN_SER , "onStartCommanded()" , "NetworkException occured");
			LogUtility.logException(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, networkException);
			LogUtility.logError(LogUtility.LogType.EXCEPTION,
					TAG_CHK_MDFCTN_SER,
					"getModificationAvailableService()", 
					"NetworkException"+networkException.getMessage());
		}
		// Returns the shared field, so the caller and this class see the same reply object.
		return modificationBean;
	}



    /**
     * Posts a notification with ID 1234 that opens the popup activity with the extras set by
     * alertUserPopUp2.
     */
    private void showNewMessageNotification()
	{
		Intent notificationIntent = popUpIntent;
		// Request code 0 keeps this PendingIntent apart from the planning one, which uses code 1.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one. FLAG_IMMUTABLE is required
		// for PendingIntents on newer Android versions.
		PendingIntent pendingIntent = PendingIntent.getActivity(TXSmartApp.getContext(), 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationData notificationData = new NotificationData();
		notificationData.setSmallIcon(R.drawable.application_icon);
		notificationData.setTitle(TXSmartApp.getContext().getResources().getString(R.string.newmessage));
		notificationData.setText(TXSmartApp.getContext().getResources().getString(R.string.newmessage));
		notificationData.setContentIntent(pendingIntent);
		// Distinct IDs 1234 and 1235 let the message and planning notifications appear together
		// for popup type 2 instead of replacing each other.
		notificationData.setNotificationId(1234);

		DefaultNotificationHelper.getInstance().showNotificationDefault(TXSmartApp.getContext(), notificationData, true);

	}

    /**
     * Same as the message notification, but with planning text, request code 1 and ID 1235.
     */
    private void showPlanningNotification() {
		Intent notificationIntent = popUpIntent;

		 PendingIntent pendingIntent = PendingIntent.getActivity(TXSmartApp.getContext(), 1,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationData notificationData = new NotificationData();
		notificationData.setSmallIcon(R.drawable.application_icon);
		notificationData.setTitle(this.getResources().getString(R.string.planningnotfctn_ticketext));
		notificationData.setText(this.getResources().getString(R.string.planningnotfctn_ticketext));
		notificationData.setContentIntent(pendingIntent);
		notificationData.setNotificationId(1235);

		DefaultNotificationHelper.getInstance().showNotificationDefault(getApplicationContext(), notificationData, true);
	}
 
    /**
     * Tells any open update dialog, through a local broadcast, to close before a new popup or
     * notification is shown, so the two do not stack.
     */
    private void closeUpdateDialog()
    {
    	  dialogBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()); 
  		Intent intentForDialog = new Intent("com.galdavik.activity.UPDATE_DIALOG");		
  		intentForDialog.putExtra("result", "timeforclosedialog");       
  		//Send intent to close the update dialog
  		dialogBroadcastManager.sendBroadcast(intentForDialog);
    }
    /**
     * Called on the main thread from showToast. It plays the default notification sound and
     * vibrates, each controlled by a preference.
     */
    private void playBeep2() {
		Log.d(TAG_CHK_MDFCTN_SER,"Start Playing beep...");
		SharedPrefsWrapper sharedPreferences = SharedPrefsWrapper.getInstance(getApplicationContext());
		// The beep defaults to on and vibration to off when the preferences are missing.
		boolean playBeep =Boolean.parseBoolean(sharedPreferences.getString("preferences_play_beep", String.valueOf(true))); 
		boolean vibrate =Boolean.parseBoolean(sharedPreferences.getString("preferences_vibrate", String.valueOf(false)));
		if(playBeep)
		{
			MediaPlayer mediaPlayer = new MediaPlayer();
		    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    
		    try {
		    	mediaPlayer.setVolume(1f, 1f); 
		    	mediaPlayer
					.setDataSource(
								getApplicationContext(), notification);			
		    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
		    	// prepare is synchronous, so start below runs only on a fully prepared player.
		    	mediaPlayer.prepare();
		    	// The player releases itself when playback ends, since no reference to it is kept
		    	// after this method.
		    	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    		  @Override
		    		  public void onCompletion(MediaPlayer mp) {
		    	            mp.release(); 
		    	    }  
		    	});

		    	  Log.d(TAG_CHK_MDFCTN_SER,"prepare beep sound...");
		    } catch (IOException e) {
		    	Log.d(TAG_CHK_MDFCTN_SER,e.getMessage());
			    Log.d(TAG_CHK_MDFCTN_SER,"ERROR in preparing beep sound");
			    LogUtility.logError(LogUtility.LogType.EXCEPTION,
						TAG_CHK_MDFCTN_SER,
						"playBeep()", 
						"IOException:"+e.getMessage());
			    // On a failed setup the player is released and set to null, so the check below
			    // skips start.
			    mediaPlayer.release();
			    mediaPlayer = null;
		    }
		    
		    if(mediaPlayer != null)
		    {
		    	Log.d(TAG_CHK_MDFCTN_SER,"Beep Enable Playing Beep...");
			    mediaPlayer.start();
		    }
		    else
		    {
		    	Log.d(TAG_CHK_MDFCTN_SER,"mediaPlayer is null");
		    }
		}
		
		if(vibrate)
		{
			Log.d(TAG_CHK_MDFCTN_SER,"Vibrate Enable Playing Beep...");
			Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200);
		}
		
	}
    
    /**
     * Collects unread update messages from the local inbox and hands them on for reading and
     * version comparison. An empty result makes processSpecialInboxMessages do nothing.
     */
    private void checkVersionUpdateMessages() {
    	/*
    	 * Get Inbox messages from database
    	 */
    	final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
    	List<Step> stepList2 = databaseHelper.getInboxMessages(false,null);
        List<Step> stepList = new ArrayList<Step>();	
        if(stepList2!=null && stepList2.size()>0){
		// Only messages whose description Utility.isSpecialMessageUpdate accepts and whose
		// isCompleted value is 0 are taken.
		for(Step bean : stepList2)
		{
			/*
			 * Find out the Update special message and
			 * whose state of read is 0. (Yet to executed)
			 */
			if(Utility.isSpecialMessageUpdate(bean.getDescription()) && bean.isCompleted() == 0)
			{
				stepList.add(bean);
				Log.i("APP_UPDATE_TAG", "class: CheckModficationService method:checkVersionUpdateMesssges() status: Update special message found");
			}
		}
        }
		// Called even with an empty list, which processSpecialInboxMessages ignores.
		processSpecialInboxMessages(stepList);
	}
    
    
	
	/**
	 * Sends the queued read state for the current user action to the server with backoff. It
	 * returns true only for a non-null successful response.
	 */
	private boolean readMessageFromServer() {
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());		
		// The job record comes from the database's current user action and is passed unchanged to
		// the task.
		JobRecord jobRecord = databaseHelper.getUserAction();

		ReadMessageTask readMessageTask = new ReadMessageTask(getApplicationContext(), jobRecord);
		
		try {
			// The response is cast to ScanRequest, and a null response falls through to the false
			// return.
			ScanRequest response = (ScanRequest) readMessageTask.performActionWithBackoff();	// Read the message !!!
			if (response != null && response.isSuccess()) {
				Log.i("APP_UPDATE_TAG", "class: CheckModficationService method:readMessageServerCall() status: successfulluy read");
				return true;		
			}
			
		} catch(ServiceException exception) {
			exception.printStackTrace();
			Log.i("APP_UPDATE_TAG", "class: CheckModficationService method:readMessageServerCall() status: Exception"+exception.getMessage());
			return false;
		} catch (CodedException sessionClosedException) {
			sessionClosedException.printStackTrace();
			Log.i("APP_UPDATE_TAG", "class: CheckModficationService method:readMessageServerCall() status: Exception"+sessionClosedException.getMessage());
			return false;
		}
		
		// Reached when the response is null or reports no success.
		return false;
	}
	
	/**
	 * Parses the update message and compares its version with the installed one. A higher server
	 * version stores REMOTE_DOWNGRADE false and opens the dialog, and a lower one stores true and
	 * opens the dialog. An equal version stores false, and no dialog is shown.
	 */
	private void checkServerVersion(String message) 
	{
		Log.i("APP_UPDATE_TAG", "CheckModificationService : message :"+message);
		// The message is the description of the last special message. A result of null means it
		// could not be parsed, and only a log line follows.
		Credential updateBean = Utility.parseSpecialMessageUpdate(message);
		final SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		String currentVersion = Utility.getAppVersionName(getApplicationContext());
		
		if(updateBean != null)
		{
			/*
			 * Compare Current version server to the currentversion of the app
			 */
			String serverVersion = updateBean.getSource();
			// Without a server version nothing is compared, and REMOTE_DOWNGRADE keeps its earlier
			// value.
			if(serverVersion == null){
				Log.i("APP_UPDATE_TAG", "CheckModficationService No Updates, serverVersion is Null  ");
				return;
			}
			
			// isVersionNewer is tried in both orders. When neither order is newer, the versions
			// count as equal.
			if(Utility.isVersionNewer(serverVersion,currentVersion))
			{
				/*
				 * Upgrade here
				 */
				Log.i("APP_UPDATE_TAG", "CheckModificationService : UPGRADE : New Updates On server "+"Version Server :["+serverVersion+"] to "+"currentVersion :["+currentVersion+"]");
				prefs.putBoolean("REMOTE_DOWNGRADE", false);
				Log.i("APP_UPDATE_TAG","CheckModificationService REMOTE_DOWNGRADE : true");
				   //update process 
					showUpdateDialog(updateBean);
			}else if(Utility.isVersionNewer(currentVersion,serverVersion))
			{
				/*
				 * Downgrade
				 */
				Log.i("APP_UPDATE_TAG", "CheckModificationService : DOWNGRADE : New Updates On server "+"Version Server :["+serverVersion+"] to "+"currentVersion :["+currentVersion+"]");
				// true marks the update as a move to an older version for the update flow that
				// reads this key.
				prefs.putBoolean("REMOTE_DOWNGRADE", true);
				Log.i("APP_UPDATE_TAG","CheckModificationService REMOTE_DOWNGRADE : true");
				//update process
				showUpdateDialog(updateBean);
			}
			else
			{
				// Equal versions reset the flag, so a stale true from an earlier downgrade message
				// is cleared.
				prefs.putBoolean("REMOTE_DOWNGRADE", false);
				Log.i("APP_UPDATE_TAG", "CheckModficationService No Updates : Version Server :["+serverVersion+"] currentVersion :["+currentVersion+"]");
				/*
				 * No upgrade needed
				 */
			}
			Log.i("APP_UPDATE_TAG", "CheckModficationService ; Version Server :["+serverVersion+"] currentVersion :["+currentVersion+"]");
		}else 
		{
			Log.i("APP_UPDATE_TAG", "CheckModficationService updateBean Null Message :"+message);	
		}
		
	}
	/**
	 * Records whether HomeActivity is on top, then opens UpdateDialogActivity only for a valid URL
	 * taken from the update message.
	 */
	public void showUpdateDialog(Credential updateBean)
	{
		final SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		ComponentName componentTopActivity = Utility.getTopActivity(getApplicationContext());
		
		ComponentName basicSettingForegroundActivty = new ComponentName(HomeActivity.class.getPackage().getName(), HomeActivity.class.getName());
		// This flag is set whenever HomeActivity is on top, even if the URL below turns out to be
		// invalid and no dialog opens.
		if(basicSettingForegroundActivty.equals(componentTopActivity)){
			prefs.putBoolean("IS_LATER_SELECTED_HOME_ACTIVITY",true);
		}
		// The download URL comes from getValue, while checkServerVersion took the version from
		// getSource.
		String url = updateBean.getValue();
		// An invalid or missing URL only writes a log line. No preference is changed, and no
		// dialog opens.
		if(url != null && Utility.isValidUrl(url)){
			
			Log.i("APP_UPDATE_TAG", "Dialog URL valid URL : "+url);
			Log.i("APP_UPDATE_TAG", "Show Dialog "+url);
			prefs.putString("REMOTE_UPDATE_URL", url);
			prefs.putBoolean("IS_LATER_SELECTED",true);
			Intent dialogIntent = new Intent(getApplicationContext(),UpdateDialogActivity.class);
			// NEW_TASK is needed to start an activity from a service context.
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(dialogIntent);
			
		}else {
			Log.i("APP_UPDATE_TAG", "Dialog URL null or Invalid URL :"+url);
		}
	}
	
	
	/**
	 * Toasts need a thread with a Looper. The worker thread of onHandleIntent ends after the
	 * intent is handled, so the toast and the optional beep are posted to the main looper.
	 */
	void showToast(final String message,final boolean doBeep)
	{
		
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(doBeep)
					playBeep2();
				Toast.makeText(
						getApplicationContext(),message, Toast.LENGTH_LONG).show();
				
			}
		});
	}
	
	
	/**
	 * Runs after onHandleIntent returns and the service stops itself. Only a log entry is written
	 * here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG_CHK_MDFCTN_SER, "Inside onDestroy");
		LogUtility.logInfo(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
				TAG_CHK_MDFCTN_SER,
				"onDestroy()", 
				"Check for Modification Service is getting destroyed!");
	}

}
