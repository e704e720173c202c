/*
 * Three text sizes, each with a scale factor: 1.25, 1.0, 0.75.
 */
package com.galdavik.enums;

public enum TextSize {
	Large(1.25f), Medium(1.0f), Small(0.75f);	
	
	float scale;

	private TextSize(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

}
