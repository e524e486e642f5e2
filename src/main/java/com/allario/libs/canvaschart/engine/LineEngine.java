package com.allario.libs.canvaschart.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.allario.libs.canvaschart.entity.ChartHint;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.ChartSerie;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart engine. Each time gets an even slot and every serie's point sits in the slot center;
 * a serie's line joins its existing points, passing over times without a value. Like the columns,
 * the lines scale only horizontally, around the left edge of the data area.
 */
public class LineEngine extends AxisEngine {

	private Paint mLinePaint;

	private Paint mFillPaint;

	private Paint mPointPaint;

	private List<ChartLine> mChartLines;

	/**
	 * Unscaled and current x of each time slot center, in content coordinates.
	 */
	private float[] mInitTimeX, mTimeX;

	private float mTimeWidth;

	/**
	 * Index of the tapped time whose points are drawn selected, or -1.
	 */
	private int mSelectedIndex = -1;

	public LineEngine(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!drawUnderTimeLine()) {
			super.draw(canvas);
		}

		canvas.save();
		// The clip is widened by point_offset above and below, so markers on the top and bottom
		// grid lines are not cut in half.
		final int pointOffset = getInt("point_offset");
		canvas.clipRect(getBounds().left, getBounds().top - pointOffset, getBounds().right, getBounds().bottom + pointOffset);
		canvas.translate(-getLeftPosition(), 0);

		for (ChartLine line : mChartLines) {
			line.draw(canvas);
		}
		canvas.restore();

		if (drawUnderTimeLine()) {
			super.draw(canvas);
		}

