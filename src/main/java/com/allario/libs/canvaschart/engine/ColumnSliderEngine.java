/*
 * A column chart that works as a period slider: it draws its columns beneath the axes, overlays a
 * ChartPeriodSelector, and sends down, up and scroll gestures to that selector, while taps, flings
 * and scaling do nothing. The panel width is split into equal slots, one per time, and the
 * TimeFinder methods convert between x positions and time strings for the selector. The chosen
 * period waits in savedPeriod until the selector exists; setCurrentPeriod drops the selector, so
 * the next onChartUpdate builds a new one from savedPeriod.
 */
package com.allario.libs.canvaschart.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.allario.libs.canvaschart.entity.ChartPeriodSelector;
import com.allario.libs.canvaschart.util.PeriodState;

public class ColumnSliderEngine extends ColumnEngine implements ChartPeriodSelector.TimeFinder, ChartPeriodSelector.PeriodableEngine {

	private ChartPeriodSelector mChartPeriodSelector;
	
	private float mTimeWidth;
	
	private ChartPeriodSelector.PeriodListener mPeriodListener;
	
	private PeriodState savedPeriod;

	public ColumnSliderEngine(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.ColumnEngine#onChartUpdate()
	 */
	@Override
	public void onChartUpdate() {
		super.onChartUpdate();
		
		findTimeWidth();
		
		// The selector is built once and kept across updates; only setCurrentPeriod clears it.
		if (mChartPeriodSelector == null) {
			mChartPeriodSelector = new ChartPeriodSelector(this, getBounds(), getDrawable(), savedPeriod, this, mPeriodListener);
		}
	}

	/**
	 * Slot width is the panel width minus data_offset on both sides, divided by the time count:
	 * width 500, offset 10 and 8 times give 60 per slot.
	 */
	private void findTimeWidth() {
		final float offset = getInt("data_offset");
		final float availableWidth = getBounds().width() - offset * 2;
		final int timeSize = getTimeSize();
		mTimeWidth = availableWidth / timeSize;
	}

	private Drawable getDrawable() {
		Drawable icon = getContext().getResources().getDrawable(getInt("period_selector_icon"));
		// Fits the icon to the chart height and keeps its aspect ratio: a 40x20 icon on a
		// 100-pixel-tall chart becomes 200 wide.
		int width = (int) ((float) getBounds().height() / icon.getIntrinsicHeight() * icon.getIntrinsicWidth());
		icon.setBounds(0, 0, width, getBounds().height());
		
		return icon;
	}
	
	@Override
	protected float getHorizontalLabelPosition(float height, float margin) {
		return getBounds().bottom - margin;
	}
	
	@Override
	protected void changeHorizontalChartBoundsByLabbelsOffset(float verticalAxisMaxLabelWidth) {
		//Not should be changed
	}

	@Override
	protected boolean drawUnderTimeLine() {
		// With true, ColumnEngine.draw paints the columns first and the axes over them.
		return true;
	}
	
	@Override
	protected void changeVerticalChartBoundsByLabbelsOffset(float horizontalAxisLabelHeight, float maxHeight) {
		// Not should be changed
	}
	
	@Override
	protected void createVerticalAxisLabels() {
		// Not needed
	}
	
	@Override
	protected double getMaxSeriesValue() {
		// The max_series_value setting takes precedence; the collection's true maximum is the
		// fallback.
		return getDouble("max_series_value", getSeriesCollection().getTrueMaxValue());
	}
	
	@Override
	protected double getMinSeriesValue() {
		return getDouble("min_series_value", getSeriesCollection().getTrueMinValue());
	}

	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.AxisEngine#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		// Drawn last, so the selector sits above the columns, axes and hint.
		mChartPeriodSelector.draw(canvas);
	}

	/**
	 * Taps are ignored, so no hint is shown and no click listener is called.
	 */
	@Override
	public void onSingleTap(MotionEvent event) {
	}

	@Override
	public void onScroll(float offset) {
		boolean changed = mChartPeriodSelector.onScroll(offset);
		
		if (changed) {
			getView().invalidate();
		}
	}

