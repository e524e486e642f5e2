/*
 * Holds one map's topology: an id, a size, a shift, areas keyed by string, and a list of disputed
 * borders. The id, size and shift are fixed at construction. Areas and borders start null until
 * their setters run.
 */
package com.allario.opengl.map;

import android.graphics.Point;

import com.allario.opengl.map.topo.DisputBorder;
import com.allario.opengl.map.topo.MapArea;

import java.util.List;
import java.util.Map;

public class TopoData {
    
    private Point mTopoShift;
    private Point mSize;
    private Map<String, MapArea> mAreasMap;
    private String mId;
    private List<DisputBorder> mDisputableBorders;

    public TopoData(String id, Point size, Point topoShift) {
        mId = id;
        mSize = size;
        mTopoShift = topoShift;
    }

    public Point getSize() {
        return mSize;
    }

    public Map<String, MapArea> getAreasMap() {
        // Null until setAreasMap is called.
        return mAreasMap;
    }

    public void setAreasMap(Map<String, MapArea> map) {
        mAreasMap = map;
    }


    public List<DisputBorder> getDisputableBorders() {
        return mDisputableBorders;
    }

    public void setDisputableBorders(List<DisputBorder> disputableBorders) {
        mDisputableBorders = disputableBorders;
    }


    public String getId() {
        return mId;
    }

    public Point getTopoShift() {
        return mTopoShift;
    }
}
