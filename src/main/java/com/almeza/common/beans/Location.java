package com.almeza.common.beans;

import android.graphics.PointF;
import android.graphics.RectF;

import com.almeza.common.config.Config;
import com.almeza.common.util.ResourceUtils;
import com.almeza.edstats.App;

/**
 * Bean for part of map with unique x,y position. 
 */
public class Location {
	private String code;
	private String name;
	private int x, y, width, height;
	/**
	 * Factor that scales map coordinates to the picture's size, e.g. x 10 becomes 41.
	 */
	float TEMP = 4.1f; // Constant value to equal size.
	
	private Location() {
		  
	}
	
	/**
	 * Corners in unscaled map units; getRect applies the factor.
	 */
	public PointF getLeftTopF() {
		return new PointF(x, y);
	}
	
	public PointF getRightBottomF() {
		return new PointF(x+width, y+height);
	}
	
	public String getName(){ 
		return App.getApplicationType() == Config.ApplicationType.WDI ? ResourceUtils.getString(code) : name; 
	}
	
	/** To rect with constant factor for easy to use with our picture. */
	public RectF getRect() {
		// E.g. x 10, width 5 gives left 41 and right 61.5.
		return new RectF(x*TEMP, y*TEMP, x*TEMP + width*TEMP, y*TEMP + height*TEMP);
	}
}
