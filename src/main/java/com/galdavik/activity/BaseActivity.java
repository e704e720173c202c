package com.galdavik.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.broadcastReceiver.ActivityChangeReceiver;
import com.galdavik.capture.BaseActivityHandler;
import com.galdavik.capture.CrashReportHandler;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AlarmController;
import com.galdavik.controller.AsyncTaskManager;
import com.galdavik.controller.PermissionController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionError;
import com.galdavik.enums.SessionEvent;
import com.galdavik.exception.CodedException;
import com.galdavik.model.Product2;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.CheckModfctnServc;
import com.galdavik.service2.TaskCallback;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.AppViewHolder;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;
import com.galdavik.utility.ValueHolder;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends Activity implements View.OnClickListener ,TaskCallback{
	private final String tag = BaseActivity.class.getName();
	private static Activity currentActivity = null;
	private static BaseActivity listenerOwner = null;
	protected io.reactivex.disposables.CompositeDisposable resourceManager;
	protected BaseActivityHandler appState;
	public static ProgressDialog progressDialog;
	public static String userName;
	public static String userPassword;
	
	private float fontScale = 1.0f;

	// consumes every touch event it receives
	protected View.OnTouchListener touchBlocker = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Returning true means the view's own onTouchEvent never runs, so its clicks and
			// long-clicks never fire.
			return true;
		}
	};
	
	// implementation of abstract method from TaskCallback interface
	@Override
	public void onComplete() {
		// do nothing here, implement this method in
		// respective activity class for getting the callback
	};
	
	@Subscribe
	public void handleServerResponseData(final ValueHolder responseData) {
		// default implementation not required,
		// subclasses will handle this as per their need. If any other activity then must implement it
	}
	
	public static void setCurrentActivity(Activity currentActivity){
		BaseActivity.currentActivity = currentActivity;
	}
	
	// the app is in background when the top task belongs to another package
	public static boolean isAppInBackground(Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
	    return !runningTaskInfo.isEmpty() && !runningTaskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * This method saves the trip information to database for later use.
	 * The mileage and trailer values are inserted into the database first
	 * using insertMileageAndTrailerInfoAtPlace, then the activity is stored
	 * together with the id of that record.
	 * 
	 * @param activityId
	 *            Id of the activity that is stored with the trip record
	 * @param mileageValue
	 *            Current mileage at the time of ActivityId
	 * @param place
	 *            Place of this activity
	 * @return Id returned by insertStartActionInfo
	 */
	public long saveTripData(final String activityId, final String mileageValue,
			final String place) {
		final SharedPrefsWrapper prefs = SharedPrefsWrapper
				.getInstance(getApplicationContext());
		
		Integer mileage = null;
		// A null or empty mileage is stored as null. Any other text must parse as an int, or
		// valueOf throws NumberFormatException before either insert runs.
		if (mileageValue != null && !mileageValue.equals("")) {
			mileage = Integer.valueOf(mileageValue);
		}

		final String trailerValue = prefs
				.getString("TrailerValueToSend", null);
		final String vehicleType = prefs.getString("IdentifierVehicleType", null);
		final DatabaseHelper dbHelper = DatabaseHelper
				.getInstance(getApplicationContext());
		
		// inserts mileage and trailer value into database for later use
		final long tripRecordId = dbHelper.insertMileageAndTrailerInfoAtPlace(mileage, trailerValue, vehicleType, place);

		// store activity with tripRecordId and place to database for later
		// use when sending trip info to back end
		final long tripId = dbHelper.insertStartActionInfo(activityId,
				tripRecordId);

		// The driving flag is true only when activityId is exactly "128". activityId must not be
		// null here.
		broadcastActivityChange(activityId.equals(String.valueOf(128)), activityId);
		
		return tripId;
	}

	/**
	 * This method will check for the existence of given value in list of
	 * Product2 object ,
	 * 
	 * @param products
	 *            List of Product2 object containing a list of subview as well
	 * @param value
	 *            Key of Product2 which needs to be discovered
	 * @return String A String Representation of key. If key is not present in
	 *         List the same value will be returned
	 */
	public String findValueInList(final List<Product2> products,
			final String value) {
		// Returns the product name of the first product, in list order, whose sub-items contain
		// value.
		if (products != null && products.size() > 0) {
			// check if any subsets are available in product2 object and
			// corresponding keys are present in list of string
			// representing keys
			for (Product2 product : products) {
				final List<String> currentKeys = product.getSubItems();
				if (currentKeys != null && currentKeys.size() > 0) {
					for (String currentKey : currentKeys) {
						if (currentKey.equals(value)) {
							return product.getProductName();
						}
					}
				}
			}
		}
		// Also reached for a null or empty list and when nothing matches. A null value is returned
		// unchanged.
		return value;
	}

	protected void showErrorDialog(final Context pContext, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void notifyMessage(ServiceCommand pMessageId,
			final String pMessageStr, int newMsgIndicator) {
		// Called first so the sync controller has a responder before the message is queued.
		getSessionManager(getApplicationContext());
		Utility.queueStateMessage(pMessageId, pMessageStr, newMsgIndicator,
				getApplicationContext());
	}
	
	public void notifyMessageWithExtra(ServiceCommand pMessageId, final String pMessageStr, int newMsgIndicator, final String extraMsg)
	{
		// Same as notifyMessage: the responder is attached before queueing.
		getSessionManager(getApplicationContext());
		Utility.queueStateMessageWithDate(pMessageId, pMessageStr, newMsgIndicator, getApplicationContext(), extraMsg);
	}

	protected void handleSessionError(final CodedException ex) {
		// Error codes other than closed and timeout are ignored.
		if (ex.getErrorCode().equals(SessionError.ERROR_SESSION_CLOSED)) {
			Utility.sendAppKillerMessage(appState);
		} else if (ex.getErrorCode().equals(SessionError.ERROR_SESSION_TIMEOUT)) {
			final Intent intent = new Intent(getApplicationContext(),
					SessionClosedPopUp.class);
			// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from firing on this activity, so
			// opening the pop-up does not set APP_LIVE_KEY to "false".
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		}
	}

	protected void setLanguage(String lang) {
		Locale locale = new Locale(lang);
		// This changes the default locale for the whole process, not just this activity.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	protected void saveCurrentMode(String currentMode, int currentmodeIndex) {
		SharedPrefsWrapper pref = SharedPrefsWrapper
				.getInstance(getApplicationContext());
		pref.putString("Current Mode", currentMode);
		pref.putString("CurrentModeIndex",
				String.valueOf(currentmodeIndex));
	}

	// This function will broadcast every time user start or stop a activity
	public void broadcastActivityChange(boolean isdriving, String activityId) {

		Log.d("Base Activity", "sending Broadcast...");

		Intent intent = new Intent(getApplicationContext(),
				ActivityChangeReceiver.class);
		// LocalBroadcastManager matches receivers by this action through their IntentFilter, not
		// by the component class given above.
		intent.setAction("com.galdavik.broadcastReceiver.ActivityChangeReceiver");
		intent.putExtra("IsDriving", isdriving);
		intent.putExtra("isOnline", isNetworkConnected());
		intent.putExtra("ActivityId", activityId);

		// The listener is set before sending so it is in place when the receiver runs.
		// LocalBroadcastManager delivers on the main thread after this method returns.
		AppViewHolder.getInstance(getApplicationContext())
				.setActivityChangeListener(this);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	public boolean isSyncTaskRunning(final int taskId) {
		if (AsyncTaskManager.getInstance().isTaskRunning(taskId)) {
			return true;
		}

		return false;
	}

	// checking if session has been closed
	public boolean handleSessionClosed(final ValueHolder oValueHolder) {
		boolean sessionTimeOutException = false;
		// Any CodedException value counts and makes this return true, whatever its error code.
		// handleSessionError acts only on the closed and timeout codes.
		if (oValueHolder != null && oValueHolder.getValue() != null && oValueHolder.getValue() instanceof CodedException) {
			final CodedException oSessionClosedException = (CodedException) oValueHolder.getValue();
			if (oSessionClosedException != null) {
				sessionTimeOutException = true;
				// cancel all pending running tasks
				AsyncTaskManager.getInstance().cancelRunningTasks();
				// when session is closed this method performed appropriate
				// action depending on type of errorCode in SessionClosedException
				handleSessionError(oSessionClosedException);
				LogUtility.logInfo(LogUtility.LogType.GENERAL, tag,

				"isSessionClosed(ResponseData responseData)",

				"SessionClosedException: " + oSessionClosedException.getMessage());
			}
		}

		return sessionTimeOutException;
	}
	

	public boolean showTagMessage(String shipmentTagMessage,
			String packageTagMessage, int packageTagIndex,
			int shipmentTagIndex) {
		// More than one entry in either list takes precedence and shows the generic text. Example:
		// package 1, shipment 1 shows only packageTagMessage; package 0, shipment 3 shows the
		// generic text. Returns false when both are 0 or below.
		if (packageTagIndex > 1 || shipmentTagIndex > 1) {
			showErrorDialog(
					BaseActivity.this,
					getResources().getString(
							R.string.pv_tag_message_generic));
			Log.i(IntentKeys.LOG_TAG,
			// if more than 1 values are defined
					getResources().getString(
							R.string.pv_tag_message_generic));
			return true;
		} else if (packageTagIndex == 1) {
			// if package tag list has 1 value
			showErrorDialog(BaseActivity.this, packageTagMessage);

			Log.i(IntentKeys.LOG_TAG, "" + packageTagMessage);
			return true;
		} else if (shipmentTagIndex == 1) {
			// if shipment tag list has 1 value
			showErrorDialog(BaseActivity.this, shipmentTagMessage);

			Log.i(IntentKeys.LOG_TAG, "" + shipmentTagMessage);
			return true;
		}
		return false;
	}

	public SyncController getSessionManager(Context context) {
		SyncController sessionManager = SyncController
				.getInstance(getApplicationContext());
		// An existing responder is kept, so the first appState attached stays in place.
		if (sessionManager.getResponder() == null) {
			sessionManager.setResponder(appState);
		}
		return sessionManager;
	}

	protected void applyLanguage() {
		final String language = getLanguage();
		setLanguage(language);
	}

	/**
	 * This method will display a toast (Message) on UI-Thread.
	 */
	protected void showToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean showPlaceMessage(String jobMessage, String placeMessage,
			int placeMessageIndex, int jobMessageIndex) {
		// Precedence is both present, then place (one or many), then job. Example: place 2, job 0
		// shows the place summary; place 0, job 1 shows jobMessage itself.
		if (placeMessageIndex >= 1 && jobMessageIndex >= 1) {
			// if job number and container both had messages
			Toast.makeText(
					BaseActivity.this,
					getResources().getString(
							R.string.mco_tag_message_job_place),
					Toast.LENGTH_SHORT).show();
			Log.i(IntentKeys.LOG_TAG,
					getResources().getString(
							R.string.mco_tag_message_job_place));
			return true;
		} else if (placeMessageIndex == 1) {
			// if only one message for container is present
			Toast.makeText(BaseActivity.this, placeMessage,
					Toast.LENGTH_SHORT).show();
			Log.i(IntentKeys.LOG_TAG, "" + placeMessage);
			return true;
		} else if (placeMessageIndex > 1) {
			// if more than 1 messages for container are present
			Toast.makeText(BaseActivity.this,
					getResources().getString(R.string.mco_tag_message_place),
					Toast.LENGTH_SHORT).show();
			Log.i(IntentKeys.LOG_TAG,
					getResources()
							.getString(R.string.mco_tag_message_place));
			return true;
		} else if (jobMessageIndex == 1) {
			// if only one message for job is present
			Toast.makeText(BaseActivity.this, jobMessage, Toast.LENGTH_SHORT)
					.show();
			Log.i(IntentKeys.LOG_TAG, "" + jobMessage);
			return true;
		} else if (jobMessageIndex > 1) {
			// if more than 1 message for job is present
			Toast.makeText(BaseActivity.this,
					getResources().getString(R.string.mco_tag_message_job),
					Toast.LENGTH_SHORT).show();
			Log.i(IntentKeys.LOG_TAG,
					getResources().getString(
							R.string.mco_tag_message_job));
			return true;
		}
		return false;
	}
	
	public BaseActivityHandler getAppState() {
		return appState;
	}

	protected void confirmDelete(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// when the intent comes from the tag scanner the document message is shown
		String docType = getIntent().getStringExtra(IntentKeys.DOC_TYPE_EXTRA);
		builder.setMessage(docType != null && docType.equalsIgnoreCase("tag_scanner")
				? R.string.Are_you_Sure_you_want_delete_document
				: R.string.Are_you_Sure_you_want_delete);

		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onDeleteConfirmed();
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						onDeleteCancelled();
					}
				});
		builder.create().show();
	}

	protected void onDeleteConfirmed() {
	}

	protected void onDeleteCancelled() {
	}
	
	public int getLanguageIndex(){
		
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		String languageIndex = prefs.getString("LanguageIndex", String.valueOf(0));
		// The stored text must be an int or parseInt throws. A missing key gives 0.
		return Integer.parseInt(languageIndex);
	}
	
	public String getLanguage() {

		String language;
		SharedPrefsWrapper pref = SharedPrefsWrapper
				.getInstance(getApplicationContext());
		language = pref.getString("Language", "en");
		return language;
	}
	
	protected int getCurrentModeIndex()
	{
		SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(getApplicationContext());
		String currentModeIndex = pref.getString("CurrentModeIndex", String.valueOf(0));
		// Same rule as getLanguageIndex: a missing key gives 0, and non-numeric text throws.
		return Integer.parseInt(currentModeIndex);
	}
	
	public boolean isNetworkConnected() {
		final ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network counts as offline.
		if (cm.getActiveNetworkInfo() == null) {
			return false;
		}
		return cm.getActiveNetworkInfo().isConnected();

	}
	
	public void goHome(){
		finish();
		Intent mainActivityIntent = new Intent(getApplicationContext(), HomeActivity.class);
		// CLEAR_TOP removes the activities above an existing HomeActivity, so Back does not return
		// to them.
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivityIntent);
	}
	
	public void startCheckService(){
		startService(new Intent(getApplicationContext(), CheckModfctnServc.class));
		return;
	}
	
	public void stopCheckService(){
		stopService(new Intent(getApplicationContext(), CheckModfctnServc.class));
		return;
	}
	
	public void shutDownApp(){
		
		Log.i("Base Activity", "appShutDown()--starts");
		//clear set alarms
		AlarmController.cancelCheckFrModfctnAlarm2(getApplicationContext());
		AlarmController.cancelGPSServiceAlarm2(getApplicationContext());
		AlarmController.cancelTrafficCounterAlarm2(getApplicationContext());

		SyncController.shutdown();

		//clear all notification
		DefaultNotificationHelper.getInstance().cancelAll(BaseActivity.this);
		
		//Stop Foreground Service
		AlarmController.stopForegroundService2(BaseActivity.this);

		//dismiss the pop up if any
        if(Utility.isSessionPopUpOnScreen(getApplicationContext())){
        	Log.d("Base Activity", "session close pop up has not been closed");
        	Intent	idsTalkIntent = new Intent(this,SessionClosedPopUp.class);
    		// A pop-up still on screen is started again with "suicide" set to "true". Both checks
    		// are independent, so both pop-ups may be started.
    		idsTalkIntent.putExtra("suicide", "true"); 
    		startActivity(idsTalkIntent);
        }
        
        if(Utility.isPopUpOnScreen(getApplicationContext())){
        	Log.d("Base Activity", "Pop up has not been closed");
        	Intent	idsTalkIntent = new Intent(this,PopUp.class);
    		idsTalkIntent.putExtra("suicide", "true"); 
    		startActivity(idsTalkIntent);
        }
        Log.i("Base Activity", "appShutDown()--ends");
	}
	
	public Typeface getAppTypeface(){
		Typeface typeope = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Semibold.ttf");
		return typeope;
		
	}
	
	@Override
	public void onClick(View v) {
		// default implementation
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.d("Base Activity", "ExternalKeyboard - The configuration just changed");
		Context context = getApplicationContext();
		Utility.updateExternalKeyboardState(newConfig, context);
		
		Toast.makeText(context, "true".equals(Utility.getExternalKeyboardValue(context)) ? "External keyboard detected" : "External keyboard not connected", Toast.LENGTH_LONG).show();
		
		super.onConfigurationChanged(newConfig);
	}
	
	// ** StartUp Permission **
		PermissionController startupChecker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ** StartUp Permission - check if permission granted groups contain our permissions to run
				startupChecker = new PermissionController();
				// startupChecker is assigned before this check so that onResume, which uses it
				// without a null test, still works when onCreate returns early here. That early
				// return also leaves resourceManager and appState unset.
				if(!startupChecker.allPermissionsGranted(this)){
					androidx.core.app.ActivityCompat.finishAffinity(this);
					Intent intent = new Intent(getApplicationContext(), 
							SplashScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return;
				}
		
		
		
		resourceManager = new io.reactivex.disposables.CompositeDisposable();

		LogUtility.logInfo(LogUtility.LogType.GENERAL, getClass().getName(), tag);
		// set language
		setLanguage(getLanguage());
		final SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

		// These are static fields, shared by every activity and overwritten on each onCreate.
		userName =  SharedPrefsWrapper.getInstance(getApplicationContext()).getDeviceId();
		userPassword = SharedPrefsWrapper.getInstance(getApplicationContext()).getSubscribeId();
		
		IntentKeys.setAppRunning(true);
		Log.d("Base Activity", "SharedPreferncesWrapper object recieved is " + prefs);
		// check if there is any existing state then don't initialize new
		if (appState == null) {
			appState = new BaseActivityHandler(this);
		}
		 	getSessionManager(getApplicationContext());		 

		UpdateData.getInstance(getApplicationContext(), 
				!Utility.isFunctionBlocked(getApplicationContext(), 0));


		// This replaces the process-wide handler on every onCreate, so the handler of the most
		// recently created activity is the one in effect.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, getClass().toString()));
		
		// Checking on startup to see if there is an external keyboard attached
		Log.d("Base Activity", "ExternalKeyboard - Check on startup");
		Utility.updateExternalKeyboardState(this.getResources().getConfiguration(), getApplicationContext());
		Log.d("Base Activity", "ExternalKeyboard - Check on startup");
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// resourceManager stays null when onCreate returned at the permission check, hence the
		// null test.
		if (resourceManager != null && !resourceManager.isDisposed()) {
			resourceManager.dispose();
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        Log.d("Base Activity", this + ": OnPause() called Now.");
        // Only a move out of the app counts. Switching between this app's own activities leaves
        // the top task in this package and writes nothing.
        if(isAppInBackground(getApplicationContext())){
        	Log.d("Base Activity", "App gone to background so Logging App data usage info.");
	        //Logging the DATA USAGE
		    LogUtility.writeLogToFile(LogUtility.LogType.DATA_USAGE, BaseActivity.class.getSimpleName(), "onPause()", Utility.buildAllAppDataUsage(getApplicationContext(), SessionEvent.USER_EXITS_TX_SMART.toString()));
		    final SharedPrefsWrapper sharedPreferencesWrapper = SharedPrefsWrapper.getInstance(getApplicationContext());
		    //Putting a flag
		    sharedPreferencesWrapper.putString("IS_APP_OPEN", "false");
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// ** StartUp Permission ** - check if permission granted groups contain our permissions to run
				if(!startupChecker.allPermissionsGranted(this)){
					androidx.core.app.ActivityCompat.finishAffinity(this);
					Intent intent = new Intent(getApplicationContext(), 
							SplashScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					return;
				}
				
		Log.d("Base Activity", this + ": onResume() called Now.");
		// The two pop-up classes do not set the app live, so showing one leaves the flag
		// unchanged.
		if (!(this instanceof PopUp) && !(this instanceof SessionClosedPopUp)) {
			SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.APP_LIVE_KEY, "true");
			Log.d("Base Activity", this + ": OnResume() called--App is live");
		}
		
	    final SharedPrefsWrapper sharedPreferencesWrapper = SharedPrefsWrapper.getInstance(getApplicationContext());
		String isAppOpen = sharedPreferencesWrapper.getString("IS_APP_OPEN", "false");
		Log.e("Base Activity", "Value from SharedPreference isAppOpen: " + isAppOpen);
	    // The default "false" means the very first resume logs an entry. Together with onPause,
	    // one entry and one exit are logged for each move between foreground and background.
	    if(isAppOpen.equalsIgnoreCase("false")){
	    	Log.e("Base Activity", "So Logging App data usage info. ");
	    	//Logging the DATA USAGE
	    	LogUtility.writeLogToFile(LogUtility.LogType.DATA_USAGE, BaseActivity.class.getSimpleName(), "onResume()", Utility.buildAllAppDataUsage(getApplicationContext(), SessionEvent.USER_ENTERS_TX_SMART.toString()));
	    	sharedPreferencesWrapper.putString("IS_APP_OPEN", "true");
	    }
	    
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, because EventBus rejects registering the same
		// object twice.
		EventBus.getDefault().register(this);
		AppViewHolder.getInstance(this.getApplicationContext()).setActivityChangeListener(this);
		listenerOwner = this;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		if (listenerOwner == this) {
			AppViewHolder.getInstance((Context) null).setActivityChangeListener(null);
			listenerOwner = null;
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.d("Base Activity", this + ": onUserLeaveHint() called--App is NOT live");
		// Sent when the user leaves by choice, for example with the Home key. It is not sent for
		// launches that carry FLAG_ACTIVITY_NO_USER_ACTION.
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.APP_LIVE_KEY, "false");
	}
	}
