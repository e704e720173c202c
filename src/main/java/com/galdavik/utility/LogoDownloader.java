/*
 * Fetches logo images over HTTP, downsamples them to a requested size and stores them as PNG files
 * under the app's external files directory. downloadLogo checks network and storage, builds the
 * URL from a preference base plus the image name, limits attempts per image, then calls
 * startDownload. Its AsyncTask calls downloadAndSave on a background thread for each URL, which
 * decodes through downloadBitmap and writes through saveBitmap.
 */
package com.galdavik.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.galdavik.activity.TXSmartApp;
import com.galdavik.prefs.SharedPrefsWrapper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LogoDownloader {

	static String logTag = "URLImageDownloader";
	/**
	 * Subfolder path that saveBitmap appends to the external files directory; startDownload sets
	 * it before its task runs.
	 */
	private String directory = "";

	public LogoDownloader() {
	}
	
	/**
	 * Doubles the sample size while both half-dimensions divided by it stay at or above the
	 * request: a 2000x1000 image with 200x200 requested goes 1, 2, 4 and stops since 500/4 is 125,
	 * decoding to 500x250. An image that already fits gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	
	
	public static Bitmap downloadBitmap(String url , int reqWidth ,int reqheight) {
		InputStream is = null;
		byte[] data = null;
		// Prepare to decode downloaded content
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight, which calculateInSampleSize reads.
		options.inJustDecodeBounds = true;

		try {
			// A null url throws here; that and any network or read failure are caught, leaving
			// data null.
			URL uUrl = new URL(url.trim());
			is = (InputStream) uUrl.getContent();
			// The image is kept in memory so it can be decoded twice: bounds first, then pixels.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			try {
				for (int read; (read = is.read(chunk)) != -1; ) {
					buffer.write(chunk, 0, read);
				}
			} finally {
				is.close();
			}
			data = buffer.toByteArray();
		} catch (Exception e) {
			Log.w(logTag, "Exception :"
					+ "  Malformed URL:"+e.getMessage());
			if(e.getMessage()!= null)
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "downloadFromURL(String url)",
						"Malformed URL:"+e.getMessage());			
		}
		
			if (data == null)
				return null;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqheight);
			options.inJustDecodeBounds = false;
			// BitmapFactory returns null for bytes it cannot decode, so null means either a failed
			// download or an undecodable image.
			Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, options);			
			return image;
		
	}
	
	
	/**
	 * Get file name from URL
	 */
	public static String fileNameFromUrl(String input_text){
        // Keeps the text after the last slash minus query and fragment: .../img/logo.png?v=2#top
        // gives logo.png, and a trailing slash gives an empty string.
        return  input_text.substring(input_text.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
    }
	
	
	
	
	
	public static void downloadLogo(Context context , String imageName , int width ,int height){
		String url  = null;
		//checking network connection
		boolean isNetworkConnectio = isNetworkAvailable(context);
		
		if(isNetworkConnectio) {
		SharedPrefsWrapper  shp = SharedPrefsWrapper.getInstance(context);
		url = shp.getString("TX_SMART_URL_LOGO",null);
		int count_logo_download = 0;
		// Attempts are counted per image under count_logo_download plus its name; the <= 3 check
		// allows counts 0 to 3, so at most four starts.
		count_logo_download = shp.getInt("count_logo_download"+imageName, 0);
		
			if (null == url) {
		
				Log.e(logTag,
					"URL is null OR TX_SMART_URL_LOGO missing, No Image will be downloads.");
			} else {
				
				url =url.trim();				
				if (isSdCardAvailable()) {
					if(count_logo_download <=3 ){
									
					// The stored base is trimmed and imageName appended with no separator added,
					// so the stored base supplies any separator.
					url = url + imageName;
					
					new LogoDownloader().startDownload("/TXSmart/Logos/" ,width ,height ,url);
					// Counted when the download starts, not when it succeeds; the task runs later.
					shp.putInt("count_logo_download"+imageName, count_logo_download+1);
					}else{
						Log.w(logTag,
								"Already tried to download max times");
					}
				} else {
					Log.e(logTag,
							"SD Card is not availabe, No Image will be downloads.");
				}
			}
		}
	}
	
	

	/**
	 * Check SD card available or not
	 */
	public static boolean isSdCardAvailable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Log.i(logTag, "SD card available");
			return true;
		} else {
			Log.w(logTag, "SD card Not available");
			return false;
		}
	}
	
	
	/**
	 * Check Internet availability.
	 */
	public static boolean isNetworkAvailable(Context context) {		
		
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network means offline; otherwise the answer is whether that network is
		// connected.
		if (conMgr.getActiveNetworkInfo() == null) {

			Log.e(logTag, "No Internet");
			return false;
		} else {

			Log.i(logTag, "Internet Availabe.");
			return conMgr.getActiveNetworkInfo().isConnected();
		}

	}
		
	
	/**
	 * Save bitmap to SDCARD
	 */
	private boolean saveBitmap( Bitmap bitmap, String directoryName, String filename) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		Context _mContext = TXSmartApp.getContext();
		boolean isSuccess = true;
		// directoryName is appended to the path as-is, so it keeps its leading slash, as in
		// /TXSmart/Logos/.
		String pathApp = _mContext.getExternalFilesDir(null)+directoryName;
		File dirImages = new File(pathApp);
		if (!dirImages.exists())
			dirImages.mkdirs();
			
		try {			
			String imageLogoPath = dirImages.toString() + File.separator + filename;
			fos = new FileOutputStream(imageLogoPath);
			bos = new BufferedOutputStream(fos);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		} catch (FileNotFoundException e) {
			
			Log.w(logTag, "Error saving image file: " + e.getMessage());
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "saveImageToStorage(Bitmap bitmap, String directoryName,                                     String filename)", " Error saving image file: FileNotFoundException +"+e.getMessage());	
			isSuccess = false;
		} catch (IOException e) {
			Log.w(logTag, "Error saving image file: " + e.getMessage());
		} finally {

			// Flush and close errors are only printed and do not change the result.
			if (bos != null) {
				try {
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			
		}

		return isSuccess;

	}
	
	
	/**
	 * Reads the directory set by startDownload; false when trimming fails or no bitmap came back,
	 * true once a decoded bitmap has been passed to saveBitmap.
	 */
	private boolean downloadAndSave(String url , int reqLitWidth , int reqLitHeight){		
		
		String url2;
		Bitmap bitmap = null; 
		try{
			url2= url.trim(); 
			Log.e(logTag, "downloadFromURL: URL"+url2);
			bitmap = downloadBitmap(url2,reqLitWidth,reqLitHeight);
		}catch(Exception e){
			Log.w(logTag, "Exception :"
					+ "  Malformed URL:"+e.getMessage());
			if(e.getMessage()!= null)
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "downloadFromURL(String url)",
						"Malformed URL:"+e.getMessage());
			return false;
		}
		if( null != bitmap){
			String filename = LogoDownloader.fileNameFromUrl(url2);
			saveBitmap(bitmap, directory, filename);
			Log.i(logTag, "LOGO Image file Saved with name : "+filename);
			return true;
		}
		Log.w(logTag, "Image can not be downloaded some thing wronge with url or Network.");
		return false;
	}
	
	
	/**
	 * Sets this instance's directory and starts one task for all URLs; downloadLogo creates a new
	 * instance per call, so directories do not mix.
	 */
	public void startDownload(String directory ,int width , int height , String ... url ){
		this.directory = directory;
		ImageDownloadTask imageDownloadTask = new  ImageDownloadTask(width , height);
		imageDownloadTask.execute(url);
	}
	
	
	/**
	 * This class is For download image from URL using ASYCTASK
	 * 
	 */
	private class ImageDownloadTask extends AsyncTask<String, Void, Void> {
		int maxWidth;
		int maxHeight;		

		public ImageDownloadTask(int maxWidth , int maxHeight){
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;
		}
		
		protected Void doInBackground(String ...strings) {
           // URLs are downloaded and saved one after another on the task's background thread.
           for(int i=0; i< strings.length; i++){        	   
        	   downloadAndSave(strings[i] , maxWidth ,maxHeight) ;
        	   Log.i(logTag, "LOGO Image URL "+i+" : "+strings[i]);      	   
        	   
         }
			
			return null;
           
        }

       

      
    }
	
	
	
	
	

}
