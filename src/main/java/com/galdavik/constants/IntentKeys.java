package com.galdavik.constants;

import android.content.Context;
import android.os.Environment;

import com.galdavik.activity.TXSmartApp;
import com.galdavik.enums.BuildMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Intent extra names, preference keys and shared values used across the app. Where two names
 * stand for the same extra or preference they are given the same value, so a value written under
 * one name is read under the other.
 */
public class IntentKeys {

	// ---- App state (static) ----

	/** IMWS endpoint all SOAP callers use; set at login and reloaded from imwsUrlKey by AbstractTask. */
	public static String imwsUrl;

	/** Selects the central service list in LoginActivity.getServiceUrls. */
	public static BuildMode environment = BuildMode.PRODUCTION;

	/** Driver code typed on the login screen. */
	public static String driverCode;

	public static boolean isVersionCheckIgnored = false;

	/** Mirrors of the stored "offline_user_action_count". */
	public static int offlineActionCount;
	public static int offlineUserActionCount;

	/** Above 0, the sizes of the SOAP request and response dumps are also written to the log files. */
	public static int dumpLogLevel = 0;

	/** When true, a URL_IMWS in the Get_IMWS_URL reply is used even if the reply asks for an app update. */
	public static final boolean FORCE_IMWS_URL = false;

	private static volatile boolean activityVisible;

