/*
 * Draws a row of dots for the pages of a ViewFlow, or three dots when none is attached, with an
 * outline paint for every dot and a fill paint for the selected one. Measuring and drawing share
 * one layout rule: each dot is 2 * radius wide and dots are one radius apart. Each scroll makes
 * the view visible and starts a two-second fade-out, whose end hides the view. When fadeOut is
 * above zero, attaching a ViewFlow also starts a FlashTask that counts that many one-millisecond
 * sleeps on a background thread and then starts the fade.
 */
package com.galdavik.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.galdavik.activity.R;
import com.galdavik.utility.LogUtility;

public class CircleFlowIndicator extends View implements
		Animation.AnimationListener, ViewFlowScrollListener {

	private FlashTask flashTask;

	private float dotRadius = 4;

	private int animationMode = 0;

	private ViewFlow viewFlow;

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Animation.AnimationListener animationListener = this;

	private Animation fadeOutAnimation;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,R.styleable.CircleFlowIndicator);
		// By default the fill dot is solid and the stroke dot is an outline.
		int fillType = styledAttrs.getInt(R.styleable.CircleFlowIndicator_activeType, 1);
		int fillColor = styledAttrs.getColor(R.styleable.CircleFlowIndicator_activeColor, getResources().getColor(R.color.Orange));
		int strokeType = styledAttrs.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0);
		int strokeColor = styledAttrs.getColor(R.styleable.CircleFlowIndicator_inactiveColor, getResources().getColor(R.color.white));
		// The radius is in pixels and defaults to 4.
		dotRadius = styledAttrs.getDimension(R.styleable.CircleFlowIndicator_radius, 4);
		animationMode = styledAttrs.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		styledAttrs.recycle();
		setupPaints(fillColor, strokeColor, fillType, strokeType);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		fadeOutAnimation.setDuration(2000);
		// The indicator listens to its own fade, so onAnimationEnd can hide it.
		fadeOutAnimation.setAnimationListener(animationListener);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			if (viewFlow != null) {
				final int count = viewFlow.getViewsCount();
				// For the wanted width, radius 4 and three dots give 24 for the dots plus 8 for
				// two gaps plus 1, which is 33, plus padding.
				result = (int) (getPaddingLeft() + getPaddingRight()
						+ (count * 2 * dotRadius) + (count - 1) * dotRadius + 1);
			} else {
				final int count = 3;
				result = (int) (getPaddingLeft() + getPaddingRight()
						+ (count * 2 * dotRadius) + (count - 1) * dotRadius + 1);
			}
			// AT_MOST caps the wanted size at the parent's limit, while UNSPECIFIED keeps it.
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	private void startFlashing() {
		if (animationMode > 0) {
			// A running task only restarts its count, so repeated calls while it is counting push
			// the fade back instead of starting a second task.
			if (flashTask != null && flashTask.running) {
				flashTask.resetCount();
			} else {
				flashTask = new FlashTask();
				flashTask.execute();
			}
		}
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			// The height is one dot plus padding and 1, so radius 4 with no padding gives 9
			// pixels.
			result = (int) (2 * dotRadius + getPaddingTop()
					+ getPaddingBottom() + 1);
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	/**
	 * Set the stroke and fill paints.
	 */
	private void setupPaints(int fillColor, int strokeColor, int fillType,
			int strokeType) {
		// For the stroke paint, type 1 gives a solid dot and any other value a ring; for the fill
		// paint, type 0 gives a ring and any other value a solid dot.
		if (strokeType == 1) {
			strokePaint.setStyle(Paint.Style.FILL);
		} else {
			strokePaint.setStyle(Paint.Style.STROKE);
		}
		strokePaint.setColor(strokeColor);
		// Fill paint.
		if (fillType == 0) {
			fillPaint.setStyle(Paint.Style.STROKE);
		} else {
			fillPaint.setStyle(Paint.Style.FILL);
		}
		fillPaint.setColor(fillColor);
	}

	@Override
	public void onScrollChanged(int h, int v, int oldh, int oldv) {
		// Every scroll shows the dots again and restarts the fade.
		setVisibility(VISIBLE);
		startAnimation(fadeOutAnimation);
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		// Do nothing.
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// When the ending animation uses a DecelerateInterpolator, the fade-out starts over
		// instead of hiding the view.
		if (animation.getInterpolator() instanceof DecelerateInterpolator) {
			startAnimation(fadeOutAnimation);
		} else {
			// A fade out hides the view until the next scroll shows it again.
			setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Do nothing.
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Do nothing.
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count;

		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		} else {
			count = 3;
		}
		// The centre-to-centre spacing is one diameter plus one radius of gap.
		final float circleSpacing = dotRadius + 2 * dotRadius;
		// The row is centred in the padded width. The dot at index i is placed at x + i * spacing
		// + r. With width 100, no padding, three dots and r = 4, the centres are at 38, 50 and
		// 62.
		float x = (getWidth() - getPaddingLeft() - getPaddingRight()
				- (count * 2 * dotRadius + (count - 1) * dotRadius)) / 2;
		x = x + getPaddingLeft();
		for (int index = 0; index < count; index++) {
			// Draw stroke.
			canvas.drawCircle(x + index * circleSpacing + dotRadius, dotRadius
					+ getPaddingTop(), dotRadius, strokePaint);
		}
		// The selected dot is drawn after the outlines, so it sits on top of the outline at the
		// same position.
		if (viewFlow != null) {
			final float cx = x + viewFlow.getSelectedItemPosition()
					* circleSpacing + dotRadius;
			canvas.drawCircle(cx, dotRadius + getPaddingTop(), dotRadius, fillPaint);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure width and height.
		final int measuredHeight = measureHeight(heightMeasureSpec);
		final int measuredWidth = measureWidth(widthMeasureSpec);
		// Measured dimensions
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Set the color to fill the circles.
	 */
	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	/**
	 * Set the color to stroke to draw the circles.
	 */
	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	/**
	 * Register the ViewFlow reference to pull information from.
	 */
	@Override
	public void setViewFlow(ViewFlow view) {
		// The flash starts before viewFlow is stored; the task only touches the fade animation,
		// not the ViewFlow.
		startFlashing();
		viewFlow = view;
		invalidate();
	}

	/**
	 * Counts up to the animation mode value and then starts the fade out
	 * animation.
	 */
	private class FlashTask extends AsyncTask<Void, Void, Void> {

		/**
		 * This is volatile so the background loop sees the stop written inside the lock, and
		 * startFlashing reads it on the caller's thread.
		 */
		private volatile boolean running = true;

		private int count = 0;

		public synchronized void resetCount() {
			count = 0;
		}

		protected void showAnimation(Void result) {
			startAnimation(fadeOutAnimation);
		}

		protected Void runLoop(Void... params) {
			while (running) {
				try {
					Thread.sleep(1);
					// count is shared with resetCount, so the increment and check run under the
					// same lock, and the loop stops the moment count equals animationMode.
					synchronized (this) {
						count++;
						if (count == animationMode) {
							running = false;
						}
					}
				} catch (InterruptedException e) {
					Log.e("Circle Flow Indicator", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
							CircleFlowIndicator.class.getSimpleName(), "doInBackground()", "InterruptedException:"+e.getMessage());					 
				}
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return runLoop(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			// AsyncTask calls onPostExecute on the main thread, so the fade starts there once the
			// count is reached.
			showAnimation(result);
		}

	}

}