	@Override
	public void onFling(float velocity) {
	}
	
	/**
	 * Scaling is disabled, which keeps the columns aligned with the fixed slot width that the find
	 * methods use.
	 */
	@Override
	public void onScale(float scale, float focusX) {
	}

	@Override
	public void onDown(MotionEvent event) {
		mChartPeriodSelector.onDown(event);
	}

	@Override
	public void onUp(MotionEvent event) {
		mChartPeriodSelector.onUp(event);
	}

	@Override
	public String findLeftTime(float x) {
		final float offset = getInt("data_offset");
		x -= offset;
		// Floors to a slot index, then clamps it to the list: x 130, offset 10 and width 60 give
		// 120 / 60 = 2; a negative x floors to -1 and becomes 0.
		int index = (int) Math.floor(x / mTimeWidth);
		
		if (index < 0) {
			index = 0;
		} else if (index >= getSeriesCollection().getTimes().size()) {
			index = getSeriesCollection().getTimes().size() - 1;
		}
		
		return getSeriesCollection().getTimes().get(index);
	}
	
	@Override
	public float findLeftFloat(String time) {
		final int index = getSeriesCollection().getTimes().indexOf(time);
		
		// An index of 0 and an unknown time (indexOf gives -1) both snap to the left bound.
		return index <= 0 ? getBounds().left : findFloat(index);
	}
	
	@Override
	public float findRightFloat(String time) {
		// An unknown time gives indexOf -1, so index 0 and the left edge of the first slot.
		final int index = getSeriesCollection().getTimes().indexOf(time) + 1;
		
		// A time's right edge is the start of the next slot. The last time's edge snaps to the
		// right bound.
		return index >= getTimeSize() ? getBounds().right : findFloat(index);

	}
	
	public float findFloat(String time) {
		return findFloat(getSeriesCollection().getTimes().indexOf(time));
	}

	@Override
	public String findRightTime(float x) {
		final float offset = getInt("data_offset");
		x -= offset;
		int index = (int) Math.floor(x / mTimeWidth);
		
		if (index >= getSeriesCollection().getTimes().size()) {
			index = getSeriesCollection().getTimes().size() - 1;
		} else if (index < 0) {
			index = 0;
		}
		
		return getSeriesCollection().getTimes().get(index);
	}
	
	@Override
	public void setPeriodListener(ChartPeriodSelector.PeriodListener listener) {
		mPeriodListener = listener;
	}
	
	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.AxisEngine#onSaveInstanceState(android.os.Parcelable)
	 */
	@Override
	public Bundle onSaveInstanceState(Parcelable state) {
		Bundle bundle = super.onSaveInstanceState(state);
		
		if (mChartPeriodSelector != null) {
			mChartPeriodSelector.onSaveInstanceState(bundle);
		}
		
		return bundle;
	}
	
	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.AxisEngine#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		
		if (savedState.containsKey("period_state")) {
			// Only replaced when the key is present; otherwise a period from setCurrentPeriod is
			// kept.
			savedPeriod = (PeriodState) savedState.getSerializable("period_state");	
		} 
	}
	
	@Override
	public PeriodState getCurrentPeriod() {
		// Before the selector exists, the stored period stands in as the current one.
		return mChartPeriodSelector != null ? mChartPeriodSelector.getCurrentState() : savedPeriod;
	}

	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.entity.ChartPeriodSelector.PeriodableEngine#setCurrentPeriod(com.allario.libs.canvaschart.util.PeriodState)
	 */
	@Override
	public void setCurrentPeriod(PeriodState period) {
		savedPeriod = period;
		
		//Period selector is recreated in onChartUpdate() when it is null.
		if (mChartPeriodSelector != null) {
			mChartPeriodSelector = null;
			
			getView().requestLayout();
		}
	}
	
	public float findFloat(int index) {
		// With left 0, slot width 60 and offset 10, index 2 starts at 130.
		return getBounds().left + mTimeWidth * index + getInt("data_offset");
	}
}
