/*
 * Shows the saved favorite queries in a list fragment with a search box and an Edit/Done toggle.
 * The fragment is retained and rebuilds its adapter from CustomQueryManager each time its view is
 * created. It reloads the list on resume and filters it as the search text changes. Queries are
 * opened or deleted through the adapter's element callbacks.
 */
package com.almeza.edstats.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.AQQueriesAdapter;

public class FavoriteActivity extends BasicActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_content);
		// On recreation the fragment manager restores the fragment, so it is added only on first
		// creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, new FavListFragment()).commit();
		}
	}
	
	public static class FavListFragment extends ListFragment implements
            TextWatcher, View.OnClickListener, AQQueriesAdapter.OnElementClickListener {
		
		private AQQueriesAdapter adapter;
        private Button btnEdit;
		
		@Override
		public void onClick(View v) {
			toggleMode();
		}
		
		boolean isEditMode;
		
		/**
		 * Flips edit mode and keeps the adapter and the button label in step; the edit button runs
		 * it through onClick.
		 */
		void toggleMode() {
			isEditMode = !isEditMode;
            adapter.setIsEditMode(isEditMode);
			btnEdit.setText(isEditMode ? R.string.done : R.string.edit);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        // Retained, so isEditMode survives configuration changes; the views
	        // and adapter are rebuilt in onViewCreated.
	        setRetainInstance(true);
			
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.favorites, container, false);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			btnEdit = (Button) view.findViewById(R.id.editButton1);
			btnEdit.setOnClickListener(this);

            EditText editText = (EditText) view.findViewById(R.id.editTextSearch);
            editText.addTextChangedListener(this);
            // Label and adapter mode come from the retained flag, so a rebuilt view shows the mode
            // the user left it in.
            btnEdit.setText(isEditMode ? R.string.done : R.string.edit);

            adapter = new AQQueriesAdapter(getListView(), this);
			adapter.setIsEditMode(isEditMode);
            // Initial fill; onResume reloads the same list through setItems.
            adapter.addAll(CustomQueryManager.get().getFavoriteQueries());
			setListAdapter(adapter);
		}

        private void updateAdapter() {
            // Reloaded every time: a favorite overwritten by name keeps the count.
            adapter.setItems(CustomQueryManager.get().getFavoriteQueries());
        }

        @Override
        public void onResume() {
            super.onResume();
            updateAdapter();
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters the adapter on each text change.
            adapter.filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onClickDelete(CustomQuery query) {
            // The query is removed from storage first and then from the adapter, so the list
            // matches the stored favorites.
            CustomQueryManager.get().deleteQuery(query);
            adapter.remove(query);
        }

        @Override
        public void onClickQuery(CustomQuery query) {
            // Opening is left to the query itself, using the fragment's context.
            query.show(getContext());
        }
    }
}
