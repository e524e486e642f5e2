/*
 * Tracks one handle of the period selector: its x position as the left edge, its size from a
 * shared bounds rectangle, whether a touch grabbed it, and the time string for its center.
 */
package com.allario.libs.canvaschart.entity;

import android.graphics.Rect;
import android.view.MotionEvent;

public class ChartSlider {
	private float position;
	private Rect bounds;
	private Rect backBounds;
	private boolean isSelected;
	private String currentTime;

	public ChartSlider(float position, Rect bounds) {
		this.position = position;
		this.bounds = bounds;
	}

	public boolean isContains(int x, int y) {
		// Hit testing shifts the touch x back by the position so it can be checked against the
		// unshifted bounds; e.g. bounds 0..40 and position 100 accept x from 100 to 139.
		return bounds.contains(x - (int) position, y);
	}

	public boolean isContains(float x, float y) {
		return isContains((int) x, (int) y);
	}

	public void setPosition(float position) {
		this.position = position;
	}

	public float getPosition() {
		return position;
	}

	public float getCenter() {
		return getLeft() + (getRight() - getLeft()) / 2;
	}

	public float getLeft() {
		return position;
	}

	public float getRight() {
		return position + bounds.width();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean setSelected(MotionEvent event) {
		isSelected = isContains(event.getX(), event.getY());
		return isSelected();
	}

	public void setSelected(boolean value) {
		isSelected = value;
	}

	public Rect getBackBounds() {
		return backBounds;
	}

	public void setBackBounds(Rect backBounds) {
		this.backBounds = backBounds;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
}
