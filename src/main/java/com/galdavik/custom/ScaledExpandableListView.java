/*
 * Expandable list view whose measured size is capped by the screen. Width is at most the display
 * width, and height is at most the display height times the factor given at construction.
 */
package com.galdavik.custom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;

public class ScaledExpandableListView extends ExpandableListView {
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int heightFactor;

	public ScaledExpandableListView(Context context, Activity activity, int factor) {
		super(context);
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		heightFactor = factor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are discarded. For example, a 1920-pixel-tall display with
		// factor 2 allows a height of up to 3840 pixels.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, MeasureSpec.AT_MOST);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels * heightFactor, MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
