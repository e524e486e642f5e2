package com.allario.libs.canvaschart.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.allario.libs.canvaschart.entity.AxisLabel;
import com.allario.libs.canvaschart.entity.ChartHint;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.ChartSerie;
import com.allario.libs.canvaschart.entity.PointCollection;
import com.allario.libs.canvaschart.entity.SeriesCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Column chart engine. One ChartColumn is built for each point that exists, per serie and per
 * time. Columns scale only horizontally, around the left edge of the data area.
 */
public class ColumnEngine extends AxisEngine {

	/**
	 * Paint instance for drawing columns.
	 */
	private Paint mPointPaint;

	private List<ChartColumn> mChartColumns;

	public ColumnEngine(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.AxisEngine#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		// Normally the axis is drawn first and the columns cover it. When drawUnderTimeLine() is
		// true, the axis is drawn after the columns and lies on top of them.
		if (!drawUnderTimeLine()) {
			super.draw(canvas);
		}
		
		canvas.save();
		// With column labels on, the clip reaches up to the initial top bound, so labels drawn
		// above the tallest columns are not cut off.
		canvas.clipRect(getClipBounds());
		// Column rects are kept in unscrolled content coordinates, so the scroll is applied here
		// as a canvas shift.
		canvas.translate(-getLeftPosition(), 0);
		
		for (ChartColumn column : mChartColumns) {
			mPointPaint.setColor(column.getPoint().getInt("color"));
			column.draw(canvas, mPointPaint);
		}
		canvas.restore();
		
		if (drawUnderTimeLine()) {
			super.draw(canvas);
		}

		// The hint is drawn last so it lies above both the columns and the axis.
		canvas.save();
		canvas.clipRect(getBounds());
		canvas.translate(-getLeftPosition(), 0);
		getChartHint().draw(canvas);
		canvas.restore();
	}
	
	private Rect getClipBounds() {
		if (getBoolean("column_label_enable")) {
			return new Rect(getBounds().left,getInitBounds().top, getBounds().right, getBounds().bottom);
		} else {
			return getBounds();
		}
	}
	
	protected boolean drawUnderTimeLine() {
		return false;
	}

	@Override
	public void onScale(float scale, float focusX) {
		// This must be read before super.onScale changes the scale. focusOnTouchX needs the ratio
		// of the old and new scale.
		float previousScale = getScale();
		
		super.onScale(scale, focusX);
		getChartHint().hide();
		
		// Order matters. Columns are rescaled first, the scroll limit is then taken from their new
		// extent, and the focus scroll runs last against that limit.
		scaleCollumsAndLabels(getScale());
		updateMaxLeftPositionByScaledCollumns();
		focusOnTouchX(focusX, previousScale, getScale());
		getView().invalidate();
	}

	public void scaleCollumsAndLabels(float scale) {
		final float dataOffset = getInt("data_offset");
		// Columns scale around this x, so it stays fixed on screen.
		final float startPosition = getBounds().left + dataOffset;
		
		for (ChartColumn column : mChartColumns) {
			column.scale(scale, startPosition);
		}
		
		updateHorizontalLabels();
	}

	/**
	 * After scale column list all columns items may stretch after current item changed their sizes, so we should recalculate actual value of left position edge.
	 */
	private void updateMaxLeftPositionByScaledCollumns() {
		if (!mChartColumns.isEmpty()) {
			float firstPointStartOffset = mChartColumns.get(0).getRect().left - getBounds().left;
			float lastPointFinalOffset = mChartColumns.get(mChartColumns.size() - 1).getRect().right - getBounds().left;
			// The first column's leading gap is also added after the last column, so padding is
			// symmetric. Example: bounds left 0, width 300, first left 10, last right 610 gives
			// 620, so max left is 320.
			float scrollToLeftMax = lastPointFinalOffset + firstPointStartOffset;

			setMaxLeftPosition(scrollToLeftMax - getBounds().width());
		}
	}

	/**
	 * After scale column list may start or end not on same on-screen position as it was before scale performed, so we should focus on touch point and do scroll to correct position.
	 * @param touchXOnScreen Touch x position on screen.
	 * @param previousScale Previous scale.
	 * @param currentScale Current scale.
	 */
	private void focusOnTouchX(float touchXOnScreen, float previousScale, float currentScale) {
		// Converts the touch to content coordinates relative to the data start. Example: scale 1
		// to 2 with virtual x 100 scrolls by 100, so the content under the finger stays put.
		float virtualTouchX = touchXOnScreen - (getBounds().left + getInt("data_offset")) + getLeftPosition();
		float virtualAdaptedTouchX = currentScale / previousScale * virtualTouchX;
		float scrollDiffToTouchPoint =  virtualAdaptedTouchX - virtualTouchX;
		scrollBy(scrollDiffToTouchPoint);
	}

