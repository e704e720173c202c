/*
 * Shows a job's landing grid of modules and routes each tap to the matching screen or external
 * app. onCreate reads the place, job and entity ids from the launching intent and, for each
 * integration whose shared preference is "true", parses credentials and document ids out of the
 * job's driver id into fields. onResume calls applyLanguage, which rebuilds the visible sections
 * and their counts from the database, binds them to the grid, and jumps straight to products when
 * only one cell remains. Grid taps are dispatched by each cell's drawable tag to the open*
 * methods, which pass the ids and a lock flag as extras. Results from the two external-app
 * launches come back through onActivityResult.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.JobsLandingGridAdapter;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.config2.DialogUtils;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Landing screen of a job. Shows a grid with the job's modules (problems,
 * pallets, products, freight documents, extra info, signature, pictures).
 */
public class JobsLandingActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	/**
	 * Tag for this screen's logcat output.
	 */
	private final String logTag = "JobsLandingActivity";
	/**
	 * Ids copied from the launching intent in onCreate; every database lookup and outgoing intent
	 * in this class is keyed on them.
	 */
	private String placeId, jobId, tripId;
	/**
	 * Per-section counts from getFilledCheckOffItems, adjusted in applyLanguage and handed to the
	 * grid adapter together with menuItems.
	 */
	private Map<ReportSection, Integer> menuCounts;
	/**
	 * Ordered list of sections shown in the grid, rebuilt from scratch on each applyLanguage.
	 */
	private ArrayList<ReportSection> menuItems;
	private String placeName, jobName, entityId, entityParentId;
	/**
	 * Freight document ids parsed in onCreate; onActivityResult uses their count to choose between
	 * the single-document screen and the list screen.
	 */
	private String[] freightDocumentIds = null;
	/**
	 * Start empty so the credential check in openTransfollow fails unless onCreate fills them.
	 */
	private String tssUsername = "", tssPassword = "";
	/**
	 * Map parsed from the job's driver id; stays null when the setting is off or parsing yields
	 * nothing, which openTransfollow treats as missing credentials.
	 */
	private Map<String,String[]> transfollowCredentials = null;
    /**
     * Document ids used by openPionira: one non-empty id opens the single view, more than one
     * opens the list.
     */
    private String[] pioniraDocIds = null;
    private String pioniraUserId = "", pioniraClientId = "", pioniraClientSecret = "";
	/**
	 * Null unless the setting is on and parsing succeeded; openPionira stops with a toast while it
	 * is null.
	 */
	private Map<String,String[]> pioniraCredentials = null;
	/**
	 * Set in onCreate only when both user name and password are non-empty; decides whether
	 * applyLanguage lists the TRANSFOLLOW section.
	 */
	private boolean hasTransfollow = false;
	/**
	 * Set in onCreate only when a non-empty user id was parsed; decides whether applyLanguage
	 * lists the PIONIRA section.
	 */
	private boolean hasPionira = false;


	/**
	 * Opens the problems screen for the job, keyed by the entity ids from the launching intent,
	 * with the current isModuleBlocked() result under module_block_key.
	 */
	private void openProblems() {
		Intent problemsIntent = new Intent(this, ProblemsActivity.class);
		problemsIntent.putExtra("entityID", entityId);
		problemsIntent.putExtra("entityParentID", entityParentId);
		problemsIntent.putExtra("ENTITY_TYPE", SendItemType.JOB.toString());
		problemsIntent.putExtra("PlaceName", placeName);
		problemsIntent.putExtra("job_name", jobName);
		problemsIntent.putExtra("module_block_key", isModuleBlocked());
		startActivity(problemsIntent);
	}

	/**
	 * Opens the picture screen with the given capture type. For "tag_scanner" (any case) it first
	 * asks getCaptureHelper to check the scanner installation; a non-null Endpoint means the check
	 * failed, so its error text is shown as a long toast and nothing opens. Any other value,
	 * including null, goes straight to the picture screen.
	 */
	private void openPictureActivity(String objectName) {
		LogUtility.logInfo(LogUtility.LogType.GENERAL, "ANS_Code", "For CamScanner Validation");

		if (objectName != null) {
			if (objectName.equalsIgnoreCase("tag_scanner")) {
				final Endpoint mDestEndpoint = getCaptureHelper().checkInstallation(this);
				if (mDestEndpoint != null) {
					Utility.showToast(getApplicationContext(), mDestEndpoint.getErrorExplanation(), Toast.LENGTH_LONG);
					return;
				}
			}
		}

		Intent mPlaceandJobPicture = new Intent(JobsLandingActivity.this, PlaceAndJobPictureActivity.class);
		mPlaceandJobPicture.putExtra("TripID", tripId);
		mPlaceandJobPicture.putExtra("PlaceID", placeId);
		mPlaceandJobPicture.putExtra("jobsId", jobId);
		mPlaceandJobPicture.putExtra("PlaceName", placeName);
		mPlaceandJobPicture.putExtra("job_name", jobName);
		// The job id is passed as the parent entity id here, while openProblems forwards
		// entityParentId from the intent.
		mPlaceandJobPicture.putExtra("entityParentID", jobId);
		mPlaceandJobPicture.putExtra(IntentKeys.CAPTURE_TYPE, objectName);
		mPlaceandJobPicture.putExtra("ENTITY_TYPE", SendItemType.JOB.toString());
		mPlaceandJobPicture.putExtra("module_block_key", isModuleBlocked());
		startActivity(mPlaceandJobPicture);
	}

	/**
	 * True when the place is locked, otherwise when the job is locked. Both records are read from
	 * the database on each call, so every opened screen gets the lock state as it is at tap time.
	 */
	private boolean isModuleBlocked() {

		DatabaseHelper mSQLDatabaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		Place place = mSQLDatabaseHelper.getPlace2(placeId);
		Job job = mSQLDatabaseHelper.getCheckOffItem(placeId, jobId);
		boolean mModuleBlocked = false;

		if (place.isLocked()) {
			mModuleBlocked = true;
		} else if (job.isLocked()) {
			mModuleBlocked = true;
		}
		return mModuleBlocked;
	}

	/**
	 * Launches the external app through its login action. Missing app: a non-cancelable dialog
	 * whose OK only closes it. Missing launch intent or package name: silent return. Missing
	 * credentials: a long toast. Otherwise the app starts for a result that onActivityResult
	 * matches by request code.
	 */
	private void openTransfollow() {
		Log.d(logTag, "Transfollow");

		if (!Utility.detectTransfollowApp(getApplicationContext())) {
			String mApplicationNotInstalled = getApplicationContext().getString(R.string.TSSC_TSSC_App_not_installed);
			Log.d(logTag, "Transfollow : " + mApplicationNotInstalled);
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setMessage(mApplicationNotInstalled)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					});
			AlertDialog mDialog = mDialogBuilder.create();
			mDialog.show();			
		}
		else {
			Intent mIntent = Utility.getTransfollowIntent(getApplicationContext());
			String mTssPackageName = Utility.getTransfollowPackage(getApplicationContext());

			// Without a launch intent or package name there is nothing to address, so the tap is
			// ignored.
			if (mIntent == null || mTssPackageName == null)
				return;

			// Check we have credentials, otherwise nothing will work.
			if (this.transfollowCredentials == null || this.tssUsername == null || this.tssUsername.length() <= 0 || this.tssPassword == null || this.tssPassword.length() <= 0) {
            	String mMissingCredentialsMessage = getApplicationContext().getString(R.string.TSSC_missing_credentials);
				Log.d(logTag, mMissingCredentialsMessage);
				Toast.makeText(getApplicationContext(), mMissingCredentialsMessage, Toast.LENGTH_LONG).show();
				return;
        	}
			else {
				// Transfollow will be Called
				mIntent.setAction(mTssPackageName + ".intent.action.LOGIN");
				mIntent.putExtra(mTssPackageName + ".intent.extras.USERNAME", this.tssUsername);
				mIntent.putExtra(mTssPackageName + ".intent.extras.PASSWORD", this.tssPassword);
				startActivityForResult(mIntent, 100003);
			}
		}
	}

	/**
	 * Opens consignment notes for the job. Checks run in order: the app must resolve, credentials
	 * must be parsed, then the document ids choose between the in-app single view, the in-app
	 * list, or launching the external app directly.
	 */
	private void openPionira() {
		Log.d(logTag, "Pionira");

		// Pionira CMR required variables.
		String mPioniraApplicationId = "be.pionira.digicmr";
		String mClientIdKey = "be.pionira.digicmr.extras.CLIENT_ID";
		String mClientSecretKey = "be.pionira.digicmr.extras.CLIENT_SECRET";
		String mUserIdKey = "be.pionira.digicmr.extras.USER_ID";

		// An intent carrying only a package is resolved against the package manager to test that
		// the app is installed; the same intent is reused further down to launch it.
		Intent mIntent = new Intent();
		mIntent.setPackage(mPioniraApplicationId);

		if (getPackageManager().resolveActivity(mIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			String mApplicationNotInstalled = getApplicationContext().getString(R.string.pionira_package_missing);
			Log.d(logTag, "Pionira : " + mApplicationNotInstalled);
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setMessage(mApplicationNotInstalled)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {}
					});
			AlertDialog mDialog = mDialogBuilder.create();
			mDialog.show();
			return;
		}

		// Check we have credentials, otherwise nothing will work.
		if (this.pioniraCredentials == null) {
            String mMissingCredentialsMessage = getApplicationContext().getString(R.string.cmr_missing_credentials);
			Log.d(logTag, mMissingCredentialsMessage);
			Toast.makeText(getApplicationContext(), mMissingCredentialsMessage, Toast.LENGTH_LONG).show();
        	return;
		}

		// One document id opens PioniraCMRActivity, several open PioniraListCMRActivity
		if (this.pioniraDocIds != null && this.pioniraDocIds.length == 1 && !this.pioniraDocIds[0].equals("")) {
			Intent mPioniraCMRActivityPronto = new Intent(this, PioniraCMRActivity.class);
			mPioniraCMRActivityPronto.putExtra("PioniraClientId", this.pioniraClientId);
			mPioniraCMRActivityPronto.putExtra("PioniraClientSecret", this.pioniraClientSecret);
			mPioniraCMRActivityPronto.putExtra("PioniraUserId", this.pioniraUserId);
			mPioniraCMRActivityPronto.putExtra("PioniraDocId", this.pioniraDocIds[0]);
			// The job id travels under the "PlaceID" key.
			mPioniraCMRActivityPronto.putExtra("PlaceID", jobId);
			startActivity(mPioniraCMRActivityPronto);
			return;
		}
		else if (this.pioniraDocIds != null && this.pioniraDocIds.length > 1) {
			Intent mPioniraListCMRActivityPronto = new Intent(this, PioniraListCMRActivity.class);
			mPioniraListCMRActivityPronto.putExtra("PioniraClientId", this.pioniraClientId);
			mPioniraListCMRActivityPronto.putExtra("PioniraClientSecret", this.pioniraClientSecret);
			mPioniraListCMRActivityPronto.putExtra("PioniraUserId", this.pioniraUserId);
			mPioniraListCMRActivityPronto.putExtra("PioniraDocIds", this.pioniraDocIds);
			mPioniraListCMRActivityPronto.putExtra("PlaceID", jobId);
			startActivity(mPioniraListCMRActivityPronto);
			return;
		}
		else if (this.pioniraUserId != null && this.pioniraUserId.length() > 0) {
			// The result returns to onActivityResult under SHOW_FREIGHTDOCUMENT_REQUEST_CODE,
			// where it is only logged.
			mIntent.setAction(mPioniraApplicationId + ".action.SHOW_CONSIGNMENT_NOTE");
			// Put all extras to set credentials
			mIntent.putExtra(mClientIdKey,this.pioniraClientId);
			mIntent.putExtra(mClientSecretKey,this.pioniraClientSecret);
			mIntent.putExtra(mUserIdKey,this.pioniraUserId);
			startActivityForResult(mIntent, PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE);
		}
	}

	/**
	 * Opens signature capture, possibly behind a security confirmation. With a status that allows
	 * security, capture opens directly when the job has anomalies or DialogUtils reports it
	 * part-complete; otherwise a conditional dialog shows the security-level text with this
	 * activity as listener, and its button opens capture. A status that disallows security opens
	 * capture directly; no status defers to openSignatureIfAllowed.
	 */
	private void openSignature() {
		DatabaseHelper mSQLDatabaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		Job job = mSQLDatabaseHelper.getCheckOffItem(placeId, jobId);

		if (!(job.getStatus() == null)) {
			Place place = mSQLDatabaseHelper.getPlace2(placeId);
			ArrayList<Object> data = new ArrayList<Object>();
			data.add(place);
			data.add(job);
			ArrayList<Object> lJobData = new ArrayList<Object>();
			lJobData.add(job);
			List<Product2> productList = job.getItems();
			if ((productList != null) && !productList.isEmpty())
				lJobData.addAll(productList);
			ArrayList<SendItemType> entityTypes = new ArrayList<SendItemType>();
			entityTypes.add(SendItemType.JOB);
			entityTypes.add(SendItemType.PRODUCT);

			if (job.getStatus().isSecurityAllowed()) {
				if (mSQLDatabaseHelper.getAnomalyCount(jobId) > 0L || DialogUtils.isPartComplete(placeId, jobId, this)) {
					openSignatureCapture();
				} else {
					DialogUtils.showConditionalDialog(
							this,
							DialogUtils.getSecurityLevelText(this,
									job.getStatus().getSecurityLevel()),
							job.getStatus(), this);
				}
			} else {
				openSignatureCapture();
			}
		}
		else {
			openSignatureIfAllowed();
		}
	}

	/**
	 * Common end point of every signature path in this class; passes place and job ids and names
	 * to SignatureCaptureActivity.
	 */
	private void openSignatureCapture() {
		Intent mSignatureCapture = new Intent(JobsLandingActivity.this,
				SignatureCaptureActivity.class);
		mSignatureCapture.putExtra("PlaceName", placeName);
		mSignatureCapture.putExtra("TripID", tripId);
		mSignatureCapture.putExtra("ENTITY_TYPE", "job");
		mSignatureCapture.putExtra("PlaceID", placeId);
		mSignatureCapture.putExtra("jobsId", jobId);
		mSignatureCapture.putExtra("job_name", jobName);
		startActivity(mSignatureCapture);
	}

	/**
	 * Path for a job with no status: capture opens only while the signature function is not
	 * blocked, otherwise a short toast is shown.
	 */
	private void openSignatureIfAllowed() {
		// 6 is the signature function's bit
		if (!Utility.isFunctionBlocked(getApplicationContext(), 6)) {
			openSignatureCapture();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.Blocked_Fun_Toast),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Entry for the picture cells. A locked job with no comments yet is refused with a short
	 * toast, while a locked job that already has comments still passes. The job-scope scan action
	 * then picks photo, scanner, or a chooser dialog; any other action does nothing.
	 */
	private void takePictureOrScan() {
		Job job = DatabaseHelper.getInstance(getApplicationContext()).getCheckOffItem(placeId, jobId);
		List<String> cameraItemCount = job.getComments();
		if (job.isLocked() && (cameraItemCount == null || cameraItemCount.isEmpty()) ) {
			Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
			return;
		}

		if (ScanUtil.companion.getScanAction(this, ProgressScope.JOB) == ScanAction.JOB_PHOTO) {
			openPictureActivity("tag_picture");
		} else if (ScanUtil.companion.getScanAction(this, ProgressScope.JOB) == ScanAction.JOB_DOC_SCANNER) {
			openPictureActivity("tag_scanner");
		} else if (ScanUtil.companion.getScanAction(this, ProgressScope.JOB) == ScanAction.DIALOG_OPTION) {
			showCaptureDialog(this);
		}
	}

	/**
	 * Static, so one controller is created lazily on first use and shared by all instances of this
	 * activity for the life of the process.
	 */
	private static CamScannerController captureHelper = null;
	private synchronized CamScannerController getCaptureHelper() {
		if (captureHelper == null) {
			captureHelper = new CamScannerController();
		}
		return captureHelper;
	}

	/**
	 * Opens the product list; also the automatic target when the grid holds a single cell.
	 */
	private void openProducts() {
		Intent productsIntent = new Intent(this, ProductListActivity.class);
		productsIntent.putExtra("TripID", tripId);
		productsIntent.putExtra("PlaceID", placeId);
		productsIntent.putExtra("jobsId", jobId);
		productsIntent.putExtra("PlaceName", placeName);
		productsIntent.putExtra("job_name", jobName);
		productsIntent.putExtra("entityParentID", jobId);
		productsIntent.putExtra("module_block_key", isModuleBlocked());
		startActivity(productsIntent);
	}

	/**
	 * Same extras as openProblems, sent to the extra-info screen.
	 */
	private void openExtraInfo() {
		Intent extraInfoIntent = new Intent(this, ExtraInfoActivity.class);
		extraInfoIntent.putExtra("entityID", entityId);
		extraInfoIntent.putExtra("entityParentID", entityParentId);
		extraInfoIntent.putExtra("ENTITY_TYPE", SendItemType.JOB.toString());
		extraInfoIntent.putExtra("PlaceName", placeName);
		extraInfoIntent.putExtra("job_name", jobName);
		extraInfoIntent.putExtra("module_block_key", isModuleBlocked());
		startActivity(extraInfoIntent);
	}

	/**
	 * Same extras as openProblems, sent to the pallets screen.
	 */
	private void openPallets() {
		Intent palletsIntent = new Intent(this, PalletsActivity.class);
		palletsIntent.putExtra("entityID", entityId);
		palletsIntent.putExtra("entityParentID", entityParentId);
		palletsIntent.putExtra("ENTITY_TYPE", SendItemType.JOB.toString());
		palletsIntent.putExtra("PlaceName", placeName);
		palletsIntent.putExtra("job_name", jobName);
		palletsIntent.putExtra("module_block_key", isModuleBlocked());
		startActivity(palletsIntent);
	}

	/**
	 * Builds and shows a title-less chooser with two rows, picture and document scanner, each
	 * calling openPictureActivity with its capture tag and then dismissing. Cancel or a touch
	 * outside dismisses without action. Returns the dialog already shown.
	 */
	public Dialog showCaptureDialog(final BaseActivity activity) {
		final Dialog mPlaceButtonPopUp = new Dialog(this);
		mPlaceButtonPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View mPlaceButtonPopUpView = getLayoutInflater().inflate(R.layout.placebuttonpopup, null);
		mPlaceButtonPopUp.setContentView(mPlaceButtonPopUpView);
		mPlaceButtonPopUp.setCanceledOnTouchOutside(true);
		LinearLayout mPlaceButtonsLinearLayout = (LinearLayout) mPlaceButtonPopUp
				.findViewById(R.id.placeItems);
		// The container is cleared first so only the two rows added below appear.
		mPlaceButtonsLinearLayout.removeAllViews();

		TextView messageText = (TextView) mPlaceButtonPopUpView.findViewById(R.id.textView1);
		messageText.setText(R.string.select_action);

		Button cancel = (Button) mPlaceButtonPopUpView
				.findViewById(R.id.btnCancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlaceButtonPopUp.dismiss();
			}
		});

		View PlaceButtonPopUpInflateVewItem = View.inflate(this, R.layout.place_button_popup_item, null);
		TextView label;
		label = (TextView) PlaceButtonPopUpInflateVewItem
				.findViewById(R.id.placePopupTextView);
		label.setText(R.string.Take_a_picture);
		ImageView icon = (ImageView) PlaceButtonPopUpInflateVewItem
				.findViewById(R.id.placePopupImage);
		icon.setVisibility(View.GONE);
		// The drawable id is stored as the plain tag, and the capture tag string as a keyed tag
		// under the label's id.
		PlaceButtonPopUpInflateVewItem.setTag(R.drawable.picture_small);
		PlaceButtonPopUpInflateVewItem.setTag(R.id.placePopupTextView, "tag_picture");
		PlaceButtonPopUpInflateVewItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Place place = DatabaseHelper
						.getInstance(getApplicationContext()).getPlace2(placeId);
				openPictureActivity("tag_picture");
				mPlaceButtonPopUp.dismiss();

			}
		});

		mPlaceButtonsLinearLayout.addView(PlaceButtonPopUpInflateVewItem);

		View PlaceButtonPopUpInflateVewItemSmartcrop;
		PlaceButtonPopUpInflateVewItemSmartcrop = View.inflate(this, R.layout.place_button_popup_item, null);
		label = (TextView) PlaceButtonPopUpInflateVewItemSmartcrop
				.findViewById(R.id.placePopupTextView);
		label.setText(R.string.doc_scanner);
		icon = (ImageView) PlaceButtonPopUpInflateVewItemSmartcrop
				.findViewById(R.id.placePopupImage);
		icon.setVisibility(View.GONE);
		PlaceButtonPopUpInflateVewItemSmartcrop.setTag(R.drawable.cam_scanner_small);
		PlaceButtonPopUpInflateVewItemSmartcrop.setTag(R.id.placePopupTextView, "tag_scanner");
		PlaceButtonPopUpInflateVewItemSmartcrop
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPictureActivity("tag_scanner");
						mPlaceButtonPopUp.dismiss();

					}
				});

		mPlaceButtonsLinearLayout.addView(PlaceButtonPopUpInflateVewItemSmartcrop);

		mPlaceButtonPopUp.show();
		return mPlaceButtonPopUp;
	}

	/**
	 * Rebuilds the grid on each resume. Sections are added in a fixed order: problems and pallets
	 * only when their job-scope code counts are positive, products always, the two external-app
	 * sections when their flags are set, extra info, signature and picture. After binding, a grid
	 * with exactly one cell opens products and closes this screen.
	 */
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		SharedPrefsWrapper.getInstance(getApplicationContext());
		Job job = databaseHelper.getCheckOffItem(placeId, jobId);

		menuCounts = databaseHelper.getFilledCheckOffItems(placeId, jobId, SendItemType.JOB.toString());
		menuItems = new ArrayList<ReportSection>();

		if (databaseHelper.getAnomalyCount(SendItemType.JOB) > 0)
			menuItems.add(ReportSection.PROBLEMS);
		if (databaseHelper.countPalletCodes(SendItemType.JOB) > 0)
			menuItems.add(ReportSection.PALLETS);

		menuItems.add(ReportSection.PRODUCTS);


		if (this.hasTransfollow) {
			menuItems.add(ReportSection.TRANSFOLLOW);
		}
		// A count of 1 marks the section when completed freight documents exist; menuCounts is
		// written independently of whether the section is in menuItems.
		if (databaseHelper.hasCompletedFreightDocuments(jobId))
			menuCounts.put(ReportSection.TRANSFOLLOW, 1);

    	if (this.hasPionira) {
			menuItems.add(ReportSection.PIONIRA);
    	}
		if (databaseHelper.hasFreightDocumentsOverThreshold(jobId))
			menuCounts.put(ReportSection.PIONIRA, 1);

		if (databaseHelper.countExtraInfoCodes(SendItemType.JOB) > 0)
			menuItems.add(ReportSection.EXTRAINFO);

		// When the job has a status with blocking disabled, the section is shown unless
		// isSecondMode(0) holds; otherwise, including a null status, it is shown unless the driver
		// id contains "PROP:NOS".
		if ((job.getStatus() != null && !job.getStatus().isBlockingEnabled())
				? !job.getStatus().isSecondMode(0)
				: !job.getDriverId().contains("PROP:NOS")) {
			menuItems.add(ReportSection.SIGNATURE);
		}

		// A blocked signature function removes the section even after the rule above added it.
		if (Utility.isFunctionBlocked(getApplicationContext(), 6))
			menuItems.remove(ReportSection.SIGNATURE);


		// The picture section appears for exactly the three scan actions that takePictureOrScan
		// handles.
		if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) ==
				ScanAction.JOB_PHOTO ||
				ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) ==
						ScanAction.JOB_DOC_SCANNER ||
				ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) ==
						ScanAction.DIALOG_OPTION
				) {
			menuItems.add(ReportSection.PICTURE);
		}

		// Any comment on the job sets the picture count to 10.
		if (job.getComments().size() > 0 )
			menuCounts.put(ReportSection.PICTURE, 10);

		GridView gridview = (GridView) findViewById(R.id.productGrid);
		TextView nopickup = (TextView) findViewById(R.id.jobsText);
		ImageView homeIcon = (ImageView) findViewById(R.id.jobsHomeicon);
		Button backConfirm = (Button) findViewById(R.id.backbtnjobs);

		backConfirm.setTag(getString(R.string.tag_back_button_jobs));

		// The header shows the place name alone, or "place, job" when a job name exists, e.g.
		// "Depot" and "Unload" give "Depot, Unload".
		String f_letter = placeName;
		if (jobName == null)
			nopickup.setText(f_letter);
		else {
			f_letter += ", " + jobName;
			nopickup.setText(f_letter);
		}

		JobsLandingGridAdapter gridadapter = new JobsLandingGridAdapter(
				this, menuCounts, menuItems);
		gridview.setAdapter(gridadapter);

		// Single line with marquee ellipsis; setSelected(true) is what starts the scrolling.
		nopickup.setSingleLine();
		nopickup.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nopickup.setHorizontallyScrolling(true);
		nopickup.setFocusableInTouchMode(true);
		nopickup.setSelected(true);

		// With exactly one cell the landing screen skips itself, so no item listener is attached
		// in that case.
		if (gridview.getCount() == 1) {
			openProducts();
			this.finish();
		} else {
			gridview.setOnItemClickListener(itemClickListener);
		}

		homeIcon.setOnClickListener(this);
		backConfirm.setOnClickListener(this);
	}


	/**
	 * Handles results from both external-app launches. Every result code is first turned into a
	 * message by TransfollowActivity.getResultMessage and logged, whichever request produced it.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Get result code and convert it to string.
		final String mResultCodeString = TransfollowActivity
				.getResultMessage(resultCode, getApplicationContext());

		LogUtility.logDebug(LogUtility.LogType.EXTERNAL_APPS, logTag,
				"onActivityResult()", resultCode + " -- " + mResultCodeString);

		// Handle result from - openTransfollow()
        if (100003 == requestCode) {
        	if (resultCode == 1002) {
        		Log.d(logTag, "Transfollow - Result code is : " + resultCode + " - " + mResultCodeString);
        		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
				mDialogBuilder.setMessage(mResultCodeString)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog mDialog = mDialogBuilder.create();
				mDialog.show();
        	} else if (resultCode == 1001) {
				// Check Transfollow, verify we can get a freight documentid, else show error message.
				if (this.freightDocumentIds != null && this.freightDocumentIds.length == 1 && !this.freightDocumentIds[0].equals("")) {
					Intent mTransfollowActivity = new Intent(this, TransfollowActivity.class);
					mTransfollowActivity.putExtra("tssc_username", this.tssUsername);
					mTransfollowActivity.putExtra("tssc_password", this.tssPassword);
					mTransfollowActivity.putExtra("tssc_documents_id", this.freightDocumentIds[0]);
					mTransfollowActivity.putExtra("PlaceID", jobId);
					startActivity(mTransfollowActivity);
				}
				else if (this.freightDocumentIds != null && this.freightDocumentIds.length > 1) {
					Intent mTransfollowDocumentsActivity = new Intent(this, TransfollowDocListActivity.class);
					mTransfollowDocumentsActivity.putExtra("tssc_username", this.tssUsername);
					mTransfollowDocumentsActivity.putExtra("tssc_password", this.tssPassword);
					mTransfollowDocumentsActivity.putExtra("tssc_documents_ids", this.freightDocumentIds);
					mTransfollowDocumentsActivity.putExtra("PlaceID", jobId);
					startActivity(mTransfollowDocumentsActivity);
				}
				else {
					String errorMessage = getApplicationContext().getString(R.string.TSSC_show_freight_document_id_parameter_not_provided);
					AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
					mDialogBuilder.setMessage(errorMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					AlertDialog mDialog = mDialogBuilder.create();
					mDialog.show();
				}
        	}

		}
        else if (PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE == requestCode) {
			// Handle result from - openPionira()
			if (resultCode == 1001) {
				String mErrorMessage = "Pionira INVALID_CLIENT_CREDENTIALS";
				Log.d(logTag, mErrorMessage);

			} else if (resultCode == 1002) {
				String mErrorMessage = "Pionira CONSIGNMENT_NOTE_NOT_FOUND";
				Log.d(logTag, mErrorMessage);
			}
		}
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		openSignatureCapture();
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtnjobs:
			this.finish();
			break;
		case R.id.jobsHomeicon:
			goHome();
			break;
		case R.id.securityOkButton:
			openSignatureCapture();
			break;

		}
	}


	/**
	 * Dispatches taps by the Integer drawable tag on each cell view rather than by position, so
	 * the order of sections can change without breaking dispatch; every cell must carry such a tag
	 * for the cast to succeed.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			int drawableResId = (Integer) view.getTag();

			switch (drawableResId) {
			
			case R.drawable.problems:
				openProblems();
				break;
			
			case R.drawable.pallets:
				openPallets();
				break;
				
			case R.drawable.transfollow:
				openTransfollow();
				break;

			case R.drawable.ecmr_pionira:
				openPionira();
				break;

			case R.drawable.extrainfo:
				openExtraInfo();
				break;
			
			case R.drawable.products:
				openProducts();
				break;
			
			// Both picture drawables take the same path, gated on external storage being mounted.
			case R.drawable.doc_scan:
			case R.drawable.picture_lp:
			
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					takePictureOrScan();
				} else {
					Utility.showShortToast(
                            JobsLandingActivity.this.getApplicationContext(),
							JobsLandingActivity.this
									.getString(R.string.sd_card_no_mounted));
				}
				break;
			case R.drawable.signature:
				openSignature();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Reads the ids from the launching intent and, for each integration whose preference is
	 * exactly "true", parses credentials from the job's driver id. Runs before onResume, so the
	 * has* flags are settled before the first applyLanguage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.jobslandingscreen);
		
		Intent jobsLanding = getIntent();
		placeId = jobsLanding.getStringExtra("PlaceID");
		tripId = jobsLanding.getStringExtra("TripID");
		jobId = jobsLanding.getStringExtra("jobsId");
		placeName = jobsLanding.getStringExtra("PlaceName");
		jobName = jobsLanding.getStringExtra("job_name");
		entityId = jobsLanding.getStringExtra("entityID");
		entityParentId = jobsLanding.getStringExtra("entityParentID");


		// Get shared prefs
		SharedPrefsWrapper mSharedPrefs = SharedPrefsWrapper
		.getInstance(getApplicationContext());


		// Transfollow - TSSC
		String mTransfollowUseCMRSetting = mSharedPrefs.getString("TX_SMART_USE_TRANSFOLLOW_CMR", "false");
		if (mTransfollowUseCMRSetting.equals("true")) {
			// Credentials are parsed from the job's driver ID
			DatabaseHelper mSQLDatabaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			Job lJob = mSQLDatabaseHelper.getCheckOffItem(placeId, jobId);
			this.transfollowCredentials = Utility.parseFreightDocuments(lJob.getDriverId());
			if (this.transfollowCredentials != null) {
				// Only the first value of each credential key is used; both must be non-empty for
				// the section to be enabled.
				this.tssUsername = this.transfollowCredentials.get("username")[0];
				this.tssPassword = this.transfollowCredentials.get("password")[0];
				this.freightDocumentIds = this.transfollowCredentials.get("freightDocumentsIds");
				if (this.tssUsername != null && this.tssUsername.length() > 0 && this.tssPassword != null && this.tssPassword.length() > 0) {
					this.hasTransfollow = true;
				}
			}
		}

		// Pionira CMR
		String mPioniraCMRUseCMRSetting = mSharedPrefs.getString("TX_SMART_USE_PIONIRA_CMR", "false");
		if (mPioniraCMRUseCMRSetting.equals("true")) {

			// Credentials are parsed from the job's driver ID
			DatabaseHelper mSQLDatabaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			Job job = mSQLDatabaseHelper.getCheckOffItem(placeId, jobId);

			this.pioniraCredentials = Utility.parsePndMessage(job.getDriverId());

			if (this.pioniraCredentials != null) {

				this.pioniraUserId = this.pioniraCredentials.get("userID")[0];
				this.pioniraClientId = this.pioniraCredentials.get("clientId")[0];
				this.pioniraClientSecret = this.pioniraCredentials.get("clientSecret")[0];
				this.pioniraDocIds = this.pioniraCredentials.get("freightDocumentsIds");

            	// An empty client id or secret is replaced by a fixed default string; only the
            	// user id decides whether the section is enabled.
            	if (this.pioniraClientId.length() == 0 )
            		this.pioniraClientId = "YOUR_PIONIRA_CLIENT_ID";

            	if (this.pioniraClientSecret.length() == 0)
            		this.pioniraClientSecret = "YOUR_PIONIRA_CLIENT_SECRET";


				if (this.pioniraUserId != null && this.pioniraUserId.length() > 0) {
					this.hasPionira = true;
				}

			}
		}


	}

	/**
	 * Calls applyLanguage on every resume so sections and counts reflect changes made in the
	 * screens opened from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
	}

}
