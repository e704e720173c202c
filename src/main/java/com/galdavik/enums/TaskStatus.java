package com.galdavik.enums;

/**
 * This enumeration identifies the various status of execution for in progress
 * tasks
 */
public enum TaskStatus
{
  /**
   * the user has a locked trip already opened and has an open Place or ordering job for a new one
   */
  BUSY, 
  /**
   * the user is working on a local trip a place has been started and suspended
   */
  SUSPENDED, 
  /**
   * products where added but no jobs where checked or product check off and 
   * no place are started
   */
  NOT_EXECUTED, 
  /**
   * products are checked in while the user has not started any place yet for the trip
   */
  PLACE_WITH_NO_TRIP, 
  /**
   * already arrived and departed from the trip
   */
  FINISHED, 
  /**
   * Product have jobs checked against products that are already executed
   */
  PRODUCTS_WITH_NO_JOBS;
}
