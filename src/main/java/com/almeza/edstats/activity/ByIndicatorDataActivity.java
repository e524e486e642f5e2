/*
 * Shows one indicator of a CustomQuery at a time as a map, table, rank list or line/bar chart, and
 * lets the user step through or pick among the query's indicators. The radio panel, the arrows,
 * the picker result and a table-cell tap all edit the shared mQuery and then call onChangeQuery.
 * That method syncs the top panel and breadcrumbs, swaps in the fragment that matches the view
 * type and hands it the query. A table-cell tap opens a single-country line chart and remembers
 * the previous view type and countries so back can restore them. Menu actions clone the query
 * before saving it as a favorite or opening it in AQActivity.
 */
package com.almeza.edstats.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.allario.chart.data.ViewType;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Category;
import com.almeza.common.beans.Indicator;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.fragments.ChartFragment;
import com.almeza.edstats.fragments.IQueryFragment;
import com.almeza.edstats.fragments.MapFragment;
import com.almeza.edstats.fragments.TableFragment;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.utils.ExportUtils;
import com.almeza.edstats.utils.ShowMetadataUtils;
import com.almeza.edstats.views.BreadCrumbsHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByIndicatorDataActivity extends BasicActivity implements
        RadioGroup.OnCheckedChangeListener,
        TableFragment.OnChartCellClickListener {
    private BreadCrumbsHandler mBreadCrumbsHandler;
    /**
     * Request codes matched in onActivityResult: REQUEST_FAV for the save screen and
     * REQUEST_SELECT_IND for the indicator picker.
     */
    private static final int REQUEST_FAV = 3226;
    private static final int REQUEST_SELECT_IND = 11;

    /**
     * Tag of the single content fragment, also passed to readQuery to find the restored query.
     */
    private static final String TAG_FRAGMENT = "tag_fragment";

    /**
     * The query every view here reads; handlers mutate it and then call onChangeQuery so the
     * panel, breadcrumbs and fragment follow.
     */
    private CustomQuery mQuery;
    private RadioGroup mTopPanelRadioGroup;

    /**
     * The origin crumb returns to the topic list or the indicator list depending on where the
     * query came from, and the owner crumb always goes to the topic list; both finish this screen.
     * The item crumb opens the indicator picker instead.
     */
    private View.OnClickListener mBreadCrumbsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bc_orign:
                    startActivity(new Intent(v.getContext(),
                            mQuery.getOrigin() == WorldbankApplication.Origin.BY_TOPIC
                                    ? ByTopicActivity.class : ByIndicatorActivity.class));
                    finish();
                    break;

                case R.id.bc_owner:
                    startActivity(new Intent(v.getContext(), ByTopicActivity.class));
                    finish();
                    break;

                case R.id.bc_item:
                    indicatorItemOnClick();
                    break;
            }
        }
    };

    @Override
    public void indicatorItemOnClick() {
        // Passes the query's indicators and the current one to the picker; the chosen code comes
        // back under REQUEST_SELECT_IND.
        SelectCodeNameItemActivity.show(this,REQUEST_SELECT_IND, mQuery.getIndicators(), mQuery.getCurrentIndicator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query is read from the launch intent on first creation. On recreation the restored
        // fragment's arguments hold the query with the user's changes, and both share it again.
        mQuery = readQuery(TAG_FRAGMENT);
        setContentView(R.layout.activity_by_country_all_indicators);
        mTopPanelRadioGroup = (RadioGroup) findViewById(R.id.top_panel_radio_group);
        mBreadCrumbsHandler = new BreadCrumbsHandler(
                this, mBreadCrumbsClickListener);

        findViewById(R.id.top_panel_map).setVisibility(View.VISIBLE);
        findViewById(R.id.top_panel_rank).setVisibility(View.VISIBLE);
        findViewById(R.id.top_panel_table).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_info).setVisibility(View.VISIBLE);

        // On first creation onChangeQuery builds the first fragment; on recreation the fragment
        // manager restores it, so only the panel and breadcrumbs are resynced.
        if (savedInstanceState == null) {
            onChangeQuery();
        } else {
            invalidateTopPanel();
            mBreadCrumbsHandler.setQuery(mQuery);
        }

        mTopPanelRadioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void countriesItemOnClick() {
        super.countriesItemOnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        setMenuVisible(menu, R.id.menu_share_csv, true);
        setMenuVisible(menu, R.id.menu_share_html, true);
        setMenuVisible(menu, R.id.menu_share_multiple_images, true);
        setMenuVisible(menu, R.id.menu_share_image, true);
        setMenuVisible(menu, R.id.menu_more_data, true);
        setMenuVisible(menu, R.id.menu_favorite_add, true);

        // The book entry shows only for the WDI application type and for queries that came through
        // topics, matching fromTheBook's lookup by owner category.
        setMenuVisible(menu, R.id.menu_from_the_book,
                App.getApplicationType() == Config.ApplicationType.WDI
                        && mQuery.getOrigin() == WorldbankApplication.Origin.BY_TOPIC);

        return true;
    }

    @Override
    public void shareMultipleOnClick(){
        ExportUtils.exportTableAsMultipleImages(this, mQuery);
    }

    @Override
    protected void createFavoriteQuery() {
        // Cloned so the favorite flag, title and fresh id apply only to the copy and mQuery stays
        // as shown; the edited copy returns under REQUEST_FAV.
        CustomQuery q = mQuery.clone();
        q.setFavorite(true);
        q.setName(AQManager.getNewQueryTitle());
        q.generateNewId();
        SaveQueryActivity.show(this, q, REQUEST_FAV);
    }

    @Override
    public void openInAQ() {
        // The clone gets a fresh title, an id for its view type, EXPLORE origin and no sort
        // column, and its indicator list is cut down to the current indicator alone.
        CustomQuery q = mQuery.clone();
        q.setName(AQManager.getNewQueryTitle());
        q.setId(AQManager.getNewQueryIdForViewType(q.getViewType()));
        q.setOrigin(WorldbankApplication.Origin.EXPLORE);
        q.setSortColumnCode(null);

        // from single indicator, to multiple
        q.getIndicators().clear();
        q.getIndicators().add(q.getCurrentIndicator());

        // adapt view type and years
        if (q.getViewType() == ViewType.MAP
                || q.getVisibleStartYear() != 0 && q.getVisibleEndYear() != 0) {
            q.setStartYear(q.getVisibleStartYear());
            q.setEndYear(q.getVisibleEndYear());
            q.resetVisibleYears();
        }

        // A rank becomes a table pinned to Config.MRV_YEAR at both ends.
        if (q.getViewType() == ViewType.RANK) {
            q.setStartYear(Config.MRV_YEAR);
            q.setEndYear(Config.MRV_YEAR);
            q.setViewType(ViewType.TABLE);
        }

        AQManager.get().setQuery(q);
        startActivity(new Intent(this, AQActivity.class));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Multiple-image export is offered only for TABLE and RANK; this is rechecked each time
        // the menu is prepared because the view type can change.
        setMenuVisible(menu, R.id.menu_share_multiple_images,
                mQuery.getViewType() == ViewType.TABLE || mQuery.getViewType() == ViewType.RANK);

        return true;
    }
    /**
     * Steps back with wrap-around: with [A, B, C] and current A, pos is -1, so C is chosen. A
     * current indicator that is not in the list gives pos -2, which also picks the last one.
     */
    public void clickUp(View view) {
        List<String> list = mQuery.getIndicators();
        int pos = list.indexOf(mQuery.getCurrentIndicator()) - 1;
        mQuery.setCurrentIndicator(pos < 0 ? list.get(list.size() - 1) : list.get(pos));

        onChangeQuery();
    }

    /**
     * Steps forward with wrap-around: current C in [A, B, C] gives pos 3, which is not below the
     * size, so A is chosen. A current indicator that is not in the list gives pos 0, the first
     * one.
     */
    public void clickDown(View view) {
        List<String> list = mQuery.getIndicators();
        int pos = list.indexOf(mQuery.getCurrentIndicator()) + 1;
        mQuery.setCurrentIndicator(pos >= list.size() ? list.get(0) : list.get(pos));

        onChangeQuery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled here; cancelled results and unknown
        // request codes fall through to the base class.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_SELECT_IND:
                    mQuery.setCurrentIndicator(data.getStringExtra("extra_codes"));
                    onChangeQuery();
                    return;
                case REQUEST_FAV:
                    // The returned copy is stored through CustomQueryManager, and its name goes
                    // into the toast; mQuery itself is left unchanged.
                    CustomQuery q = (CustomQuery) data.getSerializableExtra("query");
                    CustomQueryManager.get().addOrUpdateQuery(q);

                    Toast.makeText(this, getString(R.string.favorite_added_format, q.getName()), Toast.LENGTH_SHORT).show();
                    return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void fromTheBook() {
        // The book is found through the query's owner category; a book value of "x.pdf" becomes
        // "books/x.pdf". A missing category or an empty book does nothing.
        Category category = Config.get().getCategory(mQuery.getOwner());
        if (category != null && !TextUtils.isEmpty(category.getBook())) {
            App.openPdfFromAssets(this,
                    String.format(ByTopicActivity.PDF_FOLDER, category.getBook()));
        }
    }


    private void onChangeQuery() {
        FragmentManager fm = getSupportFragmentManager();

        // Panel and breadcrumbs are synced first so they match the new view type even when the
        // fragment is reused.
        invalidateTopPanel();
        mBreadCrumbsHandler.setQuery(mQuery);

        Fragment f = fm.findFragmentByTag(TAG_FRAGMENT);
        Log.v("rom", "onChangeQuery " + mQuery.getViewType() + f);
        // A chart fragment is still showing while the query is no longer a chart, so the
        // back-stack entry pushed when the chart opened is popped.
        if (f instanceof ChartFragment && mQuery.getViewType() != ViewType.CHARTLINES
                && mQuery.getViewType() != ViewType.CHARTBARS) {
            fm.popBackStack();
        }

        // create new or restore fragment depending on a viewtype
        switch (mQuery.getViewType()) {
            case MAP:
                if (!(f instanceof MapFragment)) {
                    f = new MapFragment();
                    fm.beginTransaction().replace(R.id.content, f, TAG_FRAGMENT).commit();
                }
                break;

            case TABLE:
            case RANK:
                if (!(f instanceof TableFragment)) {
                    f = new TableFragment();
                    fm.beginTransaction().replace(R.id.content, f, TAG_FRAGMENT).commit();
                }
                break;

            case CHARTBARS:
            case CHARTLINES:
                if (!(f instanceof ChartFragment)) {
                    f = new ChartFragment();

                    FragmentTransaction transaction = fm.beginTransaction()
                            .replace(R.id.content, f, TAG_FRAGMENT);

                    // The chart goes on the back stack only when isBackStackEnable allows it,
                    // which is what lets back return to the fragment it replaced.
                    if (isBackStackEnable()) {
                        transaction.addToBackStack(null);
                    }
                    transaction.commit();
                }
                break;
        }

        // notify fragment of the query changes
        ((IQueryFragment) f).setQuery(mQuery);
    }


    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        // Leaving a chart opened from a table cell restores the view type and countries shown
        // before it.
        if (f instanceof ChartFragment && isBackFragmentEnable()) {
            mQuery.setViewType(mViewTypeBeforeChart);
            if (mCountriesBeforeChart != null) {
                mQuery.setCountries(mCountriesBeforeChart);
            }

            // With fewer than two fragments held there is no earlier fragment to pop back to, so
            // the restored view is rebuilt here and the back press is consumed.
            if (getSupportFragmentManager().getFragments().size() < 2) {
                onChangeQuery();
                return;
            }
        }

        // The panel is resynced before the default handling pops the back stack or leaves the
        // screen.
        invalidateTopPanel();

        super.onBackPressed();
    }

    /**
     * Queries that are not favorites always allow the restore. A favorite allows it only when its
     * stored copy exists and was saved as TABLE, so a favorite saved as a map, rank or chart keeps
     * plain back behavior.
     */
    private boolean isBackFragmentEnable() {
        boolean result = true;
        if (mQuery.isFavorite()) {
            CustomQuery saved = CustomQueryManager.get().getQuery(mQuery.getId());
            if (saved != null) {
                result = saved.getViewType() == ViewType.TABLE;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same lookup with a different rule: a favorite whose stored copy is CHARTLINES, or
     * whose copy is gone, opens charts without a back-stack entry, and every other query pushes
     * one.
     */
    private boolean isBackStackEnable() {
        boolean result = true;
        if (mQuery.isFavorite()) {
            CustomQuery saved = CustomQueryManager.get().getQuery(mQuery.getId());
            if (saved != null) {
                result = saved.getViewType() != ViewType.CHARTLINES;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Chart types map to 0, which is not the id of any of the three panel buttons. The listener is
     * detached around check() so this selection in code does not run onCheckedChanged and rebuild
     * the view.
     */
    private void invalidateTopPanel() {
        int buttonId;
        switch (mQuery.getViewType()) {
            case MAP:
                buttonId = R.id.top_panel_map;
                break;

            case TABLE:
                buttonId = R.id.top_panel_table;
                break;

            case RANK:
                buttonId = R.id.top_panel_rank;
                break;

            case CHARTLINES:
            case CHARTBARS:
            default:
                buttonId = 0;
                break;
        }

        mTopPanelRadioGroup.setOnCheckedChangeListener(null);
        mTopPanelRadioGroup.check(buttonId);
        mTopPanelRadioGroup.setOnCheckedChangeListener(this);
    }


    /**
     * Shows metadata for the current indicator and passes the tapped view along.
     */
    public void clickInfo(View view) {
        ShowMetadataUtils.showGeneral(Indicator.get(mQuery.getCurrentIndicator()), view, this);
    }

    /**
     * Set by onChartCellClick and read by onBackPressed; the view type is TABLE until a cell is
     * tapped, and the countries stay null until then, so back leaves the query's countries alone.
     */
    private ViewType mViewTypeBeforeChart = ViewType.TABLE;
    private List<String> mCountriesBeforeChart;
    @Override
    public void onChartCellClick(String rowCode) {
        mViewTypeBeforeChart = mQuery.getViewType();
        mCountriesBeforeChart = new ArrayList<>(mQuery.getCountries());

        mQuery.setViewType(ViewType.CHARTLINES);
        mQuery.setCountries(Arrays.asList(rowCode));
        mQuery.setCurrentCountry(rowCode);

        onChangeQuery();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.top_panel_table:
                mQuery.setViewType(ViewType.TABLE);
                mQuery.setCountries(Config.get().getCodeSet("ONLY_COUNTRIES"));
                mQuery.setSortColumnCode("COUNTRY");
                mQuery.setIsSortAsc(false);
                break;

            case R.id.top_panel_map:
                mQuery.setViewType(ViewType.MAP);
                break;

            case R.id.top_panel_rank:
                mQuery.setViewType(ViewType.RANK);
                mQuery.setCountries(Config.get().getCodeSet("ONLY_COUNTRIES"));
                mQuery.setSortColumnCode("RANK");
                mQuery.setIsSortAsc(true);
                break;

            default:
                return;
        }
        onChangeQuery();
    }

    @Override
    public void screenShotItemOnClick() {
        ExportUtils.exportAsImage(this, mQuery);
    }

    @Override
    protected void sharecsv() {
        ExportUtils.exportAsCsvTable(this, mQuery);
    }

    @Override
    protected void sharehtml() {
        ExportUtils.exportAsHtmlTable(this, mQuery);
    }
}
