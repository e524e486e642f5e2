/*
 * Callbacks for a tap that hits something at x, y with a name, or hits nothing.
 */
package com.allario.opengl.map;

public interface CountryAndXYClickInterface {

    public void onCountryXYClick(int x, int y, String name);

    public void onEmptyClick();
}
