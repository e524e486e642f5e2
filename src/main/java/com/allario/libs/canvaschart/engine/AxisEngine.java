/*
 * Adds value and time axes to a chart engine by laying out their labels, shrinking the plot bounds
 * to make room for them, and drawing grid lines and labels after the base drawing. onChartUpdate
 * must run before draw because it rebuilds the paints and both label sets. It first narrows the
 * bounds by the widest value label, then builds the time labels and raises the bottom by their
 * height, and only then places the value labels, whose y positions depend on the final bounds.
 * Time labels are later rescaled to the current zoom by updateHorizontalLabels. The scroll offset
 * is kept as a ratio to the maximum left position, so it can be restored after an update or from
 * saved state.
 */
package com.allario.libs.canvaschart.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.allario.libs.canvaschart.attrs.ChartAttr;
import com.allario.libs.canvaschart.attrs.ChartAttr.Axis;
import com.allario.libs.canvaschart.attrs.ChartAttr.Column;
import com.allario.libs.canvaschart.entity.AxisLabel;
import com.allario.libs.canvaschart.util.AxisLabelFormat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.allario.libs.canvaschart.attrs.ChartAttr.DATA_OFFSET;

public abstract class AxisEngine extends BaseChartEngine
{
	private AxisLabelFormat mAxisLabelFormat;
	
	private AxisLabel mVerticalAxisTitle;
	
	protected Paint mVerticalAxisLabelsPaint = null;
	protected Paint mHorizontalAxisLabelsPaint = null;
	
	private List<AxisLabel> mVerticalAxisLabels = null;
	/**
	 * Keyed by label text in insertion order, so each distinct time has one label and the drawing
	 * order follows the series times.
	 */
	private Map<String, AxisLabel> mHorizontalAxisLabels = null;
	
	private Paint mLinesPaint = null;
	
	/**
	 * Ratio of the max left position to the current left position, restored on chart update.
	 */
	private Float mSavedScrollPositionOffset;
	
	public AxisEngine(Context context){
		super(context);
	}

	public void setAxisLabelFormat(AxisLabelFormat axisLabelFormat)
	{
		mAxisLabelFormat = axisLabelFormat;
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		
		drawVertAxis(canvas);
		drawHorAxis(canvas);
	}
	
	private void drawVertAxis(Canvas canvas)
	{
		// Value labels use a right-aligned paint, so this x is where their right edges end, one
		// margin left of the plot.
		float vert_axis_x_pos = getBounds().left - getInt(Axis.HORIZONTAL_MARGIN);
		// The line height is measured on a fixed digit string, so every row uses the same height
		// whatever its text.
		float label_height = getLabelSize("8888").height();
		
		for (AxisLabel label : mVerticalAxisLabels)
		{
			if (getBoolean(Axis.Vert.LINE_ENABLE))
				canvas.drawLine(getBounds().left, label.getLineLevel(), getBounds().right, label.getLineLevel(), mLinesPaint);
			label.drawLabels(canvas, vert_axis_x_pos, label.getLevel(), label_height, getInt(Axis.VERTICAL_MARGIN), mVerticalAxisLabelsPaint);
		}
		
		if (mVerticalAxisTitle != null)
		{
			canvas.save();
			// Moves the origin one line and one margin right of the initial left edge, at the
			// plot's vertical center; after the -90 degree rotation the title reads bottom to top
			// there, centered by the center-aligned paint.
			canvas.translate(getInitBounds().left + label_height + getInt(Axis.HORIZONTAL_MARGIN), getBounds().centerY());
			canvas.rotate(-90);
			mVerticalAxisTitle.drawLabels(canvas, 0, 0, label_height, getInt(Axis.VERTICAL_MARGIN), mHorizontalAxisLabelsPaint);
			canvas.restore();
		}
	}
	
