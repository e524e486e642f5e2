/*
 * Backs an alphabetically sectioned country list that packs up to mNumberOfColumns countries into
 * each row. The constructor first regroups the flat item list into rows. It keeps the
 * non-separator rows as the adapter's items and builds a section indexer over the regrouped list.
 * getView fills each column slot and shows a section header only on a section's first row. Taps go
 * through one shared listener, which reads the slot's tags and either toggles the country, within
 * minimum and maximum selection rules, or reports a single choice to the CountryClickProcessor.
 * The pinned-header methods let OverlayHeadersListView2 draw a floating section title while
 * scrolling.
 */
package com.almeza.common.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.almeza.common.CountryClickProcessor;
import com.almeza.common.beans.Country;
import com.almeza.common.util.AssetsHelper;
import com.almeza.edstats.R;

import java.util.ArrayList;
import java.util.List;

public class CountryABCNamesAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener, OverlayHeadersListView2.OverlayHeaderAdapter {
    
    /**
     * Caches one row's views. Each array has three entries, one per column slot, and getView only
     * fills slots below mNumberOfColumns.
     */
    public class ViewHolder {
        public TextView headerTxt;
        public View divider;
        /**
         * Title of the section header shown on this row, or null when the row shows no header.
         */
        public String sep;
        
        public ViewGroup[] layout = new ViewGroup[3];
        public TextView[] text = new TextView[3];
        public ImageView[] image = new ImageView[3];
        public ImageView[] check = new ImageView[3];
    }

	/**
	 * Regrouped rows, separator rows included. The indexer is built over this list.
	 */
	private List<LinkedListItemMultiCountries> mListFullWithSeparator;
    
    private LayoutInflater inflater;

    private SectionIndexer mIndexer;

    
    private Drawable mHeaderBackgroundDrawable;
    private int mHeaderTextColor;
    private int mNumberOfColumns;
    private CountryClickProcessor mCountryClickProcessor;
    
    /**
     * The adapter's items: only non-separator rows, so adapter positions index into this list.
     */
    private List<LinkedListItemMultiCountries> countries = new ArrayList<LinkedListItemMultiCountries>();

	private boolean multiSelect;

	private int colorNormal, colorChecked;


	private Context mContext;
    
    /**
     * mNumberOfColumns must be set before reBaseByNumberOfColumns runs, because the regrouping
     * depends on it.
     */
    public CountryABCNamesAdapter(Context context, List<LinkedListItem> fullList, 
    		boolean multiSelect,
    		CountryClickProcessor countryClickProcessor) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mNumberOfColumns = ListUtils.calcNumberOfColumns(context);
        mCountryClickProcessor = countryClickProcessor;
        
        mListFullWithSeparator = reBaseByNumberOfColumns(fullList);
        
        mHeaderBackgroundDrawable = context.getResources().getDrawable(R.drawable.overlay_header_background);
        mHeaderTextColor = context.getResources().getColor(R.color.overlay_header_text);
        
