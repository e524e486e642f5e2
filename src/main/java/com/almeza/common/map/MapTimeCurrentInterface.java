/*
 * Supplies the current time that MapComponent reads on clicks and passes to its renderer.
 */
package com.almeza.common.map;

public interface MapTimeCurrentInterface {
    public TimeObject getCurrent();
}
