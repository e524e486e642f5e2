/*
 * Exercises the by-topic, indicator list, indicator data and book screens. Each test starts from
 * the home screen, reached through AppStart, and builds every started activity by hand. The
 * indicator data screen is driven through its table, chart, rank and map fragments, its sort
 * headers and grouping, and its up and down steps. It is also taken through a save and restore of
 * its state via a Parcel. The waits poll the main looper until background loads publish. Results
 * are read from adapters, table data, view trees, intents, dialogs and toasts, against the shipped
 * data and Config's code sets.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.idle;
import static com.almeza.edstats.JobSteps.parcelled;
import static com.almeza.edstats.JobSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.tableview.TableRecyclerView;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.config.Config;
import com.almeza.edstats.activity.ByIndicatorActivity;
import com.almeza.edstats.activity.ByIndicatorDataActivity;
import com.almeza.edstats.activity.ByTopicActivity;
import com.almeza.edstats.activity.FromTheBookActivity;
import com.almeza.edstats.activity.SelectCodeNameItemActivity;
import com.almeza.edstats.fragments.ChartFragment;
import com.almeza.edstats.fragments.MapFragment;
import com.almeza.edstats.fragments.TableFragment;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.views.MiniChartView;
import com.almeza.edstats.views.RankBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

/**
 * Browse by topic and by indicator, from the home screen's buttons on the shipped data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ByTopicIndicatorJobsTest {

    /**
     * The table's rows in its default order, with no grouping or sort; several tests compare
     * against it after a step back.
     */
    private static final List<String> COUNTRIES = Arrays.asList("US", "BR", "DE", "NG", "ET", "IN", "CN", "JP");

    @Test
    public void byTopicListsTopicsWithIconsAndBooksAndOpensTheirIndicatorsWithSearch() throws Exception {
        Activity home = AppStart.home();
        ByTopicActivity topics = press(home, R.id.btn_bytopic);
        RecyclerView list = topics.findViewById(R.id.topics_list_view);
        // Three topics are listed, each with a left icon and a visible book button.
        assertEquals(3, list.getChildCount());
        String[] names = {"Economy", "Education", "Population and health"};
        for (int i = 0; i < names.length; i++) {
            TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
            assertEquals(names[i], text.getText().toString());
            // Index 0 of getCompoundDrawables is the left drawable.
            assertTrue(text.getCompoundDrawables()[0] != null);
            assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(android.R.id.button1).getVisibility());
        }

        // Opening a topic lists only that topic's indicators, read here by code.
        ByIndicatorActivity economy = openTopic(topics, 0);
        assertEquals("Economy", ((TextView) economy.findViewById(R.id.title_textview)).getText().toString());
        assertEquals(Arrays.asList("NY.GDP.PCAP.CD", "NY.GDP.MKTP.CD"), listed(economy));
        // One search keeps a single code, and the next keeps none, which shows the empty view.
        search(economy, "capita", "NY.GDP.PCAP.CD");
        search(economy, "literacy");
        assertEquals(View.VISIBLE, economy.findViewById(android.R.id.empty).getVisibility());

        ByIndicatorActivity education = openTopic(topics, 1);
        assertEquals("Education", ((TextView) education.findViewById(R.id.title_textview)).getText().toString());
        // Education's list is exactly Config's TOPIC_EDUCATION code set, in its order.
        assertEquals(Config.get().getCodeSet("TOPIC_EDUCATION"), listed(education));
        search(education, "enrollment", "SE.PRM.ENRR", "SE.SEC.ENRR");
    }

    @Test
    public void indicatorsListsEveryIndicatorByName() throws Exception {
        ByIndicatorActivity indicators = press(AppStart.home(), R.id.btn_indicators);
        // The full list reads in alphabetical order of the names.
        assertEquals(Arrays.asList("GDP (current US$, billions)", "GDP per capita (current US$)",
                "Government expenditure on education, total (% of GDP)", "Life expectancy at birth, total (years)",
                "Literacy rate, adult total (% of people ages 15 and above)", "Population, total (millions)",
                "School enrollment, primary (% gross)", "School enrollment, secondary (% gross)"), listed(indicators, CodeNameItem::getName));
        ByIndicatorDataActivity data = pick(indicators, "capita", "NY.GDP.PCAP.CD");
        assertEquals("GDP per capita (current US$)", text(data, R.id.bc_item));
    }

    @Test
    public void indicatorDataShowsTableChartRankMapAndSteps() throws Exception {
        ByIndicatorActivity indicators = press(AppStart.home(), R.id.btn_indicators);
        ByIndicatorDataActivity data = pick(indicators, "primary", "SE.PRM.ENRR");
        // Rows are the eight countries, columns 1 to 11 are the years 2005 to 2015, and the last
        // column holds the sparklines.
        TableData<?> table = table(data);
        assertEquals(COUNTRIES, rows(table));
        assertEquals("2005", table.getColumnUniqueCode(1));
        assertEquals("2015", table.getColumnUniqueCode(11));
        int chart = table.getColumnCount() - 1;
        // Row 1 is the first country, since row 0 is the header.
        assertTrue(cell(data, chart, 1) instanceof MiniChartView);
        // The three views are on screen, each name on one line.
        for (int id : new int[]{R.id.top_panel_map, R.id.top_panel_table, R.id.top_panel_rank}) {
            RadioButton radio = data.findViewById(id);
            assertTrue(radio.getWidth() > 0 && radio.getLineCount() == 1
                    && radio.getRight() <= data.getWindow().getDecorView().getWidth());
        }

        // The sparkline of Brazil opens its line chart; Back returns to the whole table.
        cell(data, chart, 2).performClick();
        idle();
        assertTrue(shown(data) instanceof ChartFragment);
        // The legend fills only after the chart has loaded, so it is polled.
        waitFor(() -> !texts(data.findViewById(R.id.chart_legend_layout)).isEmpty());
        assertEquals(Arrays.asList("Brazil"), texts(data.findViewById(R.id.chart_legend_layout)));
        // Back pops the chart and leaves the table, still in its default row order, with the table
        // radio checked.
        data.onBackPressed();
        assertTrue(shown(data) instanceof TableFragment);
        assertEquals(COUNTRIES, rows(table(data)));
        assertTrue(((RadioButton) data.findViewById(R.id.top_panel_table)).isChecked());

        // Rank: rank, latest value, year, bar and sparkline; from its sparkline and back, still the rank.
        data.findViewById(R.id.top_panel_rank).performClick();
        idle();
        // The rank view's columns are the name, rank, value, year, bars and sparkline; Brazil
        // ranks first for this indicator.
        assertTrue(((RadioButton) data.findViewById(R.id.top_panel_rank)).isChecked());
        table = table(data);
        assertEquals(Arrays.asList("first_column", "RANK", "RANK_V", "RANK_Y", "rank_bars", "chart_code"), columns(table));
        assertEquals("BR", table.getRowUniqueCode(1));
        // Column 4 holds the bars and column 5 the sparklines.
        assertTrue(cell(data, 4, 1) instanceof RankBarView);
        cell(data, 5, 1).performClick();
        idle();
        assertTrue(shown(data) instanceof ChartFragment);
        data.onBackPressed();
        assertEquals("RANK", columns(table(data)).get(1));
        // After Back there are eight country rows below the header.
        assertEquals(8, table(data).getRowCount() - 1);

        // The map loads its years (the GL drawing itself does not run here).
        data.findViewById(R.id.top_panel_map).performClick();
        View map = shown(data).getView();
        assertTrue(shown(data) instanceof MapFragment);
        // The map's progress view hides once its years have loaded.
        waitFor(() -> map.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, map.findViewById(android.R.id.empty).getVisibility());
        // Its topology loaded (an AsyncTask), the map is hidden and shown again at each step below.
        CountDownLatch topology = new CountDownLatch(1);
        // The serial executor runs the marker only after the tasks queued before it, so the await
        // means the topology task has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(topology::countDown);
        topology.await();
        idle();

        // Up and down step through the indicators, wrapping around.
        data.findViewById(R.id.btn_down).performClick();
        // Down from primary gives secondary. Down again wraps from the last name to the first, and
        // up then steps back.
        assertEquals("School enrollment, secondary (% gross)", text(data, R.id.bc_item));
        // Each step reloads the map, so the next step waits for that reload to finish.
        waitFor(() -> map.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        data.findViewById(R.id.btn_down).performClick();
        assertEquals("GDP (current US$, billions)", text(data, R.id.bc_item));
        data.findViewById(R.id.btn_up).performClick();
        assertEquals("School enrollment, secondary (% gross)", text(data, R.id.bc_item));

        data.findViewById(R.id.btn_info).performClick();
        // The info popup shows the metadata of the current indicator, with its name and its
        // source.
        waitFor(() -> shadowOf(data.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(data.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String metadata = String.join("\n", texts(popup.getContentView()));
        assertTrue(metadata, metadata.contains("School enrollment, secondary (% gross)")
                && metadata.contains("UNESCO Institute for Statistics."));

        // The item crumb starts the indicator picker; the origin crumb starts the indicator list
        // and finishes this screen.
        data.findViewById(R.id.bc_item).performClick();
        assertEquals(SelectCodeNameItemActivity.class.getName(), next(data).getComponent().getClassName());
        data.findViewById(R.id.bc_orign).performClick();
        assertEquals(ByIndicatorActivity.class.getName(), next(data).getComponent().getClassName());
        assertTrue(data.isFinishing());
    }

    // A screen brought back from its saved state (its process ended) keeps the indicator that the user
    // stepped to, and steps on from it.
    @Test
    public void aRestoredScreenKeepsTheSteppedIndicator() throws Exception {
        ByIndicatorActivity list = press(AppStart.home(), R.id.btn_indicators);
        search(list, "primary", "SE.PRM.ENRR");
        ((ListView) list.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.indicator_item_text).performClick();
        // The intent that the list started is captured before the screen is built from it.
        Intent intent = next(list);
        ActivityController<ByIndicatorDataActivity> screen = Robolectric.buildActivity(ByIndicatorDataActivity.class, parcelled(intent)).setup();
        // table waits for each load, both before and after the step down to secondary.
        table(screen.get());
        screen.get().findViewById(R.id.btn_down).performClick();
        table(screen.get());
        // The screen is saved, stopped and destroyed as the system would do it. The Bundle is then
        // written to a Parcel and read back, so the restored screen gets only what survives
        // marshalling.
        Bundle state = new Bundle();
        screen.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this the read would start at its end.
        parcel.setDataPosition(0);
        // The screen is rebuilt from the same start intent, so only the saved state can carry the
        // step.
        ByIndicatorDataActivity back = Robolectric.buildActivity(ByIndicatorDataActivity.class, parcelled(intent))
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        // The restored screen shows the stepped indicator, not the one in its intent, and down
        // wraps from it to the first.
        assertEquals("School enrollment, secondary (% gross)", text(back, R.id.bc_item));
        back.findViewById(R.id.btn_down).performClick();
        assertEquals("GDP (current US$, billions)", text(back, R.id.bc_item));
    }

    @Test
    public void tableSortsByAYearBothWaysAndGroupsByIncomeThenRegion() throws Exception {
        ByIndicatorDataActivity data = pick(press(AppStart.home(), R.id.btn_indicators), "primary", "SE.PRM.ENRR");
        table(data);
        // 2015: the United States and India have no value, so they stay last both ways.
        cell(data, 11, 0).performClick();
        idle();
        // A first click on the 2015 header (column 11, row 0) gives this order. A second click
        // reverses the order of the six countries with values, while US and IN stay last in the
        // same order.
        assertEquals(Arrays.asList("BR", "CN", "DE", "JP", "ET", "NG", "US", "IN"), rows(table(data)));
        cell(data, 11, 0).performClick();
        idle();
        assertEquals(Arrays.asList("NG", "ET", "JP", "DE", "CN", "BR", "US", "IN"), rows(table(data)));

        // The first header steps the grouping: from a year sort back to countries, then income, region.
        cell(data, 0, 0).performClick();
        assertEquals(COUNTRIES, rows(table(data)));
        cell(data, 0, 0).performClick();
        TableData<?> income = table(data);
        assertEquals(Config.get().getCodeSet("COUNTRIES_BY_INCOME"), rows(income));
        // Row 1 is a group header, checked by its text, High income, and its view type.
        assertEquals(9, ((TableCell) income.getRowInfo(1).getCellData()).viewType);
        assertEquals("High income", ((TableCell) income.getRowInfo(1).getCellData()).text);
        cell(data, 0, 0).performClick();
        TableData<?> region = table(data);
        // A third click groups by region, matching Config's COUNTRIES_BY_REGION set.
        assertEquals(Config.get().getCodeSet("COUNTRIES_BY_REGION"), rows(region));

        // A sparkline and Back keep the grouping.
        cell(data, region.getColumnCount() - 1, 2).performClick();
        idle();
        data.onBackPressed();
        // After Back the table is shown again with the grouping kept.
        assertEquals(Config.get().getCodeSet("COUNTRIES_BY_REGION"), rows(table(data)));

        // Sorting by a year while grouped goes back to the countries alone, sorted by that year.
        cell(data, 11, 0).performClick();
        assertEquals(Arrays.asList("BR", "CN", "DE", "JP", "ET", "NG", "US", "IN"), rows(table(data)));
        // From a year sort, the first header returns to the plain country order.
        cell(data, 0, 0).performClick();
        assertEquals(COUNTRIES, rows(table(data)));
    }

    @Test
    public void rankOrdersByLatestValueAndBarsStartAtZero() throws Exception {
        // Opens the rank view for the expenditure indicator.
        ByIndicatorDataActivity data = pick(press(AppStart.home(), R.id.btn_indicators), "expenditure", "SE.XPD.TOTL.GD.ZS");
        data.findViewById(R.id.top_panel_rank).performClick();
        idle();
        TableData<?> table = table(data);
        // China and Nigeria have no latest value: no rank, an empty bar cell, listed last.
        assertEquals(Arrays.asList("BR", "US", "DE", "ET", "IN", "JP", "NG", "CN"), rows(table));
        // Rows 1 to 6 carry the ranks 1 to 6 in column 1.
        for (int row = 1; row <= 6; row++) {
            assertEquals(String.valueOf(row), ((TableCell) table.getData(1, row)).text);
        }
        // The rank year column holds the year of the latest value, which is 2011 for the United
        // States.
        assertEquals("2011", value(table, "RANK_Y", "US"));
        // China has no rank cell at all, and Nigeria's bar cell has view type 1.
        assertNull(table.getData("RANK", "CN"));
        assertEquals(1, ((TableCell) table.getData("rank_bars", "NG")).viewType);
        // The rank header reverses the six ranked rows, and the two without values stay last.
        cell(data, 1, 0).performClick();
        idle();
        assertEquals(Arrays.asList("JP", "IN", "ET", "DE", "US", "BR", "NG", "CN"), rows(table(data)));
        // The first header steps from rank order to the plain countries, then to the income
        // groups.
        cell(data, 0, 0).performClick();
        assertEquals(COUNTRIES, rows(table(data)));
        cell(data, 0, 0).performClick();
        assertEquals(Config.get().getCodeSet("COUNTRIES_BY_INCOME"), rows(table(data)));

        // Rank 1 fills the bar to the right end; a value of half of it, half the bar, from the zero end.
        RankBarView bar = new RankBarView(data);
        bar.setData((RankBarView.RankBarData) ((TableCell) table.getData("rank_bars", "BR")).linkedObject);
        // Brazil ranks first, so its bar fills the columns from 5 to 204.
        assertArrayEquals(new int[]{5, 204}, barEnds(bar));
        bar.setData(new RankBarView.RankBarData(new double[]{0, 5.79}, 5.79 / 2));
        // Half the top value fills half the bar: 100 of the 200 columns, from 5 to 104.
        assertArrayEquals(new int[]{5, 104}, barEnds(bar));
        bar.setData(new RankBarView.RankBarData(new double[]{-2, 2}, -1));
        // With ends -2 and 2, zero sits at 5 + 200 / 2 = 105, and at 50 columns per unit a value
        // of -1 paints from 55 to 104.
        assertArrayEquals(new int[]{55, 104}, barEnds(bar));
    }

    @Test
    public void fromTheBookOpensTheBookOfATopicFromThreePlaces() throws Exception {
        // The book's copy goes to external storage, so the storage is marked mounted before the
        // app starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppStart.home();
        FromTheBookActivity books = press(home, R.id.btn_policy_or_from_the_book);
        assertEquals("From the book", text(books, R.id.title_textview));
        RecyclerView list = books.findViewById(R.id.topics_list_view);
        // Only Education has a book here, and it is listed without a book button.
        assertEquals(1, list.getChildCount());
        assertEquals("Education", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(android.R.id.button1).getVisibility());
        list.getChildAt(0).performClick();
        assertPdfOpened(books);

        ByTopicActivity topics = press(home, R.id.btn_bytopic);
        list = topics.findViewById(R.id.topics_list_view);
        // In the topic list, Education's book button opens the same book.
        list.getChildAt(1).findViewById(android.R.id.button1).performClick();
        assertPdfOpened(topics);
        // Economy has no book: its button opens nothing.
        list.getChildAt(0).findViewById(android.R.id.button1).performClick();
        idle();
        // Economy's button started no activity.
        assertNull(shadowOf(topics).getNextStartedActivity());

        // The menu is enabled once the table has loaded.
        ByIndicatorDataActivity education = pick(openTopic(topics, 1), "primary", "SE.PRM.ENRR");
        table(education);
        idle();
        // The menu is read from the toolbar; the book item is visible and enabled once the table
        // has loaded.
        Menu menu = ((Toolbar) education.findViewById(R.id.tool_bar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_from_the_book).isVisible() && menu.findItem(R.id.menu_from_the_book).isEnabled());
        menu.performIdentifierAction(R.id.menu_from_the_book, 0);
        assertPdfOpened(education);

        ByIndicatorDataActivity economy = pick(openTopic(topics, 0), "capita", "NY.GDP.PCAP.CD");
        table(economy);
        idle();
        assertEquals("Economy", text(economy, R.id.bc_owner));
        // The latest dialog and toast are noted before the menu action. After it and a short wait,
        // no new dialog, toast or activity appears for Economy.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Toast toast = ShadowToast.getLatestToast();
        menu = ((Toolbar) economy.findViewById(R.id.tool_bar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_from_the_book).isVisible() && menu.findItem(R.id.menu_from_the_book).isEnabled());
        menu.performIdentifierAction(R.id.menu_from_the_book, 0);
        Thread.sleep(100);
        idle();
        assertNull(shadowOf(economy).getNextStartedActivity());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(toast, ShadowToast.getLatestToast());
        // The owner crumb starts the topic list.
        economy.findViewById(R.id.bc_owner).performClick();
        assertEquals(ByTopicActivity.class.getName(), next(economy).getComponent().getClassName());
    }

    @Test
    public void aBookIsCopiedOnceBeforeItIsOpenedAndNeedsMountedStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = AppStart.home();
        // The copy's path lies under the app's external files dir, and it does not exist before
        // the first opening.
        File copy = new File(home.getExternalFilesDir(null), "books/education_statistics.pdf");
        assertFalse(copy.exists());
        App.openPdfFromAssets(home, "books/education_statistics.pdf");
        // The first opening shows a progress dialog while the copy is made. The viewer intent then
        // points at the copy, whose bytes equal the asset's.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Intent view = assertPdfOpened(home);
        assertEquals(copy.getPath(), view.getData().getPath());
        try (InputStream asset = home.getAssets().open("books/education_statistics.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }

        // A second opening reuses the copy at once.
        App.openPdfFromAssets(home, "books/education_statistics.pdf");
        // The second opening shows no new dialog and opens the copy straight away.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals(copy.getPath(), shadowOf(home).getNextStartedActivity().getData().getPath());

        // With neither a PDF viewer nor an app store, the opening says it failed.
        shadowOf(home.getApplication()).checkActivities(true);
        App.openPdfFromAssets(home, "books/education_statistics.pdf");
        assertEquals(home.getString(R.string.error_in_init), ShadowToast.getTextOfLatestToast());
        // The activity checks are switched off again, so later starts are recorded without being
        // resolved.
        shadowOf(home.getApplication()).checkActivities(false);

        // With storage unmounted, nothing starts and a toast names the state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        App.openPdfFromAssets(home, "books/education_statistics.pdf");
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("External storage unmounted", ShadowToast.getTextOfLatestToast());
    }

    // --- the user's steps

    private static <T extends Activity> T press(Activity from, int id) throws Exception {
        // Clicks, lets the click's posted work run, then builds the activity that the click
        // started.
        from.findViewById(id).performClick();
        idle();
        return AppStart.follow(from);
    }

    /**
     * Idles first, so that a start posted by the click is recorded.
     */
    private static Intent next(Activity from) {
        idle();
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Topic rows are the RecyclerView's children, so row is a child index and that row must be on
     * screen.
     */
    private static ByIndicatorActivity openTopic(ByTopicActivity topics, int row) throws Exception {
        ((RecyclerView) topics.findViewById(R.id.topics_list_view)).getChildAt(row).performClick();
        idle();
        return AppStart.follow(topics);
    }

    /** Types the text into the search box and waits for the list to hold the expected codes. */
    private static void search(ByIndicatorActivity list, String text, String... expected) throws Exception {
        ((EditText) list.findViewById(R.id.editTextSearch)).setText(text);
        // Polls for up to 5 s, idling every 10 ms, until the list equals the expected codes
        // exactly and in order. On timeout, the final assert reports the last list seen.
        long end = System.currentTimeMillis() + 5000;
        while (!listed(list).equals(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(expected), listed(list));
        // The next frame lays the list out again with the rows left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Reads the adapter, so rows that are not laid out count too.
     */
    private static List<String> listed(ByIndicatorActivity list) {
        return listed(list, CodeNameItem::getCode);
    }

    private static List<String> listed(ByIndicatorActivity list, Function<CodeNameItem, String> field) {
        ListView view = list.findViewById(android.R.id.list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            items.add(field.apply((CodeNameItem) view.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Searches for the indicator and taps the only row left. */
    private static ByIndicatorDataActivity pick(ByIndicatorActivity list, String text, String code) throws Exception {
        search(list, text, code);
        ListView view = list.findViewById(android.R.id.list);
        view.getChildAt(0).findViewById(R.id.indicator_item_text).performClick();
        idle();
        return AppStart.follow(list);
    }

    /**
     * Idles first, so that posted updates have reached the text.
     */
    private static String text(Activity activity, int id) {
        idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The data screen shows one fragment at a time, under the tag tag_fragment.
     */
    private static Fragment shown(ByIndicatorDataActivity data) {
        idle();
        return data.getSupportFragmentManager().findFragmentByTag("tag_fragment");
    }

    /**
     * Waits until an adapter is set and the table is visible. The data returned is the adapter's
     * at that moment, so it is fetched again after each change.
     */
    private static TableData<?> table(Activity data) throws InterruptedException {
        idle();
        TableRecyclerView view = data.findViewById(R.id.table_view);
        waitFor(() -> view.getTableAdapter() != null && view.getVisibility() == View.VISIBLE);
        return view.getTableAdapter().getTableData();
    }

    /**
     * Row 0 is the header, so the codes start at row 1.
     */
    private static List<String> rows(TableData<?> table) {
        List<String> rows = new ArrayList<>();
        for (int row = 1; row < table.getRowCount(); row++) {
            rows.add(table.getRowUniqueCode(row));
        }
        return rows;
    }

    /**
     * Column 0 is included, so in the rank view the first code is first_column.
     */
    private static List<String> columns(TableData<?> table) {
        List<String> columns = new ArrayList<>();
        for (int column = 0; column < table.getColumnCount(); column++) {
            columns.add(table.getColumnUniqueCode(column));
        }
        return columns;
    }

    private static String value(TableData<?> table, String column, String row) {
        return ((TableCell) table.getData(column, row)).text;
    }

    /** The cell's view on screen, scrolling the table to its column when needed. */
    private static View cell(Activity data, int column, int row) {
        TableRecyclerView view = data.findViewById(R.id.table_view);
        // Cells are found by the data position tag, where position = row * columnCount + column;
        // with 13 columns, for example, column 12 of row 2 is 38. If the cell is not on screen,
        // the table scrolls to the column and lays out once more before failing.
        int position = row * view.getTableAdapter().getTableData().getColumnCount() + column;
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int i = 0; i < view.getChildCount(); i++) {
                Object tag = view.getChildAt(i).getTag(com.allario.libs.spanheadtable.R.id.table_cell_tag_data_position);
                if (tag != null && (Integer) tag == position) {
                    return view.getChildAt(i);
                }
            }
            view.scrollToColumn(column);
            view.requestLayout();
            idle();
        }
        throw new AssertionError("no cell " + column + "," + row + " on screen");
    }

    /**
     * Collects in pre-order the text of every TextView, buttons included, since they extend
     * TextView.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first and last column a 210 x 20 bar cell (a bar from 5 to 205) paints on its middle line. */
    private static int[] barEnds(RankBarView bar) {
        bar.layout(0, 0, 210, 20);
        Bitmap bitmap = Bitmap.createBitmap(210, 20, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int first = -1;
        int last = -1;
        // The bar is drawn into a transparent bitmap, and any pixel on row 10 with a non-zero ARGB
        // value counts. Both ends stay -1 if nothing is painted.
        for (int x = 0; x < 210; x++) {
            if (bitmap.getPixel(x, 10) != 0) {
                first = first < 0 ? x : first;
                last = x;
            }
        }
        return new int[]{first, last};
    }

    /** Waits for the viewer's intent: the book's copy in app storage, as a PDF. */
    private static Intent assertPdfOpened(Activity from) throws InterruptedException {
        // A one-slot array lets the polling lambda keep the intent it took.
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        File file = new File(view[0].getData().getPath());
        assertEquals(new File(from.getExternalFilesDir(null), "books/education_statistics.pdf"), file);
        assertTrue(file.length() > 0);
        // The progress dialog must be gone by the time the viewer starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return view[0];
    }
}
