package com.allario.libs.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.allario.libs.spanheadtable.R;

/**
 * Built through Builder. Fills the header before the children are drawn, then draws dividers and
 * shadows over them.
 */
public class SimpleTableDecorator implements TableRecyclerView.TableDecorator {
    private boolean isDrawFirstColumnShadow;
    private boolean isDrawHeaderShadow;
    private boolean isDrawVerticalDivider;
    private boolean isDrawHorizontalDivider;
    private boolean isDrawHeaderDivider;
    private Paint horizontalDividerPaint;
    private Paint verticalDividerPaint;

    private int horizontalDividerHeight;
    private int verticalDividerWidth;
    private Drawable headerDrawable;
    private Drawable firstColumnShadow;
    private Drawable headerShadowDrawable;
    private int shadowsSize;
    private int shadowsFade;
    private Rect tempDrawableBounds = new Rect();

    @Override
    public void postDrawChildren(Canvas c, TableRecyclerView trv) {
        if (isDrawHorizontalDivider) {
            drawHorizontalDividers(trv, c);
        }

        if (isDrawVerticalDivider) {
            drawVerticalDividers(trv, c);
        }

        // At scroll 0 nothing lies under the header, so no shadow is drawn.
        if (isDrawHeaderShadow && trv.getVerticalScrollOffset() > 0 && trv.isHasStaticHeader()) {
            drawHeaderShadow(trv, c);
        }

        if (isDrawFirstColumnShadow && trv.getHorizontalScrollOffset() > 0 && trv.isHasStaticFirstColumn()) {
            drawFirstColumnShadow(trv, c);
        }
    }


    /**
     * Рисуем горизонтальные разделители.
     *
     * @param trv recycler table view
     * @param c   canvas
     */
    private void drawHorizontalDividers(TableRecyclerView trv, Canvas c) {
        int offsetY;

        // Capped at the table width so dividers stop at the last column when the table is narrower
        // than the view.
        int right = Math.min(trv.getWidth(), trv.getWidths()[trv.getWidths().length - 1]);

        // A fixed header does not scroll, so its divider is drawn at an unscrolled y.
        if (trv.isHasStaticHeader() && isDrawHeaderDivider) {
            offsetY = trv.getHeights()[1];// Находим, где заканчивается первая строка в заголовке, по ней определяем где рисовать разделитель.
            c.drawRect(0, offsetY - horizontalDividerHeight, right, offsetY, horizontalDividerPaint);
        }

        int[] heights = trv.getHeights();
        final int firstRow;
        if (isDrawHeaderDivider) {
            firstRow = trv.getScrollableFirstVisibleRow();
        } else {
            // Without the header divider, row 0 (the header) is skipped.
            firstRow = Math.max(1, trv.getScrollableFirstVisibleRow());
        }

        for (int i = firstRow; i <= trv.getScrollableLastVisibleRow(); i++) {
            // heights[i + 1] is the bottom of row i. The divider fills the last
            // horizontalDividerHeight pixels inside the row, shifted by the scroll.
            offsetY = heights[i + 1] - trv.getVerticalScrollOffset();

            // Stops once the divider's top lies below the view.
            if (offsetY - horizontalDividerHeight > trv.getHeight()) {
                break;
            }

            c.drawRect(0, offsetY - horizontalDividerHeight, right, offsetY, horizontalDividerPaint);
        }
    }

    private void drawVerticalDividers(TableRecyclerView trv, Canvas c) {
        int bottom = Math.min(trv.getHeight(), trv.getHeights()[trv.getHeights().length - 1]);

        if (trv.isHasStaticFirstColumn()) {
            // widths[1] is the right edge of column 0, drawn unscrolled because that column is
            // fixed.
            int firstColumnOffsetX = trv.getWidths()[1];
            c.drawRect(firstColumnOffsetX - verticalDividerWidth, 0, firstColumnOffsetX, bottom, verticalDividerPaint);
        }

        int offsetX;
        int[] widths = trv.getWidths();
        for (int i = trv.getScrollableFirstVisibleColumn(); i <= trv.getScrollableLastVisibleColumn(); i++) {
            offsetX = widths[i + 1] - trv.getHorizontalScrollOffset();

            // Stops once the divider's left edge is past the view.
            if (offsetX - verticalDividerWidth > trv.getWidth()) {
                break;
            }
            c.drawRect(offsetX - verticalDividerWidth, 0, offsetX, bottom, verticalDividerPaint);
        }
    }

