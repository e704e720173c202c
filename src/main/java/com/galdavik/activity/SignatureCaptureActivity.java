/*
 * Runs a form screen where a customer's signature and configured extra fields are captured, either
 * for a place or for one of its jobs; the ENTITY_TYPE extra picks the place when it is "place",
 * and the "jobsId" extra picks the job. onCreate loads the place from DatabaseHelper, findViews
 * sets each field's visibility and mandatory mark from the place's or job's configuration, and
 * populateFields copies stored values into the form. onResume reloads the place and applyLanguage
 * redraws the header, the signature image and the product counters. Tapping the signature box
 * checks products and mandatory fields, then opens SignaturePopUpActivity, whose result writes the
 * path and coordinates to the database at once. Leaving by back or home first records which
 * mandatory fields are missing, then saves the form through saveAndExit when the shared modified
 * flag is set; the yes/no and smiley choices live in the image views' tags.
 */
package com.galdavik.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.config2.Configuration2;
import com.galdavik.config2.DialogUtils;
import com.galdavik.config2.LegacyConfiguration;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Job;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.service.GPSController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the customer's signature and the configured extra fields are captured for a place or a job.
 */
public class SignatureCaptureActivity extends TextWatcherActivity implements DialogInterface.OnClickListener {
	/**
	 * Holds the id of the found job once applyLanguage has run; it goes to the product counters,
	 * and the planning overview receives it under "jobsId" because that putExtra comes after the
	 * one copied from the intent.
	 */
	String listType = null;
	/**
	 * The image tag of each of these two boxes holds R.drawable.yes or R.drawable.no, and that tag
	 * is the selection state that onClick, isCustomerPresent and isCustomerAbsent read.
	 */
	private ImageView yesCheckBox;
	private ImageView noCheckBox;
	/**
	 * For treatment code 450 its enabled state follows the back button's active state in
	 * updateBackButtonState.
	 */
	private ImageView stopPlaceIcon;
	/**
	 * Comes from the "treatment_code" extra and defaults to 0; only 450 and 445 change what back
	 * does, and only 450 changes the back button's look.
	 */
	private int treatmentCode;
	/**
	 * Loaded in onCreate and loaded again in onResume; findJob looks jobs up inside this object,
	 * so editing a found job edits this place's list.
	 */
	private Place stopPlace;
	/**
	 * Set by text edits, answer and smiley taps and validateDynamicFields, and overwritten by the
	 * pad's result; saveAndExit writes to the database only while it is true.
	 */
	private boolean modified;
	/**
	 * 0 means no rating, 1 low, 2 medium and 3 high; it is stored as the place's item count or the
	 * job's count.
	 */
	private int smileyRating;
	private Bitmap signatureBitMap;
	/**
	 * Shown while saveAndExit saves on its worker thread; onDestroy dismisses it if it is still
	 * showing.
	 */
	private ProgressDialog progressDialog11;
	private ImageView signatureImage;
	private TextView signatureTextview;
	private TextView customerPesentText;
	/**
	 * Only the exact value "place" selects place handling; most branches treat any other value as
	 * a job, but copyFormToModel writes job fields only for the exact value "job".
	 */
	private String entityType;
	private ScrollView scrollView;

	/**
	 * YES and NO are the two customer-present boxes; NA means neither box is ticked.
	 */
	public enum Answer { YES, NO, NA}
    /**
     * These tag strings are put on field views by applyVisibility and compared in
     * validateDynamicFields; a field with no tag is never treated as mandatory.
     */
    private String mandatoryMode = "MODE_MANDATORY";
    private String optionalMode = "MODE_OPTIONAL";
    // Visibility modes of the dynamic fields.
    private final int modeMandatory = 2;
    private final int modeOptional = 1;
    private final int modeHidden = 0;
    
    /**
     * Works out the signature area's mode. For a place it is 2 when the signature helper exists
     * and isFirstMode(2) holds, and otherwise the light mode of scanHelper. For a job it is 1 when
     * the helper exists and isSecondMode(2) holds, and otherwise the light mode. For example, a
     * job whose helper passes isSecondMode(2) gets 1, so the signature area shows as optional.
     * scanHelper must be non-null whenever the light mode is read; findViews makes sure of that by
     * returning early when it is null.
     */
    public int resolveVisibilityMode(LegacyConfiguration signatureHelper, Configuration2 scanHelper) {
        int visibilityMode = 0;
        if (entityType.equals("place")) {
            if (signatureHelper != null && signatureHelper.isFirstMode(2)) {
                visibilityMode = 2;
            } else {
                visibilityMode = scanHelper.getLightMode();
            }
        } else if (signatureHelper == null || !signatureHelper.isSecondMode(2)) {
            visibilityMode = scanHelper.getLightMode();
        } else {
            visibilityMode = 1;
        }
        
       return visibilityMode;
    }
	
