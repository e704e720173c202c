/*
 * Shows a five-row settings list (language, GPS interval, message interval, sound mode, navigation
 * app) whose values are read from SharedPrefsWrapper and rebuilt by applyLanguage on every resume
 * and after every choice. Tapping a row turns off list clicks, then opens a choice dialog, the
 * Picker activity or the navigation dialog. Each result is written back to preferences, and the
 * list is rebuilt, which turns clicks back on. The stored indexes must line up with the order of
 * the name arrays built in initOptionLists. onStop copies the preferences into a VehicleConfig row
 * in the database. A language change also re-posts open notifications and starts a
 * LanguageChangeTask.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.SettingsListAdapter;
import com.galdavik.custom.Picker;
import com.galdavik.controller.AlarmController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.VehicleConfig;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.GPSController;
import com.galdavik.service2.LanguageChangeTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.ValueHolder;
import com.galdavik.utility.Utility;

/**
 * Implements DialogInterface.OnKeyListener so the activity itself handles the back key for both
 * the language dialog and the sound-mode dialog.
 */
public class SettingActivity extends BaseActivity implements DialogInterface.OnKeyListener
{
	/**
	 * Reassigned by each applyLanguage call, which also gives it a fresh adapter and click
	 * listener.
	 */
	private ListView listView;
	/**
	 * Filled in initOptionLists; a position in this array is the value stored as "LanguageIndex".
	 */
	private String[] languageNames;
	/**
	 * Indexed by the stored "CurrentModeIndex" and by the "which" value of the sound-mode dialog
	 * (0 to 3).
	 */
	private String[] soundModeNames;
	/**
	 * Indexed by the stored "NavigationIndex": 0 Google, 1 Sygic truck, 2 Sygic car, 3 Waze.
	 */
	private String[] navigationAppNames;
	/**
	 * Holds whichever choice dialog was built last, the language one or the sound-mode one, so
	 * onKey and the click listener dismiss that one.
	 */
	private AlertDialog languageDialog;
	/**
	 * Recreated each time showNavigationDialog runs; its listeners dismiss it through this field.
	 */
	private Dialog navigationDialog;


	/**
	 * Log tag passed to LogUtility in saveSettings.
	 */
	private final String tag13 = "SettingActivity";
	/**
	 * The most recently started language task; a running one is cancelled before a new one starts,
	 * and again in onStop.
	 */
	private LanguageChangeTask languageTask;

	/**
	 * Checks whether we can perform a pre-defined the intent
	 * 
	 * @param uri
	 *            combined with the data that's used for intent
	 * @param action
	 *            of intent
	 * @param packagee
	 *            the packageName for explicitly called intent
	 * 
	 * @return results of true or false for intent
	 */
	private boolean canResolveIntent(Uri uri, String action, String packagee)
	{
		PackageManager manager = getPackageManager();
		Intent testIntent = new Intent();
		boolean packageClassFlag = false;

		if (uri != null)
		{
			testIntent.setData(uri);
		}
		if (action != null)
		{
			testIntent.setAction(action);
		}
		if (packagee != null)
		{
			testIntent.setPackage(packagee);
		}

		// setPackage limits resolution to that single app, so a non-null result means that app is
		// installed and accepts this data and action; any null argument is simply left off the
		// probe intent.
		if (testIntent.resolveActivity(manager) != null)
		{
			packageClassFlag = true;
		}
		else
		{
			packageClassFlag = false;
		}
		return packageClassFlag;
	}

