/*
 * Builds a column chart entirely in code: a ChartView created without XML attributes gets a
 * SeriesCollection of three series, each with one random-valued point per year label, through its
 * engine, and then fills the activity's screen.
 */
package com.allario.libs.canvaschart;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;

import com.allario.libs.canvaschart.engine.BaseChartEngine;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.ChartSerie;
import com.allario.libs.canvaschart.entity.SeriesCollection;
import com.allario.libs.canvaschart.util.ColorUtil;
import com.allario.libs.canvaschart.view.ChartType;
import com.allario.libs.canvaschart.view.ChartView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestActivity extends Activity
{
	/**
	 * Each year string is passed twice to every point, so each series has exactly twelve points,
	 * one per entry here.
	 */
	private List<String> mTimes = Arrays.asList("2000", "2001", "2002", "2003", "2004", "2005", "2006", "2007", "2008", "2009", "2010", "2011");
	private List<Integer> CHART_COLORS = Arrays.asList(-2282200, -11223832, -234477, -10986840, -5680475, -2276485, -13387087, -13398583, -8038489, -5164163, -963692);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ChartView chart = new ChartView(this, (AttributeSet) null);
		chart.setType(ChartType.column);

		chart.setBackgroundColor(Color.WHITE);

		BaseChartEngine engine = chart.getEngine();

		SeriesCollection collection = new SeriesCollection();
		collection.setTimes(mTimes);

		for (int i = 0; i < 3; i++) {
			ChartSerie serie = new ChartSerie(String.valueOf(i));
			// Always reads the list's head; since the list is rotated left after each series,
			// series 0, 1 and 2 take the first, second and third colors.
			serie.set("color", CHART_COLORS.get(0));

			for (String time : mTimes) {
				ChartPoint point = new ChartPoint(serie, time, time, ColorUtil.getRandomValue());
				serie.add(point);
			}

			// Shift the palette so each series starts with the next color
			Collections.rotate(CHART_COLORS, -1);
			collection.add(serie);
		}

		// The collection is complete before it reaches the engine.
		engine.setSeriesCollection(collection);

		setContentView(chart);
	}
}
