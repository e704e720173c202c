/*
 * Activity that shows a title-less confirmation dialog with an optional note field, naming the
 * current activity read from shared preferences under "ActivityValue". The activity is its own
 * click listener. Stop now returns RESULT_OK with the note as a "PickerValue" extra, while Back or
 * the system back key returns RESULT_CANCELED. Each of these paths closes the dialog and finishes
 * the activity.
 */
package com.galdavik.custom;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.R;
import com.galdavik.prefs.SharedPrefsWrapper;

/**
 * This class implements a custom dialog asking the driver for confirmation to stop
 * the current activity, with an optional extra note.
 */
public class StopActivityDialog extends BaseActivity
{
  private Dialog dialog;
  private Button        stopNowButton;
  private Button        backButton;
  private TextView      confirmationText;
  private EditText      extraInfo;
  

  @Override
  public void onClick(View v)
  {
    switch(v.getId())
    {
      case R.id.stopnowbtn:
           // An empty or missing note is sent as a null extra rather than an empty string.
           String userInput = null; 
           if((extraInfo.getText() == null) || (extraInfo.getText().toString().equals("")))
           {
             userInput = null;
           }
           else
           {
             userInput = extraInfo.getText().toString();
           }
           
           Intent output = new Intent();
           output.putExtra("PickerValue", userInput);
           setResult(RESULT_OK, output);
           dialog.cancel();
      break;
      
      case R.id.backactivitybtn:
         setResult(RESULT_CANCELED);
         dialog.dismiss();
      break;
      
      default:
      // Clicks from other views return before finish, so the activity stays open.
      return;
    }
    finish();
  }

  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    SharedPrefsWrapper spw = SharedPrefsWrapper.getInstance(getApplicationContext());
    
    dialog = new Dialog(this)
    {

      @Override
      public void onBackPressed() 
      {
        // The super call closes the dialog, then the cancellation result is set and the activity
        // is finished.
        super.onBackPressed();
        StopActivityDialog.this.setResult(RESULT_CANCELED);
        dialog.dismiss();
        StopActivityDialog.this.finish();
      }
    };
   
    // Must come before setContentView, since window features can't be requested after content is
    // set.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    dialog.setContentView(R.layout.confirmation);
    dialog.setCancelable(true);
    dialog.show();
    
    stopNowButton = (Button)dialog.findViewById(R.id.stopnowbtn);
    stopNowButton.setTag(getString(R.string.tag_stop_now_button));
    backButton = (Button)dialog.findViewById(R.id.backactivitybtn);
    extraInfo = (EditText)dialog.findViewById(R.id.editextrainfo);
    // Measuring with unspecified size gives the field its natural height, and setHeight then pins
    // it to that pixel height.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    extraInfo.measure(widthSpec, heightSpec);
    extraInfo.setHeight(extraInfo.getMeasuredHeight());
    
    confirmationText = (TextView)dialog.findViewById(R.id.confirmationtext);
    stopNowButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    // Builds the prompt from two string resources around the activity name, using "No Activity"
    // when none is stored.
    String text = getResources().getString(R.string.stopActtext3)+" "+spw.getString("ActivityValue", "No Activity")+" "+getResources().getString(R.string.stopActtext2);
    confirmationText.setText(text);
    
  }

  
  @Override
  protected void onStop()
  {
    super.onStop();
    Log.d("stopActivity", " on stop called");
  }
}
