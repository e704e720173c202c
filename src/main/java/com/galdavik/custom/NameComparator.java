/*
 * Orders BaseEntity objects by the arrival date and time parsed from their names, earliest first.
 * Entities with a null name go after all others.
 */
package com.galdavik.custom;

import com.galdavik.model.BaseEntity;
import com.galdavik.utility.Utility;

import java.util.Comparator;
import java.util.Date;

public class NameComparator implements Comparator {
	public int compareByName(BaseEntity valuePair1, BaseEntity valuePair2) {
		String name1 = valuePair1.getName();
		String name2 = valuePair2.getName();

		if (valuePair1.getName() != null && valuePair2.getName() != null) {
			Date arrivalDtTime1 = Utility.parseArrivalDateTime(name1);

			Date arrivalDtTime2 = Utility.parseArrivalDateTime(name2);

			return arrivalDtTime1.compareTo(arrivalDtTime2);
		} else if (valuePair1.getName() == null && valuePair2.getName() == null) {
			return 0;
		} else if (valuePair1.getName() == null) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public int compare(Object valuePair1, Object valuePair2) {
		return compareByName((BaseEntity) valuePair1, (BaseEntity) valuePair2);
	}
}
