package com.galdavik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGestureListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.constants.IntentKeys;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is the controller
 * of Signature pop up activity which
 * allows user to draw his signature.
 */
public class SignaturePopUpActivity extends BaseActivity implements OnGestureListener {

	/**
	 * Transparent View on which users can fit and draw <code>Signatures</code>
	 */
	private GestureOverlayView gestureOverlay;
	
	/**
	 * Button which saves the <code>Signature</code>
	 */
	private Button saveButton;
	
	/**
	 * Hint shown on the EMPTY signature area
	 */
	private TextView hintView;

	
	private final String TAG = "SignaturePopUpActivity";
	
	private Bitmap signatureBitmap;
	
	/**
	 * Detailed path where captured 
	 * signature is saved
	 */
	private String signaturePath;
	
	/**
	 * Checks whether signature has been
	 * captured/validated or not
	 */
	private boolean isSignatureCaptured=false;
	
	/**
	 * Set once a saved signature has been deleted with the trash icon. Back then returns RESULT_OK
	 * with a null path instead of a plain cancel.
	 */
	private boolean isSignatureCleared=false;

	/**
	 * False while an existing signature image is the overlay background. Saving is ignored until
	 * the trash icon sets it back to true.
	 */
	private boolean canDraw=true;

	/**
	 * Saves the {@code Signature} to a file named after the entity ID
	 * and returns its path
	 * @param bmp
	 */
	private String convertSigToJPEGSaveToSdCard(Bitmap bmp) {
		
		String fileName = IntentKeys.storageDirectory + File.separator + "TXSmart"+File.separator+"Signature_TXSmart"+File.separator;
		// Creates the directory if it's not present
		new File(fileName).mkdirs();
		// The entityID extra is required. Each listed character becomes '-' so the ID can be used
		// as a file name, e.g. "A/B:1" becomes "A-B-1".
		String jobNameTested=getIntent().getExtras().getString("entityID");
		//removing conflicting characters
		char[] conflictingChar = {':','|','\\','?','*','<','\"','>','/'};
		for (char c : conflictingChar) {
			jobNameTested = jobNameTested.replace(c, '-');
		}
		File signImage = new File(new File(fileName),jobNameTested+".jpg");
		// A failure here is only logged, and writing the stream below is still attempted.
		try {
			signImage.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
			LogUtility.writeLogToFile(LogType.EXCEPTION, this.getClass().getSimpleName(), "convertSigToJPEGSaveToSdCard(Bitmap bitmap)",e2.getMessage());
		}
		try {
			FileOutputStream fos = new FileOutputStream(signImage);
			// The bytes written are PNG while the name ends in .jpg. The quality argument has no
			// effect for PNG.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

		}

		catch (FileNotFoundException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogType.EXCEPTION, this.getClass().getSimpleName(), "convertSigToJPEGSaveToSdCard(Bitmap bitmap)",e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogType.EXCEPTION, this.getClass().getSimpleName(), "convertSigToJPEGSaveToSdCard(Bitmap bitmap)",e.getMessage());
			return null;
		}
		// The path is returned only when writing succeeded; otherwise null.
		return signImage.getPath();

	}

	/**
	 * Clears whatever user has drawn on the <code>GestureOverlay</code>
	 */
	private void clearSignature() {
		// Callers reach this only with a non-empty signaturePath, because the file is deleted by
		// that path.
		gestureOverlay.clear(this.isChild());
		File f = new File(signaturePath);
		f.delete();
		signaturePath=null;
		isSignatureCleared=true;
		gestureOverlay.setBackgroundResource(R.drawable.gesturebackground);
		hintView.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(R.drawable.save_disabled);
		isSignatureCaptured=true;
	}

	/**<b>Sets</b> the Bit map of Image</br> <b>Updates</b> isSignatureCaptured to true</br>
	 * <b>Returns</b> a result intent thet contains whether Signature has been captured/validated
	 * */
	private void saveSignature() {
		// Nothing happens if nothing was drawn or an existing signature is being shown. The bitmap
		// comes from the drawing cache enabled in applyLanguage.
		if(gestureOverlay.getGesture()!=null && canDraw){
			signatureBitmap = Bitmap.createBitmap(gestureOverlay.getDrawingCache());
			signaturePath = convertSigToJPEGSaveToSdCard(signatureBitmap);
			if(signaturePath==null){
				return;
			}
			Intent intent=new Intent();
			isSignatureCaptured=true;
			intent.putExtra("SignaturePath", signaturePath);
			intent.putExtra("IS_SIGNATURE_CAPTURED", isSignatureCaptured);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
		
	}
	@SuppressLint("NewApi")
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		// This runs on every onResume, so an existing IMAGEPATH re-applies the background and sets
		// canDraw to false again.
		setContentView(R.layout.signaturepopup);
		
		Button backButton = (Button) findViewById(R.id.backbtninfo);
		ImageView clearSignature = (ImageView) findViewById(R.id.trashicon);
		ImageView signatureHomeButton = (ImageView) findViewById(R.id.signaturePlaceHomeicon);
		saveButton = (Button) findViewById(R.id.savebutton);
		hintView = (TextView) findViewById(R.id.signaturehintTextview);
		gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
		//canvas name directly written
		TextView canvasName=(TextView) findViewById(R.id.stopText);
		//scrolling action of canvas
		canvasName.setSelected(true);
		
		String placeName=getIntent().getStringExtra("PLACE_NAME");
		//adding wayPointname/jobName to the string
		String jobName =getIntent().getStringExtra("job_name");
		if(jobName!=null){
			canvasName.setText(placeName+", "+jobName);
		}else{
			canvasName.setText(placeName);
		}
		//save button is disabled
		saveButton.setBackgroundResource(R.drawable.save_disabled);
		saveButton.setClickable(false);
		
		this.signaturePath=getIntent().getExtras().getString("IMAGEPATH");
		if(this.signaturePath!=null && !this.signaturePath.equals("")){
			Bitmap editSignatureBmp = BitmapFactory.decodeFile(signaturePath);
			// setBackground exists only from API 16 (JELLY_BEAN), so older releases use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
				gestureOverlay.setBackgroundDrawable(new BitmapDrawable(editSignatureBmp));
			}else{
				BitmapDrawable editBitmap=new BitmapDrawable(getResources(), editSignatureBmp);
				gestureOverlay.setBackground(editBitmap);
			}
			hintView.setVisibility(View.INVISIBLE);
			//this will enable the user to not draw again on canvas.
			canDraw=false;
		}
		//drawing cache is used to save the signature
		gestureOverlay.setDrawingCacheEnabled(true);	
		// Allows user to draw signatures
        gestureOverlay.addOnGestureListener(this);
        //when back button pressed leads to onBackPressed()
		backButton.setOnClickListener(this);
		//trash button also sets a listener
		clearSignature.setOnClickListener(this);
		signatureHomeButton.setOnClickListener(this);
		// Captured signature is saved here
		saveButton.setOnClickListener(this);
	
		}
	
	@Override
	public void onBackPressed() {
		// Do not pass Signature bitmap here
		gestureOverlay.clear(this.isChild());
		// After a cleared signature, the caller receives a null path so it drops the old one.
		// Otherwise back takes the default path.
		if(isSignatureCleared){
			signaturePath=null;
			Intent intent=new Intent();
			intent.putExtra("SignaturePath", signaturePath);
			intent.putExtra("IS_SIGNATURE_CAPTURED", isSignatureCaptured);
			setResult(Activity.RESULT_OK,intent);
			finish();
		}else{
			super.onBackPressed();
		}
		//setting orientation back to portrait
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtninfo: {
			// Gives the same result as onBackPressed, which the else branch calls; it clears the
			// overlay a second time.
			gestureOverlay.clear(this.isChild());
			if (isSignatureCleared) {
				signaturePath = null;
				Intent intent = new Intent();
				intent.putExtra("SignaturePath", signaturePath);
				intent.putExtra("IS_SIGNATURE_CAPTURED", isSignatureCaptured);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				onBackPressed();
			}
			break;
		}
		case R.id.signaturePlaceHomeicon: {
			goHome();
			break;
		}
		case R.id.savebutton: {
			saveSignature();
			break;
		}
		case R.id.trashicon: {
			if(this.signaturePath!=null && !this.signaturePath.equals("")){
				//clears signature
				clearSignature();
				// IMAGEPATH is emptied so the next resume does not reload the deleted image.
				getIntent().putExtra("IMAGEPATH", "");
			}else{
			gestureOverlay.clear(this.isChild());
			hintView.setVisibility(View.VISIBLE);
			saveButton.setBackgroundResource(R.drawable.save_disabled);
			}
			// Save becomes clickable and drawing is allowed again, but the button keeps its
			// disabled look until a stroke is drawn.
			saveButton.setClickable(true);
			canDraw=true;

			break;
		}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set in applyLanguage, which runs from onResume.
		setTheme(R.style.Theme_Day);

	}
	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		// The first moving stroke hides the hint. It enables save only when no saved signature
		// path is set.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if(hintView!=null){
			hintView.setVisibility(View.GONE);
			if(this.signaturePath==null || this.signaturePath.equals("")){
			saveButton.setBackgroundResource(R.drawable.button_landscape);
			saveButton.setClickable(true);
			}
			}
		}
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

	}
	
	 @Override
      protected void onResume() {
             super.onResume();
             applyLanguage();
             
      }
}
