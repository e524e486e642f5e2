package com.allario.libs.canvaschart.util;

import android.view.MotionEvent;

/**
 * Allows to get MotionEvents from Chart
 */
public interface ChartTouchEventListener {

	/**
	 * Checked on every scale step. While false, pinch movement is thrown away rather than applied
	 * later.
	 */
	public boolean isScaleEnable();
	
	/**
	 * When finger touches the chart 
	 */
	public void onDown(MotionEvent event);
	
	/**
	 * Single finger tap on the chart
	 */
	public void onSingleTap(MotionEvent event);
	
	/**
	 * When finger is up from the chart 
	 */
	public void onUp(MotionEvent event);
	
	/**
	 * Scale gesture on the chart 
	 */
	public void onScale(float scaleFactor, float scaleStartFocusX);
	
	/**
	 * when user drags finger on the chart
	 */
	public void onScroll(float distanceX);
	
	/**
	 * when user fling finger on the chart
	 */
	public void onFling(float velocityX);
	
}
