/*
 * Robolectric tests that build real chart, table and popup views and check their layout and events
 * through public calls, plus private fields read by reflection with the JobSteps helpers. Each
 * test, and each call of the table helper, starts its own activity, so no state is shared between
 * them. The tests call idle after each change to the window and before reading a position or size.
 */
package com.almeza.edstats;

import static com.almeza.edstats.JobSteps.field;
import static com.almeza.edstats.JobSteps.findByTag;
import static com.almeza.edstats.JobSteps.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.libs.canvaschart.TestActivity;
import com.allario.libs.canvaschart.engine.AxisEngine;
import com.allario.libs.canvaschart.entity.AxisLabel;
import com.allario.libs.canvaschart.entity.ChartHint;
import com.allario.libs.canvaschart.view.ChartView;
import com.allario.libs.popup.AbstractPopup;
import com.allario.libs.popup.ArrowPopup;
import com.allario.libs.popup.ContentInterface;
import com.allario.libs.spanheadtable.ColumnInfo;
import com.allario.libs.spanheadtable.RowInfo;
import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.spanheadtable.TypedTableAdapter;
import com.allario.libs.tableview.TableRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules of the chart, table and popup libraries the app's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChartTableRulesTest {

    @Test
    public void chartLegendHintAndLabels() throws Exception {
        TestActivity demo = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The cast assumes the demo activity puts the chart first in its content frame.
        ChartView chart = (ChartView) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);

        // A legend item that holds its text1 in a container: three series in columns of two.
        LinearLayout legend = new LinearLayout(demo);
        chart.getEngine().createLegend(legend, android.R.layout.simple_list_item_2);
        // Three series in columns of two need 3 / 2 rounded up = 2 rows, so the legend gets two
        // children.
        assertEquals(2, legend.getChildCount());
        assertEquals("2", ((TextView) legend.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());

        // A hint with no room above its point goes below it when it fits there.
        ChartHint hint = chart.getEngine().getChartHint();
        hint.setWorkArea(new RectF(0, 0, 400, 300));
        // The hint is 150 px tall: 20 - 150 would cross the work area's top, but 20 + 150 = 170
        // fits within 300, so it goes below and its triangle takes the TOP position.
        hint.show(new PointF(200, 20), new RectF(0, 0, 100, 150));
        // String.valueOf compares the private field by its printed name, so its type is not needed
        // here.
        assertEquals("TOP", String.valueOf(field(hint, "mTrianglePosition")));

        // A one-line label rewrapped at a new width keeps its line.
        AxisLabel label = AxisLabel.create("2010", 10, 10);
        // The paint comes from the chart's engine so the label is measured as the chart draws it.
        label.scale(1, 0, 200, ((AxisEngine) chart.getEngine()).getAxisLabelsPaint());
        assertEquals(Collections.singletonList("2010"), label.getResultLabelList());
    }

    @Test
    public void tableScrollsReportTheirMoveAndANarrowTableStaysLeft() {
        TableRecyclerView wide = table(10, 20); // 1000 x 1050 px in 300 x 300
        // An array lets the anonymous listener add to the totals from inside its callback.
        int[] moved = new int[2];
        wide.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                moved[0] += dx;
                moved[1] += dy;
            }
        });
        wide.scrollBy(100, 100);
        wide.scrollBy(-300, -300); // stops at the start: back by 100 each way
        assertEquals(0, wide.getHorizontalScrollOffset());
        // The summed dx is 100 + (-100) = 0, not 100 - 300, so onScrolled reports only the
        // distance actually moved.
        assertEquals(0, moved[0]);
        assertEquals(0, moved[1]);

        // Two 100 px columns in 300 px: the second column's cells start at 100.
        TableRecyclerView narrow = table(2, 3);
        // Position 2 + 1 steps past one row of two cells into the second column.
        View cell = findByTag(narrow, com.allario.libs.spanheadtable.R.id.table_cell_tag_data_position, 2 + 1);
        // The two columns are 200 px wide in a 300 px view; a left of 100 shows no centring offset
        // is added.
        assertEquals(100, cell.getLeft());
    }

    @Test
    public void arrowPopupShownAgainSitsWhereItsFirstShowDid() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Read after setup, so the window has its size; it places the anchor and sizes the popup.
        int width = screen.getWindow().getDecorView().getWidth();
        FrameLayout root = new FrameLayout(screen);
        View anchor = new View(screen);
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(40, 40);
        // On a 480 px screen the 40 px anchor spans 210 to 250, centred at 230, left of 240.
        place.leftMargin = width / 2 - 30; // near the top, left of the middle: the popup goes below it
        place.topMargin = 40;
        root.addView(anchor, place);
        screen.setContentView(root);
        idle();
        // A popup 80 % of the screen wide, shown twice at the same anchor.
        ArrowPopup popup = new ArrowPopup(screen, new ContentInterface() {
            @Override
            public View onInflate(ViewGroup parent) {
                // The popup's own container is returned as its content, so the test needs no
                // layout.
                return parent;
            }

            @Override
            public void onPreShow() {
            }

            @Override
            public AbstractPopup.PopupWindowSize getWindowSize() {
                // The size is fixed at 80 % of the screen by 100 px, so both shows request the
                // same window.
                return new AbstractPopup.PopupWindowSize(width * 0.8f, 100);
            }
        }, true);
        popup.show(anchor, 0);
        idle();
        // new Rect copies the values, so a second show that writes into the same Rect cannot
        // change first.
        Rect first = new Rect((Rect) field(field(popup, "readyRect"), "rect"));
        popup.show(anchor, 0);
        idle();
        Rect second = new Rect((Rect) field(field(popup, "readyRect"), "rect"));
        assertEquals(first, second);
    }

    /** A table of 100 x 50 px cells (header 50 px) in a 300 x 300 px view. */
    private static TableRecyclerView table(int columns, int rows) {
        List<ColumnInfo<String>> columnInfos = new ArrayList<>();
        for (int c = 0; c < columns; c++) {
            columnInfos.add(new ColumnInfo<>("c" + c, "c" + c));
            columnInfos.get(c).setWidth(100);
        }
        List<RowInfo<String>> rowInfos = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            rowInfos.add(new RowInfo<>("r" + r, "r" + r));
            rowInfos.get(r).setHeight(50);
        }
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TableRecyclerView view = new TableRecyclerView(screen);
        // Each cell's data is built as "c" or "r" plus an index; rows get 50 px and columns 100
        // px.
        view.setTableAdapter(new TypedTableAdapter<String>(screen, new TableData<>(columnInfos, rowInfos, 50)) {
            @Override
            public int getItemViewType(int row, int column, String data) {
                // Every cell uses view type 0, matching the one type that getViewTypeCount
                // reports.
                return 0;
            }

            @Override
            public View getView(int row, int column, View view, ViewGroup parent, String data) {
                ((TextView) view).setText(data);
                return view;
            }

            @Override
            public View createView(ViewGroup container, int viewType) {
                return new TextView(container.getContext());
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }
        });
        // Fixed 300 x 300 px layout params give the tables a known viewport for the scroll and
        // position checks.
        screen.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        idle();
        return view;
    }
}
