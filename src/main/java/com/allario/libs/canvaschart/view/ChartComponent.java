/*
 * Pairs a main chart with an optional slider chart, so that a period picked on the slider narrows
 * the times the main chart shows. Both ChartView children are found by id once inflation finishes.
 * The component registers itself as the slider engine's period listener whenever that engine can
 * select periods. setSeries gives each view its own clone of the series: the slider gets all
 * times, and the main chart gets only the window held in timeList, which is rebuilt on period
 * changes and saved with the view state.
 */
package com.allario.libs.canvaschart.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.allario.libs.canvaschart.R;
import com.allario.libs.canvaschart.engine.BaseChartEngine;
import com.allario.libs.canvaschart.entity.ChartHint;
import com.allario.libs.canvaschart.entity.ChartPeriodSelector;
import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.allario.libs.canvaschart.util.PeriodState;

import java.util.ArrayList;
import java.util.List;

public class ChartComponent extends LinearLayout implements ChartPeriodSelector.PeriodListener {

    /**
     * setSliderSeries hides the slider when the series has fewer times than this, e.g. four.
     */
    private static final int MIN_TIME_COUNT_FOR_SLIDER = 5;

    private ChartView chart;

    private ChartView slider;

    private SeriesCollection series;

    /**
     * Times the main chart currently shows. It is null until the first series, a restore or
     * setTimeList sets it.
     */
    private ArrayList<String> timeList;

    private PeriodChangeListener mPeriodListener;

    public ChartComponent(Context context) {
        super(context);
    }

    public ChartComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPeriodListener(PeriodChangeListener periodListener) {
        mPeriodListener = periodListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Either child may be null when the inflated layout has no view with that id.
        chart = (ChartView) findViewById(R.id.chart_component_main_view);
        slider = (ChartView) findViewById(R.id.chart_component_slider_view);

        if (slider != null) {
            BaseChartEngine engine = slider.getEngine();

            // Only a PeriodableEngine reports period changes; any other slider engine draws
            // without driving the main chart.
            if (engine instanceof ChartPeriodSelector.PeriodableEngine) {
                ((ChartPeriodSelector.PeriodableEngine) engine).setPeriodListener(this);
            }
        }
    }

    public void setType(ChartType type, ChartType sliderType) {
        // Keep the selected period and slider state across the engine change
        final Bundle instanceState = new Bundle();

        onSaveInstanceState(instanceState);

        chart.setType(type);

        if (slider != null) {
            slider.setType(sliderType);

            BaseChartEngine engine = slider.getEngine();

            // Each setType builds new engines, so this registration must be repeated or the new
            // slider engine would never reach onChange.
            if (engine instanceof ChartPeriodSelector.PeriodableEngine) {
                ((ChartPeriodSelector.PeriodableEngine) engine).setPeriodListener(this);
            }
        }

        // The saved Bundle selects the Bundle overload, which hands the old slider engine's state
        // to the new engine.
        onRestoreInstanceState(instanceState);
    }

    public void setSeries(SeriesCollection series) {
        // seriesChanged decides whether the slider's period is reset. With no previous series it
        // is true only when timeList already exists, e.g. after a restore. Otherwise it is true
        // when the times differ in size, order or content.
        boolean seriesChanged = false;

        if (this.series == null) {
            seriesChanged = timeList != null;
        } else {
            seriesChanged = !isEquals(this.series.getTimes(), series.getTimes());
        }

        this.series = series;

        // Separate clones let the chart's times be cut to the window without touching the slider's
        // full list or the stored series.
        setChartSeries(series.clone());
        setSliderSeries(series.clone(), seriesChanged);
    }

    private void setChartSeries(SeriesCollection series) {
        if (chart != null) {
            if (timeList == null) {
                timeList = new ArrayList<String>(series.getTimes());
            } else {
                timeList = mergeTimeList(series, timeList);
            }

            // The chart's clone is cut to the window, so the chart draws only those times.
            series.setTimes(timeList);
            chart.getEngine().setSeriesCollection(series);
        }
    }

    /**
     * Keeps the times of the previous window that still occur in the new series, in the window's
     * order. If none survive, the window widens to all new times. Example: window [b,c] with new
     * times [a,c,d] gives [c], and with new times [x,y] gives [x,y].
     */
    private ArrayList<String> mergeTimeList(SeriesCollection currentCollection, List<String> periodTime) {
        ArrayList<String> updatedPeriod = new ArrayList<String>();

        for (String time : periodTime) {
            if (currentCollection.getTimes().contains(time)) {
                updatedPeriod.add(time);
            }
        }

        return updatedPeriod.isEmpty() ? new ArrayList<String>(currentCollection.getTimes()) : updatedPeriod;
    }

