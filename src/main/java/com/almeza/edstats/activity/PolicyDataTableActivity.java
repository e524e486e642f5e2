/*
 * Shows a policy query as a table with breadcrumbs and lets the user change its countries, save it
 * as a favorite or export it. The query arrives serialized in the launching intent, and this
 * activity keeps the one copy that the breadcrumbs, fragment, exports and country picker all read.
 * Results from the country picker and the save screen come back through onActivityResult, which
 * updates the query or the stored favorites.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.IQueryFragment;
import com.almeza.edstats.fragments.PoliceTableFragment;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.utils.ExportUtils;
import com.almeza.edstats.views.BreadCrumbsHandler;

import java.util.ArrayList;
import java.util.List;

public class PolicyDataTableActivity extends BasicActivity {
    private static final int ID_FRAGMENT = R.id.fragment;
    /**
     * Request codes for the save-query and country-picker screens; onActivityResult tells their
     * results apart by them.
     */
    private static final int REQUEST_FAV = 3226;
    private static final int REQUEST_SELECT_COUNTRIES = 1132;
    
    private CustomQuery mQuery;
    
    private BreadCrumbsHandler mBreadCrumbsHandler;
    
    /**
     * A breadcrumb tap returns to the policy topic list and finishes this screen instead of
     * stacking it.
     */
    private View.OnClickListener mBreadCrumbsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(v.getContext(), PolicyActivity.class));
            finish();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mQuery = (CustomQuery)getIntent().getSerializableExtra("extra_query");
        
        setContentView(R.layout.activity_policy_data_table);
        
        mBreadCrumbsHandler = new BreadCrumbsHandler(this, mBreadCrumbsClickListener);
        // Up, down and info controls from the layout are hidden on this screen.
        findViewById(R.id.btn_up).setVisibility(View.GONE);
        findViewById(R.id.btn_down).setVisibility(View.GONE);
        findViewById(R.id.btn_info).setVisibility(View.GONE);
        mBreadCrumbsHandler.setQuery(mQuery);
        
        // The query is pushed into the fragment declared in the layout only on first creation; a
        // restored fragment is not given it again here.
        if (savedInstanceState == null) {
            Fragment f = getSupportFragmentManager().findFragmentById(ID_FRAGMENT);
            ((PoliceTableFragment)f).setQuery(mQuery);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass builds the menu first, and this screen then reveals the favorite,
        // countries and share items it supports.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_favorite_add).setVisible(true);
        menu.findItem(R.id.menu_countries).setVisible(true);
        menu.findItem(R.id.menu_share_csv).setVisible(true);
        menu.findItem(R.id.menu_share_html).setVisible(true);
        setMenuVisible(menu, R.id.menu_share_multiple_images, true);
        menu.findItem(R.id.menu_share_image).setVisible(true);
        return true;
    }
    
    @Override
    public void shareMultipleOnClick()
    {
        ExportUtils.exportTableAsMultipleImages(this, mQuery);
    }
    
    @Override
    protected boolean isNetworkStatusEnable()
    {
        return true;
    }
    
    @Override
    protected void createFavoriteQuery()
    {
        // A clone is saved, so the shown query keeps its own id and favorite flag; the copy gets a
        // fresh id and a generated title before the save screen opens.
        CustomQuery q = mQuery.clone();
        q.setFavorite(true);
        q.setName(AQManager.getNewQueryTitle());
        q.generateNewId();
        SaveQueryActivity.show(this, q, REQUEST_FAV);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Canceled results and results without data go straight to the superclass.
        if (resultCode == RESULT_OK && intent != null) {
            switch (requestCode) {
                case REQUEST_SELECT_COUNTRIES:
                    ArrayList<String> codes = (ArrayList<String>)intent.getSerializableExtra(MultiSelectCountryActivity.EXTRA_SELECTED_CODES);
                    // An empty pick is refused with a toast, and the previous countries stay in
                    // the query.
                    if (codes.isEmpty()) {
                        Toast.makeText(this, R.string.please_add_countries, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mQuery.setCountries(codes);
                    onChangeQuery();
                    return;
                case REQUEST_FAV: {
                    CustomQuery q =
                                  (CustomQuery)intent
                                                     .getSerializableExtra("query");
                    // The query returned under "query" is added to the stored queries or replaces
                    // an existing one, and the toast shows its name.
                    CustomQueryManager.get().addOrUpdateQuery(q);
                    Toast.makeText(this, getString(R.string.favorite_added_format, q.getName()),
                                   Toast.LENGTH_SHORT).show();
                }
                    return;
                default:
                    break;
            }
    }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Keeps the breadcrumbs and the table in step after the query changes; the fragment is reached
     * through IQueryFragment.
     */
    private void onChangeQuery() {
        mBreadCrumbsHandler.setQuery(mQuery);
        Fragment f = getSupportFragmentManager().findFragmentById(ID_FRAGMENT);
        ((IQueryFragment)f).setQuery(mQuery);
    }
    
    public void clickInfo(View view) {
        
    }
    
    @Override
    public void screenShotItemOnClick()
    {
        ExportUtils.exportAsImage(this, mQuery);
    }
    
    @Override
    protected void sharecsv()
    {
        ExportUtils.exportAsCsvTable(this, mQuery);
    }
    
    @Override
    protected void sharehtml()
    {
        ExportUtils.exportAsHtmlTable(this, mQuery);
    }
    
    @Override
    public void countriesItemOnClick()
    {
        // The picker is limited to the topic's country set and has no 20-country cap.
        MultiSelectCountryActivity.show(this, REQUEST_SELECT_COUNTRIES, getAvailableCountries(), mQuery.getCountries(), false);
    }
    
    private List<String> getAvailableCountries()
    {
        // For queries built by PolicyActivity the owner is the topic code, so this is the same set
        // that supplied the initial countries.
        return Config.get().getCodeSet(mQuery.getOwner() + "_COUNTRIES");
    }
}