	private void drawHorAxis(Canvas canvas)
	{
		int labels_offset = getInt(Axis.Hor.LABELS_OFFSET);
		int margin = getInt(Axis.VERTICAL_MARGIN);
		float label_height = getLabelSize("8888").height();
		float hor_axis_y_pos = getHorizontalLabelPosition(label_height, margin);
		
		List<AxisLabel> hor_labels = new ArrayList<AxisLabel>(mHorizontalAxisLabels.values());
		
		canvas.save();
		
		// Clips to the plot's sides but down to the initial bottom, so labels under the plot stay
		// visible while labels scrolled past either side are hidden.
		canvas.clipRect(new RectF(getBounds().left, getBounds().top, getBounds().right, getInitBounds().bottom));
		// Shifts by the scroll position so that labels at content x positions line up with the
		// scrolled series.
		canvas.translate(-getLeftPosition(), 0);

		int linesSize;
		if(isMultiLineEnable())
			linesSize = getInt(Axis.Hor.MULTI_LINE_SIZE);
		else
			linesSize = 1;
		for (AxisLabel label : hor_labels)
		{
			int i = hor_labels.indexOf(label);
			// With N rows, label i goes to row i % N, each row one margin plus one line lower;
			// with 2 rows, labels 0, 1, 2, 3 land in rows 0, 1, 0, 1.
			int rowPosition = i % linesSize;
			
			if(getBoolean(Axis.Hor.LINE_ENABLE))
				canvas.drawLine(label.getLineLevel(), getBounds().bottom, label.getLineLevel(), getBounds().top, mLinesPaint);
			
			// Every label gets a grid line, but only every labels_offset-th label gets its text.
			if (i % labels_offset == 0)
				label.drawLabels(canvas, label.getLevel(), hor_axis_y_pos + rowPosition * (margin + label_height), label_height, margin, mHorizontalAxisLabelsPaint);
		}

		canvas.restore();
	}
	
	protected float getHorizontalLabelPosition(float height, float margin)
	{
		// Text is drawn on its baseline, so adding one line height puts the first row fully below
		// the plot bottom plus a margin.
		return getBounds().bottom + margin + height;
	}
	
	/**
	 * Moves an existing time label and its grid line to x_level and returns the space it needs:
	 * its widest measured line plus a margin on each side.
	 */
	protected float addHorAxisLabel(String label, float x_level, float axis_scale)
	{
		AxisLabel axis_label = getHorizontalLabel(label);
		axis_label.setLevel(x_level);
		axis_label.setLineLevel(x_level);
		float hor_margin = getInt(Axis.HORIZONTAL_MARGIN);


		return axis_label.getMeasuredMaxWidth() + hor_margin * 2;
	}
	
	@Override
	public void onChartUpdate()
	{
		super.onChartUpdate();

		mVerticalAxisLabelsPaint = createVerticalAxisLabelsPaint();
		mHorizontalAxisLabelsPaint = createHorizontalAxisLabelsPaint();
		mLinesPaint = createLinesPaint();
		
		mVerticalAxisLabels = new ArrayList<AxisLabel>();
		mHorizontalAxisLabels = new LinkedHashMap<String, AxisLabel>();
		
		// The horizontal bounds are narrowed first because the per-time label width is derived
		// from the narrowed width.
		float verticalAxisMaxLabelWidth = getVerticalAxisMaxWidth();
		changeHorizontalChartBoundsByLabbelsOffset(verticalAxisMaxLabelWidth);
		
		float singleLineHeight = getLabelSize("8888").height();
		// The tallest wrapped time label times the rows in use sets how far the bottom rises; rows
		// are capped by the full time count, so a few times reserve no empty rows.
		float maxTextHeight = createHorizontalLabels(singleLineHeight);
		changeVerticalChartBoundsByLabbelsOffset(singleLineHeight, 
				maxTextHeight * (isMultiLineEnable() ? Math.min(getInt(Axis.Hor.MULTI_LINE_SIZE), getFullTimeSize()) : 1));
		
		// Built last because the value labels' y positions come from the bounds as changed above.
		createVerticalAxisLabels();
	}
	
	private int getVerticalAxisIntervalSize()
	{
		// Number of intervals between value labels, one less than the label count unless a min-max
		// corrector supplies it; a count of 5 gives 4 intervals, with labels at positions 0, 0.25,
		// 0.5, 0.75 and 1.
		return getSeriesCollection().getSeriesMinMaxCorrector() == null
                ? getInt(Axis.Vert.LABEL_COUNT) - 1 
                : getSeriesCollection().getSeriesMinMaxCorrector().getIntervalSize();
	}
	
