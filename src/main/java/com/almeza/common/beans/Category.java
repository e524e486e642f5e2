/*
 * Read-only category bean with code, name, icon and book, built only through its private
 * constructor.
 */
package com.almeza.common.beans;

import com.almeza.common.config.Config;
import com.almeza.common.util.ResourceUtils;
import com.almeza.edstats.App;

public class Category implements CodeNameItem {
	private String code;
	private String name;
	private String icon;
	private String book;
	
	private Category() {
		  
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getBook() {
		return book;
	}
	
	public String getName(){ 
		return App.getApplicationType() == Config.ApplicationType.WDI ? ResourceUtils.getString(code) : name; 
	}
	
	public String getCode(){ 
		return code; 
	}

	@Override
	public String toString() {
		// Returns the stored name field directly, so unlike getName it ignores the WDI resource
		// lookup.
		return name;
	}
	
}
