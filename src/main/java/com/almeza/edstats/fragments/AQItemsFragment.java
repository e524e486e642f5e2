/*
 * Lists queries in three sections (new templates, predefined and saved) and makes the picked one
 * the current query in AQManager. onViewCreated attaches an AQQueriesAdapter to each list the
 * layout contains, seeds the new section with the three templates and calls updateListItems, which
 * refills the other two sections and highlights the current query by id. Picking a query clones it
 * before storing it, so the object being edited is never a template or a list entry. Deleting a
 * query, or a More screen returning none, falls back to a new table query when nothing is current.
 */
package com.almeza.edstats.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.AQActivity;
import com.almeza.edstats.activity.AQMoreQueryActivity;
import com.almeza.edstats.adapters.AQQueriesAdapter;
import com.almeza.edstats.objects.AQManager;

import java.util.Collection;

import static com.almeza.edstats.objects.AQManager.NEW_CHART_QUERY;
import static com.almeza.edstats.objects.AQManager.NEW_MAP_QUERY;
import static com.almeza.edstats.objects.AQManager.NEW_TABLE_QUERY;

public class AQItemsFragment extends Fragment implements
		AQQueriesAdapter.OnElementClickListener,
		View.OnClickListener
{
	/**
	 * Indexes shared by LIST_VIEW_IDS and mAdapters.
	 */
	private static final int FOR_NEW        = 0;
	private static final int FOR_PREDEFINED = 1;
	private static final int FOR_SAVED      = 2;

	private static final int[] LIST_VIEW_IDS = {
			R.id.aq_new_list,
			R.id.aq_predefined_list,
			R.id.aq_saved_list
	};

	private static final int[] BUTTON_IDS = {
			R.id.aq_more_predefined,
			R.id.aq_more_saved,
			R.id.aq_edit_saved
	};

	/**
	 * Views that are hidden together when there are no saved queries.
	 */
	private static final int[] SAVED_QUERY_VIEW_IDS = {
			R.id.aq_saved_header,
			R.id.aq_more_saved,
			R.id.aq_saved_list
	};

	private static final int REQUEST_MORE = 324;


	/**
	 * An entry stays null when its list is not in the layout, so callers check it before use.
	 */
	private AQQueriesAdapter mAdapters[] = new AQQueriesAdapter[LIST_VIEW_IDS.length];



	private void setShowSaved(boolean isShow) {
		int visible = isShow? View.VISIBLE : View.GONE;
		for(int id : SAVED_QUERY_VIEW_IDS) {
			View v = getView().findViewById(id);
			if(v != null) {
				v.setVisibility(visible);
			}
		}
	}

	private static String string(@StringRes int resId) {
		return App.getAppContext().getString(resId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aqitems, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for(int i = 0; i < LIST_VIEW_IDS.length; i++) {
			ListView listView = (ListView) view.findViewById(LIST_VIEW_IDS[i]);
			if(listView != null) {
				AQQueriesAdapter adapter = new AQQueriesAdapter(listView, this);
				listView.setAdapter(adapter);
				mAdapters[i] = adapter;
			}
		}
		mAdapters[FOR_NEW].add(NEW_TABLE_QUERY);
		mAdapters[FOR_NEW].add(NEW_CHART_QUERY);
		mAdapters[FOR_NEW].add(NEW_MAP_QUERY);

		for (int id : BUTTON_IDS) {
			View v = view.findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}

		updateListItems();
	}

	/**
	 * Does nothing until onViewCreated has made the adapter for the new section. The saved section
	 * is hidden when no saved queries exist, and its adapter then keeps its previous items.
	 */
	public void updateListItems() {
		if(mAdapters[FOR_NEW] != null) {
			final CustomQuery currentQuery = AQManager.get().getQuery();
			final String currentId = currentQuery == null ? null : currentQuery.getId();
			mAdapters[FOR_NEW].setSelectedId(currentId);
			AQQueriesAdapter adapter = mAdapters[FOR_PREDEFINED];
			if(adapter != null) {
				adapter.setItems(Config.get().getDefaultQueries());
				adapter.setSelectedId(currentId);
			}
			adapter = mAdapters[FOR_SAVED];
			final Collection<CustomQuery> queries = CustomQueryManager.get().getExploreQueries();
			setShowSaved(!queries.isEmpty());
			if(adapter != null && !queries.isEmpty()) {
				adapter.setSelectedId(currentId);
				adapter.setItems(queries);
			}
		}
	}

	@Override
	public void onClickDelete(CustomQuery query) {
		// If the deleted query was the current one, nothing is current. A two-pane layout then
		// opens a fresh table query in the details, while a single pane only stores a clone of it.
		// Otherwise the lists are just refreshed.
		AQManager.get().deleteQuery(query);
		if(AQManager.get().getQuery() == null) {
			if(getAQActivity().isTwoPane()) {
				onClickQuery(NEW_TABLE_QUERY);
			}else {
				AQManager.get().setQuery(NEW_TABLE_QUERY.clone());
			}
		}else {
			updateListItems();
		}
	}

	@Override
	public void onClickQuery(CustomQuery query) {
		// Templates are compared by identity: they are only opened in the details, while any other
		// query is also shown at once.
		CustomQuery q = query.clone();
		AQManager.get().setQuery(q);
		getAQActivity().showDelails();
		if(query != NEW_TABLE_QUERY && query != NEW_CHART_QUERY && query != NEW_MAP_QUERY) {
			q.show(getContext());
		}
	}

	private AQActivity getAQActivity() {
		return (AQActivity)getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aq_more_predefined: showMore(Config.get().getDefaultQueries(),
					string(R.string.predefined_button), false); break;
			case R.id.aq_more_saved: showMore(
					CustomQueryManager.get().getExploreQueries(), string(R.string.saved_button), true);
				break;
			// Toggles edit mode on the saved list and swaps the button label between the done and
			// edit strings.
			case R.id.aq_edit_saved: {
				AQQueriesAdapter adapter = mAdapters[FOR_SAVED];
				adapter.setIsEditMode(!adapter.isEditMode());
				((Button)v).setText(adapter.isEditMode() ? R.string.aq_button_done : R.string.aq_button_edit);
			} break;
		}

	}

	/**
	 * Opens the full list with the current id for highlighting; only the saved list allows editing
	 * there.
	 */
	private void showMore(Collection<CustomQuery> queries, String title, boolean isEdit) {
		CustomQuery current = AQManager.get().getQuery();
		AQMoreQueryActivity.show(this, REQUEST_MORE, title, queries,
				current == null ? null: current.getId(),
				isEdit
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_MORE) {
			// A returned query is opened as if tapped; none means nothing was picked, and the same
			// fallback as in onClickDelete applies.
			CustomQuery q = (CustomQuery) data.getSerializableExtra("query");
			if(q != null) {
				onClickQuery(q);
			}else {
				if(AQManager.get().getQuery() == null) {
					if(getAQActivity().isTwoPane()) {
						onClickQuery(NEW_TABLE_QUERY);
					}else {
						AQManager.get().setQuery(NEW_TABLE_QUERY.clone());
					}
				}else {
					updateListItems();
				}
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
