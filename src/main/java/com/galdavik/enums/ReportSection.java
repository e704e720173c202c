/*
 * Twelve report section constants, PROBLEMS through PIONIRA, used as section identifiers.
 */
package com.galdavik.enums;

public enum ReportSection
{
	PROBLEMS,
	PALLETS,
	PRODUCTS,
	JOBS,
	EXTRAINFO,
	SIGNATURE,
	DETAILS,
	RETAKES,
	PICTURE,
	PLACE,
	TRANSFOLLOW, PIONIRA;
}
