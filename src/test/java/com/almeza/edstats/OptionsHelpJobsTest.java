/*
 * Robolectric tests that drive the app from the home screen through the options, help, about and
 * feedback menu entries, the footnote and info popups and the chart library's demo activity, then
 * check the rules these rest on: language fallback, one help page per offered language and
 * footnote ids after a cache reset. Each test starts from AppStart.home() or AppStart.restart()
 * and moves between screens by clicking and handing the started intent to AppStart.follow. Where
 * work runs in the background, bounded loops idle the main looper and sleep before asserting. The
 * helpers menu, chooseLanguage and country chain these steps, while anyCell, footnoteCell and
 * findText search the view tree through JobSteps.find.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.field;
import static com.almeza.edstats.JobSteps.find;
import static com.almeza.edstats.JobSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allario.libs.canvaschart.TestActivity;
import com.allario.libs.canvaschart.entity.ChartPoint;
import com.allario.libs.canvaschart.entity.ChartSerie;
import com.allario.libs.canvaschart.view.ChartView;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.activity.HelpActivity;
import com.almeza.edstats.activity.InfoActivity;
import com.almeza.edstats.activity.LauncherActivity;
import com.almeza.edstats.activity.MainActivity;
import com.almeza.edstats.objects.TableCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** Options, help, about, feedback, the popups and the chart library's demo screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsHelpJobsTest {

    /**
     * Text of footnote 1 in the database the app ships with; the reset test looks for it in the
     * footnote popup, and the footnote rules test reads it back both by id and by text.
     */
    private static final String FOOTNOTE_1 = "Estimate based on national sources.";

    /**
     * Language tests change Locale.getDefault() for the whole JVM through App.initLanguage and the
     * restart, so each test ends by putting US English back and later tests keep reading English
     * strings.
     */
    @After
    public void englishAgain() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void optionsShowSizeAndRestartTheAppInTheChosenLanguage() throws Exception {
        Activity home = AppStart.home();
        Activity options = menu(home, R.id.menu_options);
        // The memory usage label only has to contain at least one digit; its actual value is not
        // checked.
        assertTrue(text(options, R.id.options_TextViewMemoryUsage).matches(".*\\d.*"));
        assertEquals("English", text(options, R.id.options_TextViewLangName));

        // Index 1 of the language dialog's list is Chinese: the preference becomes "zh" and the
        // restarted home screen labels its By country button in Chinese.
        Activity chinese = chooseLanguage(options, 1);
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(options).getString("Language", null));
        assertEquals("按国家", text(chinese, R.id.btn_bycountry));
        chinese.findViewById(R.id.btn_bycountry).performClick();
        // The country list must show both a Chinese header and the Chinese country name, so
        // country names follow the chosen language as well as the interface strings.
        Activity countries = AppStart.follow(chinese);
        assertNotNull(findText(countries.getWindow().getDecorView(), "国家"));
        assertNotNull(findText(countries.getWindow().getDecorView(), "中国"));

        // Options is opened again from the Chinese home screen and index 0 brings English back, so
        // the switch works in both directions.
        Activity english = chooseLanguage(menu(chinese, R.id.menu_options), 0);
        assertEquals("By country", text(english, R.id.btn_bycountry));
    }

    /**
     * On a normal-size screen the footnote popup is expected without the arrow view that the
     * large-screen test requires.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp-normal")
    public void resetCacheCopiesTheDatabaseAndFootnotesStillShow() throws Exception {
        Activity home = AppStart.home();
        Activity options = menu(home, R.id.menu_options);
        findText(options.getWindow().getDecorView(), options.getString(R.string.options_reset_cache)).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Resetting the cache closes a progress dialog when it finishes; the loop idles and sleeps
        // 10 ms up to 1000 times, about 10 seconds, and the assert after it fails if the dialog is
        // still showing.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(progress.isShowing());
        assertEquals(options.getString(R.string.clear_cache_complite), ShadowToast.getTextOfLatestToast());

        // Nigeria's GDP of the last years carries footnote 1: its cell opens a popup with the text.
        Activity table = country(home, "NGA");
        // footnoteCell returns a visible cell whose TableCell has viewType 3, and clicking it
        // should open the footnote popup.
        View cell = footnoteCell(table.getWindow().getDecorView());
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the click handler show the popup, which Robolectric then reports as
        // the application's latest PopupWindow.
        PopupWindow popup = shadowOf(table.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNull(popup.getContentView().findViewById(R.id.left_top_arrow)); // a DialogPopup on a normal screen
        assertNotNull(findText(popup.getContentView(), FOOTNOTE_1));
    }

    @Test
    public void helpShowsThePageOfTheLanguageAndFollowsItsLinks() throws Exception {
        Activity home = AppStart.home();
        HelpActivity help = menu(home, R.id.menu_about_help);
        WebView web = help.findViewById(R.id.help_content);
        // In English the WebView loads the help-en asset page; the URL follows the current
        // language.
        assertEquals("file:///android_asset/www/help-en.html", shadowOf(web).getLastLoadedUrl());

        // A true return means the WebView does not load the mail link itself; the activity starts
        // a SENDTO intent instead and stays open.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:feedback@example.com"));
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertFalse(help.isFinishing());
        findText(help.getWindow().getDecorView(), help.getString(R.string.close)).performClick();
        assertTrue(help.isFinishing());

        // A second help activity is opened because the first one has finished.
        HelpActivity again = menu(home, R.id.menu_about_help);
        WebView web2 = again.findViewById(R.id.help_content);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "https://data.worldbank.org/");
        Intent link = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://data.worldbank.org/", link.getDataString());
        // Unlike the mail link, a web link starts a VIEW intent with the same URL and also
        // finishes the help activity.
        assertTrue(again.isFinishing());
    }

    @Test
    public void aboutFromTheHomeInfoButtonHasLinksAndCloses() throws Exception {
        Activity home = AppStart.home();
        home.findViewById(R.id.button_info).performClick();
        InfoActivity info = AppStart.follow(home);
        TextView text = info.findViewById(R.id.info_activity_text);
        // LinkMovementMethod makes the URL spans clickable, and the about text must contain
        // exactly one URLSpan.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        info.findViewById(R.id.info_close_button).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void feedbackByMailAndTheAppPageFromTheMenu() throws Exception {
        Activity home = AppStart.home();
        // clickMenuItem passes the item straight to the activity's menu handler, so no menu has to
        // be opened first.
        shadowOf(home).clickMenuItem(R.id.menu_feedback_email);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(home).clickMenuItem(R.id.menu_feedback_app);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(home.getString(R.string.page_app), page.getDataString());
    }

    /**
     * With the large qualifier, help and about open as windows narrower than the home screen: each
     * width must be positive and below the home decor view's width.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenHelpAndAboutAsDialogsAndArrowPopups() throws Exception {
        Activity home = AppStart.home();
        for (int id : new int[]{R.id.menu_about_help, R.id.menu_about_about}) {
            Activity shown = menu(home, id);
            WindowManager.LayoutParams window = shown.getWindow().getAttributes();
            assertTrue(window.width > 0 && window.width < home.getWindow().getDecorView().getWidth());
        }

        Activity table = country(home, "CHN");
        table.findViewById(R.id.btn_info).performClick();
        PopupWindow popup = null;
        // The info popup appears only after loading, so the loop polls up to 500 times, 10 ms
        // apart; on a large screen the popup must contain the left top arrow, unlike the
        // normal-screen popup in the reset test.
        for (int i = 0; i < 500 && popup == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            popup = shadowOf(table.getApplication()).getLatestPopupWindow();
        }
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.left_top_arrow));
        assertNotNull(findText(popup.getContentView(), "China"));
    }

    @Test
    public void chartLibraryDemoShowsThreeRandomColumnSeries() throws Exception {
        TestActivity demo = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The chart library's demo activity places its ChartView as the first child of the content
        // frame.
        ChartView chart = (ChartView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        List<ChartSerie> series = chart.getEngine().getSeriesCollection().getSeries();
        // Only counts and the range [0, 100) are asserted, since the values differ on every run.
        assertEquals(3, series.size());
        for (ChartSerie serie : series) {
            assertEquals(12, serie.getPoints().getPoints().size());
            for (ChartPoint point : serie.getPoints().getPoints()) {
                assertTrue(point.getValue() >= 0 && point.getValue() < 100);
            }
        }
        // The demo activity must not be exported, so it cannot be started from outside the app.
        assertFalse(demo.getPackageManager().getActivityInfo(new ComponentName(demo, TestActivity.class), 0).exported);

        // Drawn with its axes, the first series' colour on screen; a tap on such a bar shows its year and value.
        Bitmap screen = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes the drawn pixels real, so the first series' colour can be
        // searched for in the bitmap.
        chart.draw(new Canvas(screen));
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        int at = 0;
        // Row-major scan for the first pixel equal to the series' colour; at ends at pixels.length
        // if no such pixel exists, which the next assert rejects.
        while (at < pixels.length && pixels[at] != series.get(0).getInt("color")) {
            at++;
        }
        assertTrue(at < pixels.length);
        long t = SystemClock.uptimeMillis();
        // The tap goes one pixel right and two down from the first coloured pixel found, to land
        // inside the bar; with a width of 360 and at = 725, x = 5 + 1 = 6 and y = 2 + 2 = 4.
        float x = at % screen.getWidth() + 1;
        float y = at / screen.getWidth() + 2;
        // DOWN and UP at the same point 50 ms apart form a tap, and idling the looper for a second
        // lets the delayed handling show the hint.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The hint's content view is read from a field by reflection; texts puts each TextView on
        // its own line, so hint[0] is the bar's title and hint[1] its value.
        String[] hint = PolicyTableJobsTest.texts((View) field(chart.getEngine().getChartHint(), "contentView")).split("\n");
        // The test passes on the first bar whose title equals the hint's first line and fails if
        // no bar matches.
        for (ChartPoint bar : series.get(0).getPoints().getPoints()) {
            if (bar.getTitle().equals(hint[0])) {
                assertEquals(String.valueOf(bar.getValue()), hint[1]);
                return;
            }
        }
        fail("no bar of " + hint[0]);
    }

    // The rules the jobs rest on.

    @Test
    public void aStoredLanguageNotOfferedFallsBackToEnglish() throws Exception {
        App app = AppStart.restart();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Language", "fr").commit();
        // "fr" is not among the offered languages, so initLanguage must rewrite the preference to
        // "en", set the default locale and resolve strings in English.
        App.initLanguage();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("Language", null));
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("Options", app.getString(R.string.menu_options));
    }

    @Test
    public void eachOfferedLanguageHasItsHelpPage() throws Exception {
        App app = AppStart.restart();
        // Each offered language is stored and applied in turn; getHelpUrl must name its help page,
        // and opening that asset throws if the file is missing, which fails the test.
        for (String language : app.getResources().getStringArray(R.array.entryvalues_lang)) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Language", language).commit();
            App.initLanguage();
            assertEquals("file:///android_asset/www/help-" + language + ".html", app.getHelpUrl());
            app.getAssets().open("www/help-" + language + ".html").close();
        }
    }

    @Test
    public void afterAResetFootnotesAreReadFromTheNewDatabase() throws Exception {
        AppStart.restart();
        // After start-up the database holds a downloaded footnote with id 4, on top of the shipped
        // ones.
        AppStart.awaitInit();
        com.almeza.common.config.Config config = com.almeza.common.config.Config.get();
        assertEquals(4, config.getFootnoteId("A downloaded footnote.")); // written to the database
        DBHelper.resetCache();
        // resetCache swaps the database back, and resetFootnotes makes the config read its
        // footnotes again from that database.
        config.resetFootnotes();
        assertNull(config.getFootnote(4)); // the shipped database is back
        assertEquals(FOOTNOTE_1, config.getFootnote(1));
        assertEquals(1, config.getFootnoteId(FOOTNOTE_1));
        // A new text gets the next free id, not one of the table's.
        assertEquals(4, config.getFootnoteId("Another footnote."));
        // Stored ids with a gap (1-4, 6): the next text gets 7.
        DBHelper.getDatabase().execSQL("INSERT INTO Footnote VALUES (?, ?)", new Object[]{6, "A sixth footnote."});
        // The raw insert bypasses the config, so resetFootnotes must run before the config sees id
        // 6; new ids are the highest stored id plus one (6 + 1 = 7), and the gap at 5 stays
        // unused.
        config.resetFootnotes();
        assertEquals(7, config.getFootnoteId("A seventh footnote."));
        config.resetFootnotes(); // read again, as on the next start
        // Reading again shows that id 7 was written to the database and not only kept in memory.
        assertEquals("A seventh footnote.", config.getFootnote(7));
    }

    /**
     * Clicks a menu item and follows the activity it started, cast to whatever type the caller
     * assigns; a mismatch fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T menu(Activity from, int item) throws Exception {
        shadowOf(from).clickMenuItem(item);
        return (T) AppStart.follow(from);
    }

    /** Picks a language in the Options dialog and follows the restart to the home screen. */
    private static Activity chooseLanguage(Activity options, int index) throws Exception {
        ((View) findText(options.getWindow().getDecorView(), options.getString(R.string.language_title)).getParent()).performClick();
        // Clicking the row that holds the language title opens a list AlertDialog; idling lets it
        // show before it is fetched and an item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the restart intent queued for AppStart.follow; it must target
        // LauncherActivity with exactly NEW_TASK and CLEAR_TASK, so the app restarts in a fresh
        // task.
        Intent restart = shadowOf(options).peekNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        LauncherActivity launcher = AppStart.follow(options);
        // The launcher starts MainActivity in turn, so two follows are needed to reach the home
        // screen in the new language.
        MainActivity home = AppStart.follow(launcher);
        return home;
    }

    /** By country, then the country's row: its table of all indicators, once loaded. */
    private static Activity country(Activity home, String code) throws Exception {
        home.findViewById(R.id.btn_bycountry).performClick();
        Activity countries = AppStart.follow(home);
        // The row is matched by its country-code tag, such as "NGA" or "CHN", so the lookup works
        // whatever language the names are shown in.
        View row = find(countries.getWindow().getDecorView(), v -> code.equals(v.getTag(R.id.linked_list_item_country_code)));
        row.performClick();
        Activity table = AppStart.follow(countries);
        // The table loads asynchronously; up to 500 rounds of 10 ms wait for any visible data
        // cell, and the table is returned even if none appeared.
        for (int i = 0; i < 500 && anyCell(table) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return table;
    }

    private static View anyCell(Activity table) {
        // A data cell is any shown view tagged with a data position.
        return find(table.getWindow().getDecorView(), v -> v.getTag(R.id.table_cell_tag_data_position) != null && v.isShown());
    }

    private static View footnoteCell(View root) {
        return find(root, v -> {
            Object position = v.getTag(R.id.table_cell_tag_data_position);
            if (position == null || !v.isShown()) return false;
            // Walks up the parents to the enclosing TableRecyclerView for its table data, then
            // splits the cell's flat position into column and row to look up the cell object.
            View parent = v;
            while (!(parent instanceof com.allario.libs.tableview.TableRecyclerView)) parent = (View) parent.getParent();
            com.allario.libs.spanheadtable.TableData<?> data = ((com.allario.libs.tableview.TableRecyclerView) parent).getTableAdapter().getTableData();
            int p = (Integer) position;
            Object cell = data.getData(data.getColumn(p), data.getRow(p));
            // Only a TableCell with viewType 3 matches; other cell objects and view types are
            // skipped.
            return cell instanceof TableCell && ((TableCell) cell).viewType == 3;
        });
    }

    private static View findText(View root, String text) {
        // Matches by substring, so the text can sit inside a longer label; hidden views never
        // match.
        return find(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }
}
