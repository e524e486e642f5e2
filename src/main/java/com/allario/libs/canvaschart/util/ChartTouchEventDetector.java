/*
 * Turns raw MotionEvents from a chart view into chart-level callbacks on a
 * ChartTouchEventListener. Each event passed to onTouchEvent goes first to a ScaleGestureDetector
 * and, only while no pinch is in progress, to a GestureDetector. Two inner listeners translate the
 * detector callbacks into listener calls. The X focus of a pinch is kept in a field from
 * onScaleBegin until onScaleEnd.
 */
package com.allario.libs.canvaschart.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ChartTouchEventDetector {

	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	/**
	 * Horizontal focus taken when a pinch starts; NaN means no pinch has begun, and it stops
	 * onScale from forwarding.
	 */
	private float mScaleStartFocusX = Float.NaN;
	
	private final ChartTouchEventListener mChartTouchEventListener;
	
	public ChartTouchEventDetector(Context context, ChartTouchEventListener chartTouchEventListener) {
		mChartTouchEventListener = chartTouchEventListener;
		mScaleGestureDetector = new ScaleGestureDetector(context, new MySimpleScaleGestureListener());
		mGestureDetector = new GestureDetector(context, new MySimpleGestureListener());
	}
	
	public void onTouchEvent(MotionEvent event) {
		boolean isUpEvent = event.getAction() == MotionEvent.ACTION_UP;
		
		// The scale detector sees every event, so it can follow all pointers before the code
		// checks whether a pinch is under way.
		mScaleGestureDetector.onTouchEvent(event);
		boolean isScaleInProgress = mScaleGestureDetector.isInProgress();
		
		// During a pinch the gesture detector is skipped, so no scroll, fling or tap fires
		// mid-pinch. onUp is forwarded only for an ACTION_UP that the gesture detector reports as
		// unhandled.
		if (!isScaleInProgress && !mGestureDetector.onTouchEvent(event)) {
			if (isUpEvent) {
				mChartTouchEventListener.onUp(event);
			}
		}
	}
	
	private class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			mChartTouchEventListener.onDown(e);
			return super.onDown(e);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mChartTouchEventListener.onSingleTap(e);
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
			mChartTouchEventListener.onScroll(distanceX);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mChartTouchEventListener.onFling(velocityX);
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	
	private class MySimpleScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mScaleStartFocusX = detector.getFocusX();
			return true;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Sends the focus recorded at the start of the pinch, not the current one, so every
			// onScale call of one pinch carries the same X.
			if (!Float.isNaN(mScaleStartFocusX) && detector.isInProgress() 
					&& mChartTouchEventListener.isScaleEnable()) {
					mChartTouchEventListener.onScale(detector.getScaleFactor(), 
							mScaleStartFocusX);
			}
			// Returning true marks each event as handled, so each scale factor is relative to the
			// previous event rather than to the start of the pinch.
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mScaleStartFocusX = Float.NaN;
		}
	}

}
