package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;

import com.almeza.edstats.fragments.AQDetailFragment;
import com.almeza.edstats.fragments.AQItemsFragment;
import com.almeza.edstats.objects.AQManager;

/**
 * Advanced query screen: the query lists and the editor of AQManager's current query, side by
 * side or as two pages. Callers pass the query through AQManager, not the intent.
 */
public class AQActivity extends TwoFragmentActivity<AQItemsFragment, AQDetailFragment>
        implements AQManager.OnQueryChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A query made current before the start ("more data", edit query) opens in the editor.
        if (savedInstanceState == null && AQManager.get().getQuery() != null) {
            showDelails();
        }
    }

    /**
     * Reached again from AQDataActivity's edit query, which has made its query current.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showDelails();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start, so the instance on screen is the one told. The refresh picks
        // up queries saved or deleted elsewhere.
        AQManager.get().setQueryChangeListener(this);
        updateFragments(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not on a configuration change, or the recreated screen would lose its query.
        if (isFinishing()) {
            AQManager.get().destroy();
        }
    }

    @Override
    public void onAqQueryChange() {
        updateFragments(true);
    }

    /**
     * A fragment without a view (pager pages are made at the first layout) is skipped; it reads
     * the current query when its view is made.
     */
    private void updateFragments(boolean isNewQuery) {
        if (getFragment1() != null && getFragment1().getView() != null) {
            getFragment1().updateListItems();
        }
        if (getFragment2() != null && getFragment2().getView() != null) {
            getFragment2().updateViews(isNewQuery);
        }
    }

    public boolean isTwoPane() {
        return mIsTwoPane;
    }

    public void showDelails() {
        showFrament2();
    }

    @Override
    protected AQItemsFragment createFragment1() {
        return new AQItemsFragment();
    }

    @Override
    protected AQDetailFragment createFragment2() {
        return new AQDetailFragment();
    }
}
