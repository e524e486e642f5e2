/*
 * ARGB colour constants for drawing the map: background, normal and disputed borders, no-data,
 * error and unavailable fills, and a five-step legend scale.
 */
package com.almeza.common.map;

import java.util.Arrays;
import java.util.List;

public class MapColorScheme {
    public static final int MAP_BACKGROUND = 0xFFFFFFFF;// -1

    public static final int BORDER_COLOR_USUAL = 0xFFFFFFFF;
    public static final int DISPUTED_BORDER_COLOR_1 = 0xFFCCCCCC;
    public static final int DISPUTED_BORDER_COLOR_2 = 0xFF444444;

    public static final int MAP_NO_DATA_COLOR = 0xFF888888;
    public static final int MAP_ERROR_COLOR = 0xFFFF0000;
    public static final int LEGEND_NO_DATA_COLOR = 0xFF888888;
    public static final int COUNTRY_NOT_AVAILABLE = 0xFFC0C0C0;

    public static final int BASE_COLOR = 0xFF38B1EF;
    /**
     * These entries have a zero alpha byte, so they would be fully transparent if used as ARGB
     * directly. The legend constants below OR in 0xFF000000 to make them opaque:
     * `COLORS_FOR_MAP[2]` becomes 0xFF6BAED6.
     */
    public static final int[] COLORS_FOR_MAP = new int[]{0xD5E5F5, 0xB9D2E3, 0x6BAED6, 0x3182BD, 0x08519C};
    public static final int LEGEND_COLOR_1 = 0xFF000000 | COLORS_FOR_MAP[0];
    public static final int LEGEND_COLOR_2 = 0xFF000000 | COLORS_FOR_MAP[1];
    public static final int LEGEND_COLOR_3 = 0xFF000000 | COLORS_FOR_MAP[2];
    public static final int LEGEND_COLOR_4 = 0xFF000000 | COLORS_FOR_MAP[3];
    public static final int LEGEND_COLOR_5 = 0xFF000000 | COLORS_FOR_MAP[4];
    /**
     * Keeps the array's order, from the lightest blue at index 0 to the darkest at index 4.
     * `Arrays.asList` gives a fixed-size list.
     */
    public static final List<Integer> colorsList = Arrays.asList(LEGEND_COLOR_1, LEGEND_COLOR_2, LEGEND_COLOR_3,
            LEGEND_COLOR_4, LEGEND_COLOR_5);
}
