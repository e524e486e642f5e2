/*
 * Converts density-independent sizes to physical pixels using the display density. init must run
 * before the DIP_ fields are read, or they stay 0.
 */
package com.almeza.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.almeza.edstats.App;

public class DIPUtils {
	
	public static int DIP_1;
	public static int DIP_1dot5;
	public static int DIP_2;
	public static int DIP_2dot5;
	public static int DIP_3;
	public static int DIP_4;
	public static int DIP_5;
	public static int DIP_6;
	public static int DIP_10;
	public static int DIP_20;
	
	public static void init(Resources res){
		final float scale = res.getDisplayMetrics().density;

		// These values round to the nearest pixel: at density 1.5, 1.5 dp gives round(2.25) = 2
		// px.
		DIP_1 = Math.round(1 * scale);
		DIP_1dot5 = Math.round(1.5f * scale);
		DIP_2 = Math.round(2 * scale);
		DIP_2dot5 = Math.round(2.5f * scale);
		DIP_3 = Math.round(3 * scale);
		DIP_4 = Math.round(4 * scale);
		DIP_5 = Math.round(5 * scale);
		DIP_6 = Math.round(6 * scale);
		DIP_10 = Math.round(10 * scale);
		DIP_20 = Math.round(20 * scale);
	}
	public static int dp2Px(int dp){
		Context context = App.getAppContext();
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();		  
		// Unlike init, this cast truncates: 3 dp at density 1.5 is 4.5, which gives 4 px.
		return (int) (dp * metrics.density);		  
	}
}
