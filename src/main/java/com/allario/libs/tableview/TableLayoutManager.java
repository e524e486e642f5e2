/*
 * Lays out a table held in TableData as a RecyclerView grid of cells, with an optional frozen
 * header row and frozen first column and an option for right-to-left order. Full layout measures
 * every column edge and row edge once, turns the scroll offsets into viewport rectangles, finds
 * the visible row and column range by binary search, and creates views for those cells. Each
 * scroll moves the offsets, recomputes the rectangles, adds or recycles only the rows and columns
 * that entered or left the range, and then re-positions every live view. The offsets, the edge
 * arrays, the visible range and the map of live views are shared by all of these steps, and the
 * edge arrays must be filled before any scroll call.
 */
package com.allario.libs.tableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allario.libs.spanheadtable.R;
import com.allario.libs.spanheadtable.TableData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Реализация layout возможностей для таблицы
 */
public class TableLayoutManager extends RecyclerView.LayoutManager {

	/**
	 * Смещение по вертикали в пикселях.
	 */
	int verticalScrollOffset;

	/**
	 * Смещения по горизонтали в пикселях.
	 */
	int horizontalScrollOffset;

	/**
	 * Массив ширины колонок
	 */
	int[] mWidths;

	/**
	 * Массив высот строк
	 */
	int[] mHeights;

	/**
	 * Признак того, что необходимо переразметить дочерние элементы в адаптере
	 */
	boolean isRequestLayout = true;

	/**
	 * Текущие установленные данные
	 */
    private TableData<?> mTableData;

	/**
	 * Исходный контекст
	 */
	private final Context mContext;

	/**
	 * Привязанные к текущему layout рамки прокручиваемого контента
	 */
	private final Rect mBoundsScrolableContent = new Rect();


	/**
	 * Привязанные к текущему layout рамки статичной первой колонки
	 */
	private final Rect mBoundsStaticFirstColumn = new Rect();

	/**
	 * Привязанные к текущему layout рамки статичного хэдера
	 */
	private final Rect mBoundsStaticHeader = new Rect();

	/**
	 * Видимые строки и колонки прокручиваемой области
	 */
	int mScrolableFirstVisibleColumn = NONE;
	/**
	 * Index of the first and last visible row and column of the scrolling area, both ends
	 * inclusive; NONE in the first row index means no cells are on screen, and updateMapView then
	 * fills the grid from scratch instead of changing it step by step.
	 */
	int mScrolableFirstVisibleRow = NONE;
	int mScrolableLastVisibleColumn = NONE;
    int mScrolableLastVisibleRow = NONE;

	/**
	 * Признак статичности шапки
	 */
	private boolean mIsHasStaticHeader = true;

	/**
	 * Признак статичности первой колонки
	 */
    private boolean mIsHasStaticFirstColumn = true;

	/**
	 * Direction of the layout
	 */
	private boolean mIsLeftToRight = true;

    /**
	 * Запрошенный скроллинг по X
     */
    private int mRequestScrollToX;

    /**
	 * Запрошеный скроонинг к колонке
     */
    private int mRequestScrollToColumn;

	/**
	 * Map of displaying cell views
	 */
	private final Map<Integer, View> mViews = new HashMap<Integer, View>();

    /**
     * Marks a visible-range index as not yet computed; onLayoutChildren sets all four indexes to
     * it.
     */
    private static final int NONE = -1;


	/**
	 * The context is kept only so updateBounds can pass it to CellSizesHelper when it measures the
	 * cells.
	 */
	public TableLayoutManager(Context context) {
		mContext = context;
	}

	@Override
	public boolean canScrollHorizontally() {
        // The last edge is the total table width, so scrolling is allowed only after the first
        // layout has filled the edges and only when the table is wider than this view.
        return mWidths != null && mWidths[mWidths.length - 1] > getWidth();
	}

	@Override
	public boolean canScrollVertically() {
        // Same test as for horizontal scrolling, using the total height of all rows.
        return mHeights != null && mHeights[mHeights.length - 1] > getHeight();
	}

