/*
 * Drives the home screen: onCreate reads login flags, builds a UI-refresh receiver and may prompt
 * for location settings once per process, and every onResume rebuilds the tile grid, message
 * counts and logo through applyLanguage. Tile clicks in onClick open other screens, start
 * background downloads when the local activity or trailer tables are empty, or start camera
 * capture. Capture and document-scan results return through onActivityResult, which hands the
 * saved path to handleCapturedImage to downscale, reorient, rewrite, record with GPS coordinates
 * and open the gallery. The capture path is kept in instance fields between startCameraCapture and
 * onActivityResult, so those calls must happen on the same instance.
 */
package com.galdavik.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.adapter.HomeGridAdapter;
import com.galdavik.capture2.ScanListener;
import com.galdavik.capture2.ScanType;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AsyncTaskManager;
import com.galdavik.custom.CircleFlowIndicator;
import com.galdavik.custom.ViewFlow;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.CodedException;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Measurement;
import com.galdavik.model.NumericRange;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.GPSController;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;
import com.galdavik.utility.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the log calls in this class that don't pass a literal tag.
     */
    private String tag5 = HomeActivity.class.getSimpleName();
    /**
     * Static, so it is shared by all instances for the life of the process: onCreate clears it
     * after the first GPS check, so the location prompt is considered at most once per process
     * even if the activity is recreated.
     */
    public static boolean isFirstLaunch = true;
    /**
     * Request code for plain photo capture; onActivityResult routes a successful result with this
     * code straight to handleCapturedImage.
     */
    private int pictureRequestCode = 125;
    /**
     * Request code for the capture that precedes a document scan; startCameraCapture checks the
     * scanner installation first for this code, and onActivityResult passes the photo on to the
     * scanner.
     */
    private int docScanRequestCode = 126;
    /**
     * Built in onCreate, registered in onStart and unregistered in onStop, so it only receives
     * broadcasts while the activity is started.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Gallery pictures last read from the database; onClick and the popup's picture option fill
     * it, and both popup options check its size to choose between opening the gallery and starting
     * capture.
     */
    private List<Measurement> pictureList;
    /**
     * Replaced on each applyLanguage call; onDestroy releases only the most recent one.
     */
    private HomeGridAdapter flowAdapter;

    /**
     * Picks the decode subsampling factor from the shorter side: landscape divides height by
     * reqHeight, portrait divides width by reqWidth, rounding to nearest. With 800x600 requested,
     * a 4000x3000 photo is landscape, 3000/600 = 5, and decodes at 800x600; a 3000x4000 photo
     * gives 3000/800 = 3.75, rounded to 4. A result of 0 is possible, which BitmapFactory treats
     * as 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int ratio;
            final float originalRatio;
            final float targetRatio;
            if (width > height) { // landscape
                originalRatio = height;
                targetRatio = reqHeight;
            } else { // portrait
                originalRatio = width;
                targetRatio = reqWidth;
            }
            ratio = Math.round(originalRatio / targetRatio);
            inSampleSize = ratio;
        } else {
            // The image already fits within both limits, yet it is still subsampled by two,
            // halving each side.
            inSampleSize = 2;
        }
        return inSampleSize;
    }

    /**
     * Static fields shared by every instance; handleCapturedImage sets both and recycles them
     * after rewriting the file, and rotateImage2 also stores its result in rotatedBitmap.
     */
    private static Bitmap scaledBitmap;
    private static Bitmap rotatedBitmap;

    /**
     * Returns a copy of source rotated by angle degrees with filtering. On OutOfMemoryError the
     * error is logged and whatever rotatedBitmap already held is returned.
     */
    private Bitmap rotateImage2(Bitmap source, float angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        try {
            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (final OutOfMemoryError e) {
            e.printStackTrace();
            LogUtility.writeLogToFile(LogType.EXCEPTION, tag5, "rotateImage(Bitmap source, float angle)", e.getMessage());
        }
        return rotatedBitmap;
    }

    /**
     * Reads the EXIF orientation tag from the file on disk and rotates the bitmap to match. Only
     * the 90, 180 and 270 degree values rotate; any other value, including normal, mirrored or a
     * missing tag, returns the bitmap unchanged. An IOException while reading EXIF is logged and
     * the unrotated bitmap is returned.
     */
    private Bitmap correctImageOrientation(Bitmap tempBitmap, String filePath) {
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            int rotationAngle = 0;

            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    tempBitmap = rotateImage2(tempBitmap, rotationAngle);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    tempBitmap = rotateImage2(tempBitmap, rotationAngle);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    tempBitmap = rotateImage2(tempBitmap, rotationAngle);
                    break;
            }

        } catch (final IOException e) {
            e.printStackTrace();
            LogUtility.writeLogToFile(LogType.EXCEPTION, tag5, "rotateImageOreintation(Bitmap bitmap, String path)", e.getMessage());
        }
        return tempBitmap;
    }

    /**
     * Based on image already present on the application directory it will calculate the sample size of the image and will return to the caller
     * 
     * @param filePath
     *            - Absolute Path of File it must not be null
     * @param reqWidth
     *            - Required width
     * @param reqHeight
     *            - Required Height
     * @return - Bitmap with same aspect ratio when comparing against original view of image and requested view.
     */
    private Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

		/* First decode with inJustDecodeBounds=true to check dimensions */
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // In bounds-only mode this returns null and allocates no pixels; only outWidth and
        // outHeight are filled in.
        BitmapFactory.decodeFile(filePath, options);

		/* Calculate inSampleSize */
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		/* Reset inJustDecodeBounds so the second call decodes the bitmap itself */
        options.inJustDecodeBounds = false;

        // Returns null if the file cannot be decoded, which handleCapturedImage treats as an
        // invalid image.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Checks for a custom top-bar logo under TXSmart/Logos in the given directory; applyLanguage
     * builds the same path to display it, so the two strings must stay in step.
     */
    private boolean hasTopbarLogo(File externalStorageDir) {

        File topbarLogo = new File(externalStorageDir.getAbsolutePath() + "/TXSmart/Logos/Topbar_Logo3.png");

        return topbarLogo.exists();
    }

    /**
     * Target file for the current capture, set by startCameraCapture.
     */
    private File photoFile;
    /**
     * Created lazily; read it through getScannerHelper rather than directly.
     */
    private CamScannerController scannerHelper;

    // ------------------- CAMERA AND SCANNER ----------------------------------------
    private void startCameraCapture(int REQUEST_CODE) {

        // Starts the camera app writing a full-size JPEG to a timestamped file under
        // ROOT_DIR/TXSmart/Photos_Tx-Smart. For the scan request code the scanner installation is
        // checked first; on failure a toast explains why and no capture starts.
        LogUtility.logInfo(LogType.GENERAL, "ANS_Code", "Value");

        if (docScanRequestCode == REQUEST_CODE) {
            final Endpoint failure_code = getScannerHelper().checkInstallation(this);
            if (failure_code != null) {
                Utility.showToast(getApplicationContext(), failure_code.getErrorExplanation(), Toast.LENGTH_LONG);
                return;
            }
        }

        final String timeStamp = createTimestampName();

        final String photoPathWithName = IntentKeys.ROOT_DIR + File.separator + "TXSmart" + File.separator + "Photos_Tx-Smart" + File.separator;
        final File storageDir = new File(photoPathWithName);
        // Creates any missing parent folders; the return value is not checked, and it is also
        // false when the folder already exists.
        storageDir.mkdirs();

        // The name has the form yyyyMMddHHmmss.SSS.jpg; handleCapturedImage cuts the image name
        // out between the Photos_Tx-Smart folder and .jpg, so both must stay as they are.
        photoFile = new File(photoPathWithName, timeStamp + ".jpg");

        final Uri photoURI;
        // From Android N (API 24) file URIs can't be passed to other apps, so a FileProvider
        // content URI is used; the authority string must match the provider's configured
        // authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(this, "com.galdavik.activity.android.fileprovider", photoFile);
        } else {
            photoURI = Uri.fromFile(photoFile);
        }

        // Saved so onActivityResult can find the photo, since the path is not read from the
        // camera's result intent.
        capturedImagePath = photoFile.toString();

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Grants read access on the URI to each app able to handle the capture intent.
        final List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        final int count = resInfoList.size();
        for (int i = 0; i < count; i++) {
            final String packageName = resInfoList.get(i).activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(takePictureIntent, REQUEST_CODE);
    }

    /**
     * Post-processes a saved photo: downscales it for an 800x600 target, applies the EXIF
     * rotation, overwrites the file as JPEG, records it in the gallery table with the current
     * coordinates and opens the gallery with source 'tag_scanner' when the path contains 'Doc_',
     * otherwise 'tag_picture'. A null path shows the camera data error; an undecodable file shows
     * 'Invalid Image' and nothing is stored.
     */
    private void handleCapturedImage(String pathName) {

        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());

        final GPSController gpsController = GPSController.getInstance();
        // The coordinate pair comes back as a NumericRange whose min holds latitude and whose max
        // holds longitude.
        final NumericRange numericRange = gpsController.getCoordinates();
        Double latitude, longitude;
        latitude = numericRange.getMin();
        longitude = numericRange.getMax();

        String latitudeValue;
        String longitudeValue;
        latitudeValue = numericRange.getMinText();
        longitudeValue = numericRange.getMaxText();

        if (pathName != null) {
            final String unFilteredPath = pathName;
            final String filteredPath = unFilteredPath.replace("file://", "");
            final String name_substring_start = "Photos_Tx-Smart";
            int name_substring_start_index = filteredPath.indexOf(name_substring_start);
            // Takes the text after 'Photos_Tx-Smart/' up to '.jpg', so '.../Photos_Tx-Smart/X.jpg'
            // yields 'X'. If '.jpg' is absent, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException; if the folder name is absent, the cut starts at a
            // fixed offset of 15.
            final String nameSubstring = filteredPath.substring(name_substring_start_index + name_substring_start.length() + 1);
            final int index = nameSubstring.indexOf(".jpg");
            final String imageName = nameSubstring.substring(0, index);

            scaledBitmap = decodeSampledBitmap(filteredPath, 800, 600);
            if (scaledBitmap != null) {
                final File file = new File(filteredPath);
                // Orientation is read before the file is overwritten below, because
                // Bitmap.compress writes no EXIF data; the rewritten image is upright and carries
                // no rotation tag.
                rotatedBitmap = correctImageOrientation(scaledBitmap, filteredPath);
                try {
                    final OutputStream outputStream = new FileOutputStream(file);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream); // 70 is the quality
                    outputStream.flush();
                    outputStream.close();
                    // When no rotation was applied, scaledBitmap and rotatedBitmap refer to the
                    // same bitmap.
                    scaledBitmap.recycle();
                    rotatedBitmap.recycle();

                } catch (final IOException e) {
                    Log.e(tag5, "IOException : " + Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, tag5,
                            "onActivityResult(int requestCode, int resultCode, Intent data)", e.getMessage());

                }

                // Stores the path, the extracted name and the coordinates read at the start of the
                // method.
                databaseHelper.insertGalleryPicture(filteredPath, imageName, latitude, longitude);
                Log.d(tag5, "ImageName : " + imageName + " , Latitude :" + latitudeValue + " , Longitude :" + longitudeValue);
                final Intent intent = new Intent(this, PicturesGalleryActivity.class);
                if (pathName.contains("Doc_"))
                    intent.putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_scanner");
                else
                    intent.putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_picture");

                startActivity(intent);
            } else {

                // runOnUiThread runs the toast at once when already on the UI thread and posts it
                // otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Invalid Image", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {

            // Reached when no path was stored, for example when onActivityResult runs on a newly
            // created instance whose capturedImagePath is still null.
            Toast.makeText(getApplicationContext(), "" + getString(R.string.camera_data_error), Toast.LENGTH_SHORT).show();
            LogUtility.writeLogToFile(LogType.GENERAL, tag5, "HomeActivity", "onActivityResult()" + getString(R.string.camera_data_error));
            Log.d("Home Activity", "" + getString(R.string.camera_data_error));
        }
    }

    /**
     * Path of the photo being captured; set by startCameraCapture and read in onActivityResult. It
     * lives only in memory, so a freshly created instance has null here.
     */
    private String capturedImagePath = null;
    private boolean pendingFlag = false;

    /**
     * Lazily creates the single CamScannerController for this activity; synchronized so concurrent
     * first calls still create only one.
     */
    private synchronized CamScannerController getScannerHelper() {
        if (scannerHelper == null) {
            scannerHelper = new CamScannerController();
        }
        return scannerHelper;
    }

    /**
     * Opens the location settings prompt in a new task; FLAG_ACTIVITY_NO_USER_ACTION suppresses
     * this activity's onUserLeaveHint callback for that launch.
     */
    private void showLocationSettingPopup() {

        final Intent intent = new Intent(getApplicationContext(), LocationSettingPopup.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);

    }

    /**
     * Creates a broadcast receiver that refreshes the UI when an update broadcast arrives.
     */
    private void createUpdateReceiver() {

        // Only a 'result' extra equal to 'timeforupdateui' refreshes the UI; the extra must be
        // present, because equals is called on it directly.
        updateReceiver = new BroadcastReceiver() {

            // Whenever we receive a broadcast in onReceive we call applyLanguage() to update the UI.
            @Override
            public void onReceive(Context context, Intent intent) {
                // extract our message from intent
                final String msg = intent.getStringExtra("result");
                if (msg.equals("timeforupdateui")) {
                    applyLanguage();
                }
            }
        };
    }

    /**
     * This method will download Activity Selection data from server if database is empty. It will fetch activity list from database and if no list found it will get data from server.
     */
    private void downloadActivitiesIfEmpty() {
        // The count is read on the calling thread and only the download runs on a new thread, so
        // callers carry on before the data arrives.
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        // will check the list count. If list count is zero or less then 1 it will download activity data from server by calling web service
        final int count = databaseHelper.getActivityCount();
        Log.d("Home Activity", "List of Activity count from database:" + count);
        if (count <= 0) {
            Log.d("Home Activity", "List is 0 so downloading Activity Selection Data");

            final Thread thread = new Thread() {

                @Override
                public void run() {

                    // The second argument is true unless Utility reports function 0 as blocked.
                    final UpdateData updateData = UpdateData.getInstance(getApplicationContext(), !Utility.isFunctionBlocked(getApplicationContext(), 0));
                    try {
                        updateData.getActivitySelectionData2(true, true);
                    } catch (final CodedException e) {
                        Log.e("Home Activity", Log.getStackTraceString(e));
                        LogUtility.writeLogToFile(LogType.EXCEPTION, tag5,
                                "checkAndGetListOfActivities()", e.getMessage());
                        // Session errors are passed to handleSessionError from this background
                        // thread, after logging.
                        handleSessionError(e);

                    }
                }

            };
            thread.start();

        } else {
            Log.d("Home Activity", "Count is greaer then 0");
        }

    }

    /**
     * This method will download Trailers data from server if database is empty. It will fetch trailer list from database and if no list found it will get data from server.
     */
    private void downloadTrailersIfEmpty() {
        // Same pattern as downloadActivitiesIfEmpty, for trailer data; here handleSessionError
        // runs before the file log is written.
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        // will check the list count. If list count is zero or less then 1 it will download trailer data from server by calling web service
        final int count = databaseHelper.getTrailerCount();
        Log.d("Home Activity", "List of Trailer count from database:" + count);
        if (count <= 0) {
            Log.d("Home Activity", "List is 0 so downloading Trailer Selection Data");

            final Thread thread = new Thread() {

                @Override
                public void run() {

                    final UpdateData updateData = UpdateData.getInstance(getApplicationContext(), !Utility.isFunctionBlocked(getApplicationContext(), 0));
                    try {
                        updateData.getTrailersData2(true);
                    } catch (final CodedException e) {
                        Log.e("Home Activity", Log.getStackTraceString(e));
                        handleSessionError(e);
                        LogUtility.writeLogToFile(LogType.EXCEPTION, tag5,
                                "checkAndGetListOfTrailer()", e.getMessage());
                    }
                }

            };
            thread.start();

        } else {
            Log.d("Home Activity", "Count is greaer then 0");
        }

    }

    /**
     * Queues pending user actions for synchronization, if there are any, and shows the logout popup.
     */
    private void logout() {
        // A sync request is queued only when user actions are waiting. The popup's result comes
        // back with request code 1, and RESULT_OK there finishes this activity.
        if (DatabaseHelper.getInstance(getApplicationContext()).getUserActionCount() > 0) {
            final SyncController sync = SyncController.getInstance(getApplicationContext());

            sync.enqueueRequest(new Object(), false);

        }
        final Intent i = new Intent(this, LogoutPopUp.class);
        startActivityForResult(i, 1);
    }

    /**
     * Posts applyLanguage to the UI thread, since it touches views.
     */
    @Override
    public void onComplete() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyLanguage();
            }
        });

    }

    /**
     * Creates a timestamp to identify a picture: year, month, date, hours, minutes, seconds and milliseconds joined together,
     * with a dot before the milliseconds.
     */
    private String createTimestampName() {
        // Dashes and colons are removed and the dot stays, giving 18 characters in the form
        // yyyyMMddHHmmss.SSS, in the default time zone.
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss.SSS");
        final String currentTimeStamp = sdf.format(Calendar.getInstance().getTime());
        final String finalTimeStamp = currentTimeStamp.replaceAll("-", "").replaceAll(":", "");
        return finalTimeStamp;
    }

    /**
     * Opens the question path if there are incomplete queue paths, otherwise the activity selection screen.
     */
    private void openActivitySelection() {
        Intent i;
        // Resuming an unfinished question path reuses the activity ID, value and start time saved
        // in shared preferences; a missing ID or value arrives as the string 'null', while a
        // missing start time arrives as a real null.
        if (DatabaseHelper.getInstance(getApplicationContext()).countIncompleteQueuePaths() > 0) {
            i = new Intent(this, QuestionPathActivity.class);
			SharedPrefsWrapper preferencesWrapper = SharedPrefsWrapper.getInstance(getApplicationContext());
            final String activityId = preferencesWrapper.getString("ActivityID", "null");
            final String activityValue = preferencesWrapper.getString("ActivityValue", "null");
            i.putExtra("ActivityID", activityId);
            i.putExtra("ActivityValue", activityValue);
            i.putExtra("QpRenderingConst", 911);
			i.putExtra("ActivityStartTime", preferencesWrapper.getString("ActivityStartTime", null));
        } else {
            i = new Intent(this, ActivitySelection.class);
        }
        startActivity(i);
    }

    /**
     * Reads the login flags sent by the previous screen and, when coming from login, starts the server tasks for the user.
     */
    private void handleLoginExtras() {

        // Each flag is false when there are no extras or the key is absent, since getBoolean
        // defaults to false.
        final Bundle extras = getIntent().getExtras();

        boolean isComingFromLogin = false, isNewUser = false, isSameCredential = false;

        isComingFromLogin = extras != null ? extras.getBoolean("IS_COMING_FROM_LOGIN") : false;

        isNewUser = extras != null ? extras.getBoolean("IS_NEW_USER") : false;

        isSameCredential = extras != null ? extras.getBoolean("IS_SAME_CREDENTIAL") : false;

        Log.i(tag5, " MethodName: executeServerTask(): isComingFromLogin: " + isComingFromLogin + " : isNewUser: " + isNewUser + "isSameCredential: " + isSameCredential);

        if (isComingFromLogin) {

            // Only the login path starts AsyncTaskManager; reaching this screen any other way
            // starts no server tasks here.
            AsyncTaskManager.getInstance().start(getApplicationContext(), isNewUser, isSameCredential);
            Log.i(tag5, " MethodName: executeServerTask(): Inside Condition ");
        }

    }

    /**
     * Builds a dialog with two options, picture and document scanner, which onClick shows when the
     * scan type setting is neither PHOTO nor DOC_SCANNER. Each option opens the gallery if
     * pictures exist and otherwise starts capture with its own request code.
     */
    public Dialog showPlaceButtonPopup(BaseActivity base) {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.placebuttonpopup, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        final LinearLayout items = (LinearLayout) dialog.findViewById(R.id.placeItems);
        // Clears any items the layout inflates so that only the two options added below appear.
        items.removeAllViews();
        SharedPrefsWrapper.getInstance(HomeActivity.this);

        final TextView header = (TextView) view.findViewById(R.id.textView1);
        header.setText(R.string.select_action);
        final Button cancel = (Button) view.findViewById(R.id.btnCancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final View v1 = View.inflate(HomeActivity.this, R.layout.place_button_popup_item, null);
        ((TextView) v1.findViewById(R.id.placePopupTextView)).setText(R.string.Take_a_picture);
        (v1.findViewById(R.id.placePopupImage)).setVisibility(View.GONE);
        v1.setTag(R.drawable.picture_small);
        v1.setTag(R.id.placePopupTextView, "tag_picture");
        v1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Capture writes to external storage, so it is offered only when storage is
                // mounted; the dialog is dismissed in every case.
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    final DatabaseHelper dbs = DatabaseHelper.getInstance(getApplicationContext());
                    pictureList = dbs.getGalleryPictures();
                    if (pictureList.size() != 0) {
                        final Intent intent = new Intent(HomeActivity.this, PicturesGalleryActivity.class);
                        intent.putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_picture");
                        startActivity(intent);
                    } else
                        startCameraCapture(pictureRequestCode);
                } else {
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        items.addView(v1);

        final View v2 = View.inflate(HomeActivity.this, R.layout.place_button_popup_item, null);
        ((TextView) v2.findViewById(R.id.placePopupTextView)).setText(R.string.doc_scanner);
        (v2.findViewById(R.id.placePopupImage)).setVisibility(View.GONE);
        v2.setTag(R.drawable.cam_scanner_small);
        v2.setTag(R.id.placePopupTextView, "tag_scanner");
        v2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtility.logInfo(LogType.GENERAL, "ANS_Code", "Value");
                // The scanner option checks installation first and returns before dismiss on
                // failure, leaving the dialog open. It then uses pictureList as last loaded,
                // without reading the database again.
                final Endpoint failure_code = getScannerHelper().checkInstallation(HomeActivity.this);
                if (failure_code != null) {
                    Utility.showToast(getApplicationContext(), failure_code.getErrorExplanation(), Toast.LENGTH_LONG);
                    return;
                }

                if (pictureList.size() != 0) {
                    final Intent i = new Intent(HomeActivity.this, PicturesGalleryActivity.class);
                    i.putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_scanner");
                    startActivity(i);
                } else
                    startCameraCapture(docScanRequestCode);
                dialog.dismiss();
            }
        });
        items.addView(v2);

        dialog.show();
        return dialog;
    }

    /**
     * Rebuilds the home grid with the unread inbox count and the not-started trip count, attaches
     * the page indicator and fades it in, then picks the top bar: a custom logo file if present,
     * otherwise a built-in logo chosen by the stored activity ID. It is called from onResume,
     * onComplete, handleServerResponseData and the update receiver, must run on the UI thread, and
     * creates a new adapter each time.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void applyLanguage() {
        super.applyLanguage();

        final DatabaseHelper database = DatabaseHelper.getInstance(getApplicationContext());
        int totalMessageCount;
        int unreadedMessage;

        unreadedMessage = database.getInboxUnreadCount();
        // getUnreadMessageCount is only logged for comparison; the grid is built with
        // getInboxUnreadCount.
        Log.d("unreadedMessage ", " unreadedMessage new " + unreadedMessage + "unreadedMessage old: " + database.getUnreadMessageCount());
        totalMessageCount = database.getNotStartedTripCount();

        Log.d("Home Activity", "unread message count from database is:" + unreadedMessage);

        final ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        flowAdapter = new HomeGridAdapter(this, unreadedMessage, totalMessageCount);
        viewFlow.setAdapter(flowAdapter, 0);

            final CircleFlowIndicator indic = (CircleFlowIndicator) HomeActivity.this.findViewById(R.id.viewflowindic);
            viewFlow.setFlowIndicator(indic);

        final Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // The indicator listens to both animations, but only fadeIn is started here.
        fadeIn.setAnimationListener(indic);

        final Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        fadeOut.setAnimationListener(indic);
        indic.setVisibility(View.VISIBLE);
        indic.startAnimation(fadeIn);

        final SharedPrefsWrapper wrapper = SharedPrefsWrapper.getInstance(getApplicationContext());
        final String activityID = wrapper.getString("ActivityID", null);

        final File externalStorageDir = TXSmartApp.getContext().getExternalFilesDir(null);
        if (hasTopbarLogo(externalStorageDir)) {

            RelativeLayout lndLayoutHomeScrnTopBar_dflt = null;
            RelativeLayout lndLayoutHomeScrnTopBar_cust = null;
            ImageView topbar_logo = null;

            lndLayoutHomeScrnTopBar_dflt = (RelativeLayout) findViewById(R.id.homescrntopbar_default);
            lndLayoutHomeScrnTopBar_cust = (RelativeLayout) findViewById(R.id.homescrntopbar_custome);
            topbar_logo = (ImageView) findViewById(R.id.topbar_logo);

            // Uri.parse of a bare path gives a URI without a scheme, which ImageView.setImageURI
            // loads as a file path.
            final Uri topbarLogoPath = Uri.parse(externalStorageDir.getAbsolutePath() + "/TXSmart/Logos/Topbar_Logo3.png");

            lndLayoutHomeScrnTopBar_cust.setVisibility(View.VISIBLE);
            lndLayoutHomeScrnTopBar_dflt.setVisibility(View.GONE);
            topbar_logo.setImageURI(topbarLogoPath);

        } else {
            // Activity ID 128 selects the wheel logo; any other or missing ID shows the default
            // logo.
            if (activityID != null && activityID.equals(String.valueOf(128))) {
                final ImageView imgLogo = (ImageView) this.findViewById(R.id.logo);
                imgLogo.setBackgroundResource(R.drawable.transicslogo_wheel);
            } else {
                final ImageView imgLogo = (ImageView) this.findViewById(R.id.logo);
                imgLogo.setBackgroundResource(R.drawable.txlogo);
            }
        }

    }

    /**
     * Ignores null values and any value handleSessionClosed handles; otherwise it refreshes the
     * screen only for counts 3 and 1. The brace-less if below governs the whole nested if.
     */
    @Override
    public void handleServerResponseData(ValueHolder value) {
        if (value == null) {
            return;
        }
        if (!handleSessionClosed(value))

            if (value.getCount() == 3 || value.getCount() == 1) {
                Log.d(tag5, " HomeActivity updateData(): " + value.getCount());
                applyLanguage();

            }

    }

    String scannedDocPath = null;

    /**
     * Branches key on the request code: 1 is the logout popup, 25111988 the shutdown popup started
     * in onResume, pictureRequestCode and docScanRequestCode the camera, and 1223 the scanner app
     * started by startScan. The first two checks are separate from the camera chain, so after
     * finish() the later checks still run but match nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(tag5, "onActivityResult called of HomeActivity");

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish();
                // finish() only schedules teardown, so the live flag is still stored after it.
                SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.APP_LIVE_KEY, "false");
                Log.d("Home Activity", "App is not live");

            }
        } else if (requestCode == 25111988) {
            finish();
        }
        if (requestCode == pictureRequestCode && resultCode == RESULT_OK) {
            handleCapturedImage(capturedImagePath);
        } else if (requestCode == docScanRequestCode && resultCode == RESULT_OK) {
            // A successful capture for scanning goes to the scanner under request code 1223; the
            // path it returns is kept for when that result arrives.
            scannedDocPath = getScannerHelper().startScan(this, capturedImagePath, 1223);
        } else if (requestCode == 1223) {
            // handleResult reports success through onScanFinished, which processes the scanned
            // path like a photo, and other states through onScanProgress, which shows the matching
            // message.
            getScannerHelper().handleResult(resultCode, data, new ScanListener() {
                @Override
                public void onScanFinished() {
                    Log.d("Camscanner", "onDocumentSuccessfullyScan");
                    handleCapturedImage(scannedDocPath);
                }

                @Override
                public void onScanProgress(int progress) {
                    Log.d("Camscanner", "onDocumentScanFailure " + progress);
                    Utility.showShortToast(getApplicationContext(), getScannerHelper().getResponseMessage(progress, getApplicationContext()));
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it always goes through logout, which opens the logout popup.
        logout();
    }

    /**
     * Dispatches clicks on the home screen tiles.
     */
    @Override
    public void onClick(final View v) {
        // Tiles are matched by drawable resource IDs used as view IDs. Cases that return skip the
        // shared startActivity at the end; the others set i and break.
        Intent i;

        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        switch (v.getId()) {

            case R.drawable.landingactivityselectiom:

                // Starts a background download only when the table is empty, then opens the next
                // screen without waiting for it.
                downloadActivitiesIfEmpty();

                openActivitySelection();
                return;

            case R.drawable.landingcamscanner:
            case R.drawable.landingpictures: {
                // The scan type setting decides: PHOTO and DOC_SCANNER go straight to the gallery
                // or to capture, and any other value shows the choice popup. Only the PHOTO branch
                // checks the storage state.
                pictureList = databaseHelper.getGalleryPictures();
                if (ScanUtil.companion.getScanType(this) == ScanType.PHOTO) {
                    if ("mounted".equals(Environment.getExternalStorageState())) {
                        if (pictureList.size() != 0) {
                            i = new Intent(this, PicturesGalleryActivity.class);
                            i.putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_picture");

                        } else {
                            startCameraCapture(pictureRequestCode);
                            return;
                        }
                    } else {
                        Toast.makeText(this, this.getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (ScanUtil.companion.getScanType(this) == ScanType.DOC_SCANNER) {
                    if (pictureList.size() != 0) {
                        i = new Intent(this, PicturesGalleryActivity.class);
                        i.putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_scanner");
                    } else {
                        startCameraCapture(docScanRequestCode);
                        return;
                    }
                } else {
                    showPlaceButtonPopup(this);
                    return;
                }
            }
            break;

            case R.drawable.landinglogout:
                logout();
                return;

            case R.drawable.changelandingmessage:
                i = new Intent(this, MessageListActivity.class);
                break;

            case R.drawable.landingsetting:
                i = new Intent(this, SettingActivity.class);
                break;

            case R.drawable.landinginfo:
                i = new Intent(this, InformationActivity.class);
                break;

            case R.drawable.landingplanning:
                downloadActivitiesIfEmpty();
                i = new Intent(this, TripActivity.class);
                break;

            case R.drawable.landingtrailerselection:
                i = new Intent(this, TrailerSelection.class);
                // The download runs on its own thread, so building the intent first doesn't change
                // what the screen gets.
                downloadTrailersIfEmpty();
                break;

            default:
                // Any unknown tile ID shows this toast and opens nothing.
                String message = "This Functionality is not implemented yet..";
                Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                return;

        }
        startActivity(i);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate but before setContentView, so the inflated views use this
        // theme.
        setTheme(R.style.Theme_Day);
        setContentView(R.layout.circle_layout);
        handleLoginExtras();

        createUpdateReceiver();

        // 'GPSBlocked' is stored as a string and parsed, so anything but 'true' in any letter case
        // counts as not blocked.
        boolean isGPSBlocked = Boolean.parseBoolean(SharedPrefsWrapper.getInstance(getApplicationContext()).getString("GPSBlocked", "false"));

        if (!isGPSBlocked) {
            if (isFirstLaunch) {
                // Prompts only when the GPS provider is off; isFirstLaunch is cleared either way,
                // so this check runs once per process.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gpsActivated = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsActivated) {
                    showLocationSettingPopup();
                }

                isFirstLaunch = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flowAdapter is null if applyLanguage never ran.
        if (flowAdapter != null) {
            flowAdapter.releaseAdapters();
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        applyLanguage();
        // Launch extras decide: 'AppShutDown' opens the shutdown popup, whose result finishes this
        // activity, and 'suicide' finishes it at once. getIntent keeps returning the same intent,
        // so these checks repeat on every resume.
        if (this.getIntent().hasExtra("AppShutDown")) {
            startActivityForResult(new Intent(this, AppShutDownPopup.class), 25111988);
        } else if (this.getIntent().hasExtra("suicide")) {
            finish();
        }

        // The update dialog opens on every resume while the stored flag stays true.
        if (Boolean.valueOf(SharedPrefsWrapper.getInstance(getApplicationContext()).getBoolean("IS_LATER_SELECTED_HOME_ACTIVITY", false)) == true) {
            Log.i("APP_UPDATE_TAG", "Dialog shown at Home screen IS_LATER_SELECTED True");
            startActivity(new Intent(getApplicationContext(), UpdateDialogActivity.class));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered with LocalBroadcastManager, so only in-process UPDATE_COUNTER broadcasts
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver((updateReceiver), new IntentFilter("com.galdavik.activity.UPDATE_COUNTER"));

    }

    @Override
    protected void onStop() {
        // Unregister since the activity is about to be stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onStop();
    }

}
