/*
 * Holds one parsed shape: its outline points, a list of border values and a list of triangle
 * indexes into the points. TopoHandler creates it empty on a shape element and replaces whole
 * lists through the setters as points and triangles elements follow.
 */
package com.allario.opengl.map.topo;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Shape {

	private String id;

	private List<Short> borders = new ArrayList<Short>();
	private List<PointF> points = new ArrayList<PointF>();
	private List<Short> indexes = new ArrayList<Short>();

	public Shape(String id) {
		this.id = id;
		points = new ArrayList<PointF>();
		indexes = new ArrayList<Short>();
	}

	public List<Short> getBorders() {
		return borders;
	}

	void setBorders(List<Short> borders) {
		this.borders = borders;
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

	public List<Short> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<Short> indexes) {
		this.indexes = indexes;
	}

}
