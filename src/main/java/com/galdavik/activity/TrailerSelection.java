/*
 * Lets the user pick the current trailer in one of three ways (choosing from a searchable list
 * loaded from the database, typing or scanning an identifier, or choosing no trailer) and records
 * the choice in shared preferences. The three image views act as a radio group: each setup method
 * swaps their on/off images, sets selectedOptionId and enables or disables the save button, and
 * the save, home and back paths branch on selectedOptionId. Opened with StartTrailerFlag, the
 * screen only persists the selection and returns it as an activity result. Otherwise saving may
 * show a confirmation dialog and then saves trip data for an action on a background thread.
 * applyLanguage reloads the list and refreshes the displayed trailer and its timestamp, and it
 * runs from onResume, after each save and when a download completes.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.adapter.TrailerSelectionAdapter;
import com.galdavik.custom.StatusView;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.FormField;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;
import com.galdavik.utility.ValueHolder;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TrailerSelection extends BaseActivity implements
		DialogInterface.OnKeyListener, TextView.OnEditorActionListener {

	final private String logTag = TrailerSelection.class.getName();

	private ListView listView;
	private EditText searchEditText;

	private StatusView statusView;

	/**
	 * Trailer rows from the database, replaced by loadTrailers on every applyLanguage; the
	 * required flag on an entry serves as the mark for the entry picked in the list dialog.
	 */
	private List<FormField> trailers;

	/**
	 * Index into trailers of the entry last picked in the dialog, or -1 before any pick; it is
	 * used to clear that entry's required flag when another entry is picked.
	 */
	private int selectedPosition = -1;

	/**
	 * True when launched with StartTrailerFlag; save, home and back then call persistSelection and
	 * return a result instead of starting an action.
	 */
	private boolean fromStartTrip;
	/**
	 * View id of the radio image that is currently on (selectTrailerImg, insertTrailerImg or
	 * noTrailerImg); onCreate starts it at selectTrailerImg through enableSelectTrailerRadio.
	 */
	private int selectedOptionId;

	private AlertDialog trailerDialog;

	// Views of the screen
	private ImageView selectTrailerImage;
	private ImageView insertTrailerImage;
	private ImageView noTrailerImage;
	private ImageView trailerHomeImage;
	private Button saveButton;
	private TextView currentValueText;
	private TextView spinnerText;
	private EditText trailerEditText;
	private TextView trailerDateText;
	private TextView selectTrailerCheckText;
	private TextView insertTrailerCheckText;
	private TextView noTrailerCheckText;
	private RelativeLayout selectLayout;
	private TextView chooseTrailerText;
	private TextView currentText;
	private TextView sinceText;
	private ImageButton spinnerButton;
	private Button scanButton;

	private TrailerSelectionAdapter trailerAdapter;

	/**
	 * Label of the picked list entry, or the typed text, stored in prefs as TrailerValueToSend; it
	 * stays null until a pick, a scan match or a typed save sets it.
	 */
	private String trailerValueToSend = null;
	private String identifierType = null;
	/**
	 * Returned as the SelectedTrailer extra; when it is null, setSelectedResult reports
	 * RESULT_CANCELED.
	 */
	private String selectedTrailer = null;

	/**
	 * Copied from the launching intent's QP_Question_Index and echoed back in the result; it stays
	 * -1 when the extra is absent.
	 */
	private int questionIndex = -1;

	private void enableSaveButton() {
		saveButton.setBackgroundResource(R.drawable.backbutton);
		saveButton.setEnabled(true);
	}

	private void disableSaveButton() {
		saveButton.setBackgroundResource(R.drawable.inactive);
		saveButton.setEnabled(false);
	}

	/**
	 * Writes the choice to prefs and sets the activity result for the start-trip flow, without
	 * starting any action. The list branch applies only when that option is on and the spinner
	 * shows text, and the typed branch only when text was entered. Anything else, including an
	 * empty field, re-saves the currently displayed value with the stored identifier type,
	 * defaulting to LICENSE_PLATE.
	 */
	private void persistSelection() {
		String selectedSpinnerValue = spinnerText.getText().toString().trim();
		String trailerEditTextValue = trailerEditText.getText().toString().trim();

		// save the trailer on the fly
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

		if (selectedOptionId == selectTrailerImage.getId() && selectedSpinnerValue.length() > 0) {
			String type = "GALDAVIK_ID";
			String value;
			this.selectedTrailer = selectedSpinnerValue;
			this.identifierType = type;
			// Prefer the picked entry's label; without one, fall back to the spinner text before
			// the parenthesis, e.g. "Box 7 (K-12)" gives "Box 7".
			if (this.trailerValueToSend != null && this.trailerValueToSend.trim().length() > 0) {
				value = this.trailerValueToSend;
			} else {
				value = extractTrailerName(this.selectedTrailer);
			}
			prefs.putString("TrailerValueToSend", value);
			prefs.putString("IdentifierVehicleType", type);

		} else if (selectedOptionId == insertTrailerImage.getId() && trailerEditTextValue.length() > 0) {
			String type = "LICENSE_PLATE";
			String value = trailerEditTextValue;
			this.selectedTrailer = trailerEditTextValue;
			this.identifierType = type;
			prefs.putString("TrailerValueToSend", value);
			prefs.putString("IdentifierVehicleType", type);
		} else {
			// selectedTrailer is left as it is here, so the result carries whatever it already
			// holds, initially the TrailerName extra, or cancels when that is null.
			String value;
			String type;
			value = currentValueText.getText().toString();
			type = prefs.getString("IdentifierVehicleType", "LICENSE_PLATE");
			this.identifierType = type;
			prefs.putString("TrailerValueToSend", value);
			prefs.putString("IdentifierVehicleType", type);
		}

		setSelectedResult();
	}

	/**
	 * Only sets the result; the caller still has to finish the activity for it to be delivered.
	 */
	private void setSelectedResult() {

		if (this.selectedTrailer != null) {

			Intent data = new Intent();
			data.putExtra("SelectedTrailer", this.selectedTrailer);
			data.putExtra("QP_Question_Index", this.questionIndex);

			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
	}

    /**
     * On an InvalidClassException or IOException from the read, the error is logged and an empty
     * list is used, so later loops and the adapter get a list rather than a stale or unset field.
     */
    private void loadTrailers() {
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        try {
            trailers = db.getTrailerDetails();
        } catch (InvalidClassException e) {
            Log.d("TrailerSelection", Log.getStackTraceString(e));
            trailers = new ArrayList<FormField>();
        } catch (IOException e) {
            Log.d("TrailerSelection", Log.getStackTraceString(e));
            trailers = new ArrayList<FormField>();
        }
    }

	/**
	 * The caller does not wait: on a new thread, trip data is saved for the action id and optional
	 * extra text, the service is notified with the returned id, and only then are the action's
	 * name, id and start time written to prefs.
	 */
	private void sendActionAsync(final long actionId, final String extraInfo) {

		Log.d("TrailerSelection", "send action ID :" + actionId);
		Thread th = new Thread() {
			public void run() {
				final long autoId = saveTripData(String.valueOf(actionId), extraInfo, null);
				notifyMessage(ServiceCommand.startActivity,String.valueOf(autoId), 0);
				SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                String activityValue = db.getActivityName(actionId);

				Log.d("TrailerSelection", " id: " + actionId + " returned String :" + activityValue );
				prefs.putString("ActivityValue",	 activityValue);
				prefs.putString("ActivityID",	 String.valueOf(actionId));
				prefs.putString("ActivityStartTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
			};
		};
		th.start();
	}

	/**
	 * Beyond the base behaviour, reloads trailers and refreshes the current value and date line;
	 * onResume, finishTrailerSelection, the start-now button and a finished download all refresh
	 * through here.
	 */
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		loadTrailers();
		updateDisplayedTrailer();
	}

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * When Utility.isFunctionBlocked reports function 10 as blocked, the choice is saved at once
	 * with no extra info; otherwise the confirmation dialog decides.
	 */
	private void selectTrailer(final String trailerValue, final long actionId) {
		if (Utility.isFunctionBlocked(this, 10)) {
			finishTrailerSelection(trailerValue, actionId);
		} else {
			showStartTripDialog(trailerValue, actionId);
		}

	}

	/**
	 * A new adapter is built each time the dialog opens, so any earlier search filter is not
	 * carried over.
	 */
	private void showTrailerList(List<FormField> trailers) {

		trailerAdapter = new TrailerSelectionAdapter(TrailerSelection.this, trailers);
		listView.setAdapter(trailerAdapter);
	}

	/**
	 * Same steps as the start-now button but without extra info and without finishing: save prefs,
	 * send the action, clear both inputs, disable save and refresh.
	 */
	private void finishTrailerSelection(final String trailerValue, final long actionId) {
		saveTrailerToPrefs(trailerValue);
		sendActionAsync(actionId, null);
		trailerEditText.setText(null);
		spinnerText.setText(null);
		disableSaveButton();
		applyLanguage();
	}

	/**
	 * Returns the trimmed text before the first "(", e.g. "Box 7 (K-12)" gives "Box 7"; it returns
	 * null when the input is null, empty or has no parenthesis.
	 */
	private String extractTrailerName(String trailerValue) {
		String trailerName = null;

		if (trailerValue != null && !trailerValue.equals("") && trailerValue.contains("(")) {
			trailerName = trailerValue.substring(0, trailerValue.indexOf("("));
			trailerName = trailerName.trim();
		}

		return trailerName;
	}

	/**
	 * Start now saves the trailer and sends the action with the typed extra info, resets the
	 * inputs, and then either finishes (start-trip flow) or refreshes. Back, by button or by key,
	 * only dismisses the dialog and re-enables the save button so the user can try again.
	 */
	private void showStartTripDialog(final String trailerValue, final long actionId) {
		// Shows the Start Trip Pop-up Window and waits for user's input.
		final Dialog dialog = new Dialog(this, R.style.Theme_Transparent_dim) {
			@Override
			public void onBackPressed() {
				super.onBackPressed();
				enableSaveButton();
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.starttrip);

		String selectedTrailer_text = " ";

		TextView tv = (TextView) dialog.findViewById(R.id.textid);
		Resources res = getResources();
		selectedTrailer_text = res.getString(R.string.trailer_selection);
		// The label reads as the trailer_selection string, a space and the chosen value.
		selectedTrailer_text = selectedTrailer_text + " " + trailerValue;
		tv.setText(selectedTrailer_text);
		dialog.show();

		final Button startNowButton = (Button) dialog.findViewById(R.id.startnowbtn);
		final Button backButton = (Button) dialog.findViewById(R.id.backactivitybtn);

		// Extra info for trailer selection
		final EditText extraInfo = (EditText) dialog.findViewById(R.id.editextrainfo);
		startNowButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				saveTrailerToPrefs(trailerValue);
				sendActionAsync(actionId, extraInfo.getText().toString());
				spinnerText.setText(null);
				trailerEditText.setText(null);
				disableSaveButton();

				dialog.dismiss();
				if (fromStartTrip) {
					finish();
				} else {
					applyLanguage();
				}
				
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				enableSaveButton();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Stores the display value and a timestamp. The localized No_Trailer text is stored as the
	 * fixed "No Trailer" and TrailerValueToSend is cleared; updateDisplayedTrailer matches that
	 * text without regard to case and shows the localized string again. A null value writes
	 * nothing.
	 */
	private void saveTrailerToPrefs(String trailerValue) {
		Log.d("TrailerSelection", "saveTrailrInfoToSharedPref()--" + "trailerValue:"
				+ trailerValue);
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

		if (trailerValue != null) {
			if (!trailerValue.equals(getResources().getString(R.string.No_Trailer))) {
				prefs.putString("TrailerValue",
						trailerValue);
				// When no label or typed value is held, the earlier TrailerValueToSend stays in
				// prefs.
				if (trailerValueToSend != null) {
					prefs.putString(
							"TrailerValueToSend",
							this.trailerValueToSend);
				}
				prefs.putString("SelectedTrailerDateTime",
                        Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
			} else {
				prefs.putString("TrailerValue",
						"No Trailer");
				prefs.putString("SelectedTrailerDateTime",
                        Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
				prefs.putString("TrailerValueToSend",
						null);
			}
		}
		
	}

	/**
	 * Binds the views, sets listeners, starts on the list option and configures the start-trip
	 * variant from the intent; trailers are loaded later, when onResume calls applyLanguage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trailerselectionwithoutradiobtn);
		selectTrailerImage = (ImageView) findViewById(R.id.selectTrailerImg);
		insertTrailerImage = (ImageView) findViewById(R.id.insertTrailerImg);
		noTrailerImage = (ImageView) findViewById(R.id.noTrailerImg);
		trailerHomeImage = (ImageView) findViewById(R.id.trailerHomeImage);
		saveButton = (Button) findViewById(R.id.saveBtn);
		scanButton = (Button) findViewById(R.id.scanButton);
		// The activity handles the clicks of every option view itself, and onClick dispatches on
		// the view id.
		scanButton.setOnClickListener(this);
		spinnerButton = (ImageButton) findViewById(R.id.spnbutton);
		currentValueText = (TextView) findViewById(R.id.CurrentValue);
		spinnerText = (TextView) findViewById(R.id.spntextView);
		chooseTrailerText = (TextView) findViewById(R.id.chooseTrailerText);
		insertTrailerCheckText = (TextView) findViewById(R.id.insertTrailerCheckTxtView);
		sinceText = (TextView) findViewById(R.id.since);
		currentText = (TextView) findViewById(R.id.Current);
		selectTrailerCheckText = (TextView) findViewById(R.id.selectTrailerCheckTxtView);
		noTrailerCheckText = (TextView) findViewById(R.id.noTrailerCheckTxtView);
		selectLayout = (RelativeLayout) findViewById(R.id.selectTrailerRL);
		trailerDateText = (TextView) findViewById(R.id.trailerDate);
		trailerEditText = (EditText) findViewById(R.id.trailerEdittext);
		trailerEditText.addTextChangedListener(trailerTextWatcher);

		setClickListeners();

		// Set default radio button list as Select Trailer
		enableSelectTrailerRadio();

		spinnerText.setSelected(true);
		LinearLayout noTrailerLL = (LinearLayout) findViewById(R.id.noTrailerLL);
		fromStartTrip = this.getIntent().getBooleanExtra(
				"StartTrailerFlag", false);
		// In the start-trip flow the no-trailer row is hidden, the button confirms, and the
		// current value comes from the TrailerName extra instead of prefs.
		if (fromStartTrip) {
			noTrailerLL.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText(R.string.trailer_confirm_button);
			this.questionIndex = getIntent().getIntExtra("QP_Question_Index",	-1);
			this.selectedTrailer = getIntent().getStringExtra("TrailerName");
			if (selectedTrailer != null) {
				currentValueText.setText(this.selectedTrailer);
			} else {
				currentValueText.setText(R.string.No_Trailer);
			}
		} else {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText(getString(R.string.startbtnText));
		}

		applyTypefaces();

		statusView = (StatusView) findViewById(R.id.statusView);

	}

	/**
	 * Save is enabled only while the text has a non-blank character, so "  " keeps it disabled.
	 * setText(null) from the other options also passes through here and disables save.
	 */
	private TextWatcher trailerTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			if (s.toString().trim().length() > 0) {

				enableSaveButton();
				// Typing makes the insert option unclickable until the select or no-trailer option
				// makes it clickable again.
				insertTrailerImage.setClickable(false);
			} else {
				disableSaveButton();
			}

		}
	};

	/**
	 * Filters the open dialog's adapter by the typed text; nothing happens before an adapter
	 * exists.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1,
				int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (trailerAdapter != null) {
				trailerAdapter.getFilter().filter(editable.toString());
			}
		}
	};

	private void applyTypefaces() {

		Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Bold.ttf");
		Typeface typeface2 = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
		Typeface typeface3 = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
		chooseTrailerText.setTypeface(typeface);
		currentText.setTypeface(typeface3);
		sinceText.setTypeface(typeface3);
		currentValueText.setTypeface(typeface2);
		selectTrailerCheckText.setTypeface(typeface3);
		insertTrailerCheckText.setTypeface(typeface3);
		noTrailerCheckText.setTypeface(typeface3);
		trailerDateText.setTypeface(typeface2);
		spinnerText.setTypeface(typeface3);
		trailerEditText.setTypeface(typeface3);

		if (!saveButton.getText().equals(getString(R.string.Confirm_text))) {
			saveButton.setTypeface(typeface);
		}
	}

	private void setClickListeners() {
		selectTrailerImage.setOnClickListener(this);
		insertTrailerImage.setOnClickListener(this);
		noTrailerImage.setOnClickListener(this);
		trailerHomeImage.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		spinnerText.setOnClickListener(this);
		spinnerButton.setOnClickListener(this);
	}

	/**
	 * Outside the start-trip flow the stored TrailerValue is shown; inside it, selectedTrailer is
	 * shown. The No_Trailer string appears when there is nothing. The date line uses
	 * SelectedTrailerDateTime and falls back to LoginTime when that is unset or a single space.
	 */
	private void updateDisplayedTrailer() {
		SharedPrefsWrapper prefs = SharedPrefsWrapper
				.getInstance(getApplicationContext());

		Resources res = getResources();
		String startVal= "";
		if (!fromStartTrip) {
			startVal = prefs.getString("TrailerValue", "No Trailer");
			if (!(startVal.equalsIgnoreCase("No Trailer"))) {
				currentValueText.setText(startVal);
			} else {
				currentValueText.setText(res.getString(R.string.No_Trailer));
			}
		} else {
			if (selectedTrailer != null && selectedTrailer.length() != 0) {
				this.currentValueText.setText(selectedTrailer);
			} else {
				this.currentValueText.setText(res.getString(R.string.No_Trailer));
			}
		}

		final String SelectedTrailerDateTimeString = prefs
				.getString("SelectedTrailerDateTime", null);

		if (SelectedTrailerDateTimeString != null
				&& !SelectedTrailerDateTimeString.equals(" ")) {
			// The parts are shown in the order 2, 0, 3, then " - " and 1, as returned by
			// Utility.parseArrivalDate2.
			String[] arTra_date = Utility.parseArrivalDate2(SelectedTrailerDateTimeString);
			trailerDateText.setText(arTra_date[2] + " " + arTra_date[0] + " "
					+ arTra_date[3] + " - " + arTra_date[1]);
		} else {
			String[] arTra_date = Utility.parseArrivalDate2(prefs.getString(
					"LoginTime", null));
			trailerDateText.setText(arTra_date[2] + " " + arTra_date[0] + " "
					+ arTra_date[3] + " - " + arTra_date[1]);
		}
		
	}

	/**
	 * The listeners are removed, not merely made unclickable, so a second tap cannot open another
	 * list dialog; every exit from the dialog (back button, cancel, back key, item pick) restores
	 * them.
	 */
	private void disableSpinnerClicks() {
		spinnerButton.setOnClickListener(null);
		spinnerText.setOnClickListener(null);
	}

	private void enableSpinnerClicks() {
		spinnerButton.setOnClickListener(TrailerSelection.this);
		spinnerText.setOnClickListener(TrailerSelection.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Select Trailer Btn
		case R.id.selectTrailerImg:
			hideKeyboard(trailerEditText);
			setupSelectTrailer();
			selectLayout.setBackgroundResource(R.drawable.textbox_highlighted);
			trailerEditText.setBackgroundResource(R.drawable.searchbox);
			insertTrailerImage.setClickable(true);
			break;


		// Insert Trailer Btn
		case R.id.insertTrailerImg:
			trailerEditText.setBackgroundResource(R.drawable.textbox_highlighted);
			setupInsertTrailer();
			selectLayout.setBackgroundResource(R.drawable.searchbox);
			selectTrailerImage.setClickable(true);
			break;


		// No Trailer Btn
		case R.id.noTrailerImg:
			hideKeyboard(trailerEditText);
			setupNoTrailer();
			selectLayout.setBackgroundResource(R.drawable.searchbox);
			trailerEditText.setBackgroundResource(R.drawable.searchbox);
			selectTrailerImage.setClickable(true);
			insertTrailerImage.setClickable(true);
			break;


		// A scanner device uses the built-in scanner activity and any other device the camera
		// scanner; request code 1 is the one onActivityResult accepts.
		case R.id.scanButton:
			Intent intent;

			if (Utility.isScannerDevice(getApplicationContext())) {
				intent = new Intent(this, BuiltInBarcodeScanningActivity.class);
			} else {
				intent = new Intent(this, TrailerScanningActivity.class);
			}
			startActivityForResult(intent, 1);
			break;


		// Home Btn
		case R.id.trailerHomeImage:
			// Only the start-trip flow saves before going home; otherwise the choice is left
			// unsaved.
			if (fromStartTrip) {
				// save the trailer on the fly
				persistSelection();
			}
			goHome();
			break;

		case R.id.spntextView:
		case R.id.spnbutton:
			// To stop double click listener
			disableSpinnerClicks();
			AlertDialog.Builder builder = new AlertDialog.Builder(TrailerSelection.this);
			View dialogView = View.inflate(getApplicationContext(),	R.layout.selecttrailerscreen, null);
			builder.setNegativeButton(getString(R.string.BackButtonText),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							enableSpinnerClicks();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					enableSpinnerClicks();
				}
			});
			builder.setView(dialogView);
			ImageView searchImageBtn = (ImageView) dialogView.findViewById(R.id.searchImage);
            searchEditText = (EditText) dialogView.findViewById(R.id.searchtext);
			searchEditText.addTextChangedListener(searchTextWatcher);
			searchImageBtn.setOnClickListener(this);

			trailerDialog = builder.create();
			trailerDialog.show();
			listView = (ListView) dialogView.findViewById(R.id.listView1);
			listView.setBackgroundColor(Color.WHITE);
			showTrailerList(trailers);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long arg3) {

					// The position refers to the filtered rows shown, so the entry is read from
					// getFilteredTrailers and then found in the full list by indexOf to move the
					// required flag.
					TrailerSelectionAdapter adapter2 = (TrailerSelectionAdapter) adapter.getAdapter();
					FormField trailer = adapter2.getFilteredTrailers().get(position);
					if (selectedPosition != -1) {
						trailers.get(selectedPosition).setRequired(false);
					}
					// For example, type "Box 7" and code "K-12" give "Box 7 (K-12)", which
					// extractTrailerName later cuts back to "Box 7".
					String spinnerText_value = trailer.getType() + " ("
							+ trailer.getCode() + ")";

					spinnerText.setText(spinnerText_value);
					trailerValueToSend = trailer.getLabel();
					selectedPosition = trailers.indexOf(trailer);
					trailers.get(selectedPosition).setRequired(true);
					enableSaveButton();

					// The select option stays unclickable until another option or a scan that does
					// not match a list entry makes it clickable again.
					selectTrailerImage.setClickable(false);

					trailerDialog.dismiss();
					enableSpinnerClicks();
				}

			});
			// Back keys in the dialog go to onKey, which also restores the spinner clicks.
			trailerDialog.setOnKeyListener(this);
			break;


		case R.id.saveBtn:
			if (fromStartTrip) {
				// save the trailer on the fly
				persistSelection();
				finish();
			} else {
				saveTrailerInformation();
			}
			break;

		}
	}

	/**
	 * Resets to the list option: radio images, a disabled text field, a disabled save button and
	 * an empty spinner. setupSelectTrailer calls it only when the spinner is unclickable, that is,
	 * when coming from another option, so a list pick survives tapping the list option again.
	 */
	private void enableSelectTrailerRadio() {
		Log.d("TrailerSelection", "inside enableSelectedTrailerRadioBtn");
		// to enable a Button
		spinnerText.setClickable(true);
		spinnerButton.setClickable(true);

		// to set Images
		insertTrailerImage.setImageResource(R.drawable.radiobutton_off);
		noTrailerImage.setImageResource(R.drawable.radiobutton_off);
		selectTrailerImage.setImageResource(R.drawable.radiobutton_on);

		trailerEditText.setEnabled(false);
		disableSaveButton();
		selectedOptionId = selectTrailerImage.getId();
		spinnerText.setText(null);
	}

	private void setupSelectTrailer() {
		Log.d("TrailerSelection", "inside setupTrailerSelection");
		trailerEditText.setText(null);
		trailerEditText.setEnabled(false);
		if (!(spinnerText.isClickable())) {
			enableSelectTrailerRadio();
		}
	}

	/**
	 * The switch happens only when the text field is disabled, that is, when coming from another
	 * option. Save is disabled in every case and comes back through the watcher once text is
	 * typed.
	 */
	private void setupInsertTrailer() {
		Log.d("TrailerSelection", "inside setupInsertTrailer");
		disableSaveButton();
		if (!trailerEditText.isEnabled()) {
			spinnerText.setClickable(false);
			spinnerButton.setClickable(false);
			insertTrailerImage.setImageResource(R.drawable.radiobutton_on);
			noTrailerImage.setImageResource(R.drawable.radiobutton_off);
			selectTrailerImage.setImageResource(R.drawable.radiobutton_off);
			trailerEditText.setEnabled(true);
			spinnerText.setText(null);
			selectedOptionId = insertTrailerImage.getId();
			trailerEditText.requestFocus();
			trailerEditText.setCursorVisible(true);
			// Clears the required flag on every trailer so no list entry keeps the mark.
			clearTrailerSelections();
		}
	}

	private void setupNoTrailer() {
		Log.d("TrailerSelection", "inside setupNoTrailer");
		trailerEditText.setText(null);
		trailerEditText.setEnabled(false);
		spinnerText.setClickable(false);
		spinnerButton.setClickable(false);
		insertTrailerImage.setImageResource(R.drawable.radiobutton_off);
		noTrailerImage.setImageResource(R.drawable.radiobutton_on);
		selectTrailerImage.setImageResource(R.drawable.radiobutton_off);
		trailerEditText.setEnabled(false);
		// This must come after the setText(null) above, whose watcher callback disables the
		// button.
		enableSaveButton();
		spinnerText.setText(null); // reset the spinner text
		selectedOptionId = noTrailerImage.getId();
		spinnerText.setText(null);
		clearTrailerSelections();
	}

	/**
	 * Maps the current option to a display value and an action id. A non-empty list pick or the
	 * typed text gives 19 and No Trailer gives 20. An empty list pick keeps -1 with empty text.
	 * For the list and typed options the identifier type goes into prefs here, before any
	 * confirmation.
	 */
	private void saveTrailerInformation() {
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		String spinnerStringValue;
		long actionId = -1;
		Log.d("TrailerSelection", "inside saveTrailerInformation");

		if (selectedOptionId == selectTrailerImage.getId()) {
			Log.d("TrailerSelection", "select Trailer Btn is Enable");
			spinnerStringValue = spinnerText.getText().toString().trim();
			if (spinnerStringValue != null
					&& !spinnerStringValue.equals("")) {
				actionId = 19;
				String type = "GALDAVIK_ID";
				this.identifierType = type;
				prefs.putString("IdentifierVehicleType",
						type);
			}
		} else 
			if (selectedOptionId == insertTrailerImage.getId()) {// Insert Trailer Btn
			Log.d("TrailerSelection", "insert Trailer Btn is Enable");
			spinnerStringValue = trailerEditText.getText().toString().trim();
			actionId = 19;

			// The typed text also becomes the value sent, so saveTrailerToPrefs stores it as
			// TrailerValueToSend.
			this.trailerValueToSend = trailerEditText.getText().toString()
					.trim();
			String type = "LICENSE_PLATE";
			this.identifierType = type;
			prefs.putString("IdentifierVehicleType", type);

		} else if (selectedOptionId == noTrailerImage.getId()) {// No Trailer Btn
			Log.d("TrailerSelection", "select NO Trailer Btn is enable");
			spinnerStringValue = getResources().getString(R.string.No_Trailer);
			actionId = 20;

		} else {
			spinnerStringValue = null;
			actionId = -1;
		}
		selectTrailer(spinnerStringValue, actionId);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false lets the default editor handling continue after the keyboard is hidden.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		// Back is consumed on the list dialog; the isShowing check matters because the listener
		// receives both the key-down and key-up events.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("TrailerSelection", "inside if key back pressed ");
			enableSpinnerClicks();
			if (trailerDialog.isShowing()) {
				trailerDialog.dismiss();
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
		// While sync task 4 is still running, the toast asks the user to wait;
		// handleServerResponseData refreshes again when a response with count 4 arrives.
		if(isSyncTaskRunning(4)) {
			Utility.showShortToast(getApplicationContext(), getString(R.string.msg_wait_trailer_are_loaded));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String scanData;
		// Both scanners are accepted: the camera scanner returns trailerScanData and the other one
		// ScanData.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			scanData = data.hasExtra("trailerScanData") ? data.getStringExtra("trailerScanData") : data.getStringExtra("ScanData");
			if (scanData != null) {
				boolean scanInGaldavikId = false;
				// A scan equal to a trailer's type, ignoring case, selects that entry as if it had
				// been picked from the list. Unlike a list pick, it writes TrailerValue and the
				// timestamp to prefs at once.
				for (FormField f : trailers) {
					if (f.getType().equalsIgnoreCase(scanData)) {
						// This call comes first because it may clear the spinner text, which is
						// set again below.
						setupSelectTrailer();
						trailerValueToSend = f.getLabel();
						saveTrailerToPrefs(scanData);
						f.setRequired(true);
						spinnerText.setText(f.getType() + " (" + f.getCode() + ")");
						selectLayout.setBackgroundResource(R.drawable.textbox_highlighted);
						trailerEditText.setBackgroundResource(R.drawable.searchbox);
						insertTrailerImage.setClickable(true);
						enableSaveButton();
						scanInGaldavikId = true;
						break;
					}
				}
				
				// A scan with no match goes into the typed field, whose watcher then enables save.
				if (!scanInGaldavikId) {
					trailerEditText.setBackgroundResource(R.drawable.textbox_highlighted);
					setupInsertTrailer();
					selectLayout.setBackgroundResource(R.drawable.searchbox);
					selectTrailerImage.setClickable(true);
					trailerEditText.setText(scanData);
				}
			}
		}
	}
	
	@Override
	public void handleServerResponseData(ValueHolder response) {
		if (response == null) {
			return;
		}
		
		// handleSessionClosed gets the first look at the response; when it returns true, nothing
		// else is done.
		if (handleSessionClosed(response) || response == null) {
			return;
		}
		if (response.getCount() == 4) {
			applyLanguage();
			Utility.showShortToast(getApplicationContext(), getString(R.string.msg_trailer_are_downloaded));
		}
		
	}

	@Override
	public void onBackPressed() {

		// In the start-trip flow back saves the choice and returns it as the result instead of
		// discarding it.
		if (fromStartTrip) {
			// save the trailer on the fly
			persistSelection();
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Relies on trailers having been loaded, which applyLanguage does in onResume before any
	 * option can be tapped.
	 */
	public void clearTrailerSelections() {
		int al = trailers.size();
		for (int i = 0; i < al; i++) {
			trailers.get(i).setRequired(false);
		}
	}
	
}
