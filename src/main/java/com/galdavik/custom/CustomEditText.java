/*
 * An EditText that, on a back key while the input method is active, puts back the last value the
 * caller marked valid, moves the caret to its end and tells a registered BackPressListener.
 */
package com.galdavik.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galdavik.listener.BackPressListener;

public class CustomEditText extends EditText  {
	private Context context;
	private final String TAG = "CustomEditText";
	private String previousValidValue="";
	private BackPressListener backPressListener=null;

	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;
		
	}
	
	/*
	 * Restores the previous valid value when back is pressed while the input
	 * method is active.
	 */
	@Override
	public boolean dispatchKeyEventPreIme (KeyEvent event) {	
		// The check runs before the input method sees the key and doesn't look at the key action,
		// so it acts on each back event, press or release, and the event still goes on to super.
		if(((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()
						&& event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			Log.i(TAG, "Back pressed");
			setText(getPreviousValidValue());
			setSelection((getPreviousValidValue()!=null)?getPreviousValidValue().length():0);
			if(backPressListener!=null) {
				backPressListener.onKeyboardDismissed();
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
	
	public String getPreviousValidValue() {
		return previousValidValue;
	}

	public void setPreviousValidValue(String previousValidValue) {
		this.previousValidValue = previousValidValue;
	}	
	
	public void setIETCallBack(BackPressListener backPressListener){
		this.backPressListener = backPressListener;
	}
}
