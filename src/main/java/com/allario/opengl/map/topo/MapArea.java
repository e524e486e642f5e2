/*
 * Groups the shapes of one map area under an id, with an optional separate set of click shapes,
 * and derives a center point inside the area's bounds. TopoHandler adds shapes while parsing, may
 * set a relative center from a center element, then calls calcTopoCenter with the bounding box of
 * all shape points; getTopoCenter returns null until that call.
 */
package com.allario.opengl.map.topo;

import android.graphics.PointF;

import com.almeza.common.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class MapArea {

	private String id;

	private List<Shape> shapes;

	private PointF mTopoCenter;
    private PointF mRelativeCenter;
	private List<Shape> clickShapes;

	public MapArea(String id) {
		this.id = id;
		if (id == null) {
			Logg.e(" " + " ZERO ID ");
		}
		shapes = new ArrayList<Shape>();
		clickShapes = new ArrayList<Shape>();
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	public void addShape(Shape shape) {
		shapes.add(shape);
	}

	public String getId() {
		return id;
	}

    public void setRelativeCenter(PointF relativeCenter) {
        mRelativeCenter = relativeCenter;
    }

    /**
     * Places the center at the relative fraction of the box, defaulting to its middle: left 10,
     * right 30 and relative x 0.25 give 10 + 20 * 0.25 = 15.
     */
    public void calcTopoCenter(float left, float top, float right, float bottom) {
        if(mRelativeCenter == null) mRelativeCenter = new PointF(0.5f, 0.5f);

        float topoCenterX = left + (right - left) * mRelativeCenter.x;
        float topoCenterY = top + (bottom - top) * mRelativeCenter.y;
        mTopoCenter = new PointF(topoCenterX, topoCenterY);
    }

	public PointF getTopoCenter() {
		return mTopoCenter;
	}

	public void addClickShape(Shape shape) {
		clickShapes.add(shape);

	}

	public List<Shape> getClickShapes() {
		// Falls back to the drawing shapes when no click shapes were added, so hit testing always
		// has a list.
		return clickShapes.isEmpty() ? shapes : clickShapes;
	}

}
