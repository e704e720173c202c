package com.galdavik.enums;

/**
 * This enum is used to distinguish between the various types of Items 
 * that can be questioned and/or given additional explanation
 *
 */
public enum ReviewItemType
{
  /**
   * Separate from ReportSection, whose similar names differ in plural form, such as PRODUCT and
   * PRODUCTS.
   */
  PROBLEMS, PALLETS, PRODUCT, JOB, RETAKE, SIGNATURE;
}
