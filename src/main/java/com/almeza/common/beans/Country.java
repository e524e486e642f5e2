/*
 * Read-only bean for countries and also regions, income groups and other aggregates, as its type
 * tells; get looks one up through the Config singleton.
 */
package com.almeza.common.beans;

import com.almeza.common.config.Config;
import com.almeza.common.util.ResourceUtils;
import com.almeza.edstats.App;

public class Country implements CodeNameItem {
	public static enum CountryTypes {COUNTRY, REGION, INCOME, OTHER};
	
	private String code;
	/** The ISO2 code. */
	private String code2iso;
	private String region;
	private String income;
	private String imcome;
	private String name;
	private CountryTypes type;
	 
	
	private Country() {
		 
	}
	
	public String getRegion() {
		return region;
	}
	
	/**
	 * Under WDI the display name is the resource string keyed by code, otherwise the stored name.
	 */
	public String getName(){ 
		return App.getApplicationType() == Config.ApplicationType.WDI ? 
				ResourceUtils.getString(code) : 
				name; 
		
	}
	
	public String getCode(){ 
		return code; 
	}

	public String getCode2iso() {
		return code2iso;
	}

	public String getIncome() {
		return income;
	}

	@Override
	public String toString() {
		return getName();
	}

	public CountryTypes getCountryType() {
		return type;
	}
	
	/**
	 * Config indexes countries by both code and ISO2 code, so either works here; Config.init must
	 * have run first.
	 */
	public static Country get(String code) {
		return Config.get().getCountry(code);
	}
	
	
}