	@Override
	public void onChartUpdate() {
		// The ratio is taken before super.onChartUpdate recomputes the positions.
		saveLeftPosition();
		
		super.onChartUpdate();
		getChartHint().create();
		
		createColumnItems();
		// Scale factor 1 runs the scale path so the new columns get the current scale and the
		// scroll limit is recomputed from them.
		onScale(1, 0);
		
		restoreLeftPosition();
	}

	@Override
	protected void scrollBy(float offset) {
		// With the scroll bar enabled, scrolling clears the listener's selection.
		if (isScrollBarEnable() && mPointClickListener != null) {
			mPointClickListener.onEmptyClick();
		}
		
		super.scrollBy(offset);
	}

	private void createColumnItems() {
		mPointPaint = createPointPaint();
		mChartColumns = new ArrayList<ChartColumn>();
		
		ValuesRange valuesRange = getValuesRange();
		
		final float dataOffset = getInt("data_offset");
		final float panelWidth = getBounds().width() - dataOffset * 2;
		SeriesCollection seriesCollection = getSeriesCollection();
		List<ChartSerie> series = seriesCollection.getSeries();
		int serieCount = series.size();
		// An extra empty slot per time group is added when a gap between groups is requested.
		int serieWithOffsetCount = serieCount + (getBoolean("column_between_time_offset") ? 1 : 0);
		int actualTimeSize = getTimeSize();
		
		int columnWidth = getInt("column_width");
		
		if (columnWidth != 0) {
			// Widths are computed for at most this many groups, so each slot is at least about
			// column_width wide. Example: panel 600 with column_width 20 allows 30. Later groups
			// are laid out past the panel's right edge.
			actualTimeSize = (int) Math.min(actualTimeSize, panelWidth / columnWidth);
		}

		// Ширина интервала для группы совпадающих по времени точек графиков с учетом веса (добавлением) точки отсутствия дельты (если предполагается
		// отображать столбики для отсутствующей разности)
		float timeFactorWidth = panelWidth / (actualTimeSize * serieWithOffsetCount - (getBoolean("column_between_time_offset") ? 1 : 0));
		// Ширина группы совпадающих по времени точек графиков с учетом веса (добавлением) точки отсутствия дельты (если предполагается отображать
		// столбики для отсутствующей разности)
		float timeWidth = timeFactorWidth * serieWithOffsetCount;
		// Отступ между столбиками
		float gapWidth = timeFactorWidth * getFloat("points_offset");
		// Половина ширины столбика
		float halfColumnWidth = (timeFactorWidth - gapWidth) / 2;
		// Example of the widths above: panel 600, 3 series plus a gap slot, 5 times. The slot
		// width is 600/19, about 31.6, and a group is about 126.3 wide. The trailing gap is
		// dropped, so the last slot ends at the panel edge.
		List<String> times = seriesCollection.getTimes();
		// Верхняя граница области графика
		final double offsetMinY = getBounds().top;
		// Координата оси Y, от которой отрисовываются точки
		final float unitMinY = (float) (offsetMinY + valuesRange.exterpolate((valuesRange.getMin() < 0)
				? valuesRange.getMin() : (valuesRange.getMax() > 0 ? valuesRange.getMax() : 0)) * getBounds().height());

		for (ChartSerie serie : series) {
			// indexOf returns the first match, so equal entries share one slot.
			int serieId = series.indexOf(serie);
			PointCollection points = serie.getPoints();

			for (String time : times) {
				int timeId = times.indexOf(time);
				ChartPoint point = points.get(time);
				// The column center is the group start, plus this serie's slot, plus half a slot.
				float offsetX = getBounds().left + dataOffset + timeId * timeWidth + serieId * timeFactorWidth + timeFactorWidth / 2;

				if (point != null) {
					double value = point.getValue();
					// Вычисляем координату оси Y для значения точки
					float offsetY = (float) (getBounds().top + valuesRange.exterpolate(value) * getBounds().height());
					
					// Если максимальное значение точек неотрицательное, начало отрисовки  - это координата для
					// единичной оси, когда график не содержит отрицательных или положительных точек
					float top = Math.min(offsetY, unitMinY);
					// Each column spans from its value to the baseline unitMinY, so top stays
					// above bottom for values on either side of it.
					float bottom = Math.max(offsetY, unitMinY);
					// Если начало отрисовот точки совпадает с ее концом - обрабатываем крайние случаи, когда
					// минимальное и максимальное значение точек равны
					if (top == bottom) {
						// A zero-height column is widened to 4dp so it stays visible and can be
						// tapped.
						top -= getDensityDependValue(2);
						bottom += getDensityDependValue(2);
					}
					
					ChartColumn column = new ChartColumn(point);
					column.setRect(new RectF(offsetX - halfColumnWidth, top, offsetX + halfColumnWidth, bottom));
					
					if (getBoolean("column_label_enable")) {
						column.setLabel(AxisLabel.create(point.getValueStr(), timeFactorWidth, 1, mHorizontalAxisLabelsPaint, this));
					}
					
					mChartColumns.add(column);
				}

				// Time labels are added once, on the first serie's pass. Each is centered over the
				// serie slots of its group, excluding the gap slot.
				if (serieId == 0) {
					// Add horizontal label.
					addHorAxisLabel(time, getBounds().left + dataOffset + timeId * timeWidth + serieCount * timeFactorWidth / 2, timeWidth);
				}
			}
		}
		
		// Set edge positions and adapt current on-screen values.
		setMaxLeftPosition(panelWidth - getBounds().width());
		updateHorizontalLabels();
	}
	
