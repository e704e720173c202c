/*
 * Orders BaseEntity objects by ascending integer id. Entities with a null id go after those with
 * one, and two null ids compare as equal.
 */
package com.galdavik.custom;

import com.galdavik.model.BaseEntity;

import java.util.Comparator;

public class OrderComparator implements Comparator {
	public int compareByValue(BaseEntity valuePair1, BaseEntity valuePair2) {
		Integer value1 = valuePair1.getId();

		if (value1 != null && valuePair2.getId() != null) {
			// Both Integer ids are unboxed only after the null checks, so they are compared as
			// numbers rather than as object references.
			int id1 = valuePair1.getId();
			int id2 = valuePair2.getId();
			if (id1 == id2) {
				return 0;
			} else if (id1 <= id2) {
				return -1;
			} else {
				return 1;
			}
		} else if (valuePair1.getId() == null && valuePair2.getId() == null) {
			return 0;
		} else if (valuePair1.getId() == null) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public int compare(Object valuePair1, Object valuePair2) {
		return compareByValue((BaseEntity) valuePair1, (BaseEntity) valuePair2);
	}
}
