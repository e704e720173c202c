/*
 * Five constants marking an item as new, updated, inserted, deleted or existing.
 */
package com.galdavik.enums;

public enum ChangeType
{
	NEW, UPDATE, INSERT, DELETE, EXISTING;
}
