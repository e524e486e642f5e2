/*
 * Checks the rules behind the advanced-query flows: what RestApiUtils.loadAndCache stores for a
 * range, for the most-recent request and for both, and the AQ editor's checks and pickers' limits.
 * It reuses AQJobsTest's helpers and its per-test reset, and ApiStub answers the REST requests.
 * stored reads the IndicatorValue rows back so each case can be compared as a list of dates.
 */
package com.almeza.edstats;

import static com.almeza.edstats.AQJobsTest.deleteRows;
import static com.almeza.edstats.AQJobsTest.openAQ;
import static com.almeza.edstats.AQJobsTest.pick;
import static com.almeza.edstats.AQJobsTest.pickEconomy;
import static com.almeza.edstats.AQJobsTest.tapRow;
import static com.almeza.edstats.JobSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.almeza.common.beans.Country;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.activity.AQActivity;
import com.almeza.edstats.activity.AQDataActivity;
import com.almeza.edstats.activity.AQSelectIndsActivity;
import com.almeza.edstats.activity.MultiSelectCountryActivity;
import com.almeza.edstats.objects.AQManager;
import com.almeza.edstats.utils.RestApiUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the advanced query jobs rest on: the REST requests and their parsing, the editor's checks and limits. */
@RunWith(RobolectricTestRunner.class)
public class AQRulesTest {

    @BeforeClass
    public static void startStub() throws Exception {
        // Started once for the class so loadAndCache and the data screens get answers.
        ApiStub.start();
    }

    @Before
    public void newProcess() throws Exception {
        // Reuses AQJobsTest's reset so both singletons are empty before each test here too.
        new AQJobsTest().newProcess();
    }

    /** The stored dates of one indicator and country, newest first, with the footnote ids ("-" for none). */
    static List<String> stored(String indicator, String country) {
        List<String> res = new ArrayList<>();
        try (Cursor c = DBHelper.getDatabase().rawQuery("SELECT date, footnoteId FROM IndicatorValue WHERE indicator=? AND country=? ORDER BY date DESC",
                new String[]{indicator, country})) {
            while (c.moveToNext()) {
                // Writes the date, followed by +f only when footnoteId is not null. For example,
                // 2014 with a footnote reads 2014+f, without one just 2014.
                res.add(c.getInt(0) + (c.isNull(1) ? "" : "+f"));
            }
        }
        return res;
    }

    static void load(int startYear, int endYear) {
        // Both countries are cleared first, so each stored list holds only what this call stored;
        // the assertion requires loadAndCache to report success.
        deleteRows("SE.PRM.ENRR", "US");
        deleteRows("SE.PRM.ENRR", "IN");
        assertTrue(RestApiUtils.loadAndCache(Arrays.asList("SE.PRM.ENRR"), Arrays.asList("US", "IN"), startYear, endYear));
    }

    // A range asks for the years only; 2016..2016 for the most recent values only, stored with negative
    // years; a range up to 2016 for both. Null values are dropped, footnotes kept (range request only).
    // Stand-in data: US 2015 null, IN 2015 null, IN 2013-2014 with a footnote.
    @Test
    public void restRequestsForRangeMrvAndBoth() throws Exception {
        // Opening home first sets up the app and its database before the direct loads.
        AppStart.home();
        load(1990, 1992);
        assertEquals(Arrays.asList("1992", "1991", "1990"), stored("SE.PRM.ENRR", "US"));

        load(2016, 2016);
        // For 2016 to 2016 each country keeps a single negative-year row and no range rows.
        assertEquals(Arrays.asList("-2014"), stored("SE.PRM.ENRR", "US"));
        assertEquals(Arrays.asList("-2014"), stored("SE.PRM.ENRR", "IN"));

        load(2013, 2016);
        // For 2013 to 2016 both requests are made: the range rows 2014 and 2013, with 2015 dropped
        // as null, and the negative-year row.
        assertEquals(Arrays.asList("2014", "2013", "-2014"), stored("SE.PRM.ENRR", "US"));
        assertEquals(Arrays.asList("2014+f", "2013+f", "-2014"), stored("SE.PRM.ENRR", "IN"));
    }

