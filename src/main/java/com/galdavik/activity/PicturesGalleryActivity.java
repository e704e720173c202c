/*
 * Shows the pictures or scanned documents recorded in the gallery table as a grid of thumbnails
 * the user can tick, and lets the user capture, import, delete and queue them for sending. Each
 * applyLanguage call reloads galleryItems from the database, removes rows whose files are gone,
 * and restarts ThumbnailLoaderTask. That task publishes one thumbnail per item in order, so
 * thumbnails stays index-aligned with galleryItems for GalleryAdapter. Camera and scanner results
 * arrive through onActivityResult and are rewritten as downsampled, upright JPEGs before
 * insertion, while shared images are imported in the background from the launching intent. Sending
 * goes through the type dialog, then the comment dialog, which groups the selection into send rows
 * and restarts the screen.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.capture2.ScanListener;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.Coordinates;
import com.galdavik.model.Delivery;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Measurement;
import com.galdavik.model.NumericRange;
import com.galdavik.service.GPSController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click listener for the screen buttons and its own key listener for the
 * image type dialog. sourcecode, read from the SOURCE_TYPE extra, switches texts and behaviour
 * between picture and scanner wording.
 */
public class PicturesGalleryActivity extends BaseActivity implements
		DialogInterface.OnKeyListener, View.OnClickListener {
	/** Adapter to display picture objects **/
	private GalleryAdapter adapter;
	/** Bitmap written to the output file */
	private static Bitmap outputBitmap;
	/** Decoded source bitmap */
	private static Bitmap sourceBitmap;
	/** Key to store last image file which is referencing the file */
	private final String referenceImagePathKey = "ReferenceImagePath";
	/** Source type of the screen (picture or scanner) **/
	private String sourcecode;
	private TextView headingview;
	/**
	 * Filled by the loader task in the same order as galleryItems, so index n holds the thumbnail
	 * of gallery item n. It is cleared before each load.
	 */
	private ArrayList<Thumbnail> thumbnails;
	/**
	 * Ticked items, tested with List.contains, so membership rests on Measurement equality. An
	 * import replaces the list with the imported rows, and delete, send or cancel clears it.
	 */
	private List<Measurement> selectedItems;
	/**
	 * Rows from the gallery table as of the last applyLanguage call, minus those whose files are
	 * missing. getCount and every position lookup read this list.
	 */
	private List<Measurement> galleryItems;
	/**
	 * A quarter of the display width, set in onCreate. getView uses it for portrait tiles and four
	 * times it for all other tiles.
	 */
	private int thumbnailWidth;
	private GridView gridView;
	private ThumbnailLoaderTask thumbnailTask;
	/**
	 * Grid position of the last tick click, taken from the check view's tag.
	 */
	private int clickedPosition;
	private Button captureButton;
	private AlertDialog typeDialog;
	/**
	 * Order code of the type picked in the type dialog. It stays unchanged when no types exist,
	 * and it goes into every send row.
	 */
	private String imageType;
	private Button SendButton;
	private EditText eText;
	private Dialog commentDialog;
	private final String logTag = "PicturesGalleryActivity";
	/**
	 * Request code for a plain camera capture, which onActivityResult rewrites and stores
	 * directly.
	 */
	private int REQUEST_IMAGE_CAPTURE = 123;
	/**
	 * Request code for a camera capture that is then handed to the document scanner.
	 */
	private int REQUEST_SCAN_IMAGE = 124;

	/**
	 * Target file of the pending camera capture. It is saved and restored with the instance state,
	 * so the result can still be found if the activity is recreated while the camera runs.
	 */
	private String capturedImagePath = null;
	/**
	 * Output path returned by the scanner's startScan, processed when the scan result arrives.
	 */
	private String scannedImagePath = null;

	private CamScannerController documentScanner;
	/**
	 * Imports images shared into this screen through the StreamOfDataMultiple list extra or the
	 * StreamOfDataSingle extra; a non-empty list wins. Copying and database work run in a
	 * background task behind a spinner the user can't cancel. Afterwards selectedItems holds the
	 * imported rows, and applyLanguage shows them and opens the type dialog when the last import
	 * succeeded.
	 */
	private void importDocuments() {

		Intent streamOfMultipleDataIntent = getIntent();
		ArrayList<Uri> imageUrisMultiple = streamOfMultipleDataIntent
				.getParcelableArrayListExtra("StreamOfDataMultiple");
		Intent streamOfSingleDataIntent = getIntent();
		Uri imageUriSingle = streamOfSingleDataIntent
				.getParcelableExtra("StreamOfDataSingle");

		// && binds tighter than ||, so this reads as a non-empty list or a single uri.
		if (imageUrisMultiple != null && !imageUrisMultiple.isEmpty()
				|| imageUriSingle != null) {

			new AsyncTask<Void, Void, Void>() {

				ProgressDialog progressDialog;
				// Counts imports in this batch. Appended to the shared timestamp, it gives each
				// imported row a distinct name, such as ts-0, ts-1, ts-2.
				int seq = 0;

				@Override
				protected void onPreExecute() {
					progressDialog = new ProgressDialog(
							PicturesGalleryActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(
							R.string.Importing_images));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

				@Override
				protected Void doInBackground(Void... params) {

					// One timestamp serves the whole batch, so all imported names share a prefix.
					String currentTime = generateTimestamp();

					String sourcepath = null;

					DatabaseHelper dbHelper = DatabaseHelper
							.getInstance(getApplicationContext());

					// Collects the album path of every image imported in this run; these paths
					// pick the rows that become the selection.
					allSavedPaths = new ArrayList<String>();
					final String albumPath = IntentKeys.STORAGE_ROOT + File.separator + "TXSmart" + File.separator
							+ "Photos_Tx-Smart" + File.separator;
					File albumFile = new File(albumPath);
					// Creates the album folder if needed, since importImage writes its copies
					// there.
					albumFile.mkdirs();

					if (imageUrisMultiple != null
							&& !imageUrisMultiple.isEmpty()) {
						for (Uri imageUri : imageUrisMultiple) {

							sourcepath = getFilePathFromUri(imageUri);

							// With no MediaStore path, the shared content is read into a cache
							// copy instead.
							if (sourcepath == null) {
								sourcepath = readSharedImage(imageUri);
							}

							// importSave keeps only the outcome of the last image, and that
							// outcome decides whether resumeSelection opens the type dialog.
							importSave = importImage(currentTime, seq, dbHelper,
									sourcepath);
							seq++;
						}
						// Removing the extra keeps the same intent object from importing these
						// images a second time.
						streamOfMultipleDataIntent
								.removeExtra("StreamOfDataMultiple");
					} else if (imageUriSingle != null) {
						sourcepath = getFilePathFromUri(imageUriSingle);

						if (sourcepath == null) {
							sourcepath = readSharedImage(imageUriSingle);
						}

						importSave = importImage(currentTime, seq, dbHelper,
								sourcepath);
						streamOfSingleDataIntent
								.removeExtra("StreamOfDataSingle");
					}

					// The imported images start selected, ready to be sent.
					selectedItems.clear();
					selectedItems = dbHelper
							.getGalleryPictures(allSavedPaths);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					PicturesGalleryActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Shows the imported pictures, selected, and offers to send them.
							applyLanguage();
						}
					});
				}
			}.execute();
		}
	}

	/**
	 * Formats the current time, then strips hyphens and colons, leaving yyyyMMddhhmmss followed by
	 * a dot and the milliseconds. hh is the 12-hour field, and no AM/PM marker is kept. The result
	 * names capture files and album copies, and prefixes import names.
	 */
	private String generateTimestamp() {
		String timeinms = new SimpleDateFormat("yyyy-MM-dd:hh:mm:ss.SSS")
				.format(Calendar.getInstance().getTime());

		timeinms = timeinms.replaceAll("-", "");
		timeinms = timeinms.replaceAll(":", "");

		return timeinms;
	}

	/**
	 * Picks the BitmapFactory subsampling factor from the bounds already read into options. When
	 * the image exceeds the request in either dimension, the shorter side is divided by its
	 * matching requested size and rounded. A 3264 by 2448 landscape photo at 800 by 600 gives
	 * round(2448 / 600) = 4, and a 2448 by 3264 portrait gives round(2448 / 800) = 3. An image
	 * within the request keeps the starting factor 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 2;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	/**
	 * To rotate the bitmap as per the orientation.
	 * 
	 * @param source
	 *            Current Bitmap
	 * @param angle
	 *            Angle to be rotated.
	 * @return Bitmap formed using rotated bitmap angle
	 */
	private Bitmap rotateBitmap(Bitmap source, float angle) {
		// Builds a filtered, rotated copy through a matrix and also keeps it in the static
		// outputBitmap. On OutOfMemoryError the error is logged and the unrotated source is
		// returned, so the caller still gets a bitmap.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		try {
			outputBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag,"rotateImage(Bitmap source, float angle)" ,e.getMessage());
			return source;
		}
		return outputBitmap;
	}

	/**
	 * Reads the EXIF orientation tag of the file at path and turns the bitmap for the 90, 180 and
	 * 270 degree values. Any other tag value, or an EXIF read error, leaves the bitmap as decoded.
	 * The file must still hold its original EXIF data when this runs.
	 */
	private Bitmap correctOrientation(Bitmap source, String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int istatus = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (istatus) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				source = rotateBitmap(source, 90f);
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				source = rotateBitmap(source, 180f);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				source = rotateBitmap(source, 270f);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag,"rotateImageOreintation(Bitmap bitmap, String path)" ,e.getMessage());
		}
		return source;
	}
	
	/**
	 * Inner class to hold thumbnail parts
	 **/
	private class Thumbnail {
		/** Bitmap containing image **/
		Bitmap bitmap;

		/**
		 * Class constructor
		 * 
		 * @param bitmap
		 *            Bitmap containing image
		 */
		public Thumbnail(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * Gets image for this thumbnail
		 * 
		 * @return Bitmap containing image
		 */
		public Bitmap getBitmap() {
			return bitmap;
		}
	}

	/**
	 * Class to hold various part of view
	 **/
	public static class ViewHolder {
		/** View to hold thumbnail image **/
		ImageView thumbView;
		/** View to hold check box for thumbnail **/
		ImageView checkView;
		ImageView statusView;
		/**
		 * Shows the send state derived from the item's note.
		 */
		TextView statusText;
	}

	/**
	 * Task to create thumbnails
	 **/
	class ThumbnailLoaderTask extends AsyncTask<Object, Thumbnail, Object> {

		/**
		 * Decodes one small bitmap per gallery item in list order and publishes each at once, so
		 * tiles fill in while decoding continues. A failed decode still publishes a Thumbnail,
		 * which keeps positions aligned with galleryItems.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			if (galleryItems != null && !galleryItems.isEmpty()) {
				for (Measurement measurement : galleryItems) {// for each image
																// file
					publishProgress(new Thumbnail(decodeSampledBitmap(
							measurement.getLabel(),
							112, 90)));
				}
			}

			return null;
		}

		/**
		 * Adds thumbnails to the grid
		 * 
		 * @param params
		 *            Thumbnail details to be added
		 */
		public void addThumbnails(Thumbnail... params) {
			PicturesGalleryActivity.this.addThumbnails(params);
		}

		@Override
		public void onProgressUpdate(Thumbnail... values) {
			// A cancelled task's results are dropped, so they don't land in the list a newer load
			// has just cleared.
			if (!isCancelled()) {
				addThumbnails(values);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Hides the title bar spinner and attaches the adapter. With an empty gallery nothing
			// was published, so on a first load adapter may still be null here.
			PicturesGalleryActivity.this
					.setProgressBarIndeterminateVisibility(false);
			if (galleryItems != null) {
				gridView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
	 * outHeight, which choose inSampleSize; the second decodes the pixels at that reduced size. It
	 * returns null for an undecodable file, which importImage and processCapturedImage report as
	 * Invalid Image.
	 */
	private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Builds grid tiles from galleryItems, thumbnails and selectedItems. Both the item and the id
	 * of an entry are just its position.
	 */
	protected class GalleryAdapter extends BaseAdapter {

		/**
		 * Appends, so thumbnails must arrive in gallery order.
		 */
		public void addThumbnail(Thumbnail param) {
			thumbnails.add(param);
		}

		@Override
		public int getCount() {
			// The count follows galleryItems rather than thumbnails, so tiles whose thumbnail
			// hasn't arrived yet still appear.
			return galleryItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			ViewHolder holder = null;
			// Child views are found and cached in a ViewHolder only for a new view; recycled views
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.picturegalleryitem,
						null);
				holder.thumbView = (ImageView) view
						.findViewById(R.id.product_item_image);
				holder.statusView = (ImageView) view
						.findViewById(R.id.statusImage);
				holder.statusText = (TextView) view
						.findViewById(R.id.status_textview);
				holder.checkView = (ImageView) view.findViewById(R.id.checkBox);
				view.setTag(holder);
			}

			// thumbnails grows as the task publishes, so positions at or past its size are still
			// waiting and get the blank placeholder.
			holder = (ViewHolder) view.getTag();
			// Load thumbnail from list
			if (thumbnails.size() > position
					&& thumbnails.get(position) != null) {
				BitmapDrawable backgroundImage = new BitmapDrawable(thumbnails
						.get(position).getBitmap());
				holder.thumbView.setBackgroundDrawable(backgroundImage);

				// Portrait images take a quarter of the screen width, others the full width
				if (backgroundImage.getIntrinsicHeight() > backgroundImage
						.getIntrinsicWidth()) {
					holder.thumbView.getLayoutParams().width = thumbnailWidth;
				} else {
					holder.thumbView.getLayoutParams().width = 4 * thumbnailWidth;
				}
			} else {
				holder.thumbView.setBackgroundResource(R.drawable.blank_image);
			}

			// The position tag lets the one shared click listener know which item was ticked.
			holder.checkView.setTag(position);
			// Display uncheck image if not selected
			if (!selectedItems.contains(galleryItems.get(position))) {
				holder.checkView.setBackgroundResource(R.drawable.check_inactive);
			} else {
				// Display check image if selected
				holder.checkView.setBackgroundResource(R.drawable.check_active);
			}
			holder.checkView.setOnClickListener(checkClickListener);

			// The note holds the send state: SENT, FAILED and SENDING map to status texts, and any
			// other non-null value clears the text.
			String notes = galleryItems.get(position).getNote();

			Log.d(logTag, "Status for images::" + notes);
			if (notes != null) {
				if (notes.equals("SENT")) {
					holder.statusText.setText(R.string.picture_sent_successfully);
				} else if (notes.equals("FAILED")) {
					holder.statusText.setText(R.string.picture_sending_failed);
				} else if (notes.equals("SENDING")) {
					holder.statusText.setText(R.string.picture_sending);
				} else {
					holder.statusText.setText("");
				}
			}

			return view;
		}

		/**
		 * Click listener to capture position of clicked item in the grid
		 **/
		View.OnClickListener checkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set in getView gives the position of the tapped check view.
				clickedPosition = (Integer) v.getTag();

				Log.d("ProductImage Adapter", "Item clicked at position:"
						+ clickedPosition);

				// Add to selected items if not already selected.
				if (!selectedItems.contains(galleryItems.get(clickedPosition))) {
					selectedItems.add(galleryItems.get(clickedPosition));
					v.setBackgroundResource(R.drawable.check_active);
				} else {
					// List.remove(Object) drops the first equal item, matching the contains test
					// above.
					selectedItems.remove(galleryItems.get(clickedPosition));
					v.setBackgroundResource(R.drawable.check_inactive);
				}
			}
		};
	}

	/**
	 * Inserts a gallery row for filePath under filename, with both coordinates zero, unless a
	 * galleryItems entry already has the same path ignoring case. The duplicate test only sees
	 * galleryItems as last loaded by applyLanguage.
	 */
	private void addImageToGallery(String filePath, DatabaseHelper dbHelper,
			String filename) {

		if (galleryItems != null && !galleryItems.isEmpty()) {

			boolean imageExists = false;

			for (Measurement image : galleryItems) {
				if (image.getLabel().equalsIgnoreCase(filePath)) {
					imageExists = true;
					break;
				}
			}

			if (imageExists) {
				Log.d(logTag, "Image already exists Path:" + filePath);
			} else {
				dbHelper.insertGalleryPicture(filePath, filename,
						Double.parseDouble("0"), Double.parseDouble("0"));
				Log.d(logTag, "Image added to gallery Path:" + filePath);
			}
		} else {
			dbHelper.insertGalleryPicture(filePath, filename,
					Double.parseDouble("0"), Double.parseDouble("0"));
			Log.d(logTag, "Image added to gallery Path:" + filePath);
		}

	}

	/**
	 * To delete the selected images
	 * 
	 * @param imageList
	 *            List of menu selected to delete
	 */
	private void deleteImages(List<Measurement> imageList) {

		// Runs on the worker thread started by deleteSelectedImages. Items whose note is SENDING
		// are taken out of the list in place and kept; the rest lose their files and database
		// rows.
		DatabaseHelper dbHelper = DatabaseHelper
				.getInstance(getApplicationContext());

		boolean isSending = false;

		for (int i = 0; i < imageList.size(); i++) {
			if (imageList.get(i).getNote().equals("SENDING")) {
				isSending = true;
				// Removal shifts the next item into index i, so i steps back to check that item
				// too.
				imageList.remove(i);
				i--;
			}
		}

		if (imageList.size() > 0) {

			galleryItems.remove(imageList);

			// Files go first, then the database rows, then the media scanner is asked to rescan
			// storage.
			deleteFiles(imageList);

			dbHelper.deleteGalleryPictures(imageList);

			scanMediaFolder();
		}

		if (isSending) {
			// This code is off the main thread, so the toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.note_pictures_will_not_be_deleted)
									+ "", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * To update thumbnails with captured image
	 * 
	 * @param params
	 *            Thumbnail details to be updated
	 */
	private void addThumbnails(Thumbnail... params) {
		// Called from onProgressUpdate on the UI thread. The adapter is created once here and
		// reused across loads.
		if (adapter == null) {
			adapter = new GalleryAdapter();
		}

		// Add thumbnails to the grid
		for (Thumbnail item : params) {
			// Nothing is added while the gallery is empty.
			if (galleryItems != null && !galleryItems.isEmpty())
				adapter.addThumbnail(item);
		}

		// Notify adapter about data change
		runOnUiThread(new Runnable() {
			public void run() {
				if (galleryItems != null && !galleryItems.isEmpty())
					adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Paths written during the current import batch, filled by importImage and read once the batch
	 * ends.
	 */
	private List<String> allSavedPaths;
	/**
	 * Outcome of the most recent import. resumeSelection opens the type dialog once when it is
	 * true, then resets it.
	 */
	private boolean importSave = false;

	/**
	 * Registers one shared image. A file already inside the album folder is recorded where it is.
	 * Any other file is decoded, scaled to 800 by 600, written as a JPEG at quality 70 to a new
	 * timestamp-named file in the album, and that copy is recorded. Either way the row is named
	 * currentTime-seq and the path joins allSavedPaths. Returns false with an Invalid Image toast
	 * when the source can't be decoded.
	 */
	private boolean importImage(String currentTime, int seq,
			DatabaseHelper dbHelper, String sourcepath) {

		final String albumPath = IntentKeys.STORAGE_ROOT + File.separator + "TXSmart" + File.separator + "Photos_Tx-Smart" + File.separator;
		File albumFile = new File(albumPath);

		String filename = "";

		// Canonical paths are compared, so dot segments or links in either path are resolved
		// before the prefix test.
		if (isInsideFolder(albumFile, sourcepath))
		{
			// 15 is the length of Photos_Tx-Smart and 1 skips the separator, which leaves the part
			// of the path below the album folder.
			filename = sourcepath.toString().substring(
					sourcepath.toString().indexOf("Photos_Tx-Smart") + 15 + 1);
			addImageToGallery(sourcepath, dbHelper, currentTime
					+ "-" + seq);
			
			allSavedPaths.add(sourcepath);
			importSave = true;
		} else {

			// Downsamples first, for example by 4 for a 3264 by 2448 photo, so the full-size image
			// is never held in memory.
			sourceBitmap = decodeSampledBitmap(sourcepath, 800, 600);

			if (sourceBitmap != null) {
				// Scales to exactly 800 by 600, whatever the source proportions.
				outputBitmap = Bitmap.createScaledBitmap(sourceBitmap, 800,
						600, true);
				File file = new File(albumFile, generateTimestamp() + ".jpg");

				try {
					FileOutputStream out = null;
					out = new FileOutputStream(file);

					outputBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

					out.flush();
					out.close();

					// Both bitmaps are released once written; the static fields keep pointing at
					// them until reassigned.
					sourceBitmap.recycle();
					outputBitmap.recycle();

				} catch (IOException e) {
					Log.e("PicturesGalleryActivity",
							"IOException : " + Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag,"importImages(String datetime, int sequence,DatabaseHelper dbHelper, String sourcepath) " ,e.getMessage());
				}

				filename = file.getAbsolutePath().toString().substring(
						file.getAbsoluteFile().toString()
								.indexOf("Photos_Tx-Smart") + 15 + 1);
				filename = currentTime + "-" + seq;
		
				addImageToGallery(file.getAbsolutePath(), dbHelper, filename);

				allSavedPaths.add(file.getAbsolutePath());
				importSave = true;
			} else {
				importSave = false;
				// importImage runs on the background thread, so the toast goes through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Invalid Image", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		return importSave;
	}

	/**
	 * True when path resolves to a location under folder. The trailing separator stops a sibling
	 * such as Photos_Tx-Smart2 from matching, and an IOException counts as outside.
	 */
	private boolean isInsideFolder(File folder, String path) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * To start the capture intent.
	 */
	private void startCapture(int requestCode) {
		LogUtility.logInfo(LogUtility.LogType.GENERAL, "ANS_Code", "Value");

		// For a scan, checkInstallation returns a non-null Endpoint when the scanner can't be
		// used; its explanation is shown and capture is abandoned.
		if (this.REQUEST_SCAN_IMAGE == requestCode) {
			final Endpoint ssl = getScanner()
					.checkInstallation(this);
			if (ssl != null) {
				Utility.showToast(getApplicationContext(),
						ssl.getErrorExplanation(), Toast.LENGTH_LONG);

				return;
			}
		}

		String currentTime = generateTimestamp();
		Uri imageFileUri;

		// To get the file path in the app's external files folder
		String imageFilePath = TXSmartApp
				.getContext()
				.getExternalFilesDir(null)
				.toString() + File.separator + "TXSmart" + File.separator + "Photos_Tx-Smart"
				+ File.separator;

		// To create the Photos_Tx-Smart folder
		File imageFileFolder = new File(imageFilePath);

		imageFileFolder.mkdirs();

		// To give a name for the file stored in Photos_Tx-Smart
		File imageFile = new File(imageFilePath, currentTime + ".jpg");
		// Kept before launching the camera, because onActivityResult and onSaveInstanceState need
		// the path later.
		capturedImagePath = imageFile.toString();

		// From Android N on, file URIs can't be handed to other apps, so a FileProvider content
		// URI is used there; older versions get the plain file URI.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageFileUri = FileProvider.getUriForFile(this,
					"com.galdavik.activity.android.fileprovider",
					imageFile);
		} else {
			imageFileUri = Uri.fromFile(imageFile);
		}

		// To Start camera
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// To Set the intent to store the data to a file
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		// Each activity that can handle the capture intent is granted read access to the URI,
		// since any of them may be the one that runs.
		List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
			String packageName = resolvedIntentInfo.activityInfo.packageName;

			grantUriPermission(packageName, imageFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// The request code later decides whether the photo is stored directly or sent on to the
		// scanner.
		startActivityForResult(cameraIntent, requestCode);
	}

	/**
	 * To delete image files from selected items
	 * 
	 * @param imgList
	 *            List of selected items to delete
	 */
	private void deleteFiles(List<Measurement> imgList) {
		// Deletes the file at the label path of each item in selectedItems, the same list
		// deleteSelectedImages hands to deleteImages, then rescans storage.
		File file;
		for (Measurement picture : selectedItems) {
			file = new File(picture.getLabel());
			file.delete();
		}
		scanMediaFolder();
	}

	/**
	 * To process the image taken from camera and to scan and update gallery
	 * 
	 * @param imgPath
	 *            Path of image
	 * */
	private void processCapturedImage(String imgPath) {

		// Current GPS values: min and max are stored with the picture, and the text forms are only
		// logged.
		NumericRange range = GPSController.getInstance().getCoordinates();

		Double min = range.getMin();
		Double max = range.getMax();

		String Latitude = range.getMinText();
		String Longitude = range.getMaxText();

		DatabaseHelper dbHelper = DatabaseHelper
				.getInstance(getApplicationContext());

		imgPath = imgPath.replace("file://", "");

		// Takes the part after Photos_Tx-Smart and its separator, then cuts it at .jpg, so a
		// capture file named by its timestamp yields that timestamp as the picture name.
		String filename = imgPath.substring(imgPath.indexOf("Photos_Tx-Smart")
				+ 15 + 1);
		filename = filename.substring(0, filename.indexOf(".jpg"));

		// Decoded at a reduced size, then rotated. The EXIF tag is read before the stream below
		// truncates the file, since Bitmap.compress writes no orientation tag.
		sourceBitmap = decodeSampledBitmap(imgPath, 800, 600);

		if (sourceBitmap != null) {
			File file = new File(imgPath);
			outputBitmap = correctOrientation(sourceBitmap, imgPath);
			try {
				FileOutputStream out = null;
				// Overwrites the captured file in place with the smaller, upright JPEG at quality
				// 70.
				out = new FileOutputStream(file);
				outputBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

				out.flush();
				out.close();

				sourceBitmap.recycle();
				outputBitmap.recycle();
			} catch (IOException e) {
				Log.e("PicturesGalleryActivity",
						"IOException : " + Log.getStackTraceString(e));
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag,"onActivityResult(int requestCode, int resultCode,Intent data) " ,e.getMessage());
			}

			// To insert the newly captured image path & name in DB
			dbHelper.insertGalleryPicture(imgPath, filename, min, max);

			Log.e("PicturesGalleryActivity", "ImageName : " + filename
					+ " , Latitude :" + Latitude + " , Longitude :" + Longitude);
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Invalid Image",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * Creates the scanner controller on first use and reuses it for the installation check,
	 * startScan and handleResult.
	 */
	private synchronized CamScannerController getScanner() {
		if (null == documentScanner) {
			documentScanner = new CamScannerController();
		}
		return documentScanner;
	}

	/**
	 * Shows the image type selection after a successful import
	 */
	private void resumeSelection() {
		// Runs at the end of applyLanguage. The flag is reset, so the dialog opens once per
		// successful import.
		if (importSave) {
			showImageTypeDialog();
			importSave = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// A plain capture is stored straight away; a cancelled capture leaves nothing to process.
		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == Activity.RESULT_OK) {
			processCapturedImage(capturedImagePath);
		} else if (requestCode == REQUEST_SCAN_IMAGE
				&& resultCode == Activity.RESULT_OK) {

			// The captured photo goes to the scanner with request code 1223. The returned path is
			// where the scanned result is read from when that request comes back.
			scannedImagePath = getScanner().startScan(this,
					capturedImagePath, 1223);

		} else if (requestCode == 1223) {

			// Every result for 1223, whatever its resultCode, goes to the scanner. The scanner
			// reports success through onScanFinished and other outcomes as a code through
			// onScanProgress.
			getScanner().handleResult(resultCode,
				imageReturnedIntent, new ScanListener() {

					@Override
					public void onScanFinished() {

						Log.d("Camscanner",
								"onDocumentSuccessfullyScan");

						processCapturedImage(scannedImagePath);
					}

					@Override
					public void onScanProgress(int code) {

						Log.d("Camscanner",
								"onDocumentScanFailure " + code);

						Utility.showShortToast(
								getApplicationContext(),
								getScanner().getResponseMessage(
										code, getApplicationContext()));
					}
				});
		}

		// A returned comment is trimmed and placed in the comment field of the open dialog.
		if ((resultCode == Activity.RESULT_OK)&& (requestCode == 943514)) {
			comment = imageReturnedIntent
					.getStringExtra("RESULT_COMMENT");

			if (comment != null) {
				comment = comment.trim();
			}
			eText.setText(comment);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		goHome();
	}

	/**
	 * Last comment received from a result, cleared when the comment dialog is backed out. The send
	 * path reads the edit text directly.
	 */
	private String comment = null;

	/**
	 * Handles the clicks on the buttons of the screen
	 * 
	 * @param v
	 *            View from xml
	 */
	@Override
	public void onClick(View v) {
		// The source type is reread from the intent on every click. It picks the wording and the
		// capture request code.
		Intent streamOfDataIntent = getIntent();

		sourcecode = streamOfDataIntent.getStringExtra(IntentKeys.SOURCE_TYPE);

		Toast toast = null;

		switch (v.getId()) {
		// With any source type other than the two known ones, the capture button does nothing.
		case R.id.capture_Button:
			if (sourcecode != null
					&& sourcecode.equalsIgnoreCase("tag_picture")) {
				startCapture(REQUEST_IMAGE_CAPTURE);
			} else if (sourcecode != null
					&& sourcecode.equalsIgnoreCase("tag_scanner")) {
				startCapture(REQUEST_SCAN_IMAGE);
			}
			break;
		// Sending needs a non-empty gallery and a non-empty selection. A toast length of 0 is
		// Toast.LENGTH_SHORT.
		case R.id.SendimageIcon:
			if (galleryItems != null && !galleryItems.isEmpty()) {
				if (selectedItems != null && !selectedItems.isEmpty()) {
					showImageTypeDialog();
				} else {

					if (sourcecode != null
							&& sourcecode.equalsIgnoreCase("tag_picture"))
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.please_select_pictures), 0)
								.show();
					else if (sourcecode != null
							&& sourcecode.equalsIgnoreCase("tag_scanner")) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.please_select_document), 0)
								.show();
					}
				}
			} else {

				if (sourcecode != null
						&& sourcecode.equalsIgnoreCase("tag_picture")) {
					toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.No_pictures_exists), 0);
				} else if (sourcecode != null
						&& sourcecode.equalsIgnoreCase("tag_scanner")) {
					toast = Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_document_exists),
							0);
				}
			}

			if (toast != null) {
				toast.show();
			}
			break;

		case R.id.homeicon:
		case R.id.back_button:
			goHome();
			break;

		case R.id.delete_icon:
			if (galleryItems != null && !galleryItems.isEmpty()) {
				if (selectedItems != null && !selectedItems.isEmpty()) {

					// selectedItems may hold objects loaded before the last refresh, so each item
					// takes the current note of its equal gallery item before the SENDING check.
					for (int i = 0; i < selectedItems.size(); i++) {
						if (galleryItems.contains(selectedItems.get(i))) {
							String p = galleryItems.get(
									galleryItems.indexOf(selectedItems.get(i)))
									.getNote();
							selectedItems.get(i).setNote(p);
						}
					}
					boolean isSending = false;
					// Deletion is refused as a whole if any selected item is still SENDING.
					for (int i = 0; i < selectedItems.size(); i++) {
						if (selectedItems.get(i).getNote().equals("SENDING")) {
							isSending = true;
							break;
						}
					}

					if (isSending) {
						toast = Toast.makeText(getApplicationContext(),
								R.string.unable_to_delete_sending_pictures_message,
								0);
						if (toast != null) {
							toast.show();
						}
						return;
					}

					// Only the positive button deletes; the negative button just closes the
					// dialog.
					DialogInterface.OnClickListener onOkClickLister = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								deleteSelectedImages();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}
						}
					};

					if (isSending == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								PicturesGalleryActivity.this);

						if (sourcecode != null
								&& sourcecode.equalsIgnoreCase("tag_picture")) {
							builder.setMessage(
									R.string.Are_you_Sure_you_want_delete);
						} else if (sourcecode != null
								&& sourcecode.equalsIgnoreCase("tag_scanner")) {
							builder.setMessage(
									R.string.Are_you_Sure_you_want_delete_document);
						}
						builder.setPositiveButton(R.string.yes,
										onOkClickLister)
								.setNegativeButton(R.string.no,
										onOkClickLister).show();

					}
				} else {
					if (sourcecode != null
							&& sourcecode.equalsIgnoreCase("tag_picture"))
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.please_select_pictures), 0)
								.show();
					else if (sourcecode != null
							&& sourcecode.equalsIgnoreCase("tag_scanner")) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.please_select_document), 0)
								.show();
					}
				}
			} else {
				if (sourcecode != null
						&& sourcecode.equalsIgnoreCase("tag_picture"))
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.No_pictures_exists),
							0).show();
				else if (sourcecode != null
						&& sourcecode.equalsIgnoreCase("tag_scanner")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.no_document_exists),
							0).show();
				}
			}
			break;
		}
	}

	/**
	 * to delete the images from the list
	 */
	private void deleteSelectedImages() {
		// A null or empty selection does nothing. Otherwise deletion runs on a plain thread behind
		// a progress dialog the user can't cancel, the selection is cleared after deleteImages,
		// and the screen reloads on the UI thread.
		if (selectedItems == null || selectedItems.isEmpty()) {
		} else {

			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.Deleting));
			progressDialog.setCancelable(false);
			progressDialog.show();

			Thread th = new Thread() {
				@Override
				public void run() {
					super.run();

					deleteImages(selectedItems);

					selectedItems.clear();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							applyLanguage();
						}
					});

					progressDialog.dismiss();

				}
			};
			th.start();
		}
	}

	/**
	 * Index of the last chosen image type, -1 while none is chosen. It is passed as the checked
	 * item, so the dialog reopens with the previous choice marked.
	 */
	private int selectedTypeIndex = -1;

	/**
	 * Lists the file content codes from the database by label. With none, the type step is skipped
	 * and the comment dialog opens directly. Picking an entry stores its order code in imageType
	 * and moves on to the comment dialog; the Back button clears the selection.
	 */
	private void showImageTypeDialog() {
		DatabaseHelper dbHelper = DatabaseHelper
				.getInstance(getApplicationContext());

		final List<Delivery> types = dbHelper.getFileContentCodes();

		if (types == null || types.isEmpty()) {
			showCommentDialog();

			return;
		}

		CharSequence choices[] = new CharSequence[types.size()];

		for (int i = 0; i < types.size(); i++) {
			choices[i] = types.get(i).getLabel();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_image_type);
		builder.setIcon(selectedTypeIndex);
		builder.setSingleChoiceItems(choices, selectedTypeIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						selectedTypeIndex = index;

						// types is final so the listener can map the picked index back to its
						// order code.
						imageType = types.get(selectedTypeIndex).getOrderCode();

						// typeDialog is assigned before show, so it is set by the time the user
						// can pick.
						typeDialog.dismiss();

						showCommentDialog();
					}
				});

		builder.setNegativeButton(getString(R.string.BackButtonText),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedItems.clear();
						adapter.notifyDataSetChanged();
					}
				});

		typeDialog = builder.create();
		typeDialog.show();

		// onKey then handles the hardware back key for this dialog.
		typeDialog.setOnKeyListener(this);
	}

	/**
	 * Creates and starts the worker thread to generate bitmaps of the images
	 * shown in the gallery grid.
	 **/
	private void startThumbnailLoad() {
		// An earlier load still publishing would append after the clear below.
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}
		// A new task is built each time, because an AsyncTask instance can execute only once.
		thumbnailTask = new ThumbnailLoaderTask();
		if (thumbnailTask.getStatus() != AsyncTask.Status.RUNNING) {
			// Cleared just before executing, so the new task's thumbnails start at position 0.
			thumbnails.clear();
			thumbnailTask.execute();
		}
	}

	/**
	 * Capture key back event inside the image type dialog
	 **/
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Back in the type dialog abandons the send: the selection is cleared, the grid redrawn,
		// the dialog closed and the key consumed. Other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Log.d(logTag, "inside if key back pressed ");

			selectedItems.clear();
			adapter.notifyDataSetChanged();
			if (typeDialog.isShowing()) {
				typeDialog.dismiss();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTheme(R.style.Theme_Day);
		setContentView(R.layout.picturegalleryactivity);

		captureButton = (Button) findViewById(R.id.capture_Button);
		headingview = (TextView) findViewById(R.id.Heading);

		Button backButton = (Button) findViewById(R.id.back_button);
		ImageView homebutton = (ImageView) findViewById(R.id.homeicon);
		ImageView deletebutton = (ImageView) findViewById(R.id.delete_icon);

		ImageView sendbutton = (ImageView) findViewById(R.id.SendimageIcon);

		gridView = (GridView) findViewById(R.id.pictureModuleGrid);

		// Both lists must exist before importDocuments, whose task clears selectedItems, and
		// before onResume calls applyLanguage.
		thumbnails = new ArrayList<Thumbnail>();
		selectedItems = new ArrayList<Measurement>();

		captureButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		homebutton.setOnClickListener(this);
		deletebutton.setOnClickListener(this);
		sendbutton.setOnClickListener(this);

		gridView.setOnItemClickListener(itemClickListener);

		// A quarter of the display width, for example 270 on a display 1080 pixels wide.
		thumbnailWidth = getWindowManager().getDefaultDisplay().getWidth() / 4;

		Intent streamOfDataIntent = getIntent();

		sourcecode = streamOfDataIntent.getStringExtra(IntentKeys.SOURCE_TYPE);

		if (sourcecode != null && sourcecode.equalsIgnoreCase("tag_picture")) {
			captureButton.setText(getString(R.string.Take_a_picture));
			headingview.setText(getString(R.string.Pictures_text));
		} else if (sourcecode != null
				&& sourcecode.equalsIgnoreCase("tag_scanner")) {
			captureButton.setText(getString(R.string.doc_scanner));
			headingview.setText(getString(R.string.doc_scanner));
		}

		// The import starts here, once per creation. RegisterReceiver must run before onStart,
		// which registers updateReceiver.
		importDocuments();
		RegisterReceiver();
	}

	/**
	 * Opens the preview of the clicked image
	 * 
	 * @param parent
	 *            A view group
	 * @param view
	 *            view for the grid
	 * @param position
	 *            position int the grid list
	 * @param id
	 *            id of view
	 * 
	 **/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the preview for the tapped item, passing its path, its note and, when known,
			// the source type.
			Intent galleryIntent = new Intent(getApplicationContext(),
					PicturesGalleryPreview.class);
			galleryIntent.putExtra("INTENT_FILE_PATH_TO_DELETE",
					galleryItems.get(position).getLabel());

			galleryIntent.putExtra("ImageStatus", galleryItems.get(position)
					.getNote());
			if (sourcecode != null && !sourcecode.isEmpty()) {
				galleryIntent.putExtra(IntentKeys.SOURCE_TYPE, sourcecode);
			}
			startActivity(galleryIntent);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the loader, then drops the static bitmap references so they don't outlive this
		// instance.
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}

		super.onDestroy();

		capturedImagePath = null;

		selectedItems.clear();
		sourceBitmap = null;
		outputBitmap = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the pending capture path saved in onSaveInstanceState.
		capturedImagePath = savedInstanceState.getString(referenceImagePathKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up items deleted or changed while another screen was
		// shown.
		applyLanguage();
	}

	@Override
	protected void applyLanguage() {

		// Reloads galleryItems, then removes from both lists, and from the database, every item
		// whose file no longer exists. Removal by object plus i-- keeps the index on the element
		// that moved into the freed slot.
		super.applyLanguage();
		DatabaseHelper dbAdapter = DatabaseHelper
				.getInstance(getApplicationContext());

		galleryItems = dbAdapter.getGalleryPictures();

		for (int i = 0; i < galleryItems.size(); i++) {
			Measurement measurement = galleryItems.get(i);
			String filePath = measurement.getLabel();

			File f = new File(filePath);
			if (f.exists() == false) {

				dbAdapter.deletePicturePath(measurement.getLabel());

				galleryItems.remove(measurement);

				i--;
			}
		}

		for (int i = 0; i < selectedItems.size(); i++) {
			Measurement measurement = selectedItems.get(i);
			String filePath = measurement.getLabel();

			File f = new File(filePath);
			if (f.exists() == false) {

				dbAdapter.deletePicturePath(measurement.getLabel());

				selectedItems.remove(measurement);

				i--;
			}
		}

		// Thumbnails are rebuilt for the fresh list; resumeSelection then opens the type dialog if
		// an import just succeeded.
		startThumbnailLoad();

		resumeSelection();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(referenceImagePathKey, capturedImagePath);
	}

	@Override
	protected void onStart() {
		// Registered from onStart to onStop, so gallery update broadcasts restart only a started
		// screen.
		LocalBroadcastManager.getInstance(this)
				.registerReceiver(updateReceiver,
						new IntentFilter("com.galdavik.activity.UPDATE_GALLARY"));
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Cancelling the loader here stops a stopped screen from taking thumbnails; onResume
		// reloads them.
		if (thumbnailTask != null) {
			thumbnailTask.cancel(true);
		}

		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(updateReceiver);
		super.onStop();
	}

	private BroadcastReceiver updateReceiver;

	/**
	 * To refresh the screen
	 */
	public void restart() {
		// Relaunches this screen with the same source type and finishes the current instance, so
		// everything is rebuilt from the database.
		Intent intent = new Intent(getApplicationContext(),
				PicturesGalleryActivity.class);
		intent.putExtra(IntentKeys.SOURCE_TYPE, getIntent().getStringExtra(IntentKeys.SOURCE_TYPE));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	private void RegisterReceiver() {
		// Only creates the receiver; onStart registers it. A result extra of timeforupdateui
		// restarts the screen.
		updateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String res = intent.getStringExtra("result");

				if (res.equals("timeforupdateui")) {
					restart();
				}
			}
		};
	}

	/**
	 * To scan the SD card folder
	 */
	private void scanMediaFolder() {
		// Asks the media scanner to rescan the storage root with no MIME type. The completion
		// callback does nothing.
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { IntentKeys.STORAGE_ROOT }, null,
				new MediaScannerConnection.OnScanCompletedListener() {

					@Override
					public void onScanCompleted(String path, Uri uri) {

					}

				});
	}

	/**
	 * Shows the dialog to enter a comment and send the selected images
	 */
	private void showCommentDialog() {

		// Back on the dialog, like its back button, abandons the send: the selection and comment
		// are cleared and the grid redrawn.
		commentDialog = new Dialog(this) {

			@Override
			public void onBackPressed() {
				super.onBackPressed();

				selectedItems.clear();
				adapter.notifyDataSetChanged();
				comment = null;
				commentDialog.dismiss();
			}

		};
		commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		commentDialog.setContentView(R.layout.picturecommentpopup);
		commentDialog.setCancelable(true);
		TextView textrainfo = (TextView) commentDialog
				.findViewById(R.id.textrainfo);
		TextView termsText = (TextView) commentDialog.findViewById(R.id.textid);
		if (sourcecode != null && sourcecode.equalsIgnoreCase("tag_picture")) {
			textrainfo
					.setText(getString(R.string.please_add_your_comment_send_picture));
			termsText.setText(getString(R.string.send_a_picture));
		} else if (sourcecode != null
				&& sourcecode.equalsIgnoreCase("tag_scanner")) {
			textrainfo
					.setText(getString(R.string.please_add_your_comment_send_document));
			termsText.setText(getString(R.string.send_a_document));
		}
		commentDialog.show();
		SendButton = (Button) commentDialog.findViewById(R.id.SendButton);
		Button backButton = (Button) commentDialog
				.findViewById(R.id.backButtonPictures);
		backButton.setTag(getString(R.string.tag_backbutton_pictures));

		eText = (EditText) commentDialog.findViewById(R.id.picturecomment);
		// The watcher enables Send only while the comment holds non-whitespace text.
		eText.addTextChangedListener(commentWatcher);
		SendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The insert runs on its own thread and is waited for, so it reads the selection
				// before the refresh, the restart and onDestroy change it, and the new screen
				// finds the pictures SENDING.
				Thread th = new Thread() {
					@Override
					public void run() {
						// With no selection nothing is inserted, though the screen is still
						// refreshed and restarted.
						if (selectedItems.size() > 0) {

							String comment = eText.getText().toString().trim();

							DatabaseHelper dbHelper = DatabaseHelper
									.getInstance(getApplicationContext());

							List<Coordinates> coordinatesList = new ArrayList<Coordinates>();
							// Images are sent in groups of three
							int limit = 3;
							int loop;
							// Rounds size / 3 up: 7 selected gives 7 / 3 + 1 = 3 groups, holding
							// items 0 to 2, 3 to 5 and 6.
							if (selectedItems.size() % limit == 0) {
								loop = selectedItems.size() / limit;
							} else {
								loop = (selectedItems.size() / limit) + 1;
							}

							String selectedPaths = "";

							Double min = null;
							Double max = null;

							for (int j = 0; j < loop; j++) {

								for (int i = j * limit; i < selectedItems
										.size()
										&& i < ((j + 1) * limit); i++) {
									// Each group builds a quoted, comma-separated index list such
									// as '12','13','14'; the trailing comma is cut when the row is
									// made.
									selectedPaths += "'"
											+ selectedItems.get(i).getIndex()
											+ "',";

									// After the inner loop, min and max hold the last item's
									// values in the group, and those go into its row.
									min = selectedItems.get(i).getMinValue();
									max = selectedItems.get(i).getMaxValue();

									Log.e("PicturesGalleryActivity",
											"Latitude : " + min + "Longitude:"
													+ max);

								}
								// One Coordinates row per group, holding the index list, the
								// chosen type, the comment and that last item's values.
								coordinatesList.add(new Coordinates(
										selectedPaths.substring(0,
												selectedPaths.length() - 1),
										imageType, comment, min, max));
								selectedPaths = "";
							}
							// All groups are inserted in one call once every group is built.
							dbHelper.insertSendGalleryPictures(coordinatesList,
									getApplicationContext());

						}
					}
				};
				th.start();
				try {
					th.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				applyLanguage();
				commentDialog.dismiss();
				restart();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Abandons the send the same way as the dialog's own back handling.
				selectedItems.clear();
				adapter.notifyDataSetChanged();
				comment = null;
				commentDialog.dismiss();
			}
		});

	}

	/**
	 * Swaps the background together with the enabled state, so the button looks the way it
	 * behaves.
	 */
	private void enableSendButton() {
		SendButton.setBackgroundResource(R.drawable.backbutton);
		SendButton.setEnabled(true);
	}

	private void disableSendButton() {
		SendButton.setBackgroundResource(R.drawable.btninactive);
		SendButton.setEnabled(false);
	}

	private TextWatcher commentWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Whitespace-only text counts as empty.
			String text = s.toString().trim();

			if (text.length() > 0) {
				enableSendButton();
			} else {
				disableSendButton();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * A shared content:// image with no file path (the usual case since Android 10) is copied into
	 * the cache folder to be imported from there; a file:// uri is read in place.
	 */
	private String readSharedImage(Uri uri) {
		// A URI whose scheme isn't content returns its path unchanged.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The copy has a fixed name, so each call overwrites the previous one. This works because
		// importDocuments finishes importing each image before it reads the next.
		File copy = new File(getCacheDir(), "shared_image.jpg");
		try (java.io.InputStream in = getContentResolver().openInputStream(uri);
			 FileOutputStream out = new FileOutputStream(copy)) {
			byte[] buffer = new byte[8192];
			// A null stream skips the loop and leaves an empty copy. A read error is logged and
			// the path is still returned, so the later decode yields null and Invalid Image is
			// shown.
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "readSharedImage(Uri uri)", e.getMessage());
		}
		return copy.getPath();
	}

	public String getFilePathFromUri(Uri uri) {
		String[] params = { MediaStore.Images.Media.DATA };
		// Reads the MediaStore DATA column for the URI. It returns null when the query yields no
		// cursor, no DATA column or no row, and callers then copy the shared image instead.
		Cursor cursor = getContentResolver().query(uri, params, null, null, null);

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);

			// moveToFirst is false on an empty result, which gives null.
			String filePath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;

			cursor.close(); // Release the query resource after reading the path

			return filePath;
		} else {
			return null;
		}
	}
}
