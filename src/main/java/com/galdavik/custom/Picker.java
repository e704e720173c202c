/*
 * Activity that shows a dialog for entering an interval, titled for GPS reporting or for trip
 * messages according to the "Title" extra, and prefilled from shared preferences. The Set button
 * validates the entry, substitutes 5 when it is rejected, returns it as a string "PickerValue"
 * extra with RESULT_OK and finishes. Cancel and Back return RESULT_CANCELED and finish, and each
 * of these paths closes the dialog together with the activity.
 */
package com.galdavik.custom;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.R;
import com.galdavik.prefs.SharedPrefsWrapper;

/**
 * This is a picker file which asks the driver to set the GPS reporting frequency or
 * Message frequency
 */
public class Picker extends BaseActivity
{
  private Button setButton;
  private Button cancelButton;
  private Dialog dialog;
  private EditText input;
  String title;

  /**
   * Empty text is invalid and 0 is always accepted; for GPS or TRIP titles, any other value under
   * 5 is invalid. Non-numeric text makes parseInt throw instead of returning false.
   */
  private boolean isInputValid()
  {
    if((input.getText() != null) && (input.getText().toString() != null))
    {
      if(input.getText().toString().equals(""))
      {
        return false;
      }
      Integer enteredInterval = Integer.parseInt(input.getText().toString());

      if(enteredInterval != 0)
      {
        if(title.equals("GPS") && enteredInterval < 5)
        {
          return false;
        }

        if(title.equalsIgnoreCase("TRIP") && enteredInterval < 5)
        {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    title = getIntent().getStringExtra("Title");

    SharedPrefsWrapper spw = SharedPrefsWrapper.getInstance(getApplicationContext());

    Log.i("Picker", "Shared Preferences Object recieved is " + spw);

    dialog = new Dialog(this)
    {

      @Override
      public void onBackPressed() 
      {
        // The super call closes the dialog; setting the result and finishing make the caller see a
        // cancellation.
        super.onBackPressed();
        Picker.this.setResult(RESULT_CANCELED);
        dialog.dismiss();
        Picker.this.finish();
      }
    };
    dialog.setContentView(R.layout.main);
    dialog.setCancelable(true);
    dialog.show();

    input = (EditText)dialog.findViewById(R.id.timepicker_input);
    input.setTag(getString(R.string.tag_timepicker_input));
    String enabled = spw.getString("false", "false");

    if(title.equals("GPS"))
    {
      if(enabled.equals("true"))
        input.setText(spw.getString("GPS Frequency", String.valueOf(300)));
      else
      {
        // The stored value is treated as seconds and shown as whole minutes, so the default 300
        // displays 5, and 330 also displays 5 because of integer division.
        Integer interval = Integer.valueOf(spw.getString("GPS Frequency", String.valueOf(300)))/60;
        input.setText(""+interval);
      }
      dialog.setTitle(getResources().getString(R.string.GPSInterval));
    }
    else if(title.equalsIgnoreCase("TRIP"))
    {
      input.setText(spw.getString("Messsage Frequency", String.valueOf(5)));
      dialog.setTitle(getResources().getString(R.string.NewMessage));
    }

    setButton = (Button)dialog.findViewById(R.id.setbutton);
    setButton.setTag(getString(R.string.tag_set_button));
    cancelButton = (Button)dialog.findViewById(R.id.cancelbutton);
    cancelButton.setTag(getString(R.string.tag_cancel_button));
    setButton.setText(R.string.setButtonText);
    cancelButton.setText(R.string.BackButtonText);

    setButton.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View v)
      {
        String interval = null;
        if(isInputValid())
        {
          interval = input.getText().toString();
        }
        else
        {
          // A rejected entry is replaced by 5 both in the field and in the returned value, so GPS
          // with 3 entered returns "5".
          input.setText(String.valueOf(5));
          interval = String.valueOf(5);
        }

        Intent output = new Intent();
        output.putExtra("PickerValue", interval);
        setResult(RESULT_OK, output);
        dialog.cancel();
        Picker.this.finish();
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View v)
      {
        Picker.this.setResult(RESULT_CANCELED);
        dialog.dismiss();
        Picker.this.finish();
      }
    });
  }
}
