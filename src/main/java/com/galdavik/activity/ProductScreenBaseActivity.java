/*
 * Captures, processes and deletes the pictures attached to products or retakes of a place, and
 * writes the changed items to the database. startCapture creates a timestamped JPEG target file
 * and opens a camera app. onActivityResult either passes the photo through CamScanner first or
 * handles it directly: it is downscaled, rotated to its EXIF orientation, written back over the
 * same file, and shown in CameraConfirmationPopUp. When the pop-up returns, the lists and ids it
 * sends back replace this activity's intent extras and the onProductsChanged hook runs. A
 * non-empty productList selects product handling in every method, otherwise retakeList is used,
 * and clickPosition picks the item being edited.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.capture2.ScanListener;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeSet;
import java.util.List;

/**
 * Subclasses fill productList or retakeList; each method tests whether productList is non-empty to
 * choose between the product path and the retake path, so only one of the two lists is expected to
 * be in use at a time.
 */
public class ProductScreenBaseActivity extends BaseActivity{

    private static final String TAG = "ProductScreenBaseAct";

    /**
     * Index into productList or retakeList of the item whose pictures are being edited; it is sent
     * to the pop-up and survives recreation through the saved bundle, defaulting to 0.
     */
    protected int clickPosition;
    /**
     * Request code that onActivityResult treats as a plain camera capture; it is protected and
     * non-final, so a subclass may change it, but the 126, 1223 and 12 branches are tested first
     * and win if it collides with them.
     */
    protected int cameraRequestCode = 999;
    /**
     * After the zoom activity returns OK, this path is removed from selectedImagePaths.
     */
    protected String selectedImagePath;
    protected List<String> selectedImagePaths;
    protected List<Product2> productList;
    protected List<Retake> retakeList;
    /**
     * Forwarded to the confirmation pop-up under "product_id".
     */
    protected String productId = null;

   
    /**
     * Absolute path of the file the camera app writes to; it is set before the camera starts and
     * saved in the instance state, so the result can still be found if the activity is recreated
     * while the camera is in front.
     */
    private String imagePath = null;
    private final String referenceImagePathKey = "ReferenceImagePath";
    /**
     * These static bitmaps are shared by all instances and overwritten by each processed capture;
     * after processing they hold recycled bitmaps.
     */
    private static Bitmap scaledBitmap;
    private static Bitmap rotatedBitmap;

