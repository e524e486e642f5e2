/*
 * A View that hands drawing, layout bounds, touch input and saved state to a chart engine chosen
 * by ChartType. The XML constructor reads styled attributes into a ChartAttrContainer keyed by
 * strings. It then builds the engine for the type attribute and applies the container to the
 * engine and to its hint. setType swaps in a new engine of another type, reapplying the same
 * attributes and carrying over the typeface and series collection. onLayout gives the engine its
 * drawing bounds and asks it to update whenever it has times to show.
 */
package com.allario.libs.canvaschart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allario.libs.canvaschart.R;
import com.allario.libs.canvaschart.attrs.ChartAttrContainer;
import com.allario.libs.canvaschart.engine.BaseChartEngine;
import com.allario.libs.canvaschart.engine.ColumnEngine;
import com.allario.libs.canvaschart.engine.ColumnSliderEngine;
import com.allario.libs.canvaschart.engine.LineEngine;
import com.allario.libs.canvaschart.engine.LineSliderEngine;

public class ChartView extends View {

    private ChartType mChartType;

    private BaseChartEngine mChartEngine = null;

    /**
     * Holds the attribute values read from XML, so setType can apply them to each new engine.
     */
    private ChartAttrContainer mAttrs = new ChartAttrContainer();

    public ChartView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // The TypedArray is recycled in the finally block even when reading an attribute throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ChartView, defStyle,
                R.style.BaseChartViewStyle);

        try {

            mAttrs.set("data_offset",
                    a.getDimensionPixelSize(R.styleable.ChartView_data_offset, 0));

            // The value limits are stored only when given, as Double built from an integer, so an
            // absent attribute leaves the key unset instead of 0.
            if (a.hasValue(R.styleable.ChartView_max_serie_value))
                mAttrs.set("max_series_value", Double.valueOf(a.getInteger(R.styleable.ChartView_max_serie_value, 0)));
            if (a.hasValue(R.styleable.ChartView_min_serie_value))
                mAttrs.set("min_series_value", Double.valueOf(a.getInteger(R.styleable.ChartView_min_serie_value, 0)));

            mAttrs.set("scroll_enable",
                    a.getBoolean(R.styleable.ChartView_scroll_enable, false));

            mAttrs.set("scroll_visible_size",
                    a.getInteger(R.styleable.ChartView_visible_scroll_size, 0));

            mAttrs.set("scrale_enable",
                    a.getBoolean(R.styleable.ChartView_scale_enable, false));

            mAttrs.set("scale_visible_size", a.getInteger(R.styleable.ChartView_visible_scale_size, 2));

            mAttrs.set("scrale_max_factor", a.getFloat(R.styleable.ChartView_scale_max_factor,
                    0.2f));

            mAttrs.set("hor_axis_label_margin",
                    a.getDimensionPixelSize(R.styleable.ChartView_axis_h_margin, 0));

            mAttrs.set("vert_axis_label_margin",
                    a.getDimensionPixelSize(R.styleable.ChartView_axis_v_margin, 0));

            mAttrs.set("axis_label_color",
                    a.getColor(R.styleable.ChartView_axis_label_color, 0));

            mAttrs.set("axis_label_size",
                    a.getDimensionPixelSize(R.styleable.ChartView_axis_label_size, 0));

            mAttrs.set("axis_line_color",
                    a.getColor(R.styleable.ChartView_axis_line_color, 0));

            mAttrs.set("axis_line_width",
                    a.getDimensionPixelSize(R.styleable.ChartView_axis_line_width, 0));

            mAttrs.set("hor_axis_labels_offset",
                    a.getInteger(R.styleable.ChartView_axis_h_label_offset, 0));

            mAttrs.set("hor_axis_line_enable",
                    a.getBoolean(R.styleable.ChartView_axis_h_line_enable, false));

            mAttrs.set("hor_axis_reduce_labels",
                    a.getBoolean(R.styleable.ChartView_axis_h_reduce_labels, false));

            mAttrs.set("hor_axis_label_max_line",
                    a.getInt(R.styleable.ChartView_axis_h_label_max_lines, 2));

            mAttrs.set("hor_axis_label_min_width",
                    a.getDimensionPixelSize(R.styleable.ChartView_axis_h_label_min_width, 100));

            mAttrs.set("hor_axis_multiline_enable",
                    a.getBoolean(R.styleable.ChartView_axis_h_multi_line_enable, false));

            mAttrs.set("hor_axis_multiline_size",
                    a.getInteger(R.styleable.ChartView_axis_h_multi_line_size, 1));

            mAttrs.set("vert_axis_label_count",
                    a.getInteger(R.styleable.ChartView_axis_v_label_count, 0));

            mAttrs.set("vert_axis_label_decimal",
                    a.getInteger(R.styleable.ChartView_axis_v_label_decimal, 0));

            mAttrs.set("vert_axis_line_enable",
                    a.getBoolean(R.styleable.ChartView_axis_v_line_enable, true));

            // The title key is set only when the attribute is present.
            if (a.hasValue(R.styleable.ChartView_axis_v_title)) {
                mAttrs.set("vert_axis_title",
                        a.getString(R.styleable.ChartView_axis_v_title));
            }

            mAttrs.set("legend_row_size",
                    a.getInteger(R.styleable.ChartView_legend_raw_size, 0));

            mAttrs.set("points_offset",
                    a.getFloat(R.styleable.ChartView_column_point_offset, 0.0f));

            mAttrs.set("column_between_time_offset",
                    a.getBoolean(R.styleable.ChartView_column_time_offset_enable, true));

            mAttrs.set("column_label_enable",
                    a.getBoolean(R.styleable.ChartView_column_label_enable, false));

            mAttrs.set("column_width",
                    a.getDimensionPixelSize(R.styleable.ChartView_column_point_width, 0));

            mAttrs.set("hint_arrow_height",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_arrow_height, 0));

            mAttrs.set("hint_arrow_width",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_arrow_width, 0));

            mAttrs.set("hor_label_margin",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_h_margin, 0));

            mAttrs.set("vert_label_margin",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_v_margin, 0));

            mAttrs.set("hint_round_edge_radius",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_round_edge_radius, 0));

            mAttrs.set("hint_stroke_width",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_stroke_width, 0));

            // When not set, the hint content falls back to R.layout.chart_hint and the hint
            // background to white.
            mAttrs.set("hint_content_layout",
                    a.getResourceId(R.styleable.ChartView_hint_content_layout, R.layout.chart_hint));

            mAttrs.set("hint_background_color",
                    a.getColor(R.styleable.ChartView_hint_background_color, Color.WHITE));

            mAttrs.set("hint_elevation",
                    a.getDimensionPixelSize(R.styleable.ChartView_hint_elevation, 0));

            mAttrs.set("hint_focus_on_top_point",
                    a.getBoolean(R.styleable.ChartView_focus_on_top_hint_point, true));

            mAttrs.set("line_width",
                    a.getDimensionPixelSize(R.styleable.ChartView_line_width, 0));

            mAttrs.set("point_offset",
                    a.getDimensionPixelSize(R.styleable.ChartView_line_point_offset, 0));

            mAttrs.set("point_size",
                    a.getDimensionPixelSize(R.styleable.ChartView_line_point_size, 0));

            mAttrs.set("empty_color",
                    a.getColor(R.styleable.ChartView_empty_color, Color.WHITE));

            mAttrs.set("selected_point_size",
                    a.getDimensionPixelSize(R.styleable.ChartView_line_selected_point_size, 0));

            mAttrs.set("is_hide_points",
                    a.getBoolean(R.styleable.ChartView_hide_points, false));

            mAttrs.set("is_bottom_fill_enable",
                    a.getBoolean(R.styleable.ChartView_bottom_fill, false));

            mAttrs.set("hor_scroll_slider_corner_radius",
                    a.getDimensionPixelSize(R.styleable.ChartView_slider_round_edge_radius, 0));

            mAttrs.set("hor_scroll_slider_height",
                    a.getDimensionPixelSize(R.styleable.ChartView_slider_height, 0));

            mAttrs.set("period_selector_icon",
                    a.getResourceId(R.styleable.ChartView_period_selector_icon, R.drawable.slider_background));

            mAttrs.set("disabled_period_color",
                    a.getColor(R.styleable.ChartView_dissabled_period_background_color, Color.GRAY));

            mAttrs.set("hor_scroll_slider_position",
                    a.getInt(R.styleable.ChartView_slider_position, 0));

            // A nonzero column width replaces any scroll_visible_size read above, truncating to
            // whole columns. Example: a display 1080 px wide and a column_width of 54 give 756 /
            // 54 = 14.
            if (mAttrs.getInt("column_width") != 0) {

                // Number of columns that fit into 70% of the screen width
                double width = getResources().getDisplayMetrics().widthPixels * 0.7;
                int visiblePointsCount = (int) (width / mAttrs.getInt("column_width"));

                mAttrs.set("scroll_visible_size", visiblePointsCount);
            }

            // A missing type attribute reads as 0, which fromAttr maps to column.
            mChartType = ChartType.fromAttr(a.getInt(com.allario.libs.canvaschart.R.styleable.ChartView_type,
                    0));

            mChartEngine = createEngine(mChartType);
            // The same container is applied to the engine and to its chart hint.
            mChartEngine.union(mAttrs);
            mChartEngine.getChartHint().union(mAttrs);

        } finally {

            a.recycle();
        }

    }

    /**
     * Built from code, so no attributes are read and mAttrs is not applied to this engine; a later
     * setType applies whatever mAttrs holds.
     */
    public ChartView(Context context, ChartType type) {

        super(context);
        mChartType = type;
        mChartEngine = createEngine(mChartType);

    }

    public ChartView(Context context, AttributeSet attrs) {

        this(context, attrs, R.style.BaseChartViewStyle);
    }

    /**
     * The new engine first gets the stored attributes, then the old engine's typeface and series
     * collection, so a type switch keeps the font and data. With no previous engine it starts
     * without a series.
     */
    public void setType(ChartType type) {

        mChartType = type;

        BaseChartEngine copy = createEngine(type);
        copy.union(mAttrs);
        copy.getChartHint().union(mAttrs);

        if (mChartEngine != null) {

            copy.setTypeface(mChartEngine.getTypeface());
            copy.setSeriesCollection(mChartEngine.getSeriesCollection());

        }

        mChartEngine = copy;
        // The layout pass calls onLayout, which sets bounds on the new engine and updates it when
        // it has times.
        requestLayout();
    }

    public ChartType getChartType() {

        return mChartType;
    }

    /**
     * All four ChartType values are handled, so engine is set for any non-null type. Each engine
     * is given this view through setView.
     */
    private BaseChartEngine createEngine(ChartType type) {

        BaseChartEngine engine = null;

        switch (type) {

            case column:
                engine = new ColumnEngine(getContext());
                break;
            case line:
                engine = new LineEngine(getContext());
                break;
            case column_slider:
                engine = new ColumnSliderEngine(getContext());
                break;
            case line_slider:
                engine = new LineSliderEngine(getContext());
                break;
        }

        engine.setView(this);
        return engine;
    }

    public BaseChartEngine getEngine() {

        return mChartEngine;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The view paints nothing itself; the engine draws everything.
        mChartEngine.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Bounds are in view coordinates, inset by the padding. Example: a 400 by 300 view with
        // padding 10 on each side gives Rect(10, 10, 390, 290).
        int width = r - l;
        int height = b - t;

        BaseChartEngine engine = mChartEngine;
        engine.setBounds(new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom()));

        // The engine update is skipped when there is no series or it has no times.
        if (mChartEngine.getSeriesCollection() != null && !mChartEngine.getSeriesCollection().getTimes().isEmpty()) {

            mChartEngine.onChartUpdate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mChartEngine.onTouchEvent(event);
        // Returning true consumes every event, so this view keeps receiving the rest of each
        // gesture after ACTION_DOWN.
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {

        // The engine wraps the framework's state into what it returns, so the engine decides the
        // saved layout.
        return mChartEngine.onSaveInstanceState(super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Restoring acts only on a Bundle. Framework state is read from "instanceState" and the
        // whole bundle goes to the engine, so the engine's saved state must keep the framework
        // state under that key.
        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));

            mChartEngine.onRestoreInstanceState(bundle);
        }

    }

}
