/*
 * Shows a grid of the pictures or scanned documents attached to a place or to one of its jobs, and
 * lets the user add or delete them. A capture goes from the camera (or the camera and then the
 * document scanner) to handleCapturedImage, which shrinks, rotates and rewrites the JPEG. It then
 * goes to a confirmation popup and on to updateBean, which rescales the file to width 800 and
 * appends its path, comment and GPS coordinates to the place or job before the whole place is
 * saved through DatabaseHelper. The place's notes list or the job's comments list drives the grid
 * count, the checkbox paths and deletion, while LoadImagesTask refills bitmapItems with thumbnails
 * in list order on every resume. Comments and coordinates sit in maps keyed by list index, and the
 * place, job, mode flags and current image path are static so they survive the popup round trips.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Job;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Place;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.capture2.ScanListener;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.service.GPSController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PlaceAndJobPictureActivity extends BaseActivity {
	private String logTag = "PlaceAndJobPictureActivity";
	TextView headingText;
	ImageView homeIcon;
	Button moreButton;
	private Button backButton;
	ImageView deleteImage;
	private GridView gridView;
	private ImageGridAdapter imageAdapter;
	public static int clickPosition;
	/**
	 * Shared scratch bitmaps reused by the decode, rotate and rescale steps; each step recycles
	 * them after writing the file.
	 */
	private static Bitmap decodedBitmap = null;
	private static Bitmap scaledBitmap = null;
	private List<String> checkedImages;
	private ArrayList<BitmapItem> bitmapItems;
	private LoadImagesTask loadImageTask;
	public static String selectedImagePath;
	private String jobName = "";
	private String placeName = "";
	private String entityType;
	private String placeId;
	private String jobsId;
	String comment;
	private int gridItemWidth;
	private String captureSource;
	private int treatmentCode;
	/**
	 * Static, so the loaded place and job are shared by every instance; onCreate always replaces
	 * place from the database and replaces job in job mode.
	 */
	public static Place place;
	public static Job job;
	private CamScannerController camScannerController;
	SharedPrefsWrapper prefs;
	DatabaseHelper dbHelper;
	public static boolean isPlaceMode;
	public static boolean isJobMode;
	/**
	 * Path of the image being added, set in handleCapturedImage and read later by updateBean and
	 * updatePlaceOrJob after the confirmation popup returns.
	 */
	public static String imagePath;
	/**
	 * Output file handed to the camera; it is saved and restored with the instance state, because
	 * the result handler reads it after the camera app returns.
	 */
	private String referenceImagePath = null;
	private String scanResultPath = null;
	private final String referenceImageKey = "ReferenceImagePath";
	/**
	 * Request codes used here are 987 (camera picture), 124 (camera before scanning), 1223
	 * (scanner), 234 (confirmation popup) and 12 (picture preview).
	 */
	protected int pictureRequestCode = 987;
	private int scanRequestCode = 124;
	List<String> imagePaths = null;
	private Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			// The result is stored in the shared static scaledBitmap. If allocation fails,
			// the source is returned unrotated.
			scaledBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {

			e.printStackTrace();
			return source;
		}
		return scaledBitmap;
	}
	/**
	 * Only the 90, 180 and 270 degree orientation tags rotate the bitmap; normal, flipped or
	 * missing tags, and unreadable files, return the input unchanged. Because the rewritten JPEG
	 * holds the rotated pixels, the saved image shows upright.
	 */
	private Bitmap applyExifRotation(Bitmap bitmap, String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				bitmap = rotateBitmap(bitmap, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				bitmap = rotateBitmap(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				bitmap = rotateBitmap(bitmap, 270);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtility.writeLogToFile(LogType.EXCEPTION, logTag,
					"rotateImageOreintation(Bitmap bitmap, String path)",
					e.getMessage());
		}
		return bitmap;
	}
	/**
	 * Only isPlace picks the branch: true prepares the place, false prepares the static job. The
	 * null checks make sure the maps and lists exist before updatePlaceOrJob adds to them.
	 */
	private void updateBean(boolean isPlace, boolean isJobs) {
		Log.d(logTag, "in updateBean function type of isPlace : " + isPlace
				+ " and isJobs is : " + isJobs);
		if (isPlace) {
			if (place.getPictureComments() == null) {
				place.setPictureComments(new HashMap<Integer, String>());
			}
			if (place.getPictureLatitudes() == null) {
				place.setPictureLatitudes(new HashMap<Integer, Double>());
			}
			if (place.getPictureLongitudes() == null) {
				place.setPictureLongitudes(new HashMap<Integer, Double>());
			}
			if (place.getNotes() == null) {
				ArrayList<String> list = new ArrayList<String>();
				place.setNotes(list);
			}
		} else {
			if (job.getPictureComments() == null) {
				job.setPictureComments(new HashMap<Integer, String>());
			}
			if (job.getPictureLatitudes() == null) {
				job.setPictureLatitudes(new HashMap<Integer, Double>());
			}
			if (job.getPictureLongitudes() == null) {
				job.setPictureLongitudes(new HashMap<Integer, Double>());
			}
			if (job.getComments() == null) {
				ArrayList<String> list = new ArrayList<String>();
				job.setComments(list);
			}

		}
		int nh = 0, nw = 0;
		Log.d(logTag,
				"ImagePath in decodeBitmap function is : "
				+ imagePath);
		// The file was already rewritten at sampled size by handleCapturedImage, so this decode
		// and the bounds read below both see that smaller image.
		decodedBitmap = decodeSampledBitmap(imagePath, 800, 600);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		nh = options.outHeight;
		nw = options.outWidth;
		// Keeps the aspect ratio at a fixed width of 800; for example a 2448 by 3264 portrait
		// gives 3264 / 2448 * 800 = 1066, so the result is 800 by 1066.
		nh = (int) (nh / (double) nw * (800));
		nw = 800;
		scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, nw, nh, true);
		File file = new File(imagePath);
		FileOutputStream fOut;
		try {
			// Overwrites the image in place as a quality 70 JPEG; the bitmaps are recycled only
			// once the write succeeds.
			fOut = new FileOutputStream(file);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();
			decodedBitmap.recycle();
			scaledBitmap.recycle();
		} catch (IOException e) {

			Log.e(logTag, "IOException : " + Log.getStackTraceString(e));
			LogUtility.writeLogToFile(
					LogType.EXCEPTION,
					logTag,
					"updateBean(boolean isPlace, boolean isJobs)",
					e.getMessage());
		}
		Log.i(logTag, " Image path: " + imagePath
				+ " Picture Latitude and Longitude is: " + latitude + " and "
				+ longitude + " added with comment : " + comment);
		// Runs even when the write failed, so the path and comment are still recorded.
		updatePlaceOrJob();
	}
	double latitude;
	double longitude;
	/**
	 * Adds each thumbnail to bitmapItems through the adapter, creating the adapter on first use.
	 * The refresh is posted through runOnUiThread, which runs at once when the caller is already
	 * on the UI thread, as onProgressUpdate is.
	 */
	private void addImages(BitmapItem... bitmaps) {
		if (imageAdapter == null) {
			imageAdapter = new ImageGridAdapter();
		}
		Log.d(logTag, "value received in AddImage function is : " + bitmaps);
		for (BitmapItem bitmapItem : bitmaps) {
			Log.d(logTag, "image received in is : " + bitmapItem);
			imageAdapter.addBitmap(bitmapItem);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (imageAdapter != null) {
					imageAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	private void handleCapturedImage(String filePath) {

		// Accepts either a plain path or a file URI string by dropping the scheme prefix.
		imagePath = filePath.replace("file://", "");
		Log.i(logTag, " RESULT_OK CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE with imagePath : "
						+ imagePath);

		final int imagePathIndex = imagePath.indexOf("Place_Job_Tx-Smart");
		// 18 is the length of the folder name Place_Job_Tx-Smart and 1 skips the separator after
		// it, so name starts at the file name.
		final String name = imagePath.substring(imagePathIndex
				+ 18 + 1);
		name.substring(0, name.indexOf(".jpg") - 1);
		decodedBitmap = decodeSampledBitmap(imagePath, 800, 600);

		File outImage = new File(imagePath);
		scaledBitmap = applyExifRotation(decodedBitmap, imagePath);

		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(outImage);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			fOut.flush();
			fOut.close();

			decodedBitmap.recycle();
			scaledBitmap.recycle();
		} catch (IOException e) {
			Log.e(logTag, "IOException : " + Log.getStackTraceString(e));
			LogUtility.writeLogToFile(
					LogType.EXCEPTION,
					logTag,
					"onActivityResult(int requestCode, int resultCode, Intent data)",
					e.getMessage());

		}
		Intent cameraConfirmationPopUp = new Intent(
				PlaceAndJobPictureActivity.this,
				CameraConfirmationPopUpForPlaceJob.class);
		// The popup is told whether this is a scanned document or a picture; any TAG_KEY other
		// than tag_scanner, including none, counts as a picture.
		captureSource = getIntent().getStringExtra(IntentKeys.TAG_KEY);
		if (captureSource != null && captureSource.equalsIgnoreCase("tag_scanner")) {
			cameraConfirmationPopUp.putExtra(IntentKeys.TAG_KEY, "tag_scanner");
		} else {
			cameraConfirmationPopUp.putExtra(IntentKeys.TAG_KEY, "tag_picture");
		}
		startActivityForResult(cameraConfirmationPopUp, 234);
	}

	private void deleteImageFile(String path) {
		File file = new File(path);
		// The media scan runs only after a successful delete, so galleries stop listing the
		// removed file.
		if (file.delete()) {
			scanMedia();
			Log.d(logTag, "File at " + path + " is deleted successfully");
		} else {
			Log.d(logTag, "File at " + path + " is NOT deleted successfully");
		}

	}
	private synchronized CamScannerController getCamScannerController() {
		if (camScannerController == null) {
			camScannerController = new CamScannerController();
		}
		return camScannerController;
	}
	/**
	 * Coordinates come once, in onCreate; the range's min is used as latitude and its max as
	 * longitude, and every picture added in this session reuses them.
	 */
	private void loadCoordinates() {
		NumericRange startCoordinates = GPSController.getInstance()
				.getCoordinates();
		latitude = startCoordinates.getMin();
		longitude = startCoordinates.getMax();

		Log.d(logTag, "Received latitude: " + latitude + " and longitude: "
				+ longitude + " from shared preference.");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == scanRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// After the camera shot, the scanner is started on the captured file; the path it
				// returns is kept so the 1223 result can process the scanned output.
				scanResultPath = getCamScannerController().startScan(this,
						referenceImagePath, 1223);
				return;
			}
			// A cancelled camera with images already present keeps the screen open. With none and
			// treatment code 455, the camera reopens, because that code requires at least one
			// document.
			if(hasImages()) {
				return;
			} else if(treatmentCode == 455) {
				openCamera(scanRequestCode);
				Toast.makeText(this,
						getString(R.string.at_least_one_document_must_be_scanned), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} else if (requestCode == 1223 && resultCode != Activity.RESULT_CANCELED) {
			getCamScannerController().handleResult(resultCode, data,
					new ScanListener() {
						@Override
						public void onScanFinished() {
							Log.d("Camscanner", "onDocumentSuccessfullyScan");
							handleCapturedImage(scanResultPath);
						}

						@Override
						public void onScanProgress(int progress) {
							Log.d("Camscanner", "onDocumentScanFailure " + progress);
							Utility.showShortToast(getApplicationContext(),
									getCamScannerController().getResponseMessage(progress,
											getApplicationContext()));
							// Treatment codes 454 and 455 close the screen when the scanner
							// reports a failure.
							if (treatmentCode == 454 || treatmentCode == 455) {
								finish();
							}
						}
					});
			return;
		} else {
			if (requestCode == pictureRequestCode) {
				if (resultCode == Activity.RESULT_OK) {
					// This image came from the camera
					handleCapturedImage(referenceImagePath);
					return;
				} else if (hasImages()) {
					return;
				} else {
					if (treatmentCode == 455) {
						openCamera(pictureRequestCode);
						Toast.makeText(this,getString(R.string.at_least_one_picture_must_be_taken), Toast.LENGTH_SHORT)
						.show();
						return;
					}
				}
			} else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {

				Log.i(logTag, " CLICKED_PICTURE_PREVIEW_REQUEST_CODE ");
				// The preview screen reports deletion through an extra; the deleted image is the
				// one whose path the grid click stored in selectedImagePath, and it is also
				// dropped from the selection.
				boolean isDeleteImage = data.getBooleanExtra("isDeleteImage", false);
				if (isDeleteImage) {
					List<String> listOfCheckedImages = new ArrayList<String>();
					if (checkedImages != null && !checkedImages.isEmpty()
							&& checkedImages.contains(selectedImagePath)) {
						checkedImages.remove(selectedImagePath);
					}
					listOfCheckedImages.add(selectedImagePath);
					deleteImages(listOfCheckedImages);
				}
				return;

			} else if (requestCode == 234 && resultCode == Activity.RESULT_OK) {
				comment = data.getStringExtra("CameraConfirmationComment");
				Log.i(logTag,
						" CAMERA_CONFIRMATION_POP_UP_REQUEST_CODE with comment : "
								+ comment);
				// Rescales, records and saves the pending image, then empties bitmapItems so the
				// reload in onResume rebuilds the thumbnails from index 0.
				updateBean(isPlaceMode, isJobMode);
				clearBitmapItems();
				return;

			} else {
				LogUtility.logInfo(LogType.GENERAL, "ANS_Code", "Solved Bug::442787");
			}
		}
		// Reached by any result not handled above, including a cancelled scan (1223) and non-OK results for 12 and 234.
		finish();
	}
	/**
	 * Appends imagePath to the picture list and stores comment, latitude and longitude under the
	 * new last index; for example, a third picture gets key 2. Without a comment, no map entries
	 * are written for that index. In job mode the edited job is swapped back into the place's job
	 * list, since only the place is saved.
	 */
	private void updatePlaceOrJob() {

		if (entityType.equals(SendItemType.PLACE.toString())
				&& place != null) {
			place.getNotes().add(imagePath);
			if (comment != null) {
				place.getPictureComments().put(place.getNotes().size() - 1, comment);
				place.getPictureLatitudes().put(place.getNotes().size() - 1, latitude);
				place.getPictureLongitudes().put(place.getNotes().size() - 1,
						longitude);

			}

		}

		if (entityType.equals(SendItemType.JOB.toString()) && job != null) {
			job.getComments().add(imagePath);
			if (comment != null) {
				job.getPictureComments().put(job.getComments().size() - 1, comment);
				job.getPictureLatitudes().put(job.getComments().size() - 1, latitude);
				job.getPictureLongitudes().put(job.getComments().size() - 1, longitude);
			}
			List<Job> list = place.getSignatures();

			int pos = 0;
			for (Job listJob : list) {
				if (listJob.getJobId().equals(job.getJobId())) {
					// The break right after the swap ends the for-each before its iterator sees
					// the changed list, which would otherwise throw
					// ConcurrentModificationException.
					list.remove(pos);
					list.add(pos, job);
					break;
				}
				pos++;
			}
			place.setSignatureList(list);

		}
		dbHelper.updatePlace(place);

	}

	private void scanMedia() {
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { IntentKeys.STORAGE_PATH }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Routes the system back key through the back button handler, so the treatment code 455
		// rule applies to both.
		backButton.performClick();
	}

	/**
	 * Any earlier load is cancelled and bitmapItems is cleared before the new task starts, so
	 * thumbnails line up with list positions from 0 again.
	 */
	private void loadImages() {
		if (loadImageTask != null) {
			loadImageTask.cancel(true);
		}
		loadImageTask = new LoadImagesTask();
		if (loadImageTask.getStatus() != AsyncTask.Status.RUNNING) {
			Log.d(logTag, "loadImageAsyncTask is NOT running");
			if (bitmapItems != null) {
				bitmapItems.clear();
			}
			loadImageTask.execute();
		} else {
			Log.d(logTag, "loadImageAsyncTask is running");
		}
	}
	private void deleteSelectedImages() {
		// Deletion runs on the UI thread, which also reads the picture lists, behind a
		// non-cancelable dialog. applyLanguage then reloads the grid.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Deleting));
		progressDialog.setCancelable(false);
		progressDialog.show();
		deleteImages(checkedImages);
		// The selection is emptied after deletion so removed paths do not stay checked.
		checkedImages.clear();
		applyLanguage();
		progressDialog.dismiss();
	}

	/**
	 * Creates the picture folder if needed and names the file by timestamp. Its path is stored in
	 * referenceImagePath before the camera starts, because the result handler reads the image from
	 * there.
	 */
	public void openCamera(int requestCode) {
		String filename = createTimestamp();
		String directoryPath = IntentKeys.STORAGE_PATH + File.separator + "TXSmart"
				+ File.separator + "Place_Job_Tx-Smart" + File.separator;
		File directory = new File(directoryPath);
		directory.mkdirs();
		File outputImage = new File(directoryPath, filename + ".jpg");
		Uri fileUri;
		// From Android N on, file URIs cannot be handed to other apps, so a FileProvider content
		// URI is used there and a file URI on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			fileUri = FileProvider.getUriForFile(this,
					"com.galdavik.activity.android.fileprovider", outputImage);
		} else {
			fileUri = Uri.fromFile(outputImage);
		}
		referenceImagePath = outputImage.toString();
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		List<ResolveInfo> resInfoList = getPackageManager()
				.queryIntentActivities(cameraIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// Each app that can handle the capture intent is granted access to the URI, since the
		// camera app chosen at launch is not known in advance.
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			grantUriPermission(packageName, fileUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivityForResult(cameraIntent, requestCode);
	}
	@Override
	protected void onDeleteConfirmed() {
		deleteSelectedImages();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Previewhomeicon:
			// With treatment code 455 and an empty grid, Home is ignored so the user cannot leave
			// without an image.
			if (treatmentCode == 455 && (imageAdapter == null || imageAdapter.getCount() <= 0)) {
				Log.d(logTag,"No Image taken, Treatment code 455, forces to block Home button");
			} else {
				goHome();
			}
			break;
		case R.id.backbutton:
			// With treatment code 455, back leaves only when the grid has images, returning
			// RESULT_OK with que_path_result_status true; otherwise it stays and asks for a
			// picture or document.
			if (treatmentCode == 455) {
				if (imageAdapter != null && imageAdapter.getCount()>0) {
					Intent intent = new Intent();
					intent.putExtra("que_path_result_status", true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					captureSource = getIntent().getStringExtra(IntentKeys.TAG_KEY);
					if (captureSource != null
							&& captureSource.equalsIgnoreCase("tag_scanner")) {
						Toast.makeText(this,
								getString(R.string.at_least_one_document_must_be_scanned), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this,
								getString(R.string.at_least_one_picture_must_be_taken), Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			finish();
			break;
		case R.id.moreButton:
			// The module_block_key extra blocks both capture and deletion.
			if (!getIntent().getBooleanExtra("module_block_key", false)) {
				captureSource = getIntent().getStringExtra(IntentKeys.TAG_KEY);
				if (captureSource != null
						&& captureSource.equalsIgnoreCase("tag_scanner")) {
					openCamera(scanRequestCode);
					return;
				} else {
					openCamera(pictureRequestCode);
					return;
				}
			} else {
				Utility.showShortToast(
						getApplicationContext(),
						getString(R.string.Block_module_message));
			}

			break;
		case R.id.deleteImage:
			if (getIntent().getBooleanExtra("module_block_key", false)) {
				Utility.showShortToast(
						getApplicationContext(),
						getString(R.string.Block_module_message));
			} else {
				// Deletion needs images in the list and at least one checked; confirmDelete shows
				// a confirmation that leads to onDeleteConfirmed.
				if (!hasImages()) {
					if (captureSource != null
							&& captureSource.equals("tag_scanner")) {
						Toast.makeText(getApplicationContext(),
								R.string.no_document_exists, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.No_pictures_exists, Toast.LENGTH_SHORT)
								.show();
					}

				} else if (checkedImages != null
						&& !checkedImages.isEmpty()) {
					confirmDelete(this);
				} else {
					if (captureSource != null
							&& captureSource.equals("tag_scanner")) {
						Toast.makeText(getApplicationContext(),
								R.string.please_select_document,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.please_select_pictures,
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.place_and_job_picture_screen);
		dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

		loadCoordinates();
		headingText = (TextView) findViewById(R.id.PreviewHeading);
		moreButton = (Button) findViewById(R.id.moreButton);
		backButton = (Button) findViewById(R.id.backbutton);
		deleteImage = (ImageView) findViewById(R.id.deleteImage);
		homeIcon = (ImageView) findViewById(R.id.Previewhomeicon);
		gridView = (GridView) findViewById(R.id.secondGrid);
		entityType = getIntent().getStringExtra("ENTITY_TYPE");
		placeId = getIntent().getStringExtra("PlaceID");
		placeName = getIntent().getStringExtra("PlaceName");
		treatmentCode = getIntent().getIntExtra("EXTRA_TREATMENT_CODE", 0);
		Log.e(logTag, "Treatment Code :: " + treatmentCode);
		if (entityType.equals(SendItemType.JOB.toString())) {
			jobsId = getIntent().getStringExtra("jobsId");
			jobName = getIntent().getStringExtra("job_name");
		}
		headingText.setSelected(true);
		homeIcon.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setClickable(true);
		checkedImages = new ArrayList<String>();
		bitmapItems = new ArrayList<BitmapItem>();
		imagePaths = new ArrayList<String>();
		setProgressBarIndeterminateVisibility(true);
		// A quarter of the screen width is the width of a portrait thumbnail; landscape thumbnails
		// get four times this, the full width.
		gridItemWidth = getWindowManager()
				.getDefaultDisplay().getWidth() / 4;
		if (place == null) {
			place = new Place();
		}
		// The place is always replaced by the database copy for placeId, so the new Place above
		// never survives.
		place = dbHelper.getPlace2(placeId);
		Log.d(logTag, "Place id is: " + placeId + " job id is : " + jobsId);
		if (entityType.equals(SendItemType.PLACE.toString())) {
			isPlaceMode = true;
			isJobMode = false;
			logTag = logTag + " -PLACE";
			headingText.setText(placeName);
			Log.d(logTag, " PlaceBean from DB: " + place.toString());

		} else if (entityType.equals(SendItemType.JOB.toString())) {
			isJobMode = true;
			isPlaceMode = false;
			logTag = logTag + " -JOBS";
			if (job == null) {
				job = new Job();
			}
			job = dbHelper.getCheckOffItem(placeId, jobsId);
			if (jobName != null) {
				headingText.setText(placeName + ", " + jobName);
			} else {
				headingText.setText(placeName);
			}

			Log.d(logTag, " JobBean from DB: " + job.toString());

		}
		captureSource = getIntent().getStringExtra(IntentKeys.TAG_KEY);
		if (captureSource != null
				&& captureSource.equalsIgnoreCase("tag_scanner")) {
			moreButton.setText(getString(R.string.doc_scanner));
			if(hasImages()) {
			} else {
				openCamera(scanRequestCode);
			}
		} else {
			moreButton.setText(getString(R.string.Take_a_picture));
			if(hasImages()) {
			} else {
				openCamera(pictureRequestCode);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (loadImageTask != null) {
			Log.d(logTag,
					"loadImageAsyncTask is NOT null and loadImageAsyncTask.isCancelled="
							+ loadImageTask.isCancelled());
			loadImageTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		referenceImagePath = outState.getString(referenceImageKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(logTag, " onResume");
		applyLanguage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(logTag, "onSaveInstanceState() called--clicked position="
				+ clickPosition + " will be saved in bundle");
		// Saves the static clickPosition and the pending camera output path into the bundle.
		outState.putInt("ClickPosition", clickPosition);
		outState.putString(referenceImageKey, referenceImagePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// Stopping cancels the thumbnail load; onResume starts a fresh one.
		if (loadImageTask != null) {
			loadImageTask.cancel(true);
		}
		super.onStop();
	}
	private static class BitmapItem {
		Bitmap bitmap;

		public BitmapItem(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}
	}
	/**
	 * The count and the checkbox paths come from the place or job picture list, while images come
	 * from bitmapItems by position, so a thumbnail not yet loaded shows a blank image.
	 */
	protected class ImageGridAdapter extends BaseAdapter {
		public void addBitmap(BitmapItem bitmapItem) {
			bitmapItems.add(bitmapItem);
		}

		@Override
		public int getCount() {
			int n = 0;
			if (entityType.equalsIgnoreCase(SendItemType.PLACE.toString())) {
				if (place != null) {
					List<String> listOfPictures = place.getNotes();
					n = listOfPictures.size();
				}

			} else if (entityType.equalsIgnoreCase(SendItemType.JOB.toString())) {
				if (job != null) {
					List<String> listOfPictures = job.getComments();
					n = listOfPictures.size();
				}

				Log.d(logTag, "Count in getCount is : " + n);
			}
			return n;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = PlaceAndJobPictureActivity.this.getLayoutInflater()
						.inflate(R.layout.productimageitem, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.product_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position beyond the thumbnails loaded so far gets the blank placeholder until the
			// next refresh.
			if (bitmapItems.size() > pos && bitmapItems.get(pos) != null) {
				Bitmap bitmap = bitmapItems.get(pos).getBitmap();
				if (bitmap != null) {
					holder.image.setBackgroundDrawable(new BitmapDrawable(bitmap));
					Drawable d = new BitmapDrawable(bitmapItems.get(pos)
							.getBitmap());
					// Portrait thumbnails take one grid column's width; landscape ones take four
					// columns, the full screen width.
					if (d.getIntrinsicHeight() > d.getIntrinsicWidth()) {
						holder.image.getLayoutParams().width = gridItemWidth;
					} else {
						holder.image.getLayoutParams().width = gridItemWidth * 4;
					}

				}
			} else {
				holder.image.setBackgroundResource(R.drawable.blank_image);
			}
			ImageView checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
			String imagePath = null;
			// The position is stored on the checkbox so the shared click listener can look up
			// which path to toggle.
			checkBox.setTag(pos);
			if (entityType.equals(SendItemType.PLACE.toString())) {
				if (place != null) {
					List<String> listOfPictures = place.getNotes();
					imagePath = listOfPictures.get(pos);
				}

			} else if (entityType.equals(SendItemType.JOB.toString())) {
				if (job != null) {
					List<String> listOfPictures = job.getComments();
					imagePath = listOfPictures.get(pos);
				}

			}
			boolean checked = checkedImages.contains(imagePath);
			checkBox.setBackgroundResource(checked ? R.drawable.check_active
					: R.drawable.check_inactive);
			checkBox.setOnClickListener(checkClickListener);
			return convertView;

		}
		/**
		 * Toggles the path at the tapped position in checkedImages and swaps the checkbox image to
		 * match; the path, not the position, is stored, so the selection holds file paths.
		 */
		View.OnClickListener checkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				Log.d(logTag + " ImageGridAdapter", "position:" + position);
				String path = null;
				if (entityType.equalsIgnoreCase(SendItemType.PLACE.toString())) {
					if (place == null) {
						path = null;
					} else {
						List<String> listOfPictures = place.getNotes();
						path = listOfPictures.get(position);

					}
				} else if (entityType.equalsIgnoreCase(SendItemType.JOB.toString())) {
					if (PlaceAndJobPictureActivity.job == null) {
						path = null;
					} else {
						List<String> listOfPictures = PlaceAndJobPictureActivity.job
								.getComments();
						path = listOfPictures.get(position);
					}

				}
				if (checkedImages.contains(path)) {
					checkedImages.remove(path);
					view.setBackgroundResource(R.drawable.check_inactive);

				} else {
					checkedImages.add(path);
					view.setBackgroundResource(R.drawable.check_active);

				}
			}
		};

	}
	/**
	 * Dashes and colons are stripped, leaving the shape yyyyMMddhhmmss.SSS, which openCamera uses
	 * as the file name before .jpg.
	 */
	private String createTimestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:hh:mm:ss.SSS");
		String currentTimestamp = sdf.format(Calendar.getInstance().getTime());
		currentTimestamp = currentTimestamp.replaceAll("-", "");
		currentTimestamp = currentTimestamp.replaceAll(":", "");
		return currentTimestamp;
	}
	/**
	 * Also stores the current list in imagePaths as a side effect; when neither entity matches,
	 * the earlier value is kept.
	 */
	private boolean hasImages() {
		if (entityType.equals(SendItemType.PLACE.toString()) && place != null) {
			imagePaths = place.getNotes();
		} else if (entityType.equals(SendItemType.JOB.toString()) && job != null) {
			imagePaths = job.getComments();
		}
		return imagePaths != null && imagePaths.size() > 0;
	}
	/**
	 * If the image already fits, the result is 2. Otherwise the ratio of the shorter side to its
	 * target is rounded; for example a 3264 by 2448 landscape with 800 by 600 gives 2448 / 600 =
	 * 4.08, rounded to 4. A small side can round to 0, which the decoder treats like 1, so the
	 * image is not sampled down.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize;

		if (height <= reqHeight && width <= reqWidth) {
			inSampleSize = 2;
		} else if (width > height) {
			// Landscape: sample by the ratio of the shorter side (height)
			inSampleSize = Math.round((float) height / (float) reqHeight);
		} else {
			// Portrait or square: sample by the ratio of the shorter side (width)
			inSampleSize = Math.round((float) width / (float) reqWidth);
		}
		return inSampleSize;
	}
	/**
	 * Two passes: the first reads only the dimensions, the second decodes pixels at the computed
	 * sample size. A file that cannot be decoded gives null.
	 */
	public Bitmap decodeSampledBitmap(String imagePath, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	/**
	 * For each path the file is deleted, then its comment and coordinates are removed under its
	 * current list index. shiftPictureKeys gets that index before the path leaves the list, so the
	 * key order matches the list. A path that is not in the list gives index -1, which matches no
	 * key. The place is saved at the end in every mode.
	 */
	protected void deleteImages(List<String> listOfCheckedImages) {
		if (entityType.equals(SendItemType.PLACE.toString())) {
			if (place != null && place.getNotes() != null
					&& !place.getNotes().isEmpty()) {
				for (String path : listOfCheckedImages) {
					deleteImageFile(path);
					// When the comment map is null, only the file is deleted and the list keeps
					// the path.
					if (place.getPictureComments() != null) {
						String removedComment = place.getPictureComments().remove(
								place.getNotes().indexOf(path));
						Double removedLatitude = place.getPictureLatitudes()
								.remove(place.getNotes().indexOf(path));
						Double removedLongitude = place.getPictureLongitudes()
								.remove(place.getNotes().indexOf(path));
						ProductScreenBaseActivity.shiftPictureKeys(place.getNotes().indexOf(path), place.getPictureComments(),
								place.getPictureLatitudes(), place.getPictureLongitudes());
						place.getNotes().remove(path);

						Log.d(logTag, "Removed Comment value is:" + removedComment + " and Latitude : "+ removedLatitude +" and longitude: "+ removedLongitude);
					}

				}
			}

		} else if (entityType.equals(SendItemType.JOB.toString())) {
			if (job != null && job.getComments() != null
					&& !job.getComments().isEmpty()) {
				for (String path : listOfCheckedImages) {
					deleteImageFile(path);
					if (job.getPictureComments() != null) {
						String removedComment = job.getPictureComments().remove(
								job.getComments().indexOf(path));
						Double removedLatitude = job.getPictureLatitudes().remove(
								job.getComments().indexOf(path));
						Double removedLongitude = job.getPictureLongitudes().remove(
								job.getComments().indexOf(path));
						ProductScreenBaseActivity.shiftPictureKeys(job.getComments().indexOf(path), job.getPictureComments(),
								job.getPictureLatitudes(), job.getPictureLongitudes());
						job.getComments().remove(path);
						// Puts the same job object back at its index in the place's job list after
						// editing its pictures.
						int i = place.getSignatures().indexOf(job);
						place.getSignatures().remove(job);
						place.getSignatures().add(i, job);
						Log.d(logTag, "Removed Comment value is:" + removedComment + " and Latitude : "+ removedLatitude +" and longitude: "+ removedLongitude);
					}
				}
				// Swaps the edited job back in by matching job id, the same way updatePlaceOrJob
				// does, with the break for the same iterator reason.
				List<Job> list = place.getSignatures();
				int pos = 0;
				for (Job listJob : list) {
					if (listJob.getJobId().equals(PlaceAndJobPictureActivity.job.getJobId())) {
						list.remove(pos);
						list.add(pos, PlaceAndJobPictureActivity.job);
						break;
					}
					pos++;
				}
				place.setSignatureList(list);
			}
		}
		dbHelper.updatePlace(place);
		Log.d(logTag, "deleteImage(List<String> listOfCheckedImages)--end");
	}
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Log.d(logTag, "item clicked at position:" + position);
			Intent intent = new Intent(PlaceAndJobPictureActivity.this,
					ClickPicturePreviewForPlaceJob.class);
			intent.putExtra("module_block_key", getIntent().getBooleanExtra(
					"module_block_key", false));
			// The capture source is passed on only when set and not empty.
			if (captureSource != null && !captureSource.isEmpty()) {
				intent.putExtra(IntentKeys.TAG_KEY, captureSource);
			}
			if (entityType.equals(SendItemType.PLACE.toString())) {

				if (place != null) {
					selectedImagePath = place.getNotes().get(position);
					intent.putExtra("name", placeName);
					intent.putExtra("path", selectedImagePath);
					Log.d(logTag, "path :" + selectedImagePath + " and name : "
							+ PlaceAndJobPictureActivity.this.placeName);
				}

			} else if (entityType.equals(SendItemType.JOB.toString())) {
				if (job != null) {
					selectedImagePath = job.getComments().get(position);
					intent.putExtra("name", jobName);
					intent.putExtra("path", selectedImagePath);
					Log.d(logTag, "path :" + selectedImagePath + " and name : "
							+ PlaceAndJobPictureActivity.this.jobName);
				}

			}
			// A listed picture whose file is missing is dropped from the selection and from the
			// record, not opened in the preview.
			if(new File(selectedImagePath).exists()) {
				startActivityForResult(intent,
						12);
			} else {
				Toast.makeText(getApplicationContext(),R.string.picture_does_not_exist, Toast.LENGTH_LONG).show();
				checkedImages.remove(selectedImagePath);
				deleteImages(Collections.singletonList(selectedImagePath));
			}

		}
	};
	protected void clearBitmapItems() {
		bitmapItems.clear();

	}
	/**
	 * Decodes a 112 by 90 thumbnail for each non-null path on a background thread and publishes
	 * each one as soon as it is ready. Progress updates then append it to bitmapItems on the UI
	 * thread. The grid gets the adapter only when the whole load finishes.
	 */
	class LoadImagesTask extends AsyncTask<Object, BitmapItem, Object> {
		@Override
		public void onProgressUpdate(BitmapItem... progress) {
			// Thumbnails that arrive after cancellation are dropped, so a replaced or stopped load
			// cannot add to the new list.
			if (!isCancelled()) {
				publishBitmaps(progress);
			}
		}
		public void publishBitmaps(BitmapItem... bitmaps) {
			if (bitmaps != null) {
				addImages(bitmaps);
			}
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			if (entityType.equals(SendItemType.PLACE.toString())) {
				if (place != null) {
					Log.d(logTag, " ListOfpath from bean : "
							+ place.getNotes());
					List<String> imageList = place.getNotes();
					for (String path : imageList) {
						Log.d(logTag, "Path received in doInBack function : " + path);
						if (path != null) {
							Bitmap bitmap = decodeSampledBitmap(path, 112, 90);
							BitmapItem bitmapItem = new BitmapItem(bitmap);
							publishProgress(bitmapItem);
						}
					}
				}
			} else if (entityType.equals(SendItemType.JOB.toString())) {
				if (job != null) {
					Log.d(logTag, " ListOfpath from bean : "
							+ job.getComments());
					List<String> imageList = job.getComments();
					for (String path : imageList) {
						Log.d(logTag, "Path received in doInBack function : "+ path);
						if (path != null) {
							Bitmap bitmap = decodeSampledBitmap(path, 112, 90);
							BitmapItem bitmapItem = new BitmapItem(bitmap);
							publishProgress(bitmapItem);
						}
					}

				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object unused) {
			setProgressBarIndeterminateVisibility(false);
			// The adapter exists only if at least one thumbnail was published; with no pictures
			// the grid gets no adapter from this task.
			if (imageAdapter != null) {
				gridView.setAdapter(imageAdapter);
			}
		}
	}

	@Override
	protected void applyLanguage() {
		super.applyLanguage();

		Log.v(logTag, "Render view");
		loadImages();
		if (gridView != null && gridView.getCount() > 4) {
			gridView.setScrollbarFadingEnabled(false);
		}
	}
	public static class ViewHolder {
		ImageView image;
	}
}