    /**
	 * Обрезает рамки прохода отрисовки
     *
     * @param child дочерний элемент
     * @param canvas канва
     */
	public void clipCanvasRect(View child, Canvas canvas) {
		// The position tag is set in getNewView, so this works only for views that went through
		// it; the corner cell is never clipped, because it sits over both frozen areas.
		int position = (Integer) child.getTag(R.id.table_cell_tag_data_position);

        // угловую ячейку не обрезаем
		if (isStaticHeader(position) && isStaticFirstColumnCell(position)) {
			return;
		}

		// The bounds rectangles hold content coordinates (updateBounds adds the offsets), so
		// subtracting the offsets gives screen coordinates. With view 400x600, first column 100,
		// header 50, h=30 and v=20, the scroll rectangle (130,70,430,620) becomes the clip
		// (100,50,400,600).
		if (isStaticFirstColumnCell(position)) {
			canvas.clipRect(mBoundsStaticFirstColumn.left,
					mBoundsStaticFirstColumn.top - verticalScrollOffset,
					mBoundsStaticFirstColumn.right,
					mBoundsStaticFirstColumn.bottom - verticalScrollOffset);
		} else if (isStaticHeader(position)) {
			canvas.clipRect(mBoundsStaticHeader.left - horizontalScrollOffset,
					mBoundsStaticHeader.top, mBoundsStaticHeader.right
							- horizontalScrollOffset, mBoundsStaticHeader.bottom);
		} else {
			canvas.clipRect(mBoundsScrolableContent.left
					- horizontalScrollOffset, mBoundsScrolableContent.top
					- verticalScrollOffset, mBoundsScrolableContent.right
					- horizontalScrollOffset, mBoundsScrolableContent.bottom
					- verticalScrollOffset);
		}
	}

    /**
	 * Заполняет основную таблицу
     *
     * @param recycler элементы для перезаполнения
     */
	private void fillVisibleChildren(RecyclerView.Recycler recycler) {
		// Re-positions every live view from the bounds cached on it at creation, so a scroll needs
		// no new bounds calculation for views that are already on screen.
		for (Iterator<Entry<Integer, View>> iterator = mViews.entrySet()
				.iterator(); iterator.hasNext();) {
			Entry<Integer, View> entry = iterator.next();

			int position = entry.getKey();
			View v = entry.getValue();

			Rect cellBounds = (Rect) v.getTag(R.id.table_cell_tag_bounds);
			layoutDecoratedView(v, position, cellBounds);
		}
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.WRAP_CONTENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
	}

    /**
	 * Возвращает рамки отрисовки ячейки
	 **
	 * @param position позиция ячейки
     * @return рамки ячейки
     */
	private Rect getCellBounds(int position) {
		// The cell spans from its column edge to the next edge and from its row edge to the next
		// edge, so both arrays must hold one more entry than there are columns or rows.
		int row = mTableData.getRow(position);
		int column = mTableData.getColumn(position);

		Rect src = new Rect(mWidths[column], mHeights[row],
				mWidths[column + 1], mHeights[row + 1]);

		// Transform for RTL (simply however works rightly)
		if (!isLeftToRight()) {
			if (isStaticFirstColumnCell(position)) {
				// In right-to-left order a frozen first-column cell is pinned to the right edge of
				// the view, keeping its width.
				src = new Rect(getWidth() - src.width(), src.top, getWidth(),
						src.bottom);
			} else {
				int allW = mWidths[mWidths.length - 1];
				// Other cells are mirrored around the total table width: with total 1000 and a
				// column from 100 to 250, left = 1000 - 100 - 150 = 750, giving 750..900.
				int left = allW - src.left - src.width();
				src = new Rect(left, src.top, src.width() + left, src.bottom);
			}
		}

		return src;
	}

    /**
     * Возвращает ширину статичной первой колонки
     *
     * @return ширина колонки
     */
	private int getFirstColumnWidth() {
		// Returns the right edge of column 0; it reads the edge array, so it is only valid after
		// updateBounds has filled that array.
		return mTableData == null ? 0 : mWidths[1];
	}

    /**
     * Возвращает высоту статичного заголовка
     *
     * @return высота заголовка
     */
    public int getHeaderHeight() {
		// Reads the height of row 0 from the table data rather than from the edge array, so it can
		// be called before any layout.
		return mTableData != null ? mTableData.getRowInfo(0).getHeight() : 0;
	}

    /**
     * Возвращает новый вид
     *
     * @param position позиция нового вида
     * @param recycler переработчик
     *
     * @return новый вид
     */
	private View getNewView(int position, RecyclerView.Recycler recycler) {
		// Caches the cell position and bounds on the view, where fillVisibleChildren and
		// clipCanvasRect read them back later.
		View view = recycler.getViewForPosition(position);
		Rect cellBounds = getCellBounds(position);

		// Сохраняем позицию и рамки искомого view
		view.setTag(R.id.table_cell_tag_data_position, position);
		view.setTag(R.id.table_cell_tag_bounds, cellBounds);

		// Measures the view to the exact cell size before it is placed.
		measureChild(view, cellBounds);

		return view;
	}