        initData(mListFullWithSeparator);
        colorNormal = context.getResources().getColor(R.color.AQ_INDICATORS_LIST_ITEM_BACKGROUND);
        colorChecked = context.getResources().getColor(R.color.AQ_INDICATORS_LIST_ITEM_SELECTED_BACKGROUND);
        this.multiSelect = multiSelect;
    }

    /**
     * With three columns, the input [A, Afghanistan, Albania, Algeria, Andorra, B, Bahamas]
     * becomes [A, (Afghanistan, Albania, Algeria), (Andorra), B, (Bahamas)]. The count resets at
     * each separator, so a new letter always starts a new row, and each country's checked state is
     * copied along.
     */
    private List<LinkedListItemMultiCountries> reBaseByNumberOfColumns(List<LinkedListItem> fullList) {
    	List<LinkedListItemMultiCountries> res = new ArrayList<LinkedListItemMultiCountries>();
    	if(mNumberOfColumns==1) {
    		for (LinkedListItem linkedListItem : fullList) {
    			res.add(LinkedListItemMultiCountries.copyFromUsualItem(linkedListItem));
			}
    	}
    	else {
    		LinkedListItemMultiCountries current = null;
    		int count = 0;
    		for (LinkedListItem linkedListItem : fullList) {
				if(linkedListItem.isSeparator()) {
					count = 0;
					res.add(LinkedListItemMultiCountries.copyFromUsualItem(linkedListItem));
				}
				else {
					// When count is 0 a new row is created first, so current is set before any
					// addCountry call.
					if(count % mNumberOfColumns == 0) {
						current = LinkedListItemMultiCountries.copyFromUsualItem(linkedListItem);
						res.add(current);
	        		}
	        		else {
	        			current.addCountry(linkedListItem.getCountry(),linkedListItem.isChecked());
	        		}
					count++;
				}
			}
    	}
    	return res;
    }
    
    /**
     * Null means no upper limit on the number of selected countries.
     */
    private Integer maxSelectionSize = null;
    
    /**
     * If set, selecting more countries than this shows a toast and the click is undone.
     * @param maxSelectionSize
     */
    public void setMaxSelectionSize(Integer maxSelectionSize) {
    	this.maxSelectionSize  = maxSelectionSize; 
    }
    
    /**
     * Called once from the constructor. fillCountriesList only appends, so a second call would
     * duplicate every row.
     */
    private void initData(List<LinkedListItemMultiCountries> list) {
		fillCountriesList(list);
    	mIndexer = new ListItemsIndexer(list);
	}
    
    
	private void fillCountriesList(List<LinkedListItemMultiCountries> list) {
		for (LinkedListItemMultiCountries linkedListItem : list) {
			if (!linkedListItem.isSeparator()){
				countries.add(linkedListItem);
			}
		}
	}

    public int getCount() {
        return countries.size();
    }

    public Object getItem(int position) {
        return countries.get(position);
    }

    public long getItemId(int position) {
        return countries.get(position).hashCode();
    }

    
    /**
     * Recycled views reuse their ViewHolder. Slot 0 is always filled, and slots 1 and 2 only when
     * the column count allows. Slots with no country are cleared, so a recycled row shows no
     * leftover data.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            
            // Each row layout contains all its slots; which one is inflated depends on
            // mNumberOfColumns.
            View v = inflater.inflate(getLayoutFotColumnNumber(), parent, false);
            holder.divider = v.findViewById(R.id.list_divider);
            holder.headerTxt = (TextView) v.findViewById(R.id.header_text); 
			holder.layout[0] = (ViewGroup) v.findViewById(R.id.country_item_layout);
            holder.text[0] = (TextView) v.findViewById(R.id.childText);
			holder.image[0] = (ImageView) v.findViewById(R.id.childImage);
			holder.check[0] = (ImageView) v.findViewById(R.id.expandable_list_item_check);
			
			holder.layout[1] = (ViewGroup) v.findViewById(R.id.country_item_layout2);
            holder.text[1] = (TextView) v.findViewById(R.id.childText2);
			holder.image[1] = (ImageView) v.findViewById(R.id.childImage2);
			holder.check[1] = (ImageView) v.findViewById(R.id.expandable_list_item_check2);
			
			holder.layout[2] = (ViewGroup) v.findViewById(R.id.country_item_layout3);
            holder.text[2] = (TextView) v.findViewById(R.id.childText3);
			holder.image[2] = (ImageView) v.findViewById(R.id.childImage3);
			holder.check[2] = (ImageView) v.findViewById(R.id.expandable_list_item_check3);
			
			v.setTag(holder);

            convertView = v;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
		LinkedListItemMultiCountries item = countries.get(position);
		Country country = countries.get(position).getCountryByIndex(0);
		setCountryToPlace(item, country, 0, holder);
        if(mNumberOfColumns>1) {
        	setCountryToPlace(item, countries.get(position).getCountryByIndex(1), 1, holder);
        }
        if(mNumberOfColumns>2) {
        	setCountryToPlace(item, countries.get(position).getCountryByIndex(2), 2, holder);
        }

        bindSectionHeader(holder, position);

		return convertView;
	}

	
	
	/**
	 * Tags the slot layout with its row and country code so the shared click listener can find the
	 * tapped country. In multi-select mode, the background resource is then replaced by a plain
	 * colour that shows the checked state.
	 */
	private void setCountryToPlace(LinkedListItemMultiCountries item, Country country,
			int index, ViewHolder holder) {
		if(country!=null) {
			holder.text[index].setText(country.getName());
			holder.image[index].setImageDrawable(AssetsHelper.getCountryFlag(country,mContext));
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.check[index].getLayoutParams();
			// The margin is given in dp and converted to pixels. The last column gets 35 and the
			// others 10, so at density 2.0 that is 70 px and 20 px.
			params.rightMargin = (int) (getMarginByIndex(index) * mContext.getResources().getDisplayMetrics().density);

			holder.layout[index].setTag(R.id.linked_list_item_multiple_countries,item);
			holder.layout[index].setTag(R.id.linked_list_item_country_code,country.getCode());
			holder.layout[index].setOnClickListener(countryOnClickListener);
			holder.layout[index].setBackgroundResource(R.drawable.country_abc_list_item);
			if (multiSelect) {
				boolean checked = item.isChecked(country);
				holder.layout[index].setBackgroundColor(checked ? colorChecked : colorNormal);
				holder.check[index].setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
			}
		} else {
			// With both tags cleared, a tap on an empty slot yields null values, which both click
			// paths ignore.
			holder.text[index].setText("");
			holder.image[index].setImageDrawable(null);
			holder.layout[index].setTag(R.id.linked_list_item_multiple_countries,null);
			holder.layout[index].setTag(R.id.linked_list_item_country_code,null);
			holder.layout[index].setBackgroundColor(Color.TRANSPARENT);
			if (multiSelect) {
				holder.layout[index].setBackgroundColor(colorNormal);
				holder.check[index].setVisibility(View.INVISIBLE);
			}
		}
	}

	private int getMarginByIndex(int index) {
		if(index == mNumberOfColumns-1) {
			return 35;
		}
		return 10;
	}

	/**
	 * Three columns use the three-slot layout, two use the two-slot layout, and any other count
	 * uses the single layout.
	 */
	private int getLayoutFotColumnNumber() {
		return  mNumberOfColumns==3 ? R.layout.composite_list_item3 :
			(mNumberOfColumns==2 ? R.layout.composite_list_item2 : R.layout.composite_list_item);
	}

	/**
	 * The header text is shown only when this position is the first of its section.
	 */
	private void bindSectionHeader(ViewHolder holder, int position) {
        int section = getSectionForPosition(position);

        if (getPositionForSection(section) == position) {
            String title = (String) mIndexer.getSections()[section];
            holder.headerTxt.setText(title);
            holder.headerTxt.setBackgroundDrawable(mHeaderBackgroundDrawable);
            holder.headerTxt.setVisibility(View.VISIBLE);
            
            holder.sep = title;
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.headerTxt.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.sep = null;
        }
        // This check alone decides the divider's final visibility: it is hidden on a section's
        // last row and shown on all others.
        if (getPositionForSection(section + 1) - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns -1 when no indexer exists.
     */
    public int getPositionForSection(int sectionIndex) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(sectionIndex);
    }

    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    /**
     * Returns a single blank section when no indexer exists.
     */
    public Object[] getSections() {
        return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
    }

    /**
     * Lets the overlay list reposition its pinned header from the first visible item.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof OverlayHeadersListView2) {
            ((OverlayHeadersListView2) view).configureHeaderView(firstVisibleItem);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	/**
	 * Returns 0 when the header is hidden, 1 when it is shown, and 2 when it is pushed up. For
	 * example, if the next section starts at position 12, position 11 returns 2.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: header gone (also for negative positions)
      if (mIndexer == null || getCount() == 0 || (position < 0)) {
          return 0;
      }

      // The header should get pushed up (2) if the top item shown
      // is the last item in a section for a particular letter.
      int section = getSectionForPosition(position);
      int nextSectionPosition = getPositionForSection(section + 1);
      if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
          return 2;
      }

      // 1: header visible
      return 1;
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		TextView header = (TextView) v;
		int section = getSectionForPosition(position);
		String title = (String) getSections()[section];
		header.setText(title);
		header.setBackgroundDrawable(mHeaderBackgroundDrawable);
        header.setTextColor(mHeaderTextColor);
	}
	
	/**
	 * One listener serves every slot. A tag of another type fails the cast and is left as null,
	 * which both handlers ignore.
	 */
	private View.OnClickListener countryOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String code = null;
			LinkedListItemMultiCountries item = null;
			try {
				code = (String) v.getTag(R.id.linked_list_item_country_code);
			}catch(Exception e) {
				//do nothig
			}
			try {
				item = (LinkedListItemMultiCountries) v.getTag(R.id.linked_list_item_multiple_countries);
			}catch(Exception e) {
				//do nothig
			}
			if(multiSelect) {
				processClickOnLinkedList(item, code);
			}
			else {
				processClickSingleChoise(code);
			}
		}
	};

	/**
	 * Order matters here. Unchecking the only selected country is refused unless an empty
	 * selection is allowed. Otherwise the country is toggled, and the toggle is undone, with a
	 * toast, if the count now exceeds the maximum. For example, with a maximum of 5 and 5
	 * selected, tapping a sixth gives 6 > 5, so it is unchecked again. The processor is notified
	 * after this, even when the toggle was undone.
	 */
	public void processClickOnLinkedList(LinkedListItemMultiCountries item, String code) {
		if(item!=null && code!=null) {
			Country country = Country.get(code);
			if(country!=null) {
				if( item.isChecked(country) && getSelectedSize() ==1 &&!isEmptyListAvailable) {
					return;
				}
				item.toogleChecked(country);
				if(maxSelectionSize!=null && getSelectedSize() > maxSelectionSize) {
					Toast.makeText(mContext, R.string.max_countries_count_reached_toast, Toast.LENGTH_SHORT).show();
					item.toogleChecked(country);
				}
				if(this.mCountryClickProcessor!=null) this.mCountryClickProcessor.onCountryClick(null, country, null);
			}
			// Refreshes the list whenever both tags are present, even if the country lookup
			// failed.
			notifyDataSetChanged();
		}
	}

	/**
	 * Single-choice mode changes no checked state and only reports the tapped country.
	 */
	protected void processClickSingleChoise(String code) {
		if(this.mCountryClickProcessor!=null && code!=null) {
			Country country = Country.get(code);
			if(country!=null) {
				this.mCountryClickProcessor.onCountryClick(null, country, null);
			}
		}
	}
	
	/**
	 * Recounts by scanning every row on each call.
	 */
	public int getSelectedSize() {
		return getSelectedAsArrayList().size();
	}
	
	/**
	 * Codes come in row order, then slot order within a row.
	 */
	public ArrayList<String> getSelectedAsArrayList() {
		ArrayList<String> res = new ArrayList<String>();
		for (LinkedListItemMultiCountries item : countries) {
			// All three slots are checked regardless of mNumberOfColumns; empty slots return null.
			for (int i = 0; i < 3; i++) {
				Country country = item.getCountryByIndex(i);
				if(country!=null) {
					boolean isChecked = item.isChecked(country);
					if(isChecked) res.add(country.getCode());
				}
			}
		}
		return res;
	}

	/**
	 * Defaults to false, so the last selected country cannot be unchecked until this is set to
	 * true.
	 */
	private boolean isEmptyListAvailable;
	
	public void setEmptySelectionAvailable(boolean b) {
		isEmptyListAvailable = b;
	}
}
