/*
 * Answers screen-size and orientation questions from the current resource configuration, and sets
 * an activity's content either normally or as a fixed-size floating window. On normal or small
 * screens the layout is set directly. On larger ones the activity's theme must resolve
 * windowIsTranslucent to true. The window is then resized to a box limited by both the display and
 * fixed dp caps before the content is set.
 */
package com.almeza.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

import com.almeza.edstats.utils.ScreenUtils;

public class ActivityUtils {

	public interface SuperOnCreateListener{
		public void superOnCreate();
	}


	public static boolean isNormal(Context context){
		// screenLayout packs several fields, so the size bucket is masked out before the
		// comparison.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isLarge(Context context){
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	public static boolean isXLarge(Context context){
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	public static boolean isNormalOrSmallSize(Context context){
		int size = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return size == Configuration.SCREENLAYOUT_SIZE_NORMAL || size == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
	public static boolean isPortrait(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isNormalScreenSize(Activity act){
		return isNormalOrSmallSize(act);
	}

	public static void setContentViewAsDialogWhenLarge(Activity act, int layoutResID){
		if(isNormalScreenSize(act)){
			act.setContentView(layoutResID);
		} else {

			if(!mayBeAsDialog(act)){
				// Larger screens require a translucent-window theme; without one this throws
				// instead of resizing the window.
				throw new IllegalArgumentException("Use theme " + "WorldBankStyle.AsDialogWhenLarge"
						+ " for " + act.getClass().getName());
			}

			Point sizes = getViewLayoutParams(act);
			createWithEmulatedDialogBrder(act, layoutResID, sizes);
		}
	}

	private static boolean mayBeAsDialog(Activity activity){
		final Resources.Theme theme = activity.getTheme();
		final TypedValue translucentWindowFlag = new TypedValue();

		// A missing theme and an unresolved attribute both count as not translucent. The true flag
		// makes resolveAttribute follow references to the final value.
		if(theme == null
				|| !theme.resolveAttribute(android.R.attr.windowIsTranslucent,
				translucentWindowFlag, true)){
			return false;
		}
		return translucentWindowFlag.data != 0;
	}

	private static void createWithEmulatedDialogBrder(Activity act, int layoutResID, Point sizes){
		WindowManager.LayoutParams params = act.getWindow().getAttributes();
		params.width = sizes.x;
		params.height = sizes.y;
		params.alpha = 1; //TODO make instance setting by style
		act.getWindow().setAttributes(params);
		act.setContentView(layoutResID);
	}

	@SuppressWarnings("deprecation")
	private static Point getViewLayoutParams(Activity act){
		// Margins of 48 dp and 72 dp are subtracted from the display size, and the box is then
		// capped at 700 by 750 dp. For example, if 48 dp converts to 96 px and 700 dp to 1400 px,
		// a 1200 px wide display gives min(1104, 1400) = 1104 px.
		int maxWidth = act.getWindowManager().getDefaultDisplay().getWidth() - ScreenUtils.dp2Px(48);
		int maxHeight = act.getWindowManager().getDefaultDisplay().getHeight() - ScreenUtils.dp2Px(72);
		
		
		int width = Math.min(maxWidth, ScreenUtils.dp2Px(700));
		int heigth = Math.min(maxHeight, ScreenUtils.dp2Px(750));

		return new Point(width, heigth);

	}
	
	

}
