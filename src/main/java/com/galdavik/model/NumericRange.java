/*
 * Pair of bounds kept as the raw text given, parsed to numbers only when requested.
 */
package com.galdavik.model;

public class NumericRange {
	private String minText;
	private String maxText;

	public NumericRange(String min, String max) {
		this.minText = min;
		this.maxText = max;
	}

	public String getMinText() {
		return minText;
	}

	public String getMaxText() {
		return maxText;
	}

	/**
	 * Parses on every call; null or non-numeric text falls back to 0.0, e.g. "abc" gives 0.0 while
	 * " 7.5" gives 7.5.
	 */
	public Double getMin() {
		double min;
		try	{
			min = Double.parseDouble(minText);
		} catch (Exception e){
			min = 0.0;
		}
		return min;
	}

	/**
	 * Same fallback as getMin, so an unparsable max also reads as 0.0.
	 */
	public Double getMax() {
		double max;
		try	{
			max = Double.parseDouble(maxText);
		} catch (Exception e) {
			max = 0.0;
		}
		return max;
	}
}