		// The hint is drawn last so it lies above both the lines and the axis.
		canvas.save();
		canvas.clipRect(getBounds());
		canvas.translate(-getLeftPosition(), 0);
		getChartHint().draw(canvas);
		canvas.restore();
	}

	protected boolean drawUnderTimeLine() {
		return false;
	}

	@Override
	public void onScale(float scale, float focusX) {
		float previousScale = getScale();

		super.onScale(scale, focusX);
		getChartHint().hide();

		scaleLinesAndLabels(getScale());
		updateMaxLeftPosition();
		focusOnTouchX(focusX, previousScale, getScale());
		getView().invalidate();
	}

	private void scaleLinesAndLabels(float scale) {
		final float startPosition = getBounds().left + getInt("data_offset");

		for (int i = 0; i < mInitTimeX.length; i++) {
			mTimeX[i] = (mInitTimeX[i] - startPosition) * scale + startPosition;
		}

		updateHorizontalLabels();
	}

	/**
	 * All slots of the full period, scaled, plus the data offset on both sides, less the visible
	 * width.
	 */
	private void updateMaxLeftPosition() {
		final float dataOffset = getInt("data_offset");

		setMaxLeftPosition(Math.max(0, getFullTimeSize() * mTimeWidth * getScale() + dataOffset * 2 - getBounds().width()));
	}

	private void focusOnTouchX(float touchXOnScreen, float previousScale, float currentScale) {
		float virtualTouchX = touchXOnScreen - (getBounds().left + getInt("data_offset")) + getLeftPosition();
		float virtualAdaptedTouchX = currentScale / previousScale * virtualTouchX;
		scrollBy(virtualAdaptedTouchX - virtualTouchX);
	}

	@Override
	public void onChartUpdate() {
		saveLeftPosition();

		super.onChartUpdate();
		getChartHint().create();

		createLines();
		onScale(1, 0);

		restoreLeftPosition();
	}

	@Override
	protected void scrollBy(float offset) {
		// With the scroll bar enabled, scrolling clears the selection.
		if (isScrollBarEnable()) {
			mSelectedIndex = -1;
			if (mPointClickListener != null) {
				mPointClickListener.onEmptyClick();
			}
		}

		super.scrollBy(offset);
	}

	private void createLines() {
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
		mLinePaint.setStrokeWidth(getInt("line_width"));
		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setStyle(Paint.Style.FILL);
		mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSelectedIndex = -1;

		ValuesRange valuesRange = getValuesRange();
		final float dataOffset = getInt("data_offset");
		final float panelWidth = getBounds().width() - dataOffset * 2;
		List<String> times = getSeriesCollection().getTimes();

		// Even slots for the visible times; later times are laid out past the panel's right edge.
		mTimeWidth = panelWidth / getTimeSize();
		mInitTimeX = new float[times.size()];
		mTimeX = new float[times.size()];

		for (int i = 0; i < times.size(); i++) {
			mInitTimeX[i] = getBounds().left + dataOffset + (i + .5f) * mTimeWidth;
			mTimeX[i] = mInitTimeX[i];
			addHorAxisLabel(times.get(i), mInitTimeX[i], mTimeWidth);
		}

		mChartLines = new ArrayList<ChartLine>();
		for (ChartSerie serie : getSeriesCollection().getSeries()) {
			ChartLine line = new ChartLine(serie, times.size());

			for (int i = 0; i < times.size(); i++) {
				ChartPoint point = serie.getPoints().get(times.get(i));

				if (point != null) {
					line.points[i] = point;
					line.levels[i] = (float) (getBounds().top + valuesRange.exterpolate(point.getValue()) * getBounds().height());
				}
			}
			mChartLines.add(line);
		}

		updateHorizontalLabels();
	}

	/**
	 * Baseline of the bottom fill, the same level columns start from.
	 */
	private float getBaseLevel() {
		ValuesRange valuesRange = getValuesRange();

		return (float) (getBounds().top + valuesRange.exterpolate((valuesRange.getMin() < 0)
				? valuesRange.getMin() : (valuesRange.getMax() > 0 ? valuesRange.getMax() : 0)) * getBounds().height());
	}

	@Override
	public void onSingleTap(MotionEvent event) {
		super.onSingleTap(event);

		final float left = getLeftPosition();
		// Touch is moved into content coordinates to match the points.
		final float touchX = event.getX() + left;
		final float touchY = event.getY();
		final ChartHint chartHint = getChartHint();

		chartHint.hide();
		mSelectedIndex = -1;

		List<ChartPoint> points = new ArrayList<ChartPoint>();
		float topLevel = Float.MAX_VALUE;
		int index = (int) Math.floor((touchX - getBounds().left - getInt("data_offset")) / (mTimeWidth * getScale()));

		if (index >= 0 && index < mTimeX.length && touchY >= getBounds().top && touchY <= getBounds().bottom) {
			for (ChartLine line : mChartLines) {
				if (line.points[index] != null) {
					points.add(line.points[index]);
					topLevel = Math.min(topLevel, line.levels[index]);
				}
			}
		}

		if (!points.isEmpty()) {
			mSelectedIndex = index;
			final float y = getBoolean("hint_focus_on_top_point", true) ? topLevel : touchY;

			if (mPointClickListener == null) {
				chartHint.setMultiPoint(true);
				// The hint work area is the visible window, expressed in content coordinates.
				chartHint.setWorkArea(new RectF(getBounds().left + left, getBounds().top, getBounds().left + left + getBounds().width(),
						getBounds().bottom));
				chartHint.show(getSeriesCollection().getTimes().get(index), points, new PointF(mTimeX[index], y));
			} else {
				mPointClickListener.onPointSelect(points, mTimeX[index] - left, y);
			}
		} else if (mPointClickListener != null) {
			mPointClickListener.onEmptyClick();
		}

		getView().invalidate();
	}

	/**
	 * One serie's points and their levels, by time index; a time without a value holds null.
	 */
	class ChartLine {

		private ChartSerie serie;

		private ChartPoint[] points;

		private float[] levels;

		public ChartLine(ChartSerie serie, int timeCount) {
			this.serie = serie;
			points = new ChartPoint[timeCount];
			levels = new float[timeCount];
		}

		public void draw(Canvas canvas) {
			final int color = serie.getInt("color");
			Path path = new Path();
			int first = -1, last = -1;

			for (int i = 0; i < points.length; i++) {
				if (points[i] != null) {
					if (first == -1) {
						first = i;
						path.moveTo(mTimeX[i], levels[i]);
					} else {
						path.lineTo(mTimeX[i], levels[i]);
					}
					last = i;
				}
			}

			if (first == -1) {
				return;
			}

			if (getBoolean("is_bottom_fill_enable")) {
				// The same path closed down to the baseline, in the serie color at a quarter
				// opacity.
				Path fill = new Path(path);
				float base = getBaseLevel();
				fill.lineTo(mTimeX[last], base);
				fill.lineTo(mTimeX[first], base);
				fill.close();
				mFillPaint.setColor(color & 0x00ffffff | 0x40000000);
				canvas.drawPath(fill, mFillPaint);
			}

			mLinePaint.setColor(color);
			canvas.drawPath(path, mLinePaint);

			if (!getBoolean("is_hide_points")) {
				for (int i = first; i <= last; i++) {
					if (points[i] != null) {
						// A point is a ring in the serie color around the empty color; the
						// selected one is larger and filled.
						boolean selected = i == mSelectedIndex;
						float radius = getInt(selected ? "selected_point_size" : "point_size") / 2f;

						mPointPaint.setStyle(Paint.Style.FILL);
						mPointPaint.setColor(selected ? color : getInt("empty_color"));
						canvas.drawCircle(mTimeX[i], levels[i], radius, mPointPaint);
						mPointPaint.setStyle(Paint.Style.STROKE);
						mPointPaint.setStrokeWidth(getInt("line_width"));
						mPointPaint.setColor(color);
						canvas.drawCircle(mTimeX[i], levels[i], radius, mPointPaint);
					}
				}
			}
		}
	}
}
