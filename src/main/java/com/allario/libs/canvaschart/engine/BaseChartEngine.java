/*
 * Holds the shared state of a canvas chart (series collection, drawing bounds, horizontal scroll
 * position and zoom scale) and turns touch gestures into changes of that state. Gestures reach the
 * engine through the ChartTouchEventDetector built with the engine as its listener. The on*
 * callbacks move mLeftPosition, always clamped to [0, mMaxLeftPosition], and invalidate the view,
 * while the Flinger animates flings by posting itself to the view. setView and setBounds must come
 * before onChartUpdate, draw or setSeriesCollection, since those read the view and bounds.
 * onChartUpdate resets scrolling and reserves room for the slider, which draw then builds lazily
 * from the shrunk bounds.
 */
package com.allario.libs.canvaschart.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.allario.libs.canvaschart.attrs.ChartAttrContainer;
import com.allario.libs.canvaschart.entity.ChartHint;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.ChartSerie;
import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.allario.libs.canvaschart.util.ChartTouchEventDetector;
import com.allario.libs.canvaschart.util.ChartTouchEventListener;
import com.allario.libs.canvaschart.util.ColorUtil;
import com.allario.libs.canvaschart.view.ChartView;

import java.util.List;

/**
 * Settings are read by key through the inherited getInt, getFloat, getBoolean and getDouble.
 * mMaxLeftPosition starts at zero, so scrolling stays pinned at 0 until setMaxLeftPosition is
 * called.
 */