	public float getVerticalAxisMaxWidth()
	{
        ValuesRange range = getValuesRange();
        float size = getVerticalAxisIntervalSize();
		float max_label_width = Float.MIN_VALUE;
		
		for (float i = 0; i <= size; ++i)
		{
			float position = i / size;
			double value = range.interpolate(position);
			String s_value = formatValue(value);
			Rect sz_label = getLabelSize(s_value);
			max_label_width = Math.max(sz_label.width(), max_label_width);
		}
		
		// The title is drawn rotated, so its wrapped height adds to the width the axis takes.
		return max_label_width + getVerticalAxisTitleWidth();
	}
	
	private float getVerticalAxisTitleWidth()
	{
		float title_height = 0;
		int margin = getInt(Axis.HORIZONTAL_MARGIN);
		String vertical_axis_title = getString(Axis.Vert.TITLE);
		
		if (!TextUtils.isEmpty(vertical_axis_title))
		{
			// Wraps the title to the plot height minus two margins, which is the length it has
			// once rotated.
			AxisLabel title = AxisLabel.create(vertical_axis_title, getBounds().height() - margin * 2f, mVerticalAxisLabelsPaint, this);
			title_height = title.getHeight(getLabelSize(vertical_axis_title).height(), margin);
		}
		
		return title_height;
	}
	
	protected void createVerticalAxisLabels()
	{
        ValuesRange range = getValuesRange();
        float size = getVerticalAxisIntervalSize();
		// The reference level is the largest value when all are negative (range.getMin(), the
		// top), the smallest when all are positive (range.getMax(), the bottom), otherwise 0.
		double nullValue = range.getMin() < 0.0 ? range.getMin() : 
			range.getMax() > 0 ? range.getMax() : 0;
		// The exterpolate result is used like position below, as a fraction of the plot height
		// counted from the top.
		float nullLevel = (float)(getBounds().top + range.exterpolate(nullValue) * getBounds().height());
		boolean wasNull = false;
			
		for (float i = 0; i <= size; ++i)
		{
			float position = i / size;
			double value = range.interpolate(position);
			
			// Exact comparison: no extra line is added only when some label's value equals the
			// reference level exactly.
			if (value == nullValue)
				wasNull = true;
			
			String s_value = formatValue(value);
			// Position 0 is the plot top, so the first label shows range.interpolate(0).
			float y_pos = getBounds().top + getBounds().height() * position;
			
			Rect sz_label = getLabelSize(s_value);
			// The text sits half a text height below its line level, so it is centered on its grid
			// line.
			mVerticalAxisLabels.add(AxisLabel.create(s_value, sz_label.height() / 2 + y_pos, y_pos));
		}
		
		// This textless label adds a grid line at the reference level, when lines are enabled,
		// even if no label falls on it.
		if (!wasNull)
			mVerticalAxisLabels.add(AxisLabel.create("", nullLevel, nullLevel));
		
		int margin = getInt(Axis.HORIZONTAL_MARGIN);
		String vertical_axis_title = getString(Axis.Vert.TITLE);
		
		if (!TextUtils.isEmpty(vertical_axis_title))
			mVerticalAxisTitle = AxisLabel.create(vertical_axis_title, getBounds().height() - margin * 2f, mVerticalAxisLabelsPaint, this);
	}
	
	public String formatValue(double value)
	{
		// Check if there is a custom format implementation
		if (mAxisLabelFormat != null)
        {
            // A custom format that returns null for a value falls back to the default format
            // below.
            String s = mAxisLabelFormat.format(value);
            if (s != null) {
                return s;
            }
        }

		// If there is no format implementation, then use default one
		NumberFormat nf = NumberFormat.getInstance();
		// One fraction digit exactly: 12 gives 12.0 and 3.14159 gives 3.1 in an English locale.
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);