    private boolean isEquals(List<String> times1, List<String> times2) {
        if (times1.size() == times2.size()) {
            for (int index = 0; index < times1.size(); index++) {
                String time = times2.get(index);

                if (!time.equals(times1.get(index))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private void setSliderSeries(SeriesCollection series, boolean seriesChanged) {
        if (slider != null) {
            // Below the minimum the slider is hidden and its series is left as it was.
            if (series.getTimes().size() < MIN_TIME_COUNT_FOR_SLIDER) {
                slider.setVisibility(View.GONE);
            } else {
                slider.setVisibility(View.VISIBLE);

                BaseChartEngine sliderEngine = slider.getEngine();

                if (sliderEngine instanceof ChartPeriodSelector.PeriodableEngine) {
                    // Only a changed time list resets the slider's period to the chart window's
                    // first and last times; otherwise the slider keeps the period already chosen.
                    if (seriesChanged) {
                        ((ChartPeriodSelector.PeriodableEngine) sliderEngine).setCurrentPeriod(new PeriodState(timeList.get(0), timeList.get(timeList.size() - 1)));
                    }
                }

                sliderEngine.setSeriesCollection(series);
            }
        }
    }

    public void createLegend(LinearLayout legendLayout, int maxSize) {
        if (chart != null) {
            chart.getEngine().createLegend(legendLayout, maxSize);
        }
    }

    public ChartHint getChartHint() {
        return chart == null ? null : chart.getEngine().getChartHint();
    }

    public void setTypeface(Typeface typeface) {
        if (chart != null) {
            chart.getEngine().setTypeface(typeface);
        }

        if (slider != null) {
            slider.getEngine().setTypeface(typeface);
        }
    }

    public ChartView getChart() {
        return chart;
    }

    public ChartView getSlider() {
        return slider;
    }

    @Override
    public void onChange(PeriodState period) {
        if (chart != null) {
            if (slider != null) {
                List<String> seriesTimes = new ArrayList<String>(series.getTimes());

                // A time not found in the series falls back to an end: an unknown start becomes
                // index 0 and an unknown end the last index. Example: times [a,b,c,d,e] and period
                // (b,d) give indices 1 and 3, so subList(1, 4) yields [b,c,d].
                int start = seriesTimes.indexOf(period.getStartTime());
                int end = seriesTimes.indexOf(period.getEndTime());

                if (start == -1) {
                    start = 0;
                }

                if (end == -1) {
                    end = seriesTimes.size() - 1;
                }

                timeList = new ArrayList<String>(seriesTimes.subList(start, end + 1));

                BaseChartEngine chartEngine = chart.getEngine();
                SeriesCollection chartSeries = chartEngine.getSeriesCollection();

                // Only the times of the chart engine's current series are replaced. requestLayout
                // leads to onLayout, which updates the engine, and invalidate redraws it.
                chartSeries.setTimes(timeList);
                chart.requestLayout();
                chart.invalidate();

                if (mPeriodListener != null) {
                    // The reported ends can differ from the requested period when one of its times
                    // was not found.
                    mPeriodListener.onPeriodChange(timeList.get(0), timeList.get(timeList.size() - 1));
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putStringArrayList("TIMES", timeList);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));

            timeList = bundle.getStringArrayList("TIMES");
        }
    }

    /**
     * Unlike the Parcelable override, this overload also restores the slider engine from its
     * "SLIDER" entry. A null bundle is ignored.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            timeList = savedInstanceState.getStringArrayList("TIMES");

            if (getSlider() != null) {
                getSlider().getEngine().onRestoreInstanceState(savedInstanceState.getBundle("SLIDER"));
            }
        }
    }

    public void onSaveInstanceState(Bundle outInstanceState) {
        if (outInstanceState != null) {
            outInstanceState.putStringArrayList("TIMES", timeList);

            if (getSlider() != null) {
                // The slider engine's state is saved without any framework state and nested under
                // "SLIDER".
                Bundle bundle = getSlider().getEngine().onSaveInstanceState(null);

                outInstanceState.putBundle("SLIDER", bundle);
            }
        }
    }

    public interface PeriodChangeListener {

        void onPeriodChange(String startTime, String endTime);
    }

    public ArrayList<String> getTimeList() {
        return timeList;
    }

    public void setTimeList(ArrayList<String> timeList) {
        this.timeList = timeList;
    }
}