	/** Set from the activity lifecycle callbacks in TXSmartApp. */
	public static void setActivityVisible(boolean visible) {
		activityVisible = visible;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void setAppRunning(boolean running) {
		setActivityVisible(running);
	}

	public static boolean isAppInForeground() {
		return isActivityVisible();
	}

	// ---- Log tags ----

	public static final String LOG_TAG = "LOG_TAG";
	public static final String MCO_LOG_TAG = "MCO_LOG_TAG";
	public static final String mcoLogTag = MCO_LOG_TAG;
	public static final String PV_LOG_TAG = "PV_LOG_TAG";
	public static final String pvLogTag = PV_LOG_TAG;

	// ---- Intent extras ----

	/** Capture source extra, "tag_picture" or "tag_scanner"; every name below carries the same extra. */
	public static final String TAG_KEY = "TAG_KEY";
	public static final String TAG = TAG_KEY;
	public static final String CAPTURE_TAG = TAG_KEY;
	public static final String EXTRA_CAPTURE_TAG = TAG_KEY;
	public static final String CAPTURE_TYPE = TAG_KEY;
	public static final String SOURCE_TYPE_KEY = TAG_KEY;
	public static final String SOURCE_TYPE = TAG_KEY;
	public static final String TAG_TYPE = TAG_KEY;
	public static final String DOC_TYPE_EXTRA = TAG_KEY;

	// ---- Preference keys ----

	/** Logged-out flag, "true" after logout (LogoutPopUp) and "false" after login (loginFlagKey). */
	public static final String IS_LOGGED_OUT = "IS_LOGGED_OUT";
	public static final String LOGGED_OUT_KEY = IS_LOGGED_OUT;
	public static final String KEY_HAS_USER_LOGGED_OUT = IS_LOGGED_OUT;
	public static final String USER_LOGGED_OUT = IS_LOGGED_OUT;
	public static final String loginFlagKey = IS_LOGGED_OUT;
	public static final String autoLoginFlag = IS_LOGGED_OUT;

	/** App-live flag, "true" while a screen of the app is in front. */
	public static final String APP_LIVE_KEY = "APP_LIVE_KEY";
	public static final String KEY_IS_APP_LIVE = APP_LIVE_KEY;
	public static final String IS_APP_VISIBLE = APP_LIVE_KEY;

	public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
	public static final String LOGIN_TIME = "LOGIN_TIME";
	public static final String LOGOUT_TIME = "LOGOUT_TIME";
	public static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
	public static final String SHUTDOWN_FLAG = "SHUTDOWN_FLAG";
	public static final String SHUTDOWN_TIME = "SHUTDOWN_TIME";
	public static final String loginCodeKey = "loginCodeKey";
	public static final String FILE_NAME = "FILE_NAME";

	/** Stored IMWS URL; also its name in the settings map. */
	public static final String KEY_TX_SMART_IMWS_URL = "KEY_TX_SMART_IMWS_URL";
	public static final String imwsUrlKey = KEY_TX_SMART_IMWS_URL;

	/** Last known modification ids (text of a long), sent with the downloads. */
	public static final String KEY_INBOX_LAST_KNOWN_MODIFICATION_ID = "KEY_INBOX_LAST_KNOWN_MODIFICATION_ID";
	public static final String LAST_INBOX_MODIFICATION_ID = KEY_INBOX_LAST_KNOWN_MODIFICATION_ID;
	public static final String inboxModificationIdKey = KEY_INBOX_LAST_KNOWN_MODIFICATION_ID;

	public static final String KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID = "KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID";
	public static final String LAST_OUTBOX_MODIFICATION_ID = KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID;

	public static final String LAST_PLANNING_MODIFICATION_ID = "LAST_PLANNING_MODIFICATION_ID";
	public static final String LAST_MODIFICATION_ID = LAST_PLANNING_MODIFICATION_ID;
	public static final String planningModificationIdKey = LAST_PLANNING_MODIFICATION_ID;
	/** Cleared after the Planning table is truncated, so the next download sends no id. */
	public static final String KEY_RESET_ON_INVALID_CLASS = LAST_PLANNING_MODIFICATION_ID;
	public static final String KEY_RESET_ON_IO_ERROR = LAST_PLANNING_MODIFICATION_ID;
	public static final String tripModificationIdKey = "tripModificationIdKey";

	/** The three last known modification ids, cleared after a database upgrade. */
	public static final String MODIFICATION_KEY_PRIMARY = LAST_PLANNING_MODIFICATION_ID;
	public static final String MODIFICATION_KEY_SECONDARY = KEY_INBOX_LAST_KNOWN_MODIFICATION_ID;
	public static final String MODIFICATION_KEY_TERTIARY = KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID;

	/** Maximum modification ids reported by the server (the outbox one is the literal "OUTBOX_MAXIMUM_MODIFICATION_ID"). */
	public static final String inboxMaxModKey = "INBOX_MAXIMUM_MODIFICATION_ID";
	public static final String inboxMaximumModificationIdKey = inboxMaxModKey;
	public static final String planningMaximumModificationIdKey = "PLANNING_MAXIMUM_MODIFICATION_ID";

	/** Item counts of the last download (int). */
	public static final String inboxUnreadCount = "inboxUnreadCount";
	public static final String inboxCountKey = inboxUnreadCount;
	public static final String KEY_OUTBOX_MESSAGE_COUNT = "KEY_OUTBOX_MESSAGE_COUNT";
	public static final String outboxCountKey = KEY_OUTBOX_MESSAGE_COUNT;
	public static final String KEY_PLANNING_TRIP_COUNT = "KEY_PLANNING_TRIP_COUNT";
	public static final String planningCountKey = KEY_PLANNING_TRIP_COUNT;

	public static final String KEY_INBOX_ROUTE_ID = "KEY_INBOX_ROUTE_ID";

	// ---- Default values ----

	/** Stored latitude/longitude, location time and accuracy when no position is known. */
	public static final String DEFAULT_COORDINATE = "0";
	public static final String defaultCoordinate = DEFAULT_COORDINATE;
	public static final String DEFAULT_LOCATION_TIME = "0";
	public static final String locationTime = DEFAULT_LOCATION_TIME;
	public static final String DEFAULT_LOCATION_ACCURACY = "0";
	public static final String locationAccuracy = DEFAULT_LOCATION_ACCURACY;

	/** Date prefix of the log file names. */
	public static final String DATE_PATTERN = "yyyyMMdd";

	/** Product category from a comment's [PV:value] tag. */
	public static final String PV_CATEGORY_NUMERIC = "PV_CATEGORY_NUMERIC";
	public static final String PV_CATEGORY_NON_NUMERIC = "PV_CATEGORY_NON_NUMERIC";

	public static final int NUMERIC_INPUT_TYPE = 1;

	/** Results of Utility.getNetworkType. */
	public static final int NONE = 0;
	public static final int WIFI_CONNECTED = 1;
	public static final int MOBILE_DATA_CONNECTED = 2;

	/** Free storage in percent below which old log files are deleted. */
	public static final int MIN_REQ_PERCENT_AVAILABLE_FREESPACE = 10;
	/** Numbers of log files to keep per folder, tried in turn until enough space is free. */
	public static final List<Integer> LOG_FILE_DAYS_TO_CHECK_IN_STORAGE_AVAILABILITY =
			Collections.unmodifiableList(Arrays.asList(15, 7, 3, 1));

	// ---- Directories (the app's external files directory; the code appends /TXSmart/...) ----

	public static final String STORAGE_PATH = externalFilesDir();
	public static final String STORAGE_ROOT = STORAGE_PATH;
	public static final String ROOT_DIR = STORAGE_PATH;
	public static final String EXTERNAL_STORAGE_PATH = STORAGE_PATH;
	public static final String storagePath = STORAGE_PATH;
	public static final String storageRoot = STORAGE_PATH;
	public static final String storageDirectory = STORAGE_PATH;
	public static final String basePath = STORAGE_PATH;

	/** Log folder name under TXSmart, and the log root that holds one folder per LogType. */
	public static final String LOG_FOLDER = "logs";
	public static final String appFolderName = LOG_FOLDER;
	public static final String LOG_ROOT_PATH = STORAGE_PATH + File.separator + "TXSmart" + File.separator + LOG_FOLDER;
	public static final String STORE_LOG_FILES_PATH = LOG_ROOT_PATH;

	private static String externalFilesDir() {
		Context context = TXSmartApp.getContext();
		File dir = context != null ? context.getExternalFilesDir(null) : null;
		return (dir != null ? dir : Environment.getExternalStorageDirectory()).getAbsolutePath();
	}
}
