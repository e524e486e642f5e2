/*
 * Implements SectionIndexer over a list that mixes separators and country items. It splits them
 * into two lists in one pass and links each item to the other list by index. The positions it
 * returns and accepts count country items only, not separators.
 */
package com.almeza.common.list;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class ListItemsIndexer implements SectionIndexer
{
	private List<LinkedListItemMultiCountries> sections = new ArrayList<LinkedListItemMultiCountries>();
	private List<LinkedListItemMultiCountries> countries = new ArrayList<LinkedListItemMultiCountries>();
	private String[] strSections;
	
	ListItemsIndexer(List<LinkedListItemMultiCountries>list)
	{
		for (int i=0; i < list.size(); i++)
		{
			LinkedListItemMultiCountries item = list.get(i);
			if (item.isSeparator())
			{
				// Example: S0, a, b, S1, c give S0 link 0, a and b link 0, S1 link 2 and c link 1;
				// a country before any separator gets -1.
				item.setLinkPos(countries.size());
				sections.add(item);
			}
			else
			{
				countries.add(item);
				item.setLinkPos(sections.size()-1);
 			}
		}
	}
	
	@Override
	public int getPositionForSection(int section)
	{
		// A section past the end maps to one past the last country.
		return section >= sections.size() ? countries.size() : sections.get(section).getLinkPos();
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return countries.get(position).getLinkPos();
	}

	@Override
	public Object[] getSections()
	{
		// Labels are built on the first call and cached after that.
		if (strSections == null)
		{
			strSections = new String[sections.size()];
			for(int i = 0; i < sections.size(); i++)
			{
				strSections[i] = sections.get(i).getValue();
			}
		}
		return strSections;
	}
}
