/*
 * A Response that adds a count, an offset and a limit, all ints that start at 0 and are set
 * independently of one another.
 */
package com.galdavik.model;

public class Paging extends Response {

	private int count;
	private int offset;
	private int limit;

	public int getCount() {
		return count;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
