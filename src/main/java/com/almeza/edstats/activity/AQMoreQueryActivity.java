package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.almeza.common.database.CustomQuery;
import com.almeza.common.util.ActivityUtils;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.AQQueriesAdapter;
import com.almeza.edstats.objects.AQManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The full list of predefined or saved advanced queries. A tapped query is returned under "query";
 * leaving any other way returns an intent without it.
 */
public class AQMoreQueryActivity extends FontSetActivity implements
        AQQueriesAdapter.OnElementClickListener, View.OnClickListener {
    public static final String EXTRA_QUERY = "query";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_QUERIES = "queries";
    private static final String EXTRA_CURRENT_ID = "current_id";
    private static final String EXTRA_IS_EDIT = "is_edit";

    private AQQueriesAdapter mAdapter;

    /**
     * Started from the fragment, so the fragment's onActivityResult gets the result. isEdit offers
     * an edit mode that deletes queries.
     */
    public static void show(Fragment fragment, int requestCode, String title, Collection<CustomQuery> queries,
                            String currentId, boolean isEdit) {
        Intent intent = new Intent(fragment.getContext(), AQMoreQueryActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_QUERIES, new ArrayList<>(queries));
        intent.putExtra(EXTRA_CURRENT_ID, currentId);
        intent.putExtra(EXTRA_IS_EDIT, isEdit);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentViewAsDialogWhenLarge(this, R.layout.aq_more_query);
        ((TextView) findViewById(R.id.titleName)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        // AQItemsFragment reads the result intent without a null check, so Back must return one too.
        setResult(RESULT_OK, new Intent());

        ListView listView = (ListView) findViewById(android.R.id.list);
        mAdapter = new AQQueriesAdapter(listView, this);
        mAdapter.addAll((ArrayList<CustomQuery>) getIntent().getSerializableExtra(EXTRA_QUERIES));
        mAdapter.setSelectedId(getIntent().getStringExtra(EXTRA_CURRENT_ID));
        listView.setAdapter(mAdapter);

        // Only the saved list can be edited (deleted from).
        if (getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
            View editButton = findViewById(R.id.editButton1);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        mAdapter.setIsEditMode(!mAdapter.isEditMode());
        ((Button) v).setText(mAdapter.isEditMode() ? R.string.done : R.string.edit);
    }

    @Override
    public void onClickDelete(CustomQuery query) {
        // Also clears AQManager's current query when it is the one deleted.
        AQManager.get().deleteQuery(query);
        mAdapter.remove(query);
    }

    @Override
    public void onClickQuery(CustomQuery query) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_QUERY, query));
        finish();
    }
}
