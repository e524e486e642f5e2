/*
 * Breaks an axis label into lines that fit a width, up to a set line count, ending the last kept
 * line with "..." when text is cut, and draws the lines stacked. The static create methods set
 * text, limit and widths, then wrap once; scale() and update() rewrap later. Level and line level
 * are also kept as set, so scale() always starts from those values.
 */
package com.allario.libs.canvaschart.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.allario.libs.canvaschart.attrs.ChartAttrContainer;

import java.util.ArrayList;
import java.util.List;

public class AxisLabel {
	/**
	 * Replaced by a new list on every wrap, so a list taken from getResultLabelList() does not
	 * follow later rewraps.
	 */
	private List<String> mResultLabelList = new ArrayList<>();

	private float mMeasuredMaxWidth;
	private float mEntryMaxWidth;

	private float mLevel;
	private float mLineLevel;

	private int mMaxLineCount;
	private int mMinWidth;
	private String mEntryLabel;

	/**
	 * Copies kept by the setters; scale() reads these, so repeated scaling doesn't compound.
	 */
	private float mInitLevel;
	private float mInitLineLevel;

	public float getLevel() {
		return mLevel;
	}

	public void setLevel(float level) {
		mLevel = level;
		mInitLevel = level;
	}

	public float getLineLevel() {
		return mLineLevel;
	}

	public void setLineLevel(float lineLevel) {
		mLineLevel = lineLevel;
		mInitLineLevel = lineLevel;
	}

	public List<String> getResultLabelList() {
		return mResultLabelList;
	}

	public float getMeasuredMaxWidth() {
		return mMeasuredMaxWidth;
	}

	public void setEntryLabel(String entryLabel) {
		mEntryLabel = entryLabel;
	}

	public void setEntryMaxWidth(float entryMaxWidth) {
		mEntryMaxWidth = entryMaxWidth;
	}

	public void setMaxLineCount(int maxLineCount) {
		mMaxLineCount = maxLineCount;
	}

	public void setMinWdith(int minWdith) {
		mMinWidth = minWdith;
	}

	public float getHeight(float one_height, float margin) {
		// Example: 2 lines of height 12 with margin 4 give 2 * 16 + 4 = 36.
		return mResultLabelList.size() * (one_height + margin) + margin;
	}

	private void create(Paint labelPaint) {
		mResultLabelList = new ArrayList<>();
		mMeasuredMaxWidth = 0;

		// The wrap width is truncated to int, so 40.9 wraps at 40.
		float width = Math.max(mEntryMaxWidth, mMinWidth);
		StaticLayout measuringTextLayout = new StaticLayout(mEntryLabel, new TextPaint(labelPaint), (int) width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

		// A limit of 0 or less leaves the list empty.
		final float count = Math.min(measuringTextLayout.getLineCount(), mMaxLineCount);

		String dots = "...";
		for (int i = 0; i < count; i++) {
			String line = mEntryLabel.substring(measuringTextLayout.getLineStart(i), measuringTextLayout.getLineEnd(i));

			// The last shown line of a truncated label ends with dots
			if (measuringTextLayout.getLineCount() != count && i == count - 1f) {
				// The trimmed line plus dots is kept if its text bounds fit; otherwise its last
				// three characters give way to the dots, and a line of three or fewer characters
				// becomes just the dots.
				String lineWithDots = line.trim() + dots;
				float lastLineWidth = getLabelSize(lineWithDots, labelPaint).width();

				if (lastLineWidth <= width) {
					line = lineWithDots;
				}
				else if (line.length() > 3) {
					line = line.substring(0, line.length() - 3) + dots;
				}
				else {
					line = dots;
				}
			}

			// Measured after the dots are added, so the maximum matches the drawn text.
			float measuredWidth = labelPaint.measureText(line);
			mMeasuredMaxWidth = Math.max(mMeasuredMaxWidth, measuredWidth);
			mResultLabelList.add(line);
		}
	}

	private Rect getLabelSize(String label, Paint painter) {
		Rect rect = new Rect();
		painter.getTextBounds(label, 0, label.length(), rect);
		return rect;
	}

	/**
	 * Only one unwrapped line is stored, and mMeasuredMaxWidth stays at whatever it held before.
	 * A later scale() rewraps it into that one line.
	 */
	private void create(String label) {
		mResultLabelList = new ArrayList<>();
		mResultLabelList.add(label);
		mEntryLabel = label;
		mMaxLineCount = 1;
	}

	public float scale(float innerViewWidth, float padding, float newMaximumWidth, Paint labelPaint) {
		// Example: stored level 15, padding 10 and inner width 3 give (15 - 10) * 3 + 10 = 25.
		mLevel = (mInitLevel - padding) * innerViewWidth + padding;
		mLineLevel = (mInitLineLevel - padding) * innerViewWidth + padding;
		setEntryMaxWidth(newMaximumWidth);
		create(labelPaint);
		return Math.max(newMaximumWidth, mMinWidth);
	}

	public void drawLabels(Canvas canvas, float startX, float startY, float textHeight, float margin, Paint labelPainter) {
		for (int j = 0; j < mResultLabelList.size(); j++) {
			// Unlike getHeight(), no margin is added above the first line.
			canvas.drawText(mResultLabelList.get(j), startX, j * (textHeight + margin) + startY, labelPainter);
		}
	}

	public static AxisLabel create(String key, float entryMaxWidth, Paint paint, ChartAttrContainer attrs) {
		return create(key, entryMaxWidth, attrs.getInt("hor_axis_label_max_line", 2), paint, attrs);
	}

	public static AxisLabel create(String labelTitle, float entryMaxWidth, int maxLines, Paint labelPainter, ChartAttrContainer attrs) {
		AxisLabel result = new AxisLabel();
		result.setEntryLabel(labelTitle);
		result.setMaxLineCount(maxLines);

		result.setMinWdith(attrs.getInt("hor_axis_label_min_width"));
		result.setEntryMaxWidth(entryMaxWidth);

		// Everything the wrap reads must be set before this call.
		result.create(labelPainter);
		return result;
	}

	public static AxisLabel create(String label, float level, float lineLevel) {
		AxisLabel result = new AxisLabel();
		result.setLevel(level);
		result.setLineLevel(lineLevel);

		result.create(label);
		return result;
	}

	public static void update(AxisLabel aLabel, Paint labelPaint) {
		// Rewraps with the stored text, limit and width; levels are untouched.
		aLabel.create(labelPaint);
	}
}
