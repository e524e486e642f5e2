/*
 * Wraps either a section separator holding a label or a country entry, and carries a checked flag
 * and a link position set from outside. Separators have no country list, so getCountry returns
 * null for them, while country wrappers start with one country and may take more through
 * addCountry.
 */
package com.almeza.common.list;

import android.widget.Checkable;

import com.almeza.common.beans.Country;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/** Using for chose country from list */
public class LinkedListItem implements Checkable
{
	private boolean separator;
	private String value;
	private List<Country> countries;
	private int linkPos;
	private boolean checked;
	
	private LinkedListItem(){}
	
	public static LinkedListItem getSeparator(String value)
	{
		LinkedListItem res = new LinkedListItem();
		res.separator = true;
		res.value = value;
		return res;
	}
	
	public static LinkedListItem getCountryWrapper(Country country)
	{
		LinkedListItem res = new LinkedListItem();
		res.countries = new ArrayList<Country>(3);
		res.countries.add(country);
		return res;
	}
	
	public boolean isSeparator()
	{
		return separator;
	}
	
	public Country getCountryByIndex(int index)
	{
		// Indexes past the end give null instead of an exception.
		return index > countries.size()-1 ? null : countries.get(index);
	}
	
	public void addCountry(Country country)
	{
		// Separators refuse countries because they have no list to add to.
		if (separator)
			throw new InvalidParameterException();
		countries.add(country);
	}
	
	public Country getCountry()
	{
		return countries == null ? null : countries.get(0);
	}
	
	public String getValue()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		// Separators print their label, and country wrappers print the first country's name.
		return separator ? value : countries.get(0).getName();
	}
	
	public int getLinkPos()
	{
		return linkPos;
	}
	
	public void setLinkPos(int separatorPos)
	{
		this.linkPos = separatorPos;
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	@Override
	public void toggle()
	{
		this.checked = !this.checked;
	}
}
