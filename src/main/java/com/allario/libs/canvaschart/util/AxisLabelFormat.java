package com.allario.libs.canvaschart.util;

/**
 * Listener of axis to give values in a redefined format
 */
public interface AxisLabelFormat {

    /**
     * Maps one raw axis value to the label text for it.
     */
    public String format(double value);

}
