/*
 * Creates and binds the cell views for a spanned-header table of TableCell items, with each cell
 * choosing its view by a viewType constant. createView builds a plain View, a MiniChartView, a
 * RankBarView or an inflated TextView styled for the type. getView fills the view from the cell's
 * text, right drawable or linkedObject. applyColors then sets alternating row colours or a policy
 * colour and layers a press selector over clickable types. A null cell counts as TYPE_DATA and
 * shows "..".
 */
package com.almeza.edstats.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.spanheadtable.TypedTableAdapter;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.util.DIPUtils;
import com.almeza.edstats.R;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.objects.TableCellPolicy;
import com.almeza.edstats.utils.TableUtils;
import com.almeza.edstats.views.MiniChartView;
import com.almeza.edstats.views.RankBarView;

import java.util.List;

public class TableAdapter extends TypedTableAdapter<TableCell> {
	private static final String NO_DATA_TEXT = "..";
	/**
	 * These pixel sizes are converted from dp once, when the class loads.
	 */
	public static final int HEADER_HEIGHT = DIPUtils.dp2Px(48);
	public static final int FIRST_COLUMN_WIDTH = DIPUtils.dp2Px(200);
	public static final int CEL_DATA_MIN_WIDTH = DIPUtils.dp2Px(70);
	
	public static final int TYPE_EMPTY = 1;
	public static final int TYPE_DATA = 2;
	public static final int TYPE_DATA_F = 3;
	public static final int TYPE_CHART = 4;
	public static final int TYPE_FIRST_COLUMN = 5;
	public static final int TYPE_HEADER = 6;
	public static final int TYPE_FIRST_COLUMN_CLICKABLE = 7;
	public static final int TYPE_HEADER_CLICKABLE = 8;
	public static final int TYPE_CATEGORY = 9;
	public static final int TYPE_HEADER_SORT = 10;
	public static final int TYPE_AGREGATES = 11;
	public static final int TYPE_RANK_BAR = 12;
	public static final int TYPE_COLOR_POLICY = 13;
	public static final int TYPE_CATEGORY_CLICKABLE = 14;
	public static final int TYPE_HEADER_POLICY = 15;
	public static final int TYPE_DATA_MRV = 16;
	


	public TableAdapter(Context context, TableData<TableCell> tableData) {
		super(context, tableData);
	}
	
	

	@Override
	public View getView(int row, int column, View view, ViewGroup viewGroup,
			TableCell tableCell) {
		TextView txtView;
		// A null cell maps to TYPE_DATA, so only the default branch can see null; the other
		// branches dereference tableCell directly. TYPE_HEADER_SORT and TYPE_AGREGATES fall
		// through into default, so they get both the right drawable and the text. TYPE_RANK_BAR
		// comes after default and has its own break.
		switch(getItemViewType(row, column, tableCell)){
		case TYPE_COLOR_POLICY:
		case TYPE_EMPTY:
			break;
		case TYPE_CHART:
			((MiniChartView)view).setValues((List<Float[]>) tableCell.linkedObject);
			break;
		case TYPE_FIRST_COLUMN_CLICKABLE:
			txtView = (TextView) view;
			txtView.setText(tableCell == null ? NO_DATA_TEXT : tableCell.text);
			// Row 0 sits on the black header panel, so its text is white.
			txtView.setTextColor(row == 0 ? Color.WHITE : Color.BLACK);
			break;
		case TYPE_HEADER_SORT:
		case TYPE_AGREGATES:
			((TextView)view).setCompoundDrawablesWithIntrinsicBounds(null, null, tableCell.rightDrawable, null);
        default:
			((TextView) view).setText(tableCell == null ? NO_DATA_TEXT : tableCell.text);
			break;
		case TYPE_RANK_BAR:
			((RankBarView)view).setData((RankBarView.RankBarData) tableCell.linkedObject);
			break;
		}
		
		// The background must be set before the click selector is layered on top of it.
		applyColors(view, row, getItemViewType(row, column, tableCell), tableCell);
		return view;
	}
	
	private void applyColors(View v, int row, int viewType, TableCell tableCell) {
		// Policy cells take their own colour; every other cell is coloured by its row.
		if( viewType==TYPE_COLOR_POLICY) {
			TableUtils.setBackground(v, new ColorDrawable(((TableCellPolicy)tableCell).getColor()));
		} else {
			v.setBackgroundResource(getColorRes(row));
		}
		addClickIndication(v, viewType);
		int padding = DIPUtils.DIP_4;
		// The bottom padding is one pixel larger than the other sides.
		v.setPadding(padding, padding, padding, padding + 1);
	}
	
