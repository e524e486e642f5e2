/*
 * Holds an identified polyline of points; TopoHandler builds one per line element and sets its
 * points through the package-private setPoints.
 */
package com.allario.opengl.map.topo;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DisputBorder {

	private String id;

	private List<PointF> points = new ArrayList<PointF>();

	public DisputBorder(String id) {
		this.id = id;
		points = new ArrayList<PointF>();

	}

	public List<PointF> getPoints() {
		return points;
	}

	void setPoints(List<PointF> points) {
		this.points = points;
	}

	public String getId() {
		return id;
	}

}
