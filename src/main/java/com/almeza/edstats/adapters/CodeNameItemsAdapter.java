/*
 * Lists countries or indicators built from a list of codes and dims the currently selected entry
 * so it cannot be picked. The constructor resolves each code through Country.get or Indicator.get.
 * getView lets ArrayAdapter fill the text, then adds a flag for countries, stores the item's code
 * in the text view's tag and attaches one shared listener that passes that code to the
 * OnSelectItemListener. Countries are matched by their two-letter ISO code, and indicators by
 * getCode.
 */
package com.almeza.edstats.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.util.AssetsHelper;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.CodeNameItemListFragment;

import java.util.ArrayList;
import java.util.List;

public class CodeNameItemsAdapter extends ArrayAdapter<CodeNameItem>  {
	
	private String mSelected;
	private final boolean mIsCountries;
	private final CodeNameItemListFragment.OnSelectItemListener mSelector;
	
	public CodeNameItemsAdapter(Context context, List<String> codes, String selected, boolean isCountries, boolean isScrolledContent, CodeNameItemListFragment.OnSelectItemListener selector) {
		// ArrayAdapter writes each item's toString into indicator_item_text in whichever layout is
		// chosen.
		super(context, isScrolledContent ? R.layout.indicator_scrolled_list_item : R.layout.indicator_list_item, R.id.indicator_item_text);
		mSelected = selected;
		mIsCountries = isCountries;
		mSelector = selector;
		
		List<CodeNameItem> list = new ArrayList<>();
		// Codes are resolved in their given order, so the rows follow the order of the list.
		for(String code : codes) {
			if(mIsCountries){
				list.add(Country.get(code));
			} else {
				list.add(Indicator.get(code));
			}
			
		}
		addAll(list);
		
		
	}

	@Override
	public boolean isEnabled(int position) {
		// For countries the item is cast to Country and compared by getCode2iso. With a null
		// mSelected, equals returns false, so every row is enabled.
		return mIsCountries ? !((Country)getItem(position)).getCode2iso().equals(mSelected) : !getItem(position).getCode().equals(mSelected);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(R.id.indicator_item_text);
        
        CodeNameItem item = getItem(position);
        if( mIsCountries ) {
    		Drawable flag = AssetsHelper.getCountryFlag((Country) item);
            tv.setCompoundDrawablesWithIntrinsicBounds(flag, null, null, null);
        }
        
        String code;
        if( mIsCountries ) {
        	code = ((Country)item).getCode2iso();
        } else {
        	code = item.getCode();
        }
        // The tag carries the code that the click listener hands to the selector.
        tv.setTag(code);
        // The disabled row of the current code takes no click.
        tv.setOnClickListener(isEnabled(position) ? listener : null);
        // A recycled row may keep the previous scroll offset, so it is reset. Only the scrolled
        // layout has hor_scroll; in the other layout it is null.
        HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.hor_scroll);
        if(scrollView != null) 
       	 scrollView.scrollTo(0, 0);
        
        // Disabled rows are drawn at half opacity, for example the row matching mSelected.
        tv.setAlpha( isEnabled(position) ? 1 : 0.5f );
        return view;
    }
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no selector, clicks are simply ignored.
			if(mSelector != null) {
				mSelector.onSelectItem((String) v.getTag());
			}
			
		}
	};
	
}
