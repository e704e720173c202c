/*
 * Pulls server changes after an offline sync. fetchUpdates enqueues a request on SyncController
 * and proceeds only if the controller is not paused afterwards and status counts were given; it
 * then downloads inbox, outbox and then planning data through UpdateData. Each kind is skipped
 * while AsyncTaskManager reports its task as running. A zero count still triggers a download when
 * the max modification id kept in shared preferences differs from the database's. Shared
 * preferences carry state between runs: per-kind counts that are zeroed before each download and
 * read back after it, and retry flags for planning, vehicle settings and blocked functions.
 */
package com.galdavik.service2;

import android.content.Context;
import android.util.Log;

import com.galdavik.activity.UpdateData;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AsyncTaskManager;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Paging;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;
import com.galdavik.utility.WebServiceSummaryLogger;

import java.util.HashMap;

/**
 * Class with methods to pick up the new modifications from Server.
 */
public class SyncServiceTask {

	/** The logging tag. */
	private static final String TAG = "j";

	private Context context;

	/**
	 * Counts packed into a Paging object, as read by fetchUpdates: count carries the inbox count,
	 * offset the trip count and limit the outbox count. A null value means nothing is downloaded.
	 */
	private Paging statusCounts;

	/**
	 * Obtained from UpdateData.getInstance during fetchUpdates, normally in the inbox/outbox step.
	 * The planning step creates it only if it is still null.
	 */
	private UpdateData dataController;

	/**
	 * Stores both values for a later fetchUpdates call. The status may be null, in which case that
	 * call only enqueues the sync and returns an empty map.
	 */
	public SyncServiceTask(Context con, Paging status) {
		context = con;
		statusCounts = status;
	}

	/**
	 * Builds its result only from downloads that report success. Each success adds INBOX_COUNT,
	 * OUTBOX_COUNT or TRIP_COUNT, holding the count read back from shared preferences after that
	 * download. A kind that was skipped, failed or threw is simply absent from the map, so callers
	 * must treat a missing key as nothing new.
	 */
	public HashMap<String, Integer> fetchUpdates() {
		LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG,
				"run()", "Started ServiceAsynTask Thread..!! ");

		LogUtility.logDebug(LogUtility.LogType.WEBSERVICE_DUMP, TAG,
				"run()", "Started ServiceAsynTask Thread..!! ");

		// Bitmask of successful downloads: 0x01 inbox, 0x02 outbox, 0x04 planning. For example,
		// inbox and planning succeeding gives 0x05.
		Integer flag = 0;
		Integer getTripErrorId[] = new Integer[2];
		// A fresh object serves as the request identity for the enqueue; its hash code tags the
		// log lines around that call.
		Object requestObj = new Object();
		HashMap<String, Integer> serverResponse = new HashMap<String, Integer>();

		SyncController syncCntlr = SyncController.getInstance(context);
		AsyncTaskManager taskManager = AsyncTaskManager.getInstance();
		Log.d("ServiceAsyncTask", "xx--xx--xxInvoking Sync Controller - Autosyncing RequestID:" + requestObj.hashCode());
		syncCntlr.enqueueRequest(requestObj, true);
		Log.d("ServiceAsyncTask", "xx--xx--xxReturned from Sync Controller - Autosyncing RequestID:" + requestObj.hashCode());
		SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper
				.getInstance(context);
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

		LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE, TAG,
				"run()", "Checking if offline data sync successful");

		// Success is judged only by whether the controller is paused after the enqueue call. If it
		// is paused, every download below is skipped and the map comes back empty.
		boolean isSyncSucc = !SyncController.getInstance(context).isPaused();
		if (isSyncSucc) {
			// Success
			LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
					TAG, "run()",
					"Service Async task starts downloading I/O/P data ");

			LogUtility.logDebug(LogUtility.LogType.WEBSERVICE_DUMP,
					TAG, "run()",
					"Service Async task starts downloading I/O/P data ");
			WebServiceSummaryLogger.logEntry(TAG, "run()",
					"Service Async task starts downloading I/O/P data ");

			if (statusCounts != null) {

				int inboxCount = statusCounts.getCount();
				int tripCount = statusCounts.getOffset();
				int outboxCount = statusCounts.getLimit();

				StringBuilder msg = new StringBuilder();
				msg.append("inboxCount = ");
				msg.append(inboxCount);
				msg.append(", outboxCount = ");
				msg.append(outboxCount);
				msg.append(", tripCount = ");
				msg.append(tripCount);

				LogUtility.logDebug(LogUtility.LogType.WEBSERVICE_DUMP,
						"ServiceAsyncTask:run()",
						msg.toString());
				WebServiceSummaryLogger.logEntry(TAG,
						"ServiceAsyncTask:run()", msg.toString());

				// The inner try covers inbox and outbox, so a ServiceException there is logged and
				// planning still runs. The planning try sets a retry flag on ServiceException. Any
				// other exception jumps to the outer catch and skips every later step, including
				// the settings retries.
				try {
					try {
						// The flag passed to UpdateData is true only when neither blocked-function
						// id 0 nor id 1 is blocked.
						boolean gpsAllowed = !Utility.isFunctionBlocked(
								context, 0)
								&& !Utility.isFunctionBlocked(context, 1);
						dataController = UpdateData.getInstance(context,
								gpsAllowed);

						if (inboxCount > 0) { // greater than 0
							Log.d("ServiceAsyncTask", "inbox count is "
									+ inboxCount);

							// Zeroing the stored inbox count before downloading means the value
							// read back on success is either what this download stored or 0. A
							// count left over from an earlier run cannot be read back.
							sharedPrefsWrapper.putInt(IntentKeys.inboxCountKey,
									0);

							// 3 identifies the inbox task
							if (taskManager
									.isTaskRunning(3)) {
								LogUtility
										.logDebug(
												LogUtility.LogType.WEBSERVICE_DUMP,
												TAG, "run()",
												"Service Async task, Inbox task is already running. So skipped this inbox update trigger");
								WebServiceSummaryLogger
										.logEntry(
												TAG,
												"run()",
												"Service Async task, Inbox task is already running. So skipped this inbox update trigger");
							} else {
								WebServiceSummaryLogger
								.logEntry(
										TAG,
										"run()",
										"Service Async task, starts downloading Inbox ");

								LogUtility.logDebug(
										LogUtility.LogType.WEBSERVICE_DUMP,
										TAG, "run()",
										"Service Async task, starts downloading Inbox ");
								boolean isDownloadOK = dataController
										.getInboxData2(true);
								WebServiceSummaryLogger
								.logEntry(
										TAG,
										"run()",
										"Service Async task, Inbox data : download status  = "
												+ isDownloadOK);
								LogUtility.logDebug(
										LogUtility.LogType.WEBSERVICE_DUMP,
										TAG, "run()",
										"Service Async task, Inbox : download status  = "
												+ isDownloadOK);
								if (isDownloadOK) {
	
									LogUtility.logDebug(
											LogUtility.LogType.WEBSERVICE_DUMP,
											TAG, "run()",
											"Service Async task, Inbox : downloaded ==> Successfully");
									serverResponse.put(
											"INBOX_COUNT",
											sharedPrefsWrapper.getInt(
													IntentKeys.inboxCountKey, 0));
									flag = flag | 0x01;
	
									LogUtility
											.logDebug(LogUtility.LogType.GENERAL,
													TAG,
													"run()",
													"Successfully getInboxData() called");
								}
							}

						} else {

							// With no reported inbox changes, a mismatch of max modification ids
							// still forces a download, and a missing preference becomes -1. For
							// example, prefs "120" and database 125 differ, so the download runs;
							// a database value of -1 skips it.
							String inboxMaxMod = sharedPrefsWrapper.getString(
									IntentKeys.inboxMaxModKey, null);
							Long maxModIdfromPrefs;
							if (inboxMaxMod != null) {
								// A stored value that is not a valid long throws
								// NumberFormatException. That escapes the ServiceException handler
								// and lands in the outer catch, so planning and the settings
								// retries are skipped for this run.
								maxModIdfromPrefs = Long
										.valueOf(sharedPrefsWrapper.getString(
												IntentKeys.inboxMaxModKey, null));
							} else {
								maxModIdfromPrefs = Long.valueOf("-1");
							}
							// 1 selects the inbox download type
							Long maxModIdfromDb = databaseHelper
									.getMaximumModificationId(1);
							Log.d("ServiceAsyncTask",
									"Inbox Max Mod id from sharedPref is:"
											+ maxModIdfromPrefs
											+ " Inbox Max Mod id from database is:"
											+ maxModIdfromDb);

							// Download only when the database has an id (not -1) and it differs
							// from the stored one. With no stored id the prefs side is -1, so any
							// real database id counts as a mismatch.
							if (maxModIdfromPrefs != null
									&& maxModIdfromDb != -1
									&& !maxModIdfromPrefs
											.equals(maxModIdfromDb)) {
								Log.d("ServiceAsyncTask",
										"Inbox--SharedPrefernecs MaxModificationID is not equal to database MaxModificationID");
								Log.d("ServiceAsyncTask",
										"Inbox--SharedPrefernecs MaxModificationID= "
												+ maxModIdfromPrefs
												+ " database MaxModificationID= "
												+ maxModIdfromDb);

								sharedPrefsWrapper.putInt(
										IntentKeys.inboxCountKey, 0);
								// Short-circuit order matters: getInboxData2 is called only when
								// task 3 is not running. Unlike the positive-count path, a skip
								// here logs nothing.
								if (!taskManager
										.isTaskRunning(3)
										&& dataController.getInboxData2(true)) {
									serverResponse.put(
											"INBOX_COUNT",
											sharedPrefsWrapper.getInt(
													IntentKeys.inboxCountKey, 0));
									flag = flag | 0x01;
									LogUtility
											.logDebug(LogUtility.LogType.GENERAL,
													TAG,
													"run()",
													"Successfully getInboxData() called");
								}
							}
						}

						if (outboxCount > 0) {

							LogUtility
									.logDebug(
											LogUtility.LogType.WEBSERVICE_DUMP,
											"ServiceAsyncTask:run()",
											" Outbox msg available. count is:"
													+ outboxCount);

							Log.d("ServiceAsyncTask", " OutBox count is:"
									+ outboxCount);

							// Same zero-before-download rule as the inbox, so OUTBOX_COUNT
							// reflects only this run's download.
							sharedPrefsWrapper.putInt(
									IntentKeys.outboxCountKey, 0);

							// 2 identifies the outbox task
							if (taskManager
									.isTaskRunning(2)) {
								LogUtility
										.logDebug(
												LogUtility.LogType.WEBSERVICE_DUMP,
												TAG, "run()",
												"Service Async task, Outbox task is already running. So skipped this Outbox update trigger");
								WebServiceSummaryLogger
										.logEntry(
												TAG,
												"run()",
												"Service Async task, Outbox task is already running. So skipped this Outbox update trigger");
							} else {

								WebServiceSummaryLogger
								.logEntry(
										TAG,
										"run()",
										"Service Async task, starts downloading Outbox ");

								LogUtility.logDebug(
										LogUtility.LogType.WEBSERVICE_DUMP,
										TAG, "run()",
										"Service Async task, starts downloading Outbox ");
								boolean isDownloadOK = dataController
										.getOutboxData2(true);
								WebServiceSummaryLogger
								.logEntry(
										TAG,
										"run()",
										"Service Async task, Outbox data : download status  = "
												+ isDownloadOK);
								LogUtility.logDebug(
										LogUtility.LogType.WEBSERVICE_DUMP,
										TAG, "run()",
										"Service Async task, Outbox : download status  = "
												+ isDownloadOK);
								if (isDownloadOK) {

									LogUtility
											.logDebug(
													LogUtility.LogType.WEBSERVICE_DUMP,
													TAG, "run()",
													"Service Async task, Outbox : downloaded ==> Successfully");
									serverResponse.put(
											"OUTBOX_COUNT",
											sharedPrefsWrapper.getInt(
													IntentKeys.outboxCountKey, 0));
									flag = flag | 0x02;
									LogUtility
											.logDebug(LogUtility.LogType.GENERAL,
													TAG,
													"run()",
													"Successfully getOutboxData() called");
								}
							}

						} else {

							LogUtility
									.logDebug(
											LogUtility.LogType.WEBSERVICE_DUMP,
											"ServiceAsyncTask:run()",
											" outbox msg updates not available i.e. outboxcount = 0");

							// The outbox fallback mirrors the inbox one, but it reads its stored
							// id under a literal key rather than an IntentKeys constant. A
							// non-numeric value again ends in the outer catch.
							String outboxMaxMod = sharedPrefsWrapper.getString(
									"OUTBOX_MAXIMUM_MODIFICATION_ID",
									null);
							Long maxModIdfromPrefs;
							if (outboxMaxMod != null) {
								maxModIdfromPrefs = Long
										.valueOf(sharedPrefsWrapper
												.getString(
														"OUTBOX_MAXIMUM_MODIFICATION_ID",
														null));
							} else {
								maxModIdfromPrefs = Long.valueOf("-1");
							}
							// 2 selects the outbox download type
							Long maxModIdfromDb = databaseHelper
									.getMaximumModificationId(2);

							LogUtility
									.logDebug(
											LogUtility.LogType.WEBSERVICE_DUMP,
											"ServiceAsyncTask:run()",
											"Outbox Max Mod id from sharedPref is:"
													+ maxModIdfromPrefs
													+ " Outbox Max Mod id from database is:"
													+ maxModIdfromDb);

							if (maxModIdfromPrefs != null
									&& maxModIdfromDb != -1
									&& !maxModIdfromPrefs
											.equals(maxModIdfromDb)) {

								LogUtility
										.logDebug(
												LogUtility.LogType.WEBSERVICE_DUMP,
												"ServiceAsyncTask:run()",
												"Outbox--SharedPrefernecs MaxModificationID is not equal to database MaxModificationID");
								LogUtility
										.logDebug(
												LogUtility.LogType.WEBSERVICE_DUMP,
												"ServiceAsyncTask:run()",
												"Outbox--SharedPrefernecs MaxModificationID= "
														+ maxModIdfromPrefs
														+ " database MaxModificationID= "
														+ maxModIdfromDb);

								sharedPrefsWrapper.putInt(
										IntentKeys.outboxCountKey, 0);
								// Here the running check and the download are separate ifs, so a
								// skip is silent while a started download is logged first.
								if (!taskManager
										.isTaskRunning(2)) {

									LogUtility
											.logDebug(
													LogUtility.LogType.WEBSERVICE_DUMP,
													"ServiceAsyncTask:run()",
													"Outbox--SharedPrefernecs MaxModificationID is not equal to database MaxModificationID and serverDataController- isTaskRunning not running, So getOutboxData request is initiated");

									if (dataController.getOutboxData2(true)) {
										serverResponse
												.put("OUTBOX_COUNT",
														sharedPrefsWrapper.getInt(
																IntentKeys.outboxCountKey,
																0));
										flag = flag | 0x02;
										LogUtility
												.logDebug(
														LogUtility.LogType.GENERAL,
														TAG,
														"run()",
														"Successfully getOutboxData() called");
									}
								}
							}
						}

					} catch (ServiceException serviceException) {
						// Only logged; no retry flag is set for inbox or outbox. Execution
						// continues with the planning check, so one network failure does not block
						// the other steps.
						Log.e("ServiceAsyncTask", "Network Exception occurred!");
						Log.e("ServiceAsyncTask",
								Log.getStackTraceString(serviceException));
						LogUtility
								.logDebug(
										LogUtility.LogType.GENERAL,
										TAG,
										"run()",
										"Network Exception in ServiceAsyncTask run() method during getInboxData(true)/getOutboxData(true)/ getTripPlanningData(true, false)"
												+ Log.getStackTraceString(serviceException));
						LogUtility
								.writeLogToFile(LogUtility.LogType.EXCEPTION,
										"ServiceAsyncTask", "run()",
										serviceException.getMessage());
					}
						// check the should retry value for planning
					try {
						String retryPlanning = sharedPrefsWrapper.getString(
										"should_retry_planning", "false");


								Log.d("ServiceAsyncTask", "ShouldRetry:" + retryPlanning);

								// Planning downloads when the trip count is positive or an earlier
								// failure left should_retry_planning set. This comparison ignores
								// case, unlike the settings checks below.
								if (retryPlanning.equalsIgnoreCase("true") || tripCount > 0) {

									Log.d("ServiceAsyncTask", "trip count is :"
											+ tripCount);
									// only check trip planning updates
									if (dataController == null) {

										// dataController can still be null here only when a
										// ServiceException was thrown before the inbox/outbox step
										// created it.
										boolean gpsAllowed = !Utility
												.isFunctionBlocked(
														context, 0)
												&& !Utility
														.isFunctionBlocked(
																context, 1);
										dataController = UpdateData
												.getInstance(context, gpsAllowed);
									}

									sharedPrefsWrapper.putInt(
											IntentKeys.planningCountKey, 0);

									// 1 identifies the planning task
									if (taskManager
											.isTaskRunning(1)) {
										LogUtility
												.logDebug(
														LogUtility.LogType.WEBSERVICE_DUMP,
														TAG,
														"run()",
														"Service Async task, Planning task is already running. So skipped this Planning update trigger");
										WebServiceSummaryLogger
												.logEntry(
														TAG,
														"run()",
														"Service Async task, Planning task is already running. So skipped this Planning update trigger");
									} else {

										WebServiceSummaryLogger
												.logEntry(
														TAG,
														"run()",
														"Service Async task, starts downloading Planning data ");
										LogUtility
												.logDebug(
														LogUtility.LogType.WEBSERVICE_DUMP,
														TAG,
														"run()",
														"Service Async task, starts downloading Planning data ");
										// status[0] equal to 1 means success. On success status[1]
										// is copied into getTripErrorId[1], and any other
										// status[0] leaves the retry flag unchanged.
										int status[] = dataController
												.getTripPlanningData2(true, false);

										LogUtility
												.logDebug(
														LogUtility.LogType.WEBSERVICE_DUMP,
														TAG,
														"run()",
														"Service Async task, Planning data : downloaded ");

										boolean isDownloadOK = (status[0] == 1) ? true
												: false;
										WebServiceSummaryLogger
												.logEntry(
														TAG,
														"run()",
														"Service Async task, Planning data : download status  = "
																+ isDownloadOK);
										if (isDownloadOK) {

											LogUtility
													.logDebug(
															LogUtility.LogType.WEBSERVICE_DUMP,
															TAG,
															"run()",
															"Service Async task, Planning data : downloaded ==> Successfully ");

											// On success the planning count is recorded and the
											// retry flag cleared, so the next run plans only if
											// the trip count is positive.
											serverResponse
													.put("TRIP_COUNT",
															sharedPrefsWrapper
																	.getInt(IntentKeys.planningCountKey,
																			0));
											// no need to retry planning on next
											// service trigger
											sharedPrefsWrapper
													.putString(
															"should_retry_planning",
															"false");
											getTripErrorId[1] = status[1];
											flag = flag | 0x04;
											LogUtility
													.logDebug(
															LogUtility.LogType.GENERAL,
															TAG,
															"run()",
															"Successfully getTripPlanningData() called");

										}
									}
								} 
							
						} catch (ServiceException serviceException) {

							// A planning ServiceException arms the retry, so the next run
							// downloads planning even with a trip count of 0.
							sharedPrefsWrapper.putString("should_retry_planning",
									"true");
							Log.e("ServiceAsyncTask", "Network Exception occurred!");

							Log.e("ServiceAsyncTask",
									Log.getStackTraceString(serviceException));
							LogUtility
									.logDebug(
											LogUtility.LogType.GENERAL,
											TAG,
											"run()",
											"Network Exception in ServiceAsyncTask run() method during getInboxData(true)/ getOutboxData(true)/ getTripPlanningData(true, false)"
													+ Log.getStackTraceString(serviceException));
							LogUtility
									.writeLogToFile(LogUtility.LogType.EXCEPTION,
											"ServiceAsyncTask", "run() ",
											serviceException.getMessage());
						}

					// if a retry of the vehicle settings is pending, check
					// again for vehicle settings
					String retryVehicleSettings = sharedPrefsWrapper.getString(
							"should_retry_vehicle_setting", "false");
					Log.d("ServiceAsyncTask", "Should retry Vehicle setting:"
							+ retryVehicleSettings);

					// Retries run after both download phases whenever those phases threw at most a
					// ServiceException. The match is exact, so "TRUE" does not trigger it. These
					// calls do not clear the flag here.
					if (retryVehicleSettings.equals("true")) {
						dataController.getVehicleSettings2(false);
					}

					String retryBlockedFunc = sharedPrefsWrapper.getString(
							"should_retry_blocked_functionality", "false");
					Log.d("ServiceAsyncTask", "Should retry Blocked Function:"
							+ retryBlockedFunc);

					// Same exact, case-sensitive match as the vehicle-settings retry.
					if (retryBlockedFunc.equals("true")) {
						dataController.getBlockedFunctions2(false);
					}

				} catch (Exception exception) {
					// Any other exception is only logged. The returned map still holds the entries
					// added before it was thrown.
					Log.e("ServiceAsyncTask", Log.getStackTraceString(exception));
				}
			} else {

				// Without status counts nothing is downloaded and no retry flag is read.
				LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
						TAG, "run()", "Service bean is null..!");

			}
		} else {
			// Fail
			LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
					TAG, "run()", "Async Task Sync Failled..!!!");

			// When the controller is paused no download or retry step runs, and the returned map
			// is empty.
			Log.d("ServiceAsyncTask",
					"Sync failed..no new data will be downloaded!!");
		}

		LogUtility.logDebug(LogUtility.LogType.CHECK_MODIFICATION_SERVICE,
				TAG, "run()", "Async Task Returning form Run()");
		getTripErrorId[0] = flag;
		// The map may be empty. Keys appear only for downloads that succeeded in this call.
		return serverResponse;

	}
}
