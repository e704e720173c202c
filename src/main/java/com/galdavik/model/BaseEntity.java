/*
 * Serializable base holding a name, a nullable integer id and a list position, which subclasses
 * such as TripItem extend and may redefine.
 */
package com.galdavik.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	protected String name;
	protected Integer id;
	protected int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setId(Integer id) {
        this.id = id;
    }

	public void setName(String name) {
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always false at this level; a subclass can override it to report a locked state.
	 */
	public boolean isLocked() {
		return false;
	}

}