    // "View" needs countries (but not for a map) and indicators; the country picker is limited to 20 for
    // charts only; years back N gives 2016-N..MRV; the range keeps from <= to.
    @Test
    public void editorChecksAndLimits() throws Exception {
        AQActivity aq = openAQ().get();
        tapRow(aq, R.id.aq_new_list, 0);
        // A new table template starts on the range control.
        assertTrue(((RadioButton) aq.findViewById(R.id.rangeControl_selecter)).isChecked());
        aq.findViewById(R.id.viewButton).performClick();
        idle();
        assertEquals("Please add countries", ShadowToast.getTextOfLatestToast());
        aq.findViewById(R.id.add_countries).performClick();
        // The extra's default here is true, so reading false shows the table editor explicitly
        // sent isMax20 false.
        assertFalse(shadowOf(aq).peekNextStartedActivityForResult().intent.getBooleanExtra("isMax20", true));
        pick(aq, (MultiSelectCountryActivity p) -> {
            p.onCountryClick(null, Country.get("USA"), null);
            // Leaving with back still returns the ticked country, since the next view is refused
            // for indicators, not countries.
            p.onBackPressed();
        });
        aq.findViewById(R.id.viewButton).performClick();
        idle();
        assertEquals("Please add indicators", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(aq).getNextStartedActivity());

        Spinner from = aq.findViewById(R.id.period_from_year_spinner);
        Spinner to = aq.findViewById(R.id.period_to_year_spinner);
        // Positions are years from 1970. Moving from to 2012 while to is 2010 pushes to up to
        // 2012, so from never passes to and the query holds 2012 to 2012.
        to.setSelection(2010 - 1970);
        idle();
        from.setSelection(2012 - 1970);
        idle();
        assertEquals(2012 - 1970, to.getSelectedItemPosition());
        CustomQuery q = AQManager.get().getQuery();
        assertEquals(Arrays.asList(2012, 2012), Arrays.asList(q.getStartYear(), q.getEndYear()));
        aq.findViewById(R.id.yearsBackControl_selecter).performClick();
        aq.findViewById(R.id.year_back_10).performClick();
        idle();
        // Years back 10 gives 2016 minus 10, so 2006 to 2016; the most-recent choice gives 2016 to
        // 2016.
        assertEquals(Arrays.asList(2006, 2016), Arrays.asList(q.getStartYear(), q.getEndYear()));
        aq.findViewById(R.id.year_back_mrv).performClick();
        idle();
        assertEquals(Arrays.asList(2016, 2016), Arrays.asList(q.getStartYear(), q.getEndYear()));

        aq.onBackPressed();
        tapRow(aq, R.id.aq_new_list, 1);
        aq.findViewById(R.id.add_countries).performClick();
        // Here the default is false, so reading true shows the chart editor explicitly sent
        // isMax20 true.
        assertTrue(shadowOf(aq).peekNextStartedActivityForResult().intent.getBooleanExtra("isMax20", false));
        // The picker start is taken off both start lists, so the check at the end sees only the
        // data screen start.
        shadowOf(aq).getNextStartedActivityForResult();
        shadowOf(aq).getNextStartedActivity();

        aq.onBackPressed();
        tapRow(aq, R.id.aq_new_list, 2);
        // The map template gets indicators but no countries, and view still starts the data
        // screen.
        pickEconomy(aq);
        aq.findViewById(R.id.viewButton).performClick();
        idle();
        assertEquals(AQDataActivity.class.getName(), shadowOf(aq).getNextStartedActivity().getComponent().getClassName());
    }

    // At most 20 indicators: "all" adds nothing more and says so.
    @Test
    public void indicatorPickerStopsAtTwenty() throws Exception {
        AppStart.home();
        ArrayList<String> twenty = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            twenty.add("CODE" + i);
        }
        Intent intent = new Intent().putExtra("selected_codes", twenty);
        // The picker is built directly with 20 codes already selected, without an editor behind
        // it.
        Activity picker = Robolectric.buildActivity(AQSelectIndsActivity.class, intent).setup().get();
        picker.findViewById(R.id.buttonGroupSetAll).performClick();
        idle();
        assertEquals("You can select up to 20 indicators", ShadowToast.getTextOfLatestToast());
        // The intent's list still holds the 20 codes, so all added none.
        assertEquals(20, picker.getIntent().getStringArrayListExtra("selected_codes").size());
    }
}
