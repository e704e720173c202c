package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ChangeType;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.NumberedItem;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the anomalies of one entity, each with an editable number, and writes the changed rows
 * through DatabaseHelper when the user leaves with back or home.
 */
public class ProblemsActivity extends TextWatcherActivity implements View.OnClickListener {

    private Button cancel;
    String placeId, jobId;
    private List<NumberedItem> problems;
    private String entityType;
    private String entityParentId;
    private final String tag8 = "ProblemsActivity";
    private ProgressDialog progressDialog8;
    private String entityId;
    private boolean dataChanged = false;
    private int clickPosition;
    private ImageView imageView;
    private final int homeRequestCode = 100;
    private final int backRequestCode = 200;
    private List<Product2> productBeans = null;
    private List<Retake> retakeBeans = null;
    private ScrollView scrollView;
    private GestureDetector gestureDetector;
    /**
     * Sends touches on the blocking overlay to the gesture detector, so scrolling still moves the
     * list and a tap shows the block message.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            return false;
        }
    };


    /**
     * To update the state of back button and home button based on the number of characters entered
     * @param treatmentCode the treatment code of the entity
     * @return true if the treatment code is 448 and something was entered, false otherwise.
     */

    private boolean updateBackButtonState(int treatmentCode) {
        // Only treatment code 448 touches the buttons; any other code returns false and leaves
        // them as they are, so callers test for 448 before treating false as blocked.
        boolean in = false;
        switch (treatmentCode) {
            case 448:
                // savedCount is the running character total of all number fields; zero means every
                // field is empty.
                if (savedCount > 0) {
                    cancel.setBackgroundResource(R.drawable.activebtn);
                    imageView.setEnabled(true);
                    in = true;
                } else {
                    cancel.setBackgroundResource(R.drawable.inactive);
                    imageView.setEnabled(false);
                    in = false;
                }
                break;
        }
        return in;
    }
    /**
     * When module_block_key is set, the grey overlay becomes clickable and takes all touches, so
     * the fields beneath it cannot be reached.
     */
    private void setupBlockingOverlay() {
        boolean moduleStatus = getIntent().getBooleanExtra("module_block_key", false);
        if(moduleStatus) {
            findViewById(R.id.partialGreyTransparentFramLayout).setVisibility(View.VISIBLE);
            FrameLayout layout = (FrameLayout) findViewById(R.id.partialGreyTransparentFramLayout);
            // Drops the current focus so no field under the overlay keeps taking keyboard input.
            getWindow().getDecorView().clearFocus();
            layout.setClickable(true);
            layout.setOnTouchListener(touchListener);
        }
    }

    private int treatmentCode;

    /**
     * <code>onCreate(Bundle savedInstanceState)</code> method is used to create the activity and the life cycle of activity starts from here.
     * Populate the activity with problemscreen.xml layout file.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);// Change the theme color
        setContentView(R.layout.problemscreen);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        initGestureDetector();
        //Intent contains all the data which is passed from Previous activity.
        Intent intent = getIntent();
        setupBlockingOverlay();
        // The starters pass the ids as entityID / entityParentID: a place is its own entity, a
        // job has its place as parent. Product entities leave both ids null.
        String startType = intent.getStringExtra("ENTITY_TYPE");
        placeId = SendItemType.PLACE.toString().equals(startType) ? intent.getStringExtra("entityID")
                : SendItemType.JOB.toString().equals(startType) ? intent.getStringExtra("entityParentID") : null;
        jobId = SendItemType.JOB.toString().equals(startType) ? intent.getStringExtra("entityID") : null;

        // A missing treatment_code reads as 0, which matches no case in updateBackButtonState, so
        // back is never blocked.
        treatmentCode = intent.getIntExtra("treatment_code", 0);
        entityType = intent.getStringExtra("ENTITY_TYPE");
        String title = intent.getStringExtra("PlaceName");

        entityId = intent.getStringExtra("entityID");
        entityParentId = intent.getStringExtra("entityParentID");
        String jobName = intent.getStringExtra("job_name");
        //set the title on the top of the page.
        TextView titleHeading = (TextView) findViewById(R.id.PreviewHeading);
        if (jobName != null) {
            title += ", " + jobName;// Display the job name in the title.
        }
        // ENTITY_TYPE must be present, because equals is called on it.
        if (entityType.equals(SendItemType.PRODUCT.toString())) {
            title += ": " + getResources().getText(R.string.Products);
        }
        titleHeading.setText(title);
        titleHeading.setSelected(true);
        //Get the instance of the homeicon.
        imageView = (ImageView) findViewById(R.id.productshomeicon);
        imageView.setOnClickListener(this);
        //Get the instance of the back button.
        cancel = (Button) findViewById(R.id.backbtnPlace);
        cancel.setOnClickListener(this);
        //Get the list of anomalies from database.
        problems = DatabaseHelper.getInstance(getApplicationContext()).getAnomalies(entityType, entityId, entityParentId);
        inflateProblems();
        //Disable the soft screen keyboard at the beginning of this activity
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The bean lists and ClickPosition are only carried through and handed back unchanged in
        // returnResult; getExtras() must not be null here.
        productBeans = getIntent().getExtras().getParcelableArrayList("PRODUCTBEANLIST");
        clickPosition = getIntent().getExtras().getInt("ClickPosition");
        retakeBeans = getIntent().getExtras().getParcelableArrayList("RETAKEBEANLIST");
        // Moves focus to the content root so no EditText starts focused while the screen is
        // blocked.
        if(getIntent().getBooleanExtra("module_block_key", false)){
            ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            viewGroup.setFocusableInTouchMode(true);
            viewGroup.requestFocus();
        }
    }


    /**
     * <code>onDestroy()</code> method is used to do cleanup work before activity is kill to free up memory and have correct activity status.
     * Dismiss the progressDialog on the destroy of activity.
     */
    @Override
    protected void onDestroy() {
        // The save thread can outlive the activity, so the dialog is closed here to avoid leaking
        // its window.
        if (progressDialog8 != null) {
            if (progressDialog8.isShowing())
                progressDialog8.dismiss();
        }
        super.onDestroy();
    }



