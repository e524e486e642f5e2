/*
 * Drives the advanced-query flows end to end under Robolectric: from the home screen into the AQ
 * screen, through the country and indicator pickers, to the data screen and back. Before each test
 * the query state is reset, and ApiStub runs for the whole class to answer the loaders' REST
 * requests. Each test clicks views, follows the activities those clicks start, and checks views,
 * toasts, AQManager's current query and the IndicatorValue table. The static helpers are also
 * imported by AQRulesTest: pick runs a child started for result and hands its result back,
 * awaitLoaded waits on the progress view, and deleteRows and rows clear cached values and then
 * show that a load stored them.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.find;
import static com.almeza.edstats.JobSteps.idle;
import static com.almeza.edstats.JobSteps.parcelled;
import static com.almeza.edstats.JobSteps.text;
import static com.almeza.edstats.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.allario.chart.data.ViewType;
import com.allario.libs.canvaschart.view.ChartView;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.activity.AQActivity;
import com.almeza.edstats.activity.AQDataActivity;
import com.almeza.edstats.activity.AQMoreQueryActivity;
import com.almeza.edstats.activity.AQSelectIndsActivity;
import com.almeza.edstats.activity.ByCountryActivity;
import com.almeza.edstats.activity.ByCountryAllIndicators;
import com.almeza.edstats.activity.ByCountryOneIndicator;
import com.almeza.edstats.activity.ByIndicatorActivity;
import com.almeza.edstats.activity.ByIndicatorDataActivity;
import com.almeza.edstats.activity.MultiSelectCountryActivity;
import com.almeza.edstats.activity.SaveQueryActivity;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.views.TabCountDrawable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The advanced query jobs from the home screen, with the REST stand-in serving. */
@RunWith(RobolectricTestRunner.class)
public class AQJobsTest {

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once before any test in the class, so every loader request made by these tests
        // gets an answer.
        ApiStub.start();
    }

    /** A new process has neither saved queries read nor a current query. */
    @Before
    public void newProcess() throws Exception {
        // Writing null to the static sInstance through reflection makes the next
        // CustomQueryManager.get() build a fresh manager, so saved queries from an earlier test do
        // not leak into this one.
        Field f = CustomQueryManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        // Done after the manager reset, so both singletons start the test empty.
        AQManager.get().destroy();
    }

    /** Home screen, "advanced query", the AQ screen (its controller, to stop and restart it). */
    static ActivityController<AQActivity> openAQ() throws Exception {
        Activity home = AppStart.home();
        // The click only records a start on home's shadow; nothing runs until the intent is taken
        // and built below.
        home.findViewById(R.id.btn_advanced_query).performClick();
        idle();
        // setup() runs create, start and resume. The controller, not just the activity, is
        // returned so tests can later pause, stop, restart and deliver a new intent to the same AQ
        // instance.
        ActivityController<AQActivity> aq = Robolectric.buildActivity(AQActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        idle();
        return aq;
    }

    /**
     * Only rows the list has already laid out can be tapped, because getChildAt returns null for
     * rows that are not drawn; the position is passed as both position and id.
     */
    static void tapRow(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Every adapter item must be a CustomQuery; any other item type fails with a
     * ClassCastException.
     */
    static List<String> titles(ListView list) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            res.add(((CustomQuery) list.getAdapter().getItem(i)).getName());
        }
        return res;
    }

    /** Starts what parent started for result, lets act use it, then hands its result back to parent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> void pick(Activity parent, Consumer<T> act) throws Exception {
        // Must be called right after the click that started the child, because it takes the most
        // recent start-for-result off the parent's queue.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // Recorded starts-for-result also appear in the plain start list; draining that list here
        // keeps later getNextStartedActivity calls in the test seeing only later starts.
        shadowOf(parent).getNextStartedActivity(); // the same start, in the list of all starts
        // The child's class is taken from the intent's component, so one helper serves every
        // picker; T is only as right as the lambda's parameter type.
        T child = Robolectric.buildActivity((Class<T>) Class.forName(started.intent.getComponent().getClassName()),
                parcelled(started.intent)).setup().get();
        idle();
        act.accept(child);
        idle();
        // The lambda must end the child (done, back or a dialog button); otherwise there is no
        // result to hand back and this assertion fails.
        assertTrue(child.isFinishing());
        // The child's result code and intent go to the parent's onActivityResult against the
        // original request, as if the system returned it.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
                parcelled(shadowOf(child).getResultIntent()));
        idle();
    }

    /** Follows the started activity and waits (bounded) until its loader has delivered. */
    static <T extends Activity> T followLoaded(Activity from) throws Exception {
        T a = AppStart.follow(from);
        awaitLoaded(a);
        return a;
    }

    static void awaitLoaded(Activity a) throws Exception {
        idle();
        View progress = a.findViewById(android.R.id.progress);
        // Waits at most 1200 rounds of 25 ms, about 30 seconds, for the progress view to stop
        // being visible, idling the looper each round so posted loader results are delivered. The
        // activity must have a view with android.R.id.progress.
        for (int i = 0; i < 1200 && progress.getVisibility() == View.VISIBLE; i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    static boolean shown(Activity a, int id) {
        // Gives false rather than throwing when the id is absent; isShown also needs every
        // ancestor to be visible.
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    static boolean gone(Activity a, int id) {
        // Unlike shown, this needs the view to exist and reads only the view's own visibility
        // flag, not its parents'.
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    static boolean menuShown(Activity a, int id) {
        // Reads the toolbar's menu item visibility; the item must be present in the menu.
        return ((Toolbar) a.findViewById(R.id.tool_bar)).getMenu().findItem(id).isVisible();
    }

    static void pickCountries(Activity aq, String... codes) throws Exception {
        aq.findViewById(R.id.add_countries).performClick();
        pick(aq, (MultiSelectCountryActivity p) -> {
            for (String code : codes) {
                // Three-letter codes are passed to Country.get, while the query keeps other codes:
                // picking USA and IND gives the list [IN, US] checked below.
                p.onCountryClick(null, Country.get(code), null);
            }
            p.findViewById(R.id.done).performClick();
        });
    }

    /** The indicator picker: "all" in the first tab (economy: two indicators). */
    static void pickEconomy(Activity aq) throws Exception {
        aq.findViewById(R.id.add_indicators).performClick();
        pick(aq, (AQSelectIndsActivity p) -> {
            RadioGroup tabs = p.findViewById(R.id.tab_radioGroup);
            assertEquals(3, tabs.getChildCount());
            // Index 2 of getCompoundDrawables is the right-hand drawable, where the first tab must
            // carry a TabCountDrawable.
            assertTrue(((TextView) tabs.getChildAt(0)).getCompoundDrawables()[2] instanceof TabCountDrawable);
            p.findViewById(R.id.buttonGroupSetAll).performClick();
            p.findViewById(R.id.done).performClick();
        });
    }

    static void deleteRows(String indicator, String country) {
        // Removing the cached rows before a load lets a later count of 1 show that the load itself
        // stored the value.
        DBHelper.getDatabase().delete("IndicatorValue", "indicator=? AND country=?", new String[]{indicator, country});
    }

    static int rows(String indicator, String country, int date) {
        try (Cursor c = DBHelper.getDatabase().rawQuery("SELECT count(*) FROM IndicatorValue WHERE indicator=? AND country=? AND date=?",
                new String[]{indicator, country, String.valueOf(date)})) {
            // count(*) always yields exactly one row, so moveToFirst needs no check.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    // The AQ screen's lists; a template is made current in the editor, a predefined query opens at once.
    @Test
    public void aqScreenOffersTemplatesPredefinedAndMore() throws Exception {
        AQActivity aq = openAQ().get();
        assertEquals(Arrays.asList("New table", "New chart", "New map"), titles(aq.findViewById(R.id.aq_new_list)));
        assertEquals(Arrays.asList("School enrollment", "GDP per capita map", "Life expectancy ranking"),
                titles(aq.findViewById(R.id.aq_predefined_list)));
        assertTrue(gone(aq, R.id.aq_saved_header));

        // Row 2 is "New map". The query made current has id -3 but is a different object from
        // NEW_MAP_QUERY, so editing it cannot change the template, and the pager moves to the
        // editor page 1.
        tapRow(aq, R.id.aq_new_list, 2);
        CustomQuery current = AQManager.get().getQuery();
        assertEquals("-3", current.getId());
        assertNotSame(AQManager.NEW_MAP_QUERY, current);
        assertEquals(1, ((ViewPager) aq.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("New query", ((TextView) aq.findViewById(android.R.id.title)).getText().toString());
        assertTrue(gone(aq, R.id.countries_layout));
        // A template opens the editor in place and starts no activity, unlike a predefined query
        // below.
        assertNull(shadowOf(aq).getNextStartedActivity());

        // Back from the editor page returns the pager to the lists before the next tap.
        aq.onBackPressed();
        idle();
        // Row 0 starts the data screen at once, passing the query as extra_query, and also makes
        // it current in AQManager.
        tapRow(aq, R.id.aq_predefined_list, 0);
        Intent open = shadowOf(aq).getNextStartedActivity();
        assertEquals(AQDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Q_ENROLLMENT_TABLE", ((CustomQuery) open.getSerializableExtra("extra_query")).getId());
        assertEquals("School enrollment", AQManager.get().getQuery().getName());

        // The more-queries picker lists the same three predefined queries, hides its edit button
        // for them, and tapping row 2 makes AQ start the data screen for that query.
        aq.findViewById(R.id.aq_more_predefined).performClick();
        pick(aq, (AQMoreQueryActivity more) -> {
            assertEquals(3, titles(more.findViewById(android.R.id.list)).size());
            assertFalse(shown(more, R.id.editButton1));
            tapRow(more, android.R.id.list, 2);
        });
        open = shadowOf(aq).getNextStartedActivity();
        assertEquals("Q_LIFE_EXPECTANCY_RANK", ((CustomQuery) open.getSerializableExtra("extra_query")).getId());
    }

    // The editor builds a query through both pickers and the period, and "view" shows it as a table
    // whose values the loader fetched from the REST API (the bundled data start in 2005).
    @Test
    public void editorBuildsTableQueryFromRestApi() throws Exception {
        AQActivity aq = openAQ().get();
        tapRow(aq, R.id.aq_new_list, 0);
        pickCountries(aq, "USA", "IND");
        pickEconomy(aq);
        ((Spinner) aq.findViewById(R.id.period_from_year_spinner)).setSelection(1990 - 1970);
        idle();
        ((Spinner) aq.findViewById(R.id.period_to_year_spinner)).setSelection(2000 - 1970);
        idle();
        CustomQuery q = AQManager.get().getQuery();
        assertEquals(Arrays.asList("IN", "US"), q.getCountries());
        assertEquals(Arrays.asList("NY.GDP.MKTP.CD", "NY.GDP.PCAP.CD"), q.getIndicators());
        // The countries list on the editor page shows the two picked countries.
        assertEquals(2, ((ListView) aq.findViewById(R.id.list_for_countries)).getAdapter().getCount());
        assertEquals(1990, q.getStartYear());
        assertEquals(2000, q.getEndYear());

        // view starts the data screen, which loads the chosen values for 1990 to 2000.
        aq.findViewById(R.id.viewButton).performClick();
        idle();
        AQDataActivity data = followLoaded(aq);
        assertTrue(shown(data, R.id.table_view));
        assertFalse(shown(data, android.R.id.empty));
        assertEquals(1, rows("NY.GDP.MKTP.CD", "IN", 1990));
    }

    // A line chart (and its pivot), a map and a rank chart with its time control.
    @Test
    public void chartMapAndRankChart() throws Exception {
        AQActivity aq = openAQ().get();
        tapRow(aq, R.id.aq_new_list, 1);
        pickCountries(aq, "USA", "CHN");
        pickEconomy(aq);
        // Switches the period from a range to years back, then picks 10 years.
        aq.findViewById(R.id.yearsBackControl_selecter).performClick();
        aq.findViewById(R.id.year_back_10).performClick();
        idle();
        aq.findViewById(R.id.viewButton).performClick();
        idle();
        AQDataActivity chart = followLoaded(aq);
        assertTrue(shown(chart, R.id.chart_component_main_view));
        ChartView chartView = chart.findViewById(R.id.chart_component_main_view);
        // Before the pivot the shown item is the indicator and there is one series per country,
        // two here. After the pivot below the item is China and there is again one series per
        // indicator, two.
        assertEquals(2, chartView.getEngine().getSeriesCollection().getSeries().size());
        assertEquals("GDP (current US$, billions)", ((TextView) chart.findViewById(R.id.bc_item)).getText().toString());
        assertTrue(menuShown(chart, R.id.by_country_pivot));
        shadowOf(chart).clickMenuItem(R.id.by_country_pivot);
        awaitLoaded(chart);
        assertEquals("China", ((TextView) chart.findViewById(R.id.bc_item)).getText().toString());
        assertEquals(2, chartView.getEngine().getSeriesCollection().getSeries().size());

        aq.onBackPressed();
        idle();
        // The map query asks for all countries, so deleting these cached rows first lets the
        // counts of 1 below show that the map's load fetched them again.
        deleteRows("NY.GDP.PCAP.CD", "JP");
        deleteRows("NY.GDP.PCAP.CD", "1W");
        tapRow(aq, R.id.aq_predefined_list, 1);
        AQDataActivity map = followLoaded(aq);
        assertTrue(shown(map, R.id.timeControlLayout));
        assertFalse(shown(map, android.R.id.empty));
        assertFalse(menuShown(map, R.id.by_country_pivot));
        assertEquals(1, rows("NY.GDP.PCAP.CD", "JP", 2005)); // "ALL" countries asked for
        assertEquals(1, rows("NY.GDP.PCAP.CD", "1W", -2015));

        tapRow(aq, R.id.aq_predefined_list, 2);
        AQDataActivity rank = followLoaded(aq);
        assertTrue(shown(rank, R.id.chart_component_main_view));
        assertEquals("MRV", ((TextView) rank.findViewById(R.id.currentYear)).getText().toString());
        assertFalse(menuShown(rank, R.id.by_country_pivot));
        assertFalse(menuShown(rank, R.id.menu_share_html));
        // The AQ screen behind hides its countries button for this predefined query.
        assertTrue(gone(aq, R.id.add_countries));
        rank.findViewById(R.id.buttonPlay).performClick(); // on the last year: starts again from the first
        rank.findViewById(R.id.buttonPlay).performClick();
        idle();
        // After the two clicks the rank chart is on its first year, 2000: the first point of the
        // first series is titled with that year, and that series has 8 points.
        assertEquals("2000", ((TextView) rank.findViewById(R.id.currentYear)).getText().toString());
        ChartView rankView = rank.findViewById(R.id.chart_component_main_view);
        assertEquals("2000", rankView.getEngine().getSeriesCollection().getSeries().get(0).getPoints().getPoints().get(0).getTitle());
        assertEquals(8, rankView.getEngine().getSeriesCollection().getSeries().get(0).getPoints().getPoints().size());
    }

    /** Opens the first predefined query (school enrollment) with the AQ screen stopped behind it. */
    static AQDataActivity openEnrollment(ActivityController<AQActivity> aqc) throws Exception {
        tapRow(aqc.get(), R.id.aq_predefined_list, 0);
        // AQ is paused and stopped as it would be behind the data screen, so the later restart
        // with a new intent follows the real return path.
        aqc.pause().stop();
        return followLoaded(aqc.get());
    }

    // Save as (listed under saved), add to favourites (not under saved), share, edit query; then the
    // saved query is deleted from the AQ screen.
    @Test
    public void saveFavouriteShareEditAndDelete() throws Exception {
        ActivityController<AQActivity> aqc = openAQ();
        AQActivity aq = aqc.get();
        AQDataActivity data = openEnrollment(aqc);

        // Save as opens SaveQueryActivity for result; its dialog starts with the query's name,
        // which is replaced before OK.
        shadowOf(data).clickMenuItem(R.id.menu_adv_query_save_as);
        pick(data, (SaveQueryActivity p) -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            TextView name = d.findViewById(R.id.edit_text);
            assertEquals("School enrollment", name.getText().toString());
            name.setText("My enrollment");
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // Adding to favourites opens the same activity; OK keeps the offered name.
        shadowOf(data).clickMenuItem(R.id.menu_favorite_add);
        pick(data, (SaveQueryActivity p) ->
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("\"New query\" added to favorites", ShadowToast.getTextOfLatestToast());
        // The renamed copy is listed only as an explore query and the favourite only as a
        // favourite; toString shows the names.
        assertEquals("[My enrollment]", CustomQueryManager.get().getExploreQueries().toString());
        assertEquals("[New query]", CustomQueryManager.get().getFavoriteQueries().toString());

        shadowOf(data).clickMenuItem(R.id.menu_share_csv);
        Intent share = null;
        // The CSV file is written off the main thread, so this polls up to 400 times 25 ms, about
        // 10 seconds, for the share intent.
        for (int i = 0; i < 400 && share == null; i++) { // written in the background
            Thread.sleep(25);
            idle();
            share = shadowOf(data).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/comma-separated-values", share.getType());

        shadowOf(data).clickMenuItem(R.id.menu_edit_query);
        Intent edit = shadowOf(data).getNextStartedActivity();
        assertEquals(AQActivity.class.getName(), edit.getComponent().getClassName());
        // With FLAG_ACTIVITY_CLEAR_TOP the existing AQ instance gets the intent instead of a new
        // one being created, so the data screen is finished and the same controller gets
        // newIntent, restart and resume.
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        data.finish();
        aqc.newIntent(edit).restart().resume();
        idle();
        // The editor now shows the saved name, and the saved list with its header has appeared.
        assertEquals("My enrollment", ((TextView) aq.findViewById(android.R.id.title)).getText().toString());
        assertFalse(gone(aq, R.id.aq_saved_header));
        assertEquals(Arrays.asList("My enrollment"), titles(aq.findViewById(R.id.aq_saved_list)));

        // Edit mode adds a close button to each saved row; clicking the first one deletes that
        // query.
        aq.findViewById(R.id.aq_edit_saved).performClick();
        idle();
        ((ListView) aq.findViewById(R.id.aq_saved_list)).getChildAt(0).findViewById(android.R.id.closeButton).performClick();
        idle();
        assertTrue(CustomQueryManager.get().getExploreQueries().isEmpty());
        assertTrue(gone(aq, R.id.aq_saved_header));
        assertEquals("-1", AQManager.get().getQuery().getId()); // the deleted query was current
    }

    // After the editor's pickers removed the country and indicator the pivoted query showed, "view" and
    // pivot open on what the query holds.
    @Test
    public void editedQueryViewsOnlyWhatItHolds() throws Exception {
        ActivityController<AQActivity> aqc = openAQ();
        AQActivity aq = aqc.get();
        AQDataActivity data = openEnrollment(aqc);
        // text comes from JobSteps and reads a TextView's text; before the pivot the shown item is
        // the first indicator, after it the first country.
        assertEquals("School enrollment, primary (% gross)", text(data, R.id.bc_item));
        shadowOf(data).clickMenuItem(R.id.by_country_pivot);
        awaitLoaded(data);
        assertEquals("United States", text(data, R.id.bc_item));
        shadowOf(data).clickMenuItem(R.id.menu_edit_query);
        Intent edit = shadowOf(data).getNextStartedActivity();
        data.finish();
        aqc.newIntent(edit).restart().resume();
        idle();

        aq.findViewById(R.id.add_indicators).performClick();
        pick(aq, (AQSelectIndsActivity p) -> {
            // Tab 1 holds primary enrollment, the indicator the data screen showed, and this tap
            // removes it from the query; tab 2 changes life expectancy.
            tapIndicator(p, 1, "Education", "School enrollment, primary (% gross)");
            tapIndicator(p, 2, "Population and health", "Life expectancy at birth, total (years)");
            p.findViewById(R.id.done).performClick();
        });
        aq.findViewById(R.id.add_countries).performClick();
        List<String> wanted = Arrays.asList("ET", "IN", "NG", Country.get("SSF").getCode2iso());
        pick(aq, (MultiSelectCountryActivity p) -> {
            List<String> ticked = new ArrayList<>(p.getIntent().getStringArrayListExtra("selected_codes"));
            // Every country in ONLY_COUNTRIES whose ticked state differs from wanted is clicked
            // once, so afterwards exactly the wanted ones among them are ticked; United States is
            // not in wanted, so it is unticked.
            for (String code : Config.get().getCodeSet("ONLY_COUNTRIES")) {
                if (ticked.contains(code) != wanted.contains(code)) {
                    p.onCountryClick(null, Country.get(code), null);
                }
            }
            // WLD and SSF are then each clicked once; the check below needs the query to hold
            // exactly wanted, in that order.
            p.onCountryClick(null, Country.get("WLD"), null);
            p.onCountryClick(null, Country.get("SSF"), null);
            p.findViewById(R.id.done).performClick();
        });
        assertEquals(wanted, AQManager.get().getQuery().getCountries());

        aq.findViewById(R.id.viewButton).performClick();
        idle();
        data = followLoaded(aq);
        // The data screen now opens on the first held country, Ethiopia, and the pivot on
        // secondary enrollment, not on the removed United States and primary enrollment.
        assertEquals("Ethiopia", text(data, R.id.bc_item));
        shadowOf(data).clickMenuItem(R.id.by_country_pivot);
        awaitLoaded(data);
        assertEquals("School enrollment, secondary (% gross)", text(data, R.id.bc_item));
    }

    /** In the indicator picker's tab, opens the group if its indicator is not shown, then taps the indicator. */
    static void tapIndicator(AQSelectIndsActivity picker, int tab, String group, String indicator) {
        ((RadioGroup) picker.findViewById(R.id.tab_radioGroup)).getChildAt(tab).performClick();
        idle();
        // Rows of a closed group are not in the list, so the group row is clicked first to show
        // its indicators.
        if (titled(picker, indicator) == null) {
            titled(picker, group).performClick();
            idle();
        }
        titled(picker, indicator).performClick();
        idle();
    }

    /** The shown list row whose title is the given text. */
    static View titled(Activity picker, String title) {
        View list = picker.findViewById(android.R.id.list);
        View row = find(list, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(title));
        // find may match the title TextView deep inside a row; walking up the parents until the
        // direct child of the list returns the whole row, or null when no title matches.
        while (row != null && row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    // The countries picker: a country ticked during a search stays ticked when the search is cleared.
    @Test
    public void countryTickedDuringASearchStaysTicked() throws Exception {
        AQActivity aq = openAQ().get();
        tapRow(aq, R.id.aq_new_list, 0);
        aq.findViewById(R.id.add_countries).performClick();
        pick(aq, (MultiSelectCountryActivity p) -> {
            search(p, "Ind");
            countrySlot(p, "IND").performClick();
            search(p, "");
            assertEquals(View.VISIBLE, countrySlot(p, "IND").findViewById(R.id.expandable_list_item_check).getVisibility());
            p.findViewById(R.id.done).performClick();
        });
        assertEquals(Arrays.asList("IN"), AQManager.get().getQuery().getCountries());
    }

    /** Types into the picker's search box and waits until the filtered list is shown. */
    static void search(Activity picker, String text) {
        ListView list = picker.findViewById(android.R.id.list);
        // Filtering is done once the list holds a different adapter object, which waitFor polls
        // for.
        Object before = list.getAdapter();
        ((TextView) picker.findViewById(R.id.editTextSearch)).setText(text);
        try {
            waitFor(() -> list.getAdapter() != before);
        } catch (InterruptedException e) {
            // pick's Consumer cannot throw checked exceptions, so an interrupt becomes an
            // AssertionError and fails the test.
            throw new AssertionError(e);
        }
    }

    /** A country's place in the picker's list, as the list draws its row. */
    static View countrySlot(Activity picker, String code) {
        ListView list = picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so countries
            // scrolled out of view are found too. The row is matched by the tag holding
            // Country.get(code).getCode().
            View slot = find(list.getAdapter().getView(i, null, list),
                    v -> Country.get(code).getCode().equals(v.getTag(R.id.linked_list_item_country_code)));
            if (slot != null) {
                return slot;
            }
        }
        throw new AssertionError(code + " is not in the list");
    }

    // "more data" turns the data screen's query into an explore query, its countries and indicators kept.
    @Test
    public void moreDataOpensTheScreensQueryInAQ() throws Exception {
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_indicators).performClick();
        idle();
        ByIndicatorActivity indicators = AppStart.follow(home);
        // Selecting an indicator starts its data screen, which followLoaded waits on.
        indicators.onSelectItem("SE.PRM.ENRR");
        idle();
        ByIndicatorDataActivity byIndicator = followLoaded(indicators);
        // From the indicator's table, more data gives the table template -1 with every country in
        // ONLY_COUNTRIES; after a chart cell pick it gives the chart template -2 with that one
        // country.
        CustomQuery q = moreData(byIndicator, "-1", ViewType.TABLE);
        assertEquals(Config.get().getCodeSet("ONLY_COUNTRIES"), q.getCountries());
        assertEquals(Arrays.asList("SE.PRM.ENRR"), q.getIndicators());
        byIndicator.onChartCellClick("CN");
        awaitLoaded(byIndicator);
        q = moreData(byIndicator, "-2", ViewType.CHARTLINES);
        assertEquals(Arrays.asList("CN"), q.getCountries());
        assertEquals(Arrays.asList("SE.PRM.ENRR"), q.getIndicators());

        home.findViewById(R.id.btn_bycountry).performClick();
        idle();
        ByCountryActivity countries = AppStart.follow(home);
        // The last argument is passed as a new list holding every code in ONLY_COUNTRIES.
        countries.onCountryClick(null, Country.get("IND"), new ArrayList<>(Config.get().getCodeSet("ONLY_COUNTRIES")));
        idle();
        ByCountryAllIndicators byCountry = followLoaded(countries);
        q = moreData(byCountry, "-1", ViewType.TABLE);
        assertEquals(Arrays.asList("IN"), q.getCountries());
        // The country's all-indicators screen hands over 8 indicator codes and not the
        // TOPIC_ECONOMY code.
        assertEquals(8, q.getIndicators().size());
        assertFalse(q.getIndicators().contains("TOPIC_ECONOMY"));
        byCountry.onChartCellClick("SP.POP.TOTL");
        idle();
        ByCountryOneIndicator oneIndicator = followLoaded(byCountry);
        q = moreData(oneIndicator, "-2", ViewType.CHARTLINES);
        assertEquals(Arrays.asList("SP.POP.TOTL"), q.getIndicators());
    }

    static CustomQuery moreData(Activity screen, String templateId, ViewType type) throws Exception {
        // The menu item must be visible before clicking, because clickMenuItem on a shadow can
        // trigger a hidden item.
        assertTrue(menuShown(screen, R.id.menu_more_data));
        shadowOf(screen).clickMenuItem(R.id.menu_more_data);
        AQActivity aq = AppStart.follow(screen);
        CustomQuery q = AQManager.get().getQuery();
        // The query made current must come from the explore origin, with the expected template id
        // and view type.
        assertEquals(WorldbankApplication.Origin.EXPLORE, q.getOrigin());
        assertEquals(templateId, q.getId());
        assertEquals(type, q.getViewType());
        // AQ opens on the editor page, and its indicators list matches the query's indicator
        // count.
        assertEquals(1, ((ViewPager) aq.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(q.getIndicators().size(), ((ListView) aq.findViewById(R.id.list_for_indicators)).getAdapter().getCount());
        return q;
    }

    // Without a connection: the dialog; "cancel" stays home, "continue" opens AQ, whose data then come
    // from the bundled database with a "no internet" toast.
    @Test
    public void withoutConnection() throws Exception {
        Activity home = AppStart.home();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.btn_advanced_query).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No internet connection. Advanced queries need one to load data.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel starts nothing, so home stays in front.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.btn_advanced_query).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AQActivity aq = AppStart.follow(home);
        // With the row deleted and no connection, the count of 0 below shows that the load did not
        // fetch, while the table is still shown from bundled data.
        deleteRows("SE.PRM.ENRR", "1W");
        tapRow(aq, R.id.aq_predefined_list, 0);
        AQDataActivity data = followLoaded(aq);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(data, R.id.table_view));
        assertEquals(0, rows("SE.PRM.ENRR", "1W", 2012)); // nothing fetched
    }
}
