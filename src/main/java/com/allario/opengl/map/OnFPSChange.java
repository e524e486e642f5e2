/*
 * Callback that receives a frames-per-second value.
 */
package com.allario.opengl.map;

public interface OnFPSChange {

    void onFPSChange(float fps);
}
