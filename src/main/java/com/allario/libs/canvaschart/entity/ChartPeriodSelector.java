/*
 * Lets the user pick a time period on a chart using two draggable handles, both drawn from one
 * Drawable, and shades the work area outside them. Touch handling runs in three steps: onDown
 * grabs a handle or the span between them, onScroll moves what was grabbed within clamped limits,
 * and onUp reports the new period and releases the grab. Each handle position is its left-edge x
 * in pixels. The TimeFinder converts each handle's center to and from a time string. The period
 * can be saved as a PeriodState holding fractional positions plus times, and passed back into the
 * constructor to restore it.
 */
package com.allario.libs.canvaschart.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;

import com.allario.libs.canvaschart.attrs.ChartAttrContainer;
import com.allario.libs.canvaschart.util.PeriodState;

public class ChartPeriodSelector extends ChartAttrContainer {
	public static final String SAVED_STATE = "period_state";
	private ChartSlider leftSlider;
	private ChartSlider rightSlider;

	private Rect workArea;
	private Drawable drawable;
	private Paint emptyAreaPaint;
	private Rect drawableSize;
	private PeriodListener periodListener;
	private TimeFinder timeFinder;
	/**
	 * True while a touch that began strictly between the two handles is in progress; set in onDown
	 * and cleared in onUp.
	 */
	private boolean isMiddleSelected;

	public ChartPeriodSelector(ChartAttrContainer container, Rect workArea, Drawable drawable,
			PeriodState periodState, TimeFinder finder, PeriodListener listener) {
		super(container);

		this.workArea = workArea;
		this.drawable = drawable;
		this.timeFinder = finder;
		this.periodListener = listener;

		// Copy of the drawable's bounds; its width is the handle width used in every clamp and
		// center calculation.
		this.drawableSize = getDrawableSize();

		createSliders(periodState);
		// Fills in both handles' time strings so getCurrentState has times before any drag
		// happens.
		onBothSliderPositionChange();

		emptyAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		emptyAreaPaint.setStyle(Paint.Style.FILL);
		emptyAreaPaint.setColor(getInt("disabled_period_color"));
	}

	private void createSliders(PeriodState periodState) {
		float left;

		// A null state puts the handles at the two ends of the work area. A string-based state
		// asks the TimeFinder for the time's x and subtracts half the handle width, so the
		// handle's center rather than its left edge lands on it. Otherwise the stored fraction is
		// multiplied by the work area width, the inverse of getCurrentState.
		if (periodState == null) {
			left = workArea.left;
		}
		else {
			if (periodState.isByString()) {
				left = timeFinder.findLeftFloat(periodState.getStartTime()) - drawableSize.width() / 2;
			}
			else {
				left = workArea.width() * periodState.getLeft();
			}
		}

		float right;

		if (periodState == null) {
			right = workArea.right - drawableSize.width();
		}
		else {
			if (periodState.isByString()) {
				right = timeFinder.findRightFloat(periodState.getEndTime()) - drawableSize.width() / 2;
			}
			else {
				right = workArea.width() * periodState.getRight();
			}
		}

		leftSlider = new ChartSlider(left, drawableSize);
		rightSlider = new ChartSlider(right, drawableSize);
		// Clamps the restored positions into the work area.
		updateBounds();
	}

	/**
	 * Keeps the left handle from starting before workArea.left and the right handle's right edge
	 * from passing workArea.right; it does not keep the handles apart from each other.
	 */
	private void updateBounds() {
		float width = drawableSize.width();
		float left = leftSlider.getPosition();
		float right = left + width;

		if (left < workArea.left) {
			leftSlider.setPosition(workArea.left);
		}
		if ((right = rightSlider.getPosition() + width) > workArea.right) {
			rightSlider.setPosition(workArea.right - width);
		}
	}

	// Sauvegarde l'état du composant
	public void onSaveInstanceState(Bundle state) {
		state.putSerializable(SAVED_STATE, getCurrentState());
	}

	public PeriodState getCurrentState() {
		// Positions are stored as fractions of the work area width, e.g. a left edge at 150 in an
		// area 600 wide gives 0.25.
		return new PeriodState(leftSlider.getPosition() / workArea.width(), rightSlider.getPosition() / workArea.width(),
				leftSlider.getCurrentTime(), rightSlider.getCurrentTime());
	}

	public void draw(Canvas canvas) {
		Rect rect;
		// Shades from the work area's left edge to the left handle's center, and below from the
		// right handle's center to the right edge. Each shade is drawn before its handle so the
		// handle paints over it.
		rect = new Rect(workArea.left, workArea.top, (int) leftSlider.getCenter(), workArea.bottom);
		canvas.drawRect(rect, emptyAreaPaint);

		drawSlider(canvas, leftSlider);

		rect = new Rect((int) rightSlider.getCenter(), workArea.top, workArea.right, workArea.bottom);
		canvas.drawRect(rect, emptyAreaPaint);

		drawSlider(canvas, rightSlider);
	}