public abstract class BaseChartEngine extends ChartAttrContainer implements
		ChartTouchEventListener {

	/**
	 * Receiver set through setPointClickListener and kept in a protected field for subclasses.
	 */
	public interface PointClickListener {
		public void onPointSelect(List<ChartPoint> points, float cursorX,
				float cursorY);

		public void onEmptyClick();
	}

	protected PointClickListener mPointClickListener;

	protected Typeface mTypeface;

	// текущая позиция смещения
	private float mLeftPosition = .0f;

	// максимально допустимая позиция смещения
	private float mMaxLeftPosition = .0f;

	// текущее значение scale
	private float mScale = 1f;

	// максимально допустимое значение scale
	private float mMaxScale = 5f;

	private Context mContext;

	// обёртка для series
	private SeriesCollection mSeriesCollection;

	// главное view
	private ChartView mChartView = null;

	private ChartHint mChartHint;

	private ChartTouchEventDetector mChartTouchEventDetector;

	/**
	 * Null until the first draw with the scroll bar enabled, and reset by onChartUpdate so that it
	 * is rebuilt against the current bounds; while it is null, touch handling skips slider
	 * selection.
	 */
	private ChartSlider mChartSlider = null;

	// параметры отрисовки чарта
	private Rect mBounds;

	// параметры конфигурации
	private Rect mInitBounds;

	private Flinger mAxisFlingRunnable = null;
	private View mSavedLegendLaout = null;

	/**
	 * Neither the view nor the bounds exist yet, so anything that invalidates or measures must
	 * wait for setView and setBounds.
	 */
	public BaseChartEngine(Context context) {
		super(null);
		mContext = context;
		mSeriesCollection = new SeriesCollection();
		mAxisFlingRunnable = new Flinger(context);
		mChartHint = new ChartHint(context, this);
		mChartTouchEventDetector = new ChartTouchEventDetector(context, this);
	}

	public void setPointClickListener(PointClickListener listener) {
		mPointClickListener = listener;
	}

	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
	}

	public Typeface getTypeface() {
		return mTypeface;
	}

	public ChartHint getChartHint() {
		return mChartHint;
	}

	public SeriesCollection getSeriesCollection() {
		return mSeriesCollection;
	}

	/**
	 * Passes the "max_series_value" key together with the collection's own maximum to getDouble;
	 * getMinSeriesValue does the same with the minimum.
	 */
	protected double getMaxSeriesValue() {
		return getDouble("max_series_value", getSeriesCollection()
				.getMaxValue());
	}

	protected double getMinSeriesValue() {
		return getDouble("min_series_value", getSeriesCollection()
				.getMinValue());
	}

	protected ValuesRange getValuesRange() {
		// Passed as (max, min) on purpose: the range runs from the plot's top, so its getMin() is
		// the largest series value (at position 0) and its getMax() the smallest.
		return new ValuesRange(getMinSeriesValue(), getMaxSeriesValue());
	}

	/**
	 * Needs setView first, because it calls requestLayout and invalidate on the view.
	 */
	public void setSeriesCollection(SeriesCollection seriesCollection) {
		mSeriesCollection = seriesCollection;
		getView().requestLayout();
		getView().invalidate();
	}

	public void setView(ChartView chartView) {
		this.mChartView = chartView;
	}

	/**
	 * Задаём границы области отрисовки чарта
	 * 
	 * @param bounds
	 */
	public void setBounds(Rect bounds) {
		// mBounds keeps the caller's own Rect, which addSliderSpace later changes in place, while
		// mInitBounds is a copy that keeps the original edges for slider placement and
		// getChartWidth.
		this.mBounds = bounds;
		mInitBounds = new Rect(bounds);
	}

	public Context getContext() {
		return this.mContext;
	}

	public ChartView getView() {
		return this.mChartView;
	}

	/**
	 * выдаём размер области отрисовки
	 * 
	 * @return
	 */
	public Rect getBounds() {
		return this.mBounds;
	}

	/**
	 * выдаём размер области отрисовки из конфигурации
	 * 
	 * @return
	 */
	public Rect getInitBounds() {
		return this.mInitBounds;
	}

	/**
	 * количество столбцов на весь канвас не с учётом scale
	 */
	protected int getFullTimeSize() {
		return getSeriesCollection().getTimes().size();
	}

	/**
	 * количество столбцов на видимой части канваса не с учётом scale
	 */
	protected int getTimeSize() {
		// With 50 times, scrolling on and "scroll_visible_size" 20, this returns 20. With -1 (no
		// limit) or scrolling off, it returns 50.
		int full_time_size = getFullTimeSize();

		if (isScrollEnable()) {
			int visible_scroll_size = getInt("scroll_visible_size");
			if (visible_scroll_size != -1) {
				full_time_size = Math.min(full_time_size, visible_scroll_size);
			}
		}
		return full_time_size;
	}

	/**
	 * The base class only paints the slider. Subclasses draw the chart itself.
	 */
	public void draw(Canvas canvas) {
		if (isScrollBarEnable()) {
			if (mChartSlider == null) {
				mChartSlider = new ChartSlider();
			}
			mChartSlider.draw(canvas);
		}
	}

	/**
	 * The order matters here: the slider is dropped before addSliderSpace shrinks the bounds, so
	 * the next draw builds it from the reduced rectangle. The bounds shrink again on every call.
	 */
	public void onChartUpdate() {
		// обнуляем позицию смещения
		mLeftPosition = 0f;
		mChartSlider = null;

		// задаётся не максимальное значение,
		// а множитель, от которого вычисляется максимальное значение
		mMaxScale = Math.max(1, getTimeSize()
				* getFloat("scrale_max_factor"));
		mScale = Math.min(mMaxScale, Math.max(1, mScale));

		addSliderSpace();

	}

	/**
	 * In scroll mode the bar appears only when a visible size is set and is smaller than the
	 * number of times. Otherwise it follows isScaleEnable.
	 */
	protected boolean isScrollBarEnable() {
		boolean res = false;
		if (isScrollEnable()) {
			int size = getInt("scroll_visible_size");
			res = size != -1 && size < mSeriesCollection.getTimes().size();
		} else {
			res = isScaleEnable();
		}
		return res;
	}

	protected boolean isScrollEnable() {
		return getBoolean("scroll_enable");
	}

	/**
	 * Top placement reserves three slider heights above the plot, and bottom placement reserves
	 * one height below it.
	 */
	private void addSliderSpace() {
		if (isScrollBarEnable()) {
			if (getInt("hor_scroll_slider_position") == 0) {
				getBounds().top += getInt("hor_scroll_slider_height") * 3;
			} else {
				getBounds().bottom -= getInt("hor_scroll_slider_height");
			}
		}
	}

	public boolean isScaleEnable() {
		return getBoolean("scrale_enable")
				&& getInt("scale_visible_size") < mSeriesCollection.getTimes()
						.size();
	}

	/**
	 * A tap only stops a running fling.
	 */
	public void onSingleTap(MotionEvent e) {
		if (isScrollBarEnable()) {
			mAxisFlingRunnable.forceFinished();
		}
	}

	/**
	 * A drag on the grabbed slider is turned into a content distance with the opposite sign, so
	 * the content moves as the thumb does. Width 400 and maximum position 800 scale a drag of -10
	 * into +30.
	 */
	public void onScroll(float distanceX) {
		if (isSliderSelected()) {
			distanceX = mChartSlider.computeOffset(distanceX);
		}
		if (isScrollBarEnable()) {
			mAxisFlingRunnable.forceFinished();
			scrollBy(distanceX);
			getView().invalidate();
		}
	}

	/**
	 * The fling starts from the current position with bounds [0, mMaxLeftPosition]. The velocity
	 * is negated while the slider is held.
	 */
	public void onFling(float velocityX) {
		if (isScrollBarEnable()) {
			mAxisFlingRunnable.forceFinished();
			mAxisFlingRunnable.start(mLeftPosition,
					isSliderSelected() ? -velocityX : velocityX,
					mMaxLeftPosition);
		}
	}

	/**
	 * Clamped to [1, mMaxScale]: scale 4 times factor 2 with a maximum of 5 gives 5.
	 */
	public void onScale(float scaleFactor, float focusX) {
		mScale *= scaleFactor;
		mScale = Math.min(mMaxScale, Math.max(1, mScale));
	}

	public float getScale() {
		return mScale;
	}

	/**
	 * Pressing stops any fling. The slider is grabbed only if the touch lands inside the enlarged
	 * touch area from its last draw.
	 */
	public void onDown(MotionEvent e) {
		if (!mAxisFlingRunnable.isFinished()) {
			mAxisFlingRunnable.forceFinished();
		}

		if (mChartSlider != null) {
			mChartSlider.setSelected(e);
			getView().invalidate();
		}
	}

	public void onUp(MotionEvent e) {
		if (mChartSlider != null) {
			mChartSlider.setSelected(false);
			getView().invalidate();
		}
	}

	/**
	 * With a maximum of 800, position 790 plus 30 gives 800, and a dx of -900 gives 0.
	 */
	protected void scrollBy(float dx) {
		mLeftPosition += dx;
		mLeftPosition = Math.max(0, Math.min(mLeftPosition, mMaxLeftPosition));
	}

	public void setLeftPosition(float pos) {
		mLeftPosition = pos;
		mLeftPosition = Math.max(0, Math.min(mLeftPosition, mMaxLeftPosition));
	}

	public void onTouchEvent(MotionEvent event) {
		mChartTouchEventDetector.onTouchEvent(event);
	}

	private boolean isSliderSelected() {
		return mChartSlider == null ? false : mChartSlider.isSelected();
	}

	/**
	 * The background rectangle is fixed at construction, while the thumb and its touch area are
	 * recomputed on every draw.
	 */
	class ChartSlider {
		// прямоугольная область, по которой можно тащить слайдер
		private RectF sliderBounds;

		// прямоугольная область, на которую можно нажать
		private RectF touchSliderBounds;

		// прямоугольный фон слайдера
		private RectF backgroundBounds;

		private boolean isSelected = false;

		private Paint paint;

		public ChartSlider() {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(getInt("axis_line_color"));
			paint.setStrokeWidth(getInt("axis_line_width"));

			float height = getInt("hor_scroll_slider_height");

			boolean onTop = true;
			if (getInt("hor_scroll_slider_position") == 0) { // top
				onTop = true;
			} else {
				onTop = false;
			}

			// Top placement with bounds.top already raised to 30 and a height of 10 gives a
			// background from 10 to 20. Bottom placement with an initial bottom of 500 gives 480
			// to 490.
			backgroundBounds = new RectF(getBounds().left, onTop ? getBounds().top
					- height * 2 : getInitBounds().bottom - height * 2,
					getBounds().right, onTop ? getBounds().top - height
							: getInitBounds().bottom - height);
		}

		/**
		 * The thumb's share of the track equals the visible width over the total content width.
		 * Width 400 and maximum position 800 give a ratio of 1/3 and a thumb 133.3 wide, which
		 * reaches 400 at position 800.
		 */
		public void draw(Canvas canvas) {
			float corner_radius = getInt("hor_scroll_slider_corner_radius");

			float all_width = mMaxLeftPosition + getBounds().width();

			float offset = getBounds().width() / all_width;

			float width = getBounds().width() * offset;

			// фон
			paint.setColor(getInt("axis_line_color"));
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRoundRect(backgroundBounds, corner_radius, corner_radius,
					paint);

			// ползунок
			paint.setColor(isSelected ? ColorUtil.getHSVColor(
					getInt("axis_line_color"), .5f) : getInt("axis_line_color"));
			paint.setStyle(Paint.Style.FILL);

			sliderBounds = new RectF(backgroundBounds.left
					+ mLeftPosition * offset, backgroundBounds.top,
					backgroundBounds.left + mLeftPosition * offset + width,
					backgroundBounds.bottom);

			// The touch area extends one thumb height above and below the thumb, so it is three
			// times as tall as the thumb.
			touchSliderBounds = new RectF(sliderBounds);
			touchSliderBounds.top -= sliderBounds.height();
			touchSliderBounds.bottom += sliderBounds.height();

			canvas.drawRoundRect(sliderBounds, corner_radius, corner_radius,
					paint);
		}

		/**
		 * Before the first draw there is no touch area, so nothing can be grabbed.
		 */
		public void setSelected(MotionEvent e) {
			isSelected = touchSliderBounds == null ? false
					: touchSliderBounds.contains(e.getX(), e.getY());
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public boolean isSelected() {
			return this.isSelected;
		}

		/**
		 * This is the inverse of the ratio used in draw, turning a thumb drag into a content
		 * distance.
		 */
		public float computeOffset(float diff) {
			float all_width = mMaxLeftPosition + getBounds().width();
			float offset = all_width / getBounds().width();
			return -diff * offset;
		}
	}

	public float getMaxLeftPosition() {
		return mMaxLeftPosition;
	}

	/**
	 * The current position is not re-clamped here. The next scrollBy or setLeftPosition applies
	 * the new limit.
	 */
	public void setMaxLeftPosition(float maxLeftPosition) {
		this.mMaxLeftPosition = maxLeftPosition;
	}

	class ValuesRange {
		private double max;
		private double min;

		public ValuesRange(double max, double min) {
			this.max = max;
			this.min = min;
		}

		public double getMax() {
			return max;
		}

		public double getMin() {
			return min;
		}

		public double getRange() {
			return max - min;
		}

		// Interpolate a value using the given fraction.
		public double interpolate(double value) {
			return getMin() + getRange() * value;
		}

		// Find the fraction of a value over the range.
		public double exterpolate(double value) {
			return (value - getMin()) / getRange();
		}
	}

	/**
	 * time_width reduces to the padded width divided by the visible time count. Width 400 and
	 * data_offset 10 give 380, and 20 visible times give 19 per time, so 50 times make 950, plus
	 * any horizontal shrinkage of the bounds. With no times or no sections the float math gives
	 * NaN, and the int cast returns 0.
	 */
	public int getChartWidth() {
		float data_offset = getInt("data_offset");

		float max_width = getBounds().width() - 2 * data_offset;

		int section_size = getSeriesCollection().getSeries().size()
				+ (getBoolean("column_between_time_offset") ? 1 : 0);

		int times_size = getTimeSize();

		float section_width = max_width / (times_size * section_size);

		float time_width = section_width * section_size;

		return (int) (getBounds().left - getInitBounds().left
				+ (getInitBounds().right - getBounds().right) + getFullTimeSize()
				* time_width);
	}

	public float getLeftPosition() {
		return this.mLeftPosition;
	}

	/**
	 * set legend dynamic
	 * 
	 * @param layout
	 *            - layout for the legend
	 * @param resId
	 *            - layout for a single legend item
	 */
	public void createLegend(LinearLayout layout, int resId) {

		mSavedLegendLaout = layout;

		layout.removeAllViews();

		int row_size = getInt("legend_row_size");

		LinearLayout vertical_layout = new LinearLayout(mContext);

		vertical_layout.setOrientation(LinearLayout.VERTICAL);

		for (ChartSerie serie : getSeriesCollection().getSeries()) {
			int i = getSeriesCollection().getSeries().indexOf(serie);
			// The item layout's root must be a TextView or must contain android.R.id.text1.
			View v = TextView.inflate(getContext(), resId, null);

			TextView label;
			if (v instanceof TextView) {
				label = (TextView) v;
			} else {
				label = (TextView) v.findViewById(android.R.id.text1);
			}

			label.setText(serie.getName());

			// The colour swatch is a square as tall as the name's glyph bounds.
			int drawable_size = getLabelHeight(label);

			ColorDrawable drawable = new ColorDrawable(serie
					.getInt("color"));

			drawable.setBounds(0, 0, drawable_size, drawable_size);

			label.setCompoundDrawables(drawable, null, null, null);

			label.setCompoundDrawablePadding(10);

			vertical_layout.addView(v);
			if ((i + 1) % row_size == 0 || i == getSeriesCollection().getSeries().size() - 1) {
				layout.addView(vertical_layout);
				vertical_layout = new LinearLayout(mContext);
				vertical_layout.setOrientation(LinearLayout.VERTICAL);
			}
		}

	}

	/**
	 * Returns null when no legend was built or when it is hidden with GONE.
	 */
	public View getSavedLegendLaoutForExport() {
		if (mSavedLegendLaout != null
				&& mSavedLegendLaout.getVisibility() == View.GONE) {
			return null;
		}
		return mSavedLegendLaout;
	}

	private int getLabelHeight(TextView label) {
		Rect rec = new Rect();
		
		label.getPaint().getTextBounds(label.getText().toString(), 0,
				label.getText().toString().length(), rec);
		
		return rec.height();
	}

	/**
	 * Animates a fling by reposting itself to the view's queue until the Scroller finishes,
	 * applying each step through scrollBy.
	 */
	private class Flinger implements Runnable {
		private final Scroller scroller;
		private int lastScroll = 0;

		Flinger(Context context) {
			scroller = new Scroller(context);
		}

		void forceFinished() {
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
			}
		}

		boolean isFinished() {
			return scroller.isFinished();
		}

		@Override
		public void run() {
			if (!scroller.isFinished()) {
				boolean more = scroller.computeScrollOffset();
				int x = scroller.getCurrX();

				// Scroller position and chart position move in opposite directions: going from 100
				// to 150 makes diffX -50 and moves the chart left by 50.
				int diffX = lastScroll - scroller.getCurrX();
				if (diffX != 0) {
					scrollBy(diffX);
					lastScroll = x;
				}

				if (more) {
					getView().invalidate();
					getView().post(this);
				}
			}
		}

		/**
		 * Positions and velocity are truncated to int, and the Scroller keeps the fling within 0
		 * to maxScroll.
		 */
		void start(float curentScroll, float xVelocity, float maxScroll) {
			scroller.fling((int) curentScroll, 0, (int)xVelocity, 0, 0,
					(int) maxScroll, 0, 0);

			lastScroll = (int) curentScroll;
			getView().post(this);
		}
	}

	/**
	 * creates bundle with parcelable part and current scale value
	 * @param parcelable
	 * @return
	 */
	public Bundle onSaveInstanceState(Parcelable parcelable) {

		// Only the scale is stored beside the wrapped state. The scroll position is not saved.
		Bundle bundle = new Bundle();

		bundle.putParcelable("instanceState", parcelable);

		bundle.putFloat("currentScale", getScale());

		return bundle;
	}

	/**
	 *  restores scale property 
	 * @param state
	 */
	public void onRestoreInstanceState(Bundle state) {
		// The restored scale is not clamped to the current mMaxScale until onChartUpdate or
		// onScale runs.
		mScale = state.getFloat("currentScale");
	}

	public void clearState() {
		this.mLeftPosition = 0;
		this.mScale = 1;
	}
}
