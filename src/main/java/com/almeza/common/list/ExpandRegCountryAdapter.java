/*
 * Shows regions as groups of an ExpandableListView and packs each region's countries into child
 * rows, one cell per column. Every position-based call reads the list currently shown, so after
 * filtering, groups and rows are counted against the filtered regions. getGroupView and
 * getChildView recycle views through holders kept in the view tag. Each filled cell stores the
 * country and region codes in its tags, and the shared click listener reads them back to notify
 * the TableRegionView. getFilter builds filtered region copies from the full list; publishing them
 * refreshes the view, reports emptiness and expands every group when some regions were dropped.
 */
package com.almeza.common.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almeza.common.CountryClickProcessor;
import com.almeza.common.TableRegionView;
import com.almeza.common.beans.Country;
import com.almeza.common.util.AssetsHelper;
import com.almeza.common.util.EmptyNotificable;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of regions; each child row shows up to mNumberOfColumns countries side by side.
 * Filtering swaps mList while mListFull stays the source.
 */
public 	class ExpandRegCountryAdapter extends BaseExpandableListAdapter implements Filterable {
		
		/**
		 * mListFull is the unfiltered source; mList is what the widget currently shows, and it
		 * starts as the same list object.
		 */
		private List<Region> mListFull, mList;
		private EmptyNotificable mEmptyListener;
		private CountryClickProcessor mCountryClickProcessor;
		private int mNumberOfColumns;
		private Filter filter;
		
		private ExpandableListView mListView;
		
		public ExpandRegCountryAdapter(Context context, ExpandableListView lv, List<Region> list, TableRegionView tableRegionView)
		{
			mContext = context;
			mListView = lv;
			mListFull = list;
			mList = list;
			// The same TableRegionView receives both the empty-list notice after filtering and the
			// country clicks.
			mEmptyListener = tableRegionView;
			mCountryClickProcessor = tableRegionView;
			
			// The column count is fixed at construction, and every row index below becomes a
			// country index by multiplying by it.
			mNumberOfColumns = ListUtils.calcNumberOfColumns(context);
			
			mInflater = LayoutInflater.from(context);
		}
		
		public List<Region> getFilteredList()
		{
			return mList;
		}
		
		public List<Region> getFullList()
		{
			return mListFull;
		}
		
		public void restoreFullList()
	    {
		   // Points back at the full list without running the filter, so the emptiness listener is
		   // not notified here.
		   mList = mListFull;
		   notifyDataSetChanged();
	    }

