/*
 * Mutable container for one Object value, an int count and a boolean flag; flag starts false,
 * count zero, value null, with no synchronization.
 */
package com.galdavik.utility;

public class ValueHolder {
	
	private int count;
	private Object value;
	private  boolean flag = false;
	
	public Object getValue() {
		return value;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public boolean isFlag() {
		return flag;
	}
	
	public int getCount() {
		return count;
	}

}
