package com.galdavik.listener;

/**
 * Told when the user leaves a text field's keyboard with the back key (CustomEditText), so the
 * screen can restore its buttons.
 */
public interface BackPressListener {

	void onKeyboardDismissed();
}