    private void drawFirstColumnShadow(TableRecyclerView trv, Canvas c) {
        int offset = trv.getWidths()[1];
        int bottom = Math.min(trv.getHeight(), trv.getHeights()[trv.getHeights().length - 1]);
        // Grows with scroll. Example: shadowsSize 10, shadowsFade 30, scroll 15 gives scale 0.5,
        // so 5 px.
        int size = (int) (shadowsSize * computeShadowSizeScale(trv.getHorizontalScrollOffset()));
        tempDrawableBounds.set(offset, 0, offset + size, bottom);
        // Bounds are reset only when they differ, so the drawable is not reconfigured every frame.
        if (!tempDrawableBounds.equals(firstColumnShadow.getBounds())) {
            firstColumnShadow.setBounds(tempDrawableBounds);
        }
        firstColumnShadow.draw(c);
    }

    /**
     * Рисуем тень под шапкой
     */
    private void drawHeaderShadow(TableRecyclerView trv, Canvas c) {
        int offset = trv.getHeights()[1];
        int right = Math.min(trv.getWidth(), trv.getWidths()[trv.getWidths().length - 1]);
        int size = (int) (shadowsSize * computeShadowSizeScale(trv.getVerticalScrollOffset()));
        tempDrawableBounds.set(0, offset, right, offset + size);
        if (!tempDrawableBounds.equals(headerShadowDrawable.getBounds())) {
            headerShadowDrawable.setBounds(tempDrawableBounds);
        }
        headerShadowDrawable.draw(c);
    }

    /**
     * Linear ramp from 0 to 1 over the first shadowsFade pixels. With shadowsFade 0 and a positive
     * offset, it returns 1 and never divides.
     */
    private float computeShadowSizeScale(int scrollOffset) {
        return scrollOffset < shadowsFade ? 1f * scrollOffset / shadowsFade : 1f;
    }

    @Override
    public void preDrawChildren(Canvas canvas, TableRecyclerView trv) {
        // A scrolling header is filled only while row 0 is still visible.
        if (headerDrawable != null && (trv.isHasStaticHeader() || trv.getScrollableFirstVisibleRow() == 0)) {
            // header drawable exist
            drawHeaderDrawable(trv, canvas);
        }
    }

    /**
     * Раскрашиваем шапку в какой-то цвет
     *
     * @param trv    recycler table view
     * @param canvas canvas
     */
    private void drawHeaderDrawable(TableRecyclerView trv, Canvas canvas) {
        int right = Math.min(trv.getWidth(), trv.getWidths()[trv.getWidths().length - 1]);
        int top;
        // the case when we need to draw it in the same position
        if (trv.isHasStaticHeader()) {
            top = 0;
        } else {
            // the case when we want to take header outside of viewport boundaries
            top = -trv.getVerticalScrollOffset();
        }

        // Bounds always start at y 0; the scroll is applied through the canvas below, so bounds
        // stay the same from frame to frame.
        tempDrawableBounds.set(0, 0, right, trv.getHeights()[1]);
        if (!tempDrawableBounds.equals(headerDrawable.getBounds())) {
            headerDrawable.setBounds(tempDrawableBounds);
        }

        // Save, translate and restore happen under the same condition, so they stay paired.
        if (top != 0) {
            canvas.save();
            canvas.translate(0, top);
        }

        headerDrawable.draw(canvas);

        if (top != 0) {
            canvas.restore();
        }
    }

    public static class Builder {
        private final SimpleTableDecorator tableDecorator;

        public Builder() {
            tableDecorator = new SimpleTableDecorator();
        }

        /**
         * Рисуем тень под шапкой используя заданный дроабл
         *
         * @param d       дроабл
         * @param sizePx  размер в px
         * @return билдер
         */
        public Builder headerShadow(Drawable d, int sizePx) {
            tableDecorator.isDrawHeaderShadow = true;
            tableDecorator.headerShadowDrawable = d;
            // shadowsSize is shared by both shadows; the last call that sets it wins.
            tableDecorator.shadowsSize = sizePx;
            return this;
        }

