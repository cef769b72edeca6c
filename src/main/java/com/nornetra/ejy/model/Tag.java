/*
 * Serializable selectable tag: an int id and title, a checked state, and three int resource ids
 * for background and left and right drawables, all behind getters and setters.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * tag标签bean
 *
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;
	/**
	 * False until setChecked changes it.
	 */
	private boolean isChecked;
	/**
	 * Resource ids default to 0, which Android never assigns to a resource, so 0 means none was
	 * set.
	 */
	private int backgroundResId;
	private int leftDrawableResId;
	private int rightDrawableResId;
	
	public Tag() {}
	
	/**
	 * Sets only id and title; checked stays false and the three resource ids stay 0.
	 */
	public Tag(int tagId, String tagTitle) {
		this.id = tagId;
		this.title = tagTitle;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
