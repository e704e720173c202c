package com.galdavik.custom;

/**
 * Adds scroll-position callbacks to the view-switch events inherited from
 * ViewFlow.ViewSwitchListener.
 */
public interface ViewFlowScrollListener extends ViewFlow.ViewSwitchListener {

	public void setViewFlow(ViewFlow viewFlow);
	
	/**
	 * Called when the scroll position of the view flow changes.
	 * 
	 * @param l
	 *            Current horizontal scroll origin.
	 * @param t
	 *            Current vertical scroll origin.
	 * @param oldl
	 *            Previous horizontal scroll origin.
	 * @param oldt
	 *            Previous vertical scroll origin.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
