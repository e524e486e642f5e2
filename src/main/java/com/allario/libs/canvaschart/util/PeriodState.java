package com.allario.libs.canvaschart.util;

import java.io.Serializable;

/**
 * Means state of period when user has periodized chart
 */
public class PeriodState implements Serializable {

	/**
	 * Keep this fixed so that states serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 8102093610220756546L;
	private float left, right;
	private String startTime, endTime;
	// if period is set by strings
	private boolean isByString;
	
	/**
	 * Constructor of PeriodState
	 */
	public PeriodState(float left, float right, String startTime, String endTime) {
		// This is a position-based period: isByString stays false even when time strings are
		// given.
		this.left = left;
		this.right = right;
		this.startTime = startTime;
		this.endTime = endTime;
		isByString = false;
	}
	
	/**
	 * This is a period given only by strings. left and right fall back to 0 and 1, and isByString
	 * tells readers to use the time strings.
	 */
	public PeriodState(String startTime, String endTime) {
		left = 0f;
		right = 1f;
		this.startTime = startTime;
		this.endTime = endTime;
		isByString = true;
	}
	
	/**
	 * Returns left period of chart
	 */
	public float getLeft() {
		return left;
	}
	
	/**
	 * Returns right period of chart
	 */
	public float getRight() {
		return right;
	}
	
	/**
	 * Returns start date of period
	 */
	public String getStartTime() {
		return startTime;
	}
	
	/**
	 * Returns end date of period
	 */
	public String getEndTime() {
		return endTime;
	}
	
	/**
	 * <code>true</code> if period is set by strings
	 */
	public boolean isByString() {
		return isByString;
	}
	
	@Override
	public String toString() {
		return "PeriodState [left=" + left + ", right=" + right
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", isByString=" + isByString + "]";
	}
	
}
