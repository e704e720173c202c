/*
 * Shows the planner's trips and their places in an expandable list, reading them from
 * DatabaseHelper and rebuilding the whole screen in applyLanguage, which onResume calls on every
 * resume. Around that render it starts a background download of image attachments, lets a barcode
 * scan pick a not-yet-executed place and confirm it in a dialog, and refreshes planning through
 * SyncController on a worker thread that has its own Looper. Finished trips and places whose end
 * time is 24 or more hours old are marked cancelled off the UI thread when the activity stops. The
 * fields trips (set by loadTrips), tripFilter, expandedTripIds, pendingDownloads and
 * queuedEntities are shared by these paths. Anything that reads tripAdapter needs applyLanguage to
 * have run first, and queued start/stop actions are drained by a worker that onDestroy starts or
 * ends.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.PlaceAdapter;
import com.galdavik.adapter.TripLevelAdapter;
import com.galdavik.controller.AlarmController;
import com.galdavik.custom.StatusView;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.database.DatabaseHelper.FilterMode;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Place;
import com.galdavik.model.TripItem;
import com.galdavik.model.TripList;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.config2.QueuedAction;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.AppViewHolder;
import com.galdavik.utility.LogCleanUpService;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;
import com.galdavik.utility.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This activity is used to show the Planner Data(Trips and Places)
 */
