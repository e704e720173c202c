/*
 * A sortable record holding a code, label, kind, rank, count, timestamp and a growing text buffer,
 * ordered by a date parsed from its sortKey text. compareTo casts its argument to Record and
 * defers to compareSortKey, which compares the two parsed dates with the earlier one first.
 */
package com.galdavik.model;

import com.galdavik.utility.Utility;

import java.util.Date;

public class Record implements Comparable {

	private long timestamp;
	private String code, label, sortKey, kind;
	/**
	 * Starts as the empty string so appendBuffer can concatenate from the first call; for example,
	 * appending "ab" and then "cd" gives "abcd".
	 */
	private String buffer = "";
	private int rank;
	private Integer count;

	public int compareSortKey(Record that) {
		// Both sortKeys go through Utility.parseArrivalDateTime, and the result follows
		// Date.compareTo: negative when this date is earlier and 0 when the two are equal.
		Date d1 = Utility.parseArrivalDateTime(sortKey);
		Date d2 = Utility.parseArrivalDateTime(that.getSortKey());
		return d1.compareTo(d2);
	}

	public String getKind() {
		return kind;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getRank() {
		return rank;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int compareTo(Object obj) {
		// An argument that is not a Record throws ClassCastException.
		Record that = (Record) obj;
		return this.compareSortKey(that);
	}

	public String getCode() {
		return code;
	}

	public void appendBuffer(String buffer) {
		this.buffer = this.buffer + buffer;
	}

	public String getLabel() {
		return label;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public Integer getCount() {
		return count;
	}

	public String getBuffer() {
		return buffer;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String toString() {
		return super.toString();
	}
}
