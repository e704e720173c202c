package com.galdavik.activity.styleable;

import com.galdavik.activity.R;

/**
 * Attribute sets read with obtainStyledAttributes by the flow views (values/utility_attrs.xml).
 * The order is the index each reader uses.
 */
public final class FlowStyleables {

	/** CircleFlowIndicator: 0 activeColor, 1 activeType, 2 centered, 3 fadeOut, 4 inactiveColor, 5 inactiveType, 6 radius. */
	public static final int[] CircleFlowIndicator = {
			R.attr.activeColor, R.attr.activeType, R.attr.centered, R.attr.fadeOut,
			R.attr.inactiveColor, R.attr.inactiveType, R.attr.radius };

	private FlowStyleables() {
	}
}
