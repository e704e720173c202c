/*
 * Shows and saves editable extra-info fields for one entity, loaded from the database and written
 * back when the user leaves. onCreate reads the entity ids and treatment code from the intent,
 * then loadExtraInfoList fetches the items and inflateExtraInfo builds one label-and-EditText row
 * per item, using the row index as the EditText id. Each edit goes through onTextEdited, which
 * adjusts the inherited savedCount, sets dataChanged and records the item's drop change type. Back
 * and home both end in saveChanges, which writes to the database on a background thread only when
 * something changed. Under treatment code 453, home is disabled and back is refused while no text
 * is entered.
 */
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
import com.galdavik.model.NamedItem;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.List;

public class ExtraInfoActivity extends TextWatcherActivity implements View.OnClickListener {
  private final String tag2 = "ExtraInfoActivity";
  private ProgressDialog savingDialog;
  private String parentId;
  private String entityId;
  private String entityType;
  private ImageView homeIcon;
  private Button backButton;
  private List<NamedItem> extraInfoItems;
  private int treatmentCode;
  private GestureDetector gestureDetector;
  private ScrollView scrollView;
  /**
   * Set by any text edit; while it stays false, saveChanges skips the progress dialog and the
   * database write.
   */
  private boolean dataChanged = false;

  /**
   * Exit codes passed to saveChanges to choose between returning home and finishing this screen.
   */
  private final int homeCode = 100;
  private final int finishCode = 200;



  /**
   * Only treatment code 453 changes anything here: it enables the home icon and shows the active
   * back background when savedCount is positive. Otherwise both are set inactive. For any other
   * code it touches no view and returns false, which onBackPressed reads as "nothing entered".
   */
  private boolean refreshButtonState(int treatmentCode) {
    boolean isActive = false;
    switch (treatmentCode) {
      case 453:
        if (savedCount > 0) {
          homeIcon.setEnabled(true);
          backButton.setBackgroundResource(R.drawable.activebtn);
          isActive = true;
        } else {
          homeIcon.setEnabled(false);
          backButton.setBackgroundResource(R.drawable.inactive);
        }
        break;
    }
    return isActive;
  }


  /**
   * With unsaved edits, shows a non-cancelable dialog and writes all items on a worker thread,
   * then leaves. In that branch any code other than finishCode goes home. With no edits it leaves
   * at once, and there any code other than homeCode finishes.
   */
  private void saveChanges(final int code) {
    Log.i(tag2, "saveChangedProblemItem method starts");

    if (dataChanged) {
      savingDialog = new ProgressDialog(ExtraInfoActivity.this);
      savingDialog.setMessage(getResources().getString(R.string.Saving) + "...");
      savingDialog.setCancelable(false);
      savingDialog.show();

      Thread t = new Thread() {

        @Override
        public void run() {
          super.run();
          try {
            DatabaseHelper
                .getInstance(getApplicationContext())
                    .insertSendExtraInfo(extraInfoItems, entityId, entityType, parentId);
            // Keeps the saving dialog visible for at least half a second after the insert returns.
            sleep(500);

          } catch (InterruptedException e) {
            Log.e(tag2, Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag2,
                "saveChangedExtraInfo(final int code)", e.getMessage());
          } finally {
            // Runs even when the sleep is interrupted, so the dialog is always dismissed and the
            // screen always left once the thread ends.
            savingDialog.dismiss();
            if (code == finishCode) {
              ExtraInfoActivity.this.finish();
            } else {
              goHome();
            }
          }

        }
      };
      t.start();
    } else {
      if (code == homeCode) {
        //go to home
        goHome();
      } else {
        finish();
      }
    }
    Log.i(tag2, "saveChangedProblemItem method ends");

  }


  /*
   * blocks touch input on the screen when the module is blocked
   */
  private void applyModuleBlock() {
    Intent intent = getIntent();
    boolean blockModuleTouch = intent.getBooleanExtra("module_block_key", false);
    // Only when the caller passed module_block_key=true is the grey overlay shown and made
    // clickable. It then covers the content and receives touches before the fields do.
    if (blockModuleTouch) {
      findViewById(R.id.partialGreyTransparentFramLayout).setVisibility(View.VISIBLE);
      FrameLayout greyTransPartialFrameLayout = (FrameLayout)
          findViewById(R.id.partialGreyTransparentFramLayout);
      getWindow().getDecorView().clearFocus();
      greyTransPartialFrameLayout.setClickable(true);
      // Touches on the overlay go to the gesture detector, so the list still scrolls but nothing
      // underneath can be edited.
      greyTransPartialFrameLayout.setOnTouchListener(blockTouchListener);
    }
  }


  /**
   * on touching any where in screen this listener will call.
   * In case screen must not response to any input
   *
   */
  private View.OnTouchListener blockTouchListener = blockTouchListener = new View.OnTouchListener() {
    // Consumes the event when the gesture detector handled it. onScroll always returns true, while
    // taps return the default listener result after showing the blocked-module toast.
    public boolean onTouch(View v, MotionEvent event) {
      if (gestureDetector.onTouchEvent(event)) {
        return true;
      }
      return false;
    }
  };





