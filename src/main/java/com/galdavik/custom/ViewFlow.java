/*
 * Pages through an adapter's views sideways, one view per width of this view: resetViews builds a
 * child for each adapter item, onLayout places them side by side, and the horizontal scroll offset
 * decides which one shows. A drag moves the offset within the children; on release snapToScreen
 * starts a Scroller animation, computeScroll drives it frame by frame and, once it ends, commits
 * nextScreen to currentScreen and tells the indicator and the switch listener. setSelection jumps
 * without animation and sets firstLayout so the next measure scrolls again at the real width. Any
 * data set change rebuilds all children at the current position.
 */
package com.galdavik.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager: shows one adapter view per screen width; a horizontal swipe (or a fling)
 * moves to the next or the previous view. The flow indicator follows every scroll and switch.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Told when a different view has become the visible one.
	 */
	public interface ViewSwitchListener {
		/**
		 * The view may be null when there are no children; setSelection calls this even when the
		 * position did not change.
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * Pixels per second a release must pass to move one view, however short the drag.
	 */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Value of nextScreen when no snap is pending, so computeScroll commits nothing.
	 */
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Drives the snap animations; whether it is finished tells if a touch lands during a snap.
	 */
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private int touchSlop;
	private int maximumVelocity;
	/**
	 * Index of the shown child, clamped to 0..count-1, and 0 when there are none.
	 */
	private int currentScreen;
	/**
	 * Target of the running snap, committed to currentScreen when the animation ends.
	 */
	private int nextScreen = INVALID_SCREEN;
	/**
	 * setSelection may run while the width is still 0, so the scroll is repeated in onMeasure once
	 * the width is known.
	 */
	private boolean firstLayout = true;
	private Adapter adapter;
	/**
	 * Rebuilds every child on any change; setSelection then clamps the position to the new count.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews(currentScreen);
		}

		@Override
		public void onInvalidated() {
			resetViews(currentScreen);
		}
	};
	private ViewFlowScrollListener indicator;
	private ViewSwitchListener viewSwitchListener;

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The touch slop is the move in pixels before a drag starts; the maximum fling velocity caps
	 * the velocity tracker.
	 */
	private void init() {
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Number of views the adapter offers (0 without an adapter).
	 */
	public int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child gets exactly this view's width; the height spec is passed through unchanged.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
		}
		// For example currentScreen 2 and width 480 scroll to 960.
		if (firstLayout) {
			scrollTo(currentScreen * width, 0);
			firstLayout = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children go left to right, so with equal widths child i starts at i times the width;
		// GONE children take no space.
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		// The mask strips the pointer index bits so multi-touch actions compare as plain actions.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch during a running snap is intercepted at once, so the children never get it.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal move past the touch slop takes the gesture from the children.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event, down included, goes into the tracker so the release velocity covers the
		// whole gesture.
		velocityTracker.addMovement(ev);
		final float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Read before the abort, so a touch that stops a snap midway still snaps on release.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState != TOUCH_STATE_SCROLLING && Math.abs(x - lastMotionX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Positive when the finger moves left, which scrolls toward the next view.
				final int deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				final int scrollX = getScrollX();
				// For example 3 children at width 480 give 960.
				final int maxScrollX = (getChildCount() - 1) * getWidth();
				// The drag is kept between the first and the last view.
				final int target = Math.max(0, Math.min(maxScrollX, scrollX + deltaX));
				scrollBy(target - scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Units of 1000 give pixels per second, capped at maximumVelocity.
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				final int velocityX = (int) velocityTracker.getXVelocity();
				// A positive velocity is a rightward fling to the previous view; for example 1500
				// on screen 2 snaps to 1, while a slower release snaps to the nearest view.
				if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			// Runs even when no drag happened, so the tracker is recycled after every gesture.
			releaseVelocityTracker();
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag snaps to the nearest view instead of stopping between two.
			snapToDestination();
			releaseVelocityTracker();
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		// The indicator hears every offset change, including each animation frame.
		if (indicator != null) {
			indicator.onScrollChanged(h, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		final int screenWidth = getWidth();
		// Before the first layout the width is 0; returning avoids a division by zero.
		if (screenWidth == 0) {
			return;
		}
		// Rounds to the nearest view: scrollX 700 at width 480 gives (700 + 240) / 480 = 1.
		snapToScreen((getScrollX() + (screenWidth / 2)) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		// With no children this gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		nextScreen = whichScreen;
		// For example screen 2 at width 480 from scrollX 700 gives delta 260 and a 520 ms
		// animation.
		final int delta = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each frame scrolls and posts another redraw, which calls
		// this again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != INVALID_SCREEN) {
			final boolean switched = nextScreen != currentScreen;
			currentScreen = Math.max(0, Math.min(nextScreen, getChildCount() - 1));
			nextScreen = INVALID_SCREEN;
			if (switched) {
				postViewSwitched();
			}
		}
	}

	private void postViewSwitched() {
		final View view = getSelectedView();
		if (indicator != null) {
			indicator.onSwitched(view, currentScreen);
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(view, currentScreen);
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	/**
	 * Shows the adapter's views, starting at initialPosition.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		// The old adapter is unregistered so its changes stop rebuilding this pager.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		// A null adapter gives a count of 0, which removes all children.
		resetViews(initialPosition);
	}

	private void resetViews(int position) {
		// Views are built fresh each time; the adapter always gets a null convertView.
		removeAllViewsInLayout();
		final int count = getViewsCount();
		for (int i = 0; i < count; i++) {
			final View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// An adapter view without layout params is given ones that fill this view.
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			// Adding in layout skips a layout request per child; setSelection requests one
			// afterwards.
			addViewInLayout(child, -1, params, true);
		}
		setSelection(position);
	}

	/**
	 * Set the FlowIndicator: it is told of every scroll and switch from now on.
	 */
	public void setFlowIndicator(ViewFlowScrollListener flowIndicator) {
		indicator = flowIndicator;
		// The indicator gets a back reference at once, so the argument must not be null.
		indicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		return currentScreen < getChildCount() ? getChildAt(currentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentScreen;
	}

	@Override
	public void setSelection(int position) {
		// A running snap is stopped so it does not override the jump.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		nextScreen = INVALID_SCREEN;
		// Clamped to the adapter count: 5 with 3 items gives 2, and any position with no items
		// gives 0.
		currentScreen = Math.max(0, Math.min(position, getViewsCount() - 1));
		firstLayout = true;
		// Scrolls at the current width now; the measure pass repeats it through firstLayout.
		scrollTo(currentScreen * getWidth(), 0);
		requestLayout();
		invalidate();
		postViewSwitched();
	}
}
