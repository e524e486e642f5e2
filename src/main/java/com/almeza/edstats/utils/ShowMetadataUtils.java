/*
 * Shows popups for table cells, map points and policy cells, all built by MetaDataHelper as
 * PopupInterface objects. showTableCellData dispatches on the cell view type. Footnote and MRV
 * cells open a popup at once, anchored near the cell's right edge. Country and indicator cells go
 * through showGeneral, which reads a JSON blob from the Metadata table in an AsyncTask, keeps and
 * orders its entries by a fixed label list, and shows the popup on the main thread. Cell popups
 * hide any existing popup first, while showMapValue and showPolicyCell return their popup to the
 * caller without hiding others.
 */
package com.almeza.edstats.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allario.libs.popup.AbstractPopup;
import com.allario.libs.popup.PopupInterface;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.config.Config;
import com.almeza.common.database.DBHelper;
import com.almeza.common.util.ResourceUtils;
import com.almeza.common.window.MetaDataHelper;
import com.almeza.common.window.PolicyCellContent;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.TableAdapter;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.objects.TableCellPolicy;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShowMetadataUtils {
	
	private final static String META_TABLE = "Metadata";
	private final static String META_COLUMN_CODE = "code";
	private final static String META_COLUMN_DATA = "data";

	/**
	 * A TypeToken keeps the generic element type for Gson, because the data column holds a JSON
	 * array of MetadataResult objects.
	 */
	private final static Type JSON_DATA_TYPE = new TypeToken<ArrayList<MetadataResult>>() {}.getType();
	
	// Never initialize this class
	private ShowMetadataUtils() {}
	
	/**
	 * For the footnote and MRV types, linkedObject must be an IndicatorValue. Any other type whose
	 * linkedObject is neither a Country nor an Indicator shows nothing.
	 */
	public static void showTableCellData(TableCell tableCell, View v, Activity activity) {
		switch (tableCell.viewType) {
			case TableAdapter.TYPE_DATA_F: // footnotes
				hideAllPopup();
				showFootnote(activity, v, (IndicatorValue) tableCell.linkedObject);
				break;
			case TableAdapter.TYPE_DATA_MRV: // MRV footnotes
				hideAllPopup();
				showMRVYear(activity, v, (IndicatorValue) tableCell.linkedObject);
				break;
			default:
				if (tableCell.linkedObject instanceof Country) {
					showGeneral((Country)tableCell.linkedObject, v, activity);
				} else if (tableCell.linkedObject instanceof Indicator) {
					showGeneral((Indicator)tableCell.linkedObject, v, activity);
				}
				break;
		}
	}
	
	private static void showFootnote(Activity activity, View anchor, IndicatorValue iv) {
		final PopupInterface popup = MetaDataHelper.getForText(activity, iv.getFootnote());
		final Rect r = new Rect();
		anchor.getGlobalVisibleRect(r);
		// x sits half a header height inside the cell's right edge, and y is the cell's vertical
		// centre in screen coordinates. For example, with r = (0,200,300,260), HEADER_HEIGHT 40
		// and height 60, the point is (280,230).
		Point p = new Point(r.right - TableAdapter.HEADER_HEIGHT / 2, r.top + anchor.getHeight() / 2);
		popup.show(anchor, p, activity.getWindow().findViewById(android.R.id.content).getTop());
	}
	
	private static void showMRVYear(Activity activity, View anchor, IndicatorValue iv) {
		final PopupInterface popup = MetaDataHelper.getForMRVFootnote(activity, iv);
		final Rect r = new Rect();
		anchor.getGlobalVisibleRect(r);
		Point p = new Point(r.right - TableAdapter.HEADER_HEIGHT / 2, r.top + anchor.getHeight() / 2);
		popup.show(anchor, p, activity.getWindow().findViewById(android.R.id.content).getTop());
	}

	/**
	 * These lists act as both whitelist and display order. Stored ids are matched
	 * case-insensitively, also with spaces removed, and ids not listed are left out of the popup.
	 */
	private static final List<String> INDICATORS_METADATA_LIST = Arrays.asList(
			"Aggregation method",
			"Base Period",
			"Development relevance",
			"General comments",
			"Limitations and exceptions",
			"Long definition",
			"Source",
			"Statistical concept and methodology");
	private static final List<String> COUNTRIES_METADATA_LIST = Arrays.asList(
			"Alternative conversion factor",
			"Balance of Payments Manual in use",
			"Currency Unit",
			"External debt Reporting status",
			"Government Accounting concept",
			"IMF data dissemination standard",
			"Income Group",
			"Latest agricultural census",
			"Latest household survey",
			"Latest industrial data",
			"Latest population census",
			"Latest trade data",
			"Latest water withdrawal data",
			"Lending category",
			"Long Name",
			"National accounts base year",
			"National accounts reference year",
			"Other groups",
			"PPP survey year",
			"Region",
			"SNA price valuation",
			"Source of most recent Income and expenditure data",
			"Special Notes",
			"System of National Accounts",
			"System of trade",
			"Vital registration complete");


	/**
	 * The query is limited to one row matching the item code. Only the first MetadataResult in the
	 * stored array is used. If no row exists, the result stays null and the popup is still built
	 * with null data.
	 */
	public static void showGeneral(final CodeNameItem item, final View anchor, final Activity activity) {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				Map<String, String> res = null;
				SQLiteDatabase db = DBHelper.getDatabase();
				Cursor cursor = db.query(META_TABLE, null, META_COLUMN_CODE + " = ?", new String[]{item.getCode()}, null, null, null, "1");
				if (cursor.moveToFirst()) {
					String src = cursor.getString(cursor.getColumnIndex(META_COLUMN_DATA));
					Gson gson = new Gson();
					ArrayList<MetadataResult> metadata = gson.fromJson(src, JSON_DATA_TYPE);
					res = prepareMetadata(metadata.get(0).metatype, item instanceof Country ? COUNTRIES_METADATA_LIST : INDICATORS_METADATA_LIST);
				}
				cursor.close();
				return res;
			}

			// For example, a stored id "LongDefinition" becomes the key "longdefinition". The
			// ordering entry "Long definition" first misses as "long definition", then hits once
			// the spaces are removed. A later entry whose lowercased id repeats an earlier one
			// replaces it. Result keys are ResourceUtils.getString applied to the raw id.
			private LinkedHashMap<String, String> prepareMetadata(List<MetadataObject> metadata, List<String> ordering) {
				LinkedHashMap<String, String> result = new LinkedHashMap<>();
				Map<String, MetadataObject> metadataById = new LinkedHashMap<>();
				for (MetadataObject data: metadata) {
					metadataById.put(data.id.toLowerCase(Locale.ENGLISH), data);
				}
				for (String order: ordering) {
					MetadataObject obj = metadataById.get(order.toLowerCase(Locale.ENGLISH));
					if (obj == null) obj = metadataById.get(order.toLowerCase(Locale.ENGLISH).replace(" ", ""));
					if (obj != null) {
						result.put(ResourceUtils.getString(obj.id), obj.value);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, String> data) {
				PopupInterface popup = MetaDataHelper.getGeneral(activity, item.getName(), data, true);
				hideAllPopup();
				popup.show(anchor, activity.getWindow().findViewById(android.R.id.content).getTop());
			}
		}.execute();
	}

	/**
	 * The indicator name goes in as a key with a null value. The value text gets a trailing
	 * newline, and MRV_YEAR is shown as "MRV". p is relative to mapView, so the view's global top
	 * is added to its y.
	 */
	public static PopupInterface showMapValue(String country, String currentIndicator, Double value, int year,
											   Activity activity, ViewGroup mapView, Point p) {
		LinkedHashMap<String, String> data = new LinkedHashMap<>();
		data.put(Indicator.get(currentIndicator).getName(), null);
		data.put(activity.getString(R.string.value), getValueAsString(value) + "\n");
		data.put(activity.getString(R.string.year), year == Config.MRV_YEAR ? "MRV" : String.valueOf(year));
		PopupInterface popup = MetaDataHelper.getGeneral(activity, Country.get(country).getName(), data, false);
		Rect r = new Rect();
		mapView.getGlobalVisibleRect(r);
		popup.show(mapView, new Point(p.x, r.top + p.y), activity.getWindow().findViewById(android.R.id.content).getTop());
		return popup;
	}

	/**
	 * Anchored like the cell popups, but does not hide existing popups first.
	 */
	public static PopupInterface showPolicyCell(Activity activity, View anchor, Country country, Indicator indicator, String year, TableCellPolicy value) {
		PopupInterface popup = MetaDataHelper.getGeneral(activity, new PolicyCellContent(country, indicator, year, value), true);
		final Rect r = new Rect();
		anchor.getGlobalVisibleRect(r);
		Point p = new Point(r.right - TableAdapter.HEADER_HEIGHT / 2, r.top + anchor.getHeight() / 2);
		popup.show(anchor, p, activity.getWindow().findViewById(android.R.id.content).getTop());
		return popup;
	}

	/**
	 * Gson fills these by field name from the stored JSON, with id and metatype for each result.
	 */
	private class MetadataResult {
		public String id;
		public List<MetadataObject> metatype;
	}
	
	private class MetadataObject implements Serializable {
		public String id;
		public String value;
	}

	/**
	 * null gives the nodata string. Otherwise the number is formatted with the default-locale
	 * NumberFormat, for example 1234.5678 gives "1,234.568" in an English locale.
	 */
	public static String getValueAsString(Double value) {
		return value == null ? App.getAppContext().getString(R.string.nodata) : NumberFormat.getInstance().format(value);
	}

	/**
	 * Delegates to AbstractPopup.hidePopup with the application context.
	 */
	public static void hideAllPopup() {
		AbstractPopup.hidePopup(App.getAppContext());
	}
}