	/**
	 * Added in onCreate to the remark, name and email fields, so that any finished edit in them
	 * marks the form as changed.
	 */
	private TextWatcher textChangeWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
			modified = true;
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
	};
	
	/**
	 * Adds the change in length since the last edit to savedCount; with lastTextLength 4 and a new
	 * text of 6 characters it adds 2. It then refreshes the back button for the current treatment
	 * code.
	 */
	@Override
	protected void onTextEdited(Editable s, View v) {
		savedCount+=s.length()-lastTextLength;
		updateBackButtonState(treatmentCode);
	}

	private final String logTag = "SignatureCaptureAct";
	/**
	 * Saves the place, and the current job if any, in the local database for the trip.
	 */

	private void saveSignatureData() {
		// updates always ends up holding just this one place; jobs holds nothing for a place, or
		// the single found job.
		List<Place> updates = new ArrayList<Place>();
		List<Job> jobs = new ArrayList<Job>();
		// For a place, only the place is marked for update and its signature list is set empty.
		// For a job, the place stays EXISTING and only the found job is sent, marked UPDATE.
		if (entityType.equals("place") && stopPlace != null) {
			stopPlace.setItemStatus(ItemFilter.UPDATE.toString());
		}else {
			stopPlace.setItemStatus(ItemFilter.EXISTING.toString());
			Job tempJobs = findJob(stopPlace);
			jobs.add(tempJobs);
			tempJobs.setJobType(ItemFilter.UPDATE.toString());
		}
		// The products are cleared on the in-memory place; onResume replaces it with a fresh copy
		// from the database. The missing-field list of validateDynamicFields is kept: the stop
		// check reads it.
		stopPlace.setPlaceProductsList(null);
		// The list becomes the place's signature list, so for a job only that job is sent with the
		// place.
		stopPlace.setSignatureList(jobs);
		updates.add(stopPlace);
		// The trip id comes from the "TripID" extra. The call runs on saveAndExit's worker thread,
		// after copyFormToModel has written the form into the place.
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(getBaseContext());
		dbHelp.applyPlaceList(this.getIntent().getStringExtra("TripID"), updates);
	}

	/**
	 * Takes the signature path from the place or from the found job and decodes that file. Only
	 * when decoding gives a bitmap does it hide the hint text and show a copy scaled to 283 by 75
	 * pixels.
	 */
	private void showSignatureImage() {
		Log.d(logTag, "Place with ID=" + stopPlace.getPlaceId() + " and place name=" + stopPlace.getPlaceDisplay() + " has signature path="+ stopPlace.getOrderNumber());
		
		TextView tv = (TextView) findViewById(R.id.signatureTextview);
		
		String decodableString = null;
		if(entityType.equals("place")){
			decodableString = stopPlace.getOrderNumber();
			 signatureBitMap = BitmapFactory.decodeFile(decodableString);
		}else{
			// When no job is found nothing is decoded, and signatureBitMap keeps whatever bitmap
			// it held before.
			Job jobs = findJob(stopPlace);
			if(jobs!=null){
			    decodableString = jobs.getCode();
			    signatureBitMap = BitmapFactory.decodeFile(decodableString);
			}
		}
		if (signatureBitMap != null) {
			Log.d(logTag, "Decoded bitmap is NOT null.");
			tv.setVisibility(View.GONE);
			// Scale the bitmap to the size of the signature box.
			Bitmap scaled = Bitmap.createScaledBitmap(signatureBitMap, 283, 75, true);
			signatureImage.setImageBitmap(scaled);
		}
	}

	/**
	 * Finds the job of the place that matches the "jobsId" extra.
	 * 
	 * @param item the place holding the jobs
	 * @return the matching job, a new job with that id if none matches, or null without a "jobsId" extra
	 */
	private Job findJob(Place item) {
		List<Job> jobs = item.getSignatures();
		// The probe job carries only the id; when no job in the list matches, the probe itself is
		// returned, and it is not added to the place's list.
		Job placeObj = new Job();
		if (this.getIntent().getStringExtra("jobsId") != null) {
			placeObj.setJobId(this.getIntent().getStringExtra("jobsId"));
			// indexOf compares with Job.equals, so the probe finds a stored job only if that
			// equals method matches on the id.
			int index = jobs.indexOf(placeObj);
			if (index != -1) {
				placeObj = jobs.get(index);
			}
		} else {
			placeObj = null;
		}
		return placeObj;
	}

	
	/**
	 * Walks the view tree depth first, going into every nested ViewGroup, and gives each EditText
	 * it finds a focus listener. On gaining focus, the listener waits 500 ms and then smoothly
	 * scrolls the scroll view so that the field's top sits 10 pixels below the scroll position.
	 * getTop is measured inside the field's direct parent.
	 */
	private void attachFocusScroll(ViewGroup root) {
		for (int i = 0, children = root.getChildCount(); i < children; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				attachFocusScroll((ViewGroup) child);
			} else if (child instanceof EditText) {
				child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(final View view, boolean hasFocus) {
						if (!hasFocus) {
							return;
						}
						
						view.postDelayed(new Runnable() {
							@Override
							public void run() {
								
								  scrollView.smoothScrollTo(0, view.getTop( )-10); 
							}
						}, 500);
					}
				});
			}
		}
	}
	
	/**
	 * Measuring with UNSPECIFIED specs makes the field report its natural height for its current
	 * text and hint, and that height is then fixed on it; onCreate calls this before any layout
	 * pass.
	 */
	private void fitEditTextHeight(EditText editText) {
		editText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		editText.setHeight(editText.getMeasuredHeight());
	}

	/**
	 * Sets the images and tags of both boxes for the answer. Then it stores the answer on the
	 * place, or on the found job when handling a job, where a job that is not found is skipped.
	 * Finally it marks the form as changed. populateFields reads the same answer back on the next
	 * load.
	 */
	private void applyAnswer(Answer answer) {
		switch (answer) {
		case NO:
			((ImageView) findViewById(R.id.yesChckBox)).setImageResource(R.drawable.no);
			((ImageView) findViewById(R.id.noChckBox)).setImageResource(R.drawable.yes);
			yesCheckBox.setTag(R.drawable.no);
			noCheckBox.setTag(R.drawable.yes);
			break;
		case YES:
			((ImageView) findViewById(R.id.yesChckBox)).setImageResource(R.drawable.yes);
			((ImageView) findViewById(R.id.noChckBox)).setImageResource(R.drawable.no);
			yesCheckBox.setTag(R.drawable.yes);
			noCheckBox.setTag(R.drawable.no);
			break;
		case NA:
			((ImageView) findViewById(R.id.yesChckBox)).setImageResource(R.drawable.no);
			((ImageView) findViewById(R.id.noChckBox)).setImageResource(R.drawable.no);
			yesCheckBox.setTag(R.drawable.no);
			noCheckBox.setTag(R.drawable.no);
			break;
		}
		
		if (entityType.equals("place") && stopPlace != null) {
			stopPlace.setSignatureMode(answer);
		}else {
			Job tempJobs = findJob(stopPlace);
			if(tempJobs!=null){
				tempJobs.setCaptureState(answer);
			}
		}
		modified = true;
	}

	/**
	 * Counts the job's products that getScanned flags but whose scan status is none of SCANNED,
	 * MANUAL or MANUAL_CHECK_OFF. Each match overwrites the message, so the message names the last
	 * such product, with the job's vehicle id as the level name. For example, two such products
	 * give a count of 2 and a message about the second. The job message and the count go in the
	 * job slots of showPlaceMessage, and the method returns the negation of what that call
	 * returns.
	 */
	private boolean validateJobProducts(Job item) {
		String toastMessage = "";
		int mcoCount = 0;
		if(item.getItems()!=null && !item.getItems().isEmpty()){
			for(Product2 p : item.getItems()){
				if(p.getScanned()){
					Log.i(IntentKeys.LOG_TAG, "Product found with MCO tag ProductName : "+p.getProductName());
					if (p.getScanStatus() != ScanStatus.SCANNED
							&& p.getScanStatus() != ScanStatus.MANUAL
							&& p.getScanStatus() != ScanStatus.MANUAL_CHECK_OFF) {
						toastMessage = getResources().getString(R.string.mco_tag_message)
								.replace("[[PRODUCTNAME]]", p.getProductName() + "")
								.replace("[[LEVELNAME]]", item.getVehicleId() + "");
						Log.i(IntentKeys.LOG_TAG, "Product Not Checked off (SCANNED/MANUAL/MANUAL_CHECK_OFF) : " + p.getProductName());
						mcoCount++;
					}
				}
			}
		}
		return !showPlaceMessage(toastMessage, "", 0, mcoCount);
		
	}

	/**
	 * Stops at the first job that fails, so only that job's products get checked and reported; an
	 * empty list passes.
	 */
	private boolean validateAllJobs(ArrayList<Job> items) {


		for (Job item : items) {
			if (!validateJobProducts(item)) {
				return false;
			}
		}
			
		return true;
	}

	/**
	 * When modified is true, shows a progress dialog that cannot be cancelled and runs saveAll on
	 * a new thread, waiting 500 ms after it. The finally block dismisses the dialog and then
	 * finishes or goes home, so the screen is left even if the sleep is interrupted. With nothing
	 * modified it leaves at once without touching the database. isBackPressed picks finish() for
	 * back and goHome() for the home icon.
	 */
	private void saveAndExit(final boolean isBackPressed) {
		if(modified) {
			progressDialog11 = new ProgressDialog(SignatureCaptureActivity.this);
			progressDialog11.setMessage(getResources().getString(R.string.Saving));
			progressDialog11.setCancelable(false);
			progressDialog11.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						saveAll();
						sleep(500);
					} catch (InterruptedException e) {
						Log.e(logTag, Log.getStackTraceString(e));
						LogUtility.writeLogToFile(LogType.EXCEPTION, logTag,"showProgressDialogAndPerformBackOperation(final boolean isBackPressed)", "InterruptedException - "+e.getMessage());
					} finally {
						progressDialog11.dismiss();
						if (isBackPressed) {
							finish();
						}else{
							goHome();
						}
					}
				}
			};
			thread.start();
		}else{
			// Nothing was modified, so there is nothing to save.
			if (isBackPressed) {
				finish();
			}else{
				goHome();
			}
		}
	}

	/**
	 * Only treatment code 450 is handled. There the back button is active, and the home icon
	 * enabled, exactly when the place has a signature path. It reads the place's path in both
	 * place and job mode. Any other code leaves both views as they are and returns false.
	 */
	private boolean updateBackButtonState(int treatmentCode) {
		Button backBtn=(Button) findViewById(R.id.BackButton);
		boolean backBtnState = false;
		switch (treatmentCode) {
		case 450:// if not signed
			if (stopPlace.getOrderNumber() != null) {
				backBtn.setBackgroundResource(R.drawable.activebtn);
				stopPlaceIcon.setEnabled(true);
				backBtnState = true;
			}else {
				backBtn.setBackgroundResource(R.drawable.inactive);
				stopPlaceIcon.setEnabled(false);
			}
			break;
		}
		return backBtnState;

	}

	/**
	 * Works like validateJobProducts over the place's own products, naming the place's display
	 * text as the level. Its message and count go in the place slots of showPlaceMessage.
	 */
	private boolean validateStopProducts (Place item) {
		int mcoCount = 0;
		String toastMessage =  "";
		if(item.getPlaceProducts()!=null && !item.getPlaceProducts().isEmpty()){
			for(Product2 p : item.getPlaceProducts()){
				if(p.getScanned()){
					Log.i(IntentKeys.LOG_TAG, "Product found with MCO tag ProductName : "+p.getProductName());
					if (p.getScanStatus() != ScanStatus.SCANNED
							&& p.getScanStatus() != ScanStatus.MANUAL
							&& p.getScanStatus() != ScanStatus.MANUAL_CHECK_OFF) {
						toastMessage = getResources().getString(R.string.mco_tag_message)
								.replace("[[PRODUCTNAME]]", p.getProductName() + "")
								.replace("[[LEVELNAME]]", item.getPlaceDisplay() + "");
						Log.i(IntentKeys.LOG_TAG, "Product Not Checked off (SCANNED/MANUAL/MANUAL_CHECK_OFF) : " + p.getProductName());
						mcoCount++;
					}
				}
			}
		}
		return !showPlaceMessage("", toastMessage, mcoCount, 0);
	}

	/**
	 * First clears all three smileys, then toggles the tapped one. Tapping the one already
	 * selected sets the rating to 0; tapping another selects it. For example, with rating 2,
	 * tapping low gives rating 1, and tapping low again leaves all three unticked with rating 0.
	 */
	private void selectSmiley(int smiyId) {
		
		ImageView high =  (ImageView) findViewById(R.id.highChckBox);
		ImageView low = (ImageView) findViewById(R.id.lowSmileyChckBox);
		ImageView medium = (ImageView) findViewById(R.id.mediumSmileyChckBox);
		
		low.setImageResource(R.drawable.no);
		low.setTag(R.drawable.no);
		medium.setImageResource(R.drawable.no);
		medium.setTag(R.drawable.no);
		high.setImageResource(R.drawable.no);
		high.setTag(R.drawable.no);
				
		switch (smiyId) {
			case R.id.lowSmileyChckBox:
				if (smileyRating == 1) {
					smileyRating = 0;
					low.setTag(R.drawable.no);
				}else{
					low.setImageResource(R.drawable.yes);
					low.setTag(R.drawable.yes);
					smileyRating = 1;
				}
				break;
			case R.id.mediumSmileyChckBox:
				if (smileyRating == 2) {
					smileyRating = 0;
					medium.setTag(R.drawable.no);
				}else{
					medium.setImageResource(R.drawable.yes);
					medium.setTag(R.drawable.yes);
					smileyRating = 2;
				}
				break;
			case R.id.highChckBox:
				if (smileyRating == 3) {
					smileyRating = 0;
					high.setTag(R.drawable.no);
				}else {
					high.setImageResource(R.drawable.yes);
					high.setTag(R.drawable.yes);
					smileyRating = 3;
				}
				break;
		}
		modified = true;
	}

	/**
	 * Fills the form from the place or the job.
	 */
	private void populateFields() {
		ImageView high =  (ImageView) findViewById(R.id.highChckBox);
		ImageView low = (ImageView) findViewById(R.id.lowSmileyChckBox);
		ImageView medium = (ImageView) findViewById(R.id.mediumSmileyChckBox);
		EditText disclaimerEditText = (EditText) findViewById(R.id.remarkAddEdtTxt);
		EditText customerName = (EditText) findViewById(R.id.nameEdtTxt);
		EditText emailAddress = (EditText) findViewById(R.id.emailAddEdtTxt);
		Answer answerTag = Answer.NA;
		if (entityType.equals("place") && stopPlace != null) {
			if (stopPlace.getPlaceComment() != null) {
				disclaimerEditText.setText(stopPlace.getPlaceComment());
			}
			if (stopPlace.getPlaceAddress() != null) {
				emailAddress.setText(stopPlace.getPlaceAddress());
			}

			if (stopPlace.getPlaceName() != null && stopPlace.getPlaceName().length()>0) {
				customerName.setText(stopPlace.getPlaceName());
			}
			// The box is only ever ticked here, so a false flag leaves it in its layout state.
			if(stopPlace.isComplete()){
				disclaimerCheckBox.setChecked(stopPlace.isComplete());
			}
			if(stopPlace.getReference() != null && stopPlace.getReference().length()>0){
				extraInfoEditText.setText(stopPlace.getReference());
			}
			smileyRating = stopPlace.getItemCount();
			answerTag = stopPlace.getSignatureMode();
		}else {
			Job tempJobs = findJob(stopPlace);
			if(tempJobs != null){
				if (tempJobs.getTitle() != null) {
					disclaimerEditText.setText(tempJobs.getTitle());
				}
				if (tempJobs.getSignature() != null) {
					emailAddress.setText(tempJobs.getSignature());
				}
				if (tempJobs.getNotes() != null && tempJobs.getNotes().length()>0) {
					customerName.setText(tempJobs.getNotes());
				}
				if(tempJobs.isCancelled()){
					disclaimerCheckBox.setChecked(tempJobs.isCancelled());
				}
				if(tempJobs.getCustomerName() != null && tempJobs.getCustomerName().length()>0){
					extraInfoEditText.setText(tempJobs.getCustomerName());
				}
				smileyRating = tempJobs.getCount();
				answerTag = tempJobs.getCaptureState();
			}
		}
										
		yesCheckBox.setImageResource(R.drawable.no);
		noCheckBox.setImageResource(R.drawable.no);
		// A stored answer of null is shown as neither box ticked.
		if(answerTag == null) {
			answerTag = Answer.NA;
		}
		switch (answerTag) {
			case NO:
				yesCheckBox.setImageResource(R.drawable.no);
				noCheckBox.setImageResource(R.drawable.yes);
				yesCheckBox.setTag(R.drawable.no);
				noCheckBox.setTag(R.drawable.yes);
				break;
			case YES:
				yesCheckBox.setImageResource(R.drawable.yes);
				noCheckBox.setImageResource(R.drawable.no);
				yesCheckBox.setTag(R.drawable.yes);
				noCheckBox.setTag(R.drawable.no);
				break;
			case NA:
				yesCheckBox.setImageResource(R.drawable.no);
				noCheckBox.setImageResource(R.drawable.no);
				yesCheckBox.setTag(R.drawable.no);
				noCheckBox.setTag(R.drawable.no);
				break;
		}
		high.setImageResource(R.drawable.no);
		high.setTag(R.drawable.no);
		low.setImageResource(R.drawable.no);
		low.setTag(R.drawable.no);
		medium.setImageResource(R.drawable.no);
		medium.setTag(R.drawable.no);
		// A rating outside 0 to 3 leaves all three smileys unticked.
		switch (smileyRating) {
			case 0: Log.d(logTag, "No action required for this case");break;
			case 1: 
				low.setImageResource(R.drawable.yes);
				low.setTag(R.drawable.yes);break;
			case 2: 
				medium.setImageResource(R.drawable.yes);
				medium.setTag(R.drawable.yes);break;
			case 3: 
				high.setImageResource(R.drawable.yes);
				high.setTag(R.drawable.yes);break;
		}
	}
	
	/**
	 * Sends the place name, the job name, the current signature path as IMAGEPATH and the entity
	 * id to the pad. In job mode, a job that is not found means neither IMAGEPATH nor entityID is
	 * sent. Request code 7422 is the one onActivityResult checks for.
	 */
	private void openSignaturePad(){
		Intent intent = new Intent(getApplicationContext(), SignaturePopUpActivity.class);
		String placeName = this.getIntent().getStringExtra("PlaceName");
		String jobName = this.getIntent().getStringExtra("job_name");
		intent.putExtra("PLACE_NAME", placeName);
		intent.putExtra("job_name", jobName);
		if(entityType.equals("place")){
			intent.putExtra("IMAGEPATH", stopPlace.getOrderNumber());
			intent.putExtra("entityID", this.getIntent().getStringExtra("PlaceID"));
		}else {
			Job tempJobs = findJob(stopPlace);
			if(tempJobs!=null){
				intent.putExtra("IMAGEPATH", tempJobs.getCode());
				intent.putExtra("entityID", this.getIntent().getStringExtra("jobsId"));
			}
		}

		// The signature path comes back in onActivityResult().
		startActivityForResult(intent, 7422);
	}
	
    /**
     * Needs mounted external storage; without it, it only shows a toast. In job mode, a job whose
     * status is high security and which has no signature path yet first gets a confirm dialog. In
     * place mode, the same check applies only when the place's helper exists and blocking is not
     * enabled. That dialog's listener is this activity, whose dialog onClick opens the pad, and
     * every other case opens it directly.
     */
    private void captureSignature(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Job tempJobs = null;
            if(this.getIntent().getStringExtra("jobsId")!=null){
                 tempJobs = findJob(stopPlace);
                if(tempJobs.getStatus()!=null){
                    if(tempJobs.getStatus().isSecurityHigh() && Utility.isBlank(tempJobs.getCode())){
                        String msg = DialogUtils.getSecurityLevel3Text(this, tempJobs.getStatus().getSecurityLevel());
                        DialogUtils.showConfirmDialog(this, msg, this);
                        return;
                    }
                }
            } else {
                if(stopPlace.getSignatureHelper()!=null && !stopPlace.getSignatureHelper().isBlockingEnabled()){
                    if(stopPlace.getSignatureHelper().isSecurityHigh() && Utility.isBlank(stopPlace.getOrderNumber())){
                        String msg = DialogUtils.getSecurityLevel3Text(this, stopPlace.getSignatureHelper().getSecurityLevel());
                        DialogUtils.showConfirmDialog(this, msg, this);
                        return;
                    }
                }
            }
            openSignaturePad();
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Copies the place, trip and job extras on to the planning overview. CALL_FROM_QP is passed
	 * only when it is present and true.
	 */
	private void openPlanningOverview() {
		Intent intent = new Intent(this, PlanningOverviewForSignatureActivity.class);
		intent.putExtra("PlaceName",this.getIntent().getStringExtra("PlaceName"));
		intent.putExtra("PlaceID",this.getIntent().getStringExtra("PlaceID"));
		intent.putExtra("jobsId",this.getIntent().getStringExtra("jobsId"));
		intent.putExtra("TripID",this.getIntent().getStringExtra("TripID"));
		intent.putExtra("ENTITY_TYPE", entityType);
		intent.putExtra("job_name",this.getIntent().getStringExtra("job_name"));
		intent.putExtra("jobsId", listType);
		if (this.getIntent().hasExtra("CALL_FROM_QP") && this.getIntent().getBooleanExtra("CALL_FROM_QP", false)) {
			intent.putExtra("CALL_FROM_QP", true);
		}	
		startActivity(intent);
	}

	/**
	 * The form is copied into the model before saving, so the place written to the database holds
	 * the current field values; it runs on saveAndExit's worker thread.
	 */
	private void saveAll() {
		copyFormToModel();
		saveSignatureData();
	}

	/**
	 * Set form fields to model.
	 */
	private void copyFormToModel() {
		EditText disclaimerEditText = (EditText) findViewById(R.id.remarkAddEdtTxt);
		EditText customerName = (EditText) findViewById(R.id.nameEdtTxt);
		EditText emailAddress = (EditText) findViewById(R.id.emailAddEdtTxt);
		if (entityType.equals("place") && stopPlace != null) {
			if (!disclaimerEditText.getText().toString().trim().equals(stopPlace.getPlaceComment())) {	
				stopPlace.setPlaceComment(disclaimerEditText.getText().toString().trim());	
			}
			stopPlace.setPlaceAddress(emailAddress.getText().toString().trim());
			stopPlace.setPlaceName(customerName.getText().toString().trim());
			stopPlace.setItemCount(smileyRating);
			stopPlace.setComplete(disclaimerCheckBox.isChecked());
			stopPlace.setReference(extraInfoEditText.getText().toString().trim());
		}else if (entityType.equals("job")) {
			Job tempJobs = findJob(stopPlace);
			if(tempJobs != null){
				String title = tempJobs.getTitle();
				tempJobs.setTitle(disclaimerEditText.getText().toString().trim());
				tempJobs.setSignature(emailAddress.getText().toString().trim());
				tempJobs.setNotes(customerName.getText().toString().trim());
				tempJobs.setCount(smileyRating);
				tempJobs.setCancelled(disclaimerCheckBox.isChecked());
				tempJobs.setCustomerName(extraInfoEditText.getText().toString().trim());
			}
		}
	}

	/**
	 * Stores the signature path and the current position returned by the signature pad.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pIntent) {
		super.onActivityResult(requestCode, resultCode, pIntent);
		NumericRange lastPoint = GPSController.getInstance().getCoordinates();
		Double latitude =  lastPoint.getMin();
		Double longitude = lastPoint.getMax();
		if (requestCode == 7422 && resultCode == RESULT_OK) {
			String signaturePath = (String) pIntent.getExtras().get("SignaturePath");
			if (entityType.equals("place")) {
				stopPlace.setOrderNumber(signaturePath);
				stopPlace.setWeight(latitude);
				stopPlace.setVolume(longitude);
				Log.d(logTag,"PLACE Lat :" +latitude+" Long :" +longitude);
				DatabaseHelper.getInstance(getApplicationContext()).updatePlace(stopPlace);
			}else {
				Job tempJobs = findJob(stopPlace);
				if(tempJobs!=null){
					DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
					tempJobs.setCode(signaturePath);
					tempJobs.setLatitude(latitude);
					tempJobs.setLongitude(longitude);
					Log.d(logTag,"JOB Lat :" +latitude+" Long :" +longitude);
					if(Utility.isBlank(signaturePath)){
						if(!DialogUtils.shouldBlock(stopPlace.getSignatureHelper(), tempJobs.getStatus())){
							stopPlace.addDocument(tempJobs);
						}
					}else {
						stopPlace.removeDocument(tempJobs);
					}
					dbHelper.updatePlace(stopPlace);
				}
			}
			modified = pIntent.getExtras().getBoolean("IS_SIGNATURE_CAPTURED");
			// Redraws the screen so that the new signature image shows.
			applyLanguage();
		}
	}	
	
	/**
	 * Mode 0 hides the view and sets no tag, so validateDynamicFields skips it. Mode 1 shows it
	 * tagged optional. Mode 2 shows it tagged mandatory and marks it with an asterisk. Any other
	 * value leaves the view untouched.
	 */
	public void applyVisibility(View view, int visibilityMode) {
        switch (visibilityMode) {
            case 0:
                view.setVisibility(View.GONE);
                break;
            case 1:
                view.setVisibility(View.VISIBLE);
                view.setTag(optionalMode);
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                view.setTag(mandatoryMode);
                setMandatoryMark(view);
                break;
            default:
                break;
        }
    }
	
	/**
	 * Collects a label for each mandatory field left empty, and checks the signature only when
	 * showErrors is false. With showErrors it shows a generic dialog for two or more missing
	 * fields, a dialog naming the field for exactly one, and otherwise goes on to
	 * captureSignature. For example, an empty mandatory name plus an unrated mandatory smiley
	 * gives two labels and the generic dialog. The list is stored on the place's labels or the
	 * job's tags, and the form is marked as changed; the result is true when anything is missing.
	 */
	public boolean validateDynamicFields(boolean showErrors) {
	    ArrayList<String> fieldList = new ArrayList<String>();
	    if(nameEditText.getTag()!=null && nameEditText.getTag().equals(mandatoryMode) && TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
	        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", " Field Validation Error :  " + nameEditText.getHint());
	        fieldList.add(nameEditText.getHint()+"");
        }
	    if(emailEditText.getTag()!=null && emailEditText.getTag().equals(mandatoryMode) && TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
            fieldList.add(emailEditText.getHint()+"");
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error :  " + emailEditText.getHint());
        }
        if(extraInfoEditText.getTag()!=null && extraInfoEditText.getTag().equals(mandatoryMode) && TextUtils.isEmpty(extraInfoEditText.getText().toString().trim())) {
            fieldList.add(extraInfoEditText.getHint()+"");
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error :  " + extraInfoEditText.getHint());
        }
        if(disclaimerLayout.getTag()!=null && disclaimerLayout.getTag().equals(mandatoryMode) && !disclaimerCheckBox.isChecked()) {
            // The label is the disclaimer text, or the URL when the text is empty; when both are
            // empty nothing is added, although the error is still logged.
            if(!TextUtils.isEmpty(disclaimerText.getText())) {
                fieldList.add(""+disclaimerText.getText());
            } else if(!TextUtils.isEmpty(disclaimerUrl.getText())) {
                fieldList.add(""+disclaimerUrl.getText());
            }
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error txtDisclaimerText/txtDisclaimerURL :  "+disclaimerText.getText()+" : "+disclaimerUrl.getText());
        }
        if(checkBoxLayout.getTag()!=null && checkBoxLayout.getTag().equals(mandatoryMode) && !isCustomerPresent()) {
            fieldList.add(""+getString(R.string.Customer_Was_Present));
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error :  "+getString(R.string.Customer_Was_Present));
        }
        if(remarkEditText.getTag()!=null && remarkEditText.getTag().equals(mandatoryMode) && TextUtils.isEmpty(remarkEditText.getText().toString().trim())) {
            fieldList.add(""+remarkEditText.getHint());
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error :  "+remarkEditText.getHint());
        }
        if(smileyLayout.getTag()!=null && smileyLayout.getTag().equals(mandatoryMode) && !hasSmileyRating()){
            fieldList.add("Customer rating");
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error :  Customer rating");
        }
        if(!showErrors && gestureLayout.getTag()!=null && gestureLayout.getTag().equals(mandatoryMode) && !hasSignatureBitmap()){
            fieldList.add(""+signatureTextview.getHint());
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Error :  "+signatureTextview.getHint());
        }
        
        if(showErrors) {
            if(fieldList.size()>1){
                String message = getString(R.string.please_enter_mandatory_fields);
                DialogUtils.showNegativeDialog(this, message, this);
            } else if(fieldList.size()==1){
                String message = getString(R.string.It_is_mandatory)+" \"" + fieldList.get(0)+"\"";
                DialogUtils.showNegativeDialog(this, message, this);
            } else {
                captureSignature();
            }
        }
        // A ticked "no" box empties the list after any dialog has been shown, so nothing is stored
        // as missing and the method returns false.
        if(isCustomerAbsent()) {
            fieldList = new ArrayList<String>();
            LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "checkDynamicConfiguration()", "Field Validation Customer not present");
        }

        if(entityType.equals("place")){ // Place Level
            stopPlace.setLabels(fieldList);
        } else{ // Job Level
            Job tempJobs = findJob(stopPlace);
            if(tempJobs!=null){
                tempJobs.setTags(fieldList);
            }
        }
        modified = true;
	    return fieldList.size()>=1;
	}
	
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		TextView PlaceTitle = (TextView)findViewById(R.id.PlaceTitle); 
		TextView PlaceActivity = (TextView)findViewById(R.id.PlaceActivity);
		TextView PlaceDate = (TextView)findViewById(R.id.PlaceDate);
		stopPlaceIcon = (ImageView)findViewById(R.id.stopPlaceHomeicon);
		Button backBtn=(Button) findViewById(R.id.BackButton);
		TextView PlaceComments = (TextView)findViewById(R.id.PlaceComments);
		signatureImage=(ImageView) findViewById(R.id.signatureImage);
		// This local shares the field's name and view id, so it refers to the same view as the
		// field.
		TextView signatureTextview = (TextView) findViewById(R.id.signatureTextview);
		backBtn.setOnClickListener(this);
		stopPlaceIcon.setOnClickListener(this);
		signatureImage.setOnClickListener(this);
		if (entityType.equals("place") && stopPlace != null) {
			if (stopPlace.getComment().contains("||~||")) {
				String nosInfo = stopPlace.getComment();
				nosInfo = nosInfo.replace("||~||", "");
				PlaceComments.setText(Utility.stripHtmlTags(nosInfo));
			}else{
				PlaceComments.setText(Utility.stripHtmlTags(stopPlace.getComment()));
			}
			
			
			PlaceTitle.setText(stopPlace.getPlaceDisplay());

			PlaceActivity.setText(stopPlace.getPlaceNumber());

			final String[] mArrivalDate=Utility.parseArrivalDate2(stopPlace.getArrivalTime());
			PlaceDate.setText(mArrivalDate[2] + " " + mArrivalDate[0] + " " + mArrivalDate[3] + " - " + mArrivalDate[1]);
			if (stopPlace.getOrderNumber() != null) {
				showSignatureImage();
			}else{
				signatureImage.setImageBitmap(null);
				signatureTextview.setVisibility(View.VISIBLE);
			}
		}else {
			Job tempJobs = findJob(stopPlace);
			if(tempJobs!=null){
				listType = tempJobs.getJobId();
				PlaceComments.setText(Utility.stripHtmlTags(tempJobs.getDriverId()));
				if(tempJobs.getJobId().equals(TaskStatus.PRODUCTS_WITH_NO_JOBS.toString())){
					PlaceTitle.setText(R.string.View_Products);
				}else {
					PlaceTitle.setText(tempJobs.getVehicleId());
				}
				if (tempJobs.getCode() == null) {
					signatureImage.setImageBitmap(null);
					signatureTextview.setVisibility(View.VISIBLE);
				} else {
					showSignatureImage();
				}
			}
		}
		// Refreshes the back button, then the three product counters for the place, filtered by
		// listType.
		updateBackButtonState(treatmentCode);
		TextView getProductCountView = (TextView)findViewById(R.id.newlyAddedCountTextView);
		TextView getNewlyAddedView = (TextView)findViewById(R.id.unscannedCountTextView);
		TextView getScannedCountView = (TextView)findViewById(R.id.scannedCountTextView);
		Utility.updateProductCounters(stopPlace, listType, getProductCountView, getNewlyAddedView, getScannedCountView);
	}

	@Override
	public void onBackPressed() {
        validateDynamicFields(false);
	    if(treatmentCode==450||treatmentCode==445) {
            boolean isSignCaptured = !Utility.isBlank(stopPlace.getOrderNumber());
            if(treatmentCode==450 && !updateBackButtonState(treatmentCode)){
                Toast.makeText(getApplicationContext(), R.string.signature_entry_mandatory_msg, Toast.LENGTH_SHORT).show();
                LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity ", "onBackPressed()", "Back functionality disabled due to treatment code "+treatmentCode);
                return;
            }
            
            Intent intent = new Intent();
            intent.putExtra("que_path_result_status", isSignCaptured);
            setResult(RESULT_OK, intent);
        }
		saveAndExit(true);
	}
	
	/**
	 * Adds a red asterisk to the hint or text of the view with the given id, or for the smiley
	 * area shows a separate star view. A view with an empty hint or text gets nothing, and the
	 * summary layout has no case. Each call appends one more asterisk; findViews makes one call
	 * per field from onCreate.
	 */
	public void setMandatoryMark(View view) {
        switch (view.getId()){
            case R.id.remarkAddEdtTxt:
                if(!TextUtils.isEmpty(remarkEditText.getHint())) {
                    String hint=remarkEditText.getHint().toString();
                    remarkEditText.setHint(withRedAsterisk(hint));
                }
                break;
            case R.id.checkBoxRL:
                if(!TextUtils.isEmpty(customerPesentText.getText())) {
                    String string=customerPesentText.getText().toString();
                    customerPesentText.setText(withRedAsterisk(string));
                }
                break;
            case R.id.smileyRL:
                TextView smilyStartText = (TextView) findViewById(R.id.smilyStart);
                smilyStartText.setVisibility(View.VISIBLE);
                break;
            case R.id.gestureRL:
                if(!TextUtils.isEmpty(signatureTextview.getHint())) {
                    String hintSignture=signatureTextview.getHint().toString();
                    signatureTextview.setHint(withRedAsterisk(hintSignture));
                }
                break;
            case R.id.extraInfoEdtTxt:
                if(!TextUtils.isEmpty(extraInfoEditText.getHint())) {
                    String extraInfoEdtTxt=extraInfoEditText.getHint().toString();
                    extraInfoEditText.setHint(withRedAsterisk(extraInfoEdtTxt));
                }
                break;
            case R.id.nameEdtTxt:
                if(!TextUtils.isEmpty(nameEditText.getHint())) {
                    String name=nameEditText.getHint().toString();
                    nameEditText.setHint(withRedAsterisk(name));
                }
                break;
            case R.id.emailAddEdtTxt:
                if(!TextUtils.isEmpty(emailEditText.getHint())) {
                    String mail=emailEditText.getHint().toString();
                    emailEditText.setHint(withRedAsterisk(mail));
                }
                break;
            case R.id.layoutDisclaimer:
                // The condition holds whenever the disclaimer text is visible, and only then is
                // the text marked; the URL is marked only when the text is hidden and the URL is
                // visible and not empty.
                if((disclaimerText.getVisibility()==View.VISIBLE && disclaimerUrl.getVisibility()==View.VISIBLE)|| (disclaimerText.getVisibility() == View.VISIBLE)) {
                    if(!TextUtils.isEmpty(disclaimerText.getText())) {
                        String displineText=disclaimerText.getText().toString();
                        disclaimerText.setText(withRedAsterisk(displineText));
                    }
                } else if(disclaimerUrl.getVisibility()==View.VISIBLE && !TextUtils.isEmpty(disclaimerUrl.getText())) {
                    String displineUrl=disclaimerUrl.getText().toString();
                    disclaimerUrl.setText(withRedAsterisk(displineUrl));
                }
                break;
        }
        
    }
	
	/**
	 * Appends "*" and colours only that last character red; "Name" becomes "Name*", with the span
	 * running from 4 to 5.
	 */
	private Spannable withRedAsterisk(String hintData){
        String text=hintData+"*";
        Spannable spannable = new SpannableString(text);
        int  asterisksStart = text.length() - 1;
        int asterisksEnd = text.length();
        spannable.setSpan(new ForegroundColorSpan(Color.RED), asterisksStart, asterisksEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
	
	
    /**
     * These views are assigned in findViews and stay null until it runs.
     */
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText extraInfoEditText;
    private EditText remarkEditText;
    private RelativeLayout disclaimerLayout;
    private TextView disclaimerText;
    private TextView disclaimerUrl;
    private CheckBox disclaimerCheckBox;
	private RelativeLayout gestureLayout;
	private RelativeLayout checkBoxLayout;
	/**
	 * True only when the "no" box's tag is the yes image, meaning the customer was not present.
	 * The tag must already hold an Integer, which onCreate sets before any click.
	 */
	public boolean isCustomerAbsent() {
		ImageView noCheckBox=(ImageView) findViewById(R.id.noChckBox);
		return ((Integer)noCheckBox.getTag()==R.drawable.yes);
	}
	
	/**
	 * True when any of the three smileys is tagged with something other than the no image;
	 * populateFields sets all three tags on creation.
	 */
	public boolean hasSmileyRating(){
	    ImageView high =  (ImageView) findViewById(R.id.highChckBox);
	    ImageView low = (ImageView) findViewById(R.id.lowSmileyChckBox);
	    ImageView medium = (ImageView) findViewById(R.id.mediumSmileyChckBox);
	    return ((Integer)high.getTag()!=R.drawable.no)||((Integer)low.getTag()!=R.drawable.no)||((Integer)medium.getTag()!=R.drawable.no);
    }
	
	/**
	 * Decodes the stored signature file on every call, so the result tells whether a readable
	 * image exists at that path; in job mode a job that is not found gives false.
	 */
	public boolean hasSignatureBitmap(){
	    Bitmap json;
	    String decodableString = null;
        if(entityType.equals("place")){
            decodableString = stopPlace.getOrderNumber();
            json = BitmapFactory.decodeFile(decodableString);
        }else{
            Job jobs = findJob(stopPlace);
            if(jobs == null)
                return false;
                
            decodableString = jobs.getCode();
            json = BitmapFactory.decodeFile(decodableString);
        }
        return json!=null;
    }
	
	private RelativeLayout layoutSummary;
	private RelativeLayout smileyLayout;
	/**
	 * True when either box is ticked, meaning the question was answered either way.
	 */
	public boolean isCustomerPresent() {
		ImageView noCheckBox=(ImageView) findViewById(R.id.noChckBox);
		ImageView yesCheckBox=(ImageView) findViewById(R.id.yesChckBox);
		return ((Integer)noCheckBox.getTag()!=R.drawable.no)||((Integer)yesCheckBox.getTag()!=R.drawable.no);
	}

    @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.dynamic_signature_layout);
		scrollView = (ScrollView) findViewById(R.id.ScrollView);
		scrollView.setSmoothScrollingEnabled(true);
		attachFocusScroll(scrollView);
		Intent retrunIntent = getIntent();

        treatmentCode = retrunIntent.getIntExtra("treatment_code", 0);
        final String placeID = retrunIntent.getStringExtra("PlaceID");
        String placeName = retrunIntent.getStringExtra("PlaceName");
		String jobName = retrunIntent.getStringExtra("job_name");
        entityType = retrunIntent.getStringExtra("ENTITY_TYPE");
        stopPlace = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeID);
        TextView stopPlaceText = (TextView)findViewById(R.id.StopPlaceText);
        stopPlaceText.setText(jobName != null ? (placeName + ", " + jobName) : placeName);
        stopPlaceText.setSelected(true);
        
        EditText disclaimerEditText = (EditText) findViewById(R.id.remarkAddEdtTxt);
        EditText customerName = (EditText) findViewById(R.id.nameEdtTxt);
        EditText emailAddress = (EditText) findViewById(R.id.emailAddEdtTxt);
		fitEditTextHeight(disclaimerEditText);
		fitEditTextHeight(customerName);
		fitEditTextHeight(emailAddress);
        disclaimerEditText.addTextChangedListener(textChangeWatcher);
        customerName.addTextChangedListener(textChangeWatcher);
        emailAddress.addTextChangedListener(textChangeWatcher);

        ImageView expandIcon = (ImageView)findViewById(R.id.expandIcon);
		expandIcon.setOnClickListener(this);
		resourceManager.add(ThrottledClicks.throttleClicks(expandIcon, this, 2000));

        yesCheckBox = (ImageView) findViewById(R.id.yesChckBox);
        yesCheckBox.setTag(R.drawable.no);
		noCheckBox = (ImageView) findViewById(R.id.noChckBox);
		noCheckBox.setTag(R.drawable.no);
        
        ImageView high =  (ImageView) findViewById(R.id.highChckBox);
        ImageView low = (ImageView) findViewById(R.id.lowSmileyChckBox);
        ImageView medium = (ImageView) findViewById(R.id.mediumSmileyChckBox);
        
        yesCheckBox.setOnClickListener(this);
        noCheckBox.setOnClickListener(this);
        high.setOnClickListener(this);
        low.setOnClickListener(this);
        medium.setOnClickListener(this);
        
        findViews();
        populateFields();
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onDestroy() {
		if(progressDialog11 != null && progressDialog11.isShowing()){
			progressDialog11.dismiss();
		}
		super.onDestroy();
	}
	
	/** Reloads the place from the database and refreshes the screen. **/
	@Override
	protected void onResume() {
		// Reloading replaces the place object, so model changes not yet saved are dropped, while
		// text already in the form fields stays as it was.
		super.onResume();
		final String placeID = this.getIntent().getStringExtra("PlaceID");
    	DatabaseHelper db = DatabaseHelper.getInstance(this.getApplicationContext());
    	stopPlace = db.getPlace2(placeID);
    	applyLanguage();
	}
	
	/**
	 * Takes the configuration pair from the place, or from the found job. With no configuration it
	 * returns early, leaving every field at its layout state with no tag, so nothing is mandatory.
	 * A non-zero disclaimer mode sets the disclaimer text and URL, and hides either one that is
	 * empty. A non-zero extra info mode takes the field's hint from the configuration. Each area
	 * then gets its own mode, and the signature area's mode comes from resolveVisibilityMode.
	 */
	public void findViews() {
        layoutSummary = (RelativeLayout) findViewById(R.id.layoutSummary);
        
        nameEditText = (EditText) findViewById(R.id.nameEdtTxt);
        emailEditText = (EditText) findViewById(R.id.emailAddEdtTxt);
        extraInfoEditText = (EditText) findViewById(R.id.extraInfoEdtTxt);
        
        disclaimerLayout = (RelativeLayout) findViewById(R.id.layoutDisclaimer);
        gestureLayout = (RelativeLayout) findViewById(R.id.gestureRL);
        checkBoxLayout = (RelativeLayout) findViewById(R.id.checkBoxRL);
        remarkEditText = (EditText) findViewById(R.id.remarkAddEdtTxt);
        smileyLayout = (RelativeLayout) findViewById(R.id.smileyRL);
        
        signatureTextview = (TextView) findViewById(R.id.signatureTextview);
        customerPesentText = (TextView) findViewById(R.id.customerPesentText);
        disclaimerCheckBox = (CheckBox) findViewById(R.id.chkDisclaimer);
        disclaimerText = (TextView) findViewById(R.id.txtDisclaimerText);
        disclaimerUrl = (TextView) findViewById(R.id.txtDisclaimerURL);

        Job tempJobs = null;
        Configuration2 scanHelper = null;
        LegacyConfiguration signatureHelper = null;
        if(entityType.equals("place")){ // Place Level
            scanHelper = stopPlace.getScanHelper();
            signatureHelper = stopPlace.getSignatureHelper();
        } else{ // Job Level
             tempJobs = findJob(stopPlace);
             if(tempJobs!=null){
                scanHelper = tempJobs.getMode();
                signatureHelper = tempJobs.getStatus();
             }
        }
        if(scanHelper == null){
        	return;
        }
        if(scanHelper.getNosExtraMode() != 0) {
            if(scanHelper.getSubtypeAlt().equals("")){
                disclaimerText.setVisibility(View.GONE);
            } else {
                disclaimerText.setText(""+scanHelper.getSubtypeAlt());
            }
            if(scanHelper.getSubtypeExtra().equals("")){
                disclaimerUrl.setVisibility(View.GONE);
            } else {
                disclaimerUrl.setText(""+scanHelper.getSubtypeExtra());
            }
        }
        if (scanHelper.getNosMode() != 0) {
            extraInfoEditText.setHint(""+scanHelper.getSubtype());
        }
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "layoutSummary"+scanHelper.getScanMode());
        applyVisibility(layoutSummary, scanHelper.getScanMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "customerName"+scanHelper.getBeepMode());
        applyVisibility(nameEditText, scanHelper.getBeepMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "emailAddress"+scanHelper.getVibrateMode());
        applyVisibility(emailEditText, scanHelper.getVibrateMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "infoField"+scanHelper.getNosMode());
        applyVisibility(extraInfoEditText, scanHelper.getNosMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "Disclaimer"+scanHelper.getNosExtraMode());
        applyVisibility(disclaimerLayout, scanHelper.getNosExtraMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "overRideSecurityCheckSignature"+resolveVisibilityMode(signatureHelper, scanHelper));
        applyVisibility(gestureLayout, resolveVisibilityMode(signatureHelper, scanHelper));
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "customerPresence"+scanHelper.getDisplayMode());
        applyVisibility(checkBoxLayout, scanHelper.getDisplayMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "comment"+scanHelper.getSecurityMode());
        applyVisibility(remarkEditText, scanHelper.getSecurityMode());
        LogUtility.logInfo(LogType.GENERAL, "SignatureCaptureActivity", "visibilityAction()", "customerRating"+scanHelper.getCacheMode());
        applyVisibility(smileyLayout, scanHelper.getCacheMode());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lowSmileyChckBox:
				selectSmiley(v.getId());break;
			case R.id.mediumSmileyChckBox:selectSmiley(v.getId());break;
			case R.id.highChckBox:selectSmiley(v.getId());break;
			case R.id.yesChckBox:
			    if((Integer)yesCheckBox.getTag() == R.drawable.no) {
                    applyAnswer(Answer.YES);
                }else{
                    applyAnswer(Answer.NA);
                }
                break;
			case R.id.noChckBox:
                if((Integer)noCheckBox.getTag() == R.drawable.no) {
					applyAnswer(Answer.NO);
				}else{
					applyAnswer(Answer.NA);
				}
                break;
			case R.id.expandIcon:openPlanningOverview();break;
			case R.id.stopPlaceHomeicon:
			    validateDynamicFields(false);
				saveAndExit(false);
				break;
			case R.id.BackButton:
			    onBackPressed();
			    break;
			case R.id.signatureImage:
			{
				if (entityType.equals("place")) {
					stopPlace.getScanHelper();
					LegacyConfiguration securityHelper = stopPlace.getSignatureHelper();
					if(securityHelper!=null && (securityHelper.getSecurityLevel()==3 ||  securityHelper.getSecurityLevel()==4 || securityHelper.getSecurityLevel()==5)){
						if(!validateStopProducts(stopPlace)){
							Log.i(IntentKeys.LOG_TAG, "Blocking at signature, Toast showed. Asked for filled mandatory fields first.");
							return;
						}
						ArrayList<Job> tempJobs = (ArrayList<Job>) stopPlace.getSignatures();
						if (tempJobs != null && tempJobs.size() > 0) {
							if (!validateAllJobs(tempJobs)) {
								Log.i(IntentKeys.LOG_TAG, "Blocking at signature, Toast showed. Asked for filled mandatory fields first. at job levels");
								return;
							}
						}
					}
				} else {
					Job tempJobs = findJob(stopPlace);
					if (tempJobs != null) {
						tempJobs.getMode();
						LegacyConfiguration securityHelper = tempJobs.getStatus();
						if (securityHelper != null && (securityHelper.getSecurityLevel() == 3 || securityHelper.getSecurityLevel() == 4 || securityHelper.getSecurityLevel() == 5)) {
							if (!validateJobProducts(tempJobs)) {
								Log.i(IntentKeys.LOG_TAG, "Blocking at signature, Toast showed. Asked for filled mandatory fields first.");
								return;
							}
						}
					}
				}

				if(isCustomerAbsent()) {
				    captureSignature();
                } else {
                    validateDynamicFields(true);
                }
            }
        	break;
			// This button opens the pad directly, without the storage and security checks in
			// captureSignature.
			case R.id.securityOkButton:openSignaturePad();break;
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    openSignaturePad();
	    dialog.dismiss();
	}
}
