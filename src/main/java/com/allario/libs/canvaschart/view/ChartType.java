/*
 * Chart kinds a ChartView can build an engine for, with a mapping from the integer type attribute.
 */
package com.allario.libs.canvaschart.view;

public enum ChartType {

    column,
    line,
    column_slider,
    line_slider;

    /**
     * Values 1 to 3 give line, column_slider and line_slider; 0 and any other value give column.
     */
    public static ChartType fromAttr(int i) {

        switch (i) {

            case 1:
                return line;
            case 2:
                return column_slider;
            case 3:
                return line_slider;
            default:
                return column;
        }

    }

    public static ChartType Default() {

        return column;
    }
}
