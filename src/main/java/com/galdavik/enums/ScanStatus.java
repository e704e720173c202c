/*
 * Seven scan states, from NOT_SCANNED through partial scan and manual check-off.
 */
package com.galdavik.enums;

public enum ScanStatus
{
	NOT_SCANNED, SCANNED, NEW, FAILED, MANUAL, PARTIAL_SCAN, MANUAL_CHECK_OFF;
}
