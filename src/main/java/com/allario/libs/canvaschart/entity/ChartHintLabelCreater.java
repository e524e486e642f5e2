/*
 * Turns a point's title, axis label and value into title and value text.
 */
package com.allario.libs.canvaschart.entity;

import android.util.Pair;

public interface ChartHintLabelCreater {
	Pair<String, String> create(String title, String axisLabel, double value);
}
