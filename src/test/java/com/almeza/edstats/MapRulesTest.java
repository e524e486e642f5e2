/*
 * Checks the rules the map screens rest on, without opening a screen. Values are filled into the
 * shared MapXMLObjects singleton to test the legend intervals and each country's colour. Small XML
 * topos and the shipped map4.tr are parsed with TopoHandler and given to a Renderer whose click
 * callback writes into a field, so a simulated tap reads back the country it hit. The file also
 * checks disputed-border dashes and the merging of areas in a joined topo. The app is restarted
 * before each test, and fill() resets the singleton before each set of values.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.field;
import static com.almeza.edstats.MapJobsTest.rgba;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.allario.opengl.map.CountryAndXYClickInterface;
import com.allario.opengl.map.DisputBorderHelper;
import com.allario.opengl.map.MapCfg;
import com.allario.opengl.map.Renderer;
import com.allario.opengl.map.TopoData;
import com.allario.opengl.map.topo.MapArea;
import com.allario.opengl.map.topo.Shape;
import com.allario.opengl.map.topo.TopoHandler;
import com.almeza.common.config.Config;
import com.almeza.common.intervals.Intervalable;
import com.almeza.common.map.MapXMLObjects;
import com.almeza.common.map.TimeObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import javax.xml.parsers.SAXParserFactory;

/** The rules the map's jobs rest on: intervals that cover every value, and tap regions. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    /**
     * Every value is stored under 2010, and the test renderer's time supplier always returns this
     * year, so lookups and taps agree on it.
     */
    private static final TimeObject Y2010 = TimeObject.getForYear(2010);
    /**
     * The singleton is shared with the app; fill() calls reInit on it before adding values, so one
     * set never mixes with another.
     */
    private final MapXMLObjects map = MapXMLObjects.getInstance();

    @Before
    public void init() throws Exception {
        // Restarts the app and waits for its start-up, so Config and the map data are ready for
        // each test.
        AppStart.restart();
        AppStart.awaitInit();
    }

    @Test
    public void intervalsCoverEveryValueExactlyOnceAndExactOnesForFewValues() {
        // Few values: one exact interval per value, matched at the float precision the legend uses (0.1, 0.3).
        List<Intervalable> legend = fill(0.1, 0.3, 7, 7);
        // 0.1, 0.3, 7 and 7 are three distinct values, so the legend has three exact intervals and
        // the first reads "0.10".
        assertEquals(3, legend.size());
        assertEquals("0.10", legend.get(0).getIntervalText());
        assertColoured(legend, 0.1, 0.3, 7, 7);

        // Six values and more: five intervals, also when the boundaries are equal after rounding (0.0, 0.0, 0.0, 0.1).
        assertEquals(5, fill(0.01, 0.02, 0.03, 0.04, 0.05, 0.06).size());
        assertColoured(map.getIntervals(), 0.01, 0.02, 0.03, 0.04, 0.05, 0.06);
        double[] many = new double[40];
        for (int i = 0; i < many.length; i++) {
            // From -250 at i = 0 to 1521 * 13.37 - 250 = 20,085.77 at i = 39, so negatives and
            // uneven boundaries are both covered.
            many[i] = i * i * 13.37 - 250; // negatives, and boundaries that round
        }
        assertEquals(5, fill(many).size());
        assertColoured(map.getIntervals(), many);

        // No value for the year: the no-data colour.
        assertArrayEquals(rgba(Color.GRAY), map.getGLColorForCountryOnMap("C0", TimeObject.getForYear(2011)), 0);
        assertArrayEquals(rgba(Color.GRAY), map.getGLColorForCountryOnMap("ZZ", Y2010), 0);
    }

    @Test
    public void aTapInsideAShapesRegionFindsItsCountryAndOutsideNone() throws Exception {
        // US: one ring; BR: two rings; XX: not a country of the app; JP: a small island with a larger click shape.
        TopoData topo = parse(new ByteArrayInputStream(("<map><topo id=\"WORLD\" left=\"0\" top=\"0\" width=\"1000\" height=\"500\"/>"
                + shape("US", "4", "100,100 300,100 300,200 100,200", "0 1 2 0 2 3")
                + shape("BR", "4 8", "400,300 500,300 500,400 400,400 600,300 700,300 700,400 600,400", "0 1 2 0 2 3 4 5 6 4 6 7")
                + shape("XX", "4", "800,100 900,100 900,200 800,200", "0 1 2 0 2 3")
                + shape("JP", "3", "850,300 860,300 855,310", "0 1 2")
                + shape("JPclick", "4", "820,280 900,280 900,340 820,340", "0 1 2 0 2 3")
                + "</map>").getBytes(StandardCharsets.UTF_8)));
        Renderer renderer = renderer(topo, 1000, 500); // one screen pixel per topo unit
        // The renderer maps one pixel to one topo unit, so 200,150 lies inside US's rectangle.
        assertEquals("US", tap(renderer, 200, 150));
        assertEquals("BR", tap(renderer, 650, 350));
        // 550 falls in the gap between BR's two rings (400 to 500 and 600 to 700), so the tap hits
        // nothing.
        assertEquals("", tap(renderer, 550, 350)); // between BR's rings
        // 850,150 is inside XX's shape, but XX is not one of the app's countries, so the tap
        // counts as empty.
        assertEquals("", tap(renderer, 850, 150));
        // 830,290 is outside JP's small triangle but inside the JPclick rectangle, so that larger
        // shape is what makes the tap find JP.
        assertEquals("JP", tap(renderer, 830, 290));
        assertEquals("", tap(renderer, 950, 450));

        // The shipped map4.tr: a shape for each of the app's countries, found at a point inside it.
        TopoData world = parse(RuntimeEnvironment.getApplication().getAssets().open("map4.tr"));
        // Compared as sorted sets, so the shipped topo has exactly the app's country codes, with
        // none missing or extra.
        assertEquals(new TreeSet<>(Config.get().getCodeSet("ONLY_COUNTRIES")), new TreeSet<>(world.getAreasMap().keySet()));
        renderer = renderer(world, world.getSize().x, world.getSize().y);
        for (MapArea area : world.getAreasMap().values()) {
            Shape shape = area.getShapes().get(0);
            PointF a = shape.getPoints().get(shape.getIndexes().get(0));
            PointF b = shape.getPoints().get(shape.getIndexes().get(1));
            PointF c = shape.getPoints().get(shape.getIndexes().get(2));
            // The centroid of a triangle lies inside it, so a tap at the mean of the first
            // triangle's corners must land in that country.
            assertEquals(area.getId(), tap(renderer, (a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3));
        }
        assertEquals("", tap(renderer, 820, 410));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void disputedBorderDashesGoForwardAlongTheirLine() throws Exception {
        // Dashes of 10 along x: the one cut at 10 carries 8 into shorter segments, one of them a repeated point.
        for (float[] xs : new float[][] {{0, 8, 12, 12, 13, 30}, {0, 8, 12, 13, 30}}) {
            List<PointF> line = new ArrayList<>();
            for (float x : xs) {
                line.add(new PointF(x, 0));
            }
            // Cut into dashes of length 10; the two lines differ only in the repeated point at 12.
            Object dashes = DisputBorderHelper.getAllPointsForDisputBorders(line, 10);
            for (String style : new String[] {"evenPoints", "oddPoints"}) {
                List<PointF> points = (List<PointF>) field(dashes, style);
                for (int i = 0; i < points.size(); i += 2) {
                    float from = points.get(i).x, to = points.get(i + 1).x;
                    // Points come in pairs; each pair must go forward, be at most 10 long and stay
                    // within 0 to 30.
                    assertTrue(from + " to " + to, from >= 0 && from <= to && to - from <= 10 && to <= 30);
                }
            }
        }
    }

    @Test
    public void aJoinedTopoKeepsEachOfItsMerges() throws Exception {
        String triangle = "0,0 10,0 0,10";
        TopoHandler handler = new TopoHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<map>" + shape("DK", "3", triangle, "0 1 2")
                + shape("GL", "3", triangle, "0 1 2") + shape("US", "3", triangle, "0 1 2") + shape("CA", "3", triangle, "0 1 2")
                + "<topo id=\"WORLD_JOINED_DK_GL\" left=\"0\" top=\"0\" width=\"10\" height=\"10\""
                + " join=\"-(DK,GL)=DK[0.5,0.5];-(US,CA)=NA[0.5,0.5]\"/></map>").getBytes(StandardCharsets.UTF_8)), handler);
        Map<String, MapArea> joined = handler.getToposMap().get("WORLD_JOINED_DK_GL").getAreasMap();
        // The join merges DK with GL under DK and US with CA under NA, so only the keys DK and NA
        // remain.
        assertEquals("[DK, NA]", new TreeSet<>(joined.keySet()).toString());
        // DK holds two shapes: its own triangle and GL's.
        assertEquals(2, joined.get("DK").getShapes().size());
    }

    private List<Intervalable> fill(double... values) {
        // Resets the singleton, then stores one value per country C0, C1, … for 2010, so index i
        // of the values belongs to "Ci".
        map.reInit(Color.GRAY);
        for (int i = 0; i < values.length; i++) {
            map.add("C" + i, Y2010, values[i]);
        }
        map.generateIntervals();
        return map.getIntervals();
    }

    /** Each value lies in exactly one interval, and its country takes that interval's colour. */
    private void assertColoured(List<Intervalable> legend, double... values) {
        for (int i = 0; i < values.length; i++) {
            List<Intervalable> holding = new ArrayList<>();
            for (Intervalable interval : legend) {
                if (interval.isValueBelongsInterval(values[i])) {
                    holding.add(interval);
                }
            }
            // A value held by no interval or by two breaks this count.
            assertEquals("intervals holding " + values[i], 1, holding.size());
            // assertSame: the country's colour is that interval's own colour array, not an equal
            // copy.
            assertSame(holding.get(0).getIntervalColorAsArray(), map.getGLColorForCountryOnMap("C" + i, Y2010));
        }
    }

    private static String shape(String id, String borders, String points, String triangles) {
        // Builds the XML of one shape with its points, ring sizes and triangle indexes, as
        // TopoHandler parses it.
        return "<shape id=\"" + id + "\"><points borders=\"" + borders + "\" data=\"" + points + "\"/><triangles data=\""
                + triangles + "\"/></shape>";
    }

    private static TopoData parse(InputStream in) throws Exception {
        TopoHandler handler = new TopoHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        Map<String, TopoData> topos = handler.getToposMap();
        // Only the topo with id WORLD is returned; null when the XML has none.
        return topos.get("WORLD");
    }

    /**
     * Set by the renderer's click callback: null when no callback came, "" for a tap on no
     * country, the code otherwise.
     */
    private String clicked;

    /** The renderer on a surface of w x h; LoaderTask has built the regions. */
    private Renderer renderer(TopoData topo, int w, int h) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The time supplier always gives 2010, and the click callback records into clicked; the
        // size callback does nothing.
        Renderer renderer = new Renderer(context, topo, new MapCfg(context), () -> Y2010, new CountryAndXYClickInterface() {
            @Override
            public void onCountryXYClick(int x, int y, String code) {
                clicked = code;
            }

            @Override
            public void onEmptyClick() {
                clicked = "";
            }
        }, (width, height) -> { }, null, null, false);
        renderer.onSurfaceChanged(null, w, h);
        // The serial executor runs one task at a time in order, so this latch opens only after
        // LoaderTask, queued by onSurfaceChanged, has finished.
        CountDownLatch built = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(built::countDown);
        built.await();
        return renderer;
    }

    private String tap(Renderer renderer, float x, float y) {
        // Cleared first, so a tap that brings no callback returns null instead of the previous
        // tap's result.
        clicked = null;
        long t = SystemClock.uptimeMillis();
        renderer.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        renderer.onTouch(null, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper past the double-tap timeout, so a click callback posted with a
        // delay fires before clicked is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        return clicked;
    }
}
