/*
 * Drives the question path of one activity. Questions (Product) are loaded per activity id, and
 * each answer (Notice) names the next question through getKind. Every rendered level is tracked
 * twice: as a SendQuestionPath in answerRefs and as a PhotoViewHolder in viewRefs, both keyed by a
 * random view id that is also the tag of the level's view in questionContainer. Answers with a
 * treatment code show a link button that opens another screen, using the code or a fixed request
 * code; onActivityResult finds the level by the code kept as its caption, applies the code again
 * with restoringAnswers set so nothing is clicked, and renders a next question remembered in
 * shared preferences. Confirm, stop and back all end in saveAnswers, which writes answerRefs on a
 * background thread and then leaves the screen according to the QpRenderingConst extra, while
 * TimerThread refreshes the elapsed-time label from the static timerStart.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galdavik.config2.DialogUtils;
import com.galdavik.constants.IntentKeys;
import com.galdavik.custom.CustomEditText;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReviewItemType;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.exception.CodedException;
import com.galdavik.listener.BackPressListener;
import com.galdavik.model.Delivery;
import com.galdavik.model.Endpoint;
import com.galdavik.model.BaseEntity;
import com.galdavik.model.Job;
import com.galdavik.model.Notice;
import com.galdavik.model.Product;
import com.galdavik.model.PhotoViewHolder;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.SendQuestionPath;
import com.galdavik.model.Statistics;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripItem;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Renders the question path of the selected activity level by level. Every answer
 * decides which question is rendered next; changing an answer removes all levels
 * below it and rebuilds the path. Treatment codes attached to answers link to other
 * screens (problems, pallets, signature, pictures, trailer, ...). Answers are stored
 * in the database in a background thread when the path is confirmed or left.
 */
