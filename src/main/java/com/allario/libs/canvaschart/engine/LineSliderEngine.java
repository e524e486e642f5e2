package com.allario.libs.canvaschart.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.allario.libs.canvaschart.entity.ChartPeriodSelector;
import com.allario.libs.canvaschart.util.PeriodState;

import java.util.List;

/**
 * Line chart of the whole period used as a period selector, like ColumnSliderEngine. Gestures
 * drive the selector instead of scrolling, zooming or showing hints.
 */
public class LineSliderEngine extends LineEngine implements ChartPeriodSelector.TimeFinder, ChartPeriodSelector.PeriodableEngine {

	private ChartPeriodSelector mChartPeriodSelector;

	private float mTimeWidth;

	private int mIconWidth;

	private ChartPeriodSelector.PeriodListener mPeriodListener;

	private PeriodState savedPeriod;

	public LineSliderEngine(Context context) {
		super(context);
	}

	@Override
	public void onChartUpdate() {
		super.onChartUpdate();

		findTimeWidth();

		// The selector is built once. setCurrentPeriod clears it so it is rebuilt from
		// savedPeriod.
		if (mChartPeriodSelector == null) {
			mChartPeriodSelector = new ChartPeriodSelector(this, getBounds(), getDrawable(), savedPeriod, this, mPeriodListener);
		}
	}

	private void findTimeWidth() {
		final float offset = getInt("data_offset");
		final float availableWidth = getBounds().width() - offset * 2;
		mTimeWidth = availableWidth / getTimeSize();
	}

	private Drawable getDrawable() {
		Drawable icon = getContext().getResources().getDrawable(getInt("period_selector_icon"));
		// Scales the icon to the chart height, keeping its aspect ratio.
		int width = (int) ((float) getBounds().height() / icon.getIntrinsicHeight() * icon.getIntrinsicWidth());
		icon.setBounds(0, 0, width, getBounds().height());
		mIconWidth = width;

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
		// The time axis is drawn over the lines.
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
		return getDouble("max_series_value", getSeriesCollection().getTrueMaxValue());
	}

	@Override
	protected double getMinSeriesValue() {
		return getDouble("min_series_value", getSeriesCollection().getTrueMinValue());
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		mChartPeriodSelector.draw(canvas);
	}

	@Override
	public void onSingleTap(MotionEvent event) {
	}

	@Override
	public void onScroll(float offset) {
		if (mChartPeriodSelector.onScroll(offset)) {
			getView().invalidate();
		}
	}

	@Override
	public void onFling(float velocity) {
	}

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

	/**
	 * Slot starting at or just before x. A period restored by time puts a slider center on the
	 * slot edge, off by up to half a pixel (the selector halves the icon width as an int), so x
	 * is taken one pixel further right. A slider held at the left edge by its icon width means the
	 * first time.
	 */
	@Override
	public String findLeftTime(float x) {
		if (x <= getBounds().left + mIconWidth / 2f + 1) {
			return findTime(0);
		}
		return findTime((int) Math.floor((x + 1 - getBounds().left - getInt("data_offset")) / mTimeWidth));
	}

	/**
	 * Slot ending at or just after x, with the same allowances on the right.
	 */
	@Override
	public String findRightTime(float x) {
		if (x >= getBounds().right - mIconWidth / 2f - 1) {
			return findTime(Integer.MAX_VALUE);
		}
		return findTime((int) Math.ceil((x - 1 - getBounds().left - getInt("data_offset")) / mTimeWidth) - 1);
	}

	private String findTime(int index) {
		List<String> times = getSeriesCollection().getTimes();

		return times.get(Math.max(0, Math.min(index, times.size() - 1)));
	}

	@Override
	public float findLeftFloat(String time) {
		final int index = getSeriesCollection().getTimes().indexOf(time);

		return index <= 0 ? getBounds().left : findFloat(index);
	}

	@Override
	public float findRightFloat(String time) {
		final int index = getSeriesCollection().getTimes().indexOf(time) + 1;

		return index >= getSeriesCollection().getTimes().size() ? getBounds().right : findFloat(index);
	}

	@Override
	public void setPeriodListener(ChartPeriodSelector.PeriodListener listener) {
		mPeriodListener = listener;
	}

	@Override
	public Bundle onSaveInstanceState(Parcelable state) {
		Bundle bundle = super.onSaveInstanceState(state);

		if (mChartPeriodSelector != null) {
			mChartPeriodSelector.onSaveInstanceState(bundle);
		}

		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		if (savedState.containsKey(ChartPeriodSelector.SAVED_STATE)) {
			savedPeriod = (PeriodState) savedState.getSerializable(ChartPeriodSelector.SAVED_STATE);
		}
	}

	@Override
	public PeriodState getCurrentPeriod() {
		return mChartPeriodSelector != null ? mChartPeriodSelector.getCurrentState() : savedPeriod;
	}

	@Override
	public void setCurrentPeriod(PeriodState period) {
		savedPeriod = period;

		// The period selector is recreated in onChartUpdate() when it is null.
		if (mChartPeriodSelector != null) {
			mChartPeriodSelector = null;

			getView().requestLayout();
		}
	}

	/**
	 * Start x of slot index.
	 */
	private float findFloat(int index) {
		return getBounds().left + mTimeWidth * index + getInt("data_offset");
	}
}