  /**
   * Rebuilds all rows from extraInfoItems and adds each row's trimmed prefilled length to
   * savedCount. It must run after loadExtraInfoList. A null or empty list leaves the layout empty
   * but still refreshes the button state.
   */
  private void inflateExtraInfo() {

    Log.i(tag2, "inflateExtraInfoData method starts");

    LinearLayout extraInfoLayout = (LinearLayout) findViewById(R.id.ExtraInfoLayout);
    // Clears earlier rows so a second call does not duplicate them.
    extraInfoLayout.removeAllViews();
    if (extraInfoItems != null && !(extraInfoItems.isEmpty())) {
      for (int i = 0; i < extraInfoItems.size(); i++) {
        final View extraInfoList = View.inflate(this, R.layout.extrainfolistitem, null);

        TextView elementTextView = (TextView) extraInfoList.findViewById(R.id.extraInfotxtview);
        elementTextView.setText(extraInfoItems.get(i).getLabel());
        final int position = i;
        elementTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Labels that are empty after trimming open no dialog.
            if (extraInfoItems.get(position).getLabel().trim().length() != 0) {
              showMessageDialog(extraInfoItems.get(position).getLabel().trim());
            }
          }
        });

        final EditText extraInfoEdtText = (EditText) extraInfoList
                .findViewById(R.id.extraInfoEdtTxt);

        // The row index becomes the view id. onTextEdited reads it back with getId() to find the
        // matching item, so ids and list positions must stay aligned.
        extraInfoEdtText.setId(i);

        // Every field except the last moves focus to the next index id; with three items, field 0
        // goes to 1 and field 1 goes to 2. The last field uses Done and points at the back button.
        if ((i + 1) < extraInfoItems.size()) {

          extraInfoEdtText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
          extraInfoEdtText.setNextFocusDownId(i + 1);
        } else {
          extraInfoEdtText.setImeOptions(EditorInfo.IME_ACTION_DONE);
          extraInfoEdtText.setNextFocusDownId(R.id.backbtnPlace);
        }

