package com.galdavik.enums;

/**
 * This enum is used as generic filters to indicate:
 * The level of the item being processed
 *  
 * <LI> which level is currently been processed and determines type of activity
 * to be logged against
 * <LI> The level used in the delivery process for load progress
 * <LI> which level is used for the check off 
 *
 */
public enum ProgressScope
{
	/**
	 * Declared as trip, place, job, product, and ordinal() and compareTo() follow that order.
	 */
	TRIP, 
	PLACE,
	JOB,
	PRODUCT
}
