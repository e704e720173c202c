/*
 * Five filter values, ALL through CANCELLED, for selecting items by state.
 */
package com.galdavik.enums;

public enum ItemFilter
{
  ALL, EXISTING, NEW, UPDATE, CANCELLED;
}
