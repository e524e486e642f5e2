package com.allario.libs.canvaschart.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Util-class contains some useful methods
 */
public class ActivityUtil {

    /**
     * Android device orientation: portrait
     */
    public static boolean isPortait(Context context) {
        // Reads the current configuration on each call, so it follows rotation; square or
        // undefined orientations give false.
        return context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

}
