/*
 * Holds either a separator label or a row of countries with a checked flag for each country. It is
 * built from a LinkedListItem by copyFromUsualItem and then extended with addCountry.
 * ListItemsIndexer sets its link position: for a separator, the index of the next country item,
 * and for a country item, the index of its section.
 */
package com.almeza.common.list;

import com.almeza.common.beans.Country;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Same as LinkedListItem, but holds several countries with their check states */
public class LinkedListItemMultiCountries 
{
	private boolean separator;
	private String separatorValue;
	private List<Country> countries;
	/**
	 * Check states are keyed by Country, so lookups rely on Country's equality, and a country
	 * added twice keeps one state.
	 */
	private Map<Country, Boolean> checks;
	private int linkPos;

	private LinkedListItemMultiCountries(){}
	
	public static LinkedListItemMultiCountries copyFromUsualItem(LinkedListItem item)
	{
		LinkedListItemMultiCountries res = new LinkedListItemMultiCountries();
		res.separator = item.isSeparator();
		res.separatorValue = item.getValue();
		res.countries = new ArrayList<Country>(3);
		res.checks = new HashMap<Country, Boolean>();
		// A separator yields no country, so only the flag and the label are copied and both
		// collections stay empty.
		Country country = item.getCountry();
		if (country !=null)
		{
			res.countries.add(country);
			res.checks.put(country, item.isChecked());
		}
		return res;
	}
	
	public boolean isSeparator()
	{
		return separator;
	}
	
	public Country getCountryByIndex(int index)
	{
		return index > countries.size()-1 ? null : countries.get(index);
	}
	
	public void addCountry(Country country, boolean checked)
	{
		if (separator)
			throw new InvalidParameterException();
		countries.add(country);
		checks.put(country, checked);
	}
	
	
	
	public String getValue()
	{
		return separatorValue;
	}
	
	@Override
	public String toString()
	{
		return separator ? separatorValue : listCountiesNames() ;
	}
	
	private String listCountiesNames()
	{
		StringBuffer res = new StringBuffer();
		for (Country country: countries)
		{
			// Each name gets a leading space, so countries A and B print as " A B".
			res.append(" " + country.getName());
		}
		return res.toString();
	}
	
	public int getLinkPos()
	{
		return linkPos;
	}
	
	public void setLinkPos(int separatorPos)
	{
		this.linkPos = separatorPos;
	}

	public boolean isChecked(Country country)
	{
		// Countries not in the map read as unchecked.
		return !checks.containsKey(country) ? false : checks.get(country);
	}

	public void toogleChecked(Country country)
	{
		// Toggling a country that is not in the map does nothing.
		if (checks.containsKey(country))
		{
			boolean check = checks.get(country);
			checks.put(country, !check);
		}
	}
}
