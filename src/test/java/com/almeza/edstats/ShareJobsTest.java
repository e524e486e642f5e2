/*
 * Robolectric tests of the share menu: each export is triggered with tapMenu, the intent the
 * screen then starts is read with nextStarted, and the file behind its stream URI is opened as
 * UTF-8 text (CSV, HTML) or decoded as a bitmap. share chains tapMenu into sent, and sent also
 * checks where the file lies and that the screen's orientation is unspecified again. The first
 * test drives one ByIndicatorDataActivity from its table to a row's chart with tapSparkline, back,
 * and on to its map. There the image is checked only after a GL frame is drawn by hand. The other
 * tests cover a country table at double font scale and the disabled items on an empty chart.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.awaitData;
import static com.almeza.edstats.JobSteps.findByTag;
import static com.almeza.edstats.JobSteps.glSurface;
import static com.almeza.edstats.JobSteps.menu;
import static com.almeza.edstats.JobSteps.nextStarted;
import static com.almeza.edstats.JobSteps.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.tableview.TableRecyclerView;
import com.allario.opengl.map.Renderer;
import com.almeza.edstats.activity.ByCountryAllIndicators;
import com.almeza.edstats.activity.ByIndicatorDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Share and export from a table, a chart and a map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

    /** Taps the share item and returns the file the ACTION_SEND intent carries. */
    static File share(Activity screen, int item) throws Exception {
        // The same helper returns false for a disabled item, which the no-data test expects for
        // these three items.
        assertTrue(tapMenu(screen, item));
        return sent(screen);
    }

    /** The file of the ACTION_SEND intent that the screen's export sends. */
    static File sent(Activity screen) throws Exception {
        Intent send = nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the path of the URI is used, so the test reads the export as a local file at that
        // path.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The file must sit directly in the external Pictures files directory, not in a subfolder
        // of it.
        assertEquals(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertTrue(file + " written", file.length() > 0);
        // Whatever orientation the screen held during the export, it must be back to unspecified
        // once the intent is sent.
        assertEquals("unlocked after the export", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
        return file;
    }

    static String text(File file) throws Exception {
        // Reads the whole file at once and decodes it as UTF-8, which the CSV and HTML checks then
        // search as plain strings.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static Bitmap image(File file) throws Exception {
        // decodeStream returns null for bytes it cannot decode, so the assertion below turns a
        // non-image export into a failure naming the file.
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        assertNotNull(file + " is an image", bitmap);
        return bitmap;
    }

    /** A tap on the row's sparkline (the table's last column) opens its chart. */
    static void tapSparkline(Activity screen, String row) throws Exception {
        TableRecyclerView view = screen.findViewById(R.id.table_view);
        TableData<?> data = view.getTableAdapter().getTableData();
        // Rows are summed from 1 up to but not including the target, so row 0 is left out; with
        // rows 1 and 2 each 40 high and index 3, above is 80.
        int index = data.getRowIndex(row);
        int above = 0;
        for (int i = 1; i < index; i++) {
            above += data.getRowInfo(i).getHeight();
        }
        // The sparkline is in the last column, so the table is scrolled there first and then down
        // by the summed heights.
        view.scrollToColumn(data.getColumnCount() - 1);
        view.scrollBy(0, above);
        // Idling the main looper lets the scroll lay out the target cell before it is searched
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        // Positions run row by row from 0, and this picks the last column of row index; with 5
        // columns and index 3 that is 5 * 4 - 1 = 19, the same as 3 * 5 + 4.
        findByTag(view, R.id.table_cell_tag_data_position, data.getColumnCount() * (index + 1) - 1).performClick();
        awaitData(screen);
    }

    @Test
    public void shareFromAnIndicatorsTableChartAndMap() throws Exception {
        // NY.GDP.PCAP.CD is opened here, and its title shows up in the CSV and HTML checks below.
        ByIndicatorDataActivity screen = FavouritesJobsTest.openIndicatorTable("NY.GDP.PCAP.CD");

        String csv = text(share(screen, R.id.menu_share_csv));
        String[] lines = csv.split("\r\n");
        assertEquals("\"GDP per capita (current US$)\"", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("\"Country\";\"2005\";"));
        assertTrue(csv, csv.contains("\r\n\"Brazil\";\""));
        String html = text(share(screen, R.id.menu_share_html));
        assertTrue(html, html.contains("<p><h4>GDP per capita (current US$)</h4></p>") && html.contains("<tr><td>Brazil</td><td>"));
        Bitmap table = image(share(screen, R.id.menu_share_image));
        // The table image must be more than 180 pixels high.
        assertTrue(table.getHeight() > 9 * 20);

        assertTrue(tapMenu(screen, R.id.menu_share_multiple_images));
        // The multiple-images item starts a chooser, and the ACTION_SEND_MULTIPLE intent is
        // wrapped in it as EXTRA_INTENT; only the first part is decoded.
        Intent chooser = nextStarted(screen);
        Intent multiple = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        List<Uri> parts = multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertFalse(parts.isEmpty());
        image(new File(parts.get(0).getPath()));

        // The same activity now shows Brazil's chart, so its exports cover that one row.
        tapSparkline(screen, "BR");
        csv = text(share(screen, R.id.menu_share_csv));
        assertTrue(csv, csv.split("\r\n")[2].startsWith("\"Brazil\";\""));
        // Exactly three lines come out: the title, the header, and Brazil's row.
        assertEquals(3, csv.split("\r\n").length);
        assertTrue(text(share(screen, R.id.menu_share_html)).contains("<td>Brazil</td>"));
        image(share(screen, R.id.menu_share_image));
        // The chart hides the multiple-images item that the table offered.
        assertFalse(menu(screen).findItem(R.id.menu_share_multiple_images).isVisible());

        // Back to the table, then its map.
        screen.onBackPressed();
        awaitData(screen);
        screen.findViewById(R.id.top_panel_map).performClick();
        awaitData(screen);
        // The renderer is taken before the image export so that its frame can be driven below on
        // the test thread.
        Renderer gl = glSurface(screen);
        csv = text(share(screen, R.id.menu_share_csv));
        assertTrue(csv, csv.contains("\"Brazil\";\"") && csv.contains("\"Japan\";\""));
        assertTrue(text(share(screen, R.id.menu_share_html)).contains("<td>Japan</td>"));
        assertTrue(tapMenu(screen, R.id.menu_share_image));
        gl.onDrawFrame(null); // the GL thread's next frame hands over the map's pixels
        // sent is called only after the drawn frame, so the file it checks holds the map's pixels.
        image(sent(screen));
    }

    /** At a large font the country table is taller than one image: it goes in parts of at most 1024 dp. */
    @Test
    @Config(fontScale = 2f)
    public void tellAFriendAndImagesInPartsFromACountryTable() throws Exception {
        // Goes from home to the by-country list, picks BRA by its country-code tag, and follows to
        // that country's indicator table.
        Activity home = AppStart.home();
        home.findViewById(R.id.btn_bycountry).performClick();
        Activity countries = AppStart.follow(home);
        findByTag(countries.getWindow().getDecorView(), R.id.linked_list_item_country_code, "BRA").performClick();
        ByCountryAllIndicators table = AppStart.follow(countries);
        awaitData(table);
        assertTrue(tapMenu(table, R.id.menu_share_tellafriend));
        // Tell-a-friend also goes through a chooser; the wrapped intent is a text/plain
        // ACTION_SEND whose text is the export_tella_friend_text string.
        Intent send = nextStarted(table).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(table.getString(R.string.export_tella_friend_text), send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(tapMenu(table, R.id.menu_share_multiple_images));
        Intent multiple = nextStarted(table).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        List<Uri> parts = multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // At font scale 2 the table must need at least two images.
        assertTrue(parts.size() >= 2);
        float density = table.getResources().getDisplayMetrics().density;
        for (Uri part : parts) {
            // Pixel height divided by density gives dp; at density 2 a part may be at most 2048
            // pixels high.
            assertTrue(image(new File(part.getPath())).getHeight() / density <= 1024);
        }
    }

    @Test
    public void shareItemsAreDisabledWhileNoDataShows() throws Exception {
        // China has no education expenditure: its chart shows "no data".
        ByIndicatorDataActivity screen = FavouritesJobsTest.openIndicatorTable("SE.XPD.TOTL.GD.ZS");
        // The CSV item is enabled on the table first, so its disabled state later comes from the
        // empty chart alone.
        assertTrue(menu(screen).findItem(R.id.menu_share_csv).isEnabled());
        tapSparkline(screen, "CN");
        // China's chart shows the empty view, which the disabled items below go with.
        assertEquals(View.VISIBLE, screen.findViewById(android.R.id.empty).getVisibility());
        for (int item : new int[]{R.id.menu_share_csv, R.id.menu_share_html, R.id.menu_share_image}) {
            assertFalse(tapMenu(screen, item));
        }
        // The disabled taps must have started no activity at all, not even a chooser.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
