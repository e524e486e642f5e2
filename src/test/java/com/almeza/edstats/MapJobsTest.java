package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.field;
import static com.almeza.edstats.JobSteps.find;
import static com.almeza.edstats.JobSteps.waitFor;
import static com.almeza.edstats.JobSteps.glSurface;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.allario.opengl.map.Renderer;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.intervals.Intervalable;
import com.almeza.common.map.MapXMLObjects;
import com.almeza.common.map.TimeControlView;
import com.almeza.edstats.activity.ByCountryAllIndicators;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The world map from its screens (by indicator -> indicator -> Map; by country -> Map tab) on the shipped data and
 * map4.tr (a 1640x820 topo). AppStart reports GLES 2.0 as the device would; as the GL thread would, the test
 * calls Renderer.onSurfaceChanged with the surface's size and onDrawFrame.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private static final String GDP_PC = "NY.GDP.PCAP.CD";

    /** Job 1: values of the slider's year colour the countries, as the legend's intervals do; no value: grey. */
    @Test
    public void valuesOfTheYearColourTheCountriesAndTheLegend() throws Exception {
        Activity screen = openMap(GDP_PC);
        Renderer renderer = glSurface(screen);
        List<Intervalable> legend = MapXMLObjects.getInstance().getIntervals();
        assertEquals(5, legend.size());
        assertEquals("< 1.06 K", legend.get(0).getIntervalText());
        assertEquals(">= 37.55 K", legend.get(4).getIntervalText());
        assertNotNull(field(renderer, "mLegendTexture"));
        assertEquals("2015", yearText(screen));
        assertArrayEquals(swatch(legend.get(0)), colour(screen, "ET"), 0); // 640
        assertArrayEquals(swatch(legend.get(4)), colour(screen, "DE"), 0); // 41,300

        // The next indicator (education expenditure): China has no value in any year, the US none in 2015.
        screen.findViewById(R.id.btn_down).performClick();
        awaitLoad(screen);
        glSurface(screen);
        assertTrue(((TextView) screen.findViewById(R.id.bc_item)).getText().toString().startsWith("Government expenditure"));
        float[] grey = rgba(Color.GRAY);
        assertArrayEquals(grey, colour(screen, "CN"), 0);
        assertArrayEquals(grey, colour(screen, "US"), 0);
        assertFalse(java.util.Arrays.equals(grey, colour(screen, "ET")));

        // Years 2015-2015: one value (ET 4.7), so one exact interval.
        pickYears(screen, 2015, 2015);
        glSurface(screen);
        legend = MapXMLObjects.getInstance().getIntervals();
        assertEquals(1, legend.size());
        assertEquals("4.70", legend.get(0).getIntervalText());
        assertArrayEquals(swatch(legend.get(0)), colour(screen, "ET"), 0);
    }

    /** Job 2: tap -> name, value, year; the slider moves the year and the popup; years and location menus. */
    @Test
    public void sliderYearsLocationAndTaps() throws Exception {
        Activity screen = openMap(GDP_PC);
        glSurface(screen);
        tapTopo(screen, 380, 240); // the US
        assertEquals("United States\n\nGDP per capita (current US$)\nValue: 56,800\nYear: 2015", popupText(screen));

        // Drag the slider to its start: 2005; the popup and the colours follow.
        float[] de2015 = colour(screen, "DE");
        SeekBar seek = screen.findViewById(R.id.seek_bar);
        int[] at = new int[2];
        seek.getLocationInWindow(at);
        touch(screen, at[0] + seek.getPaddingLeft(), at[1] + seek.getHeight() / 2f, 20);
        assertEquals("2005", yearText(screen));
        assertEquals("United States\n\nGDP per capita (current US$)\nValue: 44,100\nYear: 2005", popupText(screen));
        assertFalse(java.util.Arrays.equals(de2015, colour(screen, "DE")));

        tapTopo(screen, 820, 410); // the sea
        assertNull(popupText(screen));

        // Location "Asia": the screen's centre shows China.
        shadowOf(screen).clickMenuItem(R.id.menu_location);
        AlertDialog locations = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Asia", locations.getListView().getAdapter().getItem(3).toString());
        shadowOf(locations).clickOnItem(3);
        idle(100);
        View map = screen.findViewById(R.id.screenshot_gl_surface_view);
        tapSurface(screen, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals("China\n\nGDP per capita (current US$)\nValue: 1,750\nYear: 2005", popupText(screen));

        // Years 2013-2015: the slider spans them and the year moves into the range.
        pickYears(screen, 2013, 2015);
        assertEquals("2015", yearText(screen));
        assertEquals(20, seek.getMax());
    }

    /** Years outside the data: no map but "No data"; back in range, the map and slider return. */
    @Test
    public void yearsOutsideTheData() throws Exception {
        Activity screen = openMap(GDP_PC);
        pickYears(screen, 1990, 2000);
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());
        assertNull(screen.findViewById(R.id.screenshot_gl_surface_view));

        // Shown anew without data, the map takes a location ("Asia") and opens there once it has data.
        screen.findViewById(R.id.top_panel_table).performClick();
        awaitLoad(screen);
        screen.findViewById(R.id.top_panel_map).performClick();
        awaitLoad(screen);
        shadowOf(screen).clickMenuItem(R.id.menu_location);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        pickYears(screen, 2000, 2006); // data only from 2005
        assertEquals(View.GONE, screen.findViewById(android.R.id.empty).getVisibility());
        assertNotNull(screen.findViewById(R.id.screenshot_gl_surface_view));
        assertEquals(10, ((SeekBar) screen.findViewById(R.id.seek_bar)).getMax());
        assertEquals("2006", yearText(screen));
        glSurface(screen);
        View map = screen.findViewById(R.id.screenshot_gl_surface_view);
        tapSurface(screen, map.getWidth() / 2f, map.getHeight() / 2f);
        assertEquals("China\n\nGDP per capita (current US$)\nValue: 2,062\nYear: 2006", popupText(screen));
    }

    /** Job 3: in the country picker's Map tab a tap on a country opens its table, as the A-Z tab does. */
    @Test
    public void countryPickerMapTapOpensTheCountryTable() throws Exception {
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_bycountry).performClick();
        Activity picker = AppStart.follow(home);
        TabHost tabs = picker.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3); // the Map tab (what a click on it does; Robolectric's TabHost has no tab views)
        waitFor(() -> picker.findViewById(R.id.screenshot_gl_surface_view) != null);
        glSurface(picker);

        tapTopo(picker, 820, 410); // the sea
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(picker).getNextStartedActivity());
        tapTopo(picker, 570, 470); // Brazil
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent fromMap = shadowOf(picker).getNextStartedActivity();
        assertEquals(ByCountryAllIndicators.class.getName(), fromMap.getComponent().getClassName());

        tabs.setCurrentTab(0);
        idle(100);
        find(picker.findViewById(R.id.tab1), v -> "BRA".equals(v.getTag(R.id.linked_list_item_country_code))).performClick();
        Intent fromList = shadowOf(picker).getNextStartedActivity();
        CustomQuery map = (CustomQuery) fromMap.getSerializableExtra("extra_query");
        CustomQuery list = (CustomQuery) fromList.getSerializableExtra("extra_query");
        assertEquals("BR", map.getCurrentCountry());
        assertEquals(list.getCurrentCountry(), map.getCurrentCountry());
        assertEquals(list.getCountries(), map.getCountries());
        assertEquals(list.getIndicators(), map.getIndicators());
        assertEquals(list.getOwner(), map.getOwner());
    }

    /** Play, pause and play again within a second: the slider still steps one year a second. */
    @Test
    public void playPausePlayStepsOneYearASecond() throws Exception {
        Activity screen = openMap(GDP_PC);
        View play = screen.findViewById(R.id.buttonPlay);
        play.performClick(); // on the last year play starts from the first
        assertEquals("2005", yearText(screen));
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2006", yearText(screen));
    }

    // --- the screens, as a user reaches them ---

    /** Home -> Indicators -> the indicator -> Map. */
    private static Activity openMap(String indicator) throws Exception {
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_indicators).performClick();
        Activity list = AppStart.follow(home);
        list.getWindow().getDecorView().findViewWithTag(indicator).performClick();
        Activity screen = AppStart.follow(list);
        screen.findViewById(R.id.top_panel_map).performClick();
        awaitLoad(screen);
        return screen;
    }


    private static void awaitLoad(Activity screen) throws Exception {
        idle(50);
        waitFor(() -> screen.findViewById(android.R.id.progress).getVisibility() != View.VISIBLE);
        idle(50);
    }

    private static void pickYears(Activity screen, int from, int to) throws Exception {
        shadowOf(screen).clickMenuItem(R.id.menu_years);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_last_year)).setSelection(to - 1970);
        idle(10);
        ((Spinner) dialog.findViewById(R.id.spinner_first_year)).setSelection(from - 1970);
        idle(10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitLoad(screen);
    }

    /** A tap at a point of map4.tr while the whole world shows (uniform fit, centred). */
    private static void tapTopo(Activity screen, float x, float y) throws Exception {
        View map = screen.findViewById(R.id.screenshot_gl_surface_view);
        float scale = Math.min(map.getWidth() / 1640f, map.getHeight() / 820f);
        tapSurface(screen, (x - 820) * scale + map.getWidth() / 2f, (y - 410) * scale + map.getHeight() / 2f);
    }

    private static void tapSurface(Activity screen, float x, float y) throws Exception {
        int[] at = new int[2];
        screen.findViewById(R.id.screenshot_gl_surface_view).getLocationInWindow(at);
        touch(screen, at[0] + x, at[1] + y, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        idle(10);
    }

    private static void touch(Activity screen, float x, float y, long upAfter) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + upAfter, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String yearText(Activity screen) {
        return ((TextView) screen.findViewById(R.id.currentYear)).getText().toString();
    }

    /** The colour onDrawFrame gives the country's shape: looked up for the time control's year. */
    private static float[] colour(Activity screen, String code) {
        TimeControlView time = screen.findViewById(R.id.timeControlLayout);
        return MapXMLObjects.getInstance().getGLColorForCountryOnMap(code, time.getCurrent());
    }

    private static float[] swatch(Intervalable interval) {
        return rgba(interval.getIntervalColor());
    }

    static float[] rgba(int c) {
        return new float[] {Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, Color.alpha(c) / 255f};
    }

    /** The text of the value popup on screen, or null. */
    private static String popupText(Activity screen) {
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
        for (View window : windows.getViews()) {
            if (window.getClass().getSimpleName().equals("PopupDecorView")) {
                return ((TextView) find(window, v -> v instanceof TextView)).getText().toString();
            }
        }
        return null;
    }

    private static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }
}
