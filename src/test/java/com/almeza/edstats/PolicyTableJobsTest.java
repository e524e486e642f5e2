/*
 * Robolectric tests for the policy tables, loaded from the API that ApiStub serves, started once
 * per class. openTeacherPolicies goes home, builds PolicyActivity directly, checks that its single
 * topic is Teacher policies, follows the click into PolicyDataTableActivity and waits for data.
 * The main test moves the time control to the most recent values and checks a cell's colour, the
 * CSV share and the cell popup. It then narrows the countries through MultiSelectCountryActivity
 * and drops the network. The other tests reopen the table from favourites and check
 * TableCellPolicy's colour rule, whose cells share one year held in an AtomicInteger.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.awaitData;
import static com.almeza.edstats.JobSteps.findByTag;
import static com.almeza.edstats.JobSteps.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.tableview.TableRecyclerView;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.map.TimeControlView;
import com.almeza.edstats.activity.MultiSelectCountryActivity;
import com.almeza.edstats.activity.PolicyActivity;
import com.almeza.edstats.activity.PolicyDataTableActivity;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.objects.TableCellPolicy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Policy tables: PolicyActivity's topics, PolicyDataTableActivity's levels from the REST stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolicyTableJobsTest {

    /**
     * Starts the API server once before the class runs; every table here loads its data from it.
     */
    @BeforeClass
    public static void api() throws Exception {
        ApiStub.start();
    }

    /**
     * Maps a level from 1 to 4 to its policy_value colour, for example level 2 to ids[1],
     * policy_value_2; level 0 or 5 throws ArrayIndexOutOfBoundsException.
     */
    static int levelColour(int level) {
        int[] ids = {R.color.policy_value_1, R.color.policy_value_2, R.color.policy_value_3, R.color.policy_value_4};
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), ids[level - 1]);
    }

    /** Home, then the policy topics (the WDI home button opens the books), then the first topic's table. */
    static PolicyDataTableActivity openTeacherPolicies() throws Exception {
        AppStart.home();
        PolicyActivity topics = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        RecyclerView list = topics.findViewById(R.id.topics_list_view);
        // The topic list must hold exactly one topic, Teacher policies, and its first row is
        // clicked.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Teacher policies", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(0).performClick();
        PolicyDataTableActivity table = AppStart.follow(topics);
        awaitData(table);
        return table;
    }

    @Test
    public void teacherPoliciesByLevelYearPopupCountriesAndOffline() throws Exception {
        PolicyDataTableActivity screen = openTeacherPolicies();
        TableRecyclerView view = screen.findViewById(R.id.table_view);
        // Six columns are the row header plus the five countries named in the CSV header below;
        // column 0 is the header.
        TableData<TableCell> data = (TableData<TableCell>) view.getTableAdapter().getTableData();
        assertEquals(6, data.getColumnCount());
        assertEquals(4, data.getRowCount());
        TimeControlView time = screen.findViewById(R.id.timeControlLayout);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The time control starts at 2011, so the cells first show 2011 values.
        assertEquals(2011, time.getCurrent().toYear());

        // The stand-in serves Brazil's third teacher policy at level 2 in 2011, level 1 most recently (2015).
        TableCellPolicy brazil3 = (TableCellPolicy) data.getData("BR", "SABER.TCH.GOAL3.LVL");
        assertEquals(levelColour(2), brazil3.getColor());
        AppStart.screenshot(screen, new File("target/policy-2011.png"));

        // The time control's last year: the most recent values, in the table and in its CSV.
        SeekBar seek = time.findViewById(R.id.seek_bar);
        seek.setProgress(seek.getMax());
        // Setting the seek bar to its maximum and calling onStopTrackingTouch directly applies the
        // last position, labelled MRV; the same cell object then shows level 1 without being
        // rebuilt.
        time.onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MRV", time.getCurrent().toUserFriendlyString());
        assertEquals(levelColour(1), brazil3.getColor());
        String csv = ShareJobsTest.text(ShareJobsTest.share(screen, R.id.menu_share_csv));
        // The CSV starts with the quoted topic and period, then a header row of
        // semicolon-separated quoted countries, with CRLF line ends; the training row has 1 as
        // Brazil's value.
        assertTrue(csv, csv.startsWith("\"Teacher policies, MRV\"\r\n\"\";\"Brazil\";\"Ethiopia\";\"India\";\"Nigeria\";\"China\"\r\n"));
        assertTrue(csv, csv.contains("\r\n\"Teachers: preparing teachers with useful training\";\"1\";"));

        // A tap on that cell: a popup with its country, indicator and level.
        int position = data.getColumnCount() * data.getRowIndex("SABER.TCH.GOAL3.LVL") + data.getColumnIndex("BR");
        findByTag(view, R.id.table_cell_tag_data_position, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String popup = texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertTrue(popup, popup.contains("Brazil") && popup.contains("Level 1") && popup.contains("Teachers: preparing teachers with useful training"));

        // Countries: keep Brazil and India of the topic's five.
        assertTrue(tapMenu(screen, R.id.menu_countries));
        Intent request = JobSteps.nextStarted(screen);
        MultiSelectCountryActivity picker = Robolectric.buildActivity(MultiSelectCountryActivity.class, JobSteps.parcelled(request)).setup().get();
        // Tapping Ethiopia, Nigeria and China deselects them, leaving Brazil and India.
        for (String code : new String[]{"ETH", "NGA", "CHN"}) {
            findByTag(picker.getWindow().getDecorView(), R.id.linked_list_item_country_code, code).performClick();
        }
        picker.findViewById(R.id.done).performClick();
        // The picker's result is handed back by hand with receiveResult, which runs the table's
        // onActivityResult; awaitData then waits for the reload.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), JobSteps.parcelled(shadowOf(picker).getResultIntent()));
        awaitData(screen);
        // The reload replaces the table data, so it is read again: three columns, the header
        // followed by Brazil and India.
        data = (TableData<TableCell>) view.getTableAdapter().getTableData();
        assertEquals(3, data.getColumnCount());
        assertEquals("Brazil", data.getData(1, 0).text);
        assertEquals("India", data.getData(2, 0).text);
        AppStart.screenshot(screen, new File("target/policy-2-countries.png"));

        // Offline: the icon shows.
        assertEquals(View.GONE, screen.findViewById(R.id.offline_icon_container).getVisibility());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the screen show
        // its offline icon; idling lets the broadcast be delivered.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.offline_icon_container).getVisibility());
    }

    @Test
    public void aPolicyFavouriteReopensTheTable() throws Exception {
        PolicyDataTableActivity screen = openTeacherPolicies();
        FavouritesJobsTest.addFavourite(screen, "Teachers", true);
        assertEquals("\"Teachers\" added to favorites", ShadowToast.getTextOfLatestToast());
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_favotites).performClick();
        Activity favourites = AppStart.follow(home);
        // The first favourite row must reopen the policy table with all six columns.
        JobSteps.tapRow(favourites.findViewById(android.R.id.list), 0);
        PolicyDataTableActivity again = AppStart.follow(favourites);
        awaitData(again);
        assertEquals(6, ((TableRecyclerView) again.findViewById(R.id.table_view)).getTableAdapter().getTableData().getColumnCount());
    }

    /** Every policy cell of a table shares the year cursor; levels 1-4 have their colours, a year without a value none. */
    @Test
    public void levelColours() throws Exception {
        AppStart.home();
        AtomicInteger year = new AtomicInteger(2014);
        // Both cells share one AtomicInteger, so a single set call moves the displayed year for
        // both.
        TableCellPolicy a = new TableCellPolicy(year, new IndicatorValue[3], 2014);
        TableCellPolicy b = new TableCellPolicy(year, new IndicatorValue[3], 2014);
        for (int level = 1; level <= 4; level++) {
            a.setValue(value(level, 2014), 2014);
            assertEquals(levelColour(level), a.getColor());
            assertEquals(String.valueOf(level), a.getValueAsString());
        }
        // b's only value is for 2016 while the year is 2014, so it has colour 0 and shows "...";
        // after year.set(2016) b shows level 3 and a, whose value is for 2014, drops to colour 0.
        b.setValue(value(3, 2016), 2016);
        assertEquals(0, b.getColor());
        assertEquals("...", b.getValueAsString());
        year.set(2016);
        assertEquals(levelColour(3), b.getColor());
        assertEquals(0, a.getColor());
    }

    /**
     * Builds an IndicatorValue from a one-row MatrixCursor holding indicator, country, date, value
     * and footnote id; moveToFirst puts the cursor on that row before fromCursor reads it.
     */
    static IndicatorValue value(double level, int year) {
        MatrixCursor row = new MatrixCursor(new String[]{"indicator", "country", "date", "value", "footnoteId"});
        row.addRow(new Object[]{"SABER.TCH.GOAL1.LVL", "BR", year, level, 0});
        row.moveToFirst();
        return IndicatorValue.fromCursor(row);
    }

    /**
     * Collects the text of every TextView under a view, depth first, one per line; other leaf
     * views add nothing. A layout with TextView "A" and a group holding "B" gives "A\nB\n".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
