/*
 * Image button that, once wired to a NumberPicker through setNumberPicker, ends that picker's
 * long-press auto-repeat as soon as a press finishes. Touch and trackball up or cancel events, and
 * key-up of the center or enter keys, all go to releasePicker, which picks the increment or
 * decrement flag by the button's own view id. Each handler still passes the event on to
 * ImageButton so clicks keep working.
 */
package com.galdavik.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.galdavik.activity.R;

/**
 * Increment/decrement button of a NumberPicker; stops the picker's
 * auto-repeat when the button is released.
 */
public class NumberPickerButton extends ImageButton
{
  private NumberPicker picker;

  public NumberPickerButton(Context context, AttributeSet set)
  {
      super(context, set);
  }

  /**
   * picker is used without a null check, so it must be set before any release event arrives.
   */
  private void releasePicker()
  {
    if(R.id.increment == getId())
    {
        picker.stopIncrementing();
    }
    else if(R.id.decrement == getId())
    {
        picker.stopDecrementing();
    }
  }

  private void checkRelease(MotionEvent motionevent)
  {
    if(motionevent.getAction() == 3 || motionevent.getAction() == 1)
    {
        releasePicker();
    }
  }

  public boolean onKeyUp(int keyCode, KeyEvent keyevent)
  {
    if(keyCode == 23 || keyCode == 66)
    {
        releasePicker();
    }
    return super.onKeyUp(keyCode, keyevent);
  }

  public boolean onTouchEvent(MotionEvent motionevent)
  {
    checkRelease(motionevent);
    return super.onTouchEvent(motionevent);
  }

  public boolean onTrackballEvent(MotionEvent motionevent)
  {
    checkRelease(motionevent);
    return super.onTrackballEvent(motionevent);
  }

  public void setNumberPicker(NumberPicker picker)
  {
      this.picker = picker;
  }
}
