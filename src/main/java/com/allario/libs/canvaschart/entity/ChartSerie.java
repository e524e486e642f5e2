/*
 * Names a series and owns its PointCollection. Adding a point first points it back at this series,
 * then inserts it, which recomputes the collection's min and max.
 */
package com.allario.libs.canvaschart.entity;

import com.allario.libs.canvaschart.attrs.ChartAttrContainer;

public class ChartSerie extends ChartAttrContainer {
	private String mName;
	private PointCollection mPoints = null;

	public ChartSerie(String name) {
		super(null);

		mName = name;
		mPoints = new PointCollection();
	}

	public String getName() {
		return mName;
	}

	public void add(ChartPoint p) {
		p.setSerie(this);
		mPoints.add(p);
	}

	public PointCollection getPoints() {
		return mPoints;
	}
}
