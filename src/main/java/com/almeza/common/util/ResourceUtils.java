/*
 * Looks up app drawables and strings by resource name through Resources.getIdentifier. Misses are
 * answered with null or with the marker "NO_TRANSLATE" instead of an exception.
 */
package com.almeza.common.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.almeza.edstats.App;

import java.util.Locale;

public class ResourceUtils {

	public static Drawable getDrawable(String code) {
		String codePositive = code;
		Drawable res = null;

		if(codePositive == null){
			return res;
		}

		int resourceId = getId(codePositive,"drawable");

		if(resourceId > 0) {
			res = ContextCompat.getDrawable(App.getAppContext(), resourceId);
		} else{
			Log.e("rom","No Drawable for:" + codePositive);
		}
		
		return res;
	}

	/**
	 * getIdentifier returns 0 when no resource has this name and type, which is why both callers
	 * test the result with > 0.
	 */
	private static int getId (String code, String values){
		return App.getAppContext().getResources()
				.getIdentifier(code, values, App.getAppContext().getPackageName());
	}

	public static String getString(String code ){
		String codePositive = code;
		// The marker is also returned for null input, for an unknown name, and when the lookup
		// throws.
		String res="NO_TRANSLATE";
		if(codePositive == null)
			return res;

		try {
			codePositive = formatCode(codePositive);
			int resourceIdDefault = getId(codePositive,"string");
			if(resourceIdDefault > 0)
				res = App.getAppContext().getString(resourceIdDefault);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Resource names are upper-cased in the ENGLISH locale, spaces are removed and dots become
	 * underscores, so "east asia.pacific" becomes "EASTASIA_PACIFIC".
	 */
	private static String formatCode(String code) {
		return code.toUpperCase(Locale.ENGLISH).replace(" ", "").replace(".", "_");
	}

}