		return nf.format(value);
	}
	
	protected boolean containHorizontalLabel(String label)
	{
		return mHorizontalAxisLabels.containsKey(label);
	}
	
	protected void addHorizontalLabel(String text, AxisLabel axisLabel)
	{
		mHorizontalAxisLabels.put(text, axisLabel);
	}
	
	protected AxisLabel getHorizontalLabel(String text)
	{
		return mHorizontalAxisLabels.get(text);
	}
	
	protected void setHorizontalLabelsOffset(float labelsWidth, float maxWidth)
	{
		// Finds the smallest step n from 1 upward with labelsWidth / n not above maxWidth; with
		// 900 and 400, n = 2 gives 450 and fails, and n = 3 gives 300, so every third label is
		// drawn.
		int labelsOffset = 1;
		float currentWidth = labelsWidth;

		while(currentWidth > maxWidth)
		{
			++labelsOffset;
			currentWidth = labelsWidth / labelsOffset;
		}

		set(Axis.Hor.LABELS_OFFSET, labelsOffset);
	}
	
	protected Rect getLabelSize(String label)
	{
		Rect rect = new Rect();
		// Measures with the value label paint, so the paints must already be built by
		// onChartUpdate.
		mVerticalAxisLabelsPaint.getTextBounds(label, 0, label.length(), rect);
		return rect;
	}
	
	public Paint getAxisLabelsPaint()
	{
		return mVerticalAxisLabelsPaint;
	}

	protected void changeHorizontalChartBoundsByLabbelsOffset(float verticalAxisMaxLabelWidth)
	{
		float margin = getInt(Axis.HORIZONTAL_MARGIN);
		
		// The left edge moves past the widest value label plus a margin on each side, and the
		// right edge gives up one margin.
		float offset = verticalAxisMaxLabelWidth + margin * 2;
		getBounds().left += offset;
		getBounds().right -= margin;
	}
	
	private float createHorizontalLabels(float textHeight)
	{
		float vert_margin = getInt(Axis.VERTICAL_MARGIN);
		float hor_margin = getInt(Axis.HORIZONTAL_MARGIN);
		
		float data_offset = getInt(DATA_OFFSET);
		float max_width = getBounds().width() - data_offset * 2;
		int times_size = getTimeSize();
		// Plot width 1000, data offset 20, 8 times and margin 5 give 960 / 8 - 10 = 110 to wrap
		// each label into.
		float time_width = max_width / times_size - hor_margin * 2;
		
		float max_height = 0;
		
		for (String time : getSeriesCollection().getTimes())
		{
			// Repeated time strings share the first label made for them.
			if (!containHorizontalLabel(time))
			{
				AxisLabel label = AxisLabel.create(time, time_width, getAxisLabelsPaint(), this);
				max_height = Math.max(max_height, label.getHeight(textHeight, vert_margin));
				addHorizontalLabel(time, label);
			}
		}
		
		return max_height;
	}
	
	protected void changeVerticalChartBoundsByLabbelsOffset(float textHeight, float max_height)
	{
		float vert_margin = getInt(Axis.VERTICAL_MARGIN);
		
		// The top gives up one line and two margins, except when the scrollbar is enabled and the
		// slider position is 0.
		if (!isScrollBarEnable() || getInt(ChartAttr.Slider.POSITION) != 0)
			getBounds().top += 2 * vert_margin + textHeight;
		
		getBounds().bottom -= max_height;
	}
	
	protected void updateHorizontalLabels()
	{
		float margin = getInt(Axis.HORIZONTAL_MARGIN);
		float offset = getInt(DATA_OFFSET) * 2;
		float startPosition = getBounds().left + getInt(DATA_OFFSET);
		float labelsWidth = 0;
		
		// The width of all times at the current scale, without the data offset on both sides.
		float scaledWidth = (getBounds().width() - offset) * getCurrentScale();

		float newTimeWidth = (scaledWidth / (float)getFullTimeSize());
		if(isMultiLineEnable())
		{
			int row_size = getInt(Axis.Hor.MULTI_LINE_SIZE);
			// With N rows a label recurs only every N slots, so it may span N slot widths.
			newTimeWidth *= (float)row_size;
		}
		
		
		for (String time : getSeriesCollection().getTimes())
		{
			AxisLabel label = getHorizontalLabel(time);
			float labelWidth = label.scale(getScale(), startPosition, newTimeWidth - margin, getAxisLabelsPaint());
			labelsWidth += labelWidth + margin;
		}
		
		if (getBoolean(Column.LABEL_ENABLE))
		{

		}
		
		// The summed width, measured against the scaled width, decides how many labels are
		// skipped.
		if (getBoolean(Axis.Hor.REDUCE_LABELS))
			setHorizontalLabelsOffset(labelsWidth + margin, scaledWidth + offset);
	}

	private float getCurrentScale()
	{
		// The ratio of full to visible times: 100 times with 20 visible gives 5.
		float timeScale = (float)getFullTimeSize() / getTimeSize();
		if(isScaleEnable())
		{
			// Если включен скролл, то изначальный масштаб считается равным длине видимой области
            // Иначе, берется текущий масштаб, заданный пользователем
			if (isScrollEnable())
				timeScale *= getScale();
			else
				timeScale = getScale();
		}
		return timeScale;
	}
	
	protected Paint createVerticalAxisLabelsPaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getInt(Axis.LABEL_COLOR));
		paint.setTextSize(getInt(Axis.LABEL_SIZE));
		paint.setTextAlign(Paint.Align.RIGHT);
		
		if(mTypeface != null)
			paint.setTypeface(mTypeface);
		
		return paint;
	}
	
	protected Paint createHorizontalAxisLabelsPaint()
	{
		// The same color, size and typeface as the value labels, but centered on its x.
		Paint paint = createVerticalAxisLabelsPaint();

		paint.setTextAlign(Paint.Align.CENTER);
		if(mTypeface != null)
			paint.setTypeface(mTypeface);
		
		return paint;
	}

	@Override
	public void setTypeface(Typeface typeface)
	{
		super.setTypeface(typeface);
		// Applies the typeface to the existing paints, so the next draw uses it without a chart
		// update.
		if(typeface != null)
		{
			if(mHorizontalAxisLabelsPaint != null)
				mHorizontalAxisLabelsPaint.setTypeface(typeface);
			if(mVerticalAxisLabelsPaint != null)
				mVerticalAxisLabelsPaint.setTypeface(typeface);
		}
	}
	
	protected Paint createLinesPaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getInt(Axis.LINE_COLOR));
		paint.setStrokeWidth(getInt(Axis.LINE_WIDTH));
		return paint;
	}
	
	private boolean isMultiLineEnable()
	{
        // A row count of 1 or less means a single line even with the flag on.
        return getBoolean(Axis.Hor.MULTI_LINE_ENABLE) && getInt(Axis.Hor.MULTI_LINE_SIZE) > 1;
    }

	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.BaseChartEngine#onSaveInstanceState(android.os.Parcelable)
	 */
	@Override
	public Bundle onSaveInstanceState(Parcelable state) {
		Bundle bundle = super.onSaveInstanceState(state);
		// A left position of 0 saves an infinite or NaN ratio, and restoreLeftPosition ignores
		// such a ratio.
		bundle.putFloat("savedPositionOffset", getMaxLeftPosition() / getLeftPosition());
		
		return bundle;
	}

	/**
	 * Call this method when engine state changing on chart update time. Value based on scroll bar position;
	 */
	protected void saveLeftPosition() {
		// A ratio, rather than the raw position, still fits after the maximum left position
		// changes.
		Float savedValue = getMaxLeftPosition() / getLeftPosition();

		if (!savedValue.isNaN() && !savedValue.isInfinite()) {
			mSavedScrollPositionOffset = savedValue;
		}
	}
	
	/**
	 * Sets the left position from the ratio that saveLeftPosition or a restored state kept.
	 */
	protected void restoreLeftPosition() {
		if (mSavedScrollPositionOffset != null && !mSavedScrollPositionOffset.isNaN()
			&& !mSavedScrollPositionOffset.isInfinite() && mSavedScrollPositionOffset != 0) {
			// A ratio of 4 saved at max 1000 and left 250 gives left 500 once the max becomes
			// 2000, the same relative place.
			setLeftPosition(getMaxLeftPosition() / mSavedScrollPositionOffset);
		}
	}

	/* (non-Javadoc)
	 * @see com.allario.libs.canvaschart.engine.BaseChartEngine#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Bundle.getFloat returns 0 for a missing key, and restore ignores a 0 ratio.
		mSavedScrollPositionOffset = savedState.getFloat("savedPositionOffset");
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		// The saved ratio is cleared afterwards so that a later restoreLeftPosition does not undo
		// where the user scrolled.
		super.onTouchEvent(event);
		
		//For correct user interaction.
		mSavedScrollPositionOffset = null;
		
	}
}