	/**
	 * Добавляет индикатор клика (затенение при нажатии).
	 */
	private void addClickIndication(View v, int viewType) {
		// The existing row colour stays under the selector as the lower layer, so press shading
		// does not hide the colour.
		if( isClickable(viewType) ) {
			Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.abc_list_selector);
			Drawable oldBkg = v.getBackground();
			if(oldBkg!=null){
				background = new LayerDrawable(new Drawable[]{oldBkg, background });
			}
			TableUtils.setBackground(v, background);
		}
	}
	
	private int getColorRes(int row) {
		// For example, row 0 gives BLACK_PANEL, rows 1 and 3 give the first-row colour, and row 2
		// gives the second-row colour.
		return (row == 0 ? R.color.BLACK_PANEL : 
			(row%2 == 0 ? R.color.table_second_row_color : R.color.table_first_row_color));
	}

	@Override
	public boolean isClickable(int row, int column, TableCell data) {
		return isClickable(getItemViewType(row, column, data));
	}
	
	/**
	 * Only these types get press shading and report themselves as clickable to the table.
	 */
	private static boolean isClickable(int viewType) {
		return viewType == TYPE_DATA_F || viewType == TYPE_DATA_MRV|| viewType == TYPE_CHART
				|| viewType == TYPE_FIRST_COLUMN_CLICKABLE 
				|| viewType == TYPE_AGREGATES
				|| viewType == TYPE_HEADER_SORT
				|| viewType == TYPE_HEADER_CLICKABLE 
				|| viewType==TYPE_CATEGORY_CLICKABLE 
				|| viewType == TYPE_HEADER_POLICY
				|| viewType == TYPE_COLOR_POLICY
				;
	}
	
	@Override
	public int getItemViewType(int row, int column, TableCell tableCell) {
		// A missing cell is drawn as a data cell showing the NO_DATA_TEXT placeholder.
		return tableCell==null ? TYPE_DATA : tableCell.viewType;
	}

	@Deprecated
	@Override
	public int getViewTypeCount() {
		return 12;
	}

	@Override
	public View createView(ViewGroup viewGroup, int type) {
		return createView(viewGroup.getContext(), viewGroup, type);
	}
	
	/**
	 * This is static, so other code can build the same cell views from just a Context.
	 */
	public static View createView(Context c, ViewGroup viewGroup, int type) {
		View v;
		switch (type) {
			case TYPE_EMPTY:
				v = new View(c);
				break;
			case TYPE_CHART:
				v = new MiniChartView(c);
				break;
			case TYPE_RANK_BAR:
				v = new RankBarView(c);
				break;
			case TYPE_COLOR_POLICY:
				v = new View(c);
				break;
			default:
				TextView tv = (TextView) LayoutInflater.from(c).inflate(R.layout.table_cell, viewGroup, false); 
				tv.setTypeface(WorldbankApplication.TYPEFACE);
				v = tv;										
				// Several cases fall through on purpose. TYPE_DATA_F and TYPE_DATA_MRV get the
				// primary colour and then TYPE_DATA's right alignment. TYPE_CATEGORY_CLICKABLE
				// gets bold and then the left alignment. Types not listed keep the layout's
				// defaults.
				switch (type) {
					case TYPE_HEADER_CLICKABLE:
					case TYPE_HEADER_SORT:
					case TYPE_HEADER:
						tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						tv.setTextColor(Color.WHITE);
						break;
					case TYPE_AGREGATES:
					case TYPE_FIRST_COLUMN:
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						tv.setTextColor(Color.WHITE);
						break;
					case TYPE_HEADER_POLICY:
						tv.setTextColor(Color.WHITE);
						tv.setGravity(Gravity.CENTER);
						break;
					case TYPE_DATA_F:
					case TYPE_DATA_MRV:
						tv.setTextColor( ContextCompat.getColor( c, R.color.PRIMARY_COLOR) );
					case TYPE_DATA:
						tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT); 
						break;
					case TYPE_CATEGORY_CLICKABLE:
						tv.setTypeface(WorldbankApplication.TYPEFACE_BOLD);
					case TYPE_FIRST_COLUMN_CLICKABLE:
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
					case TYPE_CATEGORY:
						tv.setTypeface(WorldbankApplication.TYPEFACE_BOLD);
						tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						break;
				}
		}
		return v;
	}

}