public class TripActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Resolved once when the class is loaded, from the application's external files directory; it
	 * ends with a separator so getImageFile can append a file name directly.
	 */
	private static final String DOWNLOAD_DIR = TXSmartApp.getContext().getExternalFilesDir(null).toString()
	        + File.separator + "TXSmart" + File.separator + "Downloads_Tx-Smart" + File.separator;
	/**
	 * Bound in onCreate; each applyLanguage gives it a new TripLevelAdapter and reapplies expand
	 * state.
	 */
	private ExpandableListView expandableList;
	TripLevelAdapter tripAdapter;
	private PlaceAdapter actionHandler;
	/**
	 * Read from the "howToShowTrips" preference in applyLanguage (default 1) and passed to
	 * getMainListItems; getPlacesForTrips includes places of FINISHED trips only when the value is
	 * 1.
	 */
	public int tripFilter = 1;
	private ProgressDialog progressDialog12;
	private List<TripItem> trips;
	private ImageView refreshButton;
	private StatusView statusView;
	private Button scanButton;
	/**
	 * Holds group positions, which applyLanguage treats as indexes into trips; it is handed to
	 * TripLevelAdapter and emptied on the UI thread whenever an expiry check cancels a trip or
	 * place.
	 */
	private List<Integer> expandedTripIds = new ArrayList<>();
	/**
	 * Set from the "SCAN_PEDION_FROMCAMERA" extra of a scan result; when true, cancelling the
	 * planning dialog also calls stopCapture 400 ms after reopening the scanner.
	 */
	private boolean scannedFromCamera;
	/**
	 * Number of failed URLs newly appended to the "ImageUrl" preference in one download run; shown
	 * by the count-2 toast.
	 */
	private int failedImageCount;
	/**
	 * Reset at the start of every download run; once set it makes the run report 1, ahead of any
	 * other outcome.
	 */
	private boolean storageFull = false;
	/**
	 * Set true on the calling thread right after the worker starts and false when the worker
	 * leaves its loop; onDestroy checks it to decide whether a worker must be started or only
	 * ended.
	 */
	private boolean queueThreadRunning = false;
	/**
	 * URLs waiting for download. Filled and drained on the download task's worker thread, cleared
	 * through AsyncTask.SERIAL_EXECUTOR afterwards and in onDestroy, so no clear overlaps a run.
	 */
	private ArrayList<String> pendingDownloads = new ArrayList<>();
	/**
	 * Passed to TripLevelAdapter and PlaceAdapter, which fill it; onDestroy sets it to null when
	 * it is empty, which also ends the worker's loop condition.
	 */
	private BlockingQueue<QueuedAction> queuedEntities = new LinkedBlockingQueue<QueuedAction>();
	/** Put after the pending actions in onDestroy to end the worker (the queue takes no null). */
	private static final QueuedAction END_OF_QUEUE = new QueuedAction(null, null, null, null, null);
	/**
	 * Place id returned under request code 202020; given to the adapter at the next applyLanguage
	 * and then reset, so it takes effect once.
	 */
	private String pendingPlaceId = null;

	/**
	 * Looks up the adapter's no-trip entry through indexOf with a probe that only has its trip id
	 * set, so the match depends on TripItem.equals; returns null when that entry is absent, and
	 * needs applyLanguage to have created tripAdapter.
	 */
	private List<Place> getPlacesWithNoTrip()
	{
		TripItem search = new TripItem();
		List<Place> places = null;
		List<TripItem> trips = tripAdapter.getTrips();

		search.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
		int index = trips.indexOf(search);
		if (index != -1) {
			TripItem tripItem = trips.get(index);
			List<TripItem> busyTrips = new ArrayList<>();

			busyTrips.add(tripItem);
			// Passes through tripFilter, so the result is empty when the filter is not 1 and this
			// entry's status is FINISHED.
			places = getPlacesForTrips(busyTrips);
		} else {
			Log.d("TripActivity", "no trip found with tripID=" + TaskStatus.PLACE_WITH_NO_TRIP.toString());
		}
		return places;
	}

	/**
	 * Gets busy Trip
	 * 
	 * @return null if nothing found
	 * @throws IOException
	 */
	private TripItem getBusyTrip() throws IOException
	{
		// Reloading through loadTrips also replaces this.trips as a side effect; the first BUSY
		// trip in list order wins.
		List<TripItem> tripItems = this.loadTrips();
		TripItem busyTripItem = null;

		for (TripItem tripItem : tripItems) {
			if (tripItem.getExecutionStatus() == TaskStatus.BUSY) {
				busyTripItem = tripItem;
				break;
			}
		}
		return busyTripItem;
	}

	private void deleteDownloadedImages()
	{
		Log.i("TripActivity", "deleteDownloadedImages---Start()");
		// Image deletion is left to LogCleanUpService, signalled by the DELETE_IMAGES extra; it
		// runs after every download run finishes.
		Intent intentDownloadImagesIntentService = new Intent(getApplicationContext(), LogCleanUpService.class);
		intentDownloadImagesIntentService.putExtra("DELETE_IMAGES", true);
		startService(intentDownloadImagesIntentService);
		Log.i("TripActivity", "deleteDownloadedImages---end()");
	}

	/**
	 * copy input stream to output stream
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	private void copyStream(InputStream input, OutputStream output) throws IOException
	{
		// Copies in 1024-byte chunks until read reports end of stream (-1); neither stream is
		// closed here, the caller owns both.
		byte[] buffer = new byte[1024];
		int bytesRead;

		while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private boolean has24HoursElapsed(long executionEnded)
	{
		Log.i("TripActivity", "has24HoursLapsed()--starts");
		long currentTimeStamp = System.currentTimeMillis();
		// Calculate difference in milliseconds
		long diff = currentTimeStamp - executionEnded;
		// Integer division drops partial hours; true starts at 24 full hours (86,400,000 ms).
		long diffHours = diff / (60 * 60 * 1000); // diff in full hours
		if (diffHours >= 24) {
			Log.i("TripActivity", "has24HoursLapsed()--ends");
			return true;
		}
		Log.i("TripActivity", "has24HoursLapsed()--ends");
		return false;
	}

	/**
	 * checks if more than 24 hours passed since the place was ended
	 * 
	 * @param place
	 * @return true if the end date is missing or older than 24 hours
	 */
	private boolean isPlaceExpired(Place place)
	{
		if (place != null) {
			if (place.getOrderId() != null) {
				Log.d("TripActivity", "executionEnded date for the place is NOT null!!");
				return has24HoursElapsed(place.getOrderId());
			} else {
				Log.d("TripActivity", "executionEnded date for the place is null!!");
				Log.i("TripActivity", "has24HoursLapsed()--ends");
				return true;
			}
		}

		return false;
	}

	/**
	 * Works on the list in place: each place that is not both FINISHED and expired is removed,
	 * with i-- so the element shifted into slot i is not skipped, and the rest are marked
	 * CANCELLED. Example: [FINISHED ended 30 h ago, BUSY, FINISHED ended 2 h ago] leaves only the
	 * first, cancelled. Only those survivors are written through applyPlaceList, and the return
	 * value tells whether any existed.
	 */
	private boolean filterExpiredPlaces(String tripId, List<Place> places)
	{
		boolean isPlacesChanged = false;

		if (places != null && !places.isEmpty()) {
			for (int i = 0; i < places.size(); i++) {
				Place place = places.get(i);
				// keep only finished places that are expired
				if (place.getStatusType() == TaskStatus.FINISHED && isPlaceExpired(place)) {
					clearExpandedTripsOnUiThread();
					place.setItemStatus(ItemFilter.CANCELLED.toString());
					isPlacesChanged = true;
					LogUtility.logError(LogType.GENERAL, "24 hrs elapsed for place ", place.getPlaceDisplay());
				} else {
					places.remove(place);
					i--;
				}
			}
		}
		/*
		 * now update in database.
		 */
		if (isPlacesChanged) {
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			databaseHelper.applyPlaceList(tripId, places);
		}
		return isPlacesChanged;
	}

	private boolean isImageUrl(String attachUrl)
	{
		// A "https" URL already passes the "http" prefix test. The extension is the text after the
		// last dot, so "a.jpg?x=1" yields "jpg?x=1" and is rejected, and a URL without a dot is
		// compared as a whole.
		if (attachUrl == null || attachUrl.length() == 0 || (!attachUrl.startsWith("http")) && (!attachUrl.startsWith("https")))
			return false;

		String fileExtension = attachUrl.substring(attachUrl.lastIndexOf('.') + 1);
		if (!fileExtension.equalsIgnoreCase("jpg") && !fileExtension.equalsIgnoreCase("jpeg") && !fileExtension.equalsIgnoreCase("png")) {
			return false;
		}
		return true;
	}

	private File getImageFile(String url)
	{
		// The name depends only on the URL's hash code, which may be negative (for example
		// "-42.jpg"), and always ends in ".jpg" even for png sources; the download task uses the
		// file's existence to know a URL is already fetched.
		String path = DOWNLOAD_DIR + url.hashCode() + ".jpg";
		File file = new File(path);
		return file;
	}

	/**
	 * checks if more than 24 hours passed since the trip was ended
	 * 
	 * @param tripItem
	 * @return true if the end date is missing or older than 24 hours
	 */
	private boolean isTripExpired(TripItem tripItem)
	{
		if (tripItem != null) {
			if (tripItem.getTripOrder() != null) {
				Log.d("TripActivity", "executionEnded date for the trip is NOT null!!");
				Log.d("TripActivity", "Trip with tripID=" + tripItem.getTripId() + " tripDisplay=" + tripItem.getTripDisplay()
				        + " and Status=" + tripItem.getExecutionStatus() + " and ExecutionEnded(long value)=" + tripItem.getTripOrder()
				        + " milliseconds is going to be deleted.");
				return has24HoursElapsed(tripItem.getTripOrder());
			} else {
				Log.d("TripActivity", "executionEnded date for the trip is null!!");
				Log.i("TripActivity", "has24HoursLapsed()--ends");
				return true;
			}
		}

		return false;
	}

	/**
	 * Called when barcode is scanned
	 * 
	 * @param resultContent
	 */
	private void handleBarcodeScan(String resultContent)
	{
		// An empty scan shows the invalid-barcode toast. IOExceptions from loading trips are
		// printed and reported with a toast.
		if (!TextUtils.isEmpty(resultContent)) {
			Log.i("SCAN RESULT", "" + resultContent);
			try {
				// A BUSY trip decides where the scanned place is looked up; without one the lookup
				// goes to the places that have no trip.
				TripItem tripItem = getBusyTrip();
				Toast toast;
				List<Place> places = null;
				if (tripItem != null) {
					Place place = getBusyPlace(tripItem); // Check for busy
														  // place within the
														  // trip
					List<TripItem> myTrip = new ArrayList<TripItem>();
					myTrip.add(tripItem);
					places = getPlacesForTrips(myTrip); // within this busy
														// trip, get the places
														// list to create
														// qpData object.
					if (place != null) {
						// A place already BUSY in the trip blocks starting another; the toast
						// reports the scan as already active.
						toast = Toast.makeText(getApplicationContext(), " Already Active Place " + resultContent, Toast.LENGTH_SHORT);
					} else {
						place = getPlaceByBarcode(tripItem, resultContent);
						// clickedIndex comes from a second query with the same match rule; its
						// fallback of 0 does not matter because it is only used when a place was
						// found.
						int clickedIndex = indexOfPlaceByBarcode(tripItem, resultContent);
						if (place != null) {

							// ask whether the scanned place should be executed
							showPlanningDialog(tripItem, place, places, clickedIndex);
							return;
						}
						toast = Toast.makeText(getApplicationContext(), getString(R.string.invalid_barcode_place_scan), Toast.LENGTH_SHORT);
					}
				} else {
					// Probe item carrying only the no-trip id, so the place lookups below query
					// that group.
					tripItem = new TripItem();
					tripItem.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
					Place place = getBusyPlace(tripItem);
					places = getPlacesWithNoTrip();
					// A busy no-trip place ends the scan without any toast, unlike the busy-trip
					// branch.
					if (place != null) {
						return;
					}
					place = getPlaceByBarcode(tripItem, resultContent);
					int clickedIndex = indexOfPlaceByBarcode(tripItem, resultContent);
					if (place != null) {
						showPlanningDialog(tripItem, place, places, clickedIndex);
						return;
					}
					toast = Toast.makeText(getApplicationContext(), getString(R.string.invalid_barcode_place_scan), Toast.LENGTH_SHORT);
				}
				// Reached only when no dialog was opened: an already active place or no matching
				// place.
				toast.show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.msg_problem_with_loading_planning_data), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_barcode_login, Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Async Task used to the download the attachments
	 * 
	 */
	private void downloadPlaceAttachments()
	{
		// The directory is created on the calling thread before the task starts; when offline only
		// a log line is written and no cleanup runs.
		createDownloadDirectory();
		final SharedPrefsWrapper prefsHelper = SharedPrefsWrapper.getInstance(getApplicationContext());
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		if (isNetworkConnected()) {
			new AsyncTask<Void, Void, Integer>()
			{
				@Override
				protected Integer doInBackground(Void... params)
				{
					// Runs on the AsyncTask worker. It first collects URLs from the places of all
					// trips, then downloads them, and the returned code (0 to 3) chooses the
					// message in onPostExecute.
					storageFull = false;
					File imageFile = null;
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						try {
							// FilterMode.ALL fetches every trip, but getPlacesForTrips still drops
							// FINISHED trips when tripFilter is not 1.
							List<Place> places = getPlacesForTrips(databaseHelper.getTripDetails(FilterMode.ALL));
							if (places != null && !places.isEmpty()) {
								for (int i = 0; i < places.size(); i++) {
									Place place = places.get(i);
									String attachUrl = place.getName2();
									if (isImageUrl(attachUrl)) {
										imageFile = getImageFile(attachUrl);
										// Skips URLs whose file already exists or that are already
										// pending, so a URL shared by several places is fetched
										// once.
										if (!imageFile.exists() && !pendingDownloads.contains(attachUrl)) {
											Log.d("TripActivity", "Queued document for download. URL: " + attachUrl);
											pendingDownloads.add(attachUrl);
										}
									}
								}
							}
						} catch (InvalidClassException e) {
							Log.e("TripActivity", Log.getStackTraceString(e));
							LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "downlaodPlaceAttachements()", "InvalidClassException:"
							        + e.getMessage());
						} catch (IOException e) {
							Log.e("TripActivity", Log.getStackTraceString(e));
							LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "downlaodPlaceAttachements()", e.getMessage());
						}
						// A successful download removes its URL from the list, so i-- keeps the
						// loop on the entry that moved into slot i.
						for (int i = 0; i < pendingDownloads.size(); i++) {
							String imageUrl = pendingDownloads.get(i);
							int imageDownloadFailedCount = 0;
							// Up to three attempts per URL; only exceptions use an attempt, while
							// success or a full-storage skip leaves the loop at once and a skipped
							// URL stays pending.
							while (imageDownloadFailedCount < 3) {
								if (imageUrl == null) {
									break;
								}
								try {
									HttpURLConnection urlConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
									urlConnection.setConnectTimeout(20000);
									urlConnection.setReadTimeout(20000);
									urlConnection.setInstanceFollowRedirects(true);
									// getContentLength returns -1 when the server sends no length,
									// in which case the free-space check always passes.
									int placeImageFileSize = urlConnection.getContentLength();
									StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
									// Cast to long before multiplying so large volumes do not
									// overflow int; for example 4096-byte blocks × 1,000,000
									// blocks = 4,096,000,000 bytes.
									long freeBlocks = (long) stat.getBlockSize() * stat.getAvailableBlocks();
									// Storage being full does not stop the outer loop; the
									// remaining URLs are still checked one by one.
									if (freeBlocks < placeImageFileSize) {
										storageFull = true;
										urlConnection.disconnect();
										Log.d("TripActivity", "Storage Full ! Skipping download for document attached to place. URL: "
										        + imageUrl);
									} else {
										imageFile = getImageFile(imageUrl);
										try (InputStream in = urlConnection.getInputStream();
												OutputStream out = new FileOutputStream(imageFile)) {
											copyStream(in, out);
										} finally {
											urlConnection.disconnect();
										}
										Log.d("TripActivity", "Document attached to place is downloaded. URL: " + imageUrl);
										// remove(Object) drops the entry by value.
										pendingDownloads.remove(imageUrl);
										i--;
									}
									break;
								} catch (Exception e) {
									Log.d("TripActivity", "Failed to download document attached to place. URL: " + imageUrl);
									Log.e("TripActivity", Log.getStackTraceString(e));
									LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "downlaodPlaceAttachements()",
									        "Failed to download document attached to place. URL :  " + e.getMessage());
									// Deletes the file last assigned to imageFile, so a partly
									// written file is not taken as downloaded by the exists()
									// check of a later run.
									if (imageFile != null) {
										imageFile.delete();
									}
									imageDownloadFailedCount++;
								}
							}
						}
						if (storageFull)
							return 1;
						// Each URL still pending is appended once to the "ImageUrl" preference,
						// joined by "||~||"; presence is tested with a substring check. Example: 3
						// pending with 1 already stored gives failedImageCount 2.
						if (pendingDownloads.size() > 0) {
							failedImageCount = pendingDownloads.size();
							for (int i = 0; i < pendingDownloads.size(); i++) {
								String savedValue = prefsHelper.getString("ImageUrl", "");
								String pendingImage = savedValue + pendingDownloads.get(i) + "||~||";
								if (!savedValue.contains(pendingDownloads.get(i))) {
									prefsHelper.putString("ImageUrl", pendingImage);
								} else {
									failedImageCount--;
								}
							}
							return 2;
						} else {
							return 3;
						}
					} else {
						return 0;
					}
				}

				@Override
				protected void onPostExecute(Integer value)
				{
					// Runs on the UI thread. 0 means external storage not mounted, 1 storage full,
					// 2 some downloads failed, 3 all done.
					switch (value) {
						case 0:
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_SHORT)
							        .show();
							Log.d("TripActivity", "SD Card not mounted");
							break;
						case 1:
							Toast.makeText(
							        getApplicationContext(),
							        getApplicationContext().getResources().getString(R.string.error_picture_download_insufficiant_storage_toast),
							        Toast.LENGTH_LONG).show();
							Log.d("TripActivity", "Not enough space on SD Card");
							break;
						case 2:
							// No toast when every failed URL was already stored from an earlier
							// run.
							if (failedImageCount != 0)
								Toast.makeText(
								        getApplicationContext(),
								        String.format(getResources().getString(R.string.error_picture_not_download_toast), failedImageCount),
								        Toast.LENGTH_LONG).show();
							Log.d("TripActivity", pendingDownloads.size() + " images were not downloaded");
							break;
						case 3:
							Log.d("TripActivity", "All Images were downloaded successfully");
							break;
						default:
							Log.d("TripActivity", "Default Case executed value is:" + value);
							break;
					}
					// Clearing is queued on SERIAL_EXECUTOR, and the image deletion service is
					// started after every run whatever the outcome.
					clearPendingDownloads();
					deleteDownloadedImages();
				}
			}.execute();
		} else {
			Log.d("TripActivity", "Device is in offline state");
		}
	}

	/** The expiry checks run off the UI thread, while applyLanguage reads the list on it. */
	private void clearExpandedTripsOnUiThread()
	{
		// Posting the clear keeps it on the same thread as the reads in applyLanguage.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				expandedTripIds.clear();
			}
		});
	}

	private void clearPendingDownloads()
	{
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				pendingDownloads.clear();
			}
		});
	}

	private void createDownloadDirectory()
	{

		File destinationPath = new File(DOWNLOAD_DIR);

		// mkdirs' result is ignored; if the directory is missing, the later FileOutputStream fails
		// inside the retry loop.
		if (!destinationPath.exists()) {
			destinationPath.mkdirs();
		}
	}

	private void showMessageNotification()
	{
		// Cancels notification 1235 and stores "false" under PLANNING_NOTIFICATION_FLAG; when the
		// intent carries BOTH_NOTIFICATION or MSG_NOTIFICATION_FLAG is "true", notification 1234
		// is shown again, silently, opening InboxActivity.
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(1235);

		SharedPrefsWrapper sharedPrefsUtility = SharedPrefsWrapper.getInstance(getApplicationContext());
		String key = "PLANNING_NOTIFICATION_FLAG";
		sharedPrefsUtility.putString(key, "false");

		if (getIntent().getBooleanExtra("BOTH_NOTIFICATION", false) || (sharedPrefsUtility.getString("MSG_NOTIFICATION_FLAG", "false").equals("true"))) {
			nMgr.cancel(1234);
			Intent messageIntent = new Intent(this, InboxActivity.class);
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before a new one is
			// created.
			PendingIntent pendingIntentMessage = PendingIntent.getActivity(getApplicationContext(), 0, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationData messageNotificationData = new NotificationData();
			messageNotificationData.setSmallIcon(R.drawable.application_icon);
			messageNotificationData.setText(getString(R.string.newmessage));
			messageNotificationData.setContentIntent(pendingIntentMessage);
			messageNotificationData.setNotificationId(1234);
			DefaultNotificationHelper.getInstance().showNotificationOnChannel(getApplicationContext(), messageNotificationData, true, DefaultNotificationHelper.SILENT);

		}
	}

	/**
	 * Called off the UI thread, from onStop and from the refresh handler, and iterates the trips
	 * loaded last. FINISHED trips whose end time is 24 or more hours old are marked CANCELLED and
	 * saved together through saveSchedule; nothing is saved when none qualify.
	 */
	private void deleteExpiredTrips()
	{

		TripList tripList = new TripList();
		List<TripItem> tempTrips = new ArrayList<>();
		for (TripItem tripItem : trips)
		{
			if (tripItem.getExecutionStatus() == TaskStatus.FINISHED) {
				/*
				 * check for if trip is waiting for deletion and if its age is
				 * more than 24 hours then delete it.
				 */
				if (isTripExpired(tripItem))
				{
					clearExpandedTripsOnUiThread();
					tripItem.setItemStatus(ItemFilter.CANCELLED.toString());
					tempTrips.add(tripItem);
					LogUtility.logError(LogType.GENERAL, "24 hrs elapsed for trip ", tripItem.getTripDisplay());
				}
			} else if (tripItem.getExecutionStatus() == TaskStatus.PLACE_WITH_NO_TRIP) {

				/*
				 * check for places whose trip is not available on server.
				 */
				if (tripItem.isClosed()) {
					DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
					List<Place> tempPlaces = databaseHelper.getPlacesForTrip(tripItem.getTripId());

					filterExpiredPlaces(tripItem.getTripId(), tempPlaces);
				}
			}
		}

		tripList.setTrips(tempTrips);
		if (!tempTrips.isEmpty())
		{
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			databaseHelper.saveSchedule(tripList);
		} else {
			Log.d("TripActivity", "No trips are found which we have to manupulated.");
		}
	}

	/**
	 * @param tripItem
	 * @return busy place of the trip, null if none
	 */
	public Place getBusyPlace(TripItem tripItem)
	{
		// Returns the first BUSY place in database order, or null when the trip has none or has no
		// places.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		// Getting all places of a tripItem from database.
		List<Place> myPlaces = databaseHelper.getPlacesForTrip(tripItem.getTripId());
		if (myPlaces == null || myPlaces.size() <= 0)
		{
			return null;
		}
		for (Place place : myPlaces)
		{
			if (place.getStatusType() == TaskStatus.BUSY) {
				return place;
			}
		}

		return null;
	}

	/**
	 * @param tripItem
	 * @param resultContent
	 * @return place
	 */
	public Place getPlaceByBarcode(TripItem tripItem, String resultContent)
	{
		// Matches the first NOT_EXECUTED place whose signer equals the scan, ignoring case; places
		// with an empty signer never match.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		// Getting all places of a tripItem from database.
		List<Place> myPlaces = databaseHelper.getPlacesForTrip(tripItem.getTripId());
		if (myPlaces == null || myPlaces.size() <= 0)
		{
			return null;
		}
		for (Place place : myPlaces)
		{
			if (place.getStatusType() == TaskStatus.NOT_EXECUTED)
			{
				if (!TextUtils.isEmpty(place.getSigner()) && place.getSigner().equalsIgnoreCase(resultContent))
				{
					return place;
				}
			}
		}
		return null;
	}

	public List<Place> getPlacesForTrips(List<TripItem> tripItems)
	{
		// Concatenates the database places of each trip in list order; with tripFilter not 1,
		// FINISHED trips add nothing.
		List<Place> places = new ArrayList<Place>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		for (TripItem tripItem : tripItems)
		{
			if (tripFilter != 1 && tripItem.getExecutionStatus() == TaskStatus.FINISHED)
				continue;
			places.addAll(databaseHelper.getPlacesForTrip(tripItem.getTripId()));
		}
		return places;
	}

	/**
	 * 
	 * @param placeAdapter
	 */
	public void setActionHandler(PlaceAdapter placeAdapter)
	{
		this.actionHandler = placeAdapter;
		// Also stored in the AppViewHolder singleton, from which onActivityResult restores it when
		// the field is null.
		AppViewHolder.getInstance(getApplicationContext()).setDataModel(this.actionHandler);
	}

	/**
	 * @param tripItem
	 * @param place
	 * @param places
	 * @param clickedIndex
	 */
	public void showPlanningDialog(final TripItem tripItem, final Place place, final List<Place> places, final int clickedIndex)
	{
		// Fills the confirmation text from the resource placeholders. Cancel reopens the scanner,
		// and OK hands the place, its list and clickedIndex to a new PlaceAdapter together with
		// the shared queue and tripAdapter.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.activity_update_dialog);
		final Window window = dialog.getWindow();

		TextView title = (TextView) dialog.findViewById(R.id.popUpTitle);
		title.setText(getString(R.string.planning_by_scan_message_title));

		String message = getResources().getString(R.string.planning_by_scan_message);

		// The placeholders in the string resource are filled with the place number and the
		// place's display name.
		message = message.replace("[[ACTIVITY]]", place.getPlaceNumber() + "");
		message = message.replace("[[DRIVERDISPLAY]]", place.getPlaceDisplay() + "");

		TextView msg = (TextView) dialog.findViewById(R.id.text_message_to_display);
		msg.setText(message);

		Button okBtn = (Button) dialog.findViewById(R.id.btnYes);
		okBtn.setText(getString(R.string.button_ok));

		Button laterBtn = (Button) dialog.findViewById(R.id.btnLater);
		laterBtn.setText(getString(R.string.button_cancel));

		laterBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if (scannedFromCamera)
				{
					// performClick goes through onClick's scan_button case, so a new scan result
					// returns under request code 9.
					scanButton.performClick();
					scanButton.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							BuiltInBarcodeScanningActivity.stopCapture();

						}
					}, 400);
				} else {
					scanButton.performClick();
				}
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				PlaceAdapter placeAdapter = new PlaceAdapter();
				// true specified because called from the barcode reader
				placeAdapter.reconfigureAndStop(tripItem, place, 912, TripActivity.this, places, TripActivity.this, queuedEntities, tripAdapter, clickedIndex, true);
			}
		});

		// Transparent background so only the dialog layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * @param tripItem
	 * @param resultContent
	 * @return index of the place, 0 if not found
	 */
	public int indexOfPlaceByBarcode(TripItem tripItem, String resultContent)
	{
		// Uses the same match rule as getPlaceByBarcode but returns the position in the trip's
		// full place list; 0 also means no match, so it is only meaningful after getPlaceByBarcode
		// found a place.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		// Getting all places of a tripItem from database.
		List<Place> myPlaces = databaseHelper.getPlacesForTrip(tripItem.getTripId());
		if (myPlaces == null || myPlaces.size() <= 0)
		{
			return 0;
		}
		for (int idx = 0; idx < myPlaces.size(); idx++) {
			Place place = myPlaces.get(idx);
			if (place.getStatusType() == TaskStatus.NOT_EXECUTED)
			{
				if (!TextUtils.isEmpty(place.getSigner()) && place.getSigner().equalsIgnoreCase(resultContent))
				{
					return idx;
				}
			}
		}
		return 0;
	}

	@Override
	public void applyLanguage()
	{
		super.applyLanguage();

		Log.d("TripActivity", "in TripActivity rendering view");

		statusView = (StatusView) findViewById(R.id.statusView);
		statusView.setMessage(getString(R.string.msg_loading_planning_data));

		TextView planningTile = (TextView) findViewById(R.id.planningtitle);
		planningTile.setText(R.string.planning);
		planningTile.setSelected(true);
		try
		{
			SharedPrefsWrapper spu = SharedPrefsWrapper.getInstance(getApplicationContext());
			String showOrHide = spu.getString("howToShowTrips", "1");
			this.tripFilter = Integer.valueOf(showOrHide);
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			Log.d("TripActivity", "Trip Filter received:" + this.tripFilter);
			List<String> newItems = databaseHelper.getNewPlanningItemIds();
			this.loadTrips();

			// Starts a new download run on every render, and so on every resume.
			this.downloadPlaceAttachments();
			Log.d("TripActivity", "trips" + trips.size() + ": tripsQueue" + queuedEntities.size() + " : newItem" + newItems.size() + ": "
			        + newItems);
			this.tripAdapter = new TripLevelAdapter(trips, getApplicationContext(), this, expandedTripIds, queuedEntities, newItems, pendingPlaceId);
			this.expandableList.setAdapter(this.tripAdapter);
			this.expandableList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
			this.expandableList.setGroupIndicator(null);

			expandableList.setFocusable(false);

			/*
			 * For maintaining the state of parent groups.
			 */
			if (!expandedTripIds.isEmpty())
			{
				// Stored positions at or beyond trips.size() are kept but skipped. Entries whose
				// trip is not closed are removed by value (new Integer, not the int index
				// overload), and index-- revisits the entry that shifted into that slot.
				for (int index = 0; index < expandedTripIds.size(); index++)
				{
					int tripId = expandedTripIds.get(index);
					if (tripId < trips.size()) {

						if (trips.get(tripId).isClosed())
						{
							Log.d("TripActivity", "the trip with tripID=" + trips.get(tripId).getTripId()
							        + " is going to be expanded as it exists in expanded group list");
							expandableList.expandGroup(tripId);
						} else {
							Log.d("TripActivity", "the trip with tripID=" + trips.get(tripId).getTripId()
							        + " is going to be removed from expanded group list as its places are either null or empty");
							expandedTripIds.remove(new Integer(tripId));
							index--;
						}
					}
				}
			}

			expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
			{

				@Override
				public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
				{
					Log.d("TripActivity", "the trip with tripID=" + trips.get(groupPosition).getTripId() + "and tripDisplay="
					        + trips.get(groupPosition).getTripDisplay() + " is clicked");

					if (!trips.get(groupPosition).isClosed()) {

						Log.d("TripActivity", "the trip is going to be collapsed");
						expandableList.collapseGroup(groupPosition);
						return true;
					} else {
						if (parent.isGroupExpanded(groupPosition)) {
							parent.collapseGroup(groupPosition);
							Log.d("onGroupClick:", "groupCollapsed");

							return true;
						} else {
							parent.expandGroup(groupPosition);
							Log.d("onGroupClick:", "groupExpanded");

							return true;
						}
					}
				}
			});

			if (this.trips != null && !trips.isEmpty())
			{
				// Walks from the last trip backwards and stops at the first BUSY trip or no-trip
				// entry that has a BUSY place. Example: both trip 0 and the no-trip entry at 1
				// have a busy place, so group 1 is expanded. Places are attached to every such
				// trip checked, expanded or not.
				for (int i = trips.size() - 1; i >= 0; i--)
				{
					TripItem tripItem = trips.get(i);
					if (tripItem.getExecutionStatus() == TaskStatus.BUSY || tripItem.getTripId().equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()))
					{
						// add places to trip
						List<Place> places = DatabaseHelper.getInstance(getApplicationContext()).getPlacesForTrip(tripItem.getTripId());
						tripItem.setPlaces(places);
						final int[] placeIndex = { -1 };
						if (places != null && !places.isEmpty())
						{
							for (int j = 0; j < places.size(); j++)
							{
								Place place = places.get(j);
								if (place.getStatusType() == TaskStatus.BUSY)
								{
									placeIndex[0] = j;
									break;
								}
							}
						}
						if (placeIndex[0] > -1)
						{
							expandableList.expandGroup(i);
							expandableList.setSelection(i);
							break;
						}
					}
				}
			}
			/*
			 * Close the pop-up when the intent asks for it, otherwise clear
			 * the new planning items.
			 */
			if (getIntent().getIntExtra("PlanningIntent", -1) == 2)
			{
				getIntent().putExtra("PlanningIntent", -1);
				Intent intent = new Intent(this, PopUp.class);
				intent.putExtra("ClosePopup", Boolean.toString(true));
				startActivity(intent);
			} else {
				databaseHelper.deleteNewPlanningItems();
			}
			pendingPlaceId = null; // reset the pending place
			updateScanButtonVisibility();
		} catch (InvalidClassException e)
		{
			Log.e("TripActivity", Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "renderView()", "InvalidClassException : " + e.getMessage());
		} catch (IOException e)
		{
			Log.e("TripActivity", Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "renderView()", "IOException :" + e.getMessage());
		}

		// Runs even after an exception in the block above, once trips has been loaded.
		if (this.trips != null && !this.trips.isEmpty() && trips.get(0).getExecutionStatus() == TaskStatus.BUSY)
		{
			Log.d("TripActivity", "the trip is going to be collapsed");
			expandableList.expandGroup(0);
		}
		/*
		 * handles empty view.
		 */
		findViewById(R.id.emptyView).setVisibility(
		        (trips != null && trips.isEmpty()) ? View.VISIBLE : View.GONE);

	}

	public boolean hasPlacesToStart(TripItem tripItem)
	{
		// Scans in database order and returns true at the first NOT_EXECUTED place with a signer.
		// A BUSY place met first gives false. Example: [NOT_EXECUTED with empty signer, BUSY,
		// NOT_EXECUTED with signer "X"] gives false.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		// Getting all places of a tripItem from database.
		List<Place> myPlaces = databaseHelper.getPlacesForTrip(tripItem.getTripId());
		if (myPlaces == null || myPlaces.size() <= 0) { return false; }
		for (Place place : myPlaces)
		{
			if (place.getStatusType() == TaskStatus.NOT_EXECUTED)
			{
				if (!TextUtils.isEmpty(place.getSigner()))
				{
					return true;
				}
			} else if ((place.getStatusType() == TaskStatus.BUSY)) { return false; }
		}
		return false;
	}

	public boolean hasBusyPlace(TripItem tripItem)
	{
		// True as soon as any place of the trip is BUSY; no places gives false.
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		// Getting all places of a tripItem from database.
		List<Place> myPlaces = databaseHelper.getPlacesForTrip(tripItem.getTripId());
		if (myPlaces != null && myPlaces.size() > 0)
		{
			for (Place place : myPlaces)
			{
				if (place.getStatusType() == TaskStatus.BUSY) { return true; }
			}
		}
		return false;
	}

	@Override
	public void handleServerResponseData(ValueHolder holder)
	{
		// Re-renders only when the planning response reports success; both outcomes show a toast.
		if (holder == null)
			return;
		if (!handleSessionClosed(holder))
		{
			if (holder.getCount() == 1)
			{ // PLANNING
				String message;
				if (holder.isFlag())
				{
					applyLanguage();
					message = getString(R.string.msg_planning_are_downloaded);
				} else {
					message = getString(R.string.msg_problem_with_loading_planning_data);
				}
				Utility.showShortToast(getApplicationContext(), message);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		// The three request codes are checked independently, not as an else-if chain.
		super.onActivityResult(requestCode, resultCode, data);
		// shows the mileage pop-up for the place returned in the result
		if (requestCode == 112233)
		{
			if (resultCode == RESULT_OK)
			{
				// Fixes the screen to portrait before the mileage pop-up is shown.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Log.i("TripActivity", "Resut OK received");
				final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
				if (data != null)
				{
					Log.i("TripActivity", "Data is not null");
					if (getActionHandler() == null)
					{
						setActionHandler(AppViewHolder.getInstance(getApplicationContext()).getDataModel());
					}
					Log.i("TripActivity", "Handle mileage pop up is to be called...");
					// Posted through refreshButton, so it runs on the UI thread one second later;
					// the action handler is read only when it runs.
					refreshButton.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// The place is looked up by the returned "PlaceID"; 913 is the
							// fallback when the result lacks QpRenderingConst.
							getActionHandler().handleMileagePopup(databaseHelper.getPlace2(data.getStringExtra("PlaceID")),
							        data.getStringExtra("ActivityValue"), data.getStringExtra("ActivityID"),
							        data.getIntExtra("QpRenderingConst", 913), false);
						}
					}, 1000L);
				} else {
					Log.i("TripActivity", "Data is null....");
				}

			}
		}
		// Return results from BarCodeReader
		if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("ScanData") != null)
		{
			String result = data.getStringExtra("ScanData");
			if (data.hasExtra("SCAN_PEDION_FROMCAMERA"))
			{
				scannedFromCamera = data.getBooleanExtra("SCAN_PEDION_FROMCAMERA", false);
			} else {
				scannedFromCamera = false;
			}
			handleBarcodeScan(result);
		}
		/*
		 * get the place.
		 */
		if (requestCode == 202020 && resultCode == RESULT_OK)
		{
			Log.d("TripActivity", "On Activity result...");
			// Kept until the next applyLanguage, which onResume runs after this result is
			// delivered.
			pendingPlaceId = data.getStringExtra("PlaceID");
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// goHome runs after the default back handling has been started.
		goHome();
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.homeimage_trip_screen:
				goHome();
				break;
			case R.id.refreshImageTripScreen:
				Log.d("TripActivity", "RefreshButton Clicked..");
				// A running sync task 1 makes the refresh button do nothing.
				if (isSyncTaskRunning(1))
				{
					return;
				}
				showMessageNotification();
				progressDialog12.setMessage(getResources().getString(R.string.Refreshing) + "...");
				progressDialog12.setCancelable(false);
				progressDialog12.show();
				// The thread prepares its own Looper so the Handler created on it receives
				// SyncController's messages there; Looper.loop keeps it alive until the handler
				// quits. Offline, the looper is quit before loop is entered, so loop returns at
				// once.
				new Thread()
				{
					public void run()
					{
						Looper.prepare();
						if (isNetworkConnected())
						{
							final SyncController syncController = getSessionManager(getApplicationContext());
							final Handler requestHandler = new Handler()
							{
								@Override
								public void handleMessage(Message message)
								{
									switch (message.what)
									{
										// Message 0 returns early, keeping the dialog and the
										// looper alive for the next message; only messages 1 and 2
										// reach the dismiss and quit at the end.
										case 0:
											Log.d("TripActivity", "xx--xx--xxInvoked Sync Controller for Trip Refresh RequestID:"
											        + hashCode());
											return;
										case 1:
											Log.d("TripActivity", "xx--xx--xxReturned from Sync Controller for Trip Refresh RequestID:"
											        + hashCode());
											// isConnected turns true only when a ServiceException
											// was caught and its own toast shown, which suppresses
											// the failure toast below.
											boolean isConnected = false;
											boolean refreshStatus = false;

											try
											{
												if (!syncController.isPaused())
												{
													// Success means the first element of the returned
													// array is 1; a paused sync controller skips the
													// fetch and leaves refreshStatus false.
													if (UpdateData.getInstance(getApplicationContext(), !Utility.isFunctionBlocked(getApplicationContext(),
													        0)).getTripPlanningData2(false, false)[0] == 1)
													{
														refreshStatus = true;
													}
													Log.d("TripActivity", "Refresh Result:" + refreshStatus);
												} else {
													Log.e("TripActivity", "Sync failed while refersh! ");
												}

											} catch (ServiceException e)
											{
												Log.e("TripActivity", "Network Exception occcured while refersh! " + e.getMessage());
												LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "onClick()",
												        "Network Exception occcured while refersh!" + e.getMessage());
												Log.e("TripActivity", Log.getStackTraceString(e));
												isConnected = true;
												showToast(getResources().getString(R.string.refresh_requested));
												// The modification-check alarm is cancelled, the
												// check service started, then the trigger scheduled
												// again.
												AlarmController.cancelCheckFrModfctnAlarm2(getApplicationContext());
												startCheckService();
												AlarmController.startCheckForModfctnTrigger2(getApplicationContext());

											} catch (CodedException cex)
											{
												Log.e("TripActivity", Log.getStackTraceString(cex));
												handleSessionError(cex);
											}
											try
											{
												// Trips are reloaded and expiry applied on this
												// thread whatever the refresh outcome was.
												loadTrips();
												deleteExpiredTrips();
											} catch (IOException e)
											{
												LogUtility.logException(LogType.EXCEPTION, e);
											}

											/*
											 * if network error occurred then
											 * show error message, otherwise if
											 * refresh is got success or
											 * failure.
											 */
											if (!isConnected)
											{
												if (refreshStatus && queuedEntities != null)
												{
													// applyLanguage touches views, so it is posted to
													// the UI thread.
													runOnUiThread(new Runnable()
													{
														@Override
														public void run()
														{
															Log.d("TripActivity", "Refreshed got successful now rendering view");
															applyLanguage();
														}
													});
												} else {
													showToast(getResources().getString(R.string.refreshFailureMessage));
												}
											}

											break;
										case 2:
											Log.d("TripActivity", "xx--xx--xxSync Controller failed for Trip Refresh RequestID:"
											        + hashCode());
											break;
									}
									// Reached for messages 1, 2 and any other value; quitting ends
									// this thread's Looper.loop.
									progressDialog12.dismiss();
									Looper.myLooper().quit();
								}
							};
							Log.d("TripActivity", "xx--xx--xxInvoking Sync Controller for Trip Refresh RequestID:"
							        + requestHandler.hashCode());
							syncController.enqueueRequest(requestHandler, false);
						} else {
							progressDialog12.dismiss();
							showToast(getResources().getString(R.string.refresh_in_offline));
							Looper.myLooper().quit();
						}
						Looper.loop();
					}
				}.start();
				break;

			case R.id.scan_button:
				// Scanner devices use the built-in scanning activity, others
				// LoginScanningActivity; both return under request code 9 with "ScanData".
				if (Utility.isScannerDevice(getApplicationContext()))
				{
					intent = new Intent(this, BuiltInBarcodeScanningActivity.class);
				} else {
					intent = new Intent(this, LoginScanningActivity.class);
				}
				intent.putExtra("SBC_KEY", true);
				startActivityForResult(intent, 9);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only binds views and click listeners; data is rendered later by applyLanguage from
		// onResume.
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.tripviewmain);
		Log.d("TripActivity", "onCreate() called");
		progressDialog12 = new ProgressDialog(this);
		this.expandableList = (ExpandableListView) this.findViewById(R.id.ParentLevelView);
		ImageView home = (ImageView) findViewById(R.id.homeimage_trip_screen);
		refreshButton = (ImageView) findViewById(R.id.refreshImageTripScreen);
		home.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

		scanButton = (Button) findViewById(R.id.scan_button);
		scanButton.setOnClickListener(this);
	}

	/**
	 * Called after the view has been finished, this is part of android life
	 * cycle
	 */
	@Override
	protected void onDestroy()
	{
		// With actions still queued, a worker is started if none runs and END_OF_QUEUE is
		// appended, so everything queued before it is processed first. With an empty queue a
		// running worker is ended the same way and the field is set to null.
		clearPendingDownloads();
		if (progressDialog12 != null && progressDialog12.isShowing())
		{
			progressDialog12.dismiss();
		}
		if (!queuedEntities.isEmpty())
		{
			if (!queueThreadRunning)
			{
				startActionQueueThread();
			}
			queuedEntities.add(END_OF_QUEUE);
		} else {
			if (queueThreadRunning)
			{
				queuedEntities.add(END_OF_QUEUE);
			}
			queuedEntities = null;
		}
		Log.d("TripActivity", "On Destroy called:::");
		super.onDestroy();
	}

	/**
	 * This method represents the resume of the activity
	 */
	@Override
	protected void onResume()
	{
		Log.d("TripActivity", "onResume() called");
		super.onResume();
		// The screen is rebuilt on every resume, then the notifications and scan button are
		// updated.
		applyLanguage();
		if (isSyncTaskRunning(1))
		{
			Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_while_planning_is_loaded));
		}
		showMessageNotification();
		updateScanButtonVisibility();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.d("TripActivity", "onStart() called");
	}

	/**
	 * Deletes expired trips in a background thread.
	 */
	@Override
	protected void onStop()
	{
		Log.i("TripActivity", "onStop()--starts");
		// Expiry runs on a separate thread over the trips loaded last, so it can still be running
		// when the activity is finished.
		if (trips != null)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					deleteExpiredTrips();
				}
			}.start();
		} else {
			Log.d("TripActivity", "trips are null! so no delete thread will be fired.");
		}

		super.onStop();
		// When opened for both notifications, the activity finishes once it stops.
		if (getIntent().getBooleanExtra("BOTH_NOTIFICATION", false))
		{
			finish();
		}
		Log.i("TripActivity", "onStop()--end");
	}

	public List<TripItem> loadTrips() throws IOException
	{
		// Replaces this.trips; it is called from the UI thread and from worker threads alike.
		this.trips = DatabaseHelper.getInstance(getApplicationContext()).getMainListItems(tripFilter);
		return trips;
	}

	public PlaceAdapter getActionHandler()
	{
		return actionHandler;
	}

	public void updateScanButtonVisibility()
	{
		// Does database queries on the calling thread through shouldShowScanButton.
		if (shouldShowScanButton())
		{
			this.scanButton.setVisibility(View.VISIBLE);

		} else {
			this.scanButton.setVisibility(View.GONE);
		}
	}

	public boolean shouldShowScanButton()
	{
		try
		{
			// With a busy trip, the button shows only if neither that trip nor the no-trip group
			// has a BUSY place and the trip has a place that can start; without one, the no-trip
			// group alone decides. Any exception hides the button.
			TripItem busyTripItem = getBusyTrip();
			if (busyTripItem != null)
			{
				TripItem noTripItem = new TripItem();
				noTripItem.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
				return !hasBusyPlace(busyTripItem) && !hasBusyPlace(noTripItem) && hasPlacesToStart(busyTripItem);
			} else {
				TripItem tripItem = new TripItem();
				tripItem.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
				return !hasBusyPlace(tripItem) && hasPlacesToStart(tripItem);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public void startActionQueueThread()
	{
		// Consumes the queue in FIFO order, blocking in take until an entry arrives, and stops at
		// END_OF_QUEUE, on an exception, or when the field is null at the loop check; entries
		// behind a failure stay in the queue.
		new Thread()
		{
			@Override
			public void run()
			{
				QueuedAction queuedEntity;
				try
				{
					Log.d("TripActivity", "startStopTrip & StartPlace Thread stopped");
					while (queuedEntities != null)
					{
						queuedEntity = queuedEntities.take();

						// The END_OF_QUEUE entry ends the worker.
						if (queuedEntity == END_OF_QUEUE)
						{
							Log.d("TripActivity", "queuedEntity is null");
							break;
						}
						if (queuedEntity.action == ServiceCommand.startActivity)
						{
							Log.d("TripActivity", "Processing : StartActivity Activity: " + queuedEntity.activityValue + " For Place:"
							        + queuedEntity.actId);

							// Activity actions save with activityValue first and actId third, the
							// reverse of the trip and place actions below.
							long logId = saveTripData(queuedEntity.activityValue, queuedEntity.gpsState, queuedEntity.actId);
							Log.d("TripActivity", "Requesting Log for action type:" + queuedEntity.action.toString());
							if (queuedEntity.urlDirName == null)
							{
								notifyMessage(queuedEntity.action, String.valueOf(logId), 0);
							} else {
								notifyMessageWithExtra(queuedEntity.action, String.valueOf(logId), 0,
								        queuedEntity.urlDirName);
							}

							Log.d("TripActivity", "Processed : StartActivity Activity: " + queuedEntity.activityValue + " For Place:"
							        + queuedEntity.actId);
						} else if (queuedEntity.action == ServiceCommand.stopActivity) {
							long logId = saveTripData(queuedEntity.activityValue, queuedEntity.gpsState, queuedEntity.actId);
							// The stop notification carries the id returned by
							// insertStopActivityData, not the log id.
							long id = DatabaseHelper.getInstance(getApplicationContext()).insertStopActivityData(null, logId);
							Log.d("TripActivity", "returned id from db:" + id);
							notifyMessage(queuedEntity.action, String.valueOf(id), 0);
						} else if (queuedEntity.action == ServiceCommand.pausePlace)
						{
							// Pausing saves nothing and passes actId itself as the message value.
							notifyMessage(queuedEntity.action, queuedEntity.actId, 0);
						} else {
							Log.d("TripActivity",
							        "Processing : "
							                + ((queuedEntity.action == ServiceCommand.startTrip) ? "StartTrip" : ((queuedEntity.action == ServiceCommand.startPlace) ? "StartPlace"
							                        : ((queuedEntity.action == ServiceCommand.resumePlace) ? "ResumePlace" : "StopTrip")))
							                + " Entity:" + queuedEntity.actId);

							// Covers every remaining action, including startTrip, startPlace and
							// resumePlace; a non-null urlDirName picks the variant with the extra.
							long logId = saveTripData(queuedEntity.actId, queuedEntity.gpsState, queuedEntity.activityValue);
							Log.d("TripActivity", "Requesting Log for action type:" + queuedEntity.action.toString());
							if (queuedEntity.urlDirName == null)
							{
								notifyMessage(queuedEntity.action, String.valueOf(logId), 0);
							} else {
								notifyMessageWithExtra(queuedEntity.action, String.valueOf(logId), 0,
								        queuedEntity.urlDirName);
							}
							Log.d("TripActivity", "Processed : "
							        + ((queuedEntity.action == ServiceCommand.startTrip) ? "StartTrip" : (queuedEntity.action == ServiceCommand.startPlace ? "StartPlace" : "StopTrip")) + " Entity:"
							        + queuedEntity.actId);
						}
					}
					// stop thread
					queueThreadRunning = false;
					Log.d("TripActivity", "startStopTrip & StartPlace Thread stopped");
				} catch (final InterruptedException e)
				{
					Log.d("TripActivity", "InterruptedException in startStopTrip & StartPlace Thread Desc:" + e.getMessage());
					e.printStackTrace();
					LogUtility.writeLogToFile(LogType.EXCEPTION, "TripActivity", "startStopTripThread()",
					        "InterruptedException in startStopTrip & StartPlace Thread Desc:" + e.getMessage());
				} catch (final Exception e)
				{
					Log.d("TripActivity", "Exception in startStopTrip & StartPlace Thread Desc:" + e.getMessage());
					e.printStackTrace();
				}
				// stop thread
				queueThreadRunning = false;
			}
		}.start();
		// Set on the starting thread after start(), so a worker that ends at once may already have
		// reset the flag before this line runs.
		queueThreadRunning = true;
	}

	public boolean isQueueRunning()
	{
		// Reports the flag kept by startActionQueueThread and its worker.
		return queueThreadRunning;
	}

	public ExpandableListView getExpandableList()
	{
		return expandableList;
	}

}
