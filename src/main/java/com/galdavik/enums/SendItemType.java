/*
 * Five kinds of item to send: place, job, product, retake, comment.
 */
package com.galdavik.enums;

public enum SendItemType {
	PLACE, JOB, PRODUCT, RETAKE, COMMENT;
}
