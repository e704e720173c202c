/*
 * Builds a vertical compound input from an inflated layout that holds an increment button, a
 * decrement button and a digit-only text field. It keeps an int value in current and the value
 * before the last change in previous. A click steps the value through a cycle. A long press starts
 * a Handler-driven repeater that steps every speed milliseconds until a NumberPickerButton calls
 * stopIncrementing or stopDecrementing on release. Typed text is committed when the field loses
 * focus or a button is clicked, and committed changes reach the optional listener through
 * notifyChanged before updateView rewrites the field.
 */
package com.galdavik.custom;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.activity.R;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;

import java.util.Formatter;

/**
 * Number picker with increment/decrement buttons and a numeric text input.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnCreateContextMenuListener,
                                                          View.OnFocusChangeListener, View.OnLongClickListener
{
  /**
   * Shared formatter that pads a value to two digits, so 7 gives "07". It reuses one
   * StringBuilder, one Formatter and one argument array across calls.
   */
  public static final NumberFormatter TWO_DIGIT_FORMATTER = new NumberFormatter()
  {

    final StringBuilder builder = new StringBuilder();

    final Formatter formatter = new Formatter(this.builder);

    final Object[] args = new Object[1];
    @Override
    public String format(int value) {
      this.args[0] = Integer.valueOf(value);
      // The Formatter appends to this builder, so clearing it first makes each call return only
      // the current value; without it, formatting 7 and then 12 would return "0712".
      this.builder.delete(0, this.builder.length());
      this.formatter.format("%02d", this.args);
      return this.formatter.toString();
    }
  };

  /**
   * Key listener for the text field that accepts only digit characters and drops any edit whose
   * resulting text fails to parse or exceeds maxValue.
   */
  private class DigitKeyListener extends NumberKeyListener
  {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // The superclass strips non-digit characters, and null means it kept the source unchanged,
        // so the raw slice is used instead.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if (filtered == null)
        {
            filtered = source.subSequence(start, end);
        }

        // Rebuilds the text the field would hold after this edit from the prefix before dstart,
        // the new characters and the suffix from dend. For example, dest "5" with "9" typed at the
        // end gives "59", which passes with maxValue 60, while "61" is rejected by returning "".
        String result = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());

        // An empty result, from deleting everything, is allowed so the field can be cleared;
        // commitFromView later restores the shown value.
        if ("".equals(result)) {
          return result;
        }
        int val;
        try {
          val = parsePosition(result);
        } catch (NumberFormatException e) {
          return "";
        }
        if (val > maxValue)
        {
            return "";
        }
        else
        {
            return filtered;
        }
    }

    @Override
    protected char[] getAcceptedChars()
    {
        return DIGITS;
    }

    @Override
    public int getInputType() {
      return 2;
    }
  }


  public interface OnValueChangeListener
  {

    void onValueChanged(NumberPicker picker, int oldVal, int newVal);
  }

  public static interface NumberFormatter
  {

    String format(int value);
  }

  private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
                                        '7', '8', '9'};
  /**
   * previous is what the listener receives as oldVal.
   */
  protected int current;
  private String[] displayedValues;
  protected int previous;
  protected int minValue;

  private OnValueChangeListener onChangeListener;

  protected int maxValue;
  private NumberFormatter formatter;
  private final Handler handler;
  /**
   * Reposts itself every speed milliseconds while incrementing or decrementing is set.
   */
  private final Runnable repeater;

  /**
   * Set by onLongClick and cleared by NumberPickerButton on release; once both are false, the
   * repeater stops on its next run.
   */
  private boolean incrementing;
  private boolean decrementing;
  private long speed;

  private NumberPickerButton incrementButton;
  private NumberPickerButton decrementButton;
  private final EditText textInput;

  public NumberPicker(Context context, AttributeSet attributeset)
  {
    this(context, attributeset, 0);
  }

  public NumberPicker(Context context, AttributeSet attributeset, int defStyle)
  {
    super(context, attributeset);
    speed = 300L;

    repeater = new Runnable()
    {

      public void run() {
        if(NumberPicker.this.incrementing) {
            // While increment is held, the value steps by one only when current is nonzero and
            // below maxValue, with no wrap. At 0 the value stays put while the repeater keeps
            // reposting.
            if(current!=0 && current < maxValue) {
                changeValue(NumberPicker.this.current + 1);
            }
        } else if(NumberPicker.this.decrementing) {
          if(current > minValue) {
            changeValue(NumberPicker.this.current - 1);
          }
        }else {
          // With neither flag set, returning without reposting ends the repeat loop.
          return;
        }
        NumberPicker.this.handler.postDelayed(this, NumberPicker.this.speed);
      }
    };
    setOrientation(1);
    ((LayoutInflater)context.getSystemService("layout_inflater"))
        .inflate(R.layout.number_picker, this, true);
    handler = new Handler();
    incrementButton = (NumberPickerButton)findViewById(R.id.increment);
    incrementButton.setOnClickListener(this);
    incrementButton.setOnLongClickListener(this);
    // Gives each button a back reference so that releasing it can clear the matching repeat flag.
    incrementButton.setNumberPicker(this);
    decrementButton = (NumberPickerButton)findViewById(R.id.decrement);
    decrementButton.setOnClickListener(this);
    decrementButton.setOnLongClickListener(this);
    decrementButton.setNumberPicker(this);
    textInput = (EditText)findViewById(R.id.timepicker_input);
    textInput.setOnFocusChangeListener(this);
    textInput.setKeyListener(new DigitKeyListener());
    textInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    textInput.setMaxLines(1);
    if(!isEnabled())
      setEnabled(false);
    // With the range 5..60, a typed 0 is never committed by commitValue, but onClick can still
    // reach 0 through changeValue.
    minValue = 5;
    maxValue = 60;
  }

  /**
   * With no displayed labels, this is a plain integer parse, and a NumberFormatException
   * propagates to the caller. With labels, the first label that starts with the text, ignoring
   * case, maps to minValue plus its index; otherwise it falls back to a numeric parse, and to
   * minValue on failure.
   */
  private int parsePosition(String str)
  {
    int val;

    if(displayedValues == null) {
      val = Integer.parseInt(str);
    } else {
      for(int i = 0; i < displayedValues.length; i++){
        str = str.toLowerCase();
        if(displayedValues[i].toLowerCase().startsWith(str))
          return minValue + i;
      }

      try
      {
        val = Integer.parseInt(str);
      }
      catch(NumberFormatException e)
      {
        Log.e("Number Picker", ""+e);
        LogUtility.writeLogToFile(LogType.EXCEPTION, "Number Picker", "getSelectedPos(String str)", e.getMessage());
        return minValue;
      }
    }
    return val;
  }

  private void commitFromView(View view)
  {
    // Empty text commits nothing and just redraws the current value.
    String str = String.valueOf(((TextView)view).getText());
    if("".equals(str)) {
      updateView();
    }else {
      commitValue(str);
    }
  }

  private void commitValue(CharSequence str)
  {
    int val = parsePosition(str.toString());
    // Out-of-range or unchanged values are dropped without notifying the listener, but updateView
    // still runs and resets the field; for example, typing 3 with minValue 5 reverts the text to
    // current.
    if(val >= minValue && val <= maxValue && current != val) {
      previous = current;
      current = val;
      notifyChanged();
    }
    updateView();
  }

  private String formatValue(int value)
  {
    return formatter == null ? String.valueOf(value) : formatter.format(value);
  }

  protected void notifyChanged()
  {
    if(onChangeListener != null)
      onChangeListener.onValueChanged(this, previous, current);
  }

  /**
   * No range check here, so callers pass exactly the value to store, including 0 and 60 from
   * onClick.
   */
  protected void changeValue(int value)
  {
    previous = current;
    current = value;
    notifyChanged();
    updateView();
  }

  protected void updateView()
  {
    if(displayedValues == null)
      textInput.setText(formatValue(current));
    else
      textInput.setText(displayedValues[current - minValue]);
    // Moves the caret to the end and hides it; onClick shows it again after a step.
    textInput.setSelection(textInput.getText().length());
    textInput.setCursorVisible(false);
  }

  public void stopIncrementing()
  {
    incrementing = false;
  }

  public void stopDecrementing()
  {
    decrementing = false;
  }

  public int getCurrent()
  {
    return current;
  }

  // Stepping cycles 0 -> 5..60 -> 0 in both directions.
  @Override
  public void onClick(View view)
  {
    // Commits any typed text first so the step starts from it; for example, typing 42 and pressing
    // increment gives 43.
    commitFromView(textInput);
    if(!textInput.hasFocus()) {
      textInput.requestFocus();
    }
    if(R.id.increment == view.getId()) {
        if(current == 0)
        {
            changeValue(5);
        }
        else
        {
            if(current == 60)
            {
                changeValue(0);
            }
            else
            {
                changeValue(current + 1);
            }
        }
    } else if(R.id.decrement != view.getId()) {
        // Clicks from any other view change nothing further and leave the cursor hidden.
        return;
    }else {
        if(current == 5)
        {
            changeValue(0);
        }
        else
        {
            if(current == 0)
            {
                changeValue(60);
            }
            else
            {
                changeValue(current - 1);
            }
        }
    }
    textInput.setCursorVisible(true);
  }

  public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
  {
  }

  public void onFocusChange(View view, boolean hasFocus)
  {
    if(!hasFocus) {
      commitFromView(view);
    }
  }

  public boolean onLongClick(View view)
  {
    // Clearing focus fires onFocusChange, which commits typed text before repeating starts.
    textInput.clearFocus();
    if(R.id.increment == view.getId()) {
      incrementing = true;
    } else if(R.id.decrement == view.getId()) {
      decrementing = true;
    }else {
      return true;
    }
    // Posting runs the first step at once, and later steps follow every speed milliseconds.
    handler.post(repeater);
    return true;
  }

  /**
   * Skips range checks and the listener, and leaves previous unchanged.
   */
  public void setCurrent(int value)
  {
    current = value;
    updateView();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    incrementButton.setEnabled(enabled);
    decrementButton.setEnabled(enabled);
    textInput.setEnabled(enabled);
  }

  public void setFormatter(NumberFormatter formatter)
  {
    this.formatter = formatter;
  }

  public void setOnChangeListener(OnValueChangeListener onchangelistener)
  {
    onChangeListener = onchangelistener;
  }

  public void setSpeed(long speed)
  {
    this.speed = speed;
  }

}
