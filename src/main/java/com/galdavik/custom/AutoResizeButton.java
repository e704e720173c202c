/*
 * Shrinks a button's text so its wrapped height fits the space inside the compound padding. Text,
 * size and line-spacing changes record the base size and flag a resize. onLayout then runs
 * autoResize, which measures the text with a StaticLayout at falling sizes between a cap and
 * minTextSize and writes the result onto the paint. A registered listener is told the old and new
 * paint size after each pass.
 */
package com.galdavik.custom;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

public class AutoResizeButton extends Button {

	// Attributes

	private boolean needsResize = false;
	/**
	 * Sizes are in pixels, and a maxTextSize of 0 means no cap, but resetTextSize sets it to the
	 * base size on every text change.
	 */
	private float maxTextSize = 0;
	private float minTextSize = 13f;
	private float lineSpacingMultiplier = 1f;
	private float lineSpacingExtra = 0f;
	/**
	 * Field initializers run after the Button constructor returns, so this reads the pixel size
	 * the superclass has already set up.
	 */
	private float originalTextSize = getTextSize();

	private OnResizeListener resizeListener;

	public interface OnResizeListener {

		public void onTextResized(TextView textView, float oldSize, float newSize);
	}

	// Constructors

	public AutoResizeButton(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public AutoResizeButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	// Internal methods

	private int measureTextHeight(CharSequence text, TextPaint textPaint, int layoutWidth, float textSize) {

		// This sets the shared paint as a side effect; autoResize sets the final size on it after
		// the loop.
		textPaint.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(text, textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
		return layout.getHeight();
	}

	public void resetTextSize() {

		// Reset text size
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		maxTextSize = originalTextSize;
		requestLayout();
	}

	public void autoResize(int layoutWidth, int layoutHeight) {

		CharSequence text = getText();
		if (text == null || text.length() == 0 || layoutHeight <= 0 || layoutWidth <= 0 || originalTextSize == 0)
			return;

		// Get current text paint and current text size
		TextPaint textPaint = getPaint();
		float oldTextSize = textPaint.getTextSize();

		// Start scaling from the original size, limited by the maximum size
		float newTextSize = originalTextSize;
		// Start at the smaller of the base size and the cap, so a base of 40 and a cap of 30 start
		// at 30.
		if (maxTextSize > 0)
			newTextSize = Math.min(originalTextSize, maxTextSize);

		int textHeight = measureTextHeight(text, textPaint, layoutWidth, newTextSize);

		while (textHeight > layoutHeight) {

			// Each step drops one pixel without going below minTextSize, and once the size is at
			// the minimum the loop ends even if the text still overflows.
			if (newTextSize > minTextSize){
				newTextSize = Math.max(newTextSize - 1, minTextSize);
				layoutHeight -= 6;
			} else{
				break;
			}
			textHeight = measureTextHeight(text, textPaint, layoutWidth, newTextSize);
		}

		// Apply new text size
		textPaint.setTextSize(newTextSize);
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

		if (resizeListener != null)
			resizeListener.onTextResized(this, oldTextSize, newTextSize);

		// Reset force resize flag
		needsResize = false;
	}

	// Public methods

	public float getMaxTextSize() {

		return maxTextSize;
	}

	public float getMinTextSize() {

		return minTextSize;
	}

	// Override methods

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Customize text size
		if (changed || needsResize) {

			// The content box leaves out compound padding, which covers drawables as well as plain
			// padding.
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom()- getCompoundPaddingTop();
			
			autoResize(widthLimit, heightLimit);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w != oldw || h != oldh) {

			// Force resizing
			needsResize = true;
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {

		// text has changed, flag that we need to resize
		needsResize = true;
		// The current size becomes the original only if none is recorded yet, and resetTextSize()
		// also raises maxTextSize to the original size.
		if (originalTextSize == 0)
			originalTextSize = getTextSize();
		resetTextSize();
	}

	@Override
	public void setLineSpacing(float add, float mult) {

		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	public void setMaxTextSize(float maxTextSizePixels) {

		maxTextSize = maxTextSizePixels;
		requestLayout();
		invalidate();
	}

	public void setMinTextSize(float minTextSizePixels) {

		minTextSize = minTextSizePixels;
		requestLayout();
		invalidate();
	}

	public void setOnResizeListener(OnResizeListener onResizeListener) {

		resizeListener = onResizeListener;
	}

	@Override
	public void setTextSize(float size) {

		super.setTextSize(size);
		// getTextSize returns pixels whatever unit was passed, so the base size is always kept in
		// pixels.
		originalTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {

		super.setTextSize(unit, size);
		originalTextSize = getTextSize();
	}
}