	/**
	 * Gets Language code from Language string
	 */
	private String toLanguageCode(String display)
	{
		// Compares against the display names for the current locale, and initOptionLists loads
		// languageNames from the same resources, so any name picked from that array maps back to
		// its code; a string that matches none yields "en".
		if (display.equalsIgnoreCase(getResources().getString(R.string.English)))
		{
			return "en";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.French)))
		{
			return "fr";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Spanish)))
		{
			return "es";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Germany)))
		{
			return "de";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Polish)))
		{
			return "pl";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Dutch)))
		{
			return "nl";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Italian)))
		{
			return "it";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Swedish)))
		{
			return "sv";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Czech)))
		{
			return "cs";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Romanian)))
		{
			return "ro";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Portuguese)))
		{
			return "pt";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Turkish)))
		{
			return "tr";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Bulgarian)))
		{
			return "bg";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Slovak)))
		{
			return "sk";
		}
		else if (display.equalsIgnoreCase(getResources().getString(R.string.Slovenian)))
		{
			return "sl";
		}else if (display.equalsIgnoreCase(getResources().getString(R.string.Russian)))
		{
			return "ru";
		}else if (display.equalsIgnoreCase(getResources().getString(R.string.Danish)))
		{
			return "da";
		}else if (display.equalsIgnoreCase(getResources().getString(R.string.Norwegian)))
		{
			return "no";
		}
		else
		{
			return "en";
		}
	}
	/**
	 * Saves the selected language in the database for the current system Nr
	 */
	private void saveSystemNr(String value)
	{
		
		// Stores the language index as text, not the two-letter code, against the SystemNr from
		// preferences ("0" when unset).
		DatabaseHelper.getInstance(
				getApplicationContext()).updateDriverLanguage(
				SharedPrefsWrapper.getInstance(getApplicationContext()).getString("SystemNr",String.valueOf(0)),value);
	}

	/**
	 * Function to save settings data in db.
	 * 
	 * @return number of updated rows in db
	 */
	private int saveSettings()
	{
		int updatedRowsCount = 0;
		// A fresh config is filled from preferences only, so settings not in preferences are not
		// part of the update.
		VehicleConfig vehicleConfig = new VehicleConfig();
		SharedPrefsWrapper prefsInstance = SharedPrefsWrapper
				.getInstance(getApplicationContext());
		vehicleConfig.setVehicleCode(prefsInstance.getString(
				"VehicleId", null));
		vehicleConfig
				.setPdaId(prefsInstance.getString("PdaID", null));
		String system_nr = prefsInstance.getString("SystemNr",
				String.valueOf(0));
		LogUtility.writeLogToFile(
				LogUtility.LogType.GENERAL,
				tag13,
				"SYSTEM_NR Value -",
				"["+system_nr+"]");
		// trim strips stray whitespace before parsing; a SystemNr that is not a number makes
		// parseInt throw NumberFormatException here.
		vehicleConfig.setCompanyCode(Integer.parseInt(system_nr.trim()));
		String language_index = getLanguageIndex(prefsInstance);
		// The stored index is zero-based and the database id is one-based, so Polish at index 4 is
		// saved as 5.
		vehicleConfig.setLanguageId(Integer.parseInt(language_index) + 1);
		String gps_frequency = getGpsFrequency(prefsInstance);
		// The default "300" matches a 5-minute picker choice, which onActivityResult stores as 5 *
		// 60.
		vehicleConfig.setGpsInterval(Integer.parseInt(gps_frequency));
		String message_frequency = getMessageFrequency(prefsInstance);
		vehicleConfig.setNewMsgInterval(Integer.parseInt(message_frequency));
		String current_mode_index = getCurrentModeIndex(prefsInstance);
		// The mode index is the 0 to 3 position in soundModeNames: Beep, Vibrate, Both, Silent.
		vehicleConfig.setMode(Integer.parseInt(current_mode_index));

		// Update system settings information..
		updatedRowsCount = DatabaseHelper.getInstance(
				getApplicationContext()).updateDriverSettings(vehicleConfig);

		return updatedRowsCount;
	}

	/**
	 * Sets Item OnClick functionality
	 */
	private void enableItemClick()
	{
		// A new listener is attached each time, which undoes disableItemClick.
		listView.setOnItemClickListener(new SettingItemClickListener());
	}

	/**
	 * Removes Item OnClick functionality
	 */
	private void disableItemClick()
	{
		// Cleared while a dialog or picker is open so a second tap cannot open another one on top.
		listView.setOnItemClickListener(null);
	}

	/**
	 * Function to stop the location callbacks.
	 */
	private void stopLocationService()
	{
		GPSController.getInstance().clearCoordinates();
	}

	/**
	 * Function to initialize the option lists.
	 */
	private void initOptionLists()
	{
		// The order here must match the stored LanguageIndex and the branches of toLanguageCode.
		// The names are reloaded on every applyLanguage, so after a language change they are shown
		// in the new locale.
		languageNames = new String[18];

		languageNames[0] = getResources()
				.getString(R.string.English);
		languageNames[1] = getResources()
				.getString(R.string.French);
		languageNames[2] = getResources()
				.getString(R.string.Spanish);
		languageNames[3] = getResources()
				.getString(R.string.Germany);
		languageNames[4] = getResources()
				.getString(R.string.Polish);
		languageNames[5] = getResources()
				.getString(R.string.Dutch);
		languageNames[6] = getResources()
				.getString(R.string.Italian);
		languageNames[7] = getResources()
				.getString(R.string.Swedish);
		languageNames[8] = getResources()
				.getString(R.string.Czech);
		languageNames[9] = getResources()
				.getString(R.string.Romanian);
		languageNames[10] = getResources()
				.getString(R.string.Portuguese);
		languageNames[11] = getResources()
				.getString(R.string.Turkish);
		languageNames[12] = getResources()
				.getString(R.string.Bulgarian);
		languageNames[13] = getResources()
				.getString(R.string.Slovak);
		languageNames[14] = getResources()
				.getString(R.string.Slovenian);
		languageNames[15] = getResources()
				.getString(R.string.Russian);
		languageNames[16] = getResources()
				.getString(R.string.Danish);
		languageNames[17] = getResources()
				.getString(R.string.Norwegian);

		// Positions must match the which values 0 to 3 that case 3 of ChoiceDialogClickListener
		// maps back to the Beep, Vibrate, Both and Silent strings.
		soundModeNames = new String[4];
		soundModeNames[0] = getResources().getString(
				R.string.Beep);
		soundModeNames[1] = getResources().getString(
				R.string.Vibrate);
		soundModeNames[2] = getResources().getString(
				R.string.Both);
		soundModeNames[3] = getResources().getString(
				R.string.Silent);

		// Positions must match the indexes saved by the navigation dialog rows and the radio
		// button chosen in showNavigationDialog.
		navigationAppNames = new String[4];
		navigationAppNames[0] = getResources().getString(
				R.string.GoogleNavigation);
		navigationAppNames[1] = getResources().getString(
				R.string.sygicTruckNavigation);
		navigationAppNames[2] = getResources().getString(
				R.string.sygicCarNavigation);
		navigationAppNames[3] = getResources().getString(
				R.string.wazeNavigation_Text);

	}

	/**
	 * Function to change the notification language of opened notifications.
	 */
	private void changeNotificationLanguage()
	{
		NotificationData notificationData;
		
		String notificationTitle;
		Log.d("Setting Activity","changeNotificationLanguage method get called");
		SharedPrefsWrapper prefsInstance = SharedPrefsWrapper.getInstance(getApplicationContext());
		
		// The flag is kept as the string "true" or "false". Re-posting with the same id 1234
		// replaces the shown notification with text in the newly applied locale, on the silent
		// channel so no sound plays.
		if (prefsInstance.getString("MSG_NOTIFICATION_FLAG","false").equalsIgnoreCase("true")){
			Log.d("Setting Activity","yes there is MESSAGE notification so changing language.");
			// Request code 0 is shared with the planning intent below, but the two intents target
			// different activities, so they are separate PendingIntents; FLAG_UPDATE_CURRENT
			// refreshes an existing one.
			PendingIntent messagesLaunchIntent = PendingIntent.getActivity(SettingActivity.this, 0, 
						new Intent(SettingActivity.this, InboxActivity.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
			
			notificationData = new NotificationData();
			notificationData.setSmallIcon(R.drawable.application_icon);
			notificationTitle = getResources().getString(R.string.newmessage);
			notificationData.setTitle(notificationTitle);
			notificationData.setText(notificationTitle);
			notificationData.setContentIntent(messagesLaunchIntent);
			
			notificationData.setNotificationId(1234);
			
			DefaultNotificationHelper.getInstance().showNotificationOnChannel(
					getApplicationContext(),notificationData, true, DefaultNotificationHelper.SILENT);
		
		}
		if (prefsInstance.getString("PLANNING_NOTIFICATION_FLAG","false").equalsIgnoreCase("true")){
			Log.d("Setting Activity","yes there is PLANNING notification so changing language.");
			PendingIntent tripsLaunchIntent = PendingIntent.getActivity(SettingActivity.this, 0, 
					new Intent(SettingActivity.this, TripActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			notificationData = new NotificationData();
			notificationData.setSmallIcon(R.drawable.application_icon);
			notificationTitle = getResources().getString(R.string.planningnotfctn_ticketext);
			notificationData.setTitle(notificationTitle);
			notificationData.setText(notificationTitle);
			notificationData.setContentIntent(tripsLaunchIntent);
			
			// Id 1235 keeps the planning notification apart from the message notification, so each
			// one replaces only itself.
			notificationData.setNotificationId(1235);
			
			DefaultNotificationHelper.getInstance().showNotificationOnChannel(
					getApplicationContext(),notificationData, true, DefaultNotificationHelper.SILENT);
				
		}
		Log.d("Setting Activity","Execution of changeNotificationLanguage completed  !!!!");
	}

	@Override
	protected void applyLanguage()
	{
		super.applyLanguage();

		SharedPrefsWrapper prefsInstance = SharedPrefsWrapper
				.getInstance(getApplicationContext());

		// Rebuilt first, because the options below are looked up by index in these arrays.
		initOptionLists();

		TextView titleText = (TextView) findViewById(R.id.settingtitle);
		titleText.setText(R.string.title_Setting);
		// Keyed tag on the title view that holds the string resource id.
		titleText.setTag(R.id.title_settings, R.string.title_Setting);

		listView = (ListView) findViewById(R.id.ListView1);

		// The stored indexes are used directly as array positions, so they must stay within 0 to
		// 17, 0 to 3 and 0 to 3; a value outside that range throws ArrayIndexOutOfBoundsException.
		int language_index = Integer.parseInt(getLanguageIndex(prefsInstance));
		String gps_frequency = getGpsFrequency(prefsInstance);
		String message_frequency = getMessageFrequency(prefsInstance);
		int current_mode_index = Integer
				.parseInt(getCurrentModeIndex(prefsInstance));
		int navigation_index = Integer
				.parseInt(getNavigationSetting(prefsInstance));

		// Row order sets the positions handled in SettingItemClickListener: 0 language, 1 GPS, 2
		// message, 3 sound mode, 4 navigation.
		String[] options = { languageNames[language_index]+"", gps_frequency,
				message_frequency+"",
				soundModeNames[current_mode_index],
				navigationAppNames[navigation_index]+"" };

		SettingsListAdapter adapter = new SettingsListAdapter(this, options);

		listView.setAdapter(adapter);
		// Since every dialog or picker path ends in applyLanguage or onResume, this call is what
		// turns list taps back on after a choice.
		enableItemClick();
		listView.setScrollbarFadingEnabled(false);
	}

	/**
	 * Function to save the navigation Key in SharedPreferences
	 * 
	 * @param index
	 *            to be stored
	 */
	public void saveNavigationIndex(int index)
	{
		SharedPrefsWrapper prefs = SharedPrefsWrapper
				.getInstance(getApplicationContext());

		// Saved as text under the same key that getNavigationSetting and getNavigationIndex read.
		prefs.putString("NavigationIndex",
				String.valueOf(index));

	}

	/**
	 * Function to get the language index.
	 * 
	 * @param prefsInstance
	 *            an object of SharedPrefWrapper
	 * 
	 * @return index of language from SharedPrefsWrapper
	 */
	public String getLanguageIndex(SharedPrefsWrapper prefsInstance)
	{
		// Default "0" is the first entry, English.
		return prefsInstance.getString("LanguageIndex",
				String.valueOf(0));
	}

	/**
	 * Function to get the fetched gps frequency.
	 * 
	 * @param prefsInstance
	 *            an object of SharePrefs wrapper
	 * 
	 * @return gps frequency from SharedPrefsWrapper
	 */
	public String getGpsFrequency(SharedPrefsWrapper prefsInstance)
	{
		// Key must stay exactly "GPS Frequency", as written in onActivityResult case 0.
		return prefsInstance.getString("GPS Frequency",
				String.valueOf(300));
	}

	/**
	 * Function to get message frequency
	 * 
	 * @param prefsInstance
	 *            sharedPrefsWrapper
	 * 
	 * @return messageFrequency
	 */
	public String getMessageFrequency(SharedPrefsWrapper prefsInstance)
	{
		// The key, spelled as it is here, must match the one written in onActivityResult case 1;
		// default is "5".
		return prefsInstance.getString("Messsage Frequency",
				String.valueOf(5));
	}

	/**
	 * Function to get current mode index
	 * 
	 * @param prefsInstance
	 *            sharedPrefsWrapper
	 * 
	 * @return currentModeIndex
	 */
	public String getCurrentModeIndex(SharedPrefsWrapper prefsInstance)
	{
		// Default "0" selects the first sound mode.
		return prefsInstance.getString("CurrentModeIndex",
				String.valueOf(0));
	}

	/**
	 * Function to get navigation index
	 * 
	 * @param prefsInstance
	 *            sharedPrefsWrapper
	 * 
	 * @return navigationIndex
	 */
	public String getNavigationSetting(SharedPrefsWrapper prefsInstance)
	{
		// Default "0" selects Google navigation.
		return prefsInstance.getString("NavigationIndex",
				String.valueOf(0));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding on every resume also turns clicks back on after returning from the Picker
		// activity.
		applyLanguage();

		// Task 4 (BackgroundSyncTask) downloads the blocked functions and vehicle settings.
		if (isSyncTaskRunning(4))
		{
			Utility.showShortToast(getApplicationContext(),
					getString(R.string.msg_wait_while_setting_is_loaded));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Runs whenever the screen leaves view, so every change made here reaches the database
		// without a separate save action.
		int updatedRowsCount = saveSettings();
		if (languageTask!=null)
		languageTask.cancel(false);


		Log.d("Setting Activity",
				"on Stop called for settings screen....rows updated ="
						+ updatedRowsCount);
	}

	private void showNavigationDialog()
	{
	

		//Showing the Navigation pop up........
		navigationDialog=new Dialog(this)
		{

			@Override
			public void onBackPressed() {
				super.onBackPressed();
				navigationDialog.dismiss();
			}
			
		};		
		// requestWindowFeature has to be called before setContentView, or Android throws.
		navigationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		navigationDialog.setContentView(R.layout.navigation);
		navigationDialog.setCancelable(true);
		navigationDialog.show();
		// Read before the rows are set up so the matching radio image can be switched on.
		int navigationIndex = getNavigationIndex();
		
		ImageView radioButtonGoogle, radioButtonStygicTruck, radioButtonStygicCar, radioButtonWaze;
		TextView downloadText,waze_DownloadText,download_Car_Text;
		RelativeLayout rlyGoogle, rlyTruckDownload, rlySygicTruck, rlyCarDownload, rlySygicCar, rlyWaze, rlyWazeDownload;

		rlyGoogle = (RelativeLayout) navigationDialog.findViewById(R.id.rlyGoogle);
		rlySygicTruck = (RelativeLayout) navigationDialog.findViewById(R.id.rlySygicTruck);
		rlyTruckDownload = (RelativeLayout) navigationDialog.findViewById(R.id.rlyTruckDownload);
		rlyCarDownload = (RelativeLayout) navigationDialog.findViewById(R.id.rlyCarDownload);
		rlySygicCar = (RelativeLayout) navigationDialog.findViewById(R.id.rlySygicCar);
		rlyWaze = (RelativeLayout) navigationDialog.findViewById(R.id.rlyWaze);
		rlyWazeDownload = (RelativeLayout) navigationDialog.findViewById(R.id.rlyWazeDownload);

		downloadText=(TextView) navigationDialog.findViewById(R.id.download_text_truck);
		downloadText.setTag(getString(R.string.tag_download_text_truck));
		TextView  google_Text=(TextView) navigationDialog.findViewById(R.id.txt_google);
		google_Text.setTag(getString(R.string.tag_google_text));
		download_Car_Text=(TextView) navigationDialog.findViewById(R.id.download_text_car);
		download_Car_Text.setTag(getString(R.string.tag_downloadcarsygic_text));
		waze_DownloadText=(TextView) navigationDialog.findViewById(R.id.download_text_waze);
		waze_DownloadText.setTag(getString(R.string.tag_downloadwaze_text));
		
		radioButtonStygicTruck = (ImageView) navigationDialog.findViewById(R.id.radioSygicTruck);
		radioButtonStygicTruck.setTag(getString(R.string.tag_radioSygicTruck_imageview));
		radioButtonStygicCar = (ImageView) navigationDialog.findViewById(R.id.radioSygicCar);
		radioButtonStygicCar.setTag(getString(R.string.tag_radioSygicCar_imageview));
		radioButtonWaze = (ImageView) navigationDialog.findViewById(R.id.radioWaze);
		radioButtonWaze.setTag(getString(R.string.tag_radiowaze_imageview));
		radioButtonGoogle = (ImageView) navigationDialog.findViewById(R.id.radioGoogle);
		radioButtonGoogle.setTag(getString(R.string.tag_radiogoogle_imageview));
		
		
		/*Checking which navigation apps are installed*/
		
		boolean isSygicTruckInstalled = canResolveIntent(Uri.parse("com.sygic.aura://coordinate|"), Intent.ACTION_VIEW, "com.sygic.truck"); 

		// Both Sygic checks use the same URI scheme; only the package differs, which tells the
		// truck app and the car app apart.
		boolean isSygicInstalled = canResolveIntent(Uri.parse("com.sygic.aura://coordinate|"), Intent.ACTION_VIEW, "com.sygic.aura");


		boolean isGoogleMapsInstalled = canResolveIntent(Uri.parse("google.navigation:q="), Intent.ACTION_VIEW, "com.google.android.apps.maps");

		boolean isWazeInstalled = canResolveIntent(Uri.parse("waze://?ll="), Intent.ACTION_VIEW, "com.waze");
		

		//Google radio button is only shown when Google Maps is installed.
		if(isGoogleMapsInstalled)
		{
			radioButtonGoogle.setVisibility(View.VISIBLE);
		}
		else
		{
			// Without Maps the Google row stays visible but greyed, with no radio button; tapping
			// it shows the not-installed toast.
			google_Text.setTextAppearance(getApplicationContext(), R.style.blockedTextStyle);
			radioButtonGoogle.setVisibility(View.GONE);


		}
		
		// Only one radio image is turned on. An index of 3, or any value other than 0 to 2, marks
		// Waze.
		if(navigationIndex == 0)
		{
			//Google Navigation setting
			Drawable google_Navigation_Img = getResources().getDrawable(R.drawable.radiobutton_on);
			radioButtonGoogle.setImageDrawable(google_Navigation_Img);
		}
		else if(navigationIndex==1)
		{

			//Truck Sygic  navigation setting
			Drawable sygicNavigationImg_Truck = getResources().getDrawable(R.drawable.radiobutton_on);
			radioButtonStygicTruck.setImageDrawable(sygicNavigationImg_Truck);

		}
		else if(navigationIndex==2)
		{

			//Car Sygic  navigation setting
			Drawable sygicNavigationImg_Car = getResources().getDrawable(R.drawable.radiobutton_on);
			radioButtonStygicCar.setImageDrawable(sygicNavigationImg_Car);

		}
		else
		{
			//Waze navigation setting
			Drawable sygicNavigationImg_Waze = getResources().getDrawable(R.drawable.radiobutton_on);
			radioButtonWaze.setImageDrawable(sygicNavigationImg_Waze);


		}
		
		
		
		

		
		rlyGoogle.setVisibility(View.VISIBLE);
		//Set Onclick listener to google compoenets
		rlyGoogle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is captured by the anonymous listener, which Java allows because the
				// local is never reassigned.
				if(isGoogleMapsInstalled)
				{
					// Each selectable row saves its index, then dismisses, turns clicks back on
					// and rebuilds the list so the new app name shows.
					saveNavigationIndex(0);
					Toast.makeText(SettingActivity.this,R.string.googleNavigation_Text, Toast.LENGTH_SHORT).show();
					navigationDialog.dismiss();
					enableItemClick();
					applyLanguage();
				}
				else
				{
					Toast.makeText(SettingActivity.this,R.string.AppNotInstalled, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		// The Waze row and its download link appear only when this preference is "true"; otherwise
		// both are hidden.
		String useCustomNavigation = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("UseCustomNavigation","false");

		if(useCustomNavigation.equalsIgnoreCase("true"))
		{
			if(isWazeInstalled)
			{
				radioButtonWaze.setVisibility(View.VISIBLE);
				rlyWazeDownload.setVisibility(View.GONE);
				// Installed apps get the selector background and a click that saves index 3; a
				// missing app instead shows an underlined download link.
				rlyWaze.setBackgroundDrawable(getResources().getDrawable(R.drawable.placepopupselector));
				rlyWaze.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveNavigationIndex(3);
						Toast.makeText(SettingActivity.this,R.string.wazeNavigation_Text, Toast.LENGTH_SHORT).show();
						navigationDialog.dismiss();
						enableItemClick();
						applyLanguage();
					}
				});


			}
			else
			{
				rlyWaze.setVisibility(View.GONE);
				rlyWazeDownload.setVisibility(View.VISIBLE);
				final String downloadText_Watze= getResources().getString(R.string.downloadButton);

				//SpannableString string for underline.                      				
				SpannableString spannableWaze = new SpannableString(downloadText_Watze);							
				spannableWaze.setSpan(new UnderlineSpan(), 0, downloadText_Watze.length(), 0);
				waze_DownloadText.setPaintFlags(download_Car_Text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				waze_DownloadText.setText("("+downloadText_Watze+")");
				waze_DownloadText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						// Opens the Waze store listing through the market scheme, then closes the
						// dialog.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));

					
						navigationDialog.dismiss();
						enableItemClick();
						applyLanguage();

					}
				});

			}

		}
		else
		{
			rlyWaze.setVisibility(View.GONE);
			rlyWazeDownload.setVisibility(View.GONE);
		}
		
		
		
		
		
		
		
		
		
		
		//Set Onclick listener to sygicTruck component
		if(isSygicTruckInstalled)
		{
			radioButtonStygicTruck.setVisibility(View.VISIBLE);
			rlyTruckDownload.setVisibility(View.GONE);
			rlySygicTruck.setBackgroundDrawable(getResources().getDrawable(R.drawable.placepopupselector));
			rlySygicTruck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveNavigationIndex(1);
					Toast.makeText(SettingActivity.this,R.string.sygicTruckNavigation_Text, Toast.LENGTH_SHORT).show();
					navigationDialog.dismiss();
					enableItemClick();
					applyLanguage();
				}
			});


		}
		else
		{
			rlySygicTruck.setVisibility(View.GONE);
			rlyTruckDownload.setVisibility(View.VISIBLE);
			final String downloadText_text= getResources().getString(R.string.downloadButton);

			//SpannableString string for underline.                      				
			SpannableString spannableCarText = new SpannableString(downloadText_text);							
			spannableCarText.setSpan(new UnderlineSpan(), 0, downloadText_text.length(), 0);
			downloadText.setPaintFlags(download_Car_Text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			downloadText.setText("("+downloadText_text+")");
			downloadText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					try{
						// The market URI needs a store app; without one ActivityNotFoundException
						// is thrown and the same listing is opened as an https web page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sygic.truck&referrer=utm_source%3Dtransics")));

					}catch (ActivityNotFoundException exception) {
						
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sygic.truck&referrer=utm_source%3Dtransics")));

						LogUtility.writeLogToFile(
								LogUtility.LogType.EXCEPTION,
								"SettingsActivity","startConfirmationDialog()",
								exception.getMessage());
					}

					// Reached after either store launch, so the dialog closes and the list
					// refreshes in both cases.
					navigationDialog.dismiss();
					enableItemClick();
					applyLanguage();

				}
			});
		}



		//Set Onclick listener to sygicCar component

		if(isSygicInstalled)
		{
			radioButtonStygicCar.setVisibility(View.VISIBLE);
			rlyCarDownload.setVisibility(View.GONE);
			rlySygicCar.setBackgroundDrawable(getResources().getDrawable(R.drawable.placepopupselector));
			rlySygicCar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveNavigationIndex(2);
					Toast.makeText(SettingActivity.this,R.string.sygicCarNavigation_Text, Toast.LENGTH_SHORT).show();
					navigationDialog.dismiss();
					enableItemClick();
					applyLanguage();
				}
			});


		}
		else
		{
			rlySygicCar.setVisibility(View.GONE);
			rlyCarDownload.setVisibility(View.VISIBLE);
			final String downloadText_text= getResources().getString(R.string.downloadButton);

			//SpannableString string for underline.                      				
			SpannableString spannableCarText = new SpannableString(downloadText_text);							
			spannableCarText.setSpan(new UnderlineSpan(), 0, downloadText_text.length(), 0);
			download_Car_Text.setPaintFlags(download_Car_Text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			download_Car_Text.setText("("+downloadText_text+")");
			
			download_Car_Text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sygic.aura&referrer=utm_source%3Dtransics%26utm_medium%3Dtx-smart-app%26utm_term%3Dtx-smart")));

					}catch (ActivityNotFoundException exception) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sygic.aura&referrer=utm_source%3Dtransics%26utm_medium%3Dtx-smart-app%26utm_term%3Dtx-smart")));

						LogUtility.writeLogToFile(
								LogUtility.LogType.EXCEPTION,
								"SettingsActivity","startConfirmationDialog()",
								exception.getMessage());
					}

					navigationDialog.dismiss();
					enableItemClick();
					applyLanguage();
					
				}
			});
		}
		// Turns list taps back on as soon as the dialog is shown, not only after a choice.
		enableItemClick();
	}

	/**
	 * Function to get navigation index.
	 */
	private int getNavigationIndex()
	{
		// Same key and default as getNavigationSetting, but parsed to int; a non-numeric value
		// throws NumberFormatException.
		return Integer.parseInt(SharedPrefsWrapper.getInstance(getApplicationContext()).getString("NavigationIndex",String.valueOf(0)));
	}

	@Override
	public void handleServerResponseData(final ValueHolder ServerRequest)
	{
		// A null response is ignored.
		if (ServerRequest == null)
		{
			return;
		}
		// Session-closed responses are handled by the base class first and go no further.
		if (handleSessionClosed(ServerRequest))
		{
			// handled already
		}
		else if (ServerRequest.getCount() == 4)
		{
			Context context = getApplicationContext();
			String message = null;

			boolean status = ServerRequest.isFlag();

			if (status)
			{
				// The list is rebuilt so the downloaded settings show at once.
				applyLanguage();
				message = getString(R.string.msg_setting_are_downloaded);
			}
			else
			{
				message = getString(R.string.msg_problem_with_loading_setting_data);
			}

			Utility.showShortToast(context, message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		SharedPrefsWrapper prefsInstance = SharedPrefsWrapper
				.getInstance(getApplicationContext());
		String pickerValue = null;

		// data is null when the picker closes without a result, so pickerValue stays null; it is
		// only read when resultCode is RESULT_OK.
		if (data != null)
		{
			pickerValue = data.getStringExtra("PickerValue");

		}

		// Reads the preference stored under the key "false". Only the string "true" keeps the
		// picker value as it is; otherwise case 0 multiplies it by 60, so "5" is stored as "300".
		String timeString = prefsInstance.getString("false",
				String.valueOf("false"));

		switch (requestCode)
		{
			case 0:

				if (resultCode == Activity.RESULT_OK)
				{
					String gps_time_frequency;
					if (timeString.equals("true"))
					{

						gps_time_frequency = pickerValue;
					}
					else
					{
						int tempGpsInterval = Integer.parseInt(pickerValue);
						tempGpsInterval = tempGpsInterval * 60;

						gps_time_frequency = String.valueOf(tempGpsInterval);
					}
					prefsInstance.putString("GPS Frequency",
							gps_time_frequency);
					// set interval value into GpsController
					if (Integer.parseInt(pickerValue) == 0)
					{
						stopLocationService();
						AlarmController
								.cancelGPSServiceAlarm2(getApplicationContext());
						Toast.makeText(this, getResources()
								.getString(R.string.GPSMessageStop), Toast.LENGTH_SHORT)
								.show();
					}
					else
					{
						AlarmController
								.startGPSService2(getApplicationContext());
					}

					Log.d("Setting Activity",
							"in onActivityResult--set Gps Interval to "
									+ pickerValue);
				}
				break;

			case 1:

				if (resultCode == Activity.RESULT_OK)
				{

					// The message interval is stored exactly as picked, with no unit conversion.
					prefsInstance.putString("Messsage Frequency",
							pickerValue);

					int tempGpsInterval = Integer.parseInt(pickerValue);
					// A value of 0 stops the check service and shows the stop toast; the trigger
					// alarm is started in both branches.
					if (tempGpsInterval == 0)
					{
						stopCheckService();
						AlarmController
								.startCheckForModfctnTrigger2(getApplicationContext());
						Toast.makeText(this, getResources()
								.getString(R.string.NewMessageStop), Toast.LENGTH_SHORT)
								.show();
					}
					else
					{
						AlarmController
								.startCheckForModfctnTrigger2(getApplicationContext());
					}
					Log.d("Setting Activity",
							"in onActivityResult--set message Interval to "
									+ pickerValue);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Let the base class run its back handling before list taps are turned back on.
		super.onBackPressed();
		Log.d("Setting Activity", "On Back Pressed");
		enableItemClick();

	}

	@Override
	public void onClick(View view)
	{

		// Only the home image is registered with this listener, in onCreate.
		if (view.getId() == R.id.homeimage)
		{
			goHome();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.settingscreen);

		ImageView homeImg = (ImageView) findViewById(R.id.homeimage);
		homeImg.setOnClickListener(this);

	}

	/**
	 * Function to implement the back button functionality.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Consuming back with true means this code, not the default handling, closes the
		// non-cancelable dialog and turns clicks back on.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d("Setting Activity", "inside if key back pressed ");
			// Works for both choice dialogs because both register this listener and both are
			// stored in languageDialog.
			languageDialog.dismiss();
			enableItemClick();
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Handles item taps in the language and sound-mode dialogs; option is the list row that opened
	 * the dialog.
	 */
	private class ChoiceDialogClickListener implements DialogInterface.OnClickListener
	{
		private int option;

		public ChoiceDialogClickListener(int option)
		{
			this.option = option;
		}

		/**
		 * Keeps at most one language task: a running one is cancelled with interruption before a
		 * new one starts.
		 */
		private void startLanguageUpdate(String currentSelectedLang)
		{
			Log.i("Update Data", "onLanguageChangeAction method starts");
			if (languageTask!=null)
			{
				Log.d("Update Data", "Task status is:" + languageTask.getStatus());
				if (languageTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					Log.d("Update Data",
							"Previous task is running so cancelling same.");
					languageTask.cancel(true);
				}
			}


			// An AsyncTask can execute only once, so each change needs a new instance.
			languageTask = new LanguageChangeTask(SettingActivity.this);

			languageTask.execute(currentSelectedLang);

			Log.i("Update Data", "onLanguageChangeAction method ends");

		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			SharedPrefsWrapper prefsInstance = SharedPrefsWrapper
					.getInstance(getApplicationContext());

			switch (option)
			{
				case 0:

					TextView textBox = (TextView) findViewById(R.id.sub_title_text);

					// which is the tapped position in languageNames, the same array the dialog
					// shows.
					String currentSelectedLang = toLanguageCode(languageNames[which]);
					// if user changes language, apply changes and update data

					String currentLanguage = prefsInstance.getString(
							"Language", "en");

					// Picking the language already in use does nothing: the dialog stays open and
					// list taps stay off until back or the negative button.
					if (!currentLanguage.equals(currentSelectedLang))
					{

						// Preferences are written before applyLanguage and
						// changeNotificationLanguage so both read the new language and index.
						prefsInstance.putString(
								"Language",
								currentSelectedLang);


						prefsInstance.putString("LanguageIndex",
								String.valueOf(which));
						textBox.setText(languageNames[which]);

						// if user changes saving to system nr
						saveSystemNr(String.valueOf(which));

						applyLanguage();

						changeNotificationLanguage();

						// Dismissed before the background task starts; the task gets the
						// two-letter code.
						languageDialog.dismiss();
						startLanguageUpdate(currentSelectedLang);

						enableItemClick();

						LogUtility.logDebug(LogUtility.LogType.GENERAL,
								"SettingsActivity",
								"onClick()",
								"Selected Language:" + currentSelectedLang
										+ ":AppConstants.LANGUAGE_INDEX:"
										+ String.valueOf(which));

					}
					break;

				case 3:

					String current_mode_text = null;

					if (which == 0)
					{
						current_mode_text = getResources().getString(R.string.Beep);
					}
					else if (which == 1)
					{
						current_mode_text = getResources().getString(R.string.Vibrate);
					}
					else if (which == 2)
					{
						current_mode_text = getResources().getString(R.string.Both);
					}
					else
					{
						current_mode_text = getResources().getString(R.string.Silent);
					}
					// which is also saved so soundModeNames[which] and the stored mode index stay
					// in step.
					saveCurrentMode(current_mode_text, which);

					applyLanguage();

					Toast.makeText(SettingActivity.this,
							soundModeNames[which], Toast.LENGTH_SHORT).show();

					languageDialog.dismiss();
					// falls through to re-enable item clicks

				case 1:
				// Rows 1, 2 and 4 do not open this dialog; these cases only turn clicks back on.
				case 2:
				case 4:
					enableItemClick();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Opens the editor for the tapped row. Cases 0 and 3 build a dialog that is shown at the end,
	 * while cases 1, 2 and 4 return early after starting their own screen or dialog.
	 */
	private class SettingItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{

			// Every branch that shows no dialog or picker turns clicks back on itself; the Picker
			// paths rely on onResume to do it.
			disableItemClick();

			switch (position)
			{
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingActivity.this);

					builder.setTitle(R.string.Language);
					builder.setIcon(position);
					// Not cancelable, so only a choice, the back button or the back key closes it,
					// and each of those turns clicks back on.
					builder.setCancelable(false);
					builder.setSingleChoiceItems(languageNames,
							getLanguageIndex(),
							new ChoiceDialogClickListener(position));
					builder.setNegativeButton(R.string.BackButtonText,
							new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface arg0,
										int arg1)
								{
									enableItemClick();
								}
							});
					builder.setOnKeyListener(SettingActivity.this);

					languageDialog = builder.create();
					break;

				case 1:

					// Function ids 7 and 0 are both checked; the picker opens only when neither is
					// blocked.
					boolean isGpsFunctionBlocked = Utility.isFunctionBlocked(
							getApplicationContext(),
							7);
					boolean isGpsFWTFunctionBlocked = Utility.isFunctionBlocked(
							getApplicationContext(),
							0);

					if (!isGpsFunctionBlocked && !isGpsFWTFunctionBlocked)
					{
						if (!isGpsFWTFunctionBlocked)
						{
							Intent plannigIntent = new Intent(
									SettingActivity.this, Picker.class);

							plannigIntent.putExtra("Title",
									"GPS");
							// Request code 0 routes the result to the GPS branch of
							// onActivityResult.
							startActivityForResult(plannigIntent,
									0);
						}
					}
					else
					{
						enableItemClick();

						// Both-blocked and id-7-only show the settings toast; id 0 alone shows the
						// function toast.
						if (isGpsFunctionBlocked && isGpsFWTFunctionBlocked)
						{
							Toast.makeText(
									SettingActivity.this,
									SettingActivity.this
											.getResources()
											.getString(
													R.string.Blocked_Settings_Toast),
									Toast.LENGTH_SHORT).show();
						}
						else if (isGpsFunctionBlocked)
						{

							Toast.makeText(
									SettingActivity.this,
									SettingActivity.this
											.getResources()
											.getString(
													R.string.Blocked_Settings_Toast),
									Toast.LENGTH_SHORT).show();
						}
						else if (isGpsFWTFunctionBlocked)
						{
							Toast.makeText(
									SettingActivity.this,
									SettingActivity.this
											.getResources()
											.getString(
													R.string.Blocked_Fun_Toast),
									Toast.LENGTH_SHORT).show();
						}
					}

					// Returns so the shared show call at the end is skipped.
					return;

				case 2:
					boolean isMyPositionFwtBlocked = Utility
							.isFunctionBlocked(
									getApplicationContext(),
									8);
					// Function id 8 controls the message-interval picker; request code 1 selects
					// the message branch of onActivityResult.
					if (!isMyPositionFwtBlocked)
					{
						Intent plannigIntentMessage = new Intent(
							SettingActivity.this, Picker.class);

					plannigIntentMessage
							.putExtra("Title", "TRIP");
					startActivityForResult(plannigIntentMessage,
							1);
					}
					else
					{
						enableItemClick();

						Toast.makeText
								(SettingActivity.this, SettingActivity.this
										.getResources().getString(
												R.string.Blocked_Settings_Toast),
										Toast.LENGTH_SHORT).show();
					}
					return;

				case 3:

					// The current mode is preselected in the single-choice list.
					int current_mode_index = getCurrentModeIndex();
					AlertDialog.Builder modeBuilder = new AlertDialog.Builder(
							SettingActivity.this);
					modeBuilder.setTitle(R.string.ProfileTitle);
					modeBuilder.setSingleChoiceItems(soundModeNames,
							current_mode_index, new ChoiceDialogClickListener(
									position));

					modeBuilder.setOnKeyListener(SettingActivity.this);

					modeBuilder.setCancelable(false);
					languageDialog = modeBuilder.create();
					break;

				case 4:

					
					// true means function 9 is blocked, so the navigation dialog is not opened.
					boolean useNavigation = Utility
							.isFunctionBlocked(
									getApplicationContext(),
									9);

					if(useNavigation)
					{
						enableItemClick();
						Toast.makeText(SettingActivity.this,
								SettingActivity.this.getResources().getString(
									R.string.Blocked_Navigation_Toast),
									Toast.LENGTH_SHORT).show();
					}
					else
					{
						showNavigationDialog();
					}
					return;

				default:
					// Any other position leaves clicks disabled, but the adapter built in
					// applyLanguage has only five rows.
					return;
			}

			// Reached only from cases 0 and 3, which both assign languageDialog.
			languageDialog.setCancelable(false);
			languageDialog.show();

		}

	}
}
