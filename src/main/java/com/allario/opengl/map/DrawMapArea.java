/*
 * Gathers the GL triangles and lines for one map area, keyed by a string id. Both lists start
 * empty and grow only through the add methods.
 */
package com.allario.opengl.map;

import com.allario.opengl.map.gl.GLTriangle;
import com.allario.opengl.map.gl.GlLine;

import java.util.ArrayList;
import java.util.List;

public class DrawMapArea {

    private String id;

    private List<GLTriangle> triangles;
    private List<GlLine> lines;

    public DrawMapArea(String id){
        triangles = new ArrayList<GLTriangle>();
        lines = new ArrayList<GlLine>();
        this.id = id;
    }

    public String getId(){
        return id;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<GLTriangle> getTriangles(){
        return triangles;
    }

    public void addTriangle(GLTriangle triangle){
        triangles.add(triangle);
    }


    public List<GlLine> getLines(){
        return lines;
    }

    public void addLines(GlLine line){
        lines.add(line);
    }
}