    /**
     * <code>onTextEdited(Editable s, View view)</code> method is used to identify the changes in the text data.
     * @param s - Character sequence value
     * @param view - View id
     */

    @Override
    protected void onTextEdited(Editable s, View view) {
            // Adjusts savedCount by the difference between the new length and lastTextLength, so
            // the total follows edits without a recount.
            savedCount = savedCount + s.length() - lastTextLength;
            updateBackButtonState(treatmentCode);
            dataChanged = true;
            // The view id is the row's index in problems, assigned in inflateProblems.
            int i = view.getId();
            if (s.toString().trim().length() != 0) {

                // The trimmed text must parse as an integer; anything else throws
                // NumberFormatException.
                problems.get(i).setIndex(Integer.valueOf(s.toString().trim()));
                // A first edit turns NEW into INSERT and EXISTING into UPDATE; rows already INSERT
                // or UPDATE keep their state.
                if (problems.get(i).getPickup() == ChangeType.NEW) {
                    problems.get(i).setDrop(ChangeType.INSERT);
                } else if (problems.get(i).getPickup() == ChangeType.EXISTING) {
                    problems.get(i).setDrop(ChangeType.UPDATE);
                }


            } else {
                //If the data was existing/loaded from database previously and now user delete it, we will change state to DELETE
                if (problems.get(i).getPickup() == ChangeType.EXISTING) {
                    problems.get(i).setDrop(ChangeType.DELETE);
                } else if (problems.get(i).getPickup() == ChangeType.NEW) {
                    problems.get(i).setDrop(ChangeType.NEW);
                }
            }
    }

    /**
     * To display message in popup dialog
     * @param message the message to show
     */

