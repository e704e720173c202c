/*
 * Runs the login screen: it fills the vehicle, password, company and driver fields from shared
 * preferences or a scanned barcode, checks them, and logs the driver in on a worker thread.
 * performLogin2 reads and trims the fields on the UI thread and splits off an optional one-letter
 * company prefix that picks the server environment. It then starts a thread that prepares a
 * Looper, finds a working service URL through validateImws, connectToCws, getServiceUrls and
 * getImwsUrl, and calls loginUser2. loginUser2 either resumes the stored session, when the same
 * credentials are entered and the app was not shut down, or, only when online, gets a new session
 * id through LoginAsyncTask, saves the driver's settings and refreshes data before goHome or
 * another target screen opens. The credential, prefix, driverCodeRequired and loginSettings fields
 * are written by performLogin2 and getImwsUrl and read later on the worker thread, so
 * performLogin2 has to run before loginUser2 or loginInBackground.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.config.InjectionPropertyReader;
import com.galdavik.config.PropertyConstant;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AlarmController;
import com.galdavik.custom.IndefiniteToast;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.decode.ScanListener;
import com.galdavik.enums.BuildMode;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionEvent;
import com.galdavik.enums.TextSize;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.AuthRequest;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Preferences;
import com.galdavik.model.Remark;
import com.galdavik.model.Response;
import com.galdavik.model.VehicleConfig;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.LoginScreenService;
import com.galdavik.sync.SyncController;
import com.galdavik.task.LoginAsyncTask;
import com.galdavik.task.PauseTripTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.LogoDownloader;
import com.galdavik.utility.Utility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	
	/**
	 * UpdateData singleton created in onCreate. loginUser2 and checkVersion3Upgrade call it for
	 * startActivity2, the refresh calls and the planning and trailer reloads, so it is null until
	 * onCreate has run.
	 */
	private UpdateData loginManager;
	private EditText vehicleEditText = null;
	private EditText passwordEditText = null;
	private EditText companyCodeEditText = null;
	private EditText driverCodeEditText = null;
	private EditText webUrlEditText = null;
	private Button loginButton = null;
	private Button scanButton = null;
	/**
	 * The five focus indicators are looked up in onResume rather than onCreate. focusListener uses
	 * them without null checks, which holds because applyLanguage registers that listener in the
	 * same onResume, after the lookup.
	 */
	private ImageView companyFocusIndicator = null;
	private ImageView vehicleFocusIndicator = null;
	private ImageView passwordFocusIndicator = null;
	private ImageView driverFocusIndicator=null;
	private ImageView webUrlFocusIndicator = null;
	/**
	 * Error indicators are looked up in onCreate. validateInputs shows them, and focusListener
	 * hides them again when the field gains or loses focus.
	 */
	private ImageView companyErrorIndicator = null;
	private ImageView vehicleErrorIndicator= null;
	private ImageView driverErrorIndicator=null;
	private ImageView passwordErrorIndicator= null;
	private TextView vehicleTextView = null;
	private TextView driverTextView=null;
	private TextView passwordTextView = null;
	private TextView companyTextView = null;
	private TextView webUrlTextView = null;
	/**
	 * Obtained from getSessionManager in onCreate, with the app state as responder; loginUser2 and
	 * syncOfflineBufferThenLogin enqueue sync requests on it.
	 */
	private SyncController syncController;
	/**
	 * Per-driver settings that performLogin2 reads from the database for the entered vehicle,
	 * password and company code. Null means none are stored yet; loginUser2 then inserts a record
	 * built from the current default fields after a successful start.
	 */
	private VehicleConfig loginSettings;
	private RelativeLayout webUrlLayout;
	private Typeface typeface;
	/**
	 * Cleared at the start of every getImwsUrl call and set only when the server reports
	 * ERROR_APP_OUTDATED or ERROR_APP_VERSION. The download button of showOutdatedVersionDialog
	 * therefore opens the address from the latest lookup, or shows a toast when there is none.
	 */
	private String appDownloadUrl;
	/**
	 * Trimmed copies of the input fields taken by performLogin2. companyCode has a leading prefix
	 * letter removed, so for an entry of S1234 it holds 1234.
	 */
	private String vehicleCode = null;
	private String password = null;
	private String companyCode = null;
	private String unusedText = null;
	private String language="en";
	/**
	 * Session id of the current login. It is set from the server's reply on a new login, re-read
	 * from preferences after startActivity2, and saved under SessionID.
	 */
	public String sessionId= null;
	/**
	 * Driver setting defaults; performLogin2 resets the fields to these same values when no stored
	 * settings exist. languageIndex is one-based here, but saveNewDriverDetails2 stores it one
	 * lower, so index 1 is written as 0.
	 */
	private int languageIndex = 1;
	private int gpsFrequency = 300;
	private String blockedFlagValue = "0";
	private int messageFrequency = 5;
	private int fontIndex = 1;
	private int themeIndex = 0;
	private int currentModeIndex = 2;
	/**
	 * Shared by tryAutoLogin and saveNewDriverDetails2 and never cleared. Keys put by an earlier
	 * call therefore stay in the map and are written to preferences again by the next putAll.
	 */
	private Map<String, String> settingsMap = new HashMap<String, String>();
	/**
	 * Set by getImwsUrl from the server setting or an injected property, then re-read from
	 * preferences on the worker thread. validateInputs, focusListener, tryAutoLogin and loginUser2
	 * use it to decide whether a driver code must be given.
	 */
	boolean driverCodeRequired=false;
    /**
     * First character of the entered company code when it is s, f, q, r or t in either case,
     * otherwise null. connectToCws passes it to getServiceUrls as the environment, and a non-null
     * value forces a fresh URL lookup.
     */
    private String companyPrefix=null;
	private static String versionCheckTag = "LoginActivity-versionCheck";
	/**
	 * isSameCredential is passed to HomeActivity by goHome. isTempGpsStop is set by goHome, so
	 * onDestroy does not send command 1 to LoginScreenService once a login has succeeded.
	 */
	private boolean isLastUser=false,isSameCredential=false,isTempGpsStop=false;
	/**
	 * IndefiniteToast instance from onCreate. onScanStarted is called on every touch, pause and
	 * back press, and onBarcodeScanned receives the message shown when the vehicle has no linked
	 * device.
	 */
	private ScanListener inactivityTimer;
	/**
	 * Set from a scan result so that the next applyLanguage keeps the scanned password in its
	 * field instead of clearing it; applyLanguage then resets it to false.
	 */
	private boolean showPasswordOnResume;
	/**
	 * Read in onResume from IS_UPDATE_AUTOLOGIN. When true, onResume fills the fields and clicks
	 * login, and loginUser2 skips the stored-session path, so a new session is requested.
	 */
	Boolean isUpdateAutoLogin = false;

	// values of the TX_SMART_LOGIN_SCAN_DIRECTVALID setting
	private final String scanValidationNone;
	private final String scanValidationDirect;
	private final String scanValidationClearDriver;
	private final String scanValidationClearVehicleAndDriver;



	/**
	 * onCreate deletes this directory recursively when the installed version name differs from the
	 * stored one.
	 */
	private static final String logsDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + "TXSmart" + File.separator + "logs";
	/**
	 * Ends with a separator, so checkVersionCheckFile appends the file name directly.
	 */
	private static final String txSmartDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + "TXSmart" + File.separator;

	/**
	 * Shows a field's focus indicator while it has focus and hides its error indicator on any
	 * focus change. The driver error indicator is hidden only when a driver code is required, and
	 * the web URL field has no error indicator.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
	{
		public void onFocusChange(View v, boolean hasFocus)
		{
			switch(v.getId())
			{
			case R.id.companycodeedittext: if(companyErrorIndicator !=null)  companyErrorIndicator.setVisibility(View.GONE);
											companyFocusIndicator.setVisibility(hasFocus==true? View.VISIBLE : View.GONE);
											break;

			case R.id.passwordedittext: if(passwordErrorIndicator !=null) passwordErrorIndicator.setVisibility(View.GONE);
										passwordFocusIndicator.setVisibility(hasFocus == true ? View.VISIBLE : View.GONE);
										break;

			case R.id.vehicleedittext: if(vehicleErrorIndicator != null) vehicleErrorIndicator.setVisibility(View.GONE);
										vehicleFocusIndicator.setVisibility(hasFocus == true ? View.VISIBLE : View.GONE);
										break;

			case R.id.drivercodeedittext: if(driverErrorIndicator != null && driverCodeRequired) driverErrorIndicator.setVisibility(View.GONE);
											driverFocusIndicator.setVisibility(hasFocus == true ? View.VISIBLE : View.GONE);
											break;
			case R.id.weburledittext : webUrlFocusIndicator.setVisibility(hasFocus==true?View.VISIBLE:View.GONE);
				break;

			}

		}

	};

	/**
	 * Ties the allowed company code length to its first character and allows a prefix letter only
	 * in first position. onCreate adds this watcher after the stored code has been put into the
	 * field, so the prefilled text is not checked.
	 */
	private TextWatcher companyCodeWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable edit) {
			if(edit != null)
			{
				String data = edit.toString().trim();
				// The length limit is set only while the text is exactly one character long. An s,
				// f, q, r or t (any case) as first character allows up to 10 characters; any other
				// first character, such as 1, allows 4.
				if(edit.toString().trim().length() == 1)
				{
					if(isSpecialCompanyPrefix(data))
					{
				
						companyCodeEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)}); 
					}
					else
					{
						companyCodeEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)}); 
					}	
				}
				else if(edit.toString().trim().length() > 1)
				{
					// For longer text only the last character is checked, so a prefix letter typed
					// later is dropped: 1234 followed by f becomes 1234, with the cursor at the
					// end. The setText call runs this watcher again, which stops because the text
					// now ends in 4.
					String	prefixchacter = data.substring(data.length() - 1, data.length());
					if(isSpecialCompanyPrefix(prefixchacter))
					{
						companyCodeEditText.setText(data.substring(0, data.length() -1));
						companyCodeEditText.setSelection(companyCodeEditText.getText().length());
					}	
				}
			}
		}
	};

	/**
	 * The scan validation codes are final instance fields, so they are assigned here. onCreate and
	 * onActivityResult compare the stored setting against the same values written as literals.
	 */
	public LoginActivity()
	{
		scanValidationNone = "0";
		scanValidationDirect = "1";
		scanValidationClearDriver = "2";
		scanValidationClearVehicleAndDriver = "3";
	}

	/**
	 * Creates a new dialog on every call and keeps it in the inherited progressDialog field, which
	 * dismissProgressDialog, showOutdatedVersionDialog and onDestroy later close. The custom
	 * layout is set after show because a progress dialog builds its own layout when first shown.
	 */
	private void showProgressDialog2() 
	{
		Log.d("Login Activity", "showProgressDialog()");
		
		
		  progressDialog = new ProgressDialog(this);
		  progressDialog.show();
		  progressDialog.setCancelable(false);
		  progressDialog.setContentView(R.layout.progressbar);
	}
	
	/**
	 * Requests the three logos in the sizes they are shown at. On a 1080-pixel-wide screen the two
	 * splash logos are requested at 360 by 360, and the top bar logo at the size in its view's
	 * layout parameters.
	 */
	private void setupLogoImages()
	{
		   DisplayMetrics displayMetrics = new DisplayMetrics(); 
		   getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		   int Width = displayMetrics.widthPixels;
		   int nDesiredWidth = Width/3; // a third of the screen width
		   Context con=getApplicationContext();
				 LogoDownloader.downloadLogo(con,"Splash_Logo1.png",nDesiredWidth,nDesiredWidth);
				 LogoDownloader.downloadLogo(con,"Splash_Logo2.png",nDesiredWidth,nDesiredWidth);
				 LogoDownloader.downloadLogo(con,"Topbar_Logo3.png",findViewById(R.id.topbar_logo).getLayoutParams().width,findViewById(R.id.topbar_logo).getLayoutParams().height);
			  
	}

	/**
	 * Cancels the notifications with ids 1234 and 1235 and sets MSG_NOTIFICATION_FLAG and
	 * PLANNING_NOTIFICATION_FLAG to false. loginUser2 calls it only after a new session has been
	 * started.
	 */
	private void clearNotificationFlags(){
		SharedPrefsWrapper prefs =  SharedPrefsWrapper.getInstance(getApplicationContext());
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1234);
		prefs.putString("MSG_NOTIFICATION_FLAG", "false");

		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(1235);
		prefs.putString("PLANNING_NOTIFICATION_FLAG", "false");
	}

	/**
	 * Reloads planning and trailer data once each, when the matching flag has been stored as
	 * false. Both flags default to true, so on a device that never stored them nothing runs.
	 * loginUser2 calls this first on every login.
	 */
	private void checkVersion3Upgrade(){
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		// The planning modification ids are cleared before the reload. The finally block stores
		// true, so the reload is not tried again on the next login, whether it succeeded, failed
		// on the network, or hit a CodedException, which also sends the app killer message.
		if(!Boolean.parseBoolean(prefs.getString("IS_EXCEPTION_CAUSED_FOR_PLANNING_V3", String.valueOf(true)))){
			try{
				SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.planningModificationIdKey,null);
				SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.planningMaximumModificationIdKey,null);
				loginManager.getTripPlanningData2(false, false);
			}catch (ServiceException ne) {
				Log.e("Login Activity", "Network Exception occured: "+ne.getMessage());
				Log.e("Login Activity",  Log.getStackTraceString(ne));
				LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "checkIfUpgradeToVersion3WasSuccessful()", ne.getMessage());
			} catch(CodedException cae) {
				Log.e("Login Activity",  Log.getStackTraceString(cae));
				Utility.sendAppKillerMessage(getAppState());
				LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "checkIfUpgradeToVersion3WasSuccessful()", cae.getMessage());
			}
			finally {
				SharedPrefsWrapper.getInstance(getApplicationContext()).putString("IS_EXCEPTION_CAUSED_FOR_PLANNING_V3", String.valueOf(true));
			}
		}

		if(!Boolean.parseBoolean(prefs.getString("IS_EXCEPTION_CAUSED_FOR_TRAILERS_V3", String.valueOf(true)))){
			// The trailer table is emptied before getTrailersData2 refills it. The flag is set
			// back to true after the attempt, also after a CodedException.
			DatabaseHelper.getInstance(getApplicationContext()).resetTrailerTable();

			try {
				loginManager.getTrailersData2(false);
			} catch(CodedException cae) {
				Log.e("Login Activity",  Log.getStackTraceString(cae));
				Utility.sendAppKillerMessage(getAppState());
				LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "checkIfUpgradeToVersion3WasSuccessful()", cae.getMessage());
			}

			SharedPrefsWrapper.getInstance(getApplicationContext()).putString("IS_EXCEPTION_CAUSED_FOR_TRAILERS_V3", String.valueOf(true));
		}
	}
	
	/**
	 * Does nothing when no dialog was created or it is already hidden, so every error path can
	 * call it.
	 */
	private void dismissProgressDialog()
	{
		if (progressDialog!=null && progressDialog.isShowing())
		{
			  Log.d("Login Activity", "loginUser()--going to dismiss dialog");
			  progressDialog.dismiss();
		}    
		
	}
	
	/**
	 * Only called from loginUser2 when isMessageFrequencyEnabled is true.
	 */
	private void startModificationCheck()
	{
		Log.d("Login Activity","starting check for modification service..");
		AlarmController.startCheckForModfctnTrigger2( getApplicationContext());
		
	}
	
	/**
	 * A message frequency of 0 turns off the modification check. It also makes the stored-session
	 * path of loginUser2 enqueue a sync request instead of calling refreshAll.
	 */
	private boolean isMessageFrequencyEnabled()
	{
		if (messageFrequency != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Runs before each validation so that only the fields failing this time show an error. The
	 * driver focus indicator is cleared only when a driver code is required.
	 */
	private void hideErrorIndicators()
	{
		if(vehicleErrorIndicator != null) vehicleErrorIndicator.setVisibility(View.GONE);
		if(vehicleFocusIndicator != null) vehicleFocusIndicator.setVisibility(View.GONE);
		if(passwordErrorIndicator != null) passwordErrorIndicator.setVisibility(View.GONE);
		if(passwordFocusIndicator != null) passwordFocusIndicator.setVisibility(View.GONE);
		if(companyErrorIndicator !=null)  companyErrorIndicator.setVisibility(View.GONE);
		if(webUrlFocusIndicator !=null) webUrlFocusIndicator.setVisibility(View.GONE);
		if(companyFocusIndicator !=null) companyFocusIndicator.setVisibility(View.GONE);
		if(driverFocusIndicator != null && driverCodeRequired) driverFocusIndicator.setVisibility(View.GONE);
	}	
	
	/**
	 * Checks the values performLogin2 just captured, but reads the driver code straight from its
	 * field. Each empty value shows its error indicator and adds one line to a single long toast;
	 * the driver code counts only when driverCodeRequired is set. Entering just s as company code
	 * leaves companyCode empty once the prefix is removed, so it fails here like an empty field.
	 */
	private boolean validateInputs()
	{
		boolean flag = true;
		StringBuffer stringBuffer = new StringBuffer();
		String dcValue=driverCodeEditText.getText().toString().trim();
		
		if(vehicleCode==null || vehicleCode.length()<=0)
		{
			vehicleFocusIndicator.setVisibility(View.GONE);
			vehicleErrorIndicator.setVisibility(View.VISIBLE);
			stringBuffer.append("Please enter Vehicle Code!");
			stringBuffer.append(System.getProperty("line.separator")); 
			flag = false;
		}
		
		if (password==null || password.length()<=0)
		{
			passwordFocusIndicator.setVisibility(View.GONE);
			passwordErrorIndicator.setVisibility(View.VISIBLE);
			stringBuffer.append("Please enter Password!");
			stringBuffer.append(System.getProperty("line.separator")); 
			flag = false;
		}
		
		if (companyCode==null || companyCode.length()<=0)
		{
			companyFocusIndicator.setVisibility(View.GONE);
			companyErrorIndicator.setVisibility(View.VISIBLE);
			stringBuffer.append("Please enter Company Code!");
			stringBuffer.append(System.getProperty("line.separator")); 
			flag = false;
		}
		
		if (driverCodeRequired && (dcValue==null || dcValue.length()<=0))
		{
			driverFocusIndicator.setVisibility(View.GONE);
			driverErrorIndicator.setVisibility(View.VISIBLE);
			stringBuffer.append("Please enter Driver Code!");
			flag = false;
		}
		
		if (flag == false)
		{
			Toast.makeText(this, stringBuffer ,Toast.LENGTH_LONG).show();
		}
		return flag;		
	}
	
	/**
	 * Decides whether loginUser2 may resume the stored session. It needs the app not marked as
	 * shut down, stored VehicleId and SystemNr equal to the entered values ignoring case, and
	 * PdaID exactly equal to the password. Missing stored values default to the string 0.
	 */
	private boolean tryAutoLogin()
	{
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		boolean flag = false;
		
		String vehicleIdFromPreferences = prefs.getString("VehicleId",String.valueOf(0));
		String pdaIdFromPreferences = prefs.getString("PdaID",String.valueOf(0));
		String systemNrFromPreferences = prefs.getString("SystemNr",String.valueOf(0));
		String dcDriverCode=prefs.getString("DriverCode",null);
		String dc= driverCodeEditText.getText().toString().trim();
		boolean wasAppShutDown = Boolean.parseBoolean(prefs.getString("KEY_WAS_APP_SHUT_DOWN", "false"));
		
		// On a credential match, the credentials are written back with tryCount 3 and the stored
		// activity and trailer timestamps are converted, even when the driver code check below
		// then fails. Any other entry stores tryCount 1.
		if((!wasAppShutDown) && (vehicleIdFromPreferences.equalsIgnoreCase(vehicleCode) && pdaIdFromPreferences.equals(password) && systemNrFromPreferences.equalsIgnoreCase(companyCode) ))
		{
			settingsMap.put("VehicleId", vehicleCode);
			settingsMap.put("PdaID", password);
			settingsMap.put("SystemNr", companyCode);
			// When a driver code is required, the code is put into the map only if it equals the
			// stored one. Otherwise the entered code, which may be empty, replaces the stored one.
			if(driverCodeRequired)
			{
				
				if(dc.equalsIgnoreCase(dcDriverCode))
				{
					settingsMap.put("DriverCode", dc);
				}
			}
			else
			{
				settingsMap.put("DriverCode", dc);
			}
			
			prefs.putString("tryCount", String.valueOf(3));
			prefs.putAll(settingsMap);
			
			changeActivitySelectionDate(prefs);
			changeTrailerDateTimeStamp(prefs);
			
			// The result is true only if the stored and entered driver codes agree: both null,
			// both empty, or equal ignoring case. A stored ab and an entered AB resume the
			// session; a stored ab and an entered cd do not.
			if(((dcDriverCode !=null && dc !=null && dcDriverCode.equalsIgnoreCase(dc)) || 
					(dcDriverCode==null && dc==null) || (TextUtils.isEmpty(dcDriverCode) && TextUtils.isEmpty(dc))) )
				flag= true;
		}
		else prefs.putString("tryCount", String.valueOf(1));
		return flag;
		
	}

	/**
	 * Same credential comparison as tryAutoLogin, without the shut-down and driver code checks.
	 * Its result goes to HomeActivity through isSameCredential and to the refresh calls.
	 */
	private boolean isSameCredentialLogin()
	{
		boolean flag = false;

		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

		String vehicleIdFromPreferences = prefs.getString("VehicleId",String.valueOf(0));
		String pdaIdFromPreferences = prefs.getString("PdaID",String.valueOf(0));
		String systemNrFromPreferences = prefs.getString("SystemNr",String.valueOf(0));

		if(vehicleIdFromPreferences.equalsIgnoreCase(vehicleCode) && pdaIdFromPreferences.equals(password) && systemNrFromPreferences.equalsIgnoreCase(companyCode) )
			flag= true;

		return flag;
	}
	
	/**
	 * Writes the full preference set for a new session: credentials, session id, and reset
	 * activity, trailer and location values. It also stores the driver settings performLogin2
	 * filled, modification ids put as null, and the listed blocked flags set to false.
	 */
	private void saveNewDriverDetails2()
	{
		
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());	
		settingsMap.put("VehicleId", vehicleCode);
		settingsMap.put("PdaID", password);
		settingsMap.put("SystemNr", companyCode);
		// The shown company code puts the prefix back, so company s with code 1234 is saved as
		// s1234 and onCreate prefills the field with the letter again. SystemNr keeps 1234.
		settingsMap.put("CompanyCodeToshow", (companyPrefix == null ? "" : companyPrefix) + companyCode);
		
		String dc=driverCodeEditText.getText().toString().trim();
		settingsMap.put("DriverCode", dc);
		
		settingsMap.put("IdentifierType", "ID");
		settingsMap.put("IdentifierVehicleType", "ID");
		settingsMap.put("SessionID", sessionId);
		settingsMap.put("ActivityID", "0");
		settingsMap.put("ActivityStartTime", " ");
		settingsMap.put("SelectedTrailerDateTime", " ");
		settingsMap.put("ActivityStopTime", " ");
		settingsMap.put("ActivityValue", getResources().getString(R.string.noActivity));
		settingsMap.put("TrailerValue", "No Trailer");
		settingsMap.put("TrailerValueToSend", null);
		settingsMap.put("Language", language);
		settingsMap.put("LanguageIndex", String.valueOf(languageIndex - 1));
		settingsMap.put("GPS Frequency", String.valueOf(gpsFrequency));
		settingsMap.put("false", String.valueOf(blockedFlagValue));
		settingsMap.put("Messsage Frequency", String.valueOf(messageFrequency));
		settingsMap.put("Current Mode", "Beep");
		settingsMap.put("CurrentModeIndex", String.valueOf(currentModeIndex));
		settingsMap.put("FontScale", String.valueOf(TextSize.Medium.getScale()));
		settingsMap.put("FontIndex", String.valueOf(fontIndex));
		settingsMap.put("Theme", String.valueOf(R.style.Theme_Day));
		settingsMap.put("ThemeIndex", String.valueOf(themeIndex));
		settingsMap.put("Network Status", String.valueOf(1));
		settingsMap.put("LatitudeForDriving", IntentKeys.defaultCoordinate);
		settingsMap.put("LongitudeForDriving", IntentKeys.defaultCoordinate);
		settingsMap.put("LocationTime", IntentKeys.locationTime);
		settingsMap.put("LocationAccuracy", IntentKeys.locationAccuracy);
		settingsMap.put("ActivityBlocked", "false");
		settingsMap.put("RecGPSBlocked", "false");
		settingsMap.put("GPSBlocked", "false");
		settingsMap.put("PlanningBlocked","false");
		settingsMap.put("tryCount", String.valueOf(3));
		settingsMap.put(IntentKeys.inboxModificationIdKey, null);
		settingsMap.put(IntentKeys.inboxMaximumModificationIdKey, null);
		settingsMap.put("OUTBOX_MAXIMUM_MODIFICATION_ID", null);
		settingsMap.put(IntentKeys.tripModificationIdKey, null);
		settingsMap.put(IntentKeys.planningModificationIdKey, null);
		settingsMap.put(IntentKeys.planningMaximumModificationIdKey, null);
		settingsMap.put("MSG_NOTIFICATION_FLAG", "false");
		settingsMap.put("PLANNING_NOTIFICATION_FLAG", "false");
		settingsMap.put("ScanBarcodeBlocked", "false");
		settingsMap.put("SendPhotoBlocked", "false");
		settingsMap.put("SendDigitalSigBlocked", "false");
		settingsMap.put("RetrivedGPSDateTime", null);
		settingsMap.put("TripDisplay", null);
		settingsMap.put("PlaceDisplay", null);

		//reset logo count before inserting new credentials
		prefs.putInt("count_logo_downloadSplash_Logo1.png", 0);
		prefs.putInt("count_logo_downloadSplash_Logo2.png", 0);
		prefs.putInt("count_logo_downloadTopbar_Logo3.png",0);
          
		
		// All map entries, including those from earlier calls and the null ones, go to preferences
		// in a single putAll.
		prefs.putAll(settingsMap);
		
		LogUtility.logDebug(LogType.GENERAL,"LoginActivity", "saveNewDriverDetails()", "Selected Language:"+language+":AppConstants.LANGUAGE_INDEX:"+languageIndex);
		
	}
	
	/**
	 * Builds a server timestamp from space-separated parts: part 2 must be day and month joined by
	 * a slash, and part 4 the time. For parts a, b, 05/01, c, 08:30:00 the result is the current
	 * year followed by -01-05T08:30:00. The year is always taken from the device clock.
	 */
	private String convertDateToServerFormat(String[] existingDate)
	{
		Log.i("Login Activity","convertDateToAcmeFormat starts");
		StringBuffer stringBuffer= new StringBuffer();
		stringBuffer.append(Calendar.getInstance().get(Calendar.YEAR));
		stringBuffer.append('-');		
		String[] dateArray=existingDate[2].split("/");
		stringBuffer.append(dateArray[1]);/* MM */
		stringBuffer.append('-');
		stringBuffer.append(dateArray[0]);/* dd */
		stringBuffer.append('T');
		stringBuffer.append(existingDate[4]);/* HH:mm:ss */
		Log.i("Login Activity","convertDateToAcmeFormat ends");
		return stringBuffer.toString();		
	}

	/**
	 * Returns the URLs connectToCws tries, in order, with the central service last. A LOCAL build
	 * gets only the local address. Otherwise the environment letter, ignoring case, picks the
	 * list: S and Q give four URLs; F, T and R give two; null gives the default pair; any other
	 * letter returns an empty list without the central URL.
	 */
	private List<String> getServiceUrls(BuildMode buildMode, String environment) {
		List<String> urls = new ArrayList<>();
		String centralServiceUrl = null;

		switch (buildMode) {
			case LOCAL:
				centralServiceUrl = "http://203.0.113.10/CWS/centralwebservices.asmx";
				break;
			default:

				if (environment != null) {

					if (environment.equalsIgnoreCase("S")) {

						urls.add("https://www.telematics.example/CWS/SmartConfigService.svc");
						urls.add( "https://www.telematics.example/CWS/CentralService.svc");
						urls.add("https://ww3.telematics.example/CWS/SmartConfigService.svc");
						centralServiceUrl = "https://ww3.telematics.example/CWS/CentralService.svc";
					} else if (environment.equalsIgnoreCase("F")) {

						urls.add("https://ft.telematics.example/CWS/SmartConfigService.svc");
						centralServiceUrl = "https://ft.telematics.example/CWS/CentralService.svc";
					} else if (environment.equalsIgnoreCase("Q")) {

						urls.add("https://cloudqa.telematics.example/CWS/SmartConfigService.svc");
						urls.add("https://cloudqa.telematics.example/CWS/CentralService.svc");
						urls.add("http://skyqa.telematics.example/CWS/SmartConfigService.svc");
						centralServiceUrl = "http://skyqa.telematics.example/CWS/CentralService.svc";
					} else if (environment.equalsIgnoreCase("T")) {
						urls.add("http://203.0.113.20/CWS/SmartConfigService.svc");
						centralServiceUrl = "http://203.0.113.20/CWS/CentralService.svc";
					} else if (environment.equalsIgnoreCase("R")) {
						urls.add("http://203.0.113.30/CWS/SmartConfigService.svc");
						centralServiceUrl = "http://203.0.113.30/CWS/CentralService.svc";
					} else {
						return urls;
					}
				} else {
					urls.add("https://fleet.telematics.example/CWS/CentralWebServices.asmx");
					centralServiceUrl =  "https://central.telematics.example/centralwebservices/centralwebservices.asmx";

				}
		}
		urls.add(centralServiceUrl);
		return urls;
	}

	/**
	 * Reports a failed server reply. ERROR_APP_OUTDATED and ERROR_APP_VERSION open the download
	 * dialog with different messages, and any other error shows its explanation. A reply with no
	 * error state only closes the progress dialog.
	 */
	private void handleSessionError(Response cae)
	{
		dismissProgressDialog();
		
		if (cae.getState()!=null && cae.getState().getErrorCode() !=null) 
		{
			if (cae.getState().getErrorCode().equals("ERROR_APP_OUTDATED")) 
			{
				showOutdatedVersionDialog(getResources().getString(R.string.versnOutdatdMessage));
			 
			} 
			else if (cae.getState().getErrorCode().equals("ERROR_APP_VERSION"))
			{
				showOutdatedVersionDialog(getResources().getString(R.string.VersionDownGradeMessage));
			} 
			else if (cae.getState().getErrorExplanation() != null) 
			{
				showToast(cae.getState().getErrorExplanation());
			}
		} 
		else if (cae.getState()!=null && cae.getState().getErrorExplanation() != null) 
		{
			showToast(cae.getState().getErrorExplanation());            
		}
	}

	/**
	 * Request code 2 is answered in onActivityResult, where RESULT_OK starts loginInBackground to
	 * log in again with isDoubleLogin set.
	 */
	private void showAnotherUserLoggedInPopup(Endpoint error){
		Intent intent = new Intent(LoginActivity.this, AnotherUserLoggedInPopUp.class);
		intent.putExtra("error_value", error.getErrorValue());
		startActivityForResult(intent, 2);
	}

	/**
	 * Rewrites a stored trailer timestamp of more than three space-separated parts
	 * into the yyyy-MM-ddTHH:mm:ss format, using the current year.
	 */
	private void changeTrailerDateTimeStamp(SharedPrefsWrapper prefs) {
		Log.i("Login Activity", "changeTrailerDateTimeStamp starts");
		String trailerDateTimestamp = prefs.getString("SelectedTrailerDateTime", " ");
		// A single space is the cleared value written by saveNewDriverDetails2. Values without a
		// space, such as an already converted timestamp, are left alone.
		if (!trailerDateTimestamp.equals(" ") && trailerDateTimestamp.contains(" ")) {
			String[] splittedDate = trailerDateTimestamp.split(" ");
			if (splittedDate.length > 3) {
				Log.d("Login Activity", "Shared Pref. contains Trailer date time stamp");
				Log.d("Login Activity", "converting date Time to acme format");
				String convertedDate = convertDateToServerFormat(splittedDate);
				prefs.putString("SelectedTrailerDateTime", convertedDate);
			}
		}
		Log.i("Login Activity", "changeTrailerDateTimeStamp ends");
	}

	/**
	 * Rewrites a stored activity start timestamp of more than three space-separated parts
	 * into the yyyy-MM-ddTHH:mm:ss format, using the current year.
	 */
	private void changeActivitySelectionDate(SharedPrefsWrapper prefs) {
		Log.i("Login Activity", "changeActivitySelectionDate starts");
		String activitySelectionDate = prefs.getString("ActivityStartTime", " ");
		// Same guard as changeTrailerDateTimeStamp: a converted timestamp has no space, so it is
		// never converted twice.
		if (!activitySelectionDate.equals(" ") && activitySelectionDate.contains(" ")) {
			String[] splittedDate = activitySelectionDate.split(" ");
			if (splittedDate.length > 3) {
				Log.d("Login Activity", "Shared Pref. contains activity date time stamp");
				Log.d("Login Activity", "converting date Time to acme format");
				String convertedDate = convertDateToServerFormat(splittedDate);
				prefs.putString("ActivityStartTime", convertedDate);
			}
		}
		Log.i("Login Activity", "changeActivitySelectionDate ends");


	}
	
	
	/**
	 * Only a single letter s, f, q, r or t, in either case, counts. Any longer string returns
	 * false, as does the empty string.
	 */
	private boolean isSpecialCompanyPrefix(String prefix)
	{
		boolean doesSpecialPrefixExist = false;
		
		if(prefix.equalsIgnoreCase("s") || prefix.equalsIgnoreCase("f") || prefix.equalsIgnoreCase("q")
				|| prefix.equalsIgnoreCase("r") || prefix.equalsIgnoreCase("t"))
		{
			doesSpecialPrefixExist = true;
		}
		
		return doesSpecialPrefixExist;
	}
	
	/**
	 * Runs a PauseTripTask with the vehicle code, the company code without prefix as action id,
	 * the candidate URL as driver id and the app version name as trip id. On success it keeps the
	 * returned name, trimmed, as IntentKeys.imwsUrl and in preferences, and copies the server's
	 * login settings into preferences. On failure it keeps a download address for version errors,
	 * or toasts the explanation. Exceptions are logged, and the reply, possibly null, is returned
	 * to connectToCws.
	 */
	private Response getImwsUrl(String url) {
		Log.d("Login Activity", "getIMWSUrl()");
		Preferences bean = null;
		appDownloadUrl = null;

		final PauseTripTask pauseTripTask = new PauseTripTask(getApplicationContext());
		pauseTripTask.setVehicleCode(vehicleCode);
		pauseTripTask.setActionId(companyCode); // performLogin2 has already stripped the company prefix letter
		try {
			pauseTripTask.setDriverId(url);
			String currentVersionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
			Log.d("Login Activity", "Application version is " + currentVersionName);
			pauseTripTask.setTripId(currentVersionName);
			bean = pauseTripTask.fetchResult(true);
		
			// The status string marks whether a name came back; connectToCws still treats a
			// successful reply without a name as success.
			if (bean!=null && bean.isSuccess()) {
				final SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
				
				if( bean.getName()!=null){
					bean.setStatus("true");
					IntentKeys.imwsUrl = bean.getName().trim();
					prefs.putString(IntentKeys.imwsUrlKey, IntentKeys.imwsUrl);
					Log.d("Login Activity", "IMWS_URL is " + bean.getName());
				}
				else{
					Log.d("Login Activity", "IMWS_URL is null!");
					bean.setStatus("false");
				}
				
				// Settings are updated only when the reply carries entries; otherwise the values
				// from the previous login stay in preferences.
				if (bean.getEntries() != null && !bean.getEntries().isEmpty()) {

					// Each server setting defaults to false when absent, except
					// isLoginDoubleLoginAuto, which defaults to true, and the scan mode, which
					// defaults to 0.
					if (bean.getEntries().containsKey("TX_SMART_USE_UTC_IN_WS")) {
						String value = bean.getEntries().get("TX_SMART_USE_UTC_IN_WS").toString();
						if (value.equalsIgnoreCase("1")) {
							prefs.putString("UseUTCInWs", "true");
							Log.d("Login Activity", "TX_SMART_USE_UTC_IN_WS : 1");
						} else {
							prefs.putString("UseUTCInWs", "false");
							Log.d("Login Activity", "TX_SMART_USE_UTC_IN_WS : 0");
						}
					} else {
						prefs.putString("UseUTCInWs", "false");
						Log.d("Login Activity","TX_SMART_USE_UTC_IN_WS : 0 (Default)");
					}
					// driverCodeRequired is also changed directly, because the worker thread
					// checks it right after validateImws returns.
					if (bean.getEntries().containsKey("TX_SMART_LOGIN_DC_REQUIRED")) {
						String value = bean.getEntries().get("TX_SMART_LOGIN_DC_REQUIRED").toString();
						if (value.equalsIgnoreCase("1")) {
							prefs.putString("isLoginDcRequired", "true");
							driverCodeRequired=true;
							Log.d("Login Activity", "TX_SMART_LOGIN_DC_REQUIRED : 1");
						} else {
							prefs.putString("isLoginDcRequired", "false");
							Log.d("Login Activity", "TX_SMART_LOGIN_DC_REQUIRED : 0");
							driverCodeRequired=false;
						}
					} else {
						prefs.putString("isLoginDcRequired", "false");
						Log.d("Login Activity", "TX_SMART_LOGIN_DC_REQUIRED : 0 (Default)");
					}

					// injected properties override the values returned by the service
					InjectionPropertyReader injectionPropertyReader = InjectionPropertyReader.getInstance();
					if (injectionPropertyReader.getIntProperty(PropertyConstant.loginDcRequiredKey) != null) {
						int value = injectionPropertyReader.getIntProperty(PropertyConstant.loginDcRequiredKey);
						Log.i(PropertyConstant.logTag, " injected TX_SMART_LOGIN_DC_REQUIRED : "+ value);
						if (value == 1) {
							prefs.putString("isLoginDcRequired", "true");
							driverCodeRequired=true;
						} else {
							prefs.putString("isLoginDcRequired", "false");
							driverCodeRequired=false;
						}
					}

					if (bean.getEntries().containsKey("TX_SMART_LOGIN_DOUBLELOGIN_AUTO")) {
						String value = bean.getEntries().get("TX_SMART_LOGIN_DOUBLELOGIN_AUTO").toString();
						if (value.equalsIgnoreCase("1")) {
							prefs.putString("isLoginDoubleLoginAuto", "true");
							Log.d("Login Activity", "TX_SMART_LOGIN_DOUBLELOGIN_AUTO : 1");
						} else {
							prefs.putString("isLoginDoubleLoginAuto", "false");
							Log.d("Login Activity", "TX_SMART_LOGIN_DOUBLELOGIN_AUTO : 0");
						}
					} else {
						prefs.putString("isLoginDoubleLoginAuto", "true");
						Log.d("Login Activity", "TX_SMART_LOGIN_DOUBLELOGIN_AUTO : 1 (Default)");
					}

					// The injected value replaces whichever value, from the server or the default,
					// was written just before.
					if (injectionPropertyReader.getBooleanProperty(PropertyConstant.doubleLoginAutoKey) != null) {
						boolean value = injectionPropertyReader.getBooleanProperty(PropertyConstant.doubleLoginAutoKey);
						Log.i(PropertyConstant.logTag, "FAKE Injection for IS_LOGIN_DOUBLELOGIN_AUTO : "+ value);
						if (value) {
							prefs.putString("isLoginDoubleLoginAuto", "true");
						} else {
							prefs.putString("isLoginDoubleLoginAuto", "false");
						}
					}

					// The scan mode is stored as the raw string, so isScanDirectValidation matches
					// it exactly against 1, 2 or 3.
					if (bean.getEntries().containsKey("TX_SMART_LOGIN_SCAN_DIRECTVALID")) {
						String value = bean.getEntries().get("TX_SMART_LOGIN_SCAN_DIRECTVALID").toString();
						prefs.putString("TX_SMART_LOGIN_SCAN_DIRECTVALID", value);
						Log.d("Login Activity", "LOGIN_SCAN_DIRECTVALIDATION : "+value);
					} else {
						prefs.putString("TX_SMART_LOGIN_SCAN_DIRECTVALID", "0");
						Log.d("Login Activity", "LOGIN_SCAN_DIRECTVALIDATION : 0 (Default)");
					}



					if (injectionPropertyReader.getProperty(PropertyConstant.scanDirectValidationKey) != null) {
						String value = injectionPropertyReader.getProperty(PropertyConstant.scanDirectValidationKey);
						Log.i(PropertyConstant.logTag, "FAKE Injection for LOGIN_SCAN_DIRECTVALIDATION : "+ value);
						prefs.putString("TX_SMART_LOGIN_SCAN_DIRECTVALID", value);
						Log.d("Login Activity","LOGIN_SCAN_DIRECTVALIDATION : 1");
					}
				}
			} else {
				// For the two version errors, the reply's type field carries the download address;
				// handleSessionError later shows the dialog that uses it.
				if (bean != null) {
					if (bean.getState() != null
							&& bean.getState().getErrorCode() != null
							&& (bean.getState().getErrorCode()
									.equalsIgnoreCase("ERROR_APP_OUTDATED") || bean
									.getState().getErrorCode()
									.equalsIgnoreCase("ERROR_APP_VERSION"))) {
						Log.d("Login Activity", "URL_APP is "+ bean.getType());
						appDownloadUrl = bean.getType();
					} else {
						
						Log.d("Login Activity", 
		                          bean.getState() == null ? "Error is null" : bean.getState().getErrorCode() == null ? "Error code is null"
		                          : "Error code is " + bean.getState().getErrorCode());
					
						Log.d("Login Activity", (bean.getType() != null ? "URL_APP= "
								+ bean.getType() : "URL_APP is null!"));

						// This toast is made on the worker thread. It works because performLogin2
						// called Looper.prepare on that thread first.
						if (bean.getState() != null && bean.getState().getErrorExplanation() != null)
							Toast.makeText(this, bean.getState().getErrorExplanation(),
									Toast.LENGTH_SHORT).show();
					}
					bean.setStatus("false");
				}
				else
				{
					Log.d("Login Activity", "bean is null!");
				}
			}


		} catch (PackageManager.NameNotFoundException ne) {
			Log.d("Login Activity", "NameNotFoundException");
			LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "getIMWSUrl(String url)", ne.getMessage());
			Log.e("Login Activity",  Log.getStackTraceString(ne));
		} catch (CodedException cae) {
			Log.e("Login Activity",  Log.getStackTraceString(cae));
			LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "getIMWSUrl(String url)", cae.getMessage());
		} catch (ServiceException ne) {
			Log.d("Login Activity", "NetworkException");
			LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "getIMWSUrl(String url)", ne.getMessage());
		}
		return bean;
	}
	
	/**
	 * Compares whole days. Today's date is formatted to dd-MM-yyyy and parsed back, so the time of
	 * day is dropped: the given day itself returns false and only later days return true. An
	 * unparsable date is logged and returns false.
	 */
	private boolean isDeviceDateAfter2(String dateFromFile)
	{		
		boolean flag = false;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		
		try 
		{
			Date mDateFromFile = dateFormat.parse(dateFromFile);
			long deviceTime = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(deviceTime);
			String deviceCurrentDateString = dateFormat.format(calendar.getTime());
			Date mDateFromDevice = dateFormat.parse(deviceCurrentDateString);
			Log.d(versionCheckTag, "DateFromFile is: " + mDateFromFile + " mDateFromDevice: " + mDateFromDevice);
			flag = mDateFromDevice.after(mDateFromFile);
		} 
		catch (ParseException pe) 
		{
			pe.printStackTrace();
			LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "isDeviceDateAfter(String dateFromFile)", pe.getMessage());
		}
		
		if(flag)
		{
			return flag ;
		}
		else
		{
			return flag;
		}
	}
	
	/**
	 * Every touch on the screen notifies inactivityTimer before the event is passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		if (inactivityTimer != null)
		{
			inactivityTimer.onScanStarted();
		}
	    return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Usually reached from the worker thread, so the dialog is built on the UI thread. It cannot
	 * be cancelled, hides the progress dialog first, and its button opens appDownloadUrl. For the
	 * downgrade message, recognised by comparing the message text, the database is deleted before
	 * the address is opened.
	 */
	private void showOutdatedVersionDialog(final String message)
	{
		runOnUiThread(new Runnable() 
		{
			
			public void run() 
			{
				final AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
				alertDialog.setTitle(getResources().getString(R.string.versnOutdatdTitle));
				alertDialog.setMessage(message);
				alertDialog.setButton(getResources().getString(R.string.downloadButton), new DialogInterface.OnClickListener() 
				{	
					public void onClick(DialogInterface dialog, int buttonId) 
					{
						if(appDownloadUrl !=null)
						{
							try 
							{
								if(message.equals(getResources().getString(R.string.VersionDownGradeMessage)))
								{
									UpdateData.getInstance(getApplicationContext(), false).deleteDatabase();
								}
								
								Intent intent  = new Intent(Intent.ACTION_VIEW,Uri.parse(appDownloadUrl));
								startActivity(intent);
							}
							catch (ActivityNotFoundException e) 
							{
								Log.d("Login Activity", "Invalid URL : "+appDownloadUrl);
								LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "redirectUserToGetNewVersion(final String message)", e.getMessage());
								Toast.makeText(LoginActivity.this,"Invalid URL:" +appDownloadUrl,Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
						else
						{
							Toast.makeText(LoginActivity.this,"APP_URL is null!",Toast.LENGTH_SHORT).show();
						}
					}
				});
				alertDialog.setCancelable(false); //popup should not be cancelable
				
				if (progressDialog!=null && progressDialog.isShowing())
				{
				       progressDialog.dismiss();
				}    
				
				alertDialog.show();				
				
			}
		});
		
	}
	
	/**
	 * Compares the stored scan mode string exactly, and a device that never stored it counts as 0.
	 * onCreate migrates older installs before any call.
	 */
	private boolean isScanDirectValidation(String scanDirection)
	{
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		String typeScanValidation = prefs.getString("TX_SMART_LOGIN_SCAN_DIRECTVALID", "0");
		if(typeScanValidation.equals(scanDirection))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// Ends this worker's loop after a delay: before API 30 a toast made on this thread is shown and
	// hidden through its looper, so quitting at once would drop loginUser2's error toasts.
	private static void quitLooperLater()
	{
		// myLooper returns this worker's looper because both callers run after Looper.prepare on
		// the same thread. After ten seconds the loop ends: messages already due are still handled
		// and later ones are dropped. Looper.loop then returns and the thread finishes.
		final Looper looper = Looper.myLooper();
		new Handler(looper).postDelayed(new Runnable() {
			public void run() {
				looper.quitSafely();
			}
		}, 10000);
	}

	/**
	 * Used after the user confirms the another-user popup. It repeats loginUser2 with
	 * isDoubleLogin true on a new looper thread, reusing the credential fields performLogin2 set,
	 * without validating the fields or the URL again.
	 */
	private void loginInBackground()
	{
		showProgressDialog2();
		Runnable loginRunnable = new Runnable()
		{			
			public void run()
			{
				Looper.prepare();				
				loginUser2(true); 
				quitLooperLater();
				Looper.loop();
			}
		};
		new Thread(loginRunnable).start();
	}

	/**
	 * Shows the custom top bar logo from the app's external files directory when it has been
	 * downloaded, and hides the default logo layout. Otherwise it leaves the default layout and
	 * requests the download in the logo view's size.
	 */
	private void loadLogo()
    {
        RelativeLayout layoutlogo = (RelativeLayout) findViewById(R.id.layoutlogo);
        RelativeLayout layoutcustomlogo = (RelativeLayout) findViewById(R.id.layout_custom_logo);
        ImageView topbar_logo = (ImageView)findViewById(R.id.topbar_logo);
        String topBarLogoPath = TXSmartApp.getContext().getExternalFilesDir(null).getAbsolutePath()+"/TXSmart/Logos/Topbar_Logo3.png";

        Uri topBarLogoPathUri = Uri.parse(topBarLogoPath);
        File topBarFileFromSd = new File(String.valueOf(topBarLogoPathUri));
        if(topBarFileFromSd.exists()){
            layoutcustomlogo.setVisibility(View.VISIBLE);
            layoutlogo.setVisibility(View.GONE);
            topbar_logo.setImageURI(topBarLogoPathUri);
        }else{
            Log.d("Login Activity"," 'Topbar_Logo3.png' not available in SD card.");
            Context con = getApplicationContext();
            LogoDownloader.downloadLogo(con,"Topbar_Logo3.png",topbar_logo.getLayoutParams().width,topbar_logo.getLayoutParams().height);
        }
    }

	/**
	 * Finds a service URL that answers for this company. A stored URL is tried alone, unless a
	 * prefix was entered or the URL is one of the fixed central addresses, in which case the full
	 * list is used. When the stored URL answers ERROR_IMWS_COMPANY_ROUTING_NOT_SET, the list is
	 * used without that URL.
	 */
	private Response connectToCws() throws ServiceException {

		List<String> imwsUrlList = new ArrayList<String>();
		Response bean = null;
		final SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		boolean fetchClientUrl = true;
		String storedUrl = null;
		storedUrl = prefs.getString("StoredCWSUrl", null);
		Log.d("Login Activity","Stored CWS URL:: " + storedUrl);
		Log.d("Login Activity", "Successfully Connected to '" + IntentKeys.environment + "' Environment");

		if (companyPrefix != null || (companyPrefix == null && storedUrl != null
				&& (storedUrl.equalsIgnoreCase("https://www.telematics.example/CWS/CentralService.svc") || storedUrl.equalsIgnoreCase("https://ww3.telematics.example/CWS/CentralService.svc")
				|| storedUrl.equalsIgnoreCase("https://ft.telematics.example/CWS/CentralService.svc") || storedUrl.equalsIgnoreCase("https://cloudqa.telematics.example/CWS/CentralService.svc")
				|| storedUrl.equalsIgnoreCase("http://skyqa.telematics.example/CWS/CentralService.svc") || storedUrl.equalsIgnoreCase("http://203.0.113.20/CWS/CentralService.svc") || storedUrl.equalsIgnoreCase("http://203.0.113.30/CWS/CentralService.svc")))) {

			// a company prefix or a known central service URL forces a fresh lookup
			storedUrl = null;

		}
		if (storedUrl != null) {
			bean = getImwsUrl(storedUrl);
			if (bean != null && !bean.isSuccess() && bean.getState() != null && bean.getState().getErrorCode() != null && bean.getState().getErrorCode().equals("ERROR_IMWS_COMPANY_ROUTING_NOT_SET")) {
				imwsUrlList = getServiceUrls(IntentKeys.environment, companyPrefix);
				imwsUrlList.remove(storedUrl);

			} else {
				fetchClientUrl = false;
			}
		} else {
			imwsUrlList = getServiceUrls(IntentKeys.environment, companyPrefix);
		}
		if (fetchClientUrl) {
			// Tries candidates in order. A success stores the URL and stops;
			// ERROR_IMWS_COMPANY_ROUTING_NOT_SET or a null reply moves on; any other error stops.
			// With candidates A, B and C: if A has no routing and B succeeds, B is stored and C is
			// not tried. If all three lack routing, C's failed reply is returned.
			for (int i = 0; i < imwsUrlList.size(); i++) {
				Log.d("Login Activity", "Attempting to connect url :: " + imwsUrlList.get(i));
				bean = getImwsUrl(imwsUrlList.get(i));
				if (bean != null) {
					if (bean.isSuccess()) {
						prefs.putString("StoredCWSUrl", imwsUrlList.get(i));
						Log.d("Login Activity", "Connected to CWS URL ::");
						break;
					} else if (bean.getState() != null && bean.getState().getErrorCode() != null) {
						if (bean.getState().getErrorCode()
								.equals("ERROR_IMWS_COMPANY_ROUTING_NOT_SET")) {
							continue;
						}
						Log.d("Login Activity", "Error Code:"+ bean.getState().getErrorCode());
						break;
					}
				} else {
					Log.d("Login Activity", "Bean is Null.!!");
				}
			}
			// Only a null last reply throws; a non-null failed reply is returned for validateImws
			// to report.
			if (bean == null)
				throw new ServiceException("could not connect to any CWS URL");
		}
		return bean;
	}
	
	/**
	 * The button is turned on and off by adding and removing its click listener. onClick removes
	 * it first, so repeated taps are ignored until an error path or applyLanguage adds it back.
	 */
	private void enableLoginButton()
	{
		loginButton.setOnClickListener(this);
	}

	private void disableLoginButton()
	{
		loginButton.setOnClickListener(null);
	}
	
	/**
	 * Loads the font from the assets on every call, and applyLanguage calls this on every resume.
	 */
	private void applyTypeface()
	{
		typeface = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Semibold.ttf");
		vehicleEditText.setTypeface(typeface);
		passwordEditText.setTypeface(typeface);
		companyCodeEditText.setTypeface(typeface);
		driverCodeEditText.setTypeface(typeface);
		vehicleTextView.setTypeface(typeface);
		passwordTextView.setTypeface(typeface);
		driverTextView.setTypeface(typeface);
		
		

		companyTextView.setTypeface(typeface);
		loginButton.setTypeface(typeface);
		webUrlTextView.setTypeface(typeface);
		webUrlEditText.setTypeface(typeface);
	}
	
	/**
	 * When queued user actions exist, it marks the sync as started from login, stores the last
	 * action's id and enqueues a sync request. performLogin2 runs either way.
	 */
	private void syncOfflineBufferThenLogin()
	{	
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		int numberOfLines   = dbHelper.getUserActionCount();
		
		if(numberOfLines > 0)
		{
			SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
			prefs.putString("From_Login", "true");
			prefs.putString("Offline_Buffer_Count",String.valueOf(dbHelper.getLastUserActionId()));
			Log.v("***************", ".OFFLINE_BUFFER_COUNT :"+numberOfLines);
			Log.v("***************", ".Row ID is:-"+dbHelper.getLastUserActionId());
			SyncController.getInstance(getApplicationContext()).enqueueRequest(new Object(), false);
		}
		
		performLogin2();
	}
	
	// a version_check.txt file on external storage lets the test driver code skip the version check
	private boolean checkVersionCheckFile()
	{
		if(txSmartDirectory == null)
			return false;

		final String path  = txSmartDirectory + "version_check.txt";
		Log.d(versionCheckTag, path);
		final File file = new File(path);
		if (file.exists()) {
			Log.d(versionCheckTag, "path exists.");
			String mExpirDate2 = "31-12-2016";
			Log.d(versionCheckTag, "Static ExpirationDate : " + mExpirDate2 + " entered driverCode :"+ IntentKeys.driverCode);
			{
				// The version check is skipped only when the file exists, the device date is not
				// after the fixed expiry date, and the driver code performLogin2 stored in
				// IntentKeys equals the fixed test code. performLogin2 only logs the return value;
				// the effect is the IntentKeys.isVersionCheckIgnored flag.
				if (!isDeviceDateAfter2(mExpirDate2) && "TRX-TEST".equals(IntentKeys.driverCode))
				{
					IntentKeys.isVersionCheckIgnored = true;
					Log.d(versionCheckTag, "AppConstants.IS_APP_VERSION_CHECK_IGNORED: " + IntentKeys.isVersionCheckIgnored);
					return true;
				}
				else
				{
					Log.d(versionCheckTag, "Version check conditions not fulfilled so showing outDatedVersion Popup.");
					IntentKeys.isVersionCheckIgnored = false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether loginUser2 should run. Offline it returns true, so the stored session can
	 * still be resumed. Online it returns the success of connectToCws and reports a failed reply
	 * through handleSessionError; a network failure becomes a toast and false.
	 */
	private boolean validateImws() {
		boolean flag = false;

		if (isNetworkConnected()) {
			try {
				Response bean = connectToCws();
				if (bean != null) {

					flag = bean.isSuccess();
					if (!flag)
						handleSessionError(bean);
				}
			} catch (ServiceException ne) {
				Log.e("Login Activity", "Network Exception occured while Get_IMWS_URL "+ ne.getMessage());
				Log.e("Login Activity", Log.getStackTraceString(ne));
				LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "checkIMWSandValidate()", ne.getMessage());
				dismissProgressDialog();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(LoginActivity.this,
								getResources().getString(R.string.ntwrkFailure),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Clears the password unless a login is in progress with its progress dialog showing, or a
	 * scan just filled it. It then registers the focus listener on every field and turns the login
	 * button back on. onResume calls it after looking up the focus indicators the listener uses.
	 */
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		if ((progressDialog==null || (progressDialog!=null && !progressDialog.isShowing()))  && !showPasswordOnResume) {
			passwordEditText.setText(null);
		} 
		vehicleEditText.setOnFocusChangeListener(focusListener);
		passwordEditText.setOnFocusChangeListener(focusListener);
		companyCodeEditText.setOnFocusChangeListener(focusListener);
		driverCodeEditText.setOnFocusChangeListener(focusListener);
		webUrlEditText.setOnFocusChangeListener(focusListener);
		enableLoginButton();
		applyTypeface();
		showPasswordOnResume = false;
		setLanguage("en");
	}
	
	
	/**
	 * Called once a login succeeds. It calls AlarmController.startForegroundService2, sends
	 * command 2 to LoginScreenService, and sets isTempGpsStop so onDestroy skips command 1. It
	 * then finishes this screen and opens HomeActivity, or, when the launch intent's LoginIntent
	 * is 3, the picture gallery with the pictures that intent carried.
	 */
	@Override
	public void goHome() 
	{
		Log.d("LoginCo-ordinates", "starting startLandingActivity() and set isTempGPSStop=true");
		AlarmController.startForegroundService2(getApplicationContext());
		isTempGpsStop = true;
		Intent i = new Intent(LoginActivity.this, LoginScreenService.class);
		i.putExtra("LOGIN_SCREEN_DATA", 2);
		startService(i);
		finish();
		setupLogoImages();
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());		
		prefs.putString(IntentKeys.loginFlagKey,"false");
		prefs.putString(IntentKeys.loginCodeKey,"");
		prefs.putString("Has_6_Hour_Passed","false");
		if(getIntent().getIntExtra("LoginIntent",0) != 3)
		{
			Intent nextActivity  = new Intent(this, HomeActivity.class);
			nextActivity.putExtra("IS_COMING_FROM_LOGIN", true);
			nextActivity.putExtra("IS_NEW_USER", !isLastUser);
			// isSameCredential was set by loginUser2 just before its refresh call.
			nextActivity.putExtra("IS_SAME_CREDENTIAL", isSameCredential);
			Log.e(versionCheckTag, " isLastUser: "+isLastUser + "!isLastUser: " +!isLastUser);
			Log.e(versionCheckTag, " isSameCredential: "+isSameCredential);
			startActivity(nextActivity);
		}
		else
		{
			ArrayList<Parcelable> StreamOfDataMultiple = getIntent().getParcelableArrayListExtra("StreamOfDataMultiple");//Read photobean for multiple pictures
			Parcelable StreamOfDataSingle = getIntent().getParcelableExtra("StreamOfDataSingle");//Read photobean for single picture
			Intent	nextActivity  = new Intent(this, PicturesGalleryActivity.class);//Create a new Intent Activity
			nextActivity.putParcelableArrayListExtra("StreamOfDataMultiple", StreamOfDataMultiple);//for multiple pictures
			nextActivity.putExtra("StreamOfDataSingle", StreamOfDataSingle);//for single picture
			startActivity(nextActivity);//open pictures gallery activity.
		}
	}
	
	/**
	 * Any click, including one on the scan button, removes the login button's listener first. For
	 * the scan button, applyLanguage adds it back when this screen resumes.
	 */
	@Override
	public void onClick(View view) 
	{
		disableLoginButton();
		switch (view.getId())
		{
				case R.id.loginbutton:
				{
					HomeActivity.isFirstLaunch=true;
					Log.e("Login Activity", "Login Button Pressed..!!!");
					syncOfflineBufferThenLogin();
					break;
				}

				case R.id.scan_button:
				{
					Intent intent;
					// Devices with a built-in scanner use BuiltInBarcodeScanningActivity, others
					// LoginScanningActivity. Request code 1 is handled in onActivityResult.
					if (Utility.isScannerDevice(getApplicationContext())) {
						intent = new Intent(this, BuiltInBarcodeScanningActivity.class);
					} else {
						intent = new Intent(this, LoginScanningActivity.class);
					}
					startActivityForResult(intent,1);
					break;
				}
		}
	}

	/**
	 * Prepares the screen: it sends command 0 to LoginScreenService, builds the managers, migrates
	 * the scan setting and prefills the fields from preferences. It also deletes the logs on a
	 * version change and opens the update dialog when IS_LATER_SELECTED is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.loginmdpi);
		Intent i = new Intent(LoginActivity.this, LoginScreenService.class);
		i.putExtra("LOGIN_SCREEN_DATA", 0);
		startService(i);
		inactivityTimer = IndefiniteToast.getInstance(getApplicationContext());
		vehicleEditText = (EditText) findViewById(R.id.vehicleedittext);
		passwordEditText = (EditText) findViewById(R.id.passwordedittext);
		companyCodeEditText = (EditText) findViewById(R.id.companycodeedittext);
		driverCodeEditText = (EditText) findViewById(R.id.drivercodeedittext);
		webUrlTextView = (TextView) findViewById(R.id.weburltextView);
		webUrlLayout = (RelativeLayout) findViewById(R.id.weburlRelativeLayout);
		webUrlEditText = (EditText) findViewById(R.id.weburledittext);

		final SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		Log.d("Login Activity", "SharedPreferncesWrapper object recieved is "+prefs);
		loadLogo();
		syncController = getSessionManager(getApplicationContext());
		syncController.setResponder(getAppState());

		loginManager = UpdateData.getInstance(getApplicationContext(), !Utility.isFunctionBlocked(getApplicationContext(), 0));

		PackageInfo packageInfo = null;

		// Older installs kept only a boolean. When the new key is absent, true becomes mode 1 and
		// anything else mode 0, written once so later starts skip this step.
		String dummyScanDirectValidation = prefs.getString("TX_SMART_LOGIN_SCAN_DIRECTVALID",null);
		if (dummyScanDirectValidation == null) {
			final String scanDirectValidationOldValue = prefs
					.getString("isLoginScanDirectValidation",
							"false");
			String scanDirectValidationNewValue = "0";
			if (scanDirectValidationOldValue.equalsIgnoreCase("true")) {
				scanDirectValidationNewValue = "1";
			}
			dummyScanDirectValidation = scanDirectValidationNewValue;
			prefs.putString("TX_SMART_LOGIN_SCAN_DIRECTVALID",
					dummyScanDirectValidation);
		}

		String systemNr = prefs.getString("SystemNr", null);
		String vehicleCodeCredential = prefs.getString("VehicleId", null);
		String driverCodeValue= prefs.getString("DriverCode", null);

		String companyCodeValueToShow = prefs.getString("CompanyCodeToshow", null);

		// The shown company code includes the prefix letter and is preferred over SystemNr. When
		// it is empty, SystemNr is copied into it so both agree from then on.
		if (companyCodeValueToShow != null && companyCodeValueToShow.trim().length() != 0) {
			systemNr = companyCodeValueToShow;
		} else {
			prefs.putString("CompanyCodeToshow", systemNr);
		}

		vehicleErrorIndicator = (ImageView)findViewById(R.id.vehicleCodeErrorIndicator);
		passwordErrorIndicator = (ImageView)findViewById(R.id.passwordErrorIndicator);
		companyErrorIndicator = (ImageView)findViewById(R.id.companyCodeErrorIndicator);
		driverErrorIndicator=(ImageView)findViewById(R.id.driverCodeErrorIndicator);

		vehicleTextView = (TextView)findViewById(R.id.vehicletextview);
		passwordTextView = (TextView)findViewById(R.id.passwordtextview);
		companyTextView = (TextView)findViewById(R.id.companycodetextview);
		driverTextView=(TextView)findViewById(R.id.drivercodetextview);

		loginButton = (Button)findViewById(R.id.loginbutton);
		scanButton = (Button)findViewById(R.id.scan_button);
		scanButton.setOnClickListener(this);

		vehicleEditText.setText((vehicleCodeCredential == null ? "" : vehicleCodeCredential));
		companyCodeEditText.setText((systemNr == null ? "" : systemNr));
		driverCodeEditText.setText((driverCodeValue == null ? "" : driverCodeValue));

		AlarmController.startDataLogCleanUpService2(getApplicationContext());
		
		// The watcher is added after the prefill, so the stored code is not trimmed or
		// length-checked.
		companyCodeEditText.addTextChangedListener(companyCodeWatcher);
		
		// Scan mode 2 clears the driver code, and mode 3 also the vehicle code, so these values
		// come from the next scan.
		if(isScanDirectValidation("2"))
		{
			driverCodeEditText.setText("");
		}
		else if(isScanDirectValidation("3"))
		{
			vehicleEditText.setText("");
			driverCodeEditText.setText("");
		}
		
		
		try 
		{
		  String packgeName = getPackageName();
		  packageInfo = getPackageManager().getPackageInfo(packgeName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "onCreate", e.getMessage());
		}
		
		String currentVersionName = packageInfo.versionName;
		Log.v("versionName", "currentVersionName="+currentVersionName);
		String storedAppVersionName = prefs.getString("AppVersionName", "0.0");
		Log.v("versionName", "storedAppVersionName="+storedAppVersionName);
		if(!currentVersionName.equals(storedAppVersionName))
		{
			//a new app version removes the old logs directory
			prefs.putString("AppVersionName", currentVersionName);
			Log.v("versionName", "Different version found so deleting logs folder.");
			if(logsDirectory != null)
			{
				final File logsDirectoryFile = new File(logsDirectory);
				Log.v("versionName", logsDirectory);
				if(logsDirectoryFile.exists())
				{
					Utility.deleteRecursively(logsDirectoryFile);
				}
			}
		}

		// While this flag stays set, the update dialog opens over the login screen each time it is
		// created.
		Boolean isLaterSelect=prefs.getBoolean("IS_LATER_SELECTED",false);
		if(isLaterSelect)
		{
			Log.i("APP_UPDATE_TAG", "Dialog shown at Login screen IS_LATER_SELECTED True");
			Intent dialog=new Intent(getApplicationContext(), UpdateDialogActivity.class);
			startActivity(dialog);
		}
		String currentLoginVersionName=Utility.getAppVersionName(getApplicationContext());
		prefs.putString("LAST_KNOWN_VERSION",currentLoginVersionName);
		prefs.putString("TransfollowAppType","TFTYPE_UNKNOWN");
	}



	/**
	 * Unless goHome ran, LoginScreenService gets command 1. The SendGenericParameters command is
	 * sent when DEVICE_INFO is still false and a vehicle and company code are stored; -1 is the
	 * default meaning none is stored.
	 */
	@Override
	protected void onDestroy() 
	{
		Log.d("LoginCo-ordinates", "in onDestroy isTempGPSStop is "+isTempGpsStop);
		if(!isTempGpsStop) {
			Intent i = new Intent(LoginActivity.this, LoginScreenService.class);
			i.putExtra("LOGIN_SCREEN_DATA", 1);
			startService(i);
		}
		if (progressDialog!=null && progressDialog.isShowing())
		{
			  Log.d("Login Activity", "onDestroy() inside loop--going to dismiss dialog");
		       progressDialog.dismiss();
		}    
		else
		{
			Log.d("Login Activity", "onDestroy() outide loop--isFinishing():"+isFinishing()+" dialog:"+progressDialog);
			
			if(progressDialog!=null)
			{
				Log.d("Login Activity", "dialog.isShowing():"+progressDialog.isShowing());
			}
		}
		
		SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		String vehicleId = sharedPrefs.getString("VehicleId", String.valueOf(-1));
		String companyCode = sharedPrefs.getString("SystemNr", String.valueOf(-1));

		String deviceInfoCheck = sharedPrefs.getString("DEVICE_INFO", "false");
		if(deviceInfoCheck.equalsIgnoreCase("false") && vehicleId != null && !vehicleId.equals(String.valueOf(-1)) && companyCode != null && !companyCode.equals(String.valueOf(-1)))
		{
			notifyMessage(ServiceCommand.SendGenericParameters,null,0);
			Log.d("Login Activity","onDestroy() Device  info : false");
		}

		super.onDestroy();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 returns a scan, and request code 2 the another-user popup.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null && data.getStringExtra("ScanData") != null) {
				// showPasswordOnResume is set before the fields are filled because onResume, which
				// runs after this result, calls applyLanguage, which would otherwise clear the
				// password.
				showPasswordOnResume = data.getBooleanExtra("showPassword", false);
				// The scan text is split on the literal ||~||, quoted because | is a regex
				// operator. V1||~||P1||~||s1234 gives vehicle V1, password P1 and company s1234. A
				// fourth part fills the driver code, and any other count shows the invalid barcode
				// toast.
				final String[] authValues = (data.getStringExtra("ScanData")).split(Pattern.quote("||~||"));

				if (authValues.length == 3 || authValues.length == 4) {
					vehicleEditText.setText(authValues[0].toString());
					passwordEditText.setText(authValues[1].toString());
					companyCodeEditText.setText(authValues[2].toString());
					if (authValues.length == 4) {
						driverCodeEditText.setText(authValues[3].toString());
					}
					// With scan mode 1, the login starts at once from the scanned values, without
					// pressing the button.
					if(isScanDirectValidation("1"))
					{
						performLogin2();
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							R.string.invalid_barcode_login,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				loginInBackground();
			}
		}
	}

	
	@Override
	public void onBackPressed() 
	{		
		// After the default back handling, it marks the app closed and logs data usage for the
		// exit.
		super.onBackPressed();
		inactivityTimer.onScanStarted();
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		prefs.putString("IS_APP_OPEN", "false");
		LogUtility.writeLogToFile(LogType.DATA_USAGE,versionCheckTag,"onBackPressed()",Utility.buildAllAppDataUsage(getApplicationContext(), SessionEvent.USER_EXITS_TX_SMART.toString()));
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Focus indicators are looked up here, before applyLanguage registers the listener that
		// needs them.
		vehicleFocusIndicator = (ImageView)findViewById(R.id.vehiclefocusindicator);
		driverFocusIndicator = (ImageView)findViewById(R.id.driverfocusindicator);
		companyFocusIndicator = (ImageView)findViewById(R.id.companyfocusindicator);
		passwordFocusIndicator = (ImageView)findViewById(R.id.passwordimageindicator);
		webUrlFocusIndicator = (ImageView)findViewById(R.id.weburlfocusindicator);
		applyLanguage();

		SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper
				.getInstance(getApplicationContext());
		isUpdateAutoLogin = sharedPrefsWrapper.getBoolean(
				"IS_UPDATE_AUTOLOGIN", false);
		// After an app update with IS_UPDATE_AUTOLOGIN set, the stored values fill the fields,
		// using the company code with its prefix, and the login button is clicked once.
		if (isUpdateAutoLogin) {
			String vehicleCode = sharedPrefsWrapper.getString("VehicleId",null);
			String companyCode = sharedPrefsWrapper.getString("CompanyCodeToshow",null);
			String driverCode = sharedPrefsWrapper.getString("DriverCode",null);
			String cweb_url = sharedPrefsWrapper.getString("StoredCWSUrl", null);
			String password = sharedPrefsWrapper.getString("PdaID",null);
			if (!(TextUtils.isEmpty(vehicleCode))) {
				vehicleEditText.setText(vehicleCode);
			}
			if (!(TextUtils.isEmpty(companyCode))) {
				companyCodeEditText.setText(companyCode);
			}
			if (!(TextUtils.isEmpty(driverCode))) {
				driverCodeEditText.setText(driverCode);
			}
			if (!(TextUtils.isEmpty(cweb_url))) {
				webUrlEditText.setText(cweb_url);
			}
			if (!(TextUtils.isEmpty(password))) {
				passwordEditText.setText(password);
			}
			// performClick runs onClick at once, which starts performLogin2's worker. The flag is
			// cleared afterwards, so only one automatic login happens, while the field stays true
			// and keeps loginUser2 off the stored-session path.
			loginButton.performClick();
			sharedPrefsWrapper.putBoolean(
					"IS_UPDATE_AUTOLOGIN", false);
			Log.i(
					"APP_UPDATE_TAG",
					"IS_UPDATE_AUTOLOGIN set to False, No more autologin allowed");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen never keeps a typed password; a scanned one is put back by
		// onActivityResult, which runs after this and before onResume.
		passwordEditText.setText("");
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Pausing notifies inactivityTimer in the same way as a touch.
		inactivityTimer.onScanStarted();
	}
	

	/**
	 * Starts a login from the fields. On the UI thread it shows the progress dialog, reads and
	 * trims the fields, removes the prefix letter and validates. The rest runs on a new thread
	 * that prepares a Looper, so toasts and handlers can be made there.
	 */
	public void performLogin2 ()
	{
		showProgressDialog2();
		hideErrorIndicators();

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);

		vehicleCode = vehicleEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		companyCode = companyCodeEditText.getText().toString().trim();
		// A special first letter becomes companyPrefix and is removed: S1234 gives prefix S and
		// code 1234, while 1234 gives no prefix and keeps its four digits.
		if(companyCode.length() > 0) {
			companyPrefix = companyCode.substring(0, 1);
			if (isSpecialCompanyPrefix(companyPrefix))
			{
				companyCode = companyCode.substring(1);
			}else
			{
                companyPrefix=null;
			}
		}else
		{
			companyPrefix = null;
		}		
		// The driver code is also stored in IntentKeys.driverCode, which checkVersionCheckFile
		// reads on the worker thread.
		final String driverCode = IntentKeys.driverCode = driverCodeEditText.getText().toString().trim();		

		if (!validateInputs())
		{
			dismissProgressDialog();
			enableLoginButton();
		}
		else
		{
			Runnable loginRunnable = new Runnable()
			{			
				public void run()
				{
					Looper.prepare();
					
					boolean isSmartCodeAvailable1 = checkVersionCheckFile();
					Log.d(versionCheckTag, ""+isSmartCodeAvailable1);
					boolean response;
                    // validateImws finds the service URL and, through getImwsUrl, may change
                    // driverCodeRequired, so the driver code check comes after it.
                    response = validateImws();
					if (response) {

						if (driverCodeRequired && (driverCode == null || driverCode.length()<= 0)) {
							Log.d("Login Activity","Enter DC");
							dismissProgressDialog();
							enableLoginButton();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									driverErrorIndicator.setVisibility(View.VISIBLE);
									Toast.makeText(getApplicationContext(),
											"Please enter Driver Code!",
											Toast.LENGTH_LONG).show();
								}
							});
							// Returning without Looper.loop ends the thread at once, which is why
							// the toast here is made on the UI thread.
							return;
						}
						SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
						// The field is reloaded from preferences so it matches the stored setting
						// even when getImwsUrl did not run or the reply had no entries.
						driverCodeRequired = Boolean.parseBoolean(prefs.getString("isLoginDcRequired", "false"));
						if (driverErrorIndicator != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									driverErrorIndicator
											.setVisibility(View.GONE);
								}
							});
						}
						DatabaseHelper dbInstance = DatabaseHelper.getInstance(getApplicationContext());
						// Stored settings for these credentials replace the defaults. Without
						// them, the defaults are set again, because values from a previous login
						// attempt on this screen may still be in the fields.
						loginSettings = dbInstance.getDriverSettings(vehicleCode, password, companyCode);
						if (loginSettings != null) {
							languageIndex = loginSettings.getLanguageId();
							language = dbInstance.getLanguageName(languageIndex);
							gpsFrequency = loginSettings.getGpsInterval();
							messageFrequency = loginSettings.getNewMsgInterval();
							fontIndex = loginSettings.getFontSize();
							themeIndex = loginSettings.getTheme();
							currentModeIndex = loginSettings.getMode();
						} else {
							languageIndex = 1;
							language = "en";
							gpsFrequency = 300;
							messageFrequency = 5;
							fontIndex = 1;
							themeIndex = 0;
							currentModeIndex = 2;
						}
						Log.d("Login Activity","Driver's language is " + language);
						LogUtility.logDebug(LogType.GENERAL, "LoginActivity", "performLogin()", "Selected Language:" + language + ":AppConstants.LANGUAGE_INDEX:" + languageIndex);

						if (isNetworkConnected()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											LoginActivity.this,
											getResources()
													.getString(
															R.string.synchronizingOfflineData),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
						// loginUser2 runs before the loop starts, so messages it posted to this
						// looper are handled once the loop runs. quitLooperLater schedules the end
						// of the loop ten seconds later.
						loginUser2(false);
						quitLooperLater();
						Looper.loop();
					} else {
						Log.d("Login Activity", "imws not validated...!!");
						dismissProgressDialog();
						enableLoginButton();
					}
				}
			};
			new Thread(loginRunnable).start();
		}
	} 
	
	/**
	 * Completes a login on the worker thread. It first runs checkVersion3Upgrade. It then resumes
	 * the stored session when tryAutoLogin matches and no update auto-login is running; otherwise,
	 * only when online, it gets a new session id, and isDoubleLogin is true when an existing login
	 * elsewhere may be replaced. The login button is turned back on at the end of both paths.
	 */
	private void loginUser2(Boolean isDoubleLogin)
	{
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		AuthRequest returnValue = null;
		String savedDriverCodeValue=prefs.getString("DriverCode", null);
		String enterdDriverCode=driverCodeEditText.getText().toString().trim();

		checkVersion3Upgrade();

		DatabaseHelper dbInstance = DatabaseHelper.getInstance(getApplicationContext());

		if((tryAutoLogin()) && !(isUpdateAutoLogin))
		{
			prefs.putString("LoginTime", Utility.formatIsoDateTime(new Date()));

			Utility.cleanupGalleryPictures(getApplicationContext(),false);
			AlarmController.cancelLogoutAlarm(getApplicationContext()); // cancel logout alarm manager alarm
			// The routing address is restored from preferences because connectToCws is skipped
			// when offline.
			IntentKeys.imwsUrl = prefs.getString(IntentKeys.imwsUrlKey, null); 
			try 
			{				
				if (isNetworkConnected()) {
					try {
						// Online, the start call with code 1025 must return a reply. A null reply,
						// including after a network error, ends the login with a toast.
						returnValue = loginManager.startActivity2(1025, enterdDriverCode,
								vehicleCode, password, companyCode);
						sessionId = prefs.getString("SessionID", sessionId);
					} catch (ServiceException ne) {
						Toast.makeText(this,
								getResources().getString(R.string.login_activity_not_started),
								Toast.LENGTH_LONG).show();
						LogUtility.writeLogToFile(LogType.EXCEPTION, versionCheckTag, "loginUser(Boolean forceLogin)", ne.getMessage());
					}
					if (returnValue == null) {
						dismissProgressDialog();
						enableLoginButton();
						Toast.makeText(this,
								getResources().getString(R.string.login_activity_not_started),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Default settings are stored only after a successful start, and only when
					// none exist for these credentials.
					if (returnValue.isSuccess() && loginSettings == null) {
						loginSettings = new VehicleConfig();
						loginSettings.setLanguageId(languageIndex);
						loginSettings.setFontSize(fontIndex);
						loginSettings.setGpsInterval(gpsFrequency);
						loginSettings.setNewMsgInterval(messageFrequency);
						loginSettings.setTheme(themeIndex);
						loginSettings.setMode(currentModeIndex);
						dbInstance.insertDriverSettings(vehicleCode, password, companyCode, loginSettings);
					}
				}
				// A nonzero message frequency refreshes all data directly. Zero enqueues a sync
				// request, sends the traffic record when a SIM is present, and resets the data
				// when online.
				if(isMessageFrequencyEnabled()) 
				{
					if (isNetworkConnected()) {
						isSameCredential = isSameCredentialLogin();
						loginManager.refreshAll(isSameCredentialLogin());
					}
				}
				else
				{
					//enqueue
					Object requestId = new Object();
					Log.d("Login Activity","xx--xx--xxInvoking Sync Controller - Login RequestID:"+requestId.hashCode());
					syncController.enqueueRequest(requestId, true);
					Log.d("Login Activity","xx--xx--xxReturned from Sync Controller for Login RequestID:"+requestId.hashCode());
					if(Utility.checkSimState(getApplicationContext())) {
						dbInstance.insertSendTrafficInfo("Traffic_V1", Utility.buildDataUsageLog(getApplicationContext(), SessionEvent.OFFLINE_SYNCH.toString()));
						notifyMessage(ServiceCommand.sendTrafficStates,SessionEvent.OFFLINE_SYNCH.toString(),0);
						Utility.clearTrafficStates(getApplicationContext());
					}
					Log.d("Login Activity", "Already saved Session ID is :" + (prefs.getString("SessionID", null) != null ? "present" : "absent"));
					if(isNetworkConnected()) 
					{
						try{
							isSameCredential=false;
							loginManager.refreshAllAndReset(false,false);
						} catch (ServiceException ne) {
							Log.e("Login Activity", "Network Exception occured: "+ne.getMessage());
							Log.e("Login Activity", Log.getStackTraceString(ne));
							LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "loginUser(Boolean forceLogin)", ne.getMessage());
						}
					}
				}
				
				// When driver codes are optional and at least one of the entered and stored codes
				// is non-empty, a changed code, compared ignoring case, sends the logIn command.
				// An entered D1 against a stored d1 sends nothing.
				if (!driverCodeRequired && !(TextUtils.isEmpty(enterdDriverCode) & TextUtils.isEmpty(savedDriverCodeValue))) {
					if (!(enterdDriverCode.equalsIgnoreCase(savedDriverCodeValue))){
						notifyMessage(ServiceCommand.logIn, null, 0);
					}
				}
				
				// Offline, saveTripData stores the start with code 1025 locally, and its result is
				// passed on with the startActivity command.
				if(!isNetworkConnected()) {
					notifyMessage(ServiceCommand.startActivity, String.valueOf(saveTripData(String.valueOf(1025), null, null)), 0);
				} 

				if(isMessageFrequencyEnabled()) 
				{
					startModificationCheck();
				}

				if(Utility.checkSimState(getApplicationContext())) {
					AlarmController.startTrafficCounterAlarm(getApplicationContext());
					AlarmController.startNightlyTrafficCounter(getApplicationContext());
					dbInstance.insertSendTrafficInfo("Traffic_V1", Utility.buildDataUsageLog(getApplicationContext(), SessionEvent.MANUAL_LOGIN.toString()));
					notifyMessage(ServiceCommand.sendTrafficStates,SessionEvent.MANUAL_LOGIN.toString(),0);
					Utility.clearTrafficStates(getApplicationContext());
				} else {
					Log.d("Login Activity","Sim card unavailable so unable to start TrafficCounterService and NightlyTrafficService");
				}

				// The launch intent's LoginIntent picks the next screen: 0 calls goHome, 1 opens
				// the inbox, 2 the trip screen, and 3 the picture gallery with the passed
				// pictures. Cases 1 and 2 reset the login flag and the six-hour flag themselves.
				switch (getIntent().getIntExtra("LoginIntent",0)) {
					case 0:
						goHome();
						break;
					case 1:
						prefs.putString(IntentKeys.loginFlagKey,"false");
						prefs.putString("Has_6_Hour_Passed","false");
						Intent intent = new Intent(LoginActivity.this, InboxActivity.class);
						intent.putExtra("BOTH_NOTIFICATION", getIntent().getBooleanExtra("BOTH_NOTIFICATION", false));
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						finish();
						startActivity(intent);
						break;
					case 2:
						prefs.putString(IntentKeys.loginFlagKey,"false");
						prefs.putString("Has_6_Hour_Passed","false");
						Intent intent1 = new Intent(LoginActivity.this, TripActivity.class);
						intent1.putExtra("BOTH_NOTIFICATION", getIntent().getBooleanExtra("BOTH_NOTIFICATION", false));
						intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						finish();
						startActivity(intent1);
						break;
					case 3:
						ArrayList<Parcelable> StreamOfDataMultiple = getIntent().getParcelableArrayListExtra("StreamOfDataMultiple");//Read photobean for multiple pictures
						Parcelable StreamOfDataSingle = getIntent().getParcelableExtra("StreamOfDataSingle");//Read photobean for single picture
						Intent nextActivity  = new Intent(this, PicturesGalleryActivity.class);//Create a new Intent Activity
						nextActivity.putParcelableArrayListExtra("StreamOfDataMultiple", StreamOfDataMultiple);//for multiple pictures
						nextActivity.putExtra("StreamOfDataSingle", StreamOfDataSingle);//for single picture
						finish();
						startActivity(nextActivity);//for openingPictures gallery activity

						break;
					default:
						break;
				}
				// Resetting LoginIntent makes a later login from this same screen go home.
				getIntent().putExtra("LoginIntent",0);
			} catch(CodedException cae) {
				// A CodedException closes this screen and reports the reply's error.
				dismissProgressDialog();
				finish();
				handleSessionError(cae);
				LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "loginUser(Boolean forceLogin)", cae.getMessage());
			}
		}
		else
		{
			// Data queued with no session yet (a first login) is sent once the new session is there.
			final boolean hadSession = prefs.getString("SessionID", null) != null;
			if (isNetworkConnected()) {
				//enqueue
				Object requestId = new Object();
				Log.d("Login Activity","xx--xx--xxInvoking Sync Controller - Login RequestID:"+requestId.hashCode());
				if (hadSession) syncController.enqueueRequest(requestId, true);
				Log.d("Login Activity","xx--xx--xxReturned from Sync Controller for Login RequestID:"+requestId.hashCode());


				prefs.putString("LoginTime", Utility.formatIsoDateTime(new Date()));
				// Traffic is reported only when an earlier login left a vehicle and company code;
				// -1 means none is stored.
				final String vxc = prefs.getString("VehicleId", String.valueOf(-1));
				final String syscode = prefs.getString("SystemNr", String.valueOf(-1));

				if (vxc != null && !vxc.equals(String.valueOf(-1)) && syscode != null && !syscode.equals(String.valueOf(-1))) {
					dbInstance.insertSendTrafficInfo("Traffic_V1", Utility.buildDataUsageLog(getApplicationContext(), SessionEvent.OFFLINE_SYNCH.toString()));
					notifyMessage(ServiceCommand.sendTrafficStates,SessionEvent.OFFLINE_SYNCH.toString(),0);
					Utility.clearTrafficStates(getApplicationContext());
				}

				try {
					LoginAsyncTask isvalid = new LoginAsyncTask(getApplicationContext());
					isvalid.setSystemNr(String.valueOf(companyCode));
					isvalid.setDriverCode(enterdDriverCode);
					isvalid.setVehicleId(vehicleCode);
					isvalid.setPdaId(password);

					// Language and index come from the database for this company code; an empty or
					// null language falls back to en.
					String[] langAndIndex = dbInstance.getDriverLanguage(companyCode);
					language=langAndIndex[0];
					languageIndex=Integer.valueOf(langAndIndex[1]);
					Log.e("Login Activity", language+":: language");
					language = language != null && language.length() > 0 ? language : "en";

					isvalid.setLanguage(language);

					// The remember-me value is null when automatic double login is off and
					// isDoubleLogin is false; otherwise it equals isDoubleLogin. Off with true
					// gives true, on with false gives false, and on with true gives true.
					isvalid.setRememberMe(prefs.getString("isLoginDoubleLoginAuto", "true").equals("false") && !isDoubleLogin ? null : isDoubleLogin);
					Remark remark = null;

					try {
						remark = isvalid.fetchResult(true);
					} catch (ServiceException ne) {
						Log.e("Login Activity", "NetworkException occurred: " + ne);
						Log.e("Login Activity", Log.getStackTraceString(ne));
						LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "loginUser(Boolean forceLogin)", ne.getMessage());
						Toast.makeText(this, getResources().getString(R.string.loginFailed),Toast.LENGTH_SHORT).show();
					}

					if (remark != null) {
						if (remark.isSuccess()) {
							// The new session id is saved before the start call. Afterwards
							// sessionId is re-read from preferences, so a value stored there
							// during the call wins.
							sessionId = remark.getText();
							prefs.putString("SessionID", sessionId);

							try {
								returnValue = loginManager.startActivity2(1025, enterdDriverCode,vehicleCode,password,companyCode);
								 sessionId = prefs.getString("SessionID", sessionId);
							} catch(ServiceException ne) {
								Toast.makeText(this, getResources().getString(R.string.login_activity_not_started),Toast.LENGTH_LONG).show();
								LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "loginUser(Boolean forceLogin)", ne.getMessage());
							}

							if (returnValue != null) {
								if(returnValue.isSuccess()) {
									AlarmController.cancelLogoutAlarm(getApplicationContext());//cancel logout alarm manager alarm

									if (loginSettings == null) {
										loginSettings = new VehicleConfig();
										loginSettings.setLanguageId(languageIndex);
										loginSettings.setFontSize(fontIndex);
										loginSettings.setGpsInterval(gpsFrequency);
										loginSettings.setNewMsgInterval(messageFrequency);
										loginSettings.setTheme(themeIndex);
										loginSettings.setMode(currentModeIndex);
										dbInstance.insertDriverSettings(vehicleCode, password, companyCode, loginSettings);
									}
									// saveNewDriverDetails2 stores the full preference set,
									// including the new session id, before the sync request and
									// the refresh run.
									saveNewDriverDetails2();
									if (!hadSession) syncController.enqueueRequest(new Object(), true);

									try {
										isSameCredential=isSameCredentialLogin();
										loginManager.refreshAllAndReset(true, isSameCredentialLogin());
									} catch (ServiceException ne) {
										Log.e("Login Activity", "NetworkException occurred: " + ne);
										Log.e("Login Activity", Log.getStackTraceString(ne));
										LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "loginUser(Boolean forceLogin)", ne.getMessage());
									}

									Utility.cleanupGalleryPictures(getApplicationContext(),true);
									if(isMessageFrequencyEnabled()) {
										startModificationCheck();
									}
									AlarmController.startTrafficCounterAlarm(getApplicationContext());
									// Clearing the shut-down flag lets tryAutoLogin resume this
									// session on the next login with the same credentials.
									prefs.putString("KEY_WAS_APP_SHUT_DOWN","false");
									dbInstance.insertSendTrafficInfo("Traffic_V1", Utility.buildDataUsageLog(getApplicationContext(), SessionEvent.MANUAL_LOGIN.toString()));
									notifyMessage(ServiceCommand.sendTrafficStates,SessionEvent.MANUAL_LOGIN.toString(),0);
									Utility.clearTrafficStates(getApplicationContext());
									clearNotificationFlags();
									goHome();

								} else {
									if(returnValue.getState() != null) {
										if(returnValue.getState().getErrorCode() != null)
										{
											if (returnValue.getState().getErrorCode().equals("ERROR_VEHICLE_NO_SMART_DEVICE_LINKED")) {
												// A vehicle without a linked device gets the
												// configure message through inactivityTimer instead
												// of a toast.
												inactivityTimer.onBarcodeScanned(getResources().getString(R.string.configure_vehicle_message));
											}
											else
											{
												Toast.makeText(this, getResources().getString(R.string.login_activity_not_started),Toast.LENGTH_LONG).show();
											}

										}
									}
								}
							} else {
								Toast.makeText(this, getResources().getString(R.string.login_activity_not_started),Toast.LENGTH_LONG).show();
							}
						} else {
							if (remark.getState() != null) {
								// Collects whichever error parts exist for the log. With only code
								// X and field Y set, it reads: Got Error, code = X, field = Y.
								String errorMessage = "Got Error";
								if (remark.getState().getErrorValue() != null) {
									errorMessage += ", value = " + remark.getState().getErrorValue();
								}
								if (remark.getState().getErrorCode() != null) {
									errorMessage += ", code = "	+ remark.getState().getErrorCode();
								}
								if (remark.getState().getErrorExplanation() != null) {
									errorMessage += ", explanation = " + remark.getState().getErrorExplanation();
								}
								if (remark.getState().getErrorField() != null) {
									errorMessage += ", field = " + remark.getState().getErrorField();
								}
								Log.d("Login Activity", errorMessage);

								// ERROR_ALREADY_LOGGED_IN with automatic double login off asks the
								// user through the popup, unless the app shutdown popup is on
								// screen. With it on, the next branch calls loginUser2 again with
								// isDoubleLogin true, so a repeated new login sends remember-me
								// true.
								if (prefs.getString("isLoginDoubleLoginAuto", "true").equals("false") && remark.getState().getErrorCode() != null && remark.getState().getErrorCode().equals("ERROR_ALREADY_LOGGED_IN")) {
									if(!Utility.isAppShutdownPopUpOnScreen(getApplicationContext())) {
										showAnotherUserLoggedInPopup(remark.getState());
									} else {
										Log.i("TXSmart", "loginUser() : app shutdown dialog is showing on screen...So ignoring another user logged dialog process");
									}
								} else if (remark.getState() != null && remark.getState().getErrorCode() != null) {
									if(remark.getState().getErrorCode().equals("ERROR_VEHICLE_NO_SMART_DEVICE_LINKED")) {
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.configure_vehicle_message), Toast.LENGTH_LONG).show();
									}else if ("ERROR_OBLIGATED".equals(remark.getState().getErrorCode()) && remark.getState().getErrorField()!=null && "login.Driver".equals(remark.getState().getErrorField())){
										Toast.makeText(this, getResources().getString(R.string.please_enter_driver_code),Toast.LENGTH_LONG).show();
									} else if(remark.getState().getErrorCode().equals("ERROR_ALREADY_LOGGED_IN")) {
										loginUser2(true);
									} else {
										Toast.makeText(this, getResources().getString(R.string.invalidParams),Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, getResources().getString(R.string.invalidParams),Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, getResources().getString(R.string.invalidParams),Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(this, getResources().getString(R.string.loginFailed),Toast.LENGTH_LONG).show();
					}
				} catch (CodedException cae) {
					Log.e("Login Activity", Log.getStackTraceString(cae));
					LogUtility.writeLogToFile(LogType.EXCEPTION,versionCheckTag, "loginUser(Boolean forceLogin)", cae.getMessage());
					dismissProgressDialog();
					finish();
					handleSessionError(cae);
				}
			} else {
				// A new login needs the network; offline, only a matching stored session can be
				// resumed.
				Toast.makeText(this, getResources().getString(R.string.cannotMakeOfflineNewLogin),Toast.LENGTH_LONG).show();
			}
			// The progress dialog is closed after every outcome of the new-login path.
			dismissProgressDialog();
		}
		enableLoginButton();
	}

}