		@Override
		public int getGroupCount()
		{
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			int countriesInGroup = mList.get(groupPosition).getItems().size();
			// Rows needed for the region, rounded up so a partial last row still gets one.
			// Example: 7 countries in 3 columns give ceil(2.33) = 3 rows, and the last row holds
			// only one country.
			return (int) Math.ceil((  (float) countriesInGroup / mNumberOfColumns));
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return mList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Returns only the first country of the row; the other cells are read in getChildView.
			return  mList.get(groupPosition).getItems().get(mNumberOfColumns*childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent)
		{
			ViewHolderGroup holder;
			
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.custom_group_view, parent, false);
			    
			    holder = new ViewHolderGroup();
			    holder.text = (TextView) convertView.findViewById(R.id.groupText);
			    
			    convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolderGroup) convertView.getTag();
			}

			holder.text.setText(mList.get(groupPosition).getName());
			
			int left = isExpanded ? R.drawable.button_circle_selected : R.drawable.button_circle_normal;
			
			holder.text.setCompoundDrawablesWithIntrinsicBounds(left, 0, 0, 0);
			// Records on the Region object the expanded state the widget reports, so the flag
			// follows what the list currently draws.
			mList.get(groupPosition).setExpanded(isExpanded);
			return convertView;
		}
		
		/**
		 * Builds a horizontal row with one inflated custom_child_view per column; getChildView
		 * takes the child at index i as the TextView for column i.
		 */
		private LinearLayout getLayoutFotColumnNumber()
		{
			LinearLayout row_ll = new LinearLayout(mContext);
			row_ll.setOrientation(LinearLayout.HORIZONTAL);
			
			for (int i =0; i<mNumberOfColumns; i++)
				mInflater.inflate(R.layout.custom_child_view, row_ll);
			
			return row_ll;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
		{
			ViewHolderChild holder;
			
			if (convertView == null) 
			{
				LinearLayout row_ll = getLayoutFotColumnNumber();
				// A fresh row is built only when the list has nothing to recycle; recycled rows
				// keep the same cell count because mNumberOfColumns never changes.
				convertView = row_ll;
				
				// holder pattern
				holder = new ViewHolderChild();
				// ViewHolderChild holds three cells, so this loop relies on mNumberOfColumns being at
				// most 3.
				for(int i = 0; i<mNumberOfColumns; i++)
				{
					holder.text[i] = (TextView) row_ll.getChildAt(i);
					holder.text[i].setOnClickListener(countryOnClickListener);
				}
				//  Save holder pattern
				convertView.setTag(holder);
				
			} 
			else 
			{
				holder = (ViewHolderChild) convertView.getTag();
			}
			
			Region region = mList.get(groupPosition);
			// The first cell is always filled, since row r exists only while r is below ceil(n /
			// columns), so index columns * r is below n.
			Country country = region.getItems().get(mNumberOfColumns*childPosition);

			setCountryToPlace(region, country, 0, holder);
			// Cells 1 and 2 are filled or hidden by processCountry, which skips any cell at or
			// past the column count.
			processCountry(1, childPosition, holder, region);
			processCountry(2, childPosition, holder, region);

			return convertView;
		}
		
		private void processCountry(int pos, int childPosition, ViewHolderChild holder, Region region)
		{
			// Cells at or beyond mNumberOfColumns do not exist in this row and are left alone.
			if (mNumberOfColumns>pos)
			{
				Country country = null;
				try { 
					// Example with 3 columns and 7 countries: row 2 asks for indexes 7 and 8, the
					// lookup throws, the exception is swallowed and the cell gets null, which
					// setCountryToPlace hides.
					country = region.getItems().get(mNumberOfColumns*childPosition+pos); 
				} catch(Exception e){}
				
				setCountryToPlace(region, country, pos, holder);
			}
		}
		
		/** Fill cell. If country is null then make this cell invisible */
		private void setCountryToPlace(Region region, Country country, int index, ViewHolderChild holder)
		{
			// A null country hides the cell with INVISIBLE rather than GONE, so it keeps its space
			// and the other cells stay in their columns.
			if (country!=null)
			{
				// Visibility is set back to VISIBLE because a recycled row may have had this cell
				// hidden for a shorter row.
				holder.text[index].setVisibility(View.VISIBLE);
				holder.text[index].setText(country.getName());
			    Drawable leftD = AssetsHelper.getCountryFlag(country, mContext);
			    holder.text[index].setCompoundDrawablesWithIntrinsicBounds(leftD, null, null, null);
			    
			    // These codes are what the click listener reads back; the Country object itself is
			    // not kept on the view.
			    holder.text[index].setTag(R.id.linked_list_item_country_code, country.getCode() );
			    holder.text[index].setTag(R.id.linked_list_item_region_code,  region.getCode() );
			}
			else
				holder.text[index].setVisibility(View.INVISIBLE);
		}

		private View.OnClickListener countryOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String cCode = null;
				// A missing tag leaves the code null, and a tag that is not a String fails the
				// cast and is caught, so both cases reach processClick with null.
				try { cCode = (String) v.getTag(R.id.linked_list_item_country_code); } catch(Exception e){}
				
				String rCode = null;
				try { rCode = (String) v.getTag(R.id.linked_list_item_region_code); } catch(Exception e){}
				
				processClick(rCode, cCode);
			}
		};
		
		private void processClick(String regionCode, String countryCode) 
	    {
	   	 Country country = Country.get(countryCode);
	   	 // The click is dropped when there is no processor or Country.get yields null; this
	   	 // adapter always passes null as the third argument.
	   	 if (mCountryClickProcessor!=null && country!=null)
	   		 mCountryClickProcessor.onCountryClick(regionCode, country, null);
	    }
		

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	    @Override
		public Filter getFilter() 
	    {
			// The filter is created once and then reused, so repeated calls share one
			// TracksFilter.
			if (filter == null) {
			    filter = new TracksFilter();
			   }
			return filter;
		}
	    
	    /** Filters regions, keeping only countries whose name contains the constraint */
	    private class TracksFilter extends Filter {
		    public TracksFilter() 
		    {
		    }
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) 
			{
				// Lowercasing both the query and each name makes the match case-insensitive.
				String template = constraint == null ? "" : constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if (constraint != null && constraint.toString().length() > 0) 
				{ 
					List<Region> founded = new ArrayList<Region>();

					for (Region region : mListFull)
					{
						// Each region is copied with its name and code only, so matches go into
						// new Region objects and the regions in the full list are never changed.
						Region regionWithFoundedItem = new Region(region.getName(), region.getCode());

						for(Country item : region.getItems())
						{
							String name = item.getName().toLowerCase();
							if (name.contains(template))
								regionWithFoundedItem.addItem(item);
						}
						
						// Regions with no matching country are dropped; a query of "an" keeps a
						// region only if some country name in it contains "an".
						if (regionWithFoundedItem.getItems().size()>0)
							founded.add(regionWithFoundedItem);
					}

					result.values = founded;
					result.count = founded.size();
				}  
				else
				{
					// A null or empty query publishes the full list itself, not a copy.
					result.values = mListFull;
					result.count = mListFull.size();
				}
				
				return result;
			}
		
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) 
			{
				// Android runs publishResults on the UI thread after performFiltering has finished
				// on the filter's worker thread.
				mList = (List<Region>)filterResults.values;
				mEmptyListener.onListCountChanged(mList.isEmpty());
				notifyDataSetChanged();
				
				// Groups are expanded only when the filter removed at least one region. Example: 5
				// regions with matches in 2 give a count of 2, which is below 5, so both remaining
				// groups open; if every region still matches, none are expanded automatically.
				if ( filterResults.count < mListFull.size()){
					for(int i = 0; i < getGroupCount(); i++)
						mListView.expandGroup(i);
				}
			}

	    }
	     
	    /**
	     * Groups countries under a region name and code; the filter creates new Regions rather
	     * than trimming existing ones.
	     */
	    public static class Region
		{
			private String name;
			private List<Country> items;
			/**
			 * Mirrors the last expanded state that getGroupView saw for this group.
			 */
			private boolean expanded;
			private String code;
			
			public Region(String name, String code)
			{
				this.name = name;
				this.code = code;
				items = new ArrayList<Country>();
			}
			
			public void addItem(Country item)
			{
				items.add(item);
			}
			
			public void addItems(List<Country> items)
			{
				this.items.addAll(items);
			}
			
			public List<Country> getItems()
			{
				return items;
			}
			
			public String getName()
			{
				return name;
			}

			public boolean isExpanded() 
			{
				return expanded;
			}

			public void setExpanded(boolean expanded) 
			{
				this.expanded = expanded;
			}

			public String getCode() {return code;}
		}
	
	
	static class ViewHolderGroup
	{
	    public TextView text;
	}

	static class ViewHolderChild
	{
	    public TextView[] text = new TextView[3];
	}
	
	private LayoutInflater mInflater;
	private Context mContext;
}
