/*
 * Shows one editable row per pallet entry, each with a loaded and an unloaded number field, and
 * writes the edits to the database when the screen is left. Every resume runs applyLanguage, which
 * reads the intent extras, reloads the list through DatabaseHelper unless unsaved edits exist, and
 * rebuilds the rows. As the user types, onTextEdited updates the matching TaskStatus item and its
 * change flags. The inherited savedCount holds the total text length across all fields and decides
 * whether leaving is allowed for treatment code 449 and in retake mode. saveAndExit writes on a
 * worker thread only when dataChanged is set, then goes home or finishes.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.activity.R;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ChangeType;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.TaskStatus;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.List;

public class PalletsActivity extends TextWatcherActivity implements View.OnClickListener {

	/**
	 * Rows of the screen in display order; each row's views are tagged with its index here, and
	 * onTextEdited mutates the items in place before saveAndExit passes the whole list to
	 * syncSendPalletCodes.
	 */
	private List<TaskStatus> palletList;

	private ProgressDialog progressDialog6;
	private final String logTag = "PalletsActivity";

	private String parentId;
	private String entityId;
	private String entityType;
	/**
	 * Set by any edit; it stops loadPalletData from reloading on resume so pending edits survive,
	 * stops inflatePalletData from resetting flags to EXISTING, and makes saveAndExit write.
	 */
	private boolean dataChanged = false;

	/**
	 * saveAndExit compares its argument with the literal 100, so this value selects goHome and
	 * exitCode selects finish.
	 */
	private final int homeCode = 100;
	private final int exitCode = 200;
	private LinearLayout listLayout;
	private String retakeExtra;
	ImageView imageHomeIcon;
	private Button backButton;
	private int treatmentCode;

	private ScrollView scrollView;
	private GestureDetector gestureDetector;
	/**
	 * Consumes a touch on the grey overlay only when gestureDetector reports it handled, which is
	 * true for scrolls and false for taps. gestureDetector is built in applyLanguage before
	 * setupBlockOverlay attaches this listener.
	 */
	private View.OnTouchListener blockTouchListener = blockTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (gestureDetector.onTouchEvent(event)) {

				return true;
			}
			return false;
		}
	};

	/**
	 * Handles the home icon and the back button
	 */
	@Override
	public void onClick(View v) {
		// The home icon saves and goes home; the back button saves and finishes, first setting a
		// result for treatment codes 449 and 439.
		switch (v.getId()) {

		case R.id.productshomeicon:
			// In retake mode with nothing entered (savedCount 0) the home icon does nothing at
			// all.
			if (retakeExtra != null && retakeExtra.equals("RetakeStringExtra")) {

				if (savedCount == 0) {
					return;
				} else {
					saveAndExit(homeCode);
				}
			} else {
				saveAndExit(homeCode);
			}
			break;

		case R.id.backbtnPlace:
			// Only these two codes set a result; for 449 leaving also needs savedCount above zero,
			// checked through updateBackButtonState.
			if (this.treatmentCode == 449 || this.treatmentCode == 439) {
				if (this.treatmentCode == 449) {
					if (!updateBackButtonState(treatmentCode)) {
						Toast.makeText(getApplicationContext(), R.string.pallet_entry_mandatory_msg, Toast.LENGTH_SHORT).show();
						LogUtility.logInfo(LogUtility.LogType.GENERAL, "PalletsActivity", "onclick()", "Back functionality disabled due to treatment code " + this.treatmentCode);
						return;
					}
				}
				final Intent backFromPallets = new Intent();
				// The caller gets true when any field holds text, e.g. one loaded value "3" gives
				// savedCount 1 and true.
				final boolean verify = savedCount != 0;
				backFromPallets.putExtra("que_path_result_status", verify);
				setResult(RESULT_OK, backFromPallets);
			}
			// Reached for every treatment code that was not blocked above; it saves if needed and
			// finishes.
			returnHome();
			break;

		default:
			break;
		}
	}

	/**
	 * Hide soft keyboard when done pressed
	 * 
	 * @param view
	 *            View whose window token is used
	 * @return Whether the keyboard was hidden
	 */
	private boolean hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * To Update Back Button State
	 * 
	 * @param _treatmentCode
	 *            Treatment code of the current task
	 * @return Whether leaving the screen is allowed
	 */
	private boolean updateBackButtonState(final int _treatmentCode) {
		// Returns true only for code 449 with savedCount above zero, and for 449 it also enables
		// or greys out the home icon and back button. For any other code it returns false and
		// leaves the views untouched, so callers gate on it only for 449.
		switch (_treatmentCode) {
		case 449:
			if (savedCount > 0) {
				imageHomeIcon.setEnabled(true);
				backButton.setBackgroundResource(R.drawable.activebtn);
				return true;
			} else {
				imageHomeIcon.setEnabled(false);
				backButton.setBackgroundResource(R.drawable.inactive);
				return false;
			}
		default:
			return false;

		}
	}

	/**
	 * Save pallet information and exit
	 * 
	 * @param code
	 *            100 goes home, anything else finishes the screen
	 */
	private void saveAndExit(final int code) {
		Log.i(logTag, "saveChangedPalletInfo method started");
		// Without edits nothing is written and navigation happens at once on the calling thread.
		if (dataChanged) {
			// showing a progress
			progressDialog6 = new ProgressDialog(this);
			progressDialog6.setMessage(getResources().getString(R.string.Saving) + "...");
			progressDialog6.setCancelable(false);
			progressDialog6.show();
			// The entity type is re-read from the intent here rather than taken from the
			// entityType field.
			final String type = getIntent().getStringExtra("ENTITY_TYPE");
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Save pallet changes on a worker thread
						DatabaseHelper.getInstance(getApplicationContext()).syncSendPalletCodes(palletList, entityId, type, parentId);
						// Keeps the progress dialog visible for at least half a second after the
						// write.
						sleep(500);
					} catch (InterruptedException ie) {
						Log.e(logTag, Log.getStackTraceString(ie));
						LogUtility.logError(LogUtility.LogType.EXCEPTION, logTag, "saveChangedPalletInfo(final int code)", ie.getMessage());
					} finally {
						if (progressDialog6 != null & progressDialog6.isShowing()) {
							progressDialog6.dismiss();
						}
						// Navigation runs in finally, so it happens after the write whether or not
						// the sleep was interrupted.
						if (code == 100)
							goHome();
						else
							finish();
					}
				}
			}.start();
		} else {
			if (code == 100)
				goHome();
			else
				finish();
		}
		Log.i(logTag, "saveChangedPalletInfo method ended");
	}

	/**
	 * When the intent carries module_block_key true, shows the grey overlay and routes its touches
	 * through blockTouchListener so fields underneath cannot be edited while the list can still
	 * scroll.
	 */
	private void setupBlockOverlay() {
		final Bundle extrameModuleBlocKKey = getIntent().getExtras();

		boolean moduleBlocKKey = false;
		if (extrameModuleBlocKKey != null) {
			moduleBlocKKey = extrameModuleBlocKKey.getBoolean("module_block_key", false);
		}
		if (moduleBlocKKey) {

			findViewById(R.id.partialGreyTransparentFramLayout).setVisibility(View.VISIBLE);
			FrameLayout layout = (FrameLayout) findViewById(R.id.partialGreyTransparentFramLayout);
			// Clears focus so no field under the overlay keeps the cursor or keyboard.
			getWindow().getDecorView().clearFocus();
			layout.setClickable(true);
			layout.setOnTouchListener(blockTouchListener);
		}
	}

	/*
	 * ****** Inflate Pallet data to pallet list page
	 */
	private void inflatePalletData() {
		Log.i(logTag, "inflatePalletData method gets called");

		// The layout is recreated by setContentView on each resume, so the container is looked up
		// again every time.
		listLayout = (LinearLayout) findViewById(R.id.listviewfirsttab);
		/*
		 * 
		 * ********Clearing listLayout if it has views
		 */
		listLayout.removeAllViews();
		// Every resume rebuilds the rows, so the running count starts again from the loaded values.
		savedCount = 0;
		/*
		 * 
		 * ********Check if palletList is not empty :: Inflating and adding
		 * pallets in the list
		 */
		if (palletList != null && !palletList.isEmpty()) {
			// Tracks the unloaded field of the last row; the list is non-empty here, so it is set
			// before use below.
			EditText lastEditText = null;
			for (int i = 0; i < palletList.size(); i++) {
				final View view = View.inflate(this, R.layout.palletscreenlist, null);

				TextView textview = (TextView) view.findViewById(R.id.textviewtabsecond);
				textview.setText(palletList.get(i).getLabel());

				// Captured per row so each click listener shows the label of its own row.
				final int position = i;
				textview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (palletList.get(position).getLabel().trim().length() != 0) {
							showMessage(palletList.get(position).getLabel().trim());
						}
					}
				});

				final EditText loadedEditText = (EditText) view.findViewById(R.id.loaded);
				loadedEditText.setTag(getString(R.string.tag_load_edittext));
				final EditText unloadedEditText = (EditText) view.findViewById(R.id.unloaded);
				unloadedEditText.setTag(getString(R.string.tag_unload_edittext));
				// Show the stored loaded and unloaded values
				if (palletList.get(i).getItemState() != null) {
					// ItemState feeds the loaded field and TripState the unloaded field; each
					// stored value adds its text length, e.g. 12 loaded and 5 unloaded add 3 to
					// savedCount.
					loadedEditText.setText("" + palletList.get(i).getItemState());
					savedCount += loadedEditText.getText().length();
					// Marks the row as already stored only on a fresh load, so flags set by
					// onTextEdited survive a resume with pending edits.
					if (!dataChanged)
						palletList.get(i).setPickup(ChangeType.EXISTING);

				}
				if (palletList.get(i).getTripState() != null) {
					unloadedEditText.setText("" + palletList.get(i).getTripState());

					savedCount += unloadedEditText.getText().length();
					if (!dataChanged)
						palletList.get(i).setPickup(ChangeType.EXISTING);
				}
				// From here the tag is the row index, which onTextEdited and editorListener use to
				// find the palletList item and the row view.
				loadedEditText.setTag(Integer.valueOf(i));
				unloadedEditText.setTag(Integer.valueOf(i));
				view.setTag(Integer.valueOf(i));
				loadedEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (loadedEditText.getText().toString().trim().length() != 0) {
							showMessage(loadedEditText.getText().toString().trim());

						}
					}
				});

				unloadedEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (unloadedEditText.getText().toString().trim().length() != 0) {

							showMessage(unloadedEditText.getText().toString().trim());
						}
					}
				});
				loadedEditText.setOnFocusChangeListener(focusListener);
				loadedEditText.addTextChangedListener(textWatcher);
				unloadedEditText.addTextChangedListener(textWatcher);
				unloadedEditText.setOnFocusChangeListener(focusListener);
				listLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				unloadedEditText.setOnEditorActionListener(editorListener);
				loadedEditText.setOnEditorActionListener(editorListener);

				lastEditText = unloadedEditText;
			}
			/*
			 * *****Add imeOptions done code on the last EditText
			 */

			lastEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		}
		// Brings the home icon and back button in line with the savedCount just rebuilt.
		updateBackButtonState(treatmentCode);

		Log.i(logTag, "inflatePalletData method ends");
	}

	/**
	 * Handles the keyboard action key: Next on a loaded field moves to the same row's unloaded
	 * field, and Next on an unloaded field moves to the next row or closes the keyboard on the
	 * last row. The loaded branch relies on the row layout holding a LinearLayout at index 0 whose
	 * child at index 2 is the unloaded field.
	 */
	TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_NEXT:

				if (v.getId() == R.id.loaded) {
					LinearLayout child = (LinearLayout) listLayout.getChildAt((Integer) v.getTag());
					LinearLayout nextchild = (LinearLayout) child.getChildAt(0);
					View unloadfield = nextchild.getChildAt(2);
					unloadfield.requestFocus();
					Log.d(logTag, "loaded is focused");
				} else if (v.getId() == R.id.unloaded) {
					Log.d(logTag, "on Editor Action of UNloaded");

					if ((Integer) v.getTag() + 1 < palletList.size()) {
						listLayout.getChildAt((Integer) v.getTag() + 1).requestFocus();

					} else {
						// Last row: nothing to move to, close the keyboard
						hideKeyboard(v);
					}
				}

				return true;
			case EditorInfo.IME_ACTION_DONE:
				hideKeyboard(v);

				return true;

			}
			// Every action counts as handled, so the framework's default action handling never
			// runs.
			return true;
		}
	};

	/*
	 * 
	 * ********Pallet data return(Pallet List)
	 */
	private void loadPalletData() {
		// Reloads from the database when there is no list yet or no unsaved edits, so edits made
		// before leaving and returning are kept.
		Log.i(logTag, "getPalletData method started");

		if (palletList == null || !dataChanged)
			palletList = DatabaseHelper.getInstance(getApplicationContext()).getPalletCodes(getIntent().getStringExtra("ENTITY_TYPE"), entityId, parentId);

		Log.i(logTag, "getPalletData method started");
	}

	private void returnHome() {
		saveAndExit(exitCode);
	}

	/**
	 * Sets up the screen.
	 */
	@Override
	protected void applyLanguage() {
		// Called on every resume; setContentView replaces all views, so listeners, heading, rows
		// and button state are rebuilt each time.
		super.applyLanguage();
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.palletscreen);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		initGestureDetector();
		setupBlockOverlay();
		Intent intent = getIntent();
		// A missing extra gives 0, which matches neither 449 nor 439, so no back gating or result
		// applies.
		treatmentCode = intent.getIntExtra("treatment_code", 0);

		String strPlaceHeading = intent.getStringExtra("PlaceName");
		final TextView headingStatus = (TextView) findViewById(R.id.PreviewHeading);
		String strJobName = intent.getStringExtra("job_name");
		// The heading becomes "place, job" when a job name is passed.
		if (strJobName != null)
			strPlaceHeading += ", " + strJobName;
		// Product entities get the products label appended to the heading.
		if (entityType.equals(SendItemType.PRODUCT.toString()))
			headingStatus.setText(strPlaceHeading + ": " + getResources().getText(R.string.Products));
		else
			headingStatus.setText(strPlaceHeading);

		headingStatus.setSelected(true);

		imageHomeIcon = (ImageView) findViewById(R.id.productshomeicon);
		imageHomeIcon.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.backbtnPlace);
		backButton.setOnClickListener(this);
		loadPalletData();
		inflatePalletData();
		// Every resume rebuilds the layout and, unless edits are pending, reloads the pallets from the database, so this
		// keeps the keyboard from popping up on the fresh fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// In retake mode the back button stays inactive until pallet info is
		// entered
		if (retakeExtra != null && retakeExtra.equals("RetakeStringExtra")) {
			backButton.setBackgroundResource(R.drawable.inactive);
			backButton.setOnClickListener(mandatoryInfoClickListener);
		} else {
			backButton.setOnClickListener(this);
		}
		// Once any field holds text, the back button is active and uses the normal handler,
		// overriding the retake setup just above.
		if (savedCount > 0) {

			backButton = (Button) findViewById(R.id.backbtnPlace);
			backButton.setBackgroundResource(R.drawable.activebtn);
			backButton.setOnClickListener(this);

		}
	}

	/**
	 * Used in retake mode instead of the normal back handler; it only explains that pallet info
	 * must be entered.
	 */
	private View.OnClickListener mandatoryInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.palletInfoMandatoryForRetake), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Display Pallet Information message
	 * 
	 * @param msg
	 *            Message
	 */
	public void showMessage(String msg) {
		// Shows the full text of a label or field in a dialog, used when the row text may be too
		// long to read in place.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Title_Pallet);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	protected void onTextEdited(Editable e, View v) {

		// Adjusts the running total by the change in length against lastTextLength from the parent
		// class, e.g. 2 before and "125" now adds 1.
		savedCount += e.length() - lastTextLength;

		updateBackButtonState(treatmentCode);
		dataChanged = true;
		int position = (Integer) v.getTag();
		// Setting value of edit text to palletList at
		// position
		// Also setting flag of entity (NEW, UPDATE, EXISTING OR DELETE)
		if (e.toString().trim().length() != 0) {
			if (v.getId() == R.id.loaded) {
				// loaded value
				palletList.get(position).setItemState(Integer.valueOf(e.toString().trim()));
				if (palletList.get(position).getPickup() == ChangeType.NEW)
					palletList.get(position).setDrop(ChangeType.INSERT);
				else if (palletList.get(position).getPickup() == ChangeType.EXISTING)
					palletList.get(position).setDrop(ChangeType.UPDATE);

			} else if (v.getId() == R.id.unloaded) {
				// unloaded value
				palletList.get(position).setTripState(Integer.valueOf(e.toString().trim()));
				if (palletList.get(position).getPickup() == ChangeType.NEW)
					palletList.get(position).setDrop(ChangeType.INSERT);
				else if (palletList.get(position).getPickup() == ChangeType.EXISTING)
					palletList.get(position).setDrop(ChangeType.UPDATE);

			}
		} else {
			// Clearing a field of a stored row gives UPDATE while the other field still has a
			// value and DELETE once both are empty; a new row with both fields empty goes back to
			// NEW.
			if (v.getId() == R.id.loaded) {
				palletList.get(position).setItemState((Integer) null);
				if (palletList.get(position).getPickup() == ChangeType.EXISTING) {
					if (palletList.get(position).getTripState() != null)
						palletList.get(position).setDrop(ChangeType.UPDATE);
					else
						palletList.get(position).setDrop(ChangeType.DELETE);

				} else if (palletList.get(position).getPickup() == ChangeType.NEW && palletList.get(position).getTripState() == null)
					palletList.get(position).setDrop(ChangeType.NEW);

			} else if (v.getId() == R.id.unloaded) {
				palletList.get(position).setTripState((Integer) null);
				if (palletList.get(position).getPickup() == ChangeType.EXISTING) {
					if (palletList.get(position).getItemState() != null)
						palletList.get(position).setDrop(ChangeType.UPDATE);
					else
						palletList.get(position).setDrop(ChangeType.DELETE);

				} else if (palletList.get(position).getPickup() == ChangeType.NEW && palletList.get(position).getItemState() == null)
					palletList.get(position).setDrop(ChangeType.NEW);

			}
		}
		// In retake mode the back button is re-gated on every keystroke, switching between the
		// normal handler and the mandatory-info message.
		if (retakeExtra != null && retakeExtra.equalsIgnoreCase("RetakeStringExtra")) {
			if (savedCount > 0) {
				backButton.setOnClickListener(this);
				backButton.setBackgroundResource(R.drawable.activebtn);
			} else {
				backButton.setOnClickListener(mandatoryInfoClickListener);
				backButton.setBackgroundResource(R.drawable.inactive);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Mirrors the back button in onClick, except that retake mode with nothing entered only
		// shows a message and stays.
		if (this.treatmentCode == 449 || this.treatmentCode == 439) {
			if (this.treatmentCode == 449) {
				if (!updateBackButtonState(treatmentCode)) {
					Toast.makeText(getApplicationContext(), R.string.pallet_entry_mandatory_msg, Toast.LENGTH_SHORT).show();
					LogUtility.logInfo(LogUtility.LogType.GENERAL, "PalletsActivity", "onBackPressed()", "Back functionality disabled due to treatment code " + this.treatmentCode);
					return;
				}
			}

			final Intent backFromPallets = new Intent();
			final boolean verify = savedCount != 0;
			backFromPallets.putExtra("que_path_result_status", verify);
			setResult(RESULT_OK, backFromPallets);
		}

		if (retakeExtra != null && retakeExtra.equals("RetakeStringExtra")) {
			if (savedCount == 0) {
				if (retakeExtra != null && retakeExtra.equals("RetakeStringExtra")) {
					if (savedCount == 0) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.palletInfoMandatoryForRetake), Toast.LENGTH_SHORT).show();
					}
				}
			} else {

				saveAndExit(exitCode);
			}

		} else {
			saveAndExit(exitCode);

		}

	}

	/**
	 * Reads the ids and retake flag before onResume runs applyLanguage, which uses entityType and
	 * retakeExtra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		entityType = intent.getStringExtra("ENTITY_TYPE");
		entityId = intent.getStringExtra("entityID");
		parentId = intent.getStringExtra("entityParentID");
		retakeExtra = intent.getStringExtra("RetakeStringExtra");

		Bundle extras = getIntent().getExtras();
		boolean murJsonObject = false;
		if (extras != null) {
			murJsonObject = extras.getBoolean("module_block_key", murJsonObject);
		}
		// When the module is blocked, the content root takes focus so no input field holds it on
		// start.
		if (murJsonObject) {

			ViewGroup v = (ViewGroup) findViewById(android.R.id.content);

			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
	}

	/*
	 * ****** On Activity Destroy
	 */
	@Override
	protected void onDestroy() {
		// Dismisses a dialog left open by saveAndExit so it does not outlive the activity's
		// window.
		if (progressDialog6 != null && progressDialog6.isShowing()) {
			progressDialog6.dismiss();
		}
		super.onDestroy();

	}

	/*
	 * ****** On Activity Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the whole screen on every resume.
		applyLanguage();
	}

	/**
	 * Initializes the gesture detector used while the module is blocked
	 */
	public void initGestureDetector() {

		// A scroll over the overlay scrolls scrollView by the same distances and is consumed; a
		// tap shows the blocked-module message and is not consumed.
		GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent motionEventDown, MotionEvent motionEvent, float distanceX, float distanceY) {
				scrollView.smoothScrollBy((int) distanceX, (int) distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
				return super.onSingleTapUp(e);
			}
		};

		gestureDetector = new GestureDetector(simpleOnGestureListener);
	}

}
