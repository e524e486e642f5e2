/*
 * Indicator bean whose decimal and scale settings tell IndicatorValue how to shift and round raw
 * values; instances are found by code through Config and sort by display name.
 */
package com.almeza.common.beans;

import java.util.Objects;
import com.almeza.common.config.Config;
import com.almeza.common.util.ResourceUtils;
import com.almeza.edstats.App;

public class Indicator implements CodeNameItem, Comparable<Indicator> {
	private String code;
	private String name;
	/** In case of bigger numbers, we can move left dot.*/
	private int decimal, scale;
	private boolean isDefault;
	
	private Indicator() {
		
	}
	
	public static Indicator get(String code) {
		return Config.get().getIndicator(code);
	}
	
	public int getDecimal() {
		return decimal;
	}
	
	public int getScale() {
		return scale;
	}
	
	public String getCode(){ 
		return code; 
	}
	
	public String getName(){ 
		return App.getApplicationType() == Config.ApplicationType.WDI ? ResourceUtils.getString(code) : name; 
	}
	
	public String toString() {
		return getName();
	}
	
	/**
	 * Hash uses only the code, so indicators with equal codes hash alike whatever their names.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(code);
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Ordering follows getName, so sort order depends on which name source the application type
	 * selects.
	 */
	@Override
	public int compareTo(Indicator another) {
		return getName().compareTo(another.getName());
	}
}
