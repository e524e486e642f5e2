/*
 * Renders a range of a table adapter's cells into a PNG file one pixel row at a time, so the whole
 * image is never held as a single bitmap. Builder records the ranges, dividers, title view and
 * column widths. build() then calls prepare(), which sizes the image in dp and opens the
 * PngWriter. startDraw() writes the title, the optional header row and each data row in order,
 * then closes the writer. Each row is drawn into one reused RGB_565 bitmap; each cell view is
 * bound and drawn on the UI thread while the calling thread waits on a latch.
 */
package com.almeza.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.spanheadtable.TypedTableAdapter;
import com.almeza.edstats.App;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class TableDrawHelper<T>{

    /**
     * The image is sized in dp, so pixel sizes are divided by this. At density 2.0, a 300 px
     * column becomes 150 image pixels.
     */
    private static final float DENSITY = App.getAppContext().getResources().getDisplayMetrics().density;
    private final File file;
    private final Activity mActivity;
    private final TypedTableAdapter<T> tableAdapter;
    private final TableData<T> tableData;
    /**
     * Holds one view per adapter view type, reused for every cell of that type.
     */
    private final SparseArrayCompat<View> recycler;
    /**
     * Serves only as the parent passed to createView.
     */
    private final FrameLayout tempLayuot;

    private PngWriter mPngWriter;

    /**
     * One image row of ARGB ints, reused by writeBitmap. Its length is imageWidth.
     */
    private int[] mPixelsRow;

    private Bitmap mRecycledBitmap;

    private int imageWidth;
    private int imageHeight;
    private int offsetC;
    private int offsetR;
    private int countColumn;
    private int countRow;
    /**
     * Indexed by column - offsetC, so a caller-supplied array needs at least countColumn entries.
     */
    private int[] columnWidthsDp;
    private boolean isDrawHeader;
    private View titleView;

    private Paint verticalDividerPaint;
    private Paint horizontalDividerPaint;
    private ProgressWatcher progressWatcher;

    private TableDrawHelper(File file, Activity act, TypedTableAdapter<T> tableAdapter) {
        this.mActivity =act;
        this.tableAdapter = tableAdapter;
        this.tableData = tableAdapter.getTableData();
        this.file = file;
        recycler = new SparseArrayCompat<>(tableAdapter.getViewTypeCount());
        tempLayuot = new FrameLayout(tableAdapter.getContext());
    }

    /**
     * Reads every builder setting, so it runs only from build(). Widths are derived from the table
     * only when none were supplied. Height adds the title, each data row and, if requested, header
     * row 0, each in dp. The rows written later must total imageHeight for the PNG to be complete.
     */
    private void prepare() {
        if (columnWidthsDp == null) {
            columnWidthsDp = new int[countColumn];
            for (int i = 0; i < countColumn; i++) {
                columnWidthsDp[i] = (int) (tableData.getColumnWidth(offsetC + i) / DENSITY);
            }
        }
        int size = 0;
        for (int s : columnWidthsDp) {
            size += s;
        }
        this.imageWidth = size;

        mPixelsRow = new int[imageWidth];

        if (titleView != null) {
            size = (int) (titleView.getHeight() / DENSITY);
        } else {
            size = 0;
        }
        for (int i = offsetR; i < countRow + offsetR; i++) {
            size = (int) (size + tableData.getRowInfo(i).getHeight() / DENSITY);
        }
        if (isDrawHeader) {
            size = (int) (size + tableData.getRowInfo(0).getHeight() / DENSITY);
        }
        imageHeight = size;

        // Each pixel is written as 8-bit RGB with no alpha channel.
        mPngWriter = new PngWriter(file, new ImageInfo(imageWidth, imageHeight, 8, false));
    }


    private void drawViewAsRow(View v) {
        Bitmap b = getBitmap((int) (v.getMeasuredHeight() / DENSITY));
        Canvas c = new Canvas(b);
        // The view is laid out in device pixels. Scaling by 1/DENSITY fits it into the dp-sized
        // bitmap.
        c.scale(1 / DENSITY, 1 / DENSITY);
        v.draw(c);
        writeBitmap(b);
    }

    /**
     * Reuses one bitmap for every row. On KitKat and later, a shorter height can reconfigure the
     * existing allocation; a taller one cannot, so it recycles and allocates a new bitmap.
     */
    private Bitmap getBitmap(int h) {
        if (mRecycledBitmap == null) {
            mRecycledBitmap = Bitmap.createBitmap(imageWidth, h, Bitmap.Config.RGB_565);
        } else if (mRecycledBitmap.getHeight() != h) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && h <= mRecycledBitmap.getHeight()) {
                mRecycledBitmap.reconfigure(imageWidth, h, Bitmap.Config.RGB_565);
            } else {
                mRecycledBitmap.recycle();
                mRecycledBitmap = Bitmap.createBitmap(imageWidth, h, Bitmap.Config.RGB_565);
            }
        }
        return mRecycledBitmap;
    }

    /**
     * Rows are drawn top to bottom because the PngWriter accepts rows only in image order.
     */
    public void startDraw() {
        if (titleView != null) {
            drawViewAsRow(titleView);
        }
        if (isDrawHeader) {
            drawRow(0);
        }
        for (int row = offsetR; row < countRow + offsetR; row++) {
            drawRow(row);
        }
        close();
    }


    private void drawRow(int row) {
        final int rowHeight = (int) (tableData.getRowInfo(row).getHeight() / DENSITY);
        final Bitmap b = getBitmap(rowHeight);
        final Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        c.scale(1 / DENSITY, 1 / DENSITY);

        if (progressWatcher != null) {
            // Receives the row count and the absolute table row index, not a position within the
            // range.
            progressWatcher.onRowWrite(countRow, row);
        }

        for (int column = offsetC; column < countColumn + offsetC; column++) {
            final T data = tableData.getData(column, row);
            // These copies give the Runnable effectively final values.
            final int rowF = row;
            final int columnF = column;
            final CountDownLatch lockTread = new CountDownLatch(1);
            // views must be bound and drawn on the UI thread; wait for each cell before moving on
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int viewType = tableAdapter.getItemViewType(rowF, columnF, data);
                    View convertView = recycler.get(viewType);
                    if (convertView == null) {
                        convertView = tableAdapter.createView(tempLayuot, viewType);
                        recycler.put(viewType, convertView);
                        // Zero-size layout params are set only once, when a type's view is
                        // created. The exact measure specs below decide its real size.
                        convertView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    }
                    convertView = tableAdapter.getView(rowF, columnF, convertView, null, data);

                    // Converts dp back to pixels for the scaled canvas. A 150 dp column at density
                    // 2.0 is measured and laid out at 300 px.
                    int[] viewSize = new int[]{(int) (columnWidthsDp[columnF - offsetC] * DENSITY), (int) (rowHeight * DENSITY)};
                    int specW = View.MeasureSpec.makeMeasureSpec(viewSize[0], View.MeasureSpec.EXACTLY);
                    int specH = View.MeasureSpec.makeMeasureSpec(viewSize[1], View.MeasureSpec.EXACTLY);
                    convertView.measure(specW, specH);
                    convertView.layout(0, 0, viewSize[0], viewSize[1]);
                    convertView.draw(c);
                    lockTread.countDown();
                }
            });
            try {
                lockTread.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Moves the canvas one column to the right in scaled units, so the next cell draws
            // beside this one.
            c.translate(columnWidthsDp[column - offsetC] * DENSITY, 0);
        }
        // c.getWidth() is the image width in dp. Multiplying by DENSITY undoes the sum of the
        // column shifts and returns to x = 0.
        c.translate(-c.getWidth() * DENSITY, 0);

        for (int column = offsetC; column < countColumn + offsetC; column++) {
            // Shifting before drawing puts each vertical divider on the right edge of its column.
            c.translate(columnWidthsDp[(column - offsetC)] * DENSITY, 0);

            if (verticalDividerPaint != null) {
                c.drawLine(0, 0, 0, rowHeight * DENSITY, verticalDividerPaint);
            }
        }

        if (horizontalDividerPaint != null) {
            // The line sits one unit above the bottom so it stays inside the bitmap.
            final float y = rowHeight * DENSITY - 1;
            // After the divider loop the canvas is at the right edge, so the line runs back left
            // across the full row.
            c.drawLine(0, y, -c.getWidth() * DENSITY, y, horizontalDividerPaint);
        }
        writeBitmap(b);
    }

    /**
     * Write errors from end() are printed, not rethrown, so the caller cannot tell whether the
     * file was completed.
     */
    private void close() {
        if (mRecycledBitmap != null) {
            mRecycledBitmap.recycle();
        }
        try {
            mPngWriter.end();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeBitmap(Bitmap bmp) {
        for (int y = 0; y < bmp.getHeight(); y++) {
            // Copies a single bitmap row into mPixelsRow, converts it to an 8-bit RGB line and
            // appends it to the PNG.
            bmp.getPixels(mPixelsRow, 0, imageWidth, 0, y, imageWidth, 1);
            ImageLineInt iline = new ImageLineInt(mPngWriter.imgInfo);
            ImageLineHelper.setPixelsRGB8(iline, mPixelsRow);
            mPngWriter.writeRow(iline);
        }
    }

    public static class Builder<T> {

        private final TableDrawHelper<T> tableDrawHelper;

        /**
         * Defaults to every column and every row of the adapter's table data.
         */
        public Builder(Activity act, File file, TypedTableAdapter<T> tableAdapter ) {
            tableDrawHelper = new TableDrawHelper<>(file, act,tableAdapter);
            tableDrawHelper.countColumn = tableAdapter.getTableData().getColumnCount();
            tableDrawHelper.countRow = tableAdapter.getTableData().getRowCount();
        }

        public Builder<T> setProgressWatcher(ProgressWatcher progressWatcher) {
            tableDrawHelper.progressWatcher = progressWatcher;
            return this;
        }

        public Builder<T> verticalDivider(@ColorInt int color) {
            tableDrawHelper.verticalDividerPaint = new Paint();
            tableDrawHelper.verticalDividerPaint.setColor(color);
            return this;
        }

        public Builder<T> horizontalDivider(@ColorInt int color) {
            tableDrawHelper.horizontalDividerPaint = new Paint();
            tableDrawHelper.horizontalDividerPaint.setColor(color);
            return this;
        }

        public Builder<T> setRangeColumns(int offset, int count) {
            tableDrawHelper.offsetC = offset;
            tableDrawHelper.countColumn = count;
            return this;
        }

        public Builder<T> setColumnsWidths(int[] widthsDp) {
            tableDrawHelper.columnWidthsDp = widthsDp;
            return this;
        }

        public Builder<T> setRangeRows(int offset, int count, boolean isDrawHeader) {
            tableDrawHelper.offsetR = offset;
            tableDrawHelper.countRow = count;
            // The header is drawn only when the range does not start at row 0; otherwise row 0 is
            // already in the range. Offset 10, count 5 and true give row 0, then rows 10 to 14.
            tableDrawHelper.isDrawHeader = offset > 0 && isDrawHeader;
            return this;
        }

        public Builder<T> setTitleView(View view) {
            tableDrawHelper.titleView = view;
            return this;
        }

        /**
         * Call this last, since prepare() fixes the image size and opens the file using the
         * settings made so far.
         */
        public TableDrawHelper<T> build() {
            tableDrawHelper.prepare();
            return tableDrawHelper;
        }


    }

    public interface MultiImageListener {
        void onRowWrite(int rowCount, int rowNum);
    }

    /**
     * Called once per row drawn, before that row's cells are rendered.
     */
    public interface ProgressWatcher {
        void onRowWrite(int count, int row);
    }

}