	private void drawSlider(Canvas canvas, ChartSlider slider) {
		// The drawable keeps its own bounds; translating by the handle position moves it, and
		// save/restore stops the shift from affecting later drawing.
		canvas.save();
		canvas.translate(slider.getPosition(), 0);
		drawable.draw(canvas);
		canvas.restore();
	}

	public void onDown(MotionEvent event) {
		// The left handle is tested first and the right one only if it misses, so overlapping
		// handles pick the left. The span is checked only when neither handle is hit.
		if (!leftSlider.setSelected(event) && !rightSlider.setSelected(event)) {
			isMiddleSelected = isMiddleSelected(event);
		}
	}

	private boolean isMiddleSelected(MotionEvent event) {
		float width = drawableSize.width();

		return event.getX() > leftSlider.getPosition() + width && event.getX() < rightSlider.getPosition();
	}

	public void onUp(MotionEvent event) {
		// The listener hears only about gestures that grabbed something, and every selection is
		// cleared afterwards whether or not a listener is set.
		if (leftSlider.isSelected() || rightSlider.isSelected() || isMiddleSelected) {
			if (periodListener != null) {
				periodListener.onChange(getCurrentState());
			}
		}

		leftSlider.setSelected(false);
		rightSlider.setSelected(false);
		isMiddleSelected = false;
	}

	public boolean onScroll(float distance) {
		boolean isChagned = false;

		// The new position is the current one minus the distance, clamped by the helpers. The left
		// handle takes priority over the right, and true is returned only when something moved.
		if (leftSlider.isSelected()) {
			float position = getLeftSliderPosition(distance);

			if (position != leftSlider.getPosition()) {
				leftSlider.setPosition(position);
				isChagned = true;

				onLeftSliderPositionChange();
			}
		}
		else if (rightSlider.isSelected()) {
			float position = getRightSliderPosition(distance);

			if (position != rightSlider.getPosition()) {
				rightSlider.setPosition(position);
				isChagned = true;

				onRightSliderPositionChange();
			}
		}
		else if (isMiddleSelected) {
			float leftPosition = getLeftSliderPosition(distance);
			float rightPosition = getRightSliderPosition(distance);

			boolean isLeftChanged = leftPosition != leftSlider.getPosition();
			boolean isRightChanged = rightPosition != rightSlider.getPosition();

			// The span moves only if both handles can move, so when one is pinned against a limit
			// the whole window stays put and keeps its width. For example, with the left handle at
			// workArea.left, a further drag left changes nothing.
			if (isLeftChanged && isRightChanged) {
				leftSlider.setPosition(leftPosition);
				rightSlider.setPosition(rightPosition);

				isChagned = true;

				onBothSliderPositionChange();
			}
		}

		return isChagned;
	}

	/**
	 * Clamps between workArea.left and the right handle's left edge minus one handle width.
	 * Example: width 40, right handle at 300, left at 250 and offset -30 give 280, whose right
	 * edge 320 passes 300, so 260 is returned.
	 */
	private float getLeftSliderPosition(float offset) {
		float position = leftSlider.getPosition() - offset;

		float width = drawableSize.width();
		float left = position;
		float right = left + width;

		if (left < workArea.left) {
			position = workArea.left;
		}
		else if (right > rightSlider.getLeft()) {
			position = rightSlider.getLeft() - width;
		}

		return position;
	}

	/**
	 * Mirror of the left clamp: the right edge may not pass workArea.right, and the left edge may
	 * not go before the left handle's right edge.
	 */
	private float getRightSliderPosition(float offset) {
		float position = rightSlider.getPosition() - offset;

		float width = drawableSize.width();
		float left = position;
		float right = left + width;

		if (right > workArea.right) {
			position = workArea.right - width;
		}
		else if (left < leftSlider.getRight()) {
			position = leftSlider.getRight();
		}

		return position;
	}

	private Rect getDrawableSize() {
		return new Rect(drawable.getBounds());
	}

	/**
	 * Time strings are looked up from the handle center, matching the half-width offset used when
	 * restoring from strings.
	 */
	private void onLeftSliderPositionChange() {
		leftSlider.setCurrentTime(timeFinder.findLeftTime(leftSlider.getCenter()));
	}

	private void onRightSliderPositionChange() {
		rightSlider.setCurrentTime(timeFinder.findRightTime(rightSlider.getCenter()));
	}

	private void onBothSliderPositionChange() {
		leftSlider.setCurrentTime(timeFinder.findLeftTime(leftSlider.getCenter()));
		rightSlider.setCurrentTime(timeFinder.findRightTime(rightSlider.getCenter()));
	}

	public interface PeriodableEngine {
		PeriodState getCurrentPeriod();

		void setCurrentPeriod(PeriodState periodState);

		void setPeriodListener(PeriodListener listener);
	}

	public interface PeriodListener {
		void onChange(PeriodState periodState);
	}

	/**
	 * Converts between the x positions of handle centers and time strings, with separate lookups
	 * for the start and end handles.
	 */
	public interface TimeFinder {
		String findLeftTime(float position);

		String findRightTime(float position);

		float findLeftFloat(String time);

		float findRightFloat(String time);
	}
}
