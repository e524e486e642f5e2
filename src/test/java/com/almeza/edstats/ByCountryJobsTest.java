/*
 * Drives the by-country screens as a user would, on the shipped data. Each test starts the app
 * from the launcher through AppStart, reaches the picker from the home screen and builds each
 * started activity by hand. The helpers type searches, tap, drag and pick. They then poll, idling
 * the main looper and forcing layout, until the background filter or load has published its
 * result. They read the screens back from adapters, table data and the query extra. The assertions
 * pin the shipped data's names, codes and orders, so any change in that data fails them.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.idle;
import static com.almeza.edstats.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.allario.libs.canvaschart.view.ChartComponent;
import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.tableview.TableRecyclerView;
import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.list.CountryABCNamesAdapter;
import com.almeza.common.list.ExpandRegCountryAdapter;
import com.almeza.common.list.LinkedListItemMultiCountries;
import com.almeza.common.list.OverlayHeadersListView2;
import com.almeza.edstats.activity.ByCountryActivity;
import com.almeza.edstats.activity.ByCountryAllIndicators;
import com.almeza.edstats.activity.ByCountryOneIndicator;
import com.almeza.edstats.activity.SelectCodeNameItemActivity;
import com.almeza.edstats.activity.SingleSelectTabActivity;
import com.almeza.edstats.fragments.MapFragment;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.objects.TableCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Browse by country from the home screen, on the shipped data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ByCountryJobsTest {
    /** The code of the sparkline column (TableUtils). */
    private static final String CHART = "chart_code";

    /** The picker's A-Z list (letters, then aggregates), the search box, the region tab and the map tab. */
    @Test
    public void pickerListsFiltersAndOpensCountryOfGroup() throws Exception {
        // The picker is laid out at this point; its A-Z list is the first matching view inside the
        // first tab.
        ByCountryActivity picker = openPicker();
        OverlayHeadersListView2 list = find(picker.findViewById(R.id.tab1), OverlayHeadersListView2.class);
        Config config = Config.get();
        // The letter sections come only from the countries present, followed by the three
        // aggregate headers from Config: eleven sections in all.
        assertEquals(Arrays.asList("B", "C", "E", "G", "I", "J", "N", "U", config.getRegionHeaderTitle(),
                config.getIncomeHeaderTitle(), config.getOtherHeaderTitle()), sections(list));
        // The first nine names are the eight countries in A-Z order, then the first aggregate.
        assertEquals(Arrays.asList("Brazil", "China", "Ethiopia", "Germany", "India", "Japan", "Nigeria", "United States",
                "East Asia & Pacific"), names(list.getAdapter()).subList(0, 9));
        // names flattens up to three countries per adapter row, so 19 counts countries and
        // aggregates, not rows.
        assertEquals(19, names(list.getAdapter()).size());
        // The index bar: a tap on "I" (5th of 11 sections) brings India's row to the top.
        float d = picker.getResources().getDisplayMetrics().density;
        // The bar is taken to start 35 dp below the list's top and to leave 45 dp of the height
        // out, split into 11 equal slots, and 4.5 slots down is the middle of the fifth. For
        // example, with density 1 and a 1145 px list: 35 + 1100 / 11 * 4.5 = 485.
        float y = 35 * d + (list.getHeight() - 45 * d) / 11 * 4.5f;
        // The tap lands 17 dp in from the right edge, where the index bar sits.
        tap(list, list.getWidth() - 17 * d, y);
        layout(picker);
        // Section index 4 is "I" in the section list asserted above.
        assertEquals(((CountryABCNamesAdapter) list.getAdapter()).getPositionForSection(4), list.getFirstVisiblePosition());

        // A search that matches only India leaves one row and one section.
        search(picker, "ind", () -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("India"), names(list.getAdapter()));
        assertEquals(Arrays.asList("I"), sections(list));
        // A search with no match empties the list and shows the no-result text; the empty search
        // after it restores all 19 names.
        search(picker, "zzz", () -> list.getAdapter().getCount() == 0);
        assertTrue(noResultShown(picker.findViewById(R.id.tab1)));
        search(picker, "", () -> true);
        assertEquals(19, names(list.getAdapter()).size());

        TabHost tabs = picker.findViewById(android.R.id.tabhost);
        // The map tab hides the search panel, and the region tab brings it back.
        tabs.setCurrentTabByTag(picker.getString(R.string.tab_map));
        idle();
        assertEquals(View.GONE, picker.findViewById(R.id.search_panel).getVisibility());

        ExpandableListView incomes = find(picker.findViewById(R.id.tab3), ExpandableListView.class);
        // The income tab lists four groups; the first is named after the aggregate coded XD and
        // holds Germany, Japan and the United States, in that order.
        assertEquals(4, incomes.getExpandableListAdapter().getGroupCount());
        assertEquals(Country.get("XD").getName(), ((ExpandRegCountryAdapter.Region) incomes.getExpandableListAdapter().getGroup(0)).getName());
        assertEquals(Arrays.asList(Country.get("DE"), Country.get("JP"), Country.get("US")),
                ((ExpandRegCountryAdapter.Region) incomes.getExpandableListAdapter().getGroup(0)).getItems());
        tabs.setCurrentTabByTag(picker.getString(R.string.tab_region));
        idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.search_panel).getVisibility());
        ExpandableListView regions = find(picker.findViewById(R.id.tab2), ExpandableListView.class);
        // The region filter keeps a group only when a country in it matches, so "germ" leaves just
        // the group of Z7; clearing the search restores all six groups.
        search(picker, "germ", () -> regions.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(Country.get("Z7").getName(), ((ExpandRegCountryAdapter.Region) regions.getExpandableListAdapter().getGroup(0)).getName());
        search(picker, "", () -> regions.getExpandableListAdapter().getGroupCount() == 6);
        regions.expandGroup(2); // Latin America & Caribbean
        layout(picker);
        // Rows carry the three-letter code as their tag, while the query holds two-letter codes;
        // the table's query owner, ZJ, is shown by name in the owner crumb.
        tagged(picker.findViewById(R.id.tab2), "BRA").performClick();
        ByCountryAllIndicators table = AppStart.follow(picker);
        CustomQuery query = query(table);
        assertEquals("BR", query.getCurrentCountry());
        assertEquals(Arrays.asList("BR"), query.getCountries());
        assertEquals("ZJ", query.getOwner());
        assertEquals(Country.get("ZJ").getName(), text(table, R.id.bc_owner));
    }

    /** A country's table; up and down, info, cell popups and breadcrumbs. */
    @Test
    public void countryTableStepsAndShowsPopups() throws Exception {
        // The header of column 0 holds the country's name; the topic row and the population
        // sparkline are checked by their view types.
        ByCountryAllIndicators table = openTable("IND");
        TableData<TableCell> data = waitTable(table);
        assertEquals("India", data.getColumnInfo(0).getCellData().text);
        assertEquals(9, data.getRowInfo(data.getRowIndex("TOPIC_ECONOMY")).getCellData().viewType);
        assertEquals(4, data.getData(CHART, "SP.POP.TOTL").viewType);
        // The screenshot is written under target so the rendered table can be looked at after the
        // run.
        AppStart.screenshot(table, new File("target/bycountry-table.png"));

        // Down steps to the next country of the group and up steps back; each step reloads the
        // table, so it is waited for again.
        table.findViewById(R.id.btn_down).performClick();
        assertEquals("China", waitTable(table).getColumnInfo(0).getCellData().text);
        table.findViewById(R.id.btn_up).performClick();
        assertEquals("India", waitTable(table).getColumnInfo(0).getCellData().text);

        // The info button's popup describes the country; waitPopup dismisses it before returning.
        table.findViewById(R.id.btn_info).performClick();
        assertTrue(waitPopup().contains("South Asia"));

        TableRecyclerView view = table.findViewById(R.id.table_view);
        // cellView only sees cells that are laid out, so the 2013 column is scrolled into view and
        // laid out first.
        view.scrollToColumn(data.getColumnIndex("2013"));
        layout(table);
        // A value cell's popup holds its note, while the row's cell in the column coded dummy
        // shows the indicator's name.
        cellView(table, "2013", "SE.PRM.ENRR").performClick();
        assertTrue(waitPopup().contains("school year ending"));
        cellView(table, "dummy", "SE.PRM.ENRR").performClick();
        assertTrue(waitPopup().startsWith("School enrollment, primary"));

        // The item crumb starts the country picker for a result; after Japan is picked, down goes
        // on to the United States.
        table.findViewById(R.id.bc_item).performClick();
        pick(table, "JPN");
        assertEquals("Japan", waitTable(table).getColumnInfo(0).getCellData().text);
        table.findViewById(R.id.btn_down).performClick();
        assertEquals("United States", waitTable(table).getColumnInfo(0).getCellData().text);
        // The origin crumb starts the picker screen and finishes this table.
        table.findViewById(R.id.bc_orign).performClick();
        assertEquals(ByCountryActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
        assertTrue(table.isFinishing());
    }

    /** Compare: a second country from the menu, both latest values and two-series sparklines; close ends it. */
    @Test
    public void compareOnAndOff() throws Exception {
        // Compare replaces the year columns. There are four columns in all, the compare country's
        // column is read by its code DE, and each sparkline cell holds two series.
        ByCountryAllIndicators table = openTable("BRA");
        waitTable(table);
        compare(table, "DEU");
        TableData<TableCell> data = waitTable(table);
        assertEquals(View.VISIBLE, table.findViewById(R.id.compare_mode_panel).getVisibility());
        assertEquals("Germany", text(table, R.id.compare_mode_panel_country_button));
        assertEquals(4, data.getColumnCount());
        assertEquals(16, data.getData("DE", "SP.POP.TOTL").viewType);
        assertEquals(2, ((List<?>) data.getData(CHART, "SP.POP.TOTL").linkedObject).size());
        AppStart.screenshot(table, new File("target/bycountry-compare.png"));
        ((TableRecyclerView) table.findViewById(R.id.table_view)).scrollToColumn(1);
        // The Brazil column is scrolled in before its cell in the dummy row is tapped; that cell's
        // popup starts with the country's name.
        layout(table);
        cellView(table, "BR", "dummy").performClick();
        assertTrue(waitPopup().startsWith("Brazil"));

        ((ViewGroup) table.findViewById(R.id.compare_mode_panel)).getChildAt(1).performClick();
        // A click on the panel's second child ends compare: the panel hides and the full table of
        // the first country returns.
        data = waitTable(table);
        assertEquals(View.GONE, table.findViewById(R.id.compare_mode_panel).getVisibility());
        assertEquals("Brazil", data.getColumnInfo(0).getCellData().text);
        assertTrue(data.getColumnCount() > 4);
    }

    /** A sparkline opens the line chart of the country and the compare country; slider, up/down, crumb, map. */
    @Test
    public void chartOfOneIndicator() throws Exception {
        ByCountryAllIndicators table = openTable("BRA");
        waitTable(table);
        compare(table, "DEU");
        waitTable(table);
        // Tapping a sparkline starts the one-indicator chart for that row, with the current
        // country and the compare country as its two series, in that order.
        cellView(table, CHART, "NY.GDP.PCAP.CD").performClick();
        ByCountryOneIndicator chart = AppStart.follow(table);
        waitProgress(chart);
        ChartComponent component = chart.findViewById(R.id.chart_view);
        assertEquals("Brazil", component.getChart().getEngine().getSeriesCollection().getSeries().get(0).getName());
        assertEquals("Germany", component.getChart().getEngine().getSeriesCollection().getSeries().get(1).getName());
        assertEquals("Brazil\nGermany\n", PolicyTableJobsTest.texts(chart.findViewById(R.id.chart_legend_layout)));
        assertEquals("GDP per capita (current US$)", text(chart, R.id.bc_item));
        AppStart.screenshot(chart, new File("target/bycountry-chart.png"));

        // Dragging the left handle across half the slider drops early years: fewer than eleven
        // remain, the last is still 2015, and the query's visible start follows the first year
        // shown.
        dragLeftSlider(component.getSlider(), 0.5f);
        List<String> times = component.getTimeList();
        assertTrue(times.size() < 11 && times.get(times.size() - 1).equals("2015"));
        assertEquals(Integer.parseInt(times.get(0)), query(chart).getVisibleStartYear());
        assertEquals(2015, query(chart).getVisibleEndYear());

        // On the chart, up and down step through indicators rather than countries; each step
        // reloads, so progress is waited for.
        chart.findViewById(R.id.btn_down).performClick();
        waitProgress(chart);
        assertEquals("GDP (current US$, billions)", text(chart, R.id.bc_item));
        chart.findViewById(R.id.btn_up).performClick();
        waitProgress(chart);
        assertEquals("GDP per capita (current US$)", text(chart, R.id.bc_item));

        // The item crumb starts the indicator picker.
        chart.findViewById(R.id.bc_item).performClick();
        assertEquals(SelectCodeNameItemActivity.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());

        // The map button swaps in the map fragment under tag_fragment; Back restores the chart and
        // shows the button again.
        chart.findViewById(R.id.top_panel_map).performClick();
        idle();
        assertTrue(chart.getSupportFragmentManager().findFragmentByTag("tag_fragment") instanceof MapFragment);
        chart.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, chart.findViewById(R.id.top_panel_map).getVisibility());
    }

    /** Up and down wrap inside the group and step past the compare country in either direction. */
    @Test
    public void upAndDownStepPastTheCompareCountry() throws Exception {
        ByCountryAllIndicators table = openTable("USA");
        waitTable(table);
        compare(table, "BRA");
        waitTable(table);
        table.findViewById(R.id.btn_down).performClick(); // US -> (BR skipped) -> DE
        assertEquals("DE", query(table).getCurrentCountry());
        table.findViewById(R.id.btn_up).performClick(); // DE -> (BR skipped) -> US
        assertEquals("US", query(table).getCurrentCountry());
        table.findViewById(R.id.btn_up).performClick(); // wraps to the last, JP
        assertEquals("JP", query(table).getCurrentCountry());
        table.findViewById(R.id.btn_down).performClick(); // wraps to the first, US
        assertEquals("US", query(table).getCurrentCountry());
        // Stepping never changes the compare country.
        assertEquals("BR", query(table).getCompareCountryCode());
    }

    /** An aggregate's sparkline charts the aggregate; the chart's "more data" query keeps its countries and period. */
    @Test
    public void chartOfAnAggregateAndItsQueryForMoreData() throws Exception {
        // An aggregate's owner crumb shows the name of the CAT_OTHER category.
        ByCountryAllIndicators table = openTable("WLD");
        waitTable(table);
        assertEquals(Config.get().getCategory("CAT_OTHER").getName(), text(table, R.id.bc_owner));
        compare(table, "NGA");
        waitTable(table);
        cellView(table, CHART, "NY.GDP.MKTP.CD").performClick();
        ByCountryOneIndicator chart = AppStart.follow(table);
        waitProgress(chart);
        assertEquals(View.GONE, chart.findViewById(android.R.id.empty).getVisibility());
        ChartComponent component = chart.findViewById(R.id.chart_view);
        // The aggregate and Nigeria each give one series, and the empty view stays hidden.
        assertEquals(2, component.getChart().getEngine().getSeriesCollection().getSeries().size());
        // The visible years are narrowed before openInAQ, and AQManager's query then holds the
        // same years, with 1W for the aggregate and NG for the compare country.
        query(chart).setVisibleYears(2008, 2012);
        chart.openInAQ();
        CustomQuery aq = AQManager.get().getQuery();
        assertEquals(Arrays.asList("1W", "NG"), aq.getCountries());
        assertEquals(Arrays.asList("NY.GDP.MKTP.CD"), aq.getIndicators());
        assertEquals(2008, aq.getStartYear());
        assertEquals(2012, aq.getEndYear());
    }

    // --- the way a user goes, as the app starts it

    private static ByCountryActivity openPicker() throws Exception {
        // Home comes from the launcher; the by-country button starts the picker, which is built
        // and laid out so its lists have sizes before they are read.
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_bycountry).performClick();
        ByCountryActivity picker = AppStart.follow(home);
        layout(picker);
        return picker;
    }

    /** Searches the A-Z list for the country's name and taps it. */
    private static ByCountryAllIndicators openTable(String code) throws Exception {
        ByCountryActivity picker = openPicker();
        // Searching for the full name narrows the list until a row tagged with the code exists;
        // until then tagged returns null, which the poll reads as not yet done.
        search(picker, Country.get(code).getName(), () -> tagged(picker.findViewById(R.id.tab1), code) != null);
        tagged(picker.findViewById(R.id.tab1), code).performClick();
        return AppStart.follow(picker);
    }

    /** Menu Compare, then the country in the picker the table starts for a result. */
    private static void compare(ByCountryAllIndicators table, String code) throws Exception {
        // The compare menu item starts the picker for a result, and pick completes the round trip.
        shadowOf(table).clickMenuItem(R.id.menu_compare);
        pick(table, code);
    }

    /** Picks the country in the SingleSelectTabActivity the table started, and hands back its result. */
    private static void pick(ByCountryAllIndicators table, String code) throws Exception {
        // The intent is read without removing it, so follow can still take it as the next started
        // activity, and its intent is kept to hand to receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(table).peekNextStartedActivityForResult();
        SingleSelectTabActivity select = AppStart.follow(table);
        // Gives the picker a caller, as a start for result would, so that it can return a result.
        shadowOf(select).setCallingActivity(table.getComponentName());
        layout(select);
        search(select, Country.get(code).getName(), () -> tagged(select.findViewById(R.id.tab1), code) != null);
        // The table's current country must not be offered in the picker.
        assertNull(tagged(select.findViewById(R.id.tab1), Country.get(query(table).getCurrentCountry()).getCode()));
        tagged(select.findViewById(R.id.tab1), code).performClick();
        // A pick sets the result and finishes the picker; its result code and intent are then
        // delivered to the table as the answer to the peeked request.
        assertTrue(select.isFinishing());
        shadowOf(table).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Types into the search box; the filters run on their own thread and publish through the main looper. */
    private static void search(Activity picker, String text, BooleanSupplier done) throws Exception {
        ((EditText) picker.findViewById(R.id.editTextSearch)).setText(text);
        // Runs up to 500 rounds with a 10 ms sleep, each one idling and laying out so the filter's
        // posted result reaches the views. The check runs before the first sleep, so a condition
        // that already holds returns at once.
        for (int i = 0; i < 500; i++) {
            layout(picker);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("search for '" + text + "' gave no result");
    }

    /**
     * Sends a down and an up at one point, 50 ms apart, sharing one down time so they form a
     * single gesture.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Moves from x = 2 in ten steps to 2 + width * toFraction. For example, with a 400 px slider
     * and 0.5, the moves go to 22, 42, ... 202; the pointer then lifts there and the looper runs
     * what the drag posted.
     */
    private static void dragLeftSlider(View slider, float toFraction) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        float x = 2;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x = 2 + slider.getWidth() * toFraction * i / 10;
            slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 + 50 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    // --- reading the screens


    private static CustomQuery query(Activity activity) {
        // Each screen's CustomQuery travels as the Serializable extra extra_query of its intent.
        return (CustomQuery) activity.getIntent().getSerializableExtra("extra_query");
    }

    private static List<Object> sections(OverlayHeadersListView2 list) {
        return Arrays.asList(((CountryABCNamesAdapter) list.getAdapter()).getSections());
    }

    /**
     * Each adapter row holds up to three countries, at indices 0 to 2, and a null slot adds
     * nothing.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            for (int j = 0; j < 3; j++) {
                Country c = ((LinkedListItemMultiCountries) adapter.getItem(i)).getCountryByIndex(j);
                if (c != null) {
                    names.add(c.getName());
                }
            }
        }
        return names;
    }

    /**
     * Only the first TextView holding the no-result text counts; the method returns false when
     * none is found.
     */
    private static boolean noResultShown(View tab) {
        List<TextView> texts = new ArrayList<>();
        all(tab, TextView.class, texts);
        for (TextView t : texts) {
            if (t.getText().toString().equals(tab.getContext().getString(R.string.no_result))) {
                return t.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    /**
     * Fails if no table adapter is set once loading has ended; the cast of the table data is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private static TableData<TableCell> waitTable(Activity table) throws Exception {
        waitProgress(table);
        TableRecyclerView view = table.findViewById(R.id.table_view);
        assertNotNull("table shown", view.getTableAdapter());
        return (TableData<TableCell>) view.getTableAdapter().getTableData();
    }

    /**
     * Loading counts as done only once the progress view exists and is not visible, and only after
     * at least three idled rounds. This keeps a progress view that is not yet shown when loading
     * starts from passing as the end. 1000 rounds of 10 ms bound the wait.
     */
    private static void waitProgress(Activity activity) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            View progress = activity.findViewById(android.R.id.progress);
            if (i > 2 && progress != null && progress.getVisibility() != View.VISIBLE) {
                layout(activity);
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("still loading");
    }

    /**
     * The popup from before the wait is remembered, and the loop ends on a different popup or on
     * that one showing again, within 300 rounds. Dismissing the popup at the end lets the next
     * call tell a new popup apart from this one.
     */
    private static String waitPopup() throws Exception {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        PopupWindow popup = before;
        for (int i = 0; i < 300 && (popup == null || popup == before && !popup.isShowing()); i++) {
            Thread.sleep(10);
            idle();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        assertNotNull("popup", popup);
        List<TextView> texts = new ArrayList<>();
        all(popup.getContentView(), TextView.class, texts);
        StringBuilder sb = new StringBuilder();
        for (TextView t : texts) {
            // Collects each TextView's text in tree order, each followed by a newline.
            sb.append(t.getText()).append('\n');
        }
        popup.dismiss();
        return sb.toString();
    }

    /**
     * Cells are matched through the data position tag that the table sets on each child. Only
     * attached children are searched, so a cell that is off screen fails.
     */
    private static View cellView(Activity table, String column, String row) {
        TableRecyclerView view = table.findViewById(R.id.table_view);
        TableData<?> data = view.getTableAdapter().getTableData();
        for (int i = 0; i < view.getChildCount(); i++) {
            Object position = view.getChildAt(i).getTag(R.id.table_cell_tag_data_position);
            if (position instanceof Integer
                    && data.getColumnUniqueCode(data.getColumn((Integer) position)).equals(column)
                    && data.getRowUniqueCode(data.getRow((Integer) position)).equals(row)) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + column + "/" + row + " on screen");
    }

    private static View tagged(View root, String code) {
        return JobSteps.find(root, v -> code.equals(v.getTag(R.id.linked_list_item_country_code)));
    }

    /**
     * Returns the first match of a pre-order walk; with no match, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        all(root, type, found);
        return found.get(0);
    }

    /**
     * The walk is pre-order, so the root is tested before its children and outer views come first.
     */
    private static <T extends View> void all(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Measures and lays out the decor view at its current size with exact specs. It idles before,
     * so posted work has run, and after, so work posted by the layout runs too.
     */
    private static void layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        idle();
    }
}