	/**
	 * Converts dp to pixels.
	 */
	private float getDensityDependValue(float value) {
		return value * getContext().getResources().getDisplayMetrics().density;
	}
	
	@Override
	public void onSingleTap(MotionEvent event) {
		super.onSingleTap(event);
		
		final float left = getLeftPosition();
		// Touch is moved into content coordinates to match the column rects.
		final float touchX = event.getX() + left;
		final float touchY = event.getY();
		final ChartHint chartHint = getChartHint();
		
		chartHint.hide();
		
		if (mPointClickListener == null) {
			for (ChartColumn column : mChartColumns) {
				if (column.getRect().contains(touchX, touchY)) {
					ChartPoint point = column.getPoint();
					// The hint work area is the visible window, expressed in content coordinates.
					chartHint.setWorkArea(new RectF(getBounds().left + left, getBounds().top, getBounds().left + left + getBounds().width(),
							getBounds().bottom));
					chartHint.show(point, new PointF(touchX, touchY));
					break;
				}
			}
		} else {
			interceptByListener(touchX, touchY);
		}
		
		getView().invalidate();
	}

	private void interceptByListener(float onGraphX, float onGraphY) {
		ChartColumn clickedColumn = findPoint(onGraphX, onGraphY);

		if (clickedColumn != null) {
			// x is converted back to screen coordinates for the listener.
			mPointClickListener.onPointSelect(Arrays.asList(clickedColumn.getPoint()), onGraphX - getLeftPosition(), onGraphY);
		} else {
			mPointClickListener.onEmptyClick();
		}
	}

	/**
	 * Finds the column containing the given position.
	 * @param x Relative x position.
	 * @param y Y position.
	 * @return Found column or null.
	 */
	private ChartColumn findPoint(float x, float y) {
		for (ChartColumn column : mChartColumns) {
			if (column.getRect().contains(x, y)) {
				return column;
			}
		}

		return null;
	}
	
	/**
	 * rect holds the current scaled geometry and initRect the unscaled one.
	 */
	class ChartColumn {
		
		/**
		 * Determines the drawable region.
		 */
		private RectF rect, initRect;
		
		/**
		 * Point which described in the current column.
		 */
		private ChartPoint point;

		private AxisLabel label;

		public ChartColumn(ChartPoint point) {
			this.point = point;
		}

		public ChartPoint getPoint() {
			return point;
		}

		public RectF getRect() {
			return rect;
		}

		public void setRect(RectF rect) {
			this.rect = rect;
			// A separate copy lets each scale start from the unscaled geometry instead of
			// compounding.
			initRect = new RectF(rect);
		}

		/**
		 * Only left and right change. Example: center 150, width 20, start 50, scale 2 gives
		 * center 250, so the rect runs from 230 to 270. Returns the new width.
		 */
		public float scale(float scale, float startPosition) {
			final float scaled = initRect.width() * scale / 2;
			final float centerX = initRect.centerX();
			final float scaledCenter = (centerX - startPosition) * scale + startPosition;
			rect.left = scaledCenter - scaled;
			rect.right = scaledCenter + scaled;
			
			return rect.width();
		}

		public AxisLabel getLabel() {
			return label;
		}

		public void setLabel(AxisLabel label) {
			this.label = label;
		}

		/**
		 * Draw specified column.
		 * @param canvas Target canvas.
		 * @param paint Paint for stroke and fill.
		 */
		public void draw(Canvas canvas, Paint paint) {
			canvas.drawRect(getRect(), paint);
			if (label != null) {
				// The label sits above the column top by the axis label margin.
				label.drawLabels(canvas, rect.centerX(), getRect().top - getInt("vert_axis_label_margin"), getLabelSize("8888").height(),
					getInt("vert_axis_label_margin"), mHorizontalAxisLabelsPaint);
			}

		}
	}
	
	protected Paint createPointPaint() {
		Paint result = new Paint(Paint.ANTI_ALIAS_FLAG);
		result.setStyle(Paint.Style.FILL);
		return result;
	}
	
	/**
	 * Returns the live list, which is replaced on every chart update.
	 */
	public List<ChartColumn> getChartColumns() {
		return mChartColumns;
	}
}