    /**
     * Reads outWidth and outHeight from a bounds-only decode. If the image fits the requested
     * size, it still returns 2, so a 700x500 photo decodes at 350x250. Otherwise both sides are
     * divided by reqHeight for landscape or by reqWidth for portrait, and the smaller rounded
     * ratio is used: 4000x3000 with 800,600 gives round(3000/600)=5 and round(4000/600)=7, so 5;
     * 3000x4000 gives round(4000/800)=5 and round(3000/800)=4, so 4.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio;
            final int widthRatio;
            if (width > height) {
                heightRatio = Math.round((float) height / (float) reqHeight);
                widthRatio = Math.round((float) width / (float) reqHeight);
            } else {
                heightRatio = Math.round((float) height / (float) reqWidth);
                widthRatio = Math.round((float) width / (float) reqWidth);
            }
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float orientation) {
        // postRotate turns the matrix by the given degrees; createBitmap then computes new bounds,
        // so a 90 or 270 degree turn swaps width and height.
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        try {
            // The result goes into the static field. If createBitmap runs out of memory, the
            // source is returned unrotated.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
        return rotatedBitmap;
    }

    /**
     * Reads the orientation tag from the file on disk and defaults to NORMAL when the tag is
     * absent. Only the 90, 180 and 270 degree values rotate; mirrored or transposed values leave
     * the bitmap unchanged. On IOException the error is logged and the input bitmap is returned as
     * it was.
     */
    private Bitmap correctImageOrientation(Bitmap bitmapToRotate,
                                                    String filePath) {
        try {
            ExifInterface orientationReference = new ExifInterface(filePath);
            int originalOrientation = orientationReference.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (originalOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapToRotate = rotateBitmap(bitmapToRotate, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapToRotate = rotateBitmap(bitmapToRotate, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapToRotate = rotateBitmap(bitmapToRotate, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtility.writeLogToFile(
                    LogUtility.LogType.EXCEPTION,
                    "ProductScreenBaseActivity",
                    "rotateImageOreintation(Bitmap bitmap, String path)",
                    e.getMessage());
        }
        return bitmapToRotate;
    }

    /**
     * Decodes the file twice. The first pass, with inJustDecodeBounds, allocates no pixels and
     * only fills in outWidth and outHeight for calculateInSampleSize. The second pass decodes the
     * pixels at the chosen sample size. decodeFile returns null when the file cannot be decoded.
     */
    private Bitmap decodeSampledBitmap(String imagePath,
                                             int previewWidth, int previewHeight) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, previewWidth,
                previewHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }

    /**
     * The place and job ids come from this activity's intent, which onActivityResult updates from
     * the pop-up's result; a null jobsId stores the product directly under the place instead of
     * under a job.
     */
    private void saveProduct(Product2 product) {
        String placeID = getIntent().getStringExtra("PlaceID");
        String jobID = getIntent().getStringExtra("jobsId");
        insertProductWithJob(product, placeID, jobID);
    }

    /**
     * Retakes are always stored under the place id from the intent.
     */
    private void saveRetake(Retake retake) {
        String placeID = getIntent().getStringExtra("PlaceID");
        insertRetakeIntoDatabase(retake, placeID);
    }

   
    /**
     * Holds the path that CamScanner returns from startScan; it is read later, when the 1223
     * result reaches the scan listener.
     */
    String scanResultPath = null;
    /**
     * resultcode is used as the request code for the camera intent. With 126, the photo is later
     * handed to CamScanner. If checkInstallation returns a non-null Endpoint, its explanation is
     * shown and the method returns before any file or intent is created.
     */
    public void startCapture(int resultcode) {

        LogUtility.logInfo(LogUtility.LogType.GENERAL, "ANS_Code", "Value");
        // 126: capture through CamScanner
        if (126 == resultcode) {

            CamScannerController scanner = getScanner();
            Endpoint host = scanner.checkInstallation(this);
            if (host != null) {
                Utility.showToast(getApplicationContext(), host.getErrorExplanation(), Toast.LENGTH_LONG);
                return;
            }
        }


        //Code for naming the file
        String timeStamp = buildTimestamp();
        // The target directory is basePath/TXSmart/Products_Tx-Smart/; handleCapturedImage relies
        // on finding the "Products_Tx-Smart" segment in the path.
        String postfix = "TXSmart" + File.separator + "Products_Tx-Smart" + File.separator;

        // path of the directory
        String basedir = IntentKeys.basePath + File.separator + postfix;
        // creating the directory if needed
        File destDir = new File(basedir);
        // mkdirs also returns false when the directory already exists, so its result is not
        // checked.
        destDir.mkdirs();
        // file name
        String fileName = timeStamp + ".jpg";
        // creating file
        File file = new File(basedir, fileName);

        Uri capturedFileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            capturedFileUri = FileProvider.getUriForFile(this, "com.galdavik.activity.android.fileprovider", file);
        } else {
            capturedFileUri = Uri.fromFile(file);
        }
        // The target path is recorded before the camera starts because onActivityResult uses this
        // field and not the result intent to find the photo.
        imagePath = file.toString();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Setting file path to camera intent
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri);
        //Granting access to the capture file for every camera app
        List<ResolveInfo> resInfoList =
                getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every activity that can handle the capture intent gets a grant on the URI, because the
        // app that will respond is not known in advance.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, capturedFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        //Starting the Image capturing activity by passing the capture file
        startActivityForResult(cameraIntent, resultcode);

    }

    private CamScannerController scanner;

    /**
     * Creates the controller on first use and reuses it for the start of a scan and for its
     * result.
     */
    private synchronized CamScannerController getScanner() {
        if (scanner == null) {
            scanner = new CamScannerController();
        }
        return scanner;
    }

    private void handleCapturedImage(String argImagePath) {

        Log.i(TAG, "Result is RESULT_OK for capture_image");
        argImagePath=argImagePath.replace("file://","");

        // "Products_Tx-Smart" is 17 characters long, and the extra 1 skips the separator after it,
        // so ".../Products_Tx-Smart/shot.jpg" yields "shot.jpg"; if the segment is absent, indexOf
        // gives -1 and the cut starts at index 17 of the whole path.
        String fileNamePostfix =argImagePath.substring(argImagePath.indexOf("Products_Tx-Smart")+17+1);
        String fileName =fileNamePostfix.substring(0,fileNamePostfix.indexOf(".jpg")-1);

        //Rotating image the the aspect ratio will be same as in the preview
        //creating bitmap with the same width and height they produce in ivImageSpace
        scaledBitmap = decodeSampledBitmap(argImagePath,
                800, 600);

        //getting the actual file we have stored somewhere
        File imageFile = new File(argImagePath);
        //checking wheter the image is landscape or portrait one , then rotating accordingly
        rotatedBitmap = correctImageOrientation(scaledBitmap,
                argImagePath);

        // compress writes to the same file the bitmap was decoded from. Both bitmaps are recycled
        // only after the stream is closed, freeing their pixel memory before the pop-up opens.
        try {

            FileOutputStream fOut = new FileOutputStream(imageFile);
            /*
             * Compressed using FileOutputStream object and saved to mobile memory.
             */
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
            fOut.close();

            // The code below is used for freeing up bitmap objects
            scaledBitmap.recycle();
            rotatedBitmap.recycle();
        } catch (IOException e) {

            Log.e(TAG,
                    "IOException : " + Log.getStackTraceString(e));
        }

        // Trip, place and place name are read from this activity's intent and passed on so the
        // pop-up can save the picture against the same place.
        String tripId = getIntent().getStringExtra("TripID");
        String placelID = getIntent().getStringExtra("PlaceID");
        Intent cameraConformationIntent = new Intent(this, CameraConfirmationPopUp.class);
        String placesName = getIntent().getStringExtra("PlaceName");

        cameraConformationIntent.putExtra("ClickPosition", clickPosition);
        cameraConformationIntent.putExtra("TripID", tripId);
        cameraConformationIntent.putExtra("PlaceID", placelID);
        cameraConformationIntent.putExtra("PlaceName", placesName);
        // The extra name is used exactly as spelled here; the pop-up has to read the same key.
        cameraConformationIntent.putExtra("ImagePathsss", argImagePath);


        // In product mode, the parent entity is the job when a jobsId is present and the place
        // otherwise. The cast requires productList to be an ArrayList, or a ClassCastException is
        // thrown.
        if (productList != null && !productList.isEmpty()) {
            //Coming to Product Section
            Log.i(TAG, "Capturing for Products");
            String JobsId = getIntent().getStringExtra("jobsId");
            cameraConformationIntent.putExtra("jobsId", JobsId);
            if (JobsId == null)
                cameraConformationIntent.putExtra("entityParentID", placelID);
            else
                cameraConformationIntent.putExtra("entityParentID", JobsId);
            cameraConformationIntent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productList);
        } else {
            //Coming to Retake Section
            Log.i(TAG, "Capturing for Retakes");
            // Retake pictures always have the place as their parent entity.
            cameraConformationIntent.putExtra("entityParentID", placelID);
            cameraConformationIntent.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<Retake>) retakeList);
        }

        cameraConformationIntent.putExtra("product_id", productId);
        // Marks the pop-up as showing in shared preferences; the 234 branch of onActivityResult
        // sets it back to "false" for every result code.
        SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_CAMERA_CONFIRMATION_POP_UP_ON_THE_SCREEN", "true");
        // 234: camera confirmation
        startActivityForResult(cameraConformationIntent, 234);
    }

    /**
     * Handles request codes 126, 1223, cameraRequestCode, 12 and 234, in that order; the first
     * matching branch wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 126: capture through CamScanner, 1223: CamScanner result
        if (126 == requestCode && resultCode == android.app.Activity.RESULT_OK) {
            // A cancelled 126 capture does nothing. A successful one passes the photo at imagePath
            // to CamScanner under request 1223 and keeps the path it returns for the listener.
            scanResultPath = getScanner().startScan(this, imagePath, 1223);
        } else if (requestCode == 1223) {

            // The 1223 branch runs for any result code, and handleResult decides which callback
            // fires. onScanFinished processes the scanned file like a plain capture;
            // onScanProgress shows the controller's message for the given status code.
            getScanner().handleResult(resultCode, data, new ScanListener() {
                @Override
                public void onScanFinished() {
                    Log.d("Camscanner","onDocumentSuccessfullyScan");
                    handleCapturedImage(scanResultPath);

                }

                @Override
                public void onScanProgress(int status) {
                    Log.d("Camscanner","onDocumentScanFailure "+status);
                    Utility.showShortToast(getApplicationContext(),
                            getScanner().getResponseMessage(status, getApplicationContext()));
                }
            });

        } else if (requestCode == cameraRequestCode) {
            // return from phone's camera to capture image for retake page
            if (resultCode == Activity.RESULT_OK) {

                /*
                 * Handling the captured image.
                 */
                handleCapturedImage(imagePath);

            }

            
        } else if (requestCode == 12) {
            // return from image zoom activity
            if(Activity.RESULT_OK == resultCode) {
                // Back from the zoom screen with OK, the viewed image leaves the selection, and
                // the list that the zoom screen returned replaces the intent extra for the current
                // mode; data must be non-null here.
                if(selectedImagePaths.contains(selectedImagePath)) {
                    selectedImagePaths.remove(selectedImagePath);
                }
                if(productList!=null && !productList.isEmpty())
                    getIntent().putParcelableArrayListExtra("PRODUCTBEANLIST", data.getParcelableArrayListExtra("LIST_OF_PRODUCTS"));
                else
                    getIntent().putParcelableArrayListExtra("RETAKEBEANLIST", data.getParcelableArrayListExtra("LIST_OF_RETAKES"));
            }
        }else if(requestCode==234){
            // The pop-up is gone now; ProductImagesActivity loads its thumbnails again only when "false".
            SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_CAMERA_CONFIRMATION_POP_UP_ON_THE_SCREEN", "false");
            // With OK, PlaceID and jobsId are copied into this intent only when the pop-up sent
            // them back, so later saves through saveProduct use the pop-up's values. getExtras is
            // assumed to be non-null.
            if(RESULT_OK==resultCode){



                if(data.getExtras().containsKey("PlaceID"))
                    getIntent().putExtra("PlaceID",data.getStringExtra("PlaceID"));
                if(data.getExtras().containsKey("jobsId"))
                    getIntent().putExtra("jobsId",data.getStringExtra("jobsId"));


                // The pop-up's list replaces the extra for the current mode before
                // onProductsChanged runs, so a subclass reloading from getIntent sees the new
                // pictures.
                if (productList != null && !productList.isEmpty()) {
                    Log.i(TAG, "CAMERA_CONFIRMATION Adding ProductList to Intent....");
                    getIntent().putParcelableArrayListExtra("PRODUCTBEANLIST", data.getParcelableArrayListExtra("PRODUCTBEANLIST"));
                } else {
                    Log.i(TAG, "CAMERA_CONFIRMATION Adding RetakeList to Intent....");
                    getIntent().putParcelableArrayListExtra("RETAKEBEANLIST", data.getParcelableArrayListExtra("RETAKEBEANLIST"));
                }
                onProductsChanged();
            }
            else{

                // On cancel or any other result, a ProductImagesActivity closes itself. Retake
                // mode stops there, while product mode brings ProductListActivity forward;
                // REORDER_TO_FRONT moves an existing instance in the task to the front instead of
                // starting a second one.
                if(this instanceof ProductImagesActivity)
                    finish();
                if (productList == null || productList.isEmpty()) return; // a retake capture stays with the retakes
                //if result is not ok this means we have to show product list page
                Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
                intent.putExtras(getIntent()); // a new list (none in the task) needs the place's ids
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is locked to portrait only below Android O.
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate() of ProductScreenBaseActivity");

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            // keeps the screen in portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Take a reference to clicked position and products from saved bundle.
        if (null != savedInstanceState) {
            // Only one of the two lists is saved, so the other one comes back null; imagePath is
            // restored separately in onRestoreInstanceState.
            clickPosition = savedInstanceState.getInt("ClickPosition", 0);
            productList = savedInstanceState
                    .getParcelableArrayList("PRODUCTBEANLIST");
            retakeList = savedInstanceState.getParcelableArrayList("RETAKEBEANLIST");
            Log.d(TAG, "clicked position taken from bundle=" + clickPosition);
        }

    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
       
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this only with a non-null bundle, so the key can be read without a
        // null check.
        super.onRestoreInstanceState(savedInstanceState);

        //Take a reference to the captured image path from saved bundle.

        imagePath = savedInstanceState.getString(referenceImagePathKey);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // The list to save is chosen by the same product-or-retake test; in retake mode retakeList
        // may be null and is then stored as null.
        Log.d("Application Constants", "onSaveInstanceState() called--clicked position=" + clickPosition + " will be saved in bundle");

        /*
         *  Put the clicked position in bundle.
         */
        outState.putInt("ClickPosition", clickPosition);
        if(productList!=null && !productList.isEmpty())
            outState.putParcelableArrayList("PRODUCTBEANLIST", (ArrayList<Product2>) productList);
        else
            outState.putParcelableArrayList("RETAKEBEANLIST", (ArrayList<Retake>) retakeList);
        outState.putString(referenceImagePathKey, imagePath);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    /**
     * Works on the item at clickPosition. For each checked path, it deletes the file, drops that
     * picture's comment, latitude and longitude entries, shifts the later keys down, removes the
     * path from the tag list and saves the item, so the database is written once per image. If
     * both lists are empty or null, nothing happens.
     */
    protected void deleteImages(List<String> listOfCheckedImages) {
        // Removing the selected checked images.

        if (null != productList && !productList.isEmpty()) {
            Log.d(TAG, "deleteImage(List<String> listOfCheckedImages)--start");

            Product2 product = productList.get(clickPosition);

            if (null != product.getTags()) {

                if (!product.getTags().isEmpty()) {

                    for (String imagesToBeDeleted : listOfCheckedImages) {
                        deleteImageFile(imagesToBeDeleted);

                        if (null != product.getPictureComments()) {
                            // Map of comments for products.
                            String removedCommentValue = product.getPictureComments().remove(product.getTags().indexOf(imagesToBeDeleted));
                            Double removedValueLatitude = product.getPictureLatitudes().remove(product.getTags().indexOf(imagesToBeDeleted));
                            Double removedValueLongitude = product.getPictureLongitudes().remove(product.getTags().indexOf(imagesToBeDeleted));
                            shiftPictureKeys(product.getTags().indexOf(imagesToBeDeleted), product.getPictureComments(),
                                    product.getPictureLatitudes(), product.getPictureLongitudes());
                            Log.d(TAG, "Removed Comment value is:" + removedCommentValue + " and Latitude : " + removedValueLatitude + " and longitude: " + removedValueLongitude);
                        }
                        // Removing selected image's path from image list of
                        // selected

                        product.getTags().remove(imagesToBeDeleted);
                        // The product is flagged UPDATE before each save so that the stored copy
                        // counts as changed; the retake branch sets no status.
                        product.setItemStatus(ItemFilter.UPDATE.toString());
                        saveProduct(product);

                    }

                } else {
                    Log.d(TAG, "Product list is empty for product with productID=" + product.getProductId() + " product display=" + product.getProductName());
                    Log.d(TAG, "The clicked position for the product is " + clickPosition);
                }
            } else {
                Log.d(TAG, "Product list is null for product with productID=" + product.getProductId() + " product display=" + product.getProductName());
                Log.d(TAG, "The clicked position for the product is " + clickPosition);
            }
            Log.d(TAG, "deleteImage(List<String> listOfCheckedImages)--end");
        } else {

            // For deletion of the retakes
            Log.d(TAG, "deleteImage(List<String> listOfCheckedImages)--start");
            if (null != retakeList && !retakeList.isEmpty()) {
                // clickPosition must be a valid index in retakeList, or get throws
                // IndexOutOfBoundsException.
                Retake retake = retakeList.get(clickPosition);
                if (retake.getRetakeTags() != null) {
                    if (!retake.getRetakeTags().isEmpty()) {
                        for (String selectedImagePath : listOfCheckedImages) {
                            deleteImageFile(selectedImagePath);

                            if (retake.getRetakeComments() != null) {
                                // Map of comments for retakes
                                String removedCommentValue = retake.getRetakeComments().remove(retake.getRetakeTags().indexOf(selectedImagePath));
                                // The latitude and longitude maps are optional for retakes;
                                // shiftPictureKeys skips any null map as well.
                                if (retake.getRetakeLatitudes() != null)
                                    retake.getRetakeLatitudes().remove(retake.getRetakeTags().indexOf(selectedImagePath));
                                if (retake.getRetakeLongitudes() != null)
                                    retake.getRetakeLongitudes().remove(retake.getRetakeTags().indexOf(selectedImagePath));
                                shiftPictureKeys(retake.getRetakeTags().indexOf(selectedImagePath), retake.getRetakeComments(),
                                        retake.getRetakeLatitudes(), retake.getRetakeLongitudes());
                                Log.d(TAG, "Removed Comment value is:" + removedCommentValue);

                            }

                            // Removing selected image's path from image list of
                            // selected
                            retake.getRetakeTags().remove(selectedImagePath);
                            saveRetake(retake);
                        }
                    } else {
                        Log.d(TAG, "Retake list is empty for retake with retakeID=" + retake.getRetakeId() + " retake display=" + retake.getRetakeName());
                        Log.d(TAG, "The clicked position for the retake is " + clickPosition);
                    }
                } else {
                    Log.d(TAG, "Retake list is null for retake with retakeID=" + retake.getRetakeId() + " retake display=" + retake.getRetakeName());
                    Log.d(TAG, "The clicked position for the retake is " + clickPosition);
                }
                Log.d(TAG, "deleteImage(List<String> listOfCheckedImages)--end");

            }
        }
    }

    /**
     * The picture maps are keyed by the index in the path list: when the picture at removedIndex
     * goes, the entries of the later pictures move down by one so they stay with their picture
     * (as PlaceAndJobPictureActivity does for place and job pictures).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void shiftPictureKeys(int removedIndex, Map... maps) {
        // Each map's keys are copied into a TreeSet so they are visited in ascending order and the
        // map is not modified while its own key set is being iterated. Going upward means key 2
        // moves to 1 before key 3 moves to 2, so nothing is overwritten: keys {0,2,3} with
        // removedIndex 1 become {0,1,2}. Keys must be Integers. A negative index, as for a path
        // not in the list, shifts nothing.
        for (Map map : maps) {
            if (map == null || removedIndex < 0) {
                continue;
            }
            for (Object key : new TreeSet<Object>(map.keySet())) {
                if ((Integer) key > removedIndex) {
                    map.put((Integer) key - 1, map.remove(key));
                }
            }
        }
    }

    private void deleteImageFile(String selectedImagePath) {
        File fdelete = new File(selectedImagePath);
        // Only a successful delete triggers a media rescan, so the gallery drops the picture; a
        // failed delete is just logged, and the caller still removes the path from the item.
        if (fdelete.delete()) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { selectedImagePath }, null, null);
            Log.d(TAG, "File at " + selectedImagePath
                    + " is deleted successfully");
        } else {
            Log.d(TAG, "File at " + selectedImagePath
                    + " is NOT deleted successfully");
        }
    }


    private String buildTimestamp() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // After the dashes and colons are removed, the result has the form yyyyMMddhhmmss.SSS,
        // keeping the dot before the milliseconds; startCapture appends ".jpg", so two captures in
        // the same millisecond get the same file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:hh:mm:ss.SSS");
        String string = sdf.format(date);
        string = string.replaceAll("-", "");
        string = string.replaceAll(":", "");
        return string;
    }

    /**
     * This method scans the base path
     * <br>and make pictures visible on OS page
     */
    private void scanImageFile() {
        // The completion listener is empty, so nothing waits for the scan of the base path to
        // finish.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { IntentKeys.basePath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String imagePath, Uri uri) {
                    }
                });
    }

    /**
     * Hook run after the confirmation pop-up returns OK and the intent extras have been replaced;
     * the default does nothing.
     */
    protected void onProductsChanged() {
    }

    protected boolean hasProducts() {
        // True when the database reports at least one anomaly of type PRODUCT.
        return DatabaseHelper.getInstance(getApplicationContext()).getAnomalyCount(SendItemType.PRODUCT)> 0;
    }

    /*method definition for inserting new product into database*/
    protected void insertNewProductIntoDatabase3(final Product2 product, final String jobId) {
        // Builds a Place with EXISTING status that holds the product, under a Job when jobId is
        // given and directly under the place otherwise. For a place that belongs to a trip, stored
        // items whose serial number equals the product id are copied in, marked SCANNED and UPDATE
        // and given the product's hasPicture. The result is applied with the intent's TripID.
        Log.d(TAG, "insertNewProductIntoDatabase()--start");

        Log.d(TAG, "insertNewProductIntoDatabase()--thread to insert new product into database started");
        String PlaceID = getIntent().getStringExtra("PlaceID");
        String TripID = getIntent().getStringExtra("TripID");

        Log.d(TAG,"Tripid:-"+TripID+" PlaceID:-"+PlaceID+" jobId:-"+jobId);

        Place place = new Place();
        place.setPlaceId(PlaceID);
        place.setItemStatus(ItemFilter.EXISTING.toString());
        List<Product2> products = new ArrayList<>();
        // Only the add is guarded; both branches below call the product's setters, so product must
        // be non-null.
        if (product != null){
            products.add(product);
            product.toString();
        }

        // In the job branch, the product's group is the job id and its status reason is JOB.
        if(jobId!=null){
            product.setProductGroup(jobId);
            product.setStatusReason(SendItemType.JOB);
            Log.d(TAG, "Adding Product to JOB");
            List<Job> jobs = new ArrayList<>();
            Job jobForOneProduct = new Job();
            jobForOneProduct.setJobType(ItemFilter.EXISTING.toString());
            jobForOneProduct.setJobId(jobId);
            // A null TripID or PLACE_WITH_NO_TRIP skips the lookup. Otherwise each stored job is
            // scanned, and a Job carrying that stored job's id and the matched items is added to
            // the list at each match; for example, stored job J1 with serials [P,X] and product id
            // P gives a Job J1 holding P.
            if(TripID!=null && !TripID.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString())) {

                Place offlineChangesFileBean = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(PlaceID);
                if(offlineChangesFileBean.getSignatures()!=null) {
                    for (Job jb : offlineChangesFileBean.getSignatures()) {
                        if (jb.getItems() != null) {
                            Job job = new Job();
                            job.setJobType(ItemFilter.EXISTING.toString());
                            job.setJobId(jb.getJobId());
                            List<Product2> newCollectionForProduct = new ArrayList<>();
                            for (Product2 each : jb.getItems()) {
                                if (each.getSerialNumber() != null) {
                                    if (each.getSerialNumber().equals(product.getProductId())) {
                                        each.setScanStatus(ScanStatus.SCANNED);
                                        each.setHasPicture(product.getHasPicture());
                                        each.setItemStatus(ItemFilter.UPDATE.toString());
                                        newCollectionForProduct.add(each);
                                        job.setItems(newCollectionForProduct);
                                        jobs.add(job);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The job carrying the new product, under the caller's jobId, is added after the
            // matched stored jobs.
            jobForOneProduct.setItems(products);
            jobs.add(jobForOneProduct);
            place.setSignatureList(jobs);

        }
        else {
            // In the place branch, equals is called on TripID before any null test, so TripID must
            // be non-null here. Matched place products are appended after the new product in the
            // same list.
            Log.d(TAG, "Adding Product to PLACE");
            DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
            product.setProductGroup(PlaceID);
            product.setStatusReason(SendItemType.PLACE);
            Place offlineChangesFileBean = db.getPlace2(PlaceID);
            if(!TripID.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()) && offlineChangesFileBean.getPlaceProducts()!=null) {

                for (Product2 SingleProduct : offlineChangesFileBean.getPlaceProducts()) {
                    if (SingleProduct.getSerialNumber() != null) {

                        if (SingleProduct.getSerialNumber().equals(product.getProductId())) {
                            SingleProduct.setScanStatus(ScanStatus.SCANNED);
                            SingleProduct.setHasPicture(product.getHasPicture());
                            SingleProduct.setItemStatus(ItemFilter.UPDATE.toString());
                            products.add(SingleProduct);
                        }

                    }
                }

             place.setPlaceProductsList(products);

            }
            else
                place.setPlaceProductsList(products);

        }


        // A single-place list is applied under the trip id so that the database merges it into
        // that trip.
        List<Place> placeList = new ArrayList<>();
        placeList.add(place);
        DatabaseHelper.getInstance(getApplicationContext()).applyPlaceList(TripID, placeList);

        Log.d(TAG, "insertNewProductIntoDatabase()--thread to insert new product into database completed");
        Log.d(TAG, "insertNewProductIntoDatabase()--end");

    }


    /**
     * Wraps one product in a Place with EXISTING status, inside a Job when jobID is non-null and
     * as a place product otherwise, and applies it with a null trip id. saveProduct calls this
     * after each picture deletion.
     */
    public void insertProductWithJob(final Product2 product, final String placeID,final String jobID) {

        Place place = new Place();
        place.setPlaceId(placeID);
        place.setItemStatus(ItemFilter.EXISTING.toString());
        List<Place> placeList=new ArrayList<>();
        placeList.add(place);
        List<Product2> productsList = new ArrayList<>();
        productsList.add(product);

        if (jobID != null) {
            List<Job> jobList = new ArrayList<>();
            Job job = new Job();
            job.setJobId(jobID);
            job.setJobType(ItemFilter.EXISTING.toString());

            job.setItems(productsList);
            jobList.add(job);
            place.setSignatureList(jobList);
        }else
            place.setPlaceProductsList(productsList);



        Log.e("PRODUCTSCARSEACTIVITY","placeList="+placeList.toString());
        DatabaseHelper.getInstance(getApplicationContext()).applyPlaceList(null, placeList);
    }

    /*method definition for inserting new retake into database*/
    public void insertRetakeIntoDatabase(final Retake retake, final String placeId) {

        // The single retake is stored as the place's products through setProducts and applied with
        // a null trip id; the local retakeList here hides the field of the same name.
        Place place = new Place();
        place.setPlaceId(placeId);
        place.setItemStatus(ItemFilter.EXISTING.toString());
        List<Place> placeList=new ArrayList<>();
        List<Retake> retakeList=new ArrayList<>();
        placeList.add(place);
        retakeList.add(retake);
        place.setProducts(retakeList);

        DatabaseHelper.getInstance(getApplicationContext()).applyPlaceList(null, placeList);
    }

}