        /**
         * Задаем размер теней
         *
         * @param sizePx  размер в px
         * @return билдер
         */
        public Builder shadowsSize(int sizePx) {
            tableDecorator.shadowsSize = sizePx;
            return this;
        }

        /**
         * То же что {@link #headerShadow(Drawable, int)}, но автоматически подставляет дефолитный дроабл @drawable/table_shadow_bottom
         *
         * @param context контекст
         * @return билдер
         */
        public Builder defaultHeaderShadow(Context context) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.table_shadow_bottom);
            int size = context.getResources().getDimensionPixelSize(R.dimen.table_shadow_size);
            // The shadow reaches full size after three shadow sizes of scroll. Example: size 6 px
            // means full at 18 px.
            tableDecorator.shadowsFade = 3 * size;
            return headerShadow(d, size);
        }

        /**
         * Рисуем тень справа от первой колонки используя заданный дроабл
         *
         * @param d       Эскиз тени
         * @param sizePx  размер тени
         * @return билдер
         */
        public Builder firstColumnShadow(Drawable d, int sizePx) {
            tableDecorator.isDrawFirstColumnShadow = true;
            tableDecorator.firstColumnShadow = d;
            tableDecorator.shadowsSize = sizePx;
            return this;
        }

        /**
         * То же что {@link #firstColumnShadow(Drawable, int)}, но автоматически подставляет дефолитный дроабл @drawable/table_shadow_right
         *
         * @param context контекст
         * @return билдер
         */
        public Builder defaultFirstColumnShadow(Context context) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.table_shadow_right);
            int size = context.getResources().getDimensionPixelSize(R.dimen.table_shadow_size);
            tableDecorator.shadowsFade = 3 * size;
            return firstColumnShadow(d, size);
        }

        /**
         * Тень начнет усиливаться после прокрутки
         *
         * @param scrollLenght размер в пикселях до максимальной силы
         * @return билдер
         */
        public Builder shadowsFade(int scrollLenght) {
            tableDecorator.shadowsFade = scrollLenght;
            return this;
        }

        /**
         * Рисуем разделитель по горизонтали, ближе к низу
         *
         * @param color    цвет разделителя
         * @param heightPx высота разделителя
         * @return билдер
         */
        public Builder horizontalDivider(@ColorInt int color, int heightPx) {
            // By default the divider is also drawn under the header.
            return horizontalDivider(color, heightPx, true);
        }

        /**
         * Заливка шапки цветом
         *
         * @param color цвет шапки
         * @return билдер
         */
        public Builder headerColor(@ColorInt int color) {
            return headerDrawable(new ColorDrawable(color));
        }

        /**
         * Раскрасить шапку так, как указано в drawable
         *
         * @param headerDrawable drawable шапки
         * @return билдер
         */
        public Builder headerDrawable(Drawable headerDrawable) {
            tableDecorator.headerDrawable = headerDrawable;
            return this;
        }


        /**
         * Рисуем разделитель по горизонтали, ближе к низу
         *
         * @param color            цвет разделителя
         * @param heightPx         высота разделителя
         * @param isDrawBelowHeader рисовать ли разделитель под шапкой
         * @return билдер
         */
        public Builder horizontalDivider(@ColorInt int color, int heightPx, boolean isDrawBelowHeader) {
            tableDecorator.isDrawHorizontalDivider = true;
            // A new Paint per call, so a repeat call replaces color and height.
            tableDecorator.horizontalDividerPaint = new Paint();
            tableDecorator.horizontalDividerPaint.setColor(color);
            tableDecorator.horizontalDividerHeight = heightPx;
            tableDecorator.isDrawHeaderDivider = isDrawBelowHeader;
            return this;
        }

        /**
         * Рисуем разделитель по вертикали, ближе к правому краю
         *
         * @param color  цвет разделителя
         * @param widthPx ширина разделителя
         * @return билдер
         */
        public Builder verticalDivider(@ColorInt int color, int widthPx) {
            tableDecorator.isDrawVerticalDivider = true;
            tableDecorator.verticalDividerPaint = new Paint();
            tableDecorator.verticalDividerPaint.setColor(color);
            tableDecorator.verticalDividerWidth = widthPx;
            return this;
        }

        /**
         * Returns the same instance each time; later Builder calls still change it.
         */
        public SimpleTableDecorator create() {
            return tableDecorator;
        }
    }
}