    public void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Title_problem);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * <code> onBackPressed()</code> method is used to trigger when back button is clicked.
     * Do back button trigger event when back button becomes enable
     */

    @Override
    public void onBackPressed() {
        // Leaving is refused for code 448 while every field is empty; the call also refreshes the
        // button look.
        if (treatmentCode == 448 && !(updateBackButtonState(treatmentCode))) {
            Toast.makeText(getApplicationContext(), getString(R.string.problem_entry_mandatory_msg), Toast.LENGTH_SHORT).show();
            LogUtility.logInfo(LogUtility.LogType.GENERAL, tag8, "onBackPressed()", "Back functionality disabled due to treatment code" + treatmentCode);
        } else {
            saveChanges(backRequestCode);
        }
    }

    /**
     * <code> onClick(View v) </code> method is used to implement the separate action form when user click the  back or home button .
     * Do back button trigger event when back button becomes enable.
     */

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.backbtnPlace:
                Log.i(tag8, "Back Button pressed");
                if (treatmentCode == 448 && !(updateBackButtonState(treatmentCode))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.problem_entry_mandatory_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // onBackPressed repeats the 448 check, so both exits follow the same rule.
                    onBackPressed();
                }
                break;
            case R.id.productshomeicon:
                Log.i(tag8, "Home icon pressed");
                // Home saves without the mandatory-entry check that back applies.
                saveChanges(homeRequestCode);
                break;
        }
    }


    /**
     * <code>inflateProblems()</code> method is used to For populating data from database to UI.
     * Taking existing value from database in the form of list and populating to UI if exists.
     */

    public void inflateProblems() {
        Log.i(tag8, "inflateProblemsData method starts");
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.listviewfirsttab);
        linearLayout.removeAllViews();
        if ((problems != null) && (!problems.isEmpty())) {
            // i is advanced inside the body, so after the increment it is the id of the next row's
            // EditText and can serve as the next-focus target.
            for (int i = 0; i < problems.size(); ) {
                View view = View.inflate(this, R.layout.problemscreenitem, null);
                TextView textview = (TextView) view.findViewById(R.id.anomalytabtextview);
                textview.setText(problems.get(i).getLabel());
                final int position = i;
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (problems.get(position).getLabel().trim().length() != 0)
                            showMessage(problems.get(position).getLabel().trim());
                    }
                });

                final EditText text = (EditText) view.findViewById(R.id.tabeditthirdNew);
                text.setTag(getString(R.string.tag_quantitiy_edittext));
                // Only rows that already have a stored index start as EXISTING; the other rows
                // keep their initial change type.
                if (problems.get(i).getIndex() != null) {
                    text.setText("" + problems.get(i).getIndex());
                    problems.get(i).setPickup(ChangeType.EXISTING);
                }
                // Prefilled values count toward savedCount; it is only added to here and never
                // reset, so this method assumes a single call.
                savedCount = savedCount + text.getText().toString().trim().length();
                text.setId(i);
                i++;
                if (i < problems.size()) {
                    text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    text.setNextFocusDownId(i);
                } else {

                    // The last field shows Done and passes focus to the back button.
                    text.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    text.setNextFocusDownId(R.id.backbtnPlace);

                }
                text.setOnFocusChangeListener(focusListener);
                // The watcher is attached after setText, so loading stored values does not count
                // as an edit or set dataChanged.
                text.addTextChangedListener(this.textWatcher);
                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.addView(view, layoutParam);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (text.getText().toString().trim().length() != 0)
                            showMessage(text.getText().toString().trim());
                    }
                });
            }
        }
        updateBackButtonState(treatmentCode);
        Log.i(tag8, "inflateProblemsData method ends");
    }

    /**
     * <code>saveChanges(final int code)</code> method is used to call the applySendAnomalies() method to save the entered problems.
     *
     */

    private void saveChanges(final int code) {
        Log.i(tag8, "saveChangedProblemItem method starts");
        // Without edits nothing is written and the screen is left at once, with no dialog.
        if (dataChanged) {
            progressDialog8 = new ProgressDialog(ProblemsActivity.this);
            progressDialog8.setMessage(getResources().getString(R.string.Saving) + "...");
            progressDialog8.setCancelable(false);
            progressDialog8.show();
            // The database write runs off the UI thread; the finally block closes the dialog and
            // leaves the screen even when the sleep is interrupted.
            Thread thread = new Thread() {


                @Override
                public void run() {
                    super.run();
                    try {
                        DatabaseHelper.getInstance(getApplicationContext()).applySendAnomalies(problems, entityId, entityType, entityParentId);
                        // Keeps the Saving dialog on screen for at least 500 ms after the write.
                        sleep(500);
                    } catch (InterruptedException e) {
                        Log.e(tag8, android.util.Log.getStackTraceString(e));
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag8, "saveChangedProblemItem(final int code)", e.getMessage());
                    } finally {
                        progressDialog8.dismiss();
                        if (code == homeRequestCode) {
                            goHome();
                        } else {
                            returnResult();
                            finish();
                        }
                    }
                }
            };
            thread.start();
        } else {
            if (code == homeRequestCode) {
                goHome();
            } else {
                returnResult();
                finish();
            }
        }
        Log.i(tag8, "saveChangedProblemItem method ends");
    }


    /**
     * Sends the caller's position, ids and bean lists back with RESULT_OK.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ClickPosition", clickPosition);
        resultIntent.putExtra("PlaceID", placeId);
        resultIntent.putExtra("jobsId", jobId);
        resultIntent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productBeans);
        resultIntent.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<Retake>) retakeBeans);
        // For codes 448 and 438 the caller also learns whether any field holds text.
        if (treatmentCode == 448 || treatmentCode == 438) {
            resultIntent.putExtra("que_path_result_status", savedCount == 0 ? false : true);
        }
        setResult(RESULT_OK, resultIntent);
    }

    public void initGestureDetector() {
        // Scroll distances are passed to the ScrollView so the blocked list can still be scrolled;
        // a single tap only shows the block message.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollView.smoothScrollBy((int) distanceX, (int) distanceY);
                return true;
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Utility.showShortToast(getApplicationContext(),getString(R.string.Block_module_message));
                return super.onSingleTapUp(e);
            }
        });

    }
}