    /**
     * Действия при изменении нижнего ряда
     *
     * @param recycler загрузчик
     * @param scrolableLastVisibleRow нижний видимый ряд
     */
    private void handleBottomScrolableRow(RecyclerView.Recycler recycler, int scrolableLastVisibleRow) {
        // Changed
        if (scrolableLastVisibleRow != mScrolableLastVisibleRow) {
            // Rows below the new last row are hidden when the range shrinks, and rows above the
            // old last row are shown when it grows; the loop walks downward from the larger index
            // to just above the smaller one.
            boolean isHide = scrolableLastVisibleRow < mScrolableLastVisibleRow;

            // Uses the column range from the previous pass, because the range fields are only
            // updated after all four edge handlers have run.
            for (int i = (isHide ? mScrolableLastVisibleRow : scrolableLastVisibleRow); i > (isHide ? scrolableLastVisibleRow
                        : mScrolableLastVisibleRow); i--) {
                for (int j = mScrolableFirstVisibleColumn; j <= mScrolableLastVisibleColumn; j++) {
                    int position = mTableData.getColumnCount() * i + j;

                    if (isHide) {
                        View v = mViews.remove(position);
                        removeAndRecycleView(v, recycler);
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }

                // Handle first column
                if (isHasStaticFirstColumn()) {
                    // Positions are row * columnCount + column, so the frozen first-column cell of
                    // row i is i * columnCount.
                    int position = i * mTableData.getColumnCount();

                    if (isHide) {
                        View v = mViews.remove(position);
                        removeAndRecycleView(v, recycler);
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }
            }
        }
    }

    /**
     * Действия при изменении первого столбца в скролинге
     *
     * @param recycler загрузчик
     * @param scrolableFirstVisibleColumn первый обрабатываемый столбец
     */
    private void handleFirstScrolableColumn(RecyclerView.Recycler recycler, int scrolableFirstVisibleColumn) {
        // Changed
        if (scrolableFirstVisibleColumn != mScrolableFirstVisibleColumn) {
            // A larger first column means columns on the left scrolled out of view and are
            // removed; a smaller one means new columns on the left are added.
            boolean isHide = scrolableFirstVisibleColumn > mScrolableFirstVisibleColumn;

            // Walks upward from the smaller column index up to, but not including, the larger one,
            // for each row of the previous visible range.
            for (int i = (isHide ? mScrolableFirstVisibleColumn : scrolableFirstVisibleColumn); i < (isHide ? scrolableFirstVisibleColumn
                    : mScrolableFirstVisibleColumn); i++) {
                for (int j = mScrolableFirstVisibleRow; j <= mScrolableLastVisibleRow; j++) {
                    int position = mTableData.getColumnCount() * j + i;

                    if (isHide) {
                        View v = mViews.remove(position);
                        try {
                            removeAndRecycleView(v, recycler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }

                // Заголовок
                if (isHasStaticHeader()) {
                    // The header cell of column i is in row 0, so its position is simply i.
                    int position = i;

                    if (isHide) {
                        View v = mViews.remove(position);
                        try {
                            removeAndRecycleView(v, recycler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }
            }
        }
    }

    /**
     * Действия при изменении последнего столбца в скролинге
     *
     * @param recycler загрузчик
     * @param scrolableLastVisibleColumn последний обрабатываемый столбец
     */
    private void handleLastScrolableColumn(RecyclerView.Recycler recycler, int scrolableLastVisibleColumn) {

        // Changed
        if (scrolableLastVisibleColumn != mScrolableLastVisibleColumn) {
            // Mirrors handleBottomScrolableRow for columns: a smaller last column removes columns
            // on the right, a larger one adds them.
            boolean isHide = scrolableLastVisibleColumn < mScrolableLastVisibleColumn;

            // Walks downward from the larger last column to just above the smaller one.
            for (int i = (isHide ? mScrolableLastVisibleColumn : scrolableLastVisibleColumn); i > (isHide ? scrolableLastVisibleColumn
                    : mScrolableLastVisibleColumn); i--) {
                for (int j = mScrolableFirstVisibleRow; j <= mScrolableLastVisibleRow; j++) {
                    int position = mTableData.getColumnCount() * j + i;

                    if (isHide) {
                        View v = mViews.remove(position);
                        removeAndRecycleView(v, recycler);
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }

                // Handle header
                if (isHasStaticHeader()) {
                    // Header cells are added and removed together with their column, since they
                    // live only in the header row.
                    int position = i;

                    if (isHide) {
                        View v = mViews.remove(position);
                        removeAndRecycleView(v, recycler);
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }
            }
        }
    }

    /**
     * Действия при изменении верхнего ряда
     *
     * @param recycler загрузчик
     * @param scrolableFirstVisibleRow первый обрабатываемый ряд
     */
    private void handleTopScrolableRow(RecyclerView.Recycler recycler, int scrolableFirstVisibleRow) {
        // Changed
        if (scrolableFirstVisibleRow != mScrolableFirstVisibleRow) {
            // A larger first row means rows at the top left the view and are removed; otherwise
            // the rows between the new and the old first row are added.
            boolean isHide = scrolableFirstVisibleRow > mScrolableFirstVisibleRow;
            // Covers the rows from the smaller first-row index up to, but not including, the
            // larger one, over the previous column range.
            for (int i = (isHide ? mScrolableFirstVisibleRow : scrolableFirstVisibleRow); i < (isHide ? scrolableFirstVisibleRow
                    : mScrolableFirstVisibleRow); i++) {
                for (int j = mScrolableFirstVisibleColumn; j <= mScrolableLastVisibleColumn; j++) {
                    int position = mTableData.getColumnCount() * i + j;

                    if (isHide) {
                        View v = mViews.remove(position);
                        try {
                            removeAndRecycleView(v, recycler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        View v = getNewView(position, recycler);
                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }

                if (isHasStaticFirstColumn()) {
                    // The frozen first-column cell of each added or removed row is handled in the
                    // same step, so the frozen column stays in step with the scrolling rows.
                    int position = i * mTableData.getColumnCount();

                    if (isHide) {
                        View v = mViews.remove(position);

                        try {
                            removeAndRecycleView(v, recycler);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        View v = getNewView(position, recycler);

                        mViews.put(position, v);
                        addViewWithZOrder(position, v);
                    }
                }
            }
        }
    }

	/**
	 * Проверка наличия первого зафиксированного столбца
	 *
	 * @return признак наличия статичной первой колонки
     */
	public boolean isHasStaticFirstColumn() {
		return mIsHasStaticFirstColumn;
	}

	/**
	 * Проверка наличия фиксированной шапки
	 *
	 * @return признак наличия фиксированной шапки
     */
	public boolean isHasStaticHeader() {
		return mIsHasStaticHeader;
	}


	/**
	 * Направление отсчета LTR
	 *
	 * @return признак направления
     */
	public boolean isLeftToRight() {
		return mIsLeftToRight;
	}

	private boolean isStaticFirstColumnCell(int position) {
		// Both predicates return false while no table data is set, so before data arrives every
		// cell is treated as a scrolling cell.
		return isHasStaticFirstColumn() && mTableData != null && mTableData.getColumn(position) == 0;
	}

	private boolean isStaticHeader(int position) {
		return isHasStaticHeader() && mTableData != null && mTableData.getRow(position) == 0;
	}

    /**
	 * Отрисовывает ячейку для переданной позиции на переданном месте в родительской ячейке
     *
     * @param view ячейка
     * @param position позиция ячейки
     * @param cellBounds рамки ячейки
     */
    private void layoutDecoratedView(View view, int position, Rect cellBounds) {
		// The corner ignores both offsets, header cells follow only horizontal scroll,
		// first-column cells follow only vertical scroll, and other cells follow both.
		if (isStaticHeader(position) && isStaticFirstColumnCell(position)) {
			layoutDecorated(view, cellBounds.left, cellBounds.top,
					cellBounds.right, cellBounds.bottom);
		} else if (isStaticHeader(position)) {
			// Cached bounds are in content coordinates, so subtracting the offset gives the
			// on-screen position.
			layoutDecorated(view, cellBounds.left - horizontalScrollOffset,
					cellBounds.top, cellBounds.right - horizontalScrollOffset,
					cellBounds.bottom);
		} else if (isStaticFirstColumnCell(position)) {
			layoutDecorated(view, cellBounds.left, cellBounds.top
					- verticalScrollOffset, cellBounds.right, cellBounds.bottom
					- verticalScrollOffset);
		} else {
			layoutDecorated(view, cellBounds.left - horizontalScrollOffset,
					cellBounds.top - verticalScrollOffset, cellBounds.right
							- horizontalScrollOffset, cellBounds.bottom
							- verticalScrollOffset);
		}
	}

    /**
	 * Обсчитывает размеры ячейки для определения ее фактического размера
     *
     * @param view ячейка
     * @param cellBounds рамки ячейки
     */
    private void measureChild(View view, Rect cellBounds) {
		// Measures again only when the size differs from the cell, using EXACTLY so the view takes
		// the cell size and not its own preferred size.
		if (view.getMeasuredWidth() != cellBounds.width() || view.getMeasuredHeight() != cellBounds.height()) {
			int widthSpec = View.MeasureSpec.makeMeasureSpec(cellBounds.width(), View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(cellBounds.height(), View.MeasureSpec.EXACTLY);

			view.measure(widthSpec, heightSpec);
		}
	}

    /**
	 * Добавляет новый view с учетом Z-оси
     *
     * @param position позиция актуального view
     * @param v кешированный view
     */
    private void addViewWithZOrder(int position, View v) {
		// Угловая ячейка добавляется в конец, статичные ячейки - ближе к концу,
		// прокручиваемые - в начало
		if (position == 0) {
			// Children are drawn in child-list order, so the corner cell is appended last to draw
			// over both frozen areas.
			addView(v);
		} else {
			int lastIndex = getChildCount() - 1;

			if (isStaticFirstColumnCell(position)
					|| isStaticHeader(position)) {
				// Frozen cells are inserted near the end of the child list, so they draw above the
				// scrolling cells; Math.max guards lists with fewer than two children.
				addView(v, Math.max(0, lastIndex - 1));
			} else {
				// Scrolling cells go to the front of the list, so they draw first and stay under
				// the frozen header and column.
				addView(v, 0);
			}
		}
	}

	@Override
	public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		if (newAdapter != null) {
			// The adapter must be a TableAdapterWraper, otherwise the cast throws
			// ClassCastException.
			mTableData = ((TableAdapterWraper) newAdapter).getTableData();
		} else {
			mTableData = null;
		}

		isRequestLayout = true;

		// Скраллим таблицу вначало в случае изменения данных
		if (oldAdapter != null || mTableData == null) {
			// Offsets are reset when an adapter replaces another one or is removed, but kept when
			// the first adapter is attached, so values set earlier, such as restored offsets,
			// survive.
			verticalScrollOffset = 0;
			horizontalScrollOffset = 0;
		}

		// Drops all children; the following layout rebuilds them, because isRequestLayout was set
		// above.
		removeAllViews();
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Initial layout requested
		if (mViews.isEmpty() || isRequestLayout) {
            // Layout passes run only when no views are live or a rebuild was requested; otherwise
            // views stay where the last scroll placed them.
            isRequestLayout = false;
			
			// All views are recycled and the map is cleared, so no cell from the previous layout
			// stays attached.
			removeAndRecycleAllViews(recycler);
			mViews.clear();
			
			// Clearing the edge arrays makes updateBounds measure all cells again, which picks up
			// new data or a new view size.
			mWidths = null;
			mHeights = null;
			// Resetting the range to NONE makes updateMapView fill the visible cells from scratch
			// instead of changing the old range.
			mScrolableFirstVisibleColumn = NONE;
			mScrolableLastVisibleColumn = NONE;
			mScrolableFirstVisibleRow = NONE;
			mScrolableLastVisibleRow = NONE;

			// With no table data the layout ends empty.
			if (mTableData != null) {
				updateBounds();
				updateMapView(recycler);
				fillVisibleChildren(recycler);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Restore scroll offsets
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			// Offsets restored here are clamped to the measured range in updateBounds at the next
			// full layout.
			horizontalScrollOffset = bundle.getInt("horizontalScrollOffset");
			verticalScrollOffset = bundle.getInt("verticalScrollOffset");

			// Delegate instance restore up to superclass please
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// The bundle wraps the state of the superclass under its own key, so
		// onRestoreInstanceState can unwrap it.
		Bundle bundle = new Bundle();

		// Delegate save instance code up to superclass please
		bundle.putParcelable("instanceState", super.onSaveInstanceState());

		// Save scroll offsets
		bundle.putInt("verticalScrollOffset", verticalScrollOffset);
		bundle.putInt("horizontalScrollOffset", horizontalScrollOffset);

		return bundle;
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Called only after layout, since it reads the edge array; the maximum offset is the total
        // width less the view width.
        int maxHorSctollOffset = this.mWidths[this.mWidths.length - 1] - getWidth();
        int offset = dx;

        // When already at 0 and moving left, or already at the maximum and moving right, nothing
        // is consumed and 0 is returned.
        if (horizontalScrollOffset != 0 || dx > 0) {
            if (horizontalScrollOffset != maxHorSctollOffset || dx < 0) {
                if (horizontalScrollOffset + dx < 0) {
                    offset = -horizontalScrollOffset;
                    horizontalScrollOffset = 0;
                } else if (horizontalScrollOffset + dx > maxHorSctollOffset) {
                    // The returned value is the distance actually scrolled: with maximum 600,
                    // offset 580 and dx 50, it returns 20 and the offset stops at 600.
                    offset = maxHorSctollOffset - horizontalScrollOffset;
                    horizontalScrollOffset = maxHorSctollOffset;
                } else {
                    horizontalScrollOffset += dx;
                }

                // Оперативно обновляем данные
                updateBounds();
                // Bounds must be updated before the map, because the new visible range is computed
                // from the moved scroll rectangle.
                updateMapView(recycler);
                fillVisibleChildren(recycler);
                return offset;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
	}

	public void scrollToColumn(int column) {
        // Before the first layout, or while a rebuild is pending, the column is stored and applied
        // by updateBounds once the edges are measured.
        if (mWidths == null || isRequestLayout) {
            mRequestScrollToColumn = column;
        } else {
            // Setting the flag makes the following onLayoutChildren rebuild all cells at the new
            // offset.
            isRequestLayout = true;
			computeHorizontalScrollOffsetForColumn(column);
			requestLayout();
        }
	}

	/**
	 * Высчитывает горизонтальное смещение при выделении колонки
	 *
	 * @param position целевая колонка
	 */
	private void computeHorizontalScrollOffsetForColumn(int position) {
		// The column index is passed as a cell position, which under position = row * columnCount
		// + column is that column's cell in row 0, the same mapping the header code uses.
		int maxHorSctollOffset = this.mWidths[this.mWidths.length - 1] - getWidth();
		Rect cellBounds = getCellBounds(position);

		// In left-to-right order the column's right edge is aligned with the view's right edge: a
		// right edge of 900 in a 400-wide view gives 500, capped by the maximum offset.
		horizontalScrollOffset = Math.min(isLeftToRight() ? cellBounds.right - getWidth() : cellBounds.left, maxHorSctollOffset);

		// A column that already fits in the first screen gives a negative value, which is clamped
		// to 0.
		if (horizontalScrollOffset < 0) {
			horizontalScrollOffset = 0;
		}
	}

	public void scrollToX(int x) {
        // Same deferral as scrollToColumn: the x value waits for the first measurement, then is
        // applied by updateBounds.
        if (mWidths == null || isRequestLayout) {
            mRequestScrollToX = x;
        } else {
        	isRequestLayout = true;
        	computeHorizontalScrollOffsetForX(x);
        	requestLayout();
        }
	}

	/**
	 * Высчитывает горизонтальное смещение по X
	 *
	 * @param x x смещение
	 */
	private void computeHorizontalScrollOffsetForX(int x) {
		// Смещение по горизонтали
		int maxHorSctollOffset = this.mWidths[this.mWidths.length - 1] - getWidth();
				
		// The offset is clamped to the range from 0 to the maximum scroll; when the table is
		// narrower than the view the maximum is negative and the result is 0.
		horizontalScrollOffset = Math.min(x, maxHorSctollOffset);
		
		if (horizontalScrollOffset < 0) {
			horizontalScrollOffset = 0;
		}
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Unlike the horizontal method, the maximum offset is clamped at 0 here.
		int maxSctollOffset = Math.max(0, this.mHeights[this.mHeights.length - 1] - getHeight());
		int offset = dy;

		if (verticalScrollOffset != 0 || dy > 0) {
			if (verticalScrollOffset != maxSctollOffset || dy < 0) {
				if (verticalScrollOffset + dy < 0) {
					offset = -verticalScrollOffset;
					verticalScrollOffset = 0;
				} else if (verticalScrollOffset + dy > maxSctollOffset) {
					offset = maxSctollOffset - verticalScrollOffset;
					verticalScrollOffset = maxSctollOffset;
				} else {
					verticalScrollOffset += dy;
				}

				updateBounds();
				updateMapView(recycler);
				fillVisibleChildren(recycler);

				return offset;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Does not itself request layout; the new value takes effect at the next bounds calculation
	 * and full layout.
	 */
	public void setHasStaticFirstColumn(boolean isHasStaticFirstColumn) {
		this.mIsHasStaticFirstColumn = isHasStaticFirstColumn;
	}

	/**
	 * Does not itself request layout; the new value takes effect at the next bounds calculation
	 * and full layout.
	 */
	public void setHasStaticHeader(boolean isStaticHeader) {
		mIsHasStaticHeader = isStaticHeader;
	}

	/**
	 * Устанавливает новое направление отсчета LTR
	 *
	 * @param isLeftToRight признак нового направления
     */
	public void setIsLeftToRight(boolean isLeftToRight) {
		// Does not itself request layout; cached cell bounds keep the old direction until the next
		// full layout.
		this.mIsLeftToRight = isLeftToRight;
	}

    /**
     * Изменение флага для переразметки layout
     *
     * @param isRequestLayout признак нового значения
     *
     */
    public void setRequestLayout(boolean isRequestLayout) {
        // Setting true makes the next onLayoutChildren rebuild all cells and measure them again.
        this.isRequestLayout = isRequestLayout;
    }

    /**
     * Добавляет все rect для всех ячеек к прокрученным координатам
     */
	private void updateBounds() {
		// Measurement runs only when the edges are cleared, which happens in onLayoutChildren;
		// scrolls reuse the existing arrays.
		if (mWidths == null) {
			// Рассчитываем всю геометрию таблицы
			mWidths = new int[mTableData.getColumnCount() + 1];
			mHeights = new int[mTableData.getRowCount() + 1];

			// The arrays hold one more entry than there are columns or rows, and their last
			// entries are read as the total width and total height.
			CellSizesHelper.measureCells(mContext, mTableData, mWidths, mHeights, getWidth(), getHeight());

			// Приводим текущие данные скроллинга в актуальный вид
			int maxVerticalScrollOffset = Math.max(0, mHeights[mHeights.length - 1] - getHeight());
			// Offsets kept from an earlier layout or restored state are capped to the new maximum,
			// so a table that got smaller does not stay scrolled past its end.
			verticalScrollOffset = Math.min(maxVerticalScrollOffset, verticalScrollOffset);

			int maxHorSctollOffset = Math.max(0, this.mWidths[this.mWidths.length - 1] - getWidth());
			horizontalScrollOffset = Math.min(maxHorSctollOffset, horizontalScrollOffset);

			// Zero stands for no pending request, so pending scroll targets are applied only after
			// the clamping above, and an x request runs after a column request and wins over it.
			if (mRequestScrollToColumn != 0) {
				computeHorizontalScrollOffsetForColumn(mRequestScrollToColumn);
				mRequestScrollToColumn = 0;
			}

			if (mRequestScrollToX != 0) {
				computeHorizontalScrollOffsetForX(mRequestScrollToX);
				mRequestScrollToX = 0;
			}
		}

		// These margins take the frozen first column and header out of the scrolling area; the
		// first column sits on the left in left-to-right order and on the right otherwise.
		int cornerStaticOffsetLeft = 0;
		int cornerStaticOffsetRight = 0;

		int cornerStaticOffsetTop = 0;
		int cornerStaticOffsetBottom = 0;

		if (isHasStaticFirstColumn()) {
			if (isLeftToRight()) {
				cornerStaticOffsetLeft = getFirstColumnWidth();
			} else {
				cornerStaticOffsetRight = getFirstColumnWidth();
			}
		}

		if (isHasStaticHeader()) {
			cornerStaticOffsetTop = getHeaderHeight();
		}

		// The scroll rectangle starts in view coordinates; the bottom margin stays 0, since no
		// frozen row is kept at the bottom.
		mBoundsScrolableContent.set(0 + cornerStaticOffsetLeft, 0
				+ cornerStaticOffsetTop, getWidth() - cornerStaticOffsetRight,
				getHeight() + cornerStaticOffsetBottom);

		if (isLeftToRight()) {
			mBoundsStaticFirstColumn.set(0, 0 + cornerStaticOffsetTop,
					0 + getFirstColumnWidth(), getHeight());
		} else {
			// In right-to-left order the frozen column rectangle covers the right strip of the
			// view below the header.
			mBoundsStaticFirstColumn.set(getWidth() - getFirstColumnWidth(), 0
					+ cornerStaticOffsetTop, getWidth(), getHeight());
		}

		mBoundsStaticHeader.set(0 + cornerStaticOffsetLeft, 0,
				getWidth() - cornerStaticOffsetRight, 0 + cornerStaticOffsetTop);

		// Each rectangle is shifted only along the axis it scrolls on, giving content coordinates
		// that updateMapView searches and clipCanvasRect shifts back.
		mBoundsStaticHeader.offset(horizontalScrollOffset, 0);
		mBoundsStaticFirstColumn.offset(0, verticalScrollOffset);

		mBoundsScrolableContent.offset(horizontalScrollOffset,
				verticalScrollOffset);
	}

    /**
     * Воссоздает карту рамок для подгрузки видимых областей
     *
     * @param recycler переработчик
     */
	private void updateMapView(RecyclerView.Recycler recycler) {
		// Compute first row
		int scrolableTop = mBoundsScrolableContent.top + 1;
		// One pixel is added to the top so that a top lying exactly on a row edge selects the row
		// below it: with edges 0,50,100 and top 50, searching 51 gives row 1.
		int scrolableFirstVisibleRow = binarySearch(mHeights, scrolableTop);

		// Compute last row
		int scrolableBottom = Math.min(mHeights[mHeights.length - 1],
				mBoundsScrolableContent.bottom);
		// The bottom is capped at the total height, since a value past the last edge would give an
		// index one past the last row.
		int scrolableLastVisibleRow = binarySearch(mHeights, scrolableBottom);

		// Compute first col
		int scrolableStart;
		if (isLeftToRight()) {
			scrolableStart = mBoundsScrolableContent.left + 1;
		} else {
			// In right-to-left order the edges stay in left-to-right coordinates, so the visible
			// window is mirrored: with total 1000, offset 0 and a 300-wide scroll area, the range
			// is 701 to 1000.
			int offsetHorizontal = mWidths[mWidths.length - 1]
					- horizontalScrollOffset - mBoundsScrolableContent.width();

			scrolableStart = offsetHorizontal + 1;
		}
		// With a frozen first column in left-to-right order the start lies past column 0, so
		// column 0 is never part of the scrolling range.
		int scrolableFirstVisibleColumn = binarySearch(mWidths, scrolableStart);

		// Compute last col
		int scrolableEnd;
		if (isLeftToRight()) {
			scrolableEnd = Math.min(mWidths[mWidths.length - 1],
					mBoundsScrolableContent.right);
		} else {
			// The right-to-left end is the total width less the offset, mirroring the left edge of
			// the window.
			scrolableEnd = mWidths[mWidths.length - 1] - horizontalScrollOffset;
		}

		int scrolableLastVisibleColumn = binarySearch(mWidths, scrolableEnd);

		// Views change only when a visible range index moved; a scroll inside the current cells
		// only re-positions them.
		if ((scrolableFirstVisibleRow != mScrolableFirstVisibleRow)
				|| (scrolableLastVisibleRow != mScrolableLastVisibleRow)
				|| (scrolableFirstVisibleColumn != mScrolableFirstVisibleColumn)
				|| (scrolableLastVisibleColumn != mScrolableLastVisibleColumn)) {

			// The first fill after a reset creates every visible cell, its frozen first-column
			// cell and the header cells of the visible columns.
			if (mScrolableFirstVisibleRow == NONE) {
				mViews.clear();

				for (int i = scrolableFirstVisibleRow; i <= scrolableLastVisibleRow; i++) {
					for (int j = scrolableFirstVisibleColumn; j <= scrolableLastVisibleColumn; j++) {
						int position = mTableData.getColumnCount() * i + j;

						View v = getNewView(position, recycler);
						mViews.put(position, v);
					}

					// Handle first column if its static
					if (isHasStaticFirstColumn()) {
						// Position i * columnCount is column 0 of row i, the frozen first-column
						// cell.
						int position = i * mTableData.getColumnCount();
						View v = getNewView(position, recycler);
						mViews.put(position, v);
					}
				}

				// Handle header
				if (isHasStaticHeader()) {
					// Header cells of the visible columns are row 0, so column i maps to position
					// i.
					for (int i = scrolableFirstVisibleColumn; i <= scrolableLastVisibleColumn; i++) {
						int position = i;
						View v = getNewView(position, recycler);
						mViews.put(position, v);
					}
				}

				// Handle first cell if static header and first column enabled
				if (isHasStaticFirstColumn() && isHasStaticHeader()) {
					// The corner may already be in the map when the scrolling range starts at row
					// 0 or column 0, so it is created only once.
					if (!mViews.containsKey(0)) {
						View v = getNewView(0, recycler);
						mViews.put(0, v);
					}
				}

				// Add to screen saved views
				for (Iterator<Entry<Integer, View>> iterator = mViews
						.entrySet().iterator(); iterator.hasNext();) {
					Entry<Integer, View> entry = iterator.next();
					// Views are attached only after the map is complete, each at the z index
					// chosen by addViewWithZOrder.
					addViewWithZOrder(entry.getKey(), entry.getValue());
				}
			} else {
				// Top side
				handleTopScrolableRow(recycler, scrolableFirstVisibleRow);

				// Bottom side
				handleBottomScrolableRow(recycler, scrolableLastVisibleRow);

				// Left side
				handleFirstScrolableColumn(recycler, scrolableFirstVisibleColumn);

				// Right side
				handleLastScrolableColumn(recycler, scrolableLastVisibleColumn);
			}

			// The range is saved last, because the four edge handlers compare the new indexes with
			// the previous ones.
			mScrolableFirstVisibleRow = scrolableFirstVisibleRow;
			mScrolableLastVisibleRow = scrolableLastVisibleRow;
			mScrolableFirstVisibleColumn = scrolableFirstVisibleColumn;
			mScrolableLastVisibleColumn = scrolableLastVisibleColumn;
		}
	}

    /**
     * Бинарный поиск смещения для перерисовки.
     *
     * @param data массив рамок
     * @param value какое значение нужно получить?
     *
     * @return смещение
     */
	private int binarySearch(int[] data, int value) {
		// Returns the index of the segment that holds value, taking each edge as the end of the
		// segment before it.
		int idx = Arrays.binarySearch(data, value);

		if (idx < 0) {
			// search fail!
			idx = (idx + 2);
			// A miss gives -(insertion point) - 1; adding 2 and taking the absolute value gives
			// insertion point - 1: for edges 0,50,100 and value 70, the insertion point is 2, so
			// the result is segment 1.
			idx = Math.abs(idx);
		} else {
			// An exact hit on edge k returns segment k - 1, the segment that ends at that edge:
			// value 100 gives 1.
			idx -= 1;
		}

		return idx;
	}

	@Override
	public int computeHorizontalScrollExtent(RecyclerView.State state) {
		// Scroll-bar extent, offset and range use the same pixel units, so the thumb matches the
		// visible share of the table.
		return getWidth();
	}

	@Override
	public int computeHorizontalScrollOffset(RecyclerView.State state) {
		return horizontalScrollOffset;
	}

	@Override
	public int computeHorizontalScrollRange(RecyclerView.State state) {
		// The range is never smaller than the view, and it is the view width alone until the first
		// measurement fills the edges.
		return Math.max(getWidth(), mWidths == null ? 0 : mWidths[mWidths.length - 1]);
	}

	@Override
	public int computeVerticalScrollExtent(RecyclerView.State state) {
		return getHeight();
	}

	@Override
	public int computeVerticalScrollOffset(RecyclerView.State state) {
		return verticalScrollOffset;
	}

	@Override
	public int computeVerticalScrollRange(RecyclerView.State state) {
		// Same rule as the horizontal range, using the total height of all rows.
		return Math.max(getHeight(), mHeights == null ? 0 : mHeights[mHeights.length - 1]);
	}
}
