package com.allario.chart.data;

/**
 * Different types of chart view.
 */
public enum ViewType {
    /**
     * Declaration order fixes each constant's ordinal(); reordering changes those values.
     */
    TABLE, RANK, CHARTBARS, MAP, CHARTLINES, CHARTRANK
}
