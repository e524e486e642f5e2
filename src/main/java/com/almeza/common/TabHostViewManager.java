/*
 * Builds the tab content views and keeps them by tab tag. Each key is compared with the tab-title
 * strings from resources to choose a map, region table, income table or alphabetical list. The
 * manager also keeps the most recently built MapView and the current view. Keys must be added with
 * addTabHostView before setCurrentTabHostView can find them, and showCurrentTabHostView needs a
 * current view to be set.
 */
package com.almeza.common;

import android.content.Context;
import android.widget.TabHost;

import com.almeza.common.util.SelectCountyInfo;
import com.almeza.edstats.R;

import java.util.HashMap;

public class TabHostViewManager {
	/**
	 * One view per key; adding an existing key replaces the earlier view.
	 */
	private HashMap<String, TabHostViewBuilder> tabHostViewBuilders = new HashMap<String, TabHostViewBuilder> ();
	private Context context;
	private TabHostViewBuilder currentTabHostView;
    /**
     * Set only when a map tab is built, so it stays null until then.
     */
    private MapView mMapView;

	public TabHostViewManager(Context context) {
		this.context = context;
	}

	public MapView getMapView() {
		return mMapView;
	}
	
	public void showCurrentTabHostView(TabHost tabHost) {
		// Selects the tab whose tag equals the current view's key, which createTabHostView stored
		// on it.
		tabHost.setCurrentTabByTag(currentTabHostView.getKey());
	}

	public void addTabHostView(String key, SelectCountyInfo sci) {
		TabHostViewBuilder tabHostViewBuilder = createTabHostView(key, sci);
		tabHostViewBuilders.put(key, tabHostViewBuilder);
	}
	
	public TabHostViewBuilder getTabHostView(String key) {
		return tabHostViewBuilders.get(key);
	}

	private TabHostViewBuilder createTabHostView(String key, SelectCountyInfo sci) {
		Type type = getType(key);
		TabHostViewBuilder thvb = createTabHostView(type, sci);
		// Storing the key on the view lets showCurrentTabHostView find the tab by the same tag.
		thvb.setKey(key);
		return thvb;
	}

	private TabHostViewBuilder createTabHostView(Type type, SelectCountyInfo sci) {
		TabHostViewBuilder thvb;
		if (type == Type.MAP) {
			mMapView = new MapView(context, sci);
			thvb = mMapView;
		} else if (type == Type.TABLE_REGION) {
			thvb = new TableRegionView(context,
					TabHostViewBuilder.DisplayMode.TABLE_REGION, sci);
		} else if (type == Type.TABLE_ALPHABET) {
			thvb = new TableABCView(context, TabHostViewBuilder.DisplayMode.TABLE_ABC, sci);
		} else if (type == Type.TABLE_INCOME) {
			thvb = new TableRegionView(context,
					TabHostViewBuilder.DisplayMode.TABLE_INCOME, sci);
		} else {
			thvb = new EmptyView(context);
		}
		return thvb;
	}
	
	/**
	 * Keys are matched against resource strings in the current locale; a key that matches none of
	 * them falls back to TABLE_REGION.
	 */
	public Type getType(String key) {
		Type type = Type.TABLE_REGION;
		if (key.equals(context.getString(R.string.tab_map))) {
			type = Type.MAP;
		} else if (key.equals(context.getString(R.string.tab_region))) {
			type = Type.TABLE_REGION;
		} else if (key.equals(context.getString(R.string.tab_income_group))) {
			type = Type.TABLE_INCOME;
		} else if (key.equals(context.getString(R.string.tab_alph_list))) {
			type = Type.TABLE_ALPHABET;
		}
		return type;
	}

	enum Type {
		TABLE_REGION, TABLE_INCOME, TABLE_ALPHABET, MAP
	}

	public TabHostViewBuilder getCurrentTabHostView() {
		return currentTabHostView;
	}

	public void setCurrentTabHostView(String key) {
		// An unknown key sets the current view to null.
		this.currentTabHostView = tabHostViewBuilders.get(key);
	}
}