public class QuestionPathActivity extends PlaceStopChecker
		implements DialogInterface.OnClickListener, View.OnClickListener, BackPressListener {
	/**
	 * Epoch milliseconds the timer counts from. It is static, so it outlives a single instance; 0
	 * means unset, and TimerThread then takes the stored preference value or the current time.
	 */
	static long timerStart;

	/**
	 * Last value computed by formatElapsedTime, in whole seconds since timerStart.
	 */
	private long elapsedSeconds;

	private final String logTag3 = "QuestionPathActivity";

	/**
	 * Loop condition of TimerThread; onDestroy sets it to false, and the thread ends after its
	 * current one-second sleep and label update.
	 */
	boolean running = true;

	private TextView timerView;

	/**
	 * onResume skips applying treatment codes again while this is true; handleTreatmentCode sets
	 * it back to false on every path that runs to the end of its switch.
	 */
	Boolean handlingTreatment = false;

	/**
	 * Shown by saveAnswers while the answers are written; the save thread dismisses it in the
	 * branches of its rendering mode, and onDestroy dismisses it if still showing.
	 */
	private ProgressDialog progressDialog10;

	/**
	 * Started once in onCreate; its loop ends when running becomes false.
	 */
	private TimerThread timerThread = new TimerThread();

	/**
	 * Holds one inflated view per rendered level, appended in the order the levels are added to
	 * answerRefs; hidden add/done levels stay in it as GONE children.
	 */
	private LinearLayout questionContainer;

	/**
	 * The single-choice dialog currently shown, either answer choice or activity choice; the item
	 * listeners dismiss it through this field.
	 */
	private AlertDialog activityDialog;

	/**
	 * Selectable activities, loaded only in rendering mode 911; showActivitySpinner and
	 * selectActivity index into it by dialog position.
	 */
	private List<TrailerJob> activityOptions;

	/**
	 * All questions of the current activity. Lookups build a key Product holding only a question
	 * id as name and search with indexOf, so an id missing from the list yields -1 and no level.
	 */
	private List<Product> pathInfos;

	private String placeId;

	/**
	 * Rendered level views keyed by their random view id. The holder's caption keeps the treatment
	 * code of the link the level shows, and onActivityResult and onResume search the captions for
	 * it.
	 */
	private HashMap<String, PhotoViewHolder> viewRefs = new HashMap<String, PhotoViewHolder>();

	/**
	 * Non-cancellable dialog shown when another activity became the running one while this path
	 * was open.
	 */
	private Dialog changeDialog;

	/**
	 * Created lazily by getScannerHelper and used only to check the scanner installation.
	 */
	private CamScannerController scannerHelper;

	private String activityId = null;

	private String tripId;

	/**
	 * One entry per rendered level, in render order, holding question id, view id, answer,
	 * selected index and group id (the recursion depth). Every trimming loop counts down over
	 * these positions, so entries and container children must be removed together.
	 */
	private List<SendQuestionPath> answerRefs;

	/**
	 * Start time passed in or read back from preferences; null, blank or the text "null" makes
	 * onCreate start the activity and record the current time.
	 */
	private String activityStartTime = null;

	/**
	 * Decides whether a picked date goes on to the time picker (DateTime fields) and whether a
	 * picked time is appended to the date already in the field.
	 */
	private boolean includeTime = true;

	/**
	 * Preference key under which the next question id after a link answer waits until the linked
	 * screen returns.
	 */
	private String nextQuestionKey = "nextqp_id";

	/**
	 * Request code of the trailer screen; matchesRequest pairs it with treatment code 447.
	 */
	private int trailerRequestCode = 777;

	/**
	 * Request code of the job or product list; matchesRequest pairs it with treatment code 444.
	 */
	private int jobRequestCode = 888;

	/**
	 * Request code of the retake list; matchesRequest pairs it with treatment code 446.
	 */
	private int retakeRequestCode = 989;

	/** Treatment code waiting for the signature security dialog to be confirmed. */
	private int pendingTreatment;

	/**
	 * Trailer chosen in the trailer screen. It is written to preferences on confirm or stop and
	 * set back to null when another activity is chosen.
	 */
	private String selectedTrailer = null;

	/**
	 * When true, addViewReference puts the next level one group deeper and renderQuestionLevel
	 * gives its view a cross button, then clears the flag.
	 */
	private boolean recursionPending = false;

	/**
	 * Field whose date or time picker is open; the picker listeners write into it and read its
	 * tags to find the level and its question.
	 */
	private EditText dateTimeField;

	/**
	 * Mirrors whether confirm / stop is active; handleNextButton and onKeyboardDismissed redraw
	 * the button from it after a text edit.
	 */
	private boolean confirmEnabled = false;

	/**
	 * Bit flags from the TreatmentCode extra or from the chosen activity's job code. Bit value 4
	 * makes confirm start the activity and keeps selectActivity from recording stop and start.
	 */
	private int treatmentFlags = 0;

	/** True while stored answers are rendered again or a screen result re-applies
	 *  treatment codes; {@link #clickIfNotRestoring} does not click while it is set. */
	private boolean restoringAnswers = false;

	/**
	 * Preference key for the view id of the link level chosen in the answer dialog.
	 */
	private final String viewIdKey = "view_id";

	/**
	 * Set by restored text fields when their text differs from the stored value; while it stays
	 * false, handleBackNavigation can save with status 0 instead of 1.
	 */
	private boolean oldValueChanged = false;

	/** Set before a link button is clicked from code, so that the stored next
	 *  question id survives the click in {@link #resetNextQuestionKey()}. */
	private boolean programmaticClick = false;

	/** Set when a link question has no next question; the confirm button is then
	 *  enabled when a screen result comes back. */
	private boolean forceConfirm = false;

	/** Hint prefix of numeric fields with format code "00"; such fields get an
	 *  input type without the signed flag. */
	private String hintMarker = "(+)";

	/**
	 * True while a text answer may be uncommitted; the visible confirm or stop button then acts as
	 * Next and commits the focused field before anything else.
	 */
	private boolean nextPending = false;

	/**
	 * Looked up again by findViewById in enableConfirmButton and disableConfirmButton, so these
	 * fields always refer to the layout's buttons.
	 */
	private Button confirmButton = null;
	private Button stopNowButton = null;
	/**
	 * TRAILER_NOT_SELECTED holds back every enableConfirmButton call that checks the state;
	 * treatment code 447 sets it from the stored trailer.
	 */
	private PathState currentState = PathState.COMPLETED;

	/**
	 * Document ids, user name and password parsed from the place's comment by openTransfollow; the
	 * login result under request code 100003 uses them to open the document screens.
	 */
	private String[] freightDocIds = null;
	private String tsscUsername = "";
	private String tsscPassword = "";
	private Map<String, String[]> transfollowParams = null;

	/** Question id of a recursion question mapped to the index where it was first rendered. */
	HashMap<String, Integer> recursionCounts = new HashMap<String, Integer>();

	/**
	 * Screen mode from the QpRenderingConst extra: 911 to 916, or 0 when absent. It decides which
	 * buttons show and how saveAnswers leaves the screen.
	 */
	int renderingConst;

	/**
	 * Date picker result. The day and the month are zero-padded and monthOfYear is zero-based, so
	 * day 5 and monthOfYear 2 give "05/03/" followed by the year.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (dateTimeField != null) {
				String selectedDate = ((dayOfMonth < 10) ? "0" : "") + dayOfMonth + "/" +
						((monthOfYear + 1 < 10) ? "0" : "") + (monthOfYear + 1) + "/" + year;
				dateTimeField.setText(selectedDate);
				// DateTime fields go on to the time picker, whose listener stores the combined
				// value; Date fields store the date here.
				if (includeTime) {
					showDialog(1);
				} else {
					// Level index found from the random view id tagged on the field.
					int valueIndex = indexOfRef((String) dateTimeField.getTag(R.id.parent_view_ref));

					// first delete all elements below and add new 
					for (int j = answerRefs.size() - 1; j > valueIndex; j--) {
						// Levels below are removed bottom-up, together with their views, holders
						// and recursion entries, before the new answer rebuilds the path.
						questionContainer.removeView(viewRefs.get(answerRefs.get(j).getViewId()).getView());
						viewRefs.remove(answerRefs.get(j).getViewId());
						clearRecursionCountAt(j);
						answerRefs.remove(j);
					}

					// The field's plain tag holds its question, and the next question id of its
					// only answer decides the next level.
					setAnswer(answerRefs.get(valueIndex), selectedDate);
					// update the next question path
					showPathInfo(getNextQuestionPath(((Product) dateTimeField.getTag()).getComponents().get(0)), false);
				}
			}
		}
	};

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			if (dateTimeField != null) {
				// For DateTime fields the padded time is appended after the date already in the
				// field; Time fields get only the padded time, e.g. "14:30".
				String time = includeTime ? (dateTimeField.getText() == null ? "" : dateTimeField.getText() + " ") : "";
				time += ((hourOfDay < 10) ? "0" : "") + hourOfDay + ":" + ((minuteOfHour < 10) ? "0" : "") + minuteOfHour;

				// The unpadded "hour:minute" is compared with the field text; when the text
				// already contains it, e.g. 14:30, nothing is rebuilt.
				String currentTime = hourOfDay + ":" + minuteOfHour;
				if (!dateTimeField.getText().toString().contains(currentTime)) {
					dateTimeField.setText(time);

					int valueIndex = indexOfRef((String) dateTimeField.getTag(R.id.parent_view_ref));
					// first delete all elements below and add new 
					for (int j = answerRefs.size() - 1; j > valueIndex; j--) {
						questionContainer.removeView(viewRefs.get(answerRefs.get(j).getViewId()).getView());
						viewRefs.remove(answerRefs.get(j).getViewId());
						clearRecursionCountAt(j);
						answerRefs.remove(j);
					}
					// Stores the new value after the lower levels are gone and then renders the
					// next question of the level's only answer.
					setAnswer(answerRefs.get(valueIndex), time);

					// update the next question path
					showPathInfo(getNextQuestionPath(((Product) dateTimeField.getTag()).getComponents().get(0)), false);
				}
			}
		}

	};

	/**
	 * Shared by every single-answer text field: it commits the answer and then redraws the confirm
	 * / stop button. Returning false lets the keyboard's own action run as well.
	 */
	TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			handleEditorAction(v, actionId, event);
			onKeyboardDismissed();
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.questionpath_activity);    
		// The activity id and start time identify which saved answers belong to this screen.
		this.activityId = this.getIntent().getStringExtra("ActivityID");
		this.activityStartTime = this.getIntent().getStringExtra("ActivityStartTime");
		// Without the extra, treatmentFlags stays 0.
		if (this.getIntent().hasExtra("TreatmentCode")) {
			this.treatmentFlags = this.getIntent().getIntExtra("TreatmentCode", 0);
		}

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		this.placeId = this.getIntent().getStringExtra("PlaceID");
		this.tripId = this.getIntent().getStringExtra("TripID");
		this.confirmButton = (Button) this.findViewById(R.id.confirmButton);
		Button backButton = (Button) this.findViewById(R.id.back_btn);
		this.stopNowButton = (Button) this.findViewById(R.id.stop_now_btn);
		TextView activitySpinner = (TextView) this.findViewById(R.id.activityspntext);
		ImageButton imageButton = (ImageButton) this.findViewById(R.id.activityspnbutton);
		RelativeLayout activitySpinnerLayout = (RelativeLayout) this.findViewById(R.id.activitySpinnerRL);
		this.renderingConst = this.getIntent().getIntExtra("QpRenderingConst", 0);
		Log.d(logTag3, "constant received from intent is:" + this.renderingConst);

		// 911 lets the user switch activity and shows confirm. 912, 913, 914 and 916 show confirm
		// with a grayed, inert activity label. 915 shows back and stop-now instead of confirm. Any
		// other value keeps the layout defaults.
		switch (this.renderingConst) {
			case 911:
				// The auto-detect-driving preference is read as text, and only "true" passes true
				// to the query.
				this.activityOptions = 
						databaseHelper.getActivities(false, SharedPrefsWrapper.getInstance(getApplicationContext())
						.getString("isAutoDetectDriving", "true").equals("true"), -1);
				backButton.setVisibility(View.GONE);
				this.stopNowButton.setVisibility(View.GONE);
				this.confirmButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(this);
				activitySpinnerLayout.setOnClickListener(this);
				activitySpinner.setOnClickListener(this);
				break;
			case 912:
			case 913:
			case 914:
			case 916:
				backButton.setVisibility(View.GONE);
				this.stopNowButton.setVisibility(View.GONE);
				this.confirmButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(null);
				activitySpinnerLayout.setOnClickListener(null);
				activitySpinner.setOnClickListener(null);
				imageButton.setVisibility(View.GONE);
				activitySpinner.setTextColor(getResources().getColor(R.color.Gray));
				break;
			case 915:
				this.confirmButton.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				this.stopNowButton.setVisibility(View.VISIBLE);
				backButton.setOnClickListener(this);
				this.stopNowButton.setOnClickListener(this);
				imageButton.setOnClickListener(null);
				activitySpinnerLayout.setOnClickListener(null);
				activitySpinner.setOnClickListener(null);
				imageButton.setVisibility(View.GONE);
				activitySpinner.setTextColor(getResources().getColor(R.color.Gray));
				break;
			default:
				break;
		}

		// Starts disabled; rendering enables it once the path reaches a level with no next
		// question.
		this.disableConfirmButton();

		ImageView questionHomeIcon = (ImageView) this.findViewById(R.id.questionpathhomeicon);
		questionHomeIcon.setOnClickListener(this);
		TextView question = (TextView) this.findViewById(R.id.questionpathheading);
		String activityString = this.getIntent().getStringExtra("ActivityValue");
		question.setText(activityString);
		activitySpinner.setText(activityString);
		Log.d(logTag3, "activityid " + activityId);

		// Questions must be loaded before restoreAnswers or showPathInfoAt look them up.
		this.loadPathInfos(this.activityId);
		this.timerView = (TextView) this.findViewById(R.id.questionPathTimer);
		timerThread.start();
		// Answers saved earlier for this activity, start time and place; a non-empty list means
		// the screen resumes a path that was left.
		answerRefs = databaseHelper.getQuestionPaths(this.activityId, this.activityStartTime, placeId, false, renderingConst);

		questionContainer = (LinearLayout) this.findViewById(R.id.QuestionPathLinearLayout);
		Log.d(logTag3, "alreadyFilledRefrence.size() " + answerRefs.size());
		if (answerRefs.size() > 0) {
			// While restoringAnswers is set, handleTreatmentCode shows link buttons without
			// clicking them, so rebuilding the stored levels opens no screens.
			this.restoringAnswers = true;
			this.restoreAnswers();
			this.restoringAnswers = false;
		} else {
			// A fresh path starts at the first question of the list.
			showPathInfoAt(0);
			Log.d(logTag3, "No Existing question rendered.");
		}
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.questionPathScrollView);
		// A touch on the scroll area takes focus from the text fields; returning false lets
		// scrolling go on.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				v.requestFocusFromTouch();
				return false;
			}
		});	

		SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(getApplicationContext());
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs after the levels are built, so a restart of the place's activity is recorded with
		// the path already shown.
		restartIfActivityChanged();

		// Without a usable start time, the activity is started now: a trip row is saved, the
		// service is told with the new time, and the time is stored in preferences.
		if (this.activityStartTime == null || this.activityStartTime.trim().length() == 0 || this.activityStartTime.equals("null")) {
			long insertedId = this.saveTripData(this.activityId, null, this.placeId);
			Calendar c = Calendar.getInstance();
			this.activityStartTime = Utility.formatIsoDateTime(c.getTime());
			this.notifyMessageWithExtra(ServiceCommand.startActivity, String.valueOf(insertedId), 0, activityStartTime);
			sp.putString("ActivityStartTime", this.activityStartTime);
		}

		// With module_block_key set, the content view requests focus so that no text field holds
		// it.
		if (this.getIntent().getBooleanExtra("module_block_key", false)) {
			ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
			contentView.setFocusableInTouchMode(true);
			contentView.requestFocus();
		}
	}

	/**
	 * Renders the views of the answers stored in {@link #answerRefs} again, one view per stored answer,
	 * so that the user can continue where the path was left.
	 */
	private void restoreAnswers() {
		// The loop advances through next, so the hide check at its end can look one entry ahead.
		int next;
		for (int i = 0; i < answerRefs.size(); i = next) {
			// Null when the stored question id is no longer among the activity's questions.
			Product pathInfoBean = findPathInfoForRef(answerRefs.get(i));
			// Passing the stored reference makes renderQuestionLevel reuse it instead of appending
			// a new one, so answerRefs keeps its size during the loop.
			View renderedView = renderQuestionLevel(pathInfoBean, answerRefs.get(i), false);

			if (renderedView != null) {
				final CustomEditText te = (CustomEditText) renderedView.findViewById(R.id.level_one_edittext);
				te.setIETCallBack(this);
				TextView sp = (TextView) renderedView.findViewById(R.id.questionPathspntext);
				// A level with one answer only is the one validateTextAnswers checks against its
				// data type.
				answerRefs.get(i).setSingleAnswer(pathInfoBean.getComponents().size() == 1);
				// pre holds the answer text, the chosen index (-1 for text levels) and the next
				// question id.
				String[] pre = getAnswerText(pathInfoBean, answerRefs.get(i));

				// Touching the field turns the visible confirm or stop button into an active Next
				// button, so a typed value can be committed by tapping it.
				te.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Button button;
						if (stopNowButton.getVisibility() == View.VISIBLE) {
							stopNowButton.setBackgroundResource(R.drawable.backbutton);
							stopNowButton.setText(getString(R.string.next));
							button = stopNowButton;
						} else {
							confirmButton.setBackgroundResource(R.drawable.backbutton);
							confirmButton.setText(getString(R.string.next));
							button = confirmButton;
						}
						button.setOnClickListener(QuestionPathActivity.this);
						nextPending = true;
						return false;
					}
				});
				// A hidden answer selector means the level is a text field.
				if (sp.getVisibility() == View.GONE) {
					te.setText(pre[0]);
					if (te != null && te.getText().length() > 0) {
						te.setSelection(te.getText().length());
					}
					te.setTag(R.id.parent_view_ref, (String) renderedView.getTag());
					// The stored value counts as the last valid one, so invalid later input falls
					// back to it.
					te.setPreviousValidValue(pre[0]);
					te.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {
							// Compares case-insensitively with the last valid value; equal text
							// sets the flag back to false.
							String oldValue = te.getPreviousValidValue();
							if (oldValue != null) {
								oldValueChanged = oldValue.equalsIgnoreCase(s.toString()) ? false : true;
							}
							Log.d(logTag3, "afterTextChanged " + s.toString() + " and isOldValueChanged: " + oldValueChanged + " getPreviousValidValue :" + oldValue);
						}
					});
				} else {
					// Choice levels show the chosen answer's text and keep its index for the
					// dialog's preselection.
					sp.setText(pre[0]);
					answerRefs.get(i).setSelectedIndex(Integer.valueOf(pre[1]).intValue());
				}
				// A chosen answer with a treatment code gets its link button back and its send
				// flag from the result; restoringAnswers keeps the button from being clicked.
				if (Integer.valueOf(pre[1]).intValue() != -1
						&& pathInfoBean.getComponents().get(Integer.valueOf(pre[1])).getRecipients() != null) {
					answerRefs.get(i).setSendFlag(handleTreatmentCode(
							pathInfoBean.getComponents().get(Integer.valueOf(pre[1]).intValue()).getRecipients().get(0).getOrderCode(),
							String.valueOf(renderedView.getTag())));
				}

				// No next question id means this level ends the path, so confirm is enabled when
				// it shows a link or holds an answer, unless a trailer is still missing.
				if (pre[2] == null) {
					// check if its a link
					if (renderedView.findViewById(R.id.linkRelativeLayout).getVisibility() == View.VISIBLE) {
						if (this.currentState != PathState.TRAILER_NOT_SELECTED)
							this.enableConfirmButton();
					} else {
						if (pre[0] != null) {
							if (this.currentState != PathState.TRAILER_NOT_SELECTED)
								this.enableConfirmButton();
						}
					}
				}
				// Keeps the reference pointing at the new view; the random id changes on every
				// render.
				answerRefs.get(i).setViewId((String) renderedView.getTag());
			} else {
				Log.d(logTag3, "View is null from already stored question path");
				// A level that can't be rendered doesn't stop the path from being confirmed.
				if (this.currentState != PathState.TRAILER_NOT_SELECTED)
					this.enableConfirmButton();
			}

			// hide a level whose next answer belongs to a deeper recursion level
			next = i + 1;
			// The next group id must exceed both 1 and this level's group id. Groups 2 then 3 hide
			// the group-2 level, which was an add/done level before add was chosen; groups 0 then
			// 1 hide nothing.
			if (next < answerRefs.size() && answerRefs.get(next).getGroupId() > 1
					&& answerRefs.get(next).getGroupId() > answerRefs.get(i).getGroupId()) {
				Log.v(logTag3, "setting visibility of view to ...(" + i + ")....GONE");
				renderedView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Removes the views of all answers in {@link #answerRefs} from the container and clears the list.
	 */
	private void clearAnswerViews() {
		// Called when another activity is chosen, before the first question of the new one is
		// rendered.
		int size = answerRefs.size();
		for (int i = 0; i < size; i++) {
			questionContainer.removeView(viewRefs.get(answerRefs.get(i).getViewId()).getView());
		}
		answerRefs.clear();
	}

	/**
	 * Returns RESULT_OK with the place id to the caller and closes the screen.
	 */
	private void finishWithPlaceId() {
		Intent intent2 = new Intent();
		intent2.putExtra("PlaceID", placeId);
		this.setResult(RESULT_OK, intent2);
		finish();
	}

	/**
	 * Validates all visible text answers, shows the error indicator on invalid or empty ones
	 * and resets them to their previous valid value.
	 *
	 * @return true if all answers are valid
	 */
	private boolean validateTextAnswers() {
		boolean validAnswer = true;
		int notValidIndex = -1;
		// Walks from the last level upward, so the last field to request focus is the topmost
		// invalid one.
		for (int i = answerRefs.size() - 1; i >= 0; i--) {
			SendQuestionPath sendQuestionPathBean = answerRefs.get(i);
			View view = viewRefs.get(sendQuestionPathBean.getViewId()).getView();
			ImageView errorIcon = (ImageView) view.findViewById(R.id.error_indicator);
			CustomEditText te = (CustomEditText) view.findViewById(R.id.level_one_edittext);
			te.setIETCallBack(this);

			// Trimmed text, so blanks alone count as empty.
			String editedText = te.getText().toString().trim();
			// Empty text is invalid for every level; the data-type rule applies only to
			// single-answer levels, whose field carries the type under R.id.edittxt.
			boolean invalid = editedText == null || editedText.length() == 0
					|| (answerRefs.get(i).isSingleAnswer()
					&& !Utility.validateInput(editedText, (Statistics) te.getTag(R.id.edittxt), getApplicationContext()));
			if (invalid) {
				// Only visible fields count, so choice and link levels, whose field is hidden,
				// never fail the check.
				if (te.getVisibility() == View.VISIBLE) {
					errorIcon.setVisibility(View.VISIBLE);
					if (validAnswer) {
						validAnswer = false;
					}
					notValidIndex = i;
				}
			} else {
				errorIcon.setVisibility(View.GONE);
			}
			if (notValidIndex != -1) {
				viewRefs.get(answerRefs.get(notValidIndex).getViewId()).getView().findViewById(R.id.level_one_edittext).requestFocus();
			}
			// Once an invalid level has been found, it and every level above it that is visited
			// later gets its previous valid value back.
			if (!validAnswer) {
				te.setText(te.getPreviousValidValue());
			}
		}
		return validAnswer;
	}

	/**
	 * A place whose data contains "PROP:SRQ" needs a signature.
	 *
	 * @return false if the place needs a signature that is still missing
	 */
	private boolean isPlaceSignatureOk() {
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		boolean returnVal = true;
		// The marker "PROP:SRQ" is looked for in the place's comment. The check fails only
		// without an order number, with a signature mode other than NO, and with external storage
		// mounted.
		if (place.getComment().contains("PROP:SRQ")) {
			Log.d(logTag3, "signatures are mandetory for Place");
			if (place.getOrderNumber() == null && place.getSignatureMode() != SignatureCaptureActivity.Answer.NO
					&& Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				returnVal = false;
			}
		}
		return returnVal;
	}

	/**
	 * Counts the jobs of the place that need a signature ("PROP:SRQ") but have none.
	 *
	 * @return number of jobs with a missing signature
	 */
	private int countJobsNeedingSignature() {
		Log.d(logTag3, "checkJobToStopPlace method starts");
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		int jobCount = 0;
		// No place, or a place without jobs, needs no job signature.
		if (place != null && place.getSignatures() != null && !place.getSignatures().isEmpty()) {
			// Without mounted external storage no job is counted, so job signatures don't block
			// stopping.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return 0;
			}
			for (Job job : place.getSignatures()) {
				// The marker is looked for in the job's driver id field.
				if (job.getDriverId().contains("PROP:SRQ")) {
					Log.d(logTag3, "Sign are required for jobID:" + job.getJobId());
					// A job counts when it has no code yet and its capture state is anything but
					// NO.
					if (job.getCode() == null && job.getCaptureState() != SignatureCaptureActivity.Answer.NO) {
						jobCount++;
					}
				} else {
					Log.d(logTag3, "No need to capture sign.");
				}
			}
		} else {
			Log.d(logTag3, "Place is Null OR Place doesNot contain any job");
		}
		Log.d(logTag3, "checkJobToStopPlace method ends with returning value is:" + jobCount);
		return jobCount;
	}

	/**
	 * Synchronized, so concurrent calls create only one controller.
	 */
	private synchronized CamScannerController getScannerHelper() {
		if (scannerHelper == null) {
			scannerHelper = new CamScannerController();
		}
		return scannerHelper;
	}

	/**
	 * @return true if the place with the given id has at least one picture
	 */
	public boolean hasPictureForPlace(String entityid, Context context) {
		if (entityid != null) {
			Place place = DatabaseHelper.getInstance(context).getPlace2(entityid);
			Log.i("Picture Filled", "For Place");
			// A place's pictures are the paths kept in its notes list.
			if (place != null && place.getNotes().size() > 0) {
				Log.i("Picture Filled", "True");
				return true;
			}
			Log.i("Picture Filled", "false");
		}
		return false;
	}

	/**
	 * Opens {@link RetakeListActivity} if there are products to retake.
	 */
	private void openRetakeList() {
		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		// Opens only when the database counts pallet codes of type PRODUCT; otherwise a
		// blocked-function toast shows.
		if (db.countPalletCodes(SendItemType.PRODUCT) > 0) {
			Intent intent = new Intent(QuestionPathActivity.this, RetakeListActivity.class);
			intent.putExtra("TripID", tripId);
			intent.putExtra("PlaceID", placeId);
			intent.putExtra("PlaceName", this.getIntent().getStringExtra("PlaceName"));
			intent.putExtra("entityParentID", placeId);
			intent.putExtra("module_block_key", this.getIntent().getBooleanExtra("module_block_key", false));
			// The result comes back under retakeRequestCode, and onActivityResult applies
			// treatment code 446 again.
			this.startActivityForResult(intent, retakeRequestCode);
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.Blocked_Fun_Toast), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the job list, or the product list if the place has no jobs.
	 */
	private void openJobsOrProducts() {

		Intent intent = null;
		// getSignatures lists the place's jobs; a place with any job opens the job list, any other
		// the product list.
		List<Job> jobs = DatabaseHelper.getInstance(getApplicationContext())
				.getPlace2(placeId).getSignatures();

		if (jobs != null && !jobs.isEmpty()) {
			intent = new Intent(QuestionPathActivity.this, JobsListActivity.class);
		} else {
			intent = new Intent(QuestionPathActivity.this, ProductListActivity.class);
		}

		intent.putExtra("PlaceName", this.getIntent().getStringExtra("PlaceName"));
		intent.putExtra("entityParentID", this.getIntent().getStringExtra("PlaceID"));
		intent.putExtra("TripID", this.getIntent().getStringExtra("TripID"));
		intent.putExtra("PlaceID", this.getIntent().getStringExtra("PlaceID"));
		intent.putExtra("module_block_key", this.getIntent().getBooleanExtra("module_block_key", false));
		// The result under jobRequestCode makes onActivityResult apply treatment code 444 again.
		this.startActivityForResult(intent, jobRequestCode);

	}

	/**
	 * Clears the stored next question id on a user click; a click made from code keeps it.
	 */
	private void resetNextQuestionKey() {
		// The flag is consumed by the first onClick after clickIfNotRestoring, so only that one
		// programmatic click keeps the stored id.
		if (this.programmaticClick) {
			this.programmaticClick = false;
			return;
		}
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString(this.nextQuestionKey, null);
	}

	/**
	 * Checks the answers whose treatment code makes problems, pallets, signature,
	 * extra info or pictures mandatory and shows a message for each missing one.
	 *
	 * @return true if nothing mandatory is missing
	 */
	private boolean validateMandatoryQuestions() {
		
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		boolean valid = true;
		
		// Every level is checked, so several missing items each produce their own toast.
		for (int i = 0; i < answerRefs.size(); i++) {
			try {
				// The code comes from the second answer when it is chosen, or from the first
				// answer of a text level (index -1); any other selection carries no mandatory
				// code.
				int j = answerRefs.get(i).getSelectedIndex();
				Product ppb = this.findPathInfoForRef(answerRefs.get(i));
				int treatmentCode;
				// For example, a level with index 1 selected whose second answer carries 448
				// requires problem data for the trip and place.
				if (j == 1 && ppb.getComponents().get(1).getRecipients() != null) {
					treatmentCode = Integer.valueOf(ppb.getComponents().get(1).getRecipients().get(0).getOrderCode());
				} else if (j == -1 && ppb.getComponents().get(0).getRecipients() != null) {
					treatmentCode = Integer.valueOf(ppb.getComponents().get(0).getRecipients().get(0).getOrderCode());
				} else {
					treatmentCode = 0;
				}

				int messageId;
				// Each code checks whether the matching data exists; existing data skips the level
				// with continue, and missing data leads to the toast below and a failed check.
				switch (treatmentCode) {
					case 448:
						if (databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.PROBLEMS)) {
							continue;
						}
						messageId = R.string.problem_entry_mandatory_msg;
						break;
					case 449:
						if (databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.PALLETS)) {
							continue;
						}
						messageId = R.string.pallet_entry_mandatory_msg;
						break;
					case 450:
						if (databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.SIGNATURE)) {
							continue;
						}
						messageId = R.string.signature_entry_mandatory_msg;
						break;
					case 453:
						if (databaseHelper.hasExtraInfo(tripId, placeId, SendItemType.PLACE.toString())) {
							continue;
						}
						messageId = R.string.extra_info_entry_mandatory_msg;
						break;
					case 455:
						// Without a place id there are no pictures to require.
						if (this.placeId == null) {
							continue;
						}
						Place place = DatabaseHelper.getInstance(this).getPlace2(this.placeId);
						// A place that can't be loaded is skipped too.
						if (place == null || (place.getNotes() != null && !place.getNotes().isEmpty())) {
							continue;
						}
						messageId = R.string.picture_entry_mandatory_msg;
						break;
					default:
						continue;
				}
				try {
					Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_SHORT).show();
					valid = false;
				} catch (Exception e) {
					valid = false;
					Log.i(logTag3, "No operation required for this code. Seems Not mandatory question");
					LogUtility.logError(LogType.EXCEPTION, logTag3, "restrictConfirmForMandotoryQuetions() ", e.getMessage());
				}
			} catch (Exception e) {
				Log.i(logTag3, "No operation required for this code. Seems Not mandatory question");
				LogUtility.logError(LogType.EXCEPTION, logTag3, "restrictConfirmForMandotoryQuetions() ", e.getMessage());
			}
		}
		return valid;
	}

	/**
	 * Shows the level arrow and the indentation for the given level.
	 */
	private void setIndentLevel(String indentLevel, RelativeLayout layout) {
		if (indentLevel != null && layout != null) {
			// Level 1 hides the arrow; levels 2, 3 and 4 show it with 3, 6 or 9 pixels of left
			// padding; other levels keep the layout's defaults.
			int indentLevelnum = Integer.parseInt(indentLevel);
			ImageView levelArrow = (ImageView) layout.findViewById(R.id.levelArrow);
			switch (indentLevelnum) {
				case 1:
					levelArrow.setVisibility(View.GONE);
					break;
				case 2:
					levelArrow.setVisibility(View.VISIBLE);
					layout.setPadding(3, 0, 0, 0);
					break;
				case 3:
					levelArrow.setVisibility(View.VISIBLE);
					layout.setPadding(6, 0, 0, 0);
					break;
				case 4:
					levelArrow.setVisibility(View.VISIBLE);
					layout.setPadding(9, 0, 0, 0);
				default:
					break;
			}
		}
	}

	/**
	 * Shows the answers of a question in a single choice dialog. Choosing another answer
	 * removes all levels below and renders the next question or handles the answer's treatment code.
	 */
	private void showAnswerDialog(final Product pathInfoBean, final View v, int rendringConst) {
		RelativeLayout container = null;
		TextView spinnerContainerText = null;
		// The click may come from the arrow button, the surrounding layout or the text itself;
		// each resolves to the answer text view, which carries the level's view id.
		if (v instanceof ImageButton) {
			container = (RelativeLayout) v.getParent();
		} else if (v instanceof RelativeLayout) {
			container = (RelativeLayout) v;
		}
		if (container != null) {
			spinnerContainerText = (TextView) container.findViewById(R.id.questionPathspntext);
		} else {
			spinnerContainerText = (TextView) v;
		}

		// Position of the level in answerRefs, found by the view id on the answer text.
		int index = indexOfRef((String) spinnerContainerText.getTag(R.id.parent_view_ref));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(pathInfoBean.getCode());

		final TextView spntext = spinnerContainerText;

		final int position = index;
		// The stored selected index preselects an answer; -1 preselects none.
		builder.setSingleChoiceItems(
				getAnswerTexts(pathInfoBean),
				this.answerRefs.get(index).getSelectedIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						Log.d("Application Constants", " item pos" + item);
						// Choosing the answer already selected changes nothing and only closes the
						// dialog.
						if (QuestionPathActivity.this.answerRefs.get(position).getSelectedIndex() != item) {

							// A new choice ends any pending recursion step.
							recursionPending = false;

							String noticeString = pathInfoBean.getComponents().get(item).getText();

							spntext.setText(noticeString);

							// The answer's id is stored, not its text; the dialog index is kept
							// alongside for preselection and for changePreviousAnswer.
							setAnswer(QuestionPathActivity.this.answerRefs.get(position), pathInfoBean.getComponents().get(item).getId());
							QuestionPathActivity.this.answerRefs.get(position).setSelectedIndex(item);
							// Levels below are removed bottom-up with their views, holders and
							// recursion entries before the next level is built.
							for (int j = answerRefs.size() - 1; j > position; j--) {
								questionContainer.removeView(viewRefs.get(answerRefs.get(j).getViewId()).getView());
								viewRefs.remove(answerRefs.get(j).getViewId());
								clearRecursionCountAt(j);
								answerRefs.remove(j);
							}

							if (pathInfoBean.getComponents().get(item).getRecipients() != null) {
								String treatmentCode = pathInfoBean.getComponents().get(item).getRecipients().get(0).getOrderCode();
								// After trimming, the last reference is this level, so the send
								// flag goes to it.
								QuestionPathActivity.this.answerRefs.get(
										(QuestionPathActivity.this.answerRefs.size() - 1)).setSendFlag(
										handleTreatmentCode(treatmentCode,
												(String) spntext.getTag(R.id.parent_view_ref)));
								Log.d(logTag3, treatmentCode
										+ " valid treatment code found at  selection in spinner Position : " + item);
							} else {
								Log.d(logTag3, "Treatment code list is Null In \"NO\" Selection in Spinner of question path ");
								// An answer without a code hides a link left visible by the
								// previous choice.
								String viewId = (String) spntext.getTag(R.id.parent_view_ref);
								if (!TextUtils.isEmpty(viewId)) {
									((RelativeLayout) viewRefs.get(viewId).getView()
											.findViewById(R.id.linkRelativeLayout)).setVisibility(View.GONE);
								}
							}

							int currentTreatmentCode = 0;
							try {
								if (pathInfoBean.getComponents().get(item).getRecipients() != null) {
									currentTreatmentCode = Integer.valueOf(pathInfoBean.getComponents().get(item).getRecipients().get(0).getOrderCode());
									Log.d(logTag3, " currentTreatmentCode : " + currentTreatmentCode);
								} else {
									currentTreatmentCode = 0;
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtility.logError(LogType.EXCEPTION, logTag3, "showAnswerList(final Product pathInfoBean, final View view,final int renderingConstant) ", e.getMessage());
							}

							// A code that opens another screen defers the next question: its id,
							// the chosen item and this level's view id go to preferences, and
							// onActivityResult renders the question when the screen returns.
							if (isNavigationCode("" + currentTreatmentCode)) {
								Log.d(logTag3, "Saved information");
								SharedPrefsWrapper.getInstance(getApplicationContext()).putString(nextQuestionKey, pathInfoBean.getComponents().get(item).getKind());
								SharedPrefsWrapper.getInstance(getApplicationContext()).putInt("QP_ANSWER_ITEM", item);
								SharedPrefsWrapper.getInstance(getApplicationContext()).putString(viewIdKey, (String) spntext.getTag(R.id.parent_view_ref));
							} else {
								Log.d(logTag3, "Called setNextQuestionFromList");
								// Renders only one level; a link level reached this way stores its
								// next question id instead of following it.
								showPathInfoNoLink(getNextQuestionPath(pathInfoBean.getComponents().get(item)), false);
							}
						} else {
							Log.d(logTag3, "Selected index is same so not performing any task");
						}
						QuestionPathActivity.this.activityDialog.dismiss();
					}
				});

		activityDialog = builder.create();
		activityDialog.show();
	}

	/**
	 * Renders the given question. If it is a link question with a single answer, the linked
	 * screen is remembered as next step or the next question is rendered directly.
	 */
	private void showPathInfo(Product pathInfoBean, boolean hasRecursion) {

		Log.i(logTag3, "showQuestionPathInfo method starts");
		if (pathInfoBean != null) {
			// Passing null makes renderQuestionLevel append a new reference for this level.
			View renderedView = renderQuestionLevel(pathInfoBean, null, hasRecursion);
			// check if its a link
			if (renderedView.findViewById(R.id.linkRelativeLayout).getVisibility() == View.VISIBLE
					&& renderedView.findViewById(R.id.level_one_edittext).getVisibility() == View.GONE
					&& pathInfoBean.getComponents().size() == 1) {
				// A single-answer link level continues at once: a screen-opening code stores the
				// next question id and stops here, any other code renders the next question
				// recursively.
				String treatMentCode = pathInfoBean.getComponents().get(0).getRecipients().get(0).getOrderCode();
				if (treatMentCode != null && isNavigationCode(treatMentCode)) {
					SharedPrefsWrapper.getInstance(getApplicationContext()).putString(this.nextQuestionKey, pathInfoBean.getComponents().get(0).getKind());
					return;
				}
				showPathInfo(getNextQuestionPath(pathInfoBean.getComponents().get(0)), hasRecursion);
			}
		} else {
			// A null question means the path ended, so confirm may be enabled.
			Log.d(logTag3, "PathinfoBean is null so enabling conf Btn");
			if (this.currentState != PathState.TRAILER_NOT_SELECTED)
				this.enableConfirmButton();
		}
		Log.d(logTag3, "showQuestionPathInfo method ends");
	}

	/**
	 * Renders the given question; for a link question only the next question id is remembered.
	 */
	private void showPathInfoNoLink(Product pathInfoBean, boolean hasRecursion) {

		Log.d(logTag3, "showQuestionPathInfo method starts");
		if (pathInfoBean != null) {
			View renderedView = renderQuestionLevel(pathInfoBean, null, hasRecursion);
			// check if its a link
			if (renderedView.findViewById(R.id.linkRelativeLayout).getVisibility() == View.VISIBLE
					&& renderedView.findViewById(R.id.level_one_edittext).getVisibility() == View.GONE) {
				// Link levels always store their next question id; when it is null, forceConfirm
				// makes the returning screen enable confirm.
				SharedPrefsWrapper.getInstance(getApplicationContext()).putString(this.nextQuestionKey,
						pathInfoBean.getComponents().get(0).getKind());
				if (pathInfoBean.getComponents().get(0).getKind() == null) {
					this.forceConfirm = true;
				}
			}
		} else {
			// End of path: any stored next question id is cleared.
			SharedPrefsWrapper.getInstance(getApplicationContext()).putString(this.nextQuestionKey, null);
			Log.d(logTag3, "PathinfoBean is null so enabling conf Btn");
			if (this.currentState != PathState.TRAILER_NOT_SELECTED)
				this.enableConfirmButton();
		}
	}

	private void showActivityChangeDialog() {
		// The activity id in preferences is the running one; this dialog is shown when it differs
		// from this screen's activity.
		String activityModeFromSharedPref = SharedPrefsWrapper.getInstance(getApplicationContext())
				.getString("ActivityID", null);
		Log.d(logTag3, "showActivityChangePopUp");
		Log.d(logTag3, "Question Path Current Activity was " + this.activityId);
		Log.d(logTag3, "Activity From Shared Pref " + activityModeFromSharedPref);
		LogUtility.logInfo(LogType.GENERAL, "showActivityChangePopUp", logTag3);
		LogUtility.logInfo(LogType.GENERAL, "Question Path Current Activity was " + this.activityId, logTag3);
		LogUtility.logInfo(LogType.GENERAL, "Activity From Shared Pref " + activityModeFromSharedPref, logTag3);
		LogUtility.logInfo(LogType.GENERAL, "checkIfActivityChanged " + !this.isSameActivity(), logTag3);
		// Back is ignored and the dialog can't be cancelled, so the yes button is the only way
		// out.
		this.changeDialog = new Dialog(this) {
			@Override
			public void onBackPressed() {
			}
		};
		this.changeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.changeDialog.setContentView(R.layout.comment_popup);
		this.changeDialog.setCancelable(false);
		this.changeDialog.show();
		Button yesButton = (Button) this.changeDialog.findViewById(R.id.ActivityKillPopUPyesbutton);
		yesButton.setTag(this.getString(R.string.tag_activitykillpopupyes_button));

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves and leaves through onBackPressed, whose save runs on its own thread, then
				// dismisses the dialog and goes home.
				QuestionPathActivity.this.onBackPressed();
				QuestionPathActivity.this.changeDialog.dismiss();
				QuestionPathActivity.this.goHome();
			}
		});
	}

	/**
	 * Shows the activity selection; choosing another activity stops the current one,
	 * starts the chosen one and renders its question path.
	 */
	private void showActivitySpinner() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A TrailerJob holding only the job id serves as key for indexOf, so the current activity
		// is preselected; -1 preselects none.
		TrailerJob activityBean = new TrailerJob();
		activityBean.setJobId(Integer.valueOf(this.activityId).intValue());
		builder.setSingleChoiceItems(getActivityNames(), activityOptions.indexOf(activityBean), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Log.d("Application Constants", " item pos" + item);
				TextView txv = (TextView) findViewById(R.id.activityspntext);
				// Compared by the displayed name, so choosing the activity already shown does
				// nothing.
				if (!txv.getText().toString().equalsIgnoreCase(QuestionPathActivity.this.activityOptions.get(item).getJobName())) {
					currentState = PathState.COMPLETED;
					Log.e("TAG", currentState.toString());

					// Deletes the saved answers of the activity being left, for its stored start
					// time and this place.
					QuestionPathActivity.this.saveActivityStart(QuestionPathActivity.this.activityId);

					// The new questions are loaded first, then the old levels are cleared, then
					// the first new question is rendered.
					QuestionPathActivity.this.activityId = String.valueOf(activityOptions.get(item).getJobId());
					QuestionPathActivity.this.loadPathInfos(QuestionPathActivity.this.activityId);
					QuestionPathActivity.this.clearAnswerViews();
					txv.setText(QuestionPathActivity.this.activityOptions.get(item).getJobName());
					TextView questionPathHeading = (TextView) findViewById(R.id.questionpathheading);
					questionPathHeading.setText(QuestionPathActivity.this.activityOptions.get(item).getJobName());
					QuestionPathActivity.this.disableConfirmButton();
					QuestionPathActivity.this.showPathInfoAt(0);
					// Records stop and start in the database and preferences and refreshes
					// activityStartTime from preferences.
					QuestionPathActivity.this.selectActivity(item);
					QuestionPathActivity.this.timerView.setText("00:00");
					// The shared timer restarts from now.
					QuestionPathActivity.timerStart = new Date().getTime();

					String startActivityMessage = QuestionPathActivity.this.getResources().getString(R.string.New_activity_started_text)
							.replace("[[ACTIVITYNAME]]", activityOptions.get(item).getJobName());
					Toast.makeText(QuestionPathActivity.this, startActivityMessage, Toast.LENGTH_SHORT).show();

					// the selected trailer belongs to the previous activity
					selectedTrailer = null;
				}
				activityDialog.dismiss();
			}

		});
		activityDialog = builder.create();
		activityDialog.show();
	}

	private String[] getActivityNames() {
		String[] activityArrayList = new String[this.activityOptions.size()];
		for (int i = 0; i < this.activityOptions.size(); ++i) {
			activityArrayList[i] = this.activityOptions.get(i).getJobName();
		}
		return activityArrayList;
	}

	private boolean isPlaceModuleBlocked() {
		// Used as module_block_key for the capture screen and to block picture capture in
		// openPicture.
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		return DialogUtils.isAccessible(place.getOrderNumber(), place.getSignatureHelper());
	}

	private void openTransfollow() {
		Log.d(logTag3, "Transfollow is clicked");
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		// Stays false unless the preference is on and both a user name and a password are parsed
		// from the place.
		boolean hasCredentials = false;
		// Credentials and document ids come from the place's comment, and only when the
		// preference enables this external app.
		if (SharedPrefsWrapper.getInstance(getApplicationContext()).getString("TX_SMART_USE_TRANSFOLLOW_CMR", "false").equals("true")) {
			// Each parsed entry is an array, and the first element is used.
			this.transfollowParams = Utility.parseFreightDocuments(place.getComment());
			if (this.transfollowParams != null) {
				this.tsscUsername = this.transfollowParams.get("username")[0];
				this.tsscPassword = this.transfollowParams.get("password")[0];
				this.freightDocIds = this.transfollowParams.get("freightDocumentsIds");
				hasCredentials = this.tsscUsername != null && this.tsscUsername.length() > 0
						&& this.tsscPassword != null && this.tsscPassword.length() > 0;
			}
		}
		// Missing credentials show a toast and a dialog whose OK runs onActivityResult without
		// data, so its closing forceConfirm step can still enable confirm.
		if (!hasCredentials) {
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.transfollow_no_data_to_start), Toast.LENGTH_LONG).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplicationContext().getString(R.string.transfollow_no_data_to_start)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							QuestionPathActivity.this.onActivityResult(548, 0, null);
						}
					});
			builder.create().show();
			return;
		}
		// Checks whether the external app is installed before building its intent.
		if (!Utility.detectTransfollowApp(getApplicationContext())) {
			String message = getApplicationContext().getString(R.string.TSSC_TSSC_App_not_installed);
			Log.d(logTag3, "Transfollow : " + message);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.create().show();
		} else {
			Intent intent = Utility.getTransfollowIntent(getApplicationContext());
			String packageName = Utility.getTransfollowPackage(getApplicationContext());
			if (intent != null && packageName != null) {
				// Credentials are checked again before the login intent; its result returns under
				// request code 100003, where the document ids choose the next screen.
				if (this.transfollowParams != null && this.tsscUsername != null && this.tsscUsername.length() > 0
						&& this.tsscPassword != null && this.tsscPassword.length() > 0) {
					intent.setAction(packageName + ".intent.action.LOGIN");
					intent.putExtra(packageName + ".intent.extras.USERNAME", this.tsscUsername);
					intent.putExtra(packageName + ".intent.extras.PASSWORD", this.tsscPassword);
					startActivityForResult(intent, 100003);
					return;
				}
				String message = getApplicationContext().getString(R.string.TSSC_missing_credentials);
				Log.d(logTag3, message);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void openPionira() {
		Log.d(logTag3, "Pionira is clicked");
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		String userId = "";
		String clientId = "";
		String clientSecret = "";
		boolean usePionira = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("TX_SMART_USE_PIONIRA_CMR", "false")
				.equals("true");
		String[] documentIds = null;
		Map<?, ?> pioniraParams = null;
		boolean hasData = false;
		if (usePionira) {
			// Parameters come from the place's comment; a user id is required, and an empty client
			// id or secret is replaced by a fixed default.
			pioniraParams = Utility.parsePndMessage(place.getComment());
			if (pioniraParams != null) {
				userId = ((String[]) pioniraParams.get("userID"))[0];
				clientId = ((String[]) pioniraParams.get("clientId"))[0];
				clientSecret = ((String[]) pioniraParams.get("clientSecret"))[0];
				documentIds = (String[]) pioniraParams.get("freightDocumentsIds");
				if (clientId.length() == 0) {
					clientId = "YOUR_PIONIRA_CLIENT_ID";
				}
				if (clientSecret.length() == 0) {
					clientSecret = "YOUR_PIONIRA_CLIENT_SECRET";
				}
				hasData = userId != null && userId.length() > 0;
			}
		}
		if (!hasData) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getApplicationContext().getString(R.string.pionira_no_data_to_start)).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							QuestionPathActivity.this.onActivityResult(548, 0, null);
						}
					});
			builder.create().show();
			return;
		}
		// An intent limited to the external app's package shows whether an activity of that app
		// can handle it.
		Intent intent = new Intent();
		intent.setPackage("be.pionira.digicmr");
		if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			String message = getApplicationContext().getString(R.string.pionira_package_missing);
			Log.d(logTag3, "Pionira : " + message);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.create().show();
		} else if (pioniraParams != null) {
			Intent documentIntent;
			// One non-empty document id opens the single-document screen; no id or one empty id
			// asks the external app to show its note list directly; several ids open the list
			// screen.
			if (documentIds != null && documentIds.length == 1 && !documentIds[0].equals("")) {
				documentIntent = new Intent(this, PioniraCMRActivity.class);
				documentIntent.putExtra("PioniraClientId", clientId);
				documentIntent.putExtra("PioniraClientSecret", clientSecret);
				documentIntent.putExtra("PioniraUserId", userId);
				documentIntent.putExtra("PioniraDocId", documentIds[0]);
			} else {
				if (documentIds == null || documentIds.length <= 1) {
					if (userId != null && userId.length() > 0) {
						intent.setAction("be.pionira.digicmr.action.SHOW_CONSIGNMENT_NOTE");
						intent.putExtra("be.pionira.digicmr.extras.CLIENT_ID", clientId);
						intent.putExtra("be.pionira.digicmr.extras.CLIENT_SECRET", clientSecret);
						intent.putExtra("be.pionira.digicmr.extras.USER_ID", userId);
						startActivityForResult(intent, PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE);
					}
					return;
				}
				documentIntent = new Intent(this, PioniraListCMRActivity.class);
				documentIntent.putExtra("PioniraClientId", clientId);
				documentIntent.putExtra("PioniraClientSecret", clientSecret);
				documentIntent.putExtra("PioniraUserId", userId);
				documentIntent.putExtra("PioniraDocIds", documentIds);
			}
			documentIntent.putExtra("PlaceID", placeId);
			// Both document screens return under request code 458, which isNavigationCode counts
			// as a link code.
			startActivityForResult(documentIntent, 458);
		} else {
			String message = getApplicationContext().getString(R.string.cmr_missing_credentials);
			Log.d(logTag3, message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Downloads the trailer selection data in the background if there are no trailers in the database.
	 */
	private void loadTrailersIfEmpty() {
		int trailerCount = DatabaseHelper.getInstance(getApplicationContext()).getTrailerCount();
		Log.d("Application Constants", "List of Trailer count from database:" + trailerCount);
		// Only an empty trailer table triggers the download.
		if (trailerCount <= 0) {
			Log.d("Application Constants", "List is 0 so downloading Trailer Selection Data");
			// The download runs on a new thread, and a coded failure is handed to
			// handleSessionError from that thread.
			new Thread() {
				@Override
				public void run() {
					TrailerDataLoader loader = TrailerDataLoader.getInstance(QuestionPathActivity.this.getApplicationContext(),
							!Utility.isFunctionBlocked(QuestionPathActivity.this.getApplicationContext(), 0));
					try {
						loader.downloadTrailers(true);
					} catch (CodedException e) {
						Log.e("Application Constants", Log.getStackTraceString(e));
						QuestionPathActivity.this.handleSessionError(e);
						LogUtility.logError(LogType.EXCEPTION, logTag3, "checkAndGetListOfTrailer() ", e.getMessage());
					}
				}
			}.start();
		} else {
			Log.d("Home Activity", "Count is greaer then 0");
		}
	}

	/**
	 * This method is a timer implementation. It updates {@link #timerView} every second.
	 */
	private class TimerThread extends Thread {
		@Override
		public void run() {
			while (running) {
				// On the first pass after a reset, the stored start time is used unless it is
				// absent or "0"; otherwise counting starts now.
				if (QuestionPathActivity.timerStart == 0L) {
					String oldtime = SharedPrefsWrapper.getInstance(getApplicationContext())
							.getString("question_path_timer_old_value", null);
					QuestionPathActivity.timerStart = oldtime != null && !oldtime.equals(String.valueOf(0))
							? new Date(Long.valueOf(oldtime).longValue()).getTime() : new Date().getTime();
				}
				super.run();
				try {
					// Updates the label about once per second; an interrupt only logs and the loop
					// goes on.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					LogUtility.logError(LogType.EXCEPTION, "QuestionPathActivity", "run() ", e.getMessage());
				}

				// Views may only be touched on the UI thread, so the label update is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timerView.setText(formatElapsedTime());
					}
				});
			}
		}
	}

	/**
	 * @return time elapsed since {@link #timerStart} as "hh:mm"
	 */
	private String formatElapsedTime() {
		// Example: 3725 seconds give hours 1, minutes 2 and seconds 5, and the result is "01:02";
		// seconds are not shown, and 100 hours or more give three hour digits.
		elapsedSeconds = (new Date().getTime() - timerStart) / 1000L;
		final long hours = elapsedSeconds / 3600L;
		final long minutes = (elapsedSeconds % 3600L) / 60L;
		final long seconds = elapsedSeconds % 60L;
		String formattedTime = (hours < 10L ? String.valueOf(0) : "") + hours + ":" + (minutes < 10L ? String.valueOf(0) : "") + minutes + ":"
				+ (seconds < 10L ? String.valueOf(0) : "") + seconds;
		return (hours < 10L ? String.valueOf(0) : "") + hours + ":" + (minutes < 10L ? String.valueOf(0) : "") + minutes;
	}

	/**
	 * Saves the answers when the screen is left; the status depends on how the screen was opened.
	 */
	private void handleBackNavigation() {
		// Status 1 is the default. Outside mode 911, with confirm enabled, a first level in
		// question state 0 and no edited restored field, the status is 0. When that first test
		// fails, modes 912, 913 and 915 save with 2. With the first test passing but a field
		// edited, the status stays 1, even in mode 915.
		int renderingConst = this.getIntent().getIntExtra("QpRenderingConst", 0);
		int status = 1;
		if (renderingConst != 911 && this.confirmEnabled && !this.answerRefs.isEmpty() && this.answerRefs.get(0).getQuestionState() == 0) {
			if (!this.oldValueChanged) {
				status = 0;
			}
		} else if (renderingConst == 915 || renderingConst == 912 || renderingConst == 913) {
			status = 2;
		}
		saveAnswers(status, R.id.back_btn);
	}

	private void performStopPlaceActions() {
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);
		// Runs on the save thread after the screen was told where to go.
		if (this.selectedTrailer != null) {
			prefs.putString("TrailerValue", this.selectedTrailer);
			prefs.putString("SelectedTrailerDateTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
		}
		// Only with the preference set is the stop of the activity recorded and sent here.
		boolean sendActivityOnStop = prefs.getBoolean("is_send_activity_on_stop_now", false);
		Log.d(logTag3, "performStopPlaceActions : IS_SEND_ACTIVITY_ON_STOP_NOW FromShared Pref:" + sendActivityOnStop);
		String message;
		if (sendActivityOnStop) {
			if (!TextUtils.isEmpty(this.activityId)) {
				// The stop is recorded as a trip row plus a stop row linked to it, and the stop
				// row id goes to the service.
				long insertedId = saveTripData(String.valueOf(this.activityId), null, null);
				long stoppedId = DatabaseHelper.getInstance(this).insertStopActivityData(null, insertedId);
				notifyMessage(ServiceCommand.stopActivity, String.valueOf(stoppedId), 0);
				message = "performStopPlaceActions : CALLING STOP_ACTIVITY";
			} else {
				message = "performStopPlaceActions : NOT CALLING STOP_ACTIVITY Dueto activityid blank or null";
			}
		} else {
			message = "performStopPlaceActions : NOT CALLING STOP_ACTIVITY";
		}
		Log.d(logTag3, message);
		if (this.placeId != null) {
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
			Place place = databaseHelper.getPlace2(this.placeId);
			Log.e(logTag3, "TrailerDisconnectTrace: Current Place Activity Id :" + place.getSequence());
			// The activity is looked up by the place's sequence; one with treatment code 8 clears
			// the stored trailer value.
			if (databaseHelper.getActivity(place.getSequence()).hasTreatmentCode(8)) {
				Utility.clearTrailerValue(getApplicationContext());
			} else {
				Log.i(logTag3, "TrailerDisconnectTrace: Activity not matched with treatment code 460");
			}
		}
	}

	private boolean isSameActivity() {
		String storedActivityId = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ActivityID", null);
		// True while preferences still name this screen's activity as the running one.
		return this.activityId.equals(storedActivityId);
	}

	private void resetTimer() {
		// Zero makes TimerThread start counting afresh; the preference is zeroed too, so a new
		// instance doesn't resume the old count.
		timerStart = 0L;
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString("question_path_timer_old_value", String.valueOf(timerStart));
	}

	@Override
	protected void onDestroy() {
		// Ends the timer loop; the thread exits after its current sleep and update.
		this.running = false;
		questionContainer.removeAllViews();
		this.activityOptions = null;
		this.pathInfos = null;
		if (this.progressDialog10 != null) {
			if (this.progressDialog10.isShowing()) {
				this.progressDialog10.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		this.handleBackNavigation();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive answer of the signature security dialog shown by openSignature: opens the
		// signature screen for the code stored there.
		this.openSignatureActivity(this.pendingTreatment);
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// it is user click ... so reset Key
		this.resetNextQuestionKey();

		// Every user click first clears the stored next question id unless clickIfNotRestoring
		// flagged it as programmatic.
		switch (v.getId()) {
			case R.id.activitySpinnerRL:
			case R.id.activityspnbutton:
			case R.id.activityspntext:
				this.hideKeyboard(v);
				this.showActivitySpinner();
				return;
			// Add on an add/done level: the add answer is stored, the add/done level is hidden,
			// and the question it leads to is rendered one group deeper with a cross to undo it.
			case R.id.add_recursion: {
				int indexPosition = indexOfRef((String) v.getTag(R.id.parent_view_ref));
				String prevSelectedAnswerId = this.answerRefs.get(indexPosition).getAnswer();
				String currentlySelectedAnswerId = (String) v.getTag(R.id.answer_id);
				// Choosing the same answer again breaks out to the closing log line.
				if (prevSelectedAnswerId != null && prevSelectedAnswerId.equals(currentlySelectedAnswerId)) {
					break;
				}
				Log.d(logTag3, "Different answer Selected then last selection");
				// Clears the levels below and sets the answer back to the previous id; it is
				// overwritten with the new id after rendering.
				this.clearAnswersBelow(prevSelectedAnswerId, indexPosition);

				// The plain tag holds the next question id of the answer carrying code 443.
				String questionId = (String) v.getTag();
				Product pib = new Product();
				pib.setName(questionId);
				int index = pathInfos.indexOf(pib);

				if (index != -1) {
					Product ap2 = pathInfos.get(index);
					this.disableConfirmButton();
					// Makes the next reference one group deeper and gives its view a cross button.
					this.recursionPending = true;
					String viewId = (String) v.getTag(R.id.parent_view_ref);
					hideViewByTag(viewId);
					this.showPathInfo(ap2, true);

					int tagIndexPosition = this.indexOfRef(viewId);
					if (tagIndexPosition != -1) {
						setAnswer(this.answerRefs.get(tagIndexPosition), currentlySelectedAnswerId);
						return;
					}
				}
				return;
			}
			// Confirm first commits a pending text answer, in which case handleNextButton consumes
			// the tap, and then checks the mandatory data.
			case R.id.confirmButton:
				if (handleNextButton(v))
					return;
				if (!this.validateMandatoryQuestions())
					return;
				// The listener is removed so further taps do nothing while saving; the
				// invalid-answer path below attaches it again.
				v.setOnClickListener(null);

				// check if user clicks on other activity...if so immediately stop current and start new
				if (this.isSameActivity()) {
					if (this.validateTextAnswers()) {
						// With bit value 4 set, the activity is started here at confirm, and its
						// start time is sent along.
						if ((this.treatmentFlags & 4) == 4) {
							long insertedId = this.saveTripData(this.activityId, null, this.placeId);
							this.notifyMessageWithExtra(ServiceCommand.startActivity, String.valueOf(insertedId), 0, activityStartTime);
							SharedPrefsWrapper.getInstance(getApplicationContext()).putString("isActivityStarted", "true");
						}
						// Status 0 is a confirmed save.
						saveAnswers(0, R.id.confirmButton);
						return;
					}
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.Please_enter_valid_answer), Toast.LENGTH_SHORT)
							.show();
					v.setOnClickListener(QuestionPathActivity.this);
					return;
				}
				this.showActivityChangeDialog();
				return;
			// The cross view's tag is the view id of its own level.
			case R.id.cross_recursion:
				removeAnswerChain((String) v.getTag());
				return;
			// Done on an add/done level: stores the done answer and continues with its next
			// question, or enables confirm when there is none.
			case R.id.done_recursion: {
				int indexPosition = indexOfRef((String) v.getTag(R.id.parent_view_ref));
				String prevSelectedAnswerId = this.answerRefs.get(indexPosition).getAnswer();
				String currentlySelectedAnswerId = (String) v.getTag(R.id.answer_id);
				if (prevSelectedAnswerId != null && prevSelectedAnswerId.equals(currentlySelectedAnswerId)) {
					break;
				}
				Log.d(logTag3, "Different answer Selected then last selection");
				this.clearAnswersBelow(prevSelectedAnswerId, indexPosition);
				String questionId = (String) v.getTag();
				// An empty or unknown next question id ends the path at this level.
				if (questionId != null && questionId.length() != 0) {
					Product pib = new Product();
					pib.setName(questionId);
					int index = pathInfos.indexOf(pib);
					if (index != -1) {
						Product ap2 = pathInfos.get(index);
						this.disableConfirmButton();
						this.recursionPending = false;
						this.showPathInfo(ap2, false);
					} else if (this.currentState != PathState.TRAILER_NOT_SELECTED) {
						this.enableConfirmButton();
					}
				} else if (this.currentState != PathState.TRAILER_NOT_SELECTED) {
					this.enableConfirmButton();
				}
				// The done answer is stored after rendering, overwriting the previous id set by
				// clearAnswersBelow.
				int tagIndexPosition = indexOfRef((String) v.getTag(R.id.parent_view_ref));
				if (tagIndexPosition != -1) {
					setAnswer(this.answerRefs.get(tagIndexPosition), (String) v.getTag(R.id.answer_id));
				}
				return;
			}
			case R.id.linkRelativeLayout:
			case R.id.qpProblemBtn:
				this.onAnswerLinkClicked(v);
				return;
			// The answer selector's tags hold its question and the level's view id.
			case R.id.questionPathSpinnerRL:
			case R.id.questionPathspnbutton:
			case R.id.questionPathspntext: {
				this.hideKeyboard(v);
				int renderingConst = this.getIntent().getIntExtra("QpRenderingConst", 0);
				showAnswerDialog((Product) v.getTag(), v, renderingConst);
				return;
			}
			// Saves, then goes home without waiting for the save thread.
			case R.id.questionpathhomeicon:
				this.handleBackNavigation();
				this.goHome();
				return;
			case R.id.stop_now_btn: {
				if (handleNextButton(v))
					return;
				Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
				// validateStopPlace and canStopPlace come from the base class, and either can veto
				// stopping.
				if (!this.validateStopPlace(place))
					return;
				if (!this.canStopPlace(place))
					return;
				v.setOnClickListener(null);

				// check if user clicks on other activity...if so immediately stop current and start new
				if (this.isSameActivity()) {
					if (this.validateTextAnswers()) {
						// Signatures are checked only when areJobsComplete returns false; a job or
						// place still lacking one then blocks stopping.
						if (!this.areJobsComplete()) {
							int jobcount = countJobsNeedingSignature();
							// With 2 jobs lacking signatures the toast reads the cannot-stop text,
							// 2, the signature text and the jobs text; with none, the place text
							// closes it instead.
							if (jobcount != 0 || !this.isPlaceSignatureOk()) {
								Toast toast = Toast.makeText(this, jobcount != 0 ?
										getResources().getString(R.string.Can_not_stop_place_Toast)
												+ " " + jobcount + " "
												+ getResources().getString(R.string.Signature_Required) + " "
												+ getResources().getString(R.string.Jobs_text) :
										getResources().getString(R.string.Can_not_stop_place_Toast)
												+ " " + getResources().getString(R.string.Signature_Required) + " "
												+ getResources().getString(R.string.Places), Toast.LENGTH_LONG);
								toast.show();
								v.setOnClickListener(QuestionPathActivity.this);
								return;
							}
						}
						// Status 0 with the stop button; the save thread also completes the place
						// and runs the stop actions.
						saveAnswers(0, R.id.stop_now_btn);
						SharedPrefsWrapper ps = SharedPrefsWrapper.getInstance(getApplicationContext());
						// Cleared right after the save thread was started.
						ps.putString("PlaceDisplay", null);
						ps.putString("IS_PLACE_NOT_ASSOCIATE_WITH_TRIP", "false");
						return;
					}
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.Please_enter_valid_answer), Toast.LENGTH_SHORT)
							.show();
					v.setOnClickListener(QuestionPathActivity.this);
					return;
				}
				// Another activity became the running one, so the change dialog sends the user
				// home.
				this.showActivityChangeDialog();
				return;
			}
			default: {
				// back button and any other button
				int renderingConst = this.getIntent().getIntExtra("QpRenderingConst", 0);
				// Back and any other view save with status 2 in modes 912, 913 and 915 and with 1
				// otherwise.
				this.saveAnswers(renderingConst == 915 || renderingConst == 912 || renderingConst == 913 ? 2 : 1,
						R.id.back_btn);
				return;
			}
		}
		// Reached only by the break in the add and done cases when the same answer is chosen
		// again.
		Log.d(logTag3, "Same answer Selected as last selection or Default select");
	}

	/**
	 * Handles the results of the linked screens: re-applies the treatment code of the link
	 * question that opened the screen and renders the next question if one is stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Trailer screen result: the chosen trailer is kept, and on RESULT_OK the link level is
		// refreshed.
		if (requestCode == this.trailerRequestCode) {
			if (resultCode == RESULT_OK) {
				this.selectedTrailer = data.getStringExtra("SelectedTrailer");
				String[] answerText;
				// An index in the result means the screen was opened from a link level; the
				// trailer is then stored, and the last level decides whether confirm can be
				// enabled.
				if (data.getIntExtra("QP_Question_Index", -1) != -1) {
					SharedPrefsWrapper.getInstance(getApplicationContext()).putString("TrailerValue", this.selectedTrailer);
					SendQuestionPath sendQuestionPathBean = answerRefs.get(answerRefs.size() - 1);
					answerText = getAnswerText(this.findPathInfoForRef(sendQuestionPathBean), sendQuestionPathBean);
				} else {
					answerText = null;
				}

				// Only a last level with an answer and no next question enables confirm.
				if (answerText != null && answerText[0] != null && answerText[2] == null) {
					this.enableConfirmButton();
				}

				// Applies code 447 again to the first level whose caption holds it, so the icon
				// and currentState follow the new trailer; restoringAnswers keeps the button from
				// reopening the screen.
				try {
					Set<String> keys = this.viewRefs.keySet();
					Iterator<String> iter = keys.iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String rax = this.viewRefs.get(key).getCaption();
						if (rax != null && rax.equalsIgnoreCase("447")) {
							try {
								this.restoringAnswers = true;
								this.handleTreatmentCode(rax, String.valueOf(key));
								this.restoringAnswers = false;
								break;
							} catch (Exception e) {
								e.printStackTrace();
								LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult", e.getMessage());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult", e.getMessage());
				}
			}
		} else if (requestCode == this.jobRequestCode) {
			// Job or product list result: code 444 is applied again in the same way, whatever the
			// result code.
			try {
				Set<String> keys = this.viewRefs.keySet();
				Iterator<String> iter = keys.iterator();

				while (iter.hasNext()) {
					String key = iter.next();
					String rax = this.viewRefs.get(key).getCaption();

					if (rax != null && rax.equalsIgnoreCase("444")) {
						try {
							this.restoringAnswers = true;
							this.handleTreatmentCode(rax, String.valueOf(key));
							this.restoringAnswers = false;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult ", e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult ", e.getMessage());
			}
		} else if (requestCode == this.retakeRequestCode) {
			// Retake list result: code 446 is applied again in the same way.
			try {
				Set<String> keys = this.viewRefs.keySet();
				Iterator<String> iter = keys.iterator();

				while (iter.hasNext()) {
					String key = iter.next();
					String rax = this.viewRefs.get(key).getCaption();

					if (rax != null && rax.equalsIgnoreCase("446")) {
						try {
							this.restoringAnswers = true;
							this.handleTreatmentCode(rax, String.valueOf(key));
							this.restoringAnswers = false;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult", e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult", e.getMessage());
			}
		} else if (100003 == requestCode) {
			// Login result of the external app: 1002 shows the app's message, and 1001 opens the
			// document screens by the number of stored document ids.
			String statusMessage = TransfollowActivity.getResultMessage(resultCode, getApplicationContext());
			if (resultCode == 1002) {
				Log.d(logTag3, "Transfollow - Result code is : " + resultCode + " - " + statusMessage);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(statusMessage).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog al = builder.create();
				al.show();
			} else if (resultCode == 1001) {
				// One non-empty id opens the single-document screen, no id or one empty id only
				// shows a message, and several ids open the list screen; both screens return under
				// 457.
				if (this.freightDocIds != null
						&& this.freightDocIds.length == 1
						&& !this.freightDocIds[0].equals("")) {
					Intent intent = new Intent(this, TransfollowActivity.class);
					intent.putExtra("tssc_username", this.tsscUsername);
					intent.putExtra("tssc_password", this.tsscPassword);
					intent.putExtra("tssc_documents_id", this.freightDocIds[0]);
					intent.putExtra("PlaceID", this.placeId);
					this.startActivityForResult(intent, 457);
				} else if (this.freightDocIds == null || this.freightDocIds.length <= 1) {
					String statusMsg = getApplicationContext().getString(R.string.TSSC_show_freight_document_id_parameter_not_provided);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(statusMsg).setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog al = builder.create();
					al.show();
				} else {
					Intent intent = new Intent(this, TransfollowDocListActivity.class);
					intent.putExtra("tssc_username", this.tsscUsername);
					intent.putExtra("tssc_password", this.tsscPassword);
					intent.putExtra("tssc_documents_ids", this.freightDocIds);
					intent.putExtra("PlaceID", this.placeId);
					this.startActivityForResult(intent, 457);
				}
			}
		} else if (PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE == requestCode) {
			if (resultCode == 1001) {
				String msg = "Pionira INVALID_CLIENT_CREDENTIALS";
				Log.d(logTag3, msg);
			} else if (resultCode == 1002) {
				String msg = "Pionira CONSIGNMENT_NOTE_NOT_FOUND";
				Log.d(logTag3, msg);
			}
		}

		// The returning screen can report through que_path_result_status that the path goes on.
		boolean canAddress = data != null && data.hasExtra("que_path_result_status")
				? data.getBooleanExtra("que_path_result_status", false) : false;
		// The problems, pallets, signature, extra info and picture screens opened under 438, 439,
		// 445, 452 and 454, and the external document screens, always let the path go on.
		if (requestCode == 438 || requestCode == 439 || requestCode == 445 || requestCode == 452
				|| requestCode == 454 || isExternalResultCode(requestCode)) {
			canAddress = true;
		}

		// For every link request code, the level whose caption equals the code gets it applied
		// again without a click, which refreshes its icon and state.
		if (isNavigationCode("" + requestCode)) {
			this.restoringAnswers = true;
			try {
				Set<String> keys2 = this.viewRefs.keySet();
				Iterator<String> iter2 = keys2.iterator();

				while (iter2.hasNext()) {
					String key = iter2.next();
					String rax = this.viewRefs.get(key).getCaption();
					// Captions 444, 446 and 447 never equal their request codes 888, 989 and 777,
					// which is why those three are applied again in the branches above.
					if (rax != null && Integer.valueOf(rax).intValue() == requestCode) {
						try {
							this.handleTreatmentCode(rax, String.valueOf(key));
							break;
						} catch (Exception e) {
							e.printStackTrace();
							LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult ", e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtility.logError(LogType.EXCEPTION, logTag3, "onActivityResult ", e.getMessage());
			}
			this.restoringAnswers = false;

			// A stored next question means the path goes on; without one, confirm is enabled when
			// the last level's link matches the returning screen.
			String nextQuestionId = SharedPrefsWrapper.getInstance(getApplicationContext()).getString(this.nextQuestionKey, null);
			if (nextQuestionId != null && !nextQuestionId.equalsIgnoreCase("")) {
				canAddress = true;
			} else {
				SendQuestionPath last = answerRefs.get(answerRefs.size() - 1);
				if (last != null && last.getViewId() != null) {
					PhotoViewHolder holder = viewRefs.get(last.getViewId());
					if (holder != null) {
						String actualTreatmentCode = holder.getCaption();
						if (actualTreatmentCode != null && matchesRequest(actualTreatmentCode, requestCode)) {
							this.enableConfirmButton();
						}
					}
				}
			}
			// Need to go to deeper level.
			if (canAddress) {
				// The stored next question is rendered as a new level by showPathInfoNoLink; an id
				// unknown to the current questions adds nothing.
				int answerSelection = SharedPrefsWrapper.getInstance(getApplicationContext()).getInt("QP_ANSWER_ITEM", 0);
				String questionId = SharedPrefsWrapper.getInstance(getApplicationContext()).getString(this.nextQuestionKey, null);
				if (questionId != null && (answerSelection != 0 || isNavigationCode("" + requestCode))) {
					Product ppb = new Product();
					ppb.setName(questionId);
					int index = pathInfos.indexOf(ppb);
					if (index != -1) {
						showPathInfoNoLink(pathInfos.get(index), false);
					}
				} else if (isExternalResultCode(requestCode)) {
					this.enableConfirmButton();
					this.forceConfirm = false;
				}
			}
		}
		// A link level with no next question set forceConfirm, so any returning screen enables
		// confirm once.
		if (this.forceConfirm) {
			this.enableConfirmButton();
			this.forceConfirm = false;
		}
	}

	/**
	 * @return true if the treatment code opens another screen or is a request code of one
	 */
	public boolean isNavigationCode(String code) {
		int value;
		// Non-numeric input counts as 0, which is no link code.
		try {
			value = Integer.parseInt(code);
		} catch (NumberFormatException nfe) {
			Log.d(logTag3, "Getting treatment code: " + code);
			LogUtility.logInfo(LogType.GENERAL, "IS invalid treatment code: " + code, logTag3);
			value = 0;
		}
		// The link codes plus the request codes 777, 888 and 989, so a treatment code and a
		// returning request code can be tested with the same method.
		switch (value) {
			case 438:
			case 439:
			case 444:
			case 445:
			case 446:
			case 447:
			case 448:
			case 449:
			case 450:
			case 452:
			case 453:
			case 454:
			case 455:
			case 457:
			case 458:
			case 777:
			case 888:
			case 989:
				return true;
			default:
				if (this.isExternalResultCode(value)) {
					return true;
				} else {
					return false;
				}
		}
	}

	public boolean matchesRequest(String actualTreatmentCode, int requestCode) {
		// Example: caption "447" with request 777 matches; caption "438" matches only request 438.
		if (actualTreatmentCode.equals("444")
				&& requestCode == QuestionPathActivity.this.jobRequestCode) {
			return true;
		}
		else if (actualTreatmentCode.equals("447")
				&& requestCode == QuestionPathActivity.this.trailerRequestCode) {
			return true;
		}
		else if (actualTreatmentCode.equals("446")
				&& requestCode == QuestionPathActivity.this.retakeRequestCode) {
			return true;
		}
		else if (actualTreatmentCode.equals("" + requestCode)) {
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		int theme = 0;
		// Below API level M a plain numeric theme id is passed; from M on the Holo dialog theme.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			theme = 5;
		} else {
			theme = android.R.style.Theme_Holo_Dialog;
		}

		switch (id) {
			// Id 0 is the date picker and id 1 the 24-hour time picker, both starting at the
			// current date or time; showDialog creates each dialog once and then shows the same
			// one again.
			case 0:
				final Calendar calendar = Calendar.getInstance();
				int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				int month = calendar.get(Calendar.MONTH);
				int year = calendar.get(Calendar.YEAR);
				return new DatePickerDialog(this, theme, dateSetListener, year, month, dayOfMonth);

			case 1:
				final Calendar cal2 = Calendar.getInstance();
				int hour = cal2.get(Calendar.HOUR_OF_DAY);
				int minute = cal2.get(Calendar.MINUTE);
				return new TimePickerDialog(this, theme, timeSetListener, hour, minute, true);

			default:
				break;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.applyLanguage();

		Set<String> keys = this.viewRefs.keySet();
		Iterator<String> iter = keys.iterator();

		// While restoringAnswers is set, the stored treatment code of every level is applied
		// again, unless one is already being handled.
		if (this.restoringAnswers) {
			while (iter.hasNext()) {
				String key = iter.next();
				String rax = this.viewRefs.get(key).getCaption();
				if (rax != null && !this.handlingTreatment) {
					this.handleTreatmentCode(rax, String.valueOf(key));
				}
			}
		}

	}

	@Override
	protected void onStop() {
		// Persists the start time so a new instance resumes the count.
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString("question_path_timer_old_value", String.valueOf(QuestionPathActivity.timerStart));
		super.onStop();
	}

	@Override
	protected void applyLanguage() {
		super.applyLanguage();

		// Refreshes the timer label at once after the language is applied.
		timerView.setText(formatElapsedTime());
	}

	/**
	 * Disables confirm / next button and sets its color to gray.
	 */
	private void disableConfirmButton() {
		Log.d(logTag3, "disableConfirmButton");
		this.confirmEnabled = false;
		// Also sets nextPending, so handleNextButton and onKeyboardDismissed redraw the button
		// from confirmEnabled after the next edit.
		this.nextPending = true;
		confirmButton = (Button) this.findViewById(R.id.confirmButton);
		// Whichever of confirm and stop-now is in use gets the inactive look and loses its
		// listener; a hidden confirm button means stop-now is the one in use.
		if (confirmButton.getVisibility() == View.VISIBLE) {
			confirmButton.setText(R.string.next);
			confirmButton.setBackgroundResource(R.drawable.btninactive);
			confirmButton.setOnClickListener(null);
		}
		else {
			stopNowButton = (Button) this.findViewById(R.id.stop_now_btn);
			stopNowButton.setText(R.string.next);
			stopNowButton.setBackgroundResource(R.drawable.inactive);
			stopNowButton.setOnClickListener(null);
		}
	}

	/**
	 * Enables confirm button and sets its color to Green
	 */
	private void enableConfirmButton() {
		Log.d(logTag3, "enableConfrmButton");
		// Clears nextPending, so the button acts as confirm or stop again.
		this.confirmEnabled = true;
		this.nextPending = false;

		confirmButton = (Button) this.findViewById(R.id.confirmButton);
		// The visible button gets its active text and look and this screen as listener.
		if (confirmButton.getVisibility() == View.VISIBLE) {
			confirmButton.setText(R.string.Confirm_text);
			confirmButton.setBackgroundResource(R.drawable.greenbtnbutton);
			confirmButton.setOnClickListener(QuestionPathActivity.this);
		}
		else {
			stopNowButton = (Button) this.findViewById(R.id.stop_now_btn);
			stopNowButton.setText(R.string.stpNowBtnText);
			stopNowButton.setBackgroundResource(R.drawable.backbutton);
			stopNowButton.setOnClickListener(QuestionPathActivity.this);
		}
	}

	private void insertActivityIntoDb(String id, ServiceCommand command) {
		Log.d(logTag3, "Start insertIntoDB");
		long insertedId = 0;
		// A stop needs a trip row followed by a stop row linked to it; the id sent on is the stop
		// row's, or the trip row's for a start.
		if (command.equals(ServiceCommand.stopActivity)) {
			insertedId = this.saveTripData(String.valueOf(id), null, null);
			insertedId = DatabaseHelper.getInstance(getApplicationContext()).insertStopActivityData(null, insertedId);
			Log.d("ActivitySelection tag", "returned id from db:" + insertedId);
		} else {
			insertedId = this.saveTripData(String.valueOf(id), null, null);
		}
		// The service is told on a separate thread.
		this.sendRecordAsync(command, insertedId);
		Log.d(logTag3, "Activity Type : " + command.toString() + "Activity ID : " + id);
		Log.d(logTag3, "End insertIntoDB");
	}

	private void sendRecordAsync(final ServiceCommand command, final long insertedId) {
		new Thread() {
			@Override
			public void run() {
				QuestionPathActivity.this.notifyMessage(command, String.valueOf(insertedId), 0);
			}
		}.start();
	}

	private void clearActivityIfPlaceActivity(SharedPrefsWrapper prefs) {
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		String activityValue = prefs.getString("ActivityValue", "No Activity");
		Log.d(logTag3, "Activity FromShared Pref:" + activityValue);
		Log.d(logTag3, "Activity of Place:" + place.getPlaceNumber());
		// When the running activity is the place's own one, matched by name or by id, preferences
		// are set back to "No Activity" with id 0.
		if (activityValue.equalsIgnoreCase(place.getPlaceNumber())
				|| place.getSequence() == Integer.valueOf(prefs.getString("ActivityID", String.valueOf(0))).intValue()) {
			prefs.putString("ActivityValue", "No Activity");
			prefs.putString("ActivityID", String.valueOf(0));
		}
	}

	private void sendQuestionPathInfo() {
		// Sent only when the activity has questions.
		if (this.pathInfos != null && !this.pathInfos.isEmpty()) {
			SharedPrefsWrapper ps = SharedPrefsWrapper.getInstance(getApplicationContext());
			// The payload joins activity id, start time and place id with "||~||".
			String payload = ps.getString("ActivityID", String.valueOf(0)) + "||~||" + this.activityStartTime + "||~||" + this.placeId;
			this.notifyMessage(ServiceCommand.sendQuestionPathInfo, payload, 0);
		} else {
			Log.d(logTag3, "Path list does not exists for Activity....");
		}
	}

	private void finishToActivitySelection() {
		QuestionPathActivity.this.resetTimer();
		Intent intent = new Intent(QuestionPathActivity.this, ActivitySelection.class);
		// CLEAR_TOP brings back an existing selection screen and closes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		QuestionPathActivity.this.startActivity(intent);
		QuestionPathActivity.this.finish();
	}

	private void loadPathInfos(String activityId) {
		this.pathInfos = DatabaseHelper.getInstance(getApplicationContext()).getPathInfoList2(activityId);
		Log.d(logTag3,
				(this.pathInfos != null) ? ("Pathinfo list size is:" + pathInfos.size()) : "Path info list is null");
	}

	private void openTrailerSelection(int questionIndex) {
		Intent intent = new Intent(QuestionPathActivity.this, TrailerSelection.class);
		intent.putExtra("StartTrailerFlag", true);
		// The level index comes back in the result and tells onActivityResult to store the
		// trailer.
		intent.putExtra("QP_Question_Index", questionIndex);
		// The current trailer is passed for preselection, "No Trailer" when none is stored.
		selectedTrailer = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("TrailerValue", "No Trailer");
		intent.putExtra("TrailerName", selectedTrailer);

		// Trailers are fetched first when the table is empty; the download runs in the background,
		// so the screen opens at once.
		this.loadTrailersIfEmpty();
		QuestionPathActivity.this.startActivityForResult(intent, QuestionPathActivity.this.trailerRequestCode);

	}

	private void deleteImageFile(String path) {
		if (new File(path).delete()) {
			Log.d(logTag3, "File at " + path + " is deleted successfully");
		} else {
			Log.d(logTag3, "File at " + path + " is NOT deleted successfully");
		}
	}

	private void openPallets(int treatmentCode) {
		Intent intent = new Intent(this, PalletsActivity.class);
		intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
		intent.putExtra("entityID", placeId);
		intent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
		intent.putExtra("entityParentID", tripId);
		intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
		intent.putExtra("treatment_code", treatmentCode);
		// The treatment code doubles as request code, so onActivityResult finds the level whose
		// caption holds it.
		startActivityForResult(intent, treatmentCode);
	}

	private void openProblems(int treatmentCode) {
		Intent intent = new Intent(this, ProblemsActivity.class);
		intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
		intent.putExtra("entityID", placeId);
		intent.putExtra("entityParentID", tripId);
		intent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
		intent.putExtra("treatment_code", treatmentCode);
		intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
		// Same request-code rule as the pallets screen.
		startActivityForResult(intent, treatmentCode);
	}

	private void openExtraInfo(int treatmentCode) {
		Intent intent = new Intent(this, ExtraInfoActivity.class);
		intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
		intent.putExtra("entityID", placeId);
		intent.putExtra("entityParentID", tripId);
		intent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
		intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
		intent.putExtra("treatment_code", treatmentCode);
		// Same request-code rule as the pallets screen.
		startActivityForResult(intent, treatmentCode);
	}

	/**
	 * @return true for the request codes of the Transfollow and Pionira screens and apps
	 */
	private boolean isExternalResultCode(int requestCode) {
		// The document screens (457, 458), the external apps and the second app's show and sign
		// codes.
		switch (requestCode) {
			case 457:
			case 458:
			case 100001:
			case 100002:
			case 100003:
			case PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE:
			case PioniraCMRActivity.SIGN_FREIGHTDOCUMENT_REQUEST_CODE:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Starts the place's activity again if another activity was started meanwhile.
	 */
	private void restartIfActivityChanged() {
		if (placeId != null) {
			Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
			// Only for the place's own activity, whose id equals the place's sequence, and only
			// when preferences name another running activity is the start recorded and sent again.
			if (place != null && activityId.equals(String.valueOf(place.getSequence()))) {
				String storedActivityId = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ActivityID", null);
				if (storedActivityId != null && !storedActivityId.equals(activityId)) {
					Log.d(logTag3, "Activity changes from Place's Main activity");
					Log.d(logTag3, "So again starting Activity:" + place.getPlaceNumber());
					insertActivityIntoDb(activityId, ServiceCommand.startActivity);
				}
			}
		}
	}

	/**
	 * Saves the answers in a background thread and then leaves the screen depending on
	 * how it was opened and which button was used.
	 */
	private void saveAnswers(final int status, final int buttonId) {
		// A new dialog for each save; onDestroy dismisses the latest one.
		this.progressDialog10 = new ProgressDialog(this);
		if (buttonId == R.id.stop_now_btn) {
			this.progressDialog10.setMessage(getResources().getString(R.string.Stopping_Place));
		} else {
			this.progressDialog10.setMessage(getResources().getString(R.string.Saving));
		}
		this.progressDialog10.setCancelable(false);
		// Not cancellable, so the user can't act while the save thread runs.
		this.progressDialog10.show();
		new Thread() {
			@Override
			public void run() {
				SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(QuestionPathActivity.this.getApplicationContext());
				DatabaseHelper databaseHelper = DatabaseHelper.getInstance(QuestionPathActivity.this.getApplicationContext());
				try {
					super.run();
					// The chosen trailer is committed here only on confirm; stop writes it in
					// performStopPlaceActions.
					if (QuestionPathActivity.this.selectedTrailer != null && buttonId == R.id.confirmButton) {
						prefs.putString("TrailerValue", QuestionPathActivity.this.selectedTrailer);
						prefs.putString("SelectedTrailerDateTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
					}
					LogUtility.logDebug(LogType.GENERAL,
							"(306139) QuestionPathActivity ->  saveCurrentStateAndConfirm() called , alreadyFilledRefrence is "
							+ String.valueOf(QuestionPathActivity.this.answerRefs), "QuestionPathActivity");
					// The status travels with the answers: 0 for confirm and stop, 1 or 2 when
					// leaving without confirming.
					databaseHelper.insertSendQuestionPaths(QuestionPathActivity.this.answerRefs,
							Integer.valueOf(QuestionPathActivity.this.activityId).intValue(),
							QuestionPathActivity.this.activityStartTime, status, QuestionPathActivity.this.placeId);
					// Both maps are emptied on this thread after the write.
					QuestionPathActivity.this.viewRefs.clear();
					QuestionPathActivity.this.answerRefs.clear();
				} finally {
					// The finally block runs even when the write throws, so the screen is left
					// either way.
					switch (QuestionPathActivity.this.getIntent().getIntExtra("QpRenderingConst", 0)) {
						// Mode 911: status 1 goes home, anything else returns to activity
						// selection and tells the service about the path.
						case 911:
							QuestionPathActivity.this.progressDialog10.dismiss();
							if (status == 1) {
								QuestionPathActivity.this.goHome();
								break;
							}
							QuestionPathActivity.this.finishToActivitySelection();
							QuestionPathActivity.this.sendQuestionPathInfo();
							break;
						// Modes 912, 913, 915 and 916: the home icon dismisses, goes home and
						// returns the place id; stop first completes the place check-off and syncs
						// undelivered products; every other button just returns the place id.
						case 912:
						case 913:
						case 915:
						case 916:
							if (buttonId == R.id.questionpathhomeicon) {
								QuestionPathActivity.this.progressDialog10.dismiss();
								QuestionPathActivity.this.goHome();
								QuestionPathActivity.this.finishWithPlaceId();
								break;
							}
							if (buttonId == R.id.stop_now_btn) {
								QuestionPathActivity.this.clearActivityIfPlaceActivity(prefs);
								Utility.completePlaceCheckOff(QuestionPathActivity.this.getApplicationContext(), QuestionPathActivity.this.tripId,
										QuestionPathActivity.this.placeId, QuestionPathActivity.this.activityId);
								databaseHelper.syncProductsNotDeliver(databaseHelper.getPlace2(QuestionPathActivity.this.placeId),
										QuestionPathActivity.this.tripId);
								QuestionPathActivity.this.progressDialog10.dismiss();
							}
							QuestionPathActivity.this.finishWithPlaceId();
							break;
						// Mode 914: a confirmed save (status 0) sets the place's activity back and
						// tells the service about the path; the home icon goes home, anything else
						// returns the place id.
						case 914:
							if (status == 0) {
								QuestionPathActivity.this.clearActivityIfPlaceActivity(prefs);
								QuestionPathActivity.this.sendQuestionPathInfo();
							}
							QuestionPathActivity.this.progressDialog10.dismiss();
							if (buttonId == R.id.questionpathhomeicon) {
								QuestionPathActivity.this.goHome();
								break;
							}
							QuestionPathActivity.this.finishWithPlaceId();
							break;
						default:
							QuestionPathActivity.this.progressDialog10.dismiss();
							break;
					}
					// Stop actions run after the leaving step above was started.
					if (buttonId == R.id.stop_now_btn) {
						QuestionPathActivity.this.performStopPlaceActions();
					}
				}
			}
		}.start();
	}

	/**
	 * Clicks a link button from code unless answers are being restored.
	 */
	private void clickIfNotRestoring(Button button) {
		// While restoring, link buttons are only shown, so no screen opens.
		if (!this.restoringAnswers) {
			// Flags the click as programmatic so onClick keeps the stored next question id.
			this.programmaticClick = true;
			button.performClick();
		}
	}

	public Dialog showPlaceActionPopup(BaseActivity baseActivity, final int wCode) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View qView = getLayoutInflater().inflate(R.layout.placebuttonpopup, null);
		dialog.setContentView(qView);
		// A touch outside closes the popup without capturing.
		dialog.setCanceledOnTouchOutside(true);
		
		LinearLayout container = (LinearLayout) dialog.findViewById(R.id.placeItems);
		container.removeAllViews();

		SharedPrefsWrapper.getInstance(this);

		TextView tview = (TextView) qView.findViewById(R.id.textView1);
		tview.setText(R.string.select_action);

		Button btnCancel = (Button) qView.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.VISIBLE);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		View pictureItems = View.inflate(this, R.layout.place_button_popup_item, null);
		TextView pictureTitleTextView = (TextView) pictureItems.findViewById(R.id.placePopupTextView);
		pictureTitleTextView.setText(R.string.Take_a_picture);
		ImageView pictureItemImage = (ImageView) pictureItems.findViewById(R.id.placePopupImage);
		pictureItemImage.setVisibility(View.GONE);
		// The plain tag keeps an icon resource id and the keyed tag a capture name.
		pictureItems.setTag(Integer.valueOf(R.drawable.picture_small));
		pictureItems.setTag(R.id.placePopupTextView, "tag_picture");

		// Opens photo capture with wCode as request code and closes the popup.
		pictureItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
				QuestionPathActivity.this.launchCaptureScreen("tag_picture", wCode);
				dialog.dismiss();
			}
		});
		container.addView(pictureItems);

		View scannerItems = View.inflate(this, R.layout.place_button_popup_item, null);
		TextView scannertitleTextView = (TextView) scannerItems.findViewById(R.id.placePopupTextView);
		scannertitleTextView.setText(R.string.doc_scanner);
		ImageView scannerItemImage = (ImageView) scannerItems.findViewById(R.id.placePopupImage);
		scannerItemImage.setVisibility(View.GONE);
		scannerItems.setTag(Integer.valueOf(R.drawable.cam_scanner_small));
		scannerItems.setTag(R.id.placePopupTextView, "tag_scanner");
		// Opens document scanning with wCode as request code and closes the popup.
		scannerItems.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuestionPathActivity.this.launchCaptureScreen("tag_scanner", wCode);
				dialog.dismiss();
			}
		});
		container.addView(scannerItems);

		dialog.show();

		return dialog;
	}

	/**
	 * Opens the picture screen directly, the document scanner, or a dialog to choose
	 * between them, depending on the configured capture action.
	 */
	public void openCaptureOptions(int wCode) {
		LogType logType;
		String message;
		// The action configured for place scope picks photo, document scanner or a choice dialog;
		// any other action falls back to photo.
		if (ScanUtil.companion.getScanAction(this, ProgressScope.PLACE) == ScanAction.PLACE_PHOTO) {
			launchCaptureScreen("tag_picture", wCode);
			logType = LogType.GENERAL;
			message = "Only Picture";
		} else if (ScanUtil.companion.getScanAction(this, ProgressScope.PLACE) == ScanAction.PLACE_DOC_SCANNER) {
			launchCaptureScreen("tag_scanner", wCode);
			logType = LogType.GENERAL;
			message = "Only CamScanner";
		} else {
			if (ScanUtil.companion.getScanAction(this, ProgressScope.PLACE) != ScanAction.DIALOG_OPTION) {
				LogUtility.logInfo(LogType.GENERAL, "Defalult Case", "Place_CS");
				launchCaptureScreen("tag_picture", wCode);
				return;
			}
			showPlaceActionPopup(this, wCode);
			logType = LogType.GENERAL;
			message = "Dialog box";
		}
		LogUtility.logInfo(logType, message, "Place_CS");
	}

	/**
	 * @return true if jobs need a signature
	 */
	private boolean areJobsComplete() {
		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		Place place = db.getPlace2(this.placeId);
		// Collects the items of every job, or the place's own products when it has no jobs, and
		// returns what hasAnomalies reports for them; with neither, the list stays empty.
		List<Product2> products = new ArrayList<Product2>();
		if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
			for (Job job : place.getSignatures()) {
				if (job.getItems() != null && !job.getItems().isEmpty()) {
					products.addAll(job.getItems());
				}
			}
		} else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
			products.addAll(place.getPlaceProducts());
		}
		return db.hasAnomalies(products);
	}

	/**
	 * Trailer state of the path: TRAILER_NOT_SELECTED is set by code 447 without a chosen trailer
	 * and holds back every enable call that checks it, COMPLETED lets them through.
	 */
	private enum PathState {
		TRAILER_NOT_SELECTED, COMPLETED
	}

	/**
	 * Inflates the view of one question level, as text field, answer selection or recursion
	 * link (add / done), adds it to the container and registers its answer reference.
	 */
	private View renderQuestionLevel(final Product ppb, SendQuestionPath sendQuestionPathBean, final boolean shouldAttachRecursion) {
		Log.d(logTag3, "firstLevelLayout method starts");
		View answerLayoutView = null;
		// The random id ties the view, its viewRefs holder and its answer reference together.
		final String rendredViewTag = UUID.randomUUID().toString();
		if (ppb != null) {
			answerLayoutView = View.inflate(QuestionPathActivity.this,
					R.layout.question_item_level_0, null);
			final TextView questionTitleTextView = (TextView) answerLayoutView
					.findViewById(R.id.question_level_one_Textview);
			RelativeLayout spinnerContainerLayout = (RelativeLayout) answerLayoutView
					.findViewById(R.id.questionPathSpinnerRL);
			CustomEditText editText1 = (CustomEditText) answerLayoutView
					.findViewById(R.id.level_one_edittext);
			editText1.setIETCallBack(QuestionPathActivity.this);
			final TextView ansText = (TextView) answerLayoutView
				.findViewById(R.id.questionPathspntext);

			// Same Next-button behavior as for restored fields.
			editText1.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (stopNowButton.getVisibility() == View.VISIBLE) {
						stopNowButton.setBackgroundResource(R.drawable.backbutton);
						stopNowButton.setText(getString(R.string.next));
						stopNowButton.setOnClickListener(QuestionPathActivity.this);
					} else {
						confirmButton.setBackgroundResource(R.drawable.backbutton);
						confirmButton.setOnClickListener(QuestionPathActivity.this);
						confirmButton.setText(getString(R.string.next));
					}
					nextPending = true;
					return false;
				}
			});

			// A question with exactly the add (443) and done (1) answers renders normally the
			// first time and registers its position; any later occurrence renders as an add/done
			// level.
			boolean pathInfoIsUndefined = hasRecursionCodes(ppb.getComponents()) && !registerRecursion(
					ppb.getName(), this.answerRefs.size());

			if (pathInfoIsUndefined) {
				Log.d(logTag3, "Enabling link to add recursion");
				questionTitleTextView.setVisibility(View.GONE);

				spinnerContainerLayout.setVisibility(View.GONE);
				editText1.setVisibility(View.GONE);
				ansText.setVisibility(View.GONE);

				answerLayoutView.findViewById(R.id.levelArrow).setVisibility(View.GONE);
				answerLayoutView.findViewById(R.id.recursion_Link).setVisibility(View.VISIBLE);

				ImageView imageView = (ImageView) answerLayoutView
						.findViewById(R.id.add_recursion);
				// Add carries the next question id and answer id of the 443 answer, done those of
				// the code-1 answer.
				imageView.setTag(R.id.parent_view_ref, rendredViewTag);
				imageView.setTag(findNextQuestionId(ppb.getComponents(), 443));
				imageView.setTag(R.id.answer_id,
						findAnswerIdForCode(ppb.getComponents(), 443));
				imageView.setOnClickListener(this);

				ImageView done_text_view = (ImageView) answerLayoutView
						.findViewById(R.id.done_recursion);
				done_text_view.setTag(R.id.parent_view_ref, rendredViewTag);
				done_text_view.setTag(findNextQuestionId(ppb.getComponents(), 1));
				done_text_view.setTag(R.id.answer_id,
						findAnswerIdForCode(ppb.getComponents(), 1));
				done_text_view.setOnClickListener(this);
			} else {

				// Ordinary question: title from the code, indentation from the category.
				questionTitleTextView.setText(ppb.getCode());
				setIndentLevel(ppb.getCategory(),
						(RelativeLayout) answerLayoutView.findViewById(R.id.mainLayout));
				if (ppb.getComponents() != null && !ppb.getComponents().isEmpty()) {
					// One answer with a data type becomes a text field; anything else becomes an
					// answer selector opened by its text, arrow or layout.
					if (ppb.getComponents().size() == 1 && ppb.getComponents().get(0).getSender() != null) {
						editText1.setTag(ppb);
						this.configureInput(editText1, ppb.getComponents().get(0).getSender());
						spinnerContainerLayout.setVisibility(View.GONE);
						editText1.setTag(R.id.parent_view_ref, rendredViewTag);
						ansText.setVisibility(View.GONE);

						editText1
								.setOnEditorActionListener(QuestionPathActivity.this.editorListener);
						editText1.setOnKeyListener(new View.OnKeyListener() {
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									event.getRepeatCount();
								}
								return false;
							}
						});
					} else {
						editText1.setVisibility(View.GONE);
						spinnerContainerLayout.setTag(ppb);
						ImageButton imageBut = (ImageButton) answerLayoutView
								.findViewById(R.id.questionPathspnbutton);
						spinnerContainerLayout.setOnClickListener(this);
						ansText.setOnClickListener(this);
						imageBut.setOnClickListener(this);
						spinnerContainerLayout.setTag(ppb);
						ansText.setTag(ppb);
						imageBut.setTag(ppb);

						spinnerContainerLayout.setTag(R.id.parent_view_ref, rendredViewTag);
						ansText.setTag(R.id.parent_view_ref, rendredViewTag);
						imageBut.setTag(R.id.parent_view_ref, rendredViewTag);
					}
				} else {
					// A question without answers ends the path.
					Log.d(logTag3, "Ans list =null or empty ");
					Log.d(logTag3, "Enabling confirm button:");
					if (this.currentState != PathState.TRAILER_NOT_SELECTED)
						this.enableConfirmButton();
				}

				// Posted so the scroll runs after the new view is laid out.
				final ScrollView scrollView = (ScrollView) findViewById(R.id.questionPathScrollView);
				if (null != scrollView) {
					scrollView.post(new Runnable() {

						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		}
		// Registered for every kind of level, including add/done levels.
		viewRefs.put(rendredViewTag, new PhotoViewHolder(
				answerLayoutView, null, null));
		
		// A stored reference only takes the new view id; otherwise a new reference is appended.
		if (null != sendQuestionPathBean) {
			sendQuestionPathBean.setViewId(rendredViewTag);
		} else {
			this.addViewReference(rendredViewTag, questionContainer, 0,
					ppb.getName(), ppb.getComponents().size() == 1, shouldAttachRecursion);
		}

		// The view's own tag is set to the id further below, after treatment codes run;
		// hideViewByTag and changePreviousAnswer find children by it.
		questionContainer.addView(answerLayoutView);

		// A level added after add gets a cross button that removes this repeated branch.
		if (this.recursionPending) {
			ImageView crossImageview = (ImageView) answerLayoutView
					.findViewById(R.id.cross_recursion);
			crossImageview.setVisibility(View.VISIBLE);
			crossImageview.setTag(rendredViewTag);
			crossImageview.setOnClickListener(this);
			this.recursionPending = false;
		}

		// A single coded answer is applied at once, and the result becomes the send flag of the
		// last reference in answerRefs.
		if (ppb.getComponents().size() == 1 && ppb.getComponents().get(0).getRecipients() != null) {
			this.answerRefs.get(this.answerRefs.size() - 1).setSendFlag(
					handleTreatmentCode(ppb.getComponents().get(0).getRecipients().get(0).getOrderCode(),
							rendredViewTag));
		}

		// scroll down to the new level
		answerLayoutView.setTag(rendredViewTag);
		// Scrolls after layout, so the new level is visible.
		final ScrollView scrollView = (ScrollView) findViewById(R.id.questionPathScrollView);
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		Log.d(logTag3, "firstLevelLayout method ends");
		return answerLayoutView;
	}

	private Product findPathInfoForRef(SendQuestionPath answerRef) {
		Product pathInfoBean = null;
		// Null for a missing reference, a reference without question id, or an id not among the
		// current questions.
		if (answerRef != null && answerRef.getQuestionId() != null) {
			Product key = new Product();
			key.setName(answerRef.getQuestionId());
			int indexOf = pathInfos.indexOf(key);
			if (indexOf != -1) {
				pathInfoBean = pathInfos.get(indexOf);
			}
		}
		return pathInfoBean;
	}

	/**
	 * @return the question that the given answer leads to, or null
	 */
	private Product getNextQuestionPath(Notice answer) {
		Log.d(logTag3, "getIndexForNextQuestionPath method starts");
		Product pathInfoBean = null;
		// Side effect: a found next question disables confirm; an answer without next id enables
		// it unless a trailer is missing; an unknown id changes nothing.
		if (answer != null && answer.getKind() != null) {
			Product key = new Product();
			key.setName(answer.getKind());
			int indexOf = pathInfos.indexOf(key);
			if (indexOf != -1) {
				pathInfoBean = pathInfos.get(indexOf);
				disableConfirmButton();
			} else {
				Log.d(logTag3, "Path info bean is null");
			}
		} else if (this.currentState != PathState.TRAILER_NOT_SELECTED) {
			enableConfirmButton();
		}
		return pathInfoBean;
	}

	/**
	 * Builds a hint like "###.##" from the length and the decimals of the data type.
	 */
	private static String buildLengthHint(Statistics dataType) {
		// getFailed gives the total length and getDone the decimals; 6 and 2 give "####.##", and a
		// length not above the decimals keeps one integer digit, so 2 and 2 give "#.##".
		int length = dataType.getFailed();
		int decimals = dataType.getDone();
		int integerDigits = length > decimals ? length - decimals : 1;
		String integerPart = "";
		for (int i = 0; i < integerDigits; i++) {
			integerPart = integerPart + "#";
		}
		String decimalPart = "";
		for (int i = 0; i < decimals; i++) {
			decimalPart = decimalPart + "#";
		}
		if (decimalPart == "") {
			return integerPart;
		}
		if (decimals != 0) {
			return integerPart + "." + decimalPart;
		}
		return integerPart;
	}

	/**
	 * @return next question id of the last answer carrying the given treatment code
	 */
	private String findNextQuestionId(List<Notice> answers, int treatmentCode) {
		String nextQuestionId = null;
		// Later matches overwrite earlier ones, so the last answer with the code wins; every
		// answer needs at least one recipient code.
		for (Notice answer : answers) {
			if (answer.getRecipients().get(0).getOrderCode().equals(String.valueOf(treatmentCode))) {
				nextQuestionId = answer.getKind();
			}
		}
		return nextQuestionId;
	}

	/**
	 * Sets filters, key listener, input type, hint or date/time pickers of a text answer
	 * according to its data type.
	 */
	private void configureInput(EditText editText1, Statistics value) {
		if (value != null && value.getCode() != null) {
			String type = value.getCode();
			// The data type stays on the field for validation in handleEditorAction and
			// validateTextAnswers.
			editText1.setTag(R.id.edittxt, value);
			if (type.equals("Alfanumeric")) {
				// Alfanumeric input is limited to getTotal characters.
				editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(value.getTotal())});
				this.setHintForEditText(editText1, value);
			} else if (type.equals("Numeric")) {
				// DigitsKeyListener(true, true) allows a sign and a decimal point.
				editText1.setKeyListener(new DigitsKeyListener(true, true));
				this.setHintForEditText(editText1, value);
				String currentHint = editText1.getHint() == null ? "" : editText1.getHint().toString();
				// A hint starting with the marker from format code "00" drops the signed flag from
				// the input type.
				editText1.setInputType(currentHint.contains(this.hintMarker)
						? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
						: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if (value.getCode().equalsIgnoreCase("DateTime")) {
				// Date and time fields aren't focusable, so a tap opens the picker instead of the
				// keyboard.
				editText1.setFocusable(false);
				editText1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// DateTime opens the date picker and then the time picker; Date opens only
						// the date picker; Time opens only the time picker and replaces the text.
						includeTime = true;
						dateTimeField = (EditText) view;
						showDialog(0);
					}
				});

			} else if (value.getCode().equalsIgnoreCase("Date")) {
				editText1.setFocusable(false);
				editText1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						includeTime = false;
						dateTimeField = (EditText) view;
						showDialog(0);
					}
				});
			} else if (value.getCode().equalsIgnoreCase("Time")) {
				editText1.setFocusable(false);
				editText1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						includeTime = false;
						dateTimeField = (EditText) view;
						showDialog(1);
					}
				});
			}
		}
	}

	/**
	 * Stores a valid text answer, removes all levels below it and renders the next question;
	 * an invalid or empty answer is reset to the previous valid value.
	 */
	private void handleEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs for Enter, Done or Next, and for any call while nextPending is set, including
		// handleNextButton passing a button id as action.
		if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT || nextPending) {
			Log.d(logTag3, "inside mEditActionListener");
			// -1 when the field's view id is not in answerRefs.
			final int indexPosition = indexOfRef((String) v.getTag(R.id.parent_view_ref));
			String previousValue;
			// Non-empty text of a tracked field is validated against its data type.
			if (v.getTag(R.id.parent_view_ref) != null && v.getText().toString().length() != 0) {
				if (Utility.validateInput(v.getText().toString().trim(), (Statistics) v.getTag(R.id.edittxt), getApplicationContext())) {
					Log.d(logTag3, "Answer is validated......");
					RelativeLayout container = (RelativeLayout) viewRefs.get((String) v.getTag(R.id.parent_view_ref)).getView();
					ImageView errorIndicator = (ImageView) container.findViewById(R.id.error_indicator);
					errorIndicator.setVisibility(View.GONE);
					CustomEditText editText = (CustomEditText) v;
					String lastValue = editText.getPreviousValidValue();
					// An unchanged value needs no rebuild; neither does a field no longer in
					// answerRefs.
					if (lastValue != null && (lastValue.equals(v.getText().toString().trim()) || indexPosition == -1)) {
						return;
					}

					// Levels below are removed bottom-up before the new answer decides the next
					// level.
					for (int j = answerRefs.size() - 1; j > indexPosition; j--) {
						questionContainer.removeView(viewRefs.get(answerRefs.get(j).getViewId()).getView());
						viewRefs.remove(answerRefs.get(j).getViewId());
						clearRecursionCountAt(j);
						answerRefs.remove(j);
					}

					setAnswer(answerRefs.get(indexPosition), v.getText().toString().trim());
					editText.setPreviousValidValue(v.getText().toString().trim());
					// A new first answer starts the recursion bookkeeping over.
					if (indexPosition == 0) {
						this.recursionPending = false;
						this.recursionCounts.clear();
					}
					// update the next question path
					showPathInfo(getNextQuestionPath(((Product) v.getTag()).getComponents().get(0)), false);
					// The valid path ends here; the field keeps the typed text.
					return;
				}
				// Invalid input: the stored answer and, below, the field go back to the last valid
				// value.
				Log.d(logTag3, "Answer is NOT validated so showing previous value.");
				SendQuestionPath ansref = answerRefs.get(indexPosition);
				CustomEditText editText = (CustomEditText) v;
				setAnswer(ansref, editText.getPreviousValidValue());
				previousValue = editText.getPreviousValidValue();
			} else {
				Log.d(logTag3, "Text Length is o so setting previous answer");
				CustomEditText editText = (CustomEditText) v;
				String lastValue = editText.getPreviousValidValue();
				// Empty with no earlier value only shows a toast, and the field stays empty.
				if (lastValue == null || lastValue.length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.please_enter_text, Toast.LENGTH_LONG).show();
					return;
				}
				setAnswer(answerRefs.get(indexPosition), editText.getPreviousValidValue());
				previousValue = editText.getPreviousValidValue();
			}
			// Shared by the invalid and the empty case.
			v.setText(previousValue);
		} else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Log.v(logTag3, "back button press detected on keyBoard");
		}
	}

	private void setAnswer(SendQuestionPath answerRef, String answer) {
		answerRef.setAnswer(answer);
		// An empty answer marks the level incomplete and disables confirm; an answer marks it to be sent.
		answerRef.setSendFlag(!TextUtils.isEmpty(answer));
		if (TextUtils.isEmpty(answer)) {
			disableConfirmButton();
		}
	}

	/**
	 * Commits a pending text answer and restores the confirm / next button; called by the Next button.
	 *
	 * @return true if a pending answer was handled
	 */
	private boolean handleNextButton(View view) {
		Log.d(logTag3, "nextBtnEvent");
		// Without a pending text answer the tap is a normal confirm or stop.
		if (this.nextPending) {
			// The focused field is committed as if its editor action fired, with the button id as
			// action.
			View currentFocus = ((Activity) view.getContext()).getCurrentFocus();
			if (currentFocus != null && currentFocus instanceof TextView) {
				handleEditorAction((TextView) currentFocus, view.getId(), null);
			}
			// The visible button is then redrawn from confirmEnabled, which the commit may have
			// changed.
			if (stopNowButton.getVisibility() == View.VISIBLE) {
				if (!this.confirmEnabled) {
					stopNowButton.setText(getString(R.string.next));
					stopNowButton.setBackgroundResource(R.drawable.btninactive);
					stopNowButton.setOnClickListener(null);
				} else {
					stopNowButton.setText(getString(R.string.stpNowBtnText));
					stopNowButton.setBackgroundResource(R.drawable.backbutton);
					stopNowButton.setOnClickListener(this);
				}
			} else if (!this.confirmEnabled) {
				confirmButton.setText(getString(R.string.next));
				confirmButton.setBackgroundResource(R.drawable.btninactive);
				confirmButton.setOnClickListener(null);
			} else {
				confirmButton.setText(getString(R.string.Confirm_text));
				confirmButton.setBackgroundResource(R.drawable.greenbtn);
				confirmButton.setOnClickListener(this);
			}
			hideKeyboard(view);
			this.nextPending = false;
			// True makes the caller treat the tap as Next only.
			return true;
		}
		return false;
	}

	/**
	 * Shows the link button for the treatment code of an answer (problems, pallets, signature,
	 * pictures, trailer, ...) and clicks it unless answers are being restored.
	 *
	 * @return true if the code needs no further handling
	 */
	private boolean handleTreatmentCode(String treatmentCode, String viewId) {
		Log.d(logTag3, "handleTreatmentCode method starts");
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		// The level's holder; its view holds the link layout, icon and button that every link code
		// fills.
		PhotoViewHolder holder = viewRefs.get(viewId);
		boolean result = false;
		// Null means the answer has no code, which needs nothing and reports true.
		if (treatmentCode != null) {
			View view = holder.getView();
			RelativeLayout linkLayout = (RelativeLayout) view.findViewById(R.id.linkRelativeLayout);
			ImageView icon = (ImageView) view.findViewById(R.id.qproblemicon);
			Button button = (Button) view.findViewById(R.id.qpProblemBtn);
			int code;
			// A non-numeric code becomes 0 and falls to the default case.
			try {
				code = Integer.parseInt(treatmentCode);
			} catch (NumberFormatException e) {
				Log.d(logTag3, "Getting treatment code: " + treatmentCode);
				LogUtility.logInfo(LogType.GENERAL, "IS invalid treatment code: " + treatmentCode, logTag3);
				code = 0;
			}
			// Link codes show the link with a filled or empty icon from stored data, tag the
			// button with the code, click it unless restoring, and keep the code as caption.
			// Delete codes remove data and hide the link. Missing trip or place ids show a toast,
			// disable confirm and return false.
			switch (code) {
				// Code 1, the done answer, hides this level's cross.
				case 1:
					Log.d(logTag3, "Case received 1");
					view.findViewById(R.id.cross_recursion).setVisibility(View.GONE);
					break;
				case 438:
				case 448:
					Log.d(logTag3, "Case received 438(ProblemScreen)");
					if (tripId == null || TextUtils.isEmpty(tripId) || placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_problem_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					icon.setImageResource(databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.PROBLEMS)
							? R.drawable.problem_filled : R.drawable.problem_notfilled);
					button.setText(getResources().getString(R.string.specify_problems));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					// Clicking opens the linked screen at once; the code as caption lets its
					// result find this level again.
					clickIfNotRestoring(button);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					break;
				case 439:
				case 449:
					Log.d(logTag3, "Case received " + code + "(Pallet Screen)");
					if (placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_pallet_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					icon.setImageResource(databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.PALLETS)
							? R.drawable.pallet_filled : R.drawable.palleticon_withouttick);
					button.setText(getResources().getString(R.string.specify_pallets));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					clickIfNotRestoring(button);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					break;
				case 440:
					Log.d(logTag3, "Case received " + code + "(Delete Problems)");
					if (placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.delete_problem_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.GONE);
					linkLayout.setOnClickListener(null);
					// Removes the place's problems and clears the caption, so no result maps to
					// this level any more.
					databaseHelper.deleteAnomaliesForComment(placeId);
					icon.setImageResource(R.drawable.problem_notfilled);
					holder.setThumbnail((ImageView) null);
					holder.setCaption((String) null);
					// Delete problems (440), add (443), extra info (452, 453), unknown and null
					// codes return true; the other codes return false.
					result = true;
					break;
				case 441:
					Log.d(logTag3, "Case received " + code + "(Delete Pallets)");
					if (placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.delete_pallet_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.GONE);
					linkLayout.setOnClickListener(null);
					databaseHelper.deletePalletCodesForComment(placeId);
					icon.setImageResource(R.drawable.palleticon_withouttick);
					holder.setThumbnail((ImageView) null);
					holder.setCaption((String) null);
					break;
				// Add makes the next level go one group deeper.
				case 443:
					Log.d(logTag3, "Case received 443");
					this.recursionPending = true;
					result = true;
					break;
				case 444:
					Log.d(logTag3, "Case received " + code + "(Job/Product screen)");
					if (tripId == null || TextUtils.isEmpty(tripId) || placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_job_product_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					// The icon is filled when any job has checked-off items or job data exists;
					// without jobs, the place's checked-off items or product data decide.
					List<Job> jobs = databaseHelper.getPlace2(placeId).getSignatures();
					if (jobs != null && !jobs.isEmpty()) {
						boolean hasJobProducts = false;
						Iterator<Job> iterator = jobs.iterator();
						while (iterator.hasNext()) {
							if (databaseHelper.getFilledCheckOffItemCount(iterator.next().getJobId()) > 0) {
								hasJobProducts = true;
								break;
							}
						}
						if (!hasJobProducts && !databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.JOB)) {
							icon.setImageResource(R.drawable.job_notfilled);
						} else {
							icon.setImageResource(R.drawable.job_filled);
						}
						button.setText(getResources().getString(R.string.Jobs_text));
					} else {
						button.setText(getResources().getString(R.string.Products));
						if (databaseHelper.getFilledCheckOffItemCount(placeId) <= 0
								&& !databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.PRODUCT)) {
							icon.setImageResource(R.drawable.job_notfilled);
						} else {
							icon.setImageResource(R.drawable.job_filled);
						}
					}
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					clickIfNotRestoring(button);
					holder.setCaption(treatmentCode);
					break;
				case 445:
				case 450:
					Log.d(logTag3, "Case received " + code + "(Signature Screen)");
					if (tripId == null || TextUtils.isEmpty(tripId) || placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_signature_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					if (databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.SIGNATURE)) {
						icon.setImageResource(R.drawable.signaturefilled);
					} else {
						icon.setImageResource(R.drawable.signature_notfilled);
					}
					button.setText(getResources().getString(R.string.Signature));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					clickIfNotRestoring(button);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					break;
				case 446:
					Log.d(logTag3, "Case received " + code + "(Retake Screen)");
					if (tripId == null || TextUtils.isEmpty(tripId) || placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_retake_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					icon.setImageResource(databaseHelper.hasEntityData(tripId, placeId, ReviewItemType.RETAKE)
							? R.drawable.retake_filled : R.drawable.retake_notfilled);
					button.setText(getResources().getString(R.string.Retake_text));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					clickIfNotRestoring(button);
					break;
				case 447:
					Log.d(logTag3, "Case received " + code + "(Trailer Screen)");
					// Falls back to the stored trailer; a chosen trailer completes the state,
					// while none or "No Trailer" blocks confirm.
					if (TextUtils.isEmpty(this.selectedTrailer)) {
						this.selectedTrailer = SharedPrefsWrapper.getInstance(getApplicationContext())
								.getString("TrailerValue", null);
					}
					linkLayout.setVisibility(View.VISIBLE);
					if (this.selectedTrailer != null && !this.selectedTrailer.equalsIgnoreCase("No Trailer")) {
						icon.setImageResource(R.drawable.trailorfilled);
						this.currentState = PathState.COMPLETED;
					} else {
						icon.setImageResource(R.drawable.trailor_notfilled);
						this.currentState = PathState.TRAILER_NOT_SELECTED;
					}
					button.setText(getResources().getString(R.string.trailerselection));
					button.setTag(Integer.valueOf(code));
					// The level index reaches the trailer screen through this tag.
					button.setTag(R.id.qproblemicon, Integer.valueOf(indexOfRef(viewId)));
					button.setOnClickListener(this);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					clickIfNotRestoring(button);
					break;
				case 452:
				case 453:
					Log.d(logTag3, "Case received " + code + "(Extra Info Screen)");
					if (tripId == null || TextUtils.isEmpty(tripId) || placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_extra_info_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					icon.setImageResource(databaseHelper.hasExtraInfo(tripId, placeId, SendItemType.PLACE.toString())
							? R.drawable.info_filled : R.drawable.info_notfiled);
					button.setText(getResources().getString(R.string.specify_extrainfo));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					clickIfNotRestoring(button);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					result = true;
					break;
				case 454:
				case 455:
					Log.d(logTag3, "Case received " + code + "(Picture Module Screen)");
					if (placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_picture_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					icon.setImageResource(hasPictureForPlace(placeId, this)
							? R.drawable.picture_filled : R.drawable.picture_notfiled);
					button.setText(getResources().getString(R.string.specify_picture));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					clickIfNotRestoring(button);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					break;
				case 456:
					Log.d(logTag3, "Case received " + code + "(Delete Picture)");
					if (placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.delete_picture_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.GONE);
					linkLayout.setOnClickListener(null);
					// Deletes the place's picture files together with their comments and
					// positions.
					deleteImages(placeId, this);
					icon.setImageResource(R.drawable.picture_notfiled);
					holder.setThumbnail((ImageView) null);
					holder.setCaption((String) null);
					break;
				case 457:
					Log.d(logTag3, "Case received " + code + "(Transfollow Screen)");
					if (placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_transfollow_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					// Filled icon once the database holds completed freight documents for the
					// place.
					if (hasTransfollowDocument(placeId, this)) {
						icon.setImageResource(R.drawable.signaturefilled);
					} else {
						icon.setImageResource(R.drawable.signature_notfilled);
					}
					button.setText(getResources().getString(R.string.transfollow_text));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					clickIfNotRestoring(button);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					break;
				case 458:
					Log.d(logTag3, "Case received " + code + "(Transfollow Screen)");
					if (tripId == null || TextUtils.isEmpty(tripId) || placeId == null || TextUtils.isEmpty(placeId)) {
						Utility.showShortToast(getApplicationContext(), getString(R.string.show_pionira_not_supported));
						disableConfirmButton();
						return false;
					}
					linkLayout.setVisibility(View.VISIBLE);
					// Filled icon once the database holds freight documents over its threshold for
					// the place.
					if (hasPioniraDocument(placeId, this)) {
						icon.setImageResource(R.drawable.signaturefilled);
					} else {
						icon.setImageResource(R.drawable.signature_notfilled);
					}
					button.setText(getResources().getString(R.string.pionira_name));
					button.setTag(Integer.valueOf(code));
					button.setOnClickListener(this);
					clickIfNotRestoring(button);
					view.findViewById(R.id.level_one_edittext).setVisibility(View.GONE);
					holder.setThumbnail(icon);
					holder.setCaption(treatmentCode);
					break;
				// Unknown codes need no link and report true.
				default:
					result = true;
					break;
			}
		} else {
			result = true;
			Log.d(logTag3, "Treatment codes is null....");
		}
		// Cleared on every path that runs to the end of the switch.
		this.handlingTreatment = false;
		Log.d(logTag3, "handleTreatmentCode method ends, returning " + result);
		return result;
	}

	/**
	 * @return true if the answers are exactly two and carry the recursion codes 443 and 1
	 */
	private boolean hasRecursionCodes(List<Notice> answers) {
		// Only a question with exactly two answers can be an add/done level.
		if (answers != null && !answers.isEmpty() && answers.size() == 2) {
			List<Delivery> codes = new ArrayList<Delivery>();
			for (Notice answer : answers) {
				if (answer.getRecipients() != null && !answer.getRecipients().isEmpty()) {
					codes.addAll(answer.getRecipients());
				}
			}
			Delivery addCode = new Delivery();
			addCode.setOrderCode(String.valueOf(443));
			Delivery doneCode = new Delivery();
			doneCode.setOrderCode(String.valueOf(1));
			// contains compares with keys holding only an order code, so any recipient with 443
			// and any with 1 qualify.
			if (codes.contains(addCode) && codes.contains(doneCode)) {
				Log.v(logTag3, "Treatment code contains 443 AND 1");
				return true;
			}
		}
		return false;
	}

	private String[] getAnswerTexts(Product pathInfoBean) {
		// Dialog texts in answer order, so a dialog position is also an index into getComponents.
		String[] answerList = new String[pathInfoBean.getComponents().size()];
		for (int i = 0; i < pathInfoBean.getComponents().size(); i++) {
			answerList[i] = pathInfoBean.getComponents().get(i).getText();
		}
		return answerList;
	}

	/**
	 * @return answer text, index of the chosen answer (-1 for text answers) and next question id
	 */
	private String[] getAnswerText(Product paramAp, SendQuestionPath answerRef) {
		String[] answerString = new String[3];
		if (paramAp.getComponents() != null && !paramAp.getComponents().isEmpty()) {
			// Text level: the typed text, index -1 and the next question id of its only answer.
			if (paramAp.getComponents().size() == 1 && paramAp.getComponents().get(0).getSender() != null) {
				answerString[0] = answerRef.getAnswer();
				answerString[1] = String.valueOf(-1);
				answerString[2] = paramAp.getComponents().get(0).getKind();
			} else if (answerRef.getAnswer() != null) {
				for (int i = 0; i < paramAp.getComponents().size(); i++) {
					if (paramAp.getComponents().get(i).getId().equals(answerRef.getAnswer())) {
						answerString[0] = paramAp.getComponents().get(i).getText();
						answerString[1] = String.valueOf(i);
						answerString[2] = paramAp.getComponents().get(i).getKind();
						break;
					}
				}
			} else {
				// Choice not answered yet: "dummy" as next id keeps restoreAnswers from treating
				// the level as the end of the path.
				answerString[0] = answerRef.getAnswer();
				answerString[1] = String.valueOf(-1);
				answerString[2] = "dummy";
			}
		} else {
			// No answers: the next id is null, so the level counts as the last.
			answerString[0] = answerRef.getAnswer();
			answerString[1] = String.valueOf(-1);
			answerString[2] = null;
		}
		Log.d(logTag3, "getAnswerText method returning answer[0]" + answerString[0] + "answer[1]" + answerString[1] + "answer[2]" + answerString[2]);
		return answerString;
	}

	/**
	 * @return id of the first answer that carries the given treatment code
	 */
	private String findAnswerIdForCode(List<Notice> answers, int treatmentCode) {
		String answerId = null;
		// The first matching answer wins, unlike findNextQuestionId.
		if (answers != null && !answers.isEmpty()) {
			for (Notice answer : answers) {
				List<Delivery> codes = answer.getRecipients();
				if (codes != null && !codes.isEmpty()) {
					for (Delivery codeBean : codes) {
						if (codeBean.getOrderCode().equals(String.valueOf(treatmentCode))) {
							answerId = answer.getId();
							break;
						}
					}
					if (answerId != null) {
						break;
					}
				}
			}
		}
		return answerId;
	}

	private void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		// Hides the keyboard only while an EditText holds focus.
		View currentFocus = ((Activity) view.getContext()).getCurrentFocus();
		if (currentFocus != null && currentFocus instanceof EditText && currentFocus.hasFocus()) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Sets the hint of a text answer from its data type. The format code starts with the number
	 * of two character codes that follow: "00", "02" (modulo 9) and "0E" (modulo 97) for numeric
	 * answers, "04" (length) for alphanumeric answers.
	 */
	private void setHintForEditText(EditText editText, Statistics dataType) {
		if (dataType == null || dataType.getCode() == null) {
			return;
		}
		// Count of two-character format codes; it stays 0 when the count can't be parsed, so no
		// code is read.
		int numberOfLinks = 0;
		if (dataType.getCode().equalsIgnoreCase("Numeric")) {
			String tempHint = "";
			if (dataType.getMessage() != null) {
				String code = dataType.getMessage();
				// Example: "020200" has count 02 and codes "02" and "00"; the first gives the
				// length hint plus the modulo 9 text, and the second is skipped because a hint
				// exists. "0100" gives the marker followed by the length hint.
				if (code != null && code != "" && code.length() > 1) {
					try {
						numberOfLinks = Integer.parseInt(code.substring(0, 2));
					} catch (NumberFormatException e) {
						Log.d("Utility", "NumberFormatException in validateQuestionPathTextInput");
						LogUtility.logError(LogType.EXCEPTION, logTag3, "setHintForEditText(EditText editText, DataTypeBean dataType)", e.getMessage());
					} catch (IndexOutOfBoundsException obe) {
						Log.d("Utility", "IndexOutOfBoundsException in validateQuestionPathTextInput");
						LogUtility.logError(LogType.EXCEPTION, logTag3, "setHintForEditText(EditText editText, DataTypeBean dataType)", obe.getMessage());
					}

					// Codes are the two-character groups after the count, at positions 2, 4 and so
					// on.
					for (int i = 1; i <= numberOfLinks; i++) {
						String type = code.substring((i * 2), (i * 2) + 2);
						if (type.equals("00")) {
							if (tempHint.isEmpty())
								tempHint = hintMarker + buildLengthHint(dataType);
						} else if (type.equals("02")) {
							if (tempHint.isEmpty())
								tempHint = buildLengthHint(dataType);
							tempHint = tempHint + " " + getResources().getString(R.string.hint_modulo_9);
						} else if (type.equals("0E")) {
							if (tempHint.isEmpty())
								tempHint = buildLengthHint(dataType);
							tempHint = tempHint + " " + getResources().getString(R.string.hint_modulo_97);
						}
					}
				}
			}
			// No recognised code falls back to the plain length hint.
			editText.setHint(tempHint.isEmpty() ? buildLengthHint(dataType) : tempHint);
		} else if (dataType.getCode().equalsIgnoreCase("Alfanumeric") && dataType.getMessage() != null) {
			String code = dataType.getMessage();
			if (code != null && code != "" && code.length() > 1) {
				try {
					numberOfLinks = Integer.parseInt(code.substring(0, 2));
				} catch (NumberFormatException e) {
					Log.d("Utility", "NumberFormatException in validateQuestionPathTextInput");
					LogUtility.logError(LogType.EXCEPTION, logTag3, "setHintForEditText(EditText editText, DataTypeBean dataType) ", e.getMessage());
				} catch (IndexOutOfBoundsException obe) {
					Log.d("Utility", "IndexOutOfBoundsException in validateQuestionPathTextInput");
					LogUtility.logError(LogType.EXCEPTION, logTag3, "setHintForEditText(EditText editText, DataTypeBean dataType) ", obe.getMessage());
				}

				for (int i = 1; i <= numberOfLinks; i++) {
					// Code "04" shows the maximum length, e.g. 20 followed by the characters text.
					if (code.substring((i * 2), (i * 2) + 2).equals("04")) {
						editText.setHint(dataType.getTotal() + " " + getResources().getString(R.string.characters));
					}
				}
			}
		}
	}

	private void onAnswerLinkClicked(View view) {
		// The flag is stored before any screen opens, even for an unknown code.
		SharedPrefsWrapper.getInstance(getApplicationContext()).putBoolean("CALLFROMQP", true);
		// The tag holds the code set by handleTreatmentCode; 447 also reads the level index tag.
		switch ((Integer) view.getTag()) {
			case 438:
				Log.d(logTag3, "clicked on case: 438");
				Log.d(logTag3, "Navigating to Problem Screen");
				openProblems(438);
				return;
			case 439:
				Log.d(logTag3, "clicked on case: 439");
				Log.d(logTag3, "Navigating to pallet Screen");
				openPallets(439);
				return;
			case 444:
				Log.d(logTag3, "clicked on case: 444");
				Log.d(logTag3, "Navigating to Job/Product Screen");
				openJobsOrProducts();
				return;
			case 445:
				Log.d(logTag3, "clicked on case: 445");
				Log.d(logTag3, "Navigating to Signature Screen");
				openSignature(445);
				return;
			case 446:
				Log.d(logTag3, "clicked on case: 446");
				Log.d(logTag3, "Navigating to Retake Screen");
				openRetakeList();
				return;
			case 447:
				Log.d(logTag3, "clicked on case: 438");
				Log.d(logTag3, "Navigating to Trailer Screen");
				openTrailerSelection(((Integer) view.getTag(R.id.qproblemicon)).intValue());
				return;
			case 448:
				Log.d(logTag3, "clicked on case: 448");
				Log.d(logTag3, "Navigating to Problem Screen");
				openProblems(448);
				return;
			case 449:
				Log.d(logTag3, "clicked on case: 449");
				Log.d(logTag3, "Navigating to Problem Screen");
				openPallets(449);
				return;
			case 450:
				Log.d(logTag3, "clicked on case: 450");
				Log.d(logTag3, "Navigating to signature Screen");
				openSignature(450);
				return;
			case 452:
				Log.d(logTag3, "clicked on case: 450");
				Log.d(logTag3, "Navigating to Problem Screen");
				openExtraInfo(452);
				return;
			case 453:
				Log.d(logTag3, "clicked on case: 450");
				Log.d(logTag3, "Navigating to Problem Screen");
				openExtraInfo(453);
				return;
			case 454:
				Log.d(logTag3, "clicked on case: 454");
				Log.d(logTag3, "Navigating to Picture Screen");
				openPicture(454);
				return;
			case 455:
				Log.d(logTag3, "clicked on case: 455");
				Log.d(logTag3, "Navigating to Picture Screen");
				openPicture(455);
				return;
			case 457:
				Log.d(logTag3, "clicked on case: 457");
				Log.d(logTag3, "Navigating to Transfollow Screen");
				openTransfollow();
				return;
			case 458:
				Log.d(logTag3, "clicked on case: 458");
				Log.d(logTag3, "Navigating to Pionira Screen");
				openPionira();
				return;
			default:
				return;
		}
	}

	private void showPathInfoAt(int index) {
		// No questions means nothing to answer, so confirm may be enabled unless a trailer is
		// missing.
		if (this.pathInfos != null && !this.pathInfos.isEmpty()) {
			showPathInfo(this.pathInfos.get(index), false);
		} else if (this.currentState != PathState.TRAILER_NOT_SELECTED) {
			this.enableConfirmButton();
		}
	}

	/**
	 * Removes a recursion level and the levels that belong to it, then changes the answer of the level above.
	 */
	private void removeAnswerChain(String prevSelectedAnswerId) {
		String viewId = null;
		int metaNode = -1;
		// Finds the level with the given view id, remembers the level above and its group, removes
		// it, then removes the following levels of the same group; the index steps back after each
		// removal so no entry is skipped.
		for (int i = 0; i < answerRefs.size(); i++) {
			if (answerRefs.get(i).getViewId().equals(prevSelectedAnswerId)) {
				viewId = answerRefs.get(i - 1).getViewId();
				metaNode = answerRefs.get(i).getGroupId();
				questionContainer.removeView(viewRefs.get(prevSelectedAnswerId).getView());
				viewRefs.remove(prevSelectedAnswerId);
				clearRecursionCountAt(i);
				answerRefs.remove(i);
				i--;
			}
			// remove the following levels of the same recursion level
			if (metaNode != -1 && i != 0 && metaNode == answerRefs.get(i).getGroupId().intValue()) {
				questionContainer.removeView(viewRefs.get(answerRefs.get(i).getViewId()).getView());
				viewRefs.remove(answerRefs.get(i).getViewId());
				clearRecursionCountAt(i);
				answerRefs.remove(i);
				i--;
			}
		}
		// Then the level above switches its answer or shows its hidden add/done level again.
		this.changePreviousAnswer(viewId);
	}

	private void clearAnswersBelow(String answer, int index) {
		// Bottom-up removal of every level after index.
		for (int i = answerRefs.size() - 1; i > index; i--) {
			questionContainer.removeView(viewRefs.get(answerRefs.get(i).getViewId()).getView());
			viewRefs.remove(answerRefs.get(i).getViewId());
			clearRecursionCountAt(i);
			answerRefs.remove(i);
		}
		setAnswer(answerRefs.get(index), answer);
		// A new first answer starts the recursion bookkeeping over.
		if (index == 0) {
			this.recursionPending = false;
			this.recursionCounts.clear();
		}
	}

	/**
	 * Deletes all pictures of the place with their comments and positions.
	 */
	private void deleteImages(String entityId, Context context) {
		if (entityId != null) {
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
			Place place = databaseHelper.getPlace2(entityId);
			if (place != null && place.getNotes() != null && !place.getNotes().isEmpty()) {
				// Iterates over a copy, since paths are removed from the notes during the loop.
				for (String path : new ArrayList<String>(place.getNotes())) {
					deleteImageFile(path);
					if (place.getPictureComments() != null) {
						// Comments and positions are removed by the path's position in notes at
						// that moment, read before the path itself is removed.
						String comment = (String) place.getPictureComments().remove(Integer.valueOf(place.getNotes().indexOf(path)));
						Double latitude = (Double) place.getPictureLatitudes().remove(Integer.valueOf(place.getNotes().indexOf(path)));
						Double longitude = (Double) place.getPictureLongitudes().remove(Integer.valueOf(place.getNotes().indexOf(path)));
						place.getNotes().remove(path);
						Log.d(logTag3, "Removed Comment value is:" + comment + " and Latitude : " + latitude + " and longitude: " + longitude);
					}
				}
				Log.d(logTag3, "deleteImage(List<String> paths" + place.getNotes());
			}
			// The place is written back even when it had no pictures.
			databaseHelper.updatePlace(place);
			Log.d(logTag3, "deleteImage(List<String> listOfCheckedImages)--end");
		}
	}

	/**
	 * Switches the answer of the level with the given view id to the other answer, or shows
	 * the hidden add / done level again.
	 */
	private void changePreviousAnswer(String viewId) {
		if (viewId != null) {
			// Looks for the container child whose tag is the view id.
			for (int i = 0; i < questionContainer.getChildCount(); i++) {
				if (questionContainer.getChildAt(i).getTag() != null && ((String) questionContainer.getChildAt(i).getTag()).equals(viewId)) {
					Log.d(logTag3, "Matched View to modify");
					// A visible level is switched only when it is the last of its group.
					if (questionContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
						Log.d(logTag3, "Previous view is visible");
						Log.d(logTag3, "It is last item to modify");
						SendQuestionPath sendQuestionPathBean = new SendQuestionPath();
						sendQuestionPathBean.setViewId(viewId);
						int indexOfRefrence = answerRefs.indexOf(sendQuestionPathBean);
						String message;
						// The reference is found through indexOf on a key holding only the view
						// id.
						if (indexOfRefrence != -1 && i + 1 <= questionContainer.getChildCount() && this.isLastAtLevel(indexOfRefrence)) {
							Log.d(logTag3, "index in already filled ref is :" + indexOfRefrence);
							String questionId = answerRefs.get(indexOfRefrence).getQuestionId();
							Product pathInfoBean = new Product();
							pathInfoBean.setName(questionId);
							int indexOfThisQuestion = pathInfos.indexOf(pathInfoBean);
							if (indexOfThisQuestion != -1) {
								Log.d(logTag3, "index in path info list is:" + indexOfThisQuestion);
								List<Notice> answerList = pathInfos.get(indexOfThisQuestion).getComponents();
								if (answerList != null && !answerList.isEmpty()) {
									Log.d(logTag3, "Ans list is not null");
									// Index 0 becomes 1 and any other index becomes 0, so a
									// two-answer level switches to its other answer.
									int newIndex = answerRefs.get(indexOfRefrence).getSelectedIndex() == 0 ? 1 : 0;
									Notice pat = answerList.get(newIndex);
									setAnswer(answerRefs.get(indexOfRefrence), pat.getId());
									answerRefs.get(indexOfRefrence).setSelectedIndex(newIndex);
									((TextView) questionContainer.getChildAt(i)
											.findViewById(R.id.questionPathspntext)).setText(pat.getText());
									// Renders the new answer's next question, and the path end
									// enables confirm unless a trailer is missing.
									showPathInfoNoLink(this.getNextQuestionPath(pat), false);
									if (pat.getKind() == null && this.currentState != PathState.TRAILER_NOT_SELECTED) {
										this.enableConfirmButton();
									}
									return;
								}
								message = "Ans list got null or empty";
							} else {
								message = "could not found item in Path info list";
							}
						} else {
							message = "Could not found item in already filled list";
						}
						Log.d(logTag3, message);
						return;
					}
					// A hidden last child is an add/done level hidden by add; it is shown again,
					// with no answer chosen on the level before it.
					if (questionContainer.getChildAt(i).getVisibility() == View.GONE && i == questionContainer.getChildCount() - 1) {
						questionContainer.getChildAt(i).setVisibility(View.VISIBLE);
						// add and done must not have an answer selected by default
						setAnswer(answerRefs.get(i - 1), null);
						LogUtility.logDebug(LogType.GENERAL, "(306139) QuestionPathActivity changePreviousAnswer() called and Most suspected Part of issue is executed. set Null value for 'Add and done button should not select any be default'", logTag3);
					}
					return;
				}
			}
		}
	}

	private void launchCaptureScreen(String tagName, int wCode) {

		// Scanner capture first checks the scanner installation; a returned item means it can't
		// run, and its explanation is shown.
		if (tagName != null && tagName.equalsIgnoreCase("tag_scanner")) {
			Endpoint dialogItem = this.getScannerHelper().checkInstallation(this);
			if (dialogItem != null) {
				Utility.showToast(this.getApplicationContext(), dialogItem.getErrorExplanation(), Toast.LENGTH_LONG);
				return;
			}
		}
		
		Intent intent = new Intent(QuestionPathActivity.this,
				PlaceAndJobPictureActivity.class);
		intent.putExtra("PlaceName", this.getIntent().getStringExtra("PlaceName"));
		intent.putExtra("entityParentID", placeId);
		intent.putExtra("TripID", tripId);
		intent.putExtra("PlaceID", placeId);
		intent.putExtra("EXTRA_TREATMENT_CODE", wCode);
		intent.putExtra(IntentKeys.CAPTURE_TYPE, tagName);
		intent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
		intent.putExtra("module_block_key", isPlaceModuleBlocked());
		// wCode is the request code, so the result applies this picture code again.
		QuestionPathActivity.this.startActivityForResult(intent, wCode);
	}

	/**
	 * @return true if the answer at the given position is the last one of its recursion level
	 */
	private boolean isLastAtLevel(int pos) {
		int nextPos = pos + 1;
		// Groups 2 then 2: not the last; 2 then 1: the last; the final entry is always the last.
		return nextPos >= answerRefs.size() || answerRefs.get(pos).getGroupId().intValue() > answerRefs.get(nextPos).getGroupId().intValue();
	}

	/**
	 * Stops the current activity and starts the selected one.
	 */
	private void selectActivity(int activtyIndex) {

		// The new start time is saved before the stop and start are recorded.
		Utility.saveActivityStartTime(this.getApplicationContext(), new Date());

		SharedPrefsWrapper ps = SharedPrefsWrapper.getInstance(getApplicationContext());

		// activity 20 clears the stored trailer
		if (this.activityOptions.get(activtyIndex).getJobId() == 20) {
			ps.putString("TrailerValue", "No Trailer");
			ps.putString("TrailerValueToSend", null);
			ps.putString("SelectedTrailerDateTime", null);
		}

		// Without bit value 4, the stop of the previous activity is recorded and sent.
		if ((this.treatmentFlags & 4) != 4) {
			this.insertActivityIntoDb(ps.getString(String.valueOf("ActivityID"), "0"), ServiceCommand.stopActivity);
			Log.d(logTag3, " Stop Activity ID inserted in DB is ==> " + ps.getString(String.valueOf("ActivityID"), "0"));
		}
		// The new activity becomes the running one.
		Utility.saveActivityState(activityOptions.get(activtyIndex).getJobName(), activityOptions.get(activtyIndex).getJobId(), this.getApplicationContext());
		// Its job code replaces the flags, which then decide whether its start is recorded.
		this.treatmentFlags = activityOptions.get(activtyIndex).getJobCode();
		if ((this.treatmentFlags & 4) != 4) {
			this.insertActivityIntoDb(String.valueOf(activityOptions.get(activtyIndex).getJobId()), ServiceCommand.startActivity);
			Log.d(logTag3, " Start Activity ID inserted in DB is ==> " + String.valueOf(activityOptions.get(activtyIndex).getJobId()));
		}
		// Read back from preferences, with the text "null" when absent.
		this.activityStartTime = ps.getString("ActivityStartTime", "null");
	}

	/**
	 * Hides the child view of {@link #questionContainer} whose tag is the given view id.
	 */
	private void hideViewByTag(String viewId) {
		// Hides only the first child with a matching tag.
		for (int i = 0; i < questionContainer.getChildCount(); i++) {
			if (questionContainer.getChildAt(i).getTag() != null &&
					((String) questionContainer.getChildAt(i).getTag()).equals(viewId)) {
				Log.v(logTag3, "Got View with ID:" + viewId);
				Log.v(logTag3, "so HidingView");
				questionContainer.getChildAt(i).setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Opens the signature screen; a secured signature configuration may first ask for confirmation.
	 */
	private void openSignature(int treatmentCode) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		Place place = databaseHelper.getPlace2(placeId);
		// With a signature helper and blocking off, the security rules apply; otherwise the
		// blocked-function check for id 6 decides.
		if (place.getSignatureHelper() != null && !place.getSignatureHelper().isBlockingEnabled()) {
			// Signable: the place plus its jobs, or plus its products when it has no jobs. All:
			// trip, place, jobs and the items of each job.
			ArrayList<BaseEntity> signableEntities = new ArrayList<BaseEntity>();
			signableEntities.add(place);
			TripItem trip = databaseHelper.getTrip2(tripId);
			ArrayList<BaseEntity> allEntities = new ArrayList<BaseEntity>();
			allEntities.add(trip);
			allEntities.add(place);
			if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
				allEntities.addAll(place.getSignatures());
				signableEntities.addAll(place.getSignatures());
				for (Job job : place.getSignatures()) {
					if (job.getItems() != null && !job.getItems().isEmpty()) {
						allEntities.addAll(job.getItems());
					}
				}
			} else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
				signableEntities.addAll(place.getPlaceProducts());
			}
			ArrayList<SendItemType> types = new ArrayList<SendItemType>();
			types.add(SendItemType.PLACE);
			types.add(SendItemType.JOB);
			types.add(SendItemType.PRODUCT);
			// Pending documents stop the signature with a toast.
			if (place.hasPendingDocuments()) {
				Toast.makeText(this, getResources().getString(R.string.place_level_signature_security_message),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// With security on, no sent anomalies, incomplete delivery and no order number, the
			// security dialog comes first; its positive button opens the screen through
			// onClick(DialogInterface, int).
			if (place.getSignatureHelper().isSecurityEnabled()) {
				if (databaseHelper.countSendAnomalies(allEntities, signableEntities, types) == 0
						&& !DialogUtils.isDeliveryComplete(placeId, this) && Utility.isBlank(place.getOrderNumber())) {
					// Stored for onClick(DialogInterface, int), which opens the signature screen
					// with this code.
					this.pendingTreatment = treatmentCode;
					DialogUtils.showConditionalDialog(this, DialogUtils.getSecurityLevelText(this, place.getSignatureHelper().getSecurityLevel()),
							place.getSignatureHelper(), this);
					return;
				}
				if (!DialogUtils.isDeliveryComplete(placeId, this) && databaseHelper.countSendAnomalies(allEntities, signableEntities, types) == 0
						&& Utility.isBlank(place.getOrderNumber())) {
					this.pendingTreatment = treatmentCode;
					DialogUtils.showConditionalDialog(this, DialogUtils.getSecurityLevelText(this, place.getSignatureHelper().getSecurityLevel()),
							place.getSignatureHelper(), this);
					return;
				}
			}
			openSignatureActivity(treatmentCode);
			return;
		}
		// Without a signature helper, or with blocking on, only the blocked-function setting
		// decides.
		if (!Utility.isFunctionBlocked(getApplicationContext(), 6)) {
			openSignatureActivity(treatmentCode);
		} else {
			Toast.makeText(this, getResources().getString(R.string.Blocked_Fun_Toast), Toast.LENGTH_SHORT).show();
		}
	}

	private void saveActivityStart(String activityId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		// The saved answers of the left activity are deleted for the start time currently in
		// preferences.
		this.activityStartTime = SharedPrefsWrapper.getInstance(this.getApplicationContext())
				.getString("ActivityStartTime", null);
		databaseHelper.deleteSendQuestionPaths(Integer.parseInt(activityId), this.activityStartTime, this.placeId);
	}

	private int indexOfRef(String rendredViewTag) {
		// Linear search by view id; -1 when absent.
		for (int i = 0; i < answerRefs.size(); i++) {
			if (answerRefs.get(i).getViewId().equals(rendredViewTag)) {
				return i;
			}
		}
		return -1;
	}

	private void openSignatureActivity(int treatmentCode) {
		// Opened with the code as request code, so onActivityResult applies it to the level again.
		Intent intent = new Intent(this, SignatureCaptureActivity.class);
		intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
		intent.putExtra("PlaceID", placeId);
		intent.putExtra("TripID", tripId);
		intent.putExtra("ENTITY_TYPE", "place");
		intent.putExtra("PLACE", placeId);
		intent.putExtra("treatment_code", treatmentCode);
		intent.putExtra("CALL_FROM_QP", true);
		intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
		startActivityForResult(intent, treatmentCode);
	}

	private void openPicture(int treatmentCode) {
		Log.d(logTag3, "Picture is clicked");
		int messageId;
		// Needs mounted storage; a blocked place module allows capture only when the place already
		// has pictures.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
			if (!isPlaceModuleBlocked() || place.getNotes().size() > 0) {
				openCaptureOptions(treatmentCode);
				return;
			}
			messageId = R.string.Block_module_message;
		} else {
			messageId = R.string.sd_card_no_mounted;
		}
		Utility.showShortToast(getApplicationContext(), getString(messageId));
	}

	/**
	 * Removes the recursion entry of the question at the given position if it was registered there or later.
	 */
	public void clearRecursionCountAt(int pos) {
		// Called before the reference at pos is removed. A question registered at 3 is forgotten
		// when level 3 or a lower one goes, so it renders normally again, but not when only a
		// later copy at 5 goes.
		String questionId = this.answerRefs.get(pos).getQuestionId();
		if (recursionCounts.containsKey(questionId)) {
			if (recursionCounts.get(questionId).intValue() >= pos) {
				recursionCounts.remove(questionId);
			}
		}
	}

	/**
	 * @return true if the question was not registered yet and is registered now
	 */
	public boolean registerRecursion(String questionId, int position) {
		// A question already registered reports false, which makes renderQuestionLevel show it as
		// an add/done level.
		if (recursionCounts.containsKey(questionId)) {
			return false;
		}
		recursionCounts.put(questionId, position);
		return true;
	}

	public boolean hasTransfollowDocument(String entityId, Context context) {
		// Decides the icon of code 457 by completed freight documents for the place.
		return entityId != null ? DatabaseHelper.getInstance(context).hasCompletedFreightDocuments(entityId) : false;
	}

	public boolean hasPioniraDocument(String entityId, Context context) {
		// Decides the icon of code 458 by freight documents over the database's threshold for the
		// place.
		return entityId != null ? DatabaseHelper.getInstance(context).hasFreightDocumentsOverThreshold(entityId) : false;
	}

	private void addViewReference(String rendredViewTag, View viewToAdd,
								  int indexPosition, String paramType, boolean paramUndefined, boolean restoreView) {

		Integer level;

		SendQuestionPath ref = new SendQuestionPath();
		int size = answerRefs.size();

		// With a recursion render or a pending recursion, the level is one group deeper than the
		// last reference, e.g. last group 2 gives 3; otherwise it keeps the last group, or
		// indexPosition (0 at the only call) for the first level.
		if (restoreView || this.recursionPending) {
			level = answerRefs.get(size - 1).getGroupId().intValue() + 1;
		} else {
			if (size != 0) {
				level = answerRefs.get(size - 1).getGroupId();
			} else {
				level = indexPosition;
			}
		}

		ref.setGroupId(level);
		ref.setViewId(rendredViewTag);
		Log.d(logTag3, "addViewRefrence method rendered view id:"
				+ rendredViewTag);
		ref.setQuestionId(paramType);
		// The sequence id is the position in answerRefs.
		ref.setSequenceId(answerRefs.size());
		ref.setSingleAnswer(paramUndefined);
		answerRefs.add(ref);
	}

	/**
	 * Restores the state of the confirm / stop button after a text answer was edited.
	 */
	@Override
	public void onKeyboardDismissed() {
		// Acts only while a text answer is pending, redrawing the visible button from
		// confirmEnabled and then clearing the flag.
		if (this.nextPending) {
			if (stopNowButton.getVisibility() == View.VISIBLE) {
				if (!this.confirmEnabled) {
					stopNowButton.setText(getString(R.string.next));
					stopNowButton.setBackgroundResource(R.drawable.btninactive);
					stopNowButton.setOnClickListener(null);
				} else {
					stopNowButton.setText(getString(R.string.stpNowBtnText));
					stopNowButton.setBackgroundResource(R.drawable.backbutton);
					stopNowButton.setOnClickListener(this);
				}
			} else if (!this.confirmEnabled) {
				confirmButton.setText(getString(R.string.next));
				confirmButton.setBackgroundResource(R.drawable.btninactive);
				confirmButton.setOnClickListener(null);
			} else {
				confirmButton.setText(getString(R.string.Confirm_text));
				confirmButton.setBackgroundResource(R.drawable.greenbtn);
				confirmButton.setOnClickListener(this);
			}
			this.nextPending = false;
		}
	}

}
