/*
 * Callback that reports a surface's new width and height.
 */
package com.allario.opengl.map;

public interface iSurfaceSizeChanged {

    public void onSizeChanged(int width, int height);
}
