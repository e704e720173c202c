/*
 * Simple pair of a text label and an integer count, stored and returned without checks.
 */
package com.galdavik.model;

public class ProgressItem {
	
	private int count;
	private String label;
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

}
