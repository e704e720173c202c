package com.galdavik.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Base activity that passes every text edit on to onTextEdited() together with the view
 * that last had focus.
 * <p/>
 * <p/>
 * Example : To hook up a listener into an edit text called “editText1”,
 * this would be the code snippet to be added in that particular activity:
 * <p/>
 * <p/>
 * <strong>Note:</strong>
 * focusListener and textWatcher are optional and can be left un-hooked of in case they are not to be used.
 * onTextEdited() is one getting called and is an overridden implementation.
 * <p/>
 * {@code editText1.setOnFocusChangeListener(focusListener);
 * editText1.addTextChangedListener(textWatcher);
 * protected void onTextEdited(Editable text,View view)
 * {
 * //Put your code here
 * }
 * }
 */
public abstract class TextWatcherActivity extends BaseActivity {
    protected int savedCount = 0;

    protected int lastTextLength = 0;
    private View focusedView;

    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Set on both gaining and losing focus, so this holds the last view whose focus
            // changed.
            focusedView = view;

        }
    };

    protected TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable text) {
            // Edits made before any focus change are not passed on.
            if (focusedView != null) {
                onTextEdited(text, focusedView);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Holds the length before the latest edit, so onTextEdited can compare it with
            // text.length().
            lastTextLength = charSequence.length();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

    };


    protected abstract void onTextEdited(Editable text, View view);


}