        // A non-empty stored value is shown and marks the item EXISTING, so later edits map to
        // UPDATE or DELETE rather than INSERT.
        if (extraInfoItems.get(i).getName() != null && extraInfoItems.get(i).getName().length() != 0) {
          extraInfoEdtText.setText(extraInfoItems.get(i).getName());
          extraInfoItems.get(i).setPickup(ChangeType.EXISTING);
        }
        // The listeners are attached after setText, so filling in stored values does not count as
        // an edit.
        extraInfoEdtText.setOnFocusChangeListener(focusListener);
        extraInfoEdtText.addTextChangedListener(textWatcher);
        extraInfoEdtText.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if (!(extraInfoEdtText.getText().toString().trim().length() == 0)) {
              showMessageDialog(extraInfoEdtText.getText().toString().trim());
            }
          }
        });

        // For stored values "ab" and "", savedCount grows by 2 then 0.
        savedCount = savedCount + extraInfoEdtText.getText().toString().trim().length();

        extraInfoLayout.addView(extraInfoList,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

      }
    }
    refreshButtonState(treatmentCode);
    Log.i(tag2, "inflateExtraInfoData method ends");

  }

  private void loadExtraInfoList() {
    Log.i(tag2, "getExtraInfoList method starts");

    // Replaces the whole list; inflateExtraInfo must run afterwards to show it.
    extraInfoItems = DatabaseHelper.getInstance(getApplicationContext()).getExtraInfoData2(
            entityType, entityId, parentId);
    Log.i(tag2, "getExtraInfoList method ends");

  }


  /**
   * Called for each text change in a field. savedCount shifts by the length difference;
   * lastTextLength 3 and new length 5 add 2. The item's change type follows the rules below.
   * Pickup values other than EXISTING or NEW leave drop unchanged.
   */
  @Override
  protected void onTextEdited(Editable s, View v) {

    savedCount = savedCount + s.length() -lastTextLength;
    refreshButtonState(treatmentCode);
    dataChanged = true;
    // The view id is the list index set in inflateExtraInfo.
    int id = v.getId();

    if (s.toString().trim().length() != 0) {
      extraInfoItems.get(id).setName(s.toString().trim());

      // Non-empty text: a stored item becomes UPDATE and a new one becomes INSERT, with the
      // trimmed text as its name.
      if (extraInfoItems.get(id).getPickup() == ChangeType.EXISTING) {
        extraInfoItems.get(id).setDrop(ChangeType.UPDATE);

      } else if (extraInfoItems.get(id).getPickup() == ChangeType.NEW) {
        extraInfoItems.get(id).setDrop(ChangeType.INSERT);
      }

    } else {
      // Emptied text: a stored item becomes DELETE, and a new one goes back to NEW. The name keeps
      // its last non-empty value.
      if (extraInfoItems.get(id).getPickup() == ChangeType.EXISTING) {
        extraInfoItems.get(id).setDrop(ChangeType.DELETE);
      } else if (extraInfoItems.get(id).getPickup() == ChangeType.NEW) {
        extraInfoItems.get(id).setDrop(ChangeType.NEW);

      }
    }

  }


  /*
  * Shows the given text in a dialog
   */

  public void showMessageDialog(String infoText) {
    // Shows the full text of a label or field in a dialog with a single OK button.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(R.string.Title_ExtraInfo_Long);
    dialog.setMessage(infoText);
    dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.show();

  }


  //Hardware device back button pressed
  @Override
  public void onBackPressed() {
    // Codes 452 and 453 first set a result for the caller. Every path that is not refused falls
    // through to saveChanges(finishCode).
    switch (treatmentCode) {
      case 452:
      case 453:
        if (treatmentCode == 453) {
          // Under 453, refreshButtonState returns false while savedCount is zero or less. Back
          // then only shows a toast and logs, and the screen stays open.
          if (!refreshButtonState(treatmentCode)) {
            Toast.makeText(getApplicationContext(),
                    R.string.extra_info_entry_mandatory_msg, Toast.LENGTH_SHORT).show();
            LogUtility.logInfo(LogUtility.LogType.GENERAL, "ExtraInfoActivity", "onBackPressed()",
                    "Back functionality disabled due to treatment code " + treatmentCode);
            return;
          }
        }
        Intent dataIntent = new Intent();
        // Tells the caller whether any text is held; savedCount 0 gives false.
        dataIntent.putExtra("que_path_result_status", savedCount != 0);
        setResult(RESULT_OK, dataIntent);

      // No break above: codes 452 and 453 continue here after setting the result.
      default:

        saveChanges(finishCode);
    }
  }

  @Override
  public void onClick(View v) {
    // The back button shares the hardware-back rules, while home saves and goes home without the
    // code-453 check.
    switch (v.getId()) {

      case R.id.backbtnPlace:
        onBackPressed();
        break;
      //Home is pressed
      case R.id.productshomeicon:
        saveChanges(homeCode);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTheme(R.style.Theme_Day);
    setContentView(R.layout.extrainfoscreen);
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    ///////*****************block module
    initGestureDetector();
    // initGestureDetector must come first because the overlay listener calls gestureDetector, and
    // it scrolls the scrollView found above.
    applyModuleBlock();
    ///////*****************block module (END)
    Intent intent = getIntent();
    // A missing treatment code gives 0, which triggers none of the 452/453 rules.
    treatmentCode = (int) intent.getIntExtra("treatment_code", 0);
    entityId = intent.getStringExtra("entityID");
    parentId = intent.getStringExtra("entityParentID");
    entityType = intent.getStringExtra("ENTITY_TYPE");
    String jobName = intent.getStringExtra("job_name");


    String placeName = intent.getStringExtra("PlaceName");
    TextView title = (TextView) findViewById(R.id.PreviewHeading);
    // With place "Depot" and job "Load", the title starts "Depot, Load". For product entities ": "
    // and the Products string are added.
    if (jobName != null) {
      placeName = placeName + ", " + jobName;
    }
    title.setText(
            (entityType.equals(SendItemType.PRODUCT.toString())) ?
                    (placeName + ": " + getResources().getText(R.string.Products))
                    : placeName);
    title.setSelected(true);
    homeIcon = (ImageView) findViewById(R.id.productshomeicon);
    homeIcon.setOnClickListener(this);
    backButton = (Button) findViewById(R.id.backbtnPlace);
    backButton.setOnClickListener(this);
    // Items must be loaded before inflateExtraInfo builds rows from them.
    loadExtraInfoList();
    inflateExtraInfo();
    getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    // Under a module block, the content root takes focus so no field holds it.
    if (getIntent().getBooleanExtra("module_block_key", false)) {
      ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
      vg.setFocusableInTouchMode(true);
      vg.requestFocus();
    }

  }

  /**
   * dismiss progressDialog when onDestroy
   */
  @Override
  protected void onDestroy() {
    // A save thread may still be running; closing the dialog here keeps it from outliving the
    // activity window.
    if (savingDialog != null && savingDialog.isShowing()) {
      savingDialog.dismiss();
    }
    super.onDestroy();
  }


  /*
  * method for scroll detection
   */
  public void initGestureDetector() {
    // Drives the block overlay: scrolls are forwarded to the scroll view and taps show a message.
    gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are cast to int, so fractions of a pixel are dropped.
        scrollView.smoothScrollBy((int) distanceX, (int) distanceY);
        return true;
      }


      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        Utility.showShortToast(getApplicationContext(),
                    getString(R.string.Block_module_message));
        return super.onSingleTapUp(e);
      }
    });
  }

}
