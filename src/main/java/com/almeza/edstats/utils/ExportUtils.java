/*
 * Exports whatever the current query is showing, either as a data file (HTML, or CSV with fields
 * separated by semicolons) or as images, and passes the resulting path or paths to NewShareUtils.
 * Table exports clone the query and rewrite it so that map, table, rank and chart views all become
 * a table query. Indicator values are loaded off the UI thread, built into TableData, and each
 * cell is written out as text. Image exports take one of three routes: redraw the on-screen table
 * with TableDrawHelper, as one image or as parts no taller than 1024 density-independent units;
 * compose a chart with a generated title and legend on a canvas scaled by 1/density; or draw the
 * whole content view plus an optional GL snapshot. Each export locks screen orientation and shows
 * a non-cancelable progress dialog before its AsyncTask runs, then reverses both in onPostExecute.
 * Output goes to fixed file names in the app's external Pictures directory, so a new export
 * overwrites the previous file of the same kind.
 */
package com.almeza.edstats.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allario.chart.data.ViewType;
import com.allario.libs.canvaschart.engine.BaseChartEngine;
import com.allario.libs.canvaschart.entity.ChartSerie;
import com.allario.libs.canvaschart.view.ChartComponent;
import com.allario.libs.canvaschart.view.ChartView;
import com.allario.libs.spanheadtable.TableData;
import com.allario.libs.spanheadtable.TypedTableAdapter;
import com.allario.libs.tableview.TableRecyclerView;
import com.allario.opengl.map.ScreenShotGLSurfaceView;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.list.ListUtils;
import com.almeza.common.util.NewShareUtils;
import com.almeza.common.util.TableDrawHelper;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.TableAdapter;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.objects.TableCellPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ExportUtils {

	/**
	 * CRLF ends every line in both the CSV and the HTML output.
	 */
	private static final String NEW_LINE = "\r\n";
	/**
	 * Read once when the class loads, from the application context. The multi-image split divides
	 * row pixel heights by it, so that the part limit does not depend on density: at density 2, a
	 * 60 px row counts as 30.
	 */
	private static final float DENSITY = App.getAppContext().getResources().getDisplayMetrics().density;

	/**
	 * Максимальная высота одной части при экспорте в несколько изображений
	 */
	private static final int MULTIPLE_IMAGES_PART_HEIGHT = 1024;

	/**
	 * These constants pick the export kind in exportAsTable and the file name in getExportFile.
	 * SCREENSHOT is used only for the file name.
	 */
	private static final int HTML = 1;
	private static final int CSV = 2;
	private static final int SCREENSHOT = 3;

	public static void exportAsHtmlTable(Activity act, CustomQuery q) {
		exportAsTable(act, q, HTML);
	}

	public static void exportAsCsvTable(Activity act, CustomQuery q) {
		exportAsTable(act, q, CSV);
	}

	/**
	 * The file path is fixed on the UI thread before the task starts, so doInBackground writes to
	 * it and onPostExecute shares that same path. A false result, from missing data or an
	 * IOException, leads to Dialogs.error instead of sharing.
	 */
	private static void exportAsTable(final Activity act, final CustomQuery query, final int type) {
		ScreenUtils.lockScreenOrientation(act);
		final ProgressDialog progressDialog = ProgressDialog.show(act, null, act.getText(R.string.loading), true, false);
		final File file = getExportFile(type);
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// The title comes from the original query, not the rewritten copy. A rank chart
				// therefore keeps its year suffix even though the copy becomes a TABLE query.
				String title = getExportTitle(query);

				CustomQuery q = createQueryForExport(query);
				// An EXPLORE query with either bound at 0 is widened to start at
				// Config.FIRST_YEAR_IN_DB. Integer.MAX_VALUE marks the end bound as open, so it is
				// narrowed after loading.
				if (q.getOrigin() == WorldbankApplication.Origin.EXPLORE
						&& (q.getStartYear() == 0 || q.getEndYear() == 0)) {
					q.setStartYear(Config.FIRST_YEAR_IN_DB);
					q.setEndYear(Integer.MAX_VALUE);
				}
				List<IndicatorValue> values = OueryDataLoaderUtils.queryIndicatorValues(q);
				// The bounds become the dates of the first and last loaded values, for example
				// 1990 and 2015. This needs at least one value; without any the export fails.
				if (q.getEndYear() == Integer.MAX_VALUE) {
					if (values.isEmpty()) {
						return false;
					}
					// Index 0 and the last index are used as the earliest and latest dates, which
					// assumes the loaded values are ordered by date.
					q.setStartYear(values.get(0).getDate());
					q.setEndYear(values.get(values.size() - 1).getDate());
				}
				TableData<TableCell> tableData = TableUtils.createTableData(q, values);

				if (q.getOrigin() == WorldbankApplication.Origin.POLICY) {
					// Задаем столбец, для которого формируем таблицу
					TableCellPolicy cell = (TableCellPolicy) tableData.getData(1, 1);
					cell.getValuePositionCursor().set(q.getCurrentYear());
				}

				try {
					// Only HTML and CSV reach this switch. Any other type throws
					// IllegalArgumentException, which the IOException handler does not catch.
					switch (type) {
					case HTML:
						writeHtmlTable(file, tableData, title);
						break;
					case CSV:
						writeCsvTable(file, tableData, title);
						break;
					default:
						throw new IllegalArgumentException();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isSuccessful) {
				progressDialog.dismiss();
				ScreenUtils.unlockScreenOrientation(act);
				if (isSuccessful) {
					NewShareUtils.sendFile(act, file.getAbsolutePath());
				} else {
					Dialogs.error(act);
				}
			}
		}.execute();
	}

	/**
	 * Works on a clone, so the on-screen query is not changed. A map becomes an EXPLORE table over
	 * the "ONLY_COUNTRIES" code set, using the visible period only when both ends are non-zero.
	 * Table and rank queries pass through unchanged. Charts become EXPLORE tables. Any other view
	 * type throws.
	 */
	private static CustomQuery createQueryForExport(CustomQuery query) {
		CustomQuery q = query.clone();
		if (q.getViewType() == ViewType.MAP) {

			q.setCountries(Config.get().getCodeSet("ONLY_COUNTRIES"));

			// Если по времени мы имеем период, то экспортируем указанный период
			if (q.getVisibleStartYear() != 0 && q.getVisibleEndYear() != 0) {
				q.setStartYear(q.getVisibleStartYear());
				q.setEndYear(q.getVisibleEndYear());
				q.resetVisibleYears();
			}

			q.setViewType(ViewType.TABLE);
			q.setOrigin(WorldbankApplication.Origin.EXPLORE);
		} else if (q.getViewType() == ViewType.TABLE || q.getViewType() == ViewType.RANK) {
			// pass
		} else if (q.getViewType() == ViewType.CHARTLINES || q.getViewType() == ViewType.CHARTBARS
				|| q.getViewType() == ViewType.CHARTRANK) {
			// The chart's countries are in getCountries() already.
			if (q.getOrigin() != WorldbankApplication.Origin.EXPLORE) {
				q.setOrigin(WorldbankApplication.Origin.EXPLORE);
			}
			if (q.getViewType() == ViewType.CHARTRANK) {
				// A rank chart shows one year, so both bounds become the current year. For
				// example, 2012 gives a range of 2012 to 2012.
				q.setStartYear(q.getCurrentYear());
				q.setEndYear(q.getCurrentYear());
			} else {
				// Line and bar charts export only the visible window. If either visible year is 0,
				// exportAsTable then sees an EXPLORE query with an open bound and widens it to all
				// loaded years.
				q.setStartYear(q.getVisibleStartYear());
				q.setEndYear(q.getVisibleEndYear());
				q.resetVisibleYears();
			}
			q.setViewType(ViewType.TABLE);
		} else {
			throw new IllegalArgumentException();
		}
		return q;
	}

	/**
	 * Формирует данные в формате CSV. Данные разделены ;. Все данные обернуты в " "
	 * 
	 * @param file
	 *            куда сохраняем
	 * @param data
	 *            таблицу с данными
	 * @param title
	 *            Заголовок, который указывается первой строкой
	 * @throws IOException
	 */
	private static void writeCsvTable(File file, TableData<TableCell> data, String title) throws IOException {
		// Each kept cell is written between double quotes, with a semicolon before every column
		// except index 0, and each row ends with CRLF. For example, the cells Country, 2010 and
		// 2011 produce "Country";"2010";"2011". A null cell is written as "...".
		FileWriter fw = new FileWriter(file);
		if (!TextUtils.isEmpty(title)) {
			fw.write("\"");
			fw.write(title);
			fw.write("\"");
			fw.write(NEW_LINE);
		}
		for (int row = 0; row < data.getRowCount(); row++) {
			Object[] rowData = data.getRowDatas(row);
			for (int i = 0; i < rowData.length; i++) {
				TableCell tc = (TableCell) rowData[i];
				// Chart and rank-bar cells hold no exportable text, so they are skipped before the
				// separator is written and add no field.
				if (tc != null && (tc.viewType == TableAdapter.TYPE_CHART
						|| tc.viewType == TableAdapter.TYPE_RANK_BAR)) {
					continue;
				}
				if (i > 0) {
					fw.write(";");
				}
				fw.write("\"");
				fw.write(tableCellAsString(tc));
				fw.write("\"");
			}
			fw.write(NEW_LINE);
		}
		fw.close();
	}

	/**
	 * Формирует данные в формате HTML. Данные обернуты в тэг table
	 * 
	 * @param file
	 *            куда сохраняем
	 * @param data
	 *            таблицу с данными
	 * @param title
	 *            Заголовок, который указывается первой строкой
	 * @throws IOException
	 */
	private static void writeHtmlTable(File file, TableData<TableCell> data, String title) throws IOException {
		// Writes one table row per TableData row and one cell per kept column, using the same skip
		// rule and cell text as the CSV writer. A non-empty title goes in an h4 above the table.
		FileWriter fw = new FileWriter(file);
		fw.write("<HTML><BODY>");
		fw.write(NEW_LINE);
		if (!TextUtils.isEmpty(title)) {
			fw.write("<p><h4>");
			fw.write(title);
			fw.write("</h4></p>");
			fw.write(NEW_LINE);
		}
		fw.write("<p><table border=\"1\">");
		fw.write(NEW_LINE);
		for (int row = 0; row < data.getRowCount(); row++) {
			fw.write("<tr>");
			Object[] rowData = data.getRowDatas(row);
			for (int i = 0; i < rowData.length; i++) {
				TableCell tc = (TableCell) rowData[i];
				if (tc != null && (tc.viewType == TableAdapter.TYPE_CHART
						|| tc.viewType == TableAdapter.TYPE_RANK_BAR)) {
					continue;
				}
				fw.write("<td>");
				fw.write(tableCellAsString(tc));
				fw.write("</td>");
			}
			fw.write("</tr>");
			fw.write(NEW_LINE);
		}
		fw.write("</p></table></BODY></HTML>");
		fw.close();
	}

	/**
	 * The text comes from the cell's view type: an empty type gives an empty string, a policy cell
	 * gives its value-as-string, any other type gives its text field, and null gives "...".
	 */
	private static String tableCellAsString(TableCell tc) {
		String text;
		if (tc != null) {
			switch (tc.viewType) {
			case TableAdapter.TYPE_EMPTY: {
				text = "";
				break;
			}
			case TableAdapter.TYPE_COLOR_POLICY: {
				// This depends on the cell's value cursor. For the cell at row 1, column 1,
				// exportAsTable set that cursor to the current year.
				text = ((TableCellPolicy) tc).getValueAsString();
				break;
			}
			default: {
				text = tc.text;
				break;
			}
			}
		} else {
			text = "...";
		}
		return text;
	}

	/*
	 All screenshots
	 */

	public static void exportAsImage(Activity act, CustomQuery q) {
		// Table and rank views are re-rendered row by row, chart views are composed from their
		// parts, and every other view type, such as a map, is captured from the content view.
		switch (q.getViewType()) {
			case TABLE:
			case RANK:
				exportTableAsImage(act, q);
				break;
			case CHARTBARS:
			case CHARTLINES:
			case CHARTRANK:
				exportChartAsScreenshot(act, q);
				break;
			default:
				exportAsScreenshot(act, q);
				break;
		}
	}

	/**
	 * Builds a new TableAdapter over the same TableData held by the visible TableRecyclerView, so
	 * drawing does not use the on-screen adapter. The title is laid out to the last entry of the
	 * view's width array. The progress maximum is the row count, and the file is shared as soon as
	 * drawing returns.
	 */
	public static void exportTableAsImage(Activity act, CustomQuery q) {
		ScreenUtils.lockScreenOrientation(act);

		ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		TableRecyclerView trv = act.findViewById(R.id.table_view);
		View titleView = getTitleView(act, q, trv.getWidths()[trv.getWidths().length - 1]);
		final TableData<TableCell> tableData = (TableData) trv.getTableAdapter().getTableData();
		final TypedTableAdapter<TableCell> tableAdapter = new TableAdapter(act, tableData);

		final int rowCount = tableData.getRowCount();

		progressDialog.setMax(rowCount);
		progressDialog.show();

		final File file = getExportFile(SCREENSHOT);

		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				TableDrawHelper<TableCell> tdh = new TableDrawHelper.Builder<>(act, file, tableAdapter)
						.horizontalDivider(Color.LTGRAY)
						.verticalDivider(Color.LTGRAY)
						.setTitleView(titleView)
						.setProgressWatcher(new TableDrawHelper.ProgressWatcher() {
							@Override
							public void onRowWrite(int countRow, int row) {
								// Rows arrive zero-based. Adding 1 makes the bar reach rowCount
								// when the last row is written.
								publishProgress(row + 1);
							}
						})
						.build();

				tdh.startDraw();
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				progressDialog.dismiss();
				ScreenUtils.unlockScreenOrientation(act);
				NewShareUtils.sendFile(act, file.getAbsolutePath());
			}
		}.execute();
	}

	/**
	 * The width is the sum of all column widths, so the title spans the full table even where the
	 * screen shows only part of it. Each part goes to its own numbered file. All parts use one
	 * title view, which is re-marked before each part is drawn.
	 */
	public static void exportTableAsMultipleImages(Activity act, CustomQuery q) {
		ScreenUtils.lockScreenOrientation(act);

		ProgressDialog progressDialog = new ProgressDialog(act);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		final TableRecyclerView trv = act.findViewById(R.id.table_view);
		final TableData<TableCell> tableData = (TableData) trv.getTableAdapter().getTableData();
		final int width = getTableWidth(tableData);

		final View titleView = getTitleView(act, q, width);

		final TypedTableAdapter<TableCell> tableAdapter = new TableAdapter(act, tableData);

		final int rowCount = tableData.getRowCount();

		progressDialog.setMax(rowCount);
		progressDialog.show();

		new AsyncTask<Void, Integer, List<String>>() {

			@Override
			protected List<String> doInBackground(Void... voids) {
				List<String> result = new ArrayList<>();

				List<Pair<Integer, Integer>> files = generateFilesByHeight();

				for (Pair<Integer, Integer> pair : files) {
					// The position is 1-based, so the first part is screenshot-1.jpg and shows
					// "1/n".
					int position = files.indexOf(pair) + 1;
					// Each part re-marks and re-lays out the title before drawing, because the
					// shared title view must show this part's number.
					markPositionOnHeader(position, files.size());
					File file = getMultiExportFile(position);
					createDrawer(file, pair.first, pair.second).startDraw();
					result.add(file.getAbsolutePath());
				}

				return result;
			}

			// A greedy split. Each part starts with the header height (title plus row 0),
			// converted to dp, and rows are added until the next row would pass 1024. For example,
			// with a header of 100 and rows of 50, the total after 18 rows is 1000. The 19th row
			// would make 1050, so the first part is (0, 18) and the next starts at row 18. The
			// remainder is always added as the last part, which is (0, 0) when there are no rows.
			private List<Pair<Integer, Integer>> generateFilesByHeight() {
				List<Pair<Integer, Integer>> result = new ArrayList<>();

				float headerHeight = (float) (titleView.getHeight() + tableData.getRowInfo(0).getHeight()) / DENSITY;
				float height = headerHeight;

				int lastOffset = 0;
				for (int i = 0; i < rowCount; i++) {
					float rowHeight = (float) tableData.getRowInfo(i).getHeight() / DENSITY;
					if (height + rowHeight > MULTIPLE_IMAGES_PART_HEIGHT) {
						result.add(new Pair<>(lastOffset, i - lastOffset));
						lastOffset = i;
						height = headerHeight;
					}
					height += rowHeight;
				}
				result.add(new Pair<>(lastOffset, rowCount - lastOffset));
				return result;
			}

			// Each drawer covers count rows starting at startRow, with the same title and dividers
			// as a single-image export. Callbacks for row 0 are not published.
			private TableDrawHelper<TableCell> createDrawer(File file, int startRow, int count) {
				return new TableDrawHelper.Builder<>(act, file, tableAdapter)
						.horizontalDivider(Color.LTGRAY)
						.verticalDivider(Color.LTGRAY)
						.setTitleView(titleView)
						.setProgressWatcher(new TableDrawHelper.ProgressWatcher() {
							@Override
							public void onRowWrite(int countRow, int row) {
								if (row != 0) {
									publishProgress(row + 1);
								}
							}
						})
						.setRangeRows(startRow, count, true)
						.build();
			}

			// Shows the hidden second text view with the text "position/size", for example "2/5".
			// The view is then measured to the exact table width and laid out again, so the new
			// text is drawn at the correct size.
			private void markPositionOnHeader(int position, int size) {
				TextView positionMarkerView = titleView.findViewById(android.R.id.text2);
				positionMarkerView.setVisibility(View.VISIBLE);
				positionMarkerView.setText(String.format("%s/%s", position, size));

				titleView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(act.getResources().getDimensionPixelSize(R.dimen.tool_bar_height),
								View.MeasureSpec.UNSPECIFIED));
				titleView.layout(0, 0, titleView.getMeasuredWidth(), titleView.getMeasuredHeight());
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressDialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(List<String> list) {
				progressDialog.dismiss();
				ScreenUtils.unlockScreenOrientation(act);
				if (!ListUtils.isEmpty(list)) {
					NewShareUtils.sendMultipleImages(act, list);
				}
			}
		}.execute();
	}

	/**
	 * Adds up the column widths. For example, columns of 120, 80 and 80 give 280, and a table with
	 * no columns gives 0.
	 */
	private static int getTableWidth(TableData<TableCell> data) {
		int width = 0;
		for (int i = 0; i < data.getColumnCount(); i++) {
			width += data.getColumnWidth(i);
		}
		return width;
	}

	/**
	 * Генерирует заголовок и легенду для экспорта.
	 * @param act Activity
	 * @param q CustomQuery
	 * @param width заданная ширина
	 */
	private static View getTitleView(Activity act, CustomQuery q, int width) {
		View view = LayoutInflater.from(act).inflate(R.layout.export_title_view, null);
		TextView textView = view.findViewById(android.R.id.text1);
		textView.setText(getExportTitle(q));

		if (q.getOrigin().equals(WorldbankApplication.Origin.POLICY)) {
			View legend = view.findViewById(R.id.policy_table_legend_layout);
			legend.setVisibility(View.VISIBLE);
			view.findViewById(R.id.policy_indicator_layout).setBackgroundResource(R.color.BLACK_PANEL);
			view.findViewById(R.id.white_line).setVisibility(View.GONE);
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(act.getResources().getDimensionPixelSize(R.dimen.tool_bar_height),
						View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	private static String getExportTitle(CustomQuery q) {
		// The base name is the country or the indicator, depending on isByCountry. It is looked up
		// even for policy queries, where the next statement replaces it with the owner category's
		// name.
		String text = q.isByCountry() ? Country.get(q.getCurrentCountry()).getName() : Indicator.get(q.getCurrentIndicator()).getName();
		if (q.getOrigin() == WorldbankApplication.Origin.POLICY) {
			text = Config.get().getCategory(q.getOwner()).getName();
		}

		// Policy queries and rank charts add ", year", or ", MRV" when the current year equals
		// Config.MRV_YEAR. For example, a rank chart of indicator X for 2012 gets the title "X,
		// 2012".
		if (q.getOrigin() == WorldbankApplication.Origin.POLICY || q.getViewType() == ViewType.CHARTRANK) {
			text += ", " + (q.getCurrentYear() == Config.MRV_YEAR ? "MRV" : q.getCurrentYear());
		}
		Log.v("rom", "getExportTitle:" + text);
		return text;
	}

	/**
	 * Each kind has one fixed file name, so exports of the same kind replace each other. An
	 * unknown type throws IllegalArgumentException before any file is made. The parent directory
	 * is created if it does not exist.
	 */
	private static File getExportFile(int type) {
		String name;
		switch (type) {
		case HTML: {
			name = "export.html";
			break;
		}
		case CSV: {
			name = "export.csv";
			break;
		}
		case SCREENSHOT: {
			name = "screenshot.jpg";
			break;
		}
		default:
			throw new IllegalArgumentException();
		}
		File file = new File(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * One file per part, named after its 1-based position: position 3 gives screenshot-3.jpg.
	 */
	private static File getMultiExportFile(int position) {
		File file = new File(App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				String.format("screenshot-%s.jpg", String.valueOf(position)));
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * All view drawing happens here on the UI thread. The task only waits for an optional GL
	 * image, then writes a JPEG at quality 90. The bitmap is the content width by (content height
	 * minus top panel plus title height), times 1/density. For example, at density 2, a 1080x1920
	 * content view with a 300 px panel and a 200 px title gives 540x910.
	 */
	private static void exportAsScreenshot(final Activity act, final CustomQuery query) {
		ScreenUtils.lockScreenOrientation(act);
		final ProgressDialog progressDialog = ProgressDialog.show(act, null, act.getText(R.string.loading), true, false);

		final float scale = 1.0f / act.getResources().getDisplayMetrics().density;

		final File file = getExportFile(SCREENSHOT);

		final View root = act.findViewById(android.R.id.content);
		Rect rootRect = new Rect();
		root.getGlobalVisibleRect(rootRect);

		Rect breadcrumbsRect = new Rect();
		act.findViewById(R.id.bread_crumbs_layout).getGlobalVisibleRect(breadcrumbsRect);

		Log.v("rom", "breadcrumbsRect:" + breadcrumbsRect);

		// The strip from the top of the content view down to the bottom of the breadcrumbs is cut
		// from the image.
		final int topPanelHeight = breadcrumbsRect.bottom - rootRect.top;

		final View titleView = getTitleView(act, query, rootRect.width());

		final Bitmap screenshot = Bitmap.createBitmap((int) (rootRect.width() * scale),
				(int) ((rootRect.height() - topPanelHeight + titleView.getHeight()) * scale), Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(screenshot);

		canvas.scale(scale, scale);

		canvas.drawColor(Color.WHITE);

		// Отрисовываем корневой layout без верхней панели
		canvas.save();
		// Shifts the content up by the panel height and down by the title height, so everything
		// below the breadcrumbs starts just under the title. The title is then drawn at the
		// origin.
		canvas.translate(0, -topPanelHeight + titleView.getHeight());
		root.draw(canvas);
		canvas.restore();

		// Отрисовываем сверху заголовок
		titleView.draw(canvas);

		// Without a GL view the latch stays null and the task writes the bitmap at once. With one,
		// the task blocks until the GL bitmap has been drawn, so the saved image includes it. If
		// the wait is interrupted, the image is saved without the GL content.
		final CountDownLatch cdl;

		final ScreenShotGLSurfaceView glView = act.findViewById(R.id.screenshot_gl_surface_view);
		if (glView != null) {
			cdl = new CountDownLatch(1);

			final Rect glRect = new Rect();
			glView.getGlobalVisibleRect(glRect);

			glView.createScreenShot(new ScreenShotGLSurfaceView.IGLScreen() {
				@Override
				public void onBitmapDone(Bitmap bitmap) {
					// The canvas has been restored to scale only, so this offset puts the GL image
					// at the left edge, directly under the title. The GL bitmap is recycled once
					// it has been copied.
					canvas.translate(0, titleView.getHeight());
					Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
					canvas.drawBitmap(bitmap, 0, 0, p);
					bitmap.recycle();
					cdl.countDown();
				}
			});
		} else {
			cdl = null;
		}

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				if (cdl != null) {
					try {
						cdl.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					FileOutputStream out = new FileOutputStream(file);
					screenshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
					screenshot.recycle();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean isSuccessful) {
				ScreenUtils.unlockScreenOrientation(act);
				progressDialog.dismiss();
				if (isSuccessful) {
					NewShareUtils.sendFile(act, file.getAbsolutePath());
				} else {
					Dialogs.error(act);
				}
			}
		}.execute();
	}

	/*
	CHART SCREENSHOTS
	 */

	private static void exportChartAsScreenshot(final Activity act, final CustomQuery q) {
		new AsyncTask<Void, Void, String>() {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ScreenUtils.lockScreenOrientation(act);
				dialog = ProgressDialog.show(act, null, act.getText(R.string.loading), true, false);
			}

			@Override
			protected String doInBackground(Void... voids) {
				return q.getViewType() == ViewType.CHARTRANK ?
						createRankChartViewBitmapFile(act, q)
						: createChartComponentBitmapFile(act, q);
			}

			@Override
			protected void onPostExecute(String path) {
				ScreenUtils.unlockScreenOrientation(act);
				dialog.dismiss();
				if (path != null) {
					NewShareUtils.sendFile(act, path);
				} else {
					Dialogs.error(act);
				}
			}
		}.execute();
	}

	/**
	 * Runs on the background thread. Every view operation is posted to the UI thread, and the
	 * latch blocks until drawing finishes, after which the bitmap is written as a PNG. The result
	 * is null on an I/O error. The bitmap height is the title height plus the chart's measured
	 * height, times 1/density.
	 */
	private static String createRankChartViewBitmapFile(Activity act, CustomQuery q) {
		final ChartView chartView = act.findViewById(R.id.chart_component_main_view);
		final BaseChartEngine engine = chartView.getEngine();

		final float scale = 1f / act.getResources().getDisplayMetrics().density;
		final int width = engine.getChartWidth();
		final int scaledWidth = (int) (width * scale);

		final View titleView = getTitleView(act, q, width);

		final File file = getExportFile(SCREENSHOT);
		final Bitmap bitmap = Bitmap.createBitmap(
				scaledWidth,
				(int) ((titleView.getMeasuredHeight() + chartView.getMeasuredHeight()) * scale),
				Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);

		final CountDownLatch lockTread = new CountDownLatch(1);
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				canvas.scale(scale, scale);
				canvas.drawColor(Color.WHITE);

				titleView.draw(canvas);
				canvas.translate(0, titleView.getMeasuredHeight());

				// The engine state and the visible size are saved first, so the on-screen chart
				// can be restored after it is drawn at full extent.
				Bundle state = engine.onSaveInstanceState(new Bundle());
				int visibleSize = engine.getInt("scroll_visible_size");
				// Setting the visible size to the number of time points fits the whole series into
				// the chart width, instead of only the scrolled window.
				engine.set("scroll_visible_size", engine.getSeriesCollection().getTimes().size());
				engine.clearState();
				chartView.measure(
						View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(chartView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
				chartView.layout(0, 0, chartView.getMeasuredWidth(), chartView.getMeasuredHeight());
				chartView.draw(canvas);
				engine.set("scroll_visible_size", visibleSize);
				engine.onRestoreInstanceState(state);
				// After the saved state is restored, the chart is laid out again at its normal
				// size for the screen.
				chartView.requestLayout();

				lockTread.countDown();
			}
		});

		try {
			lockTread.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		FileOutputStream os;
		try {
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			bitmap.recycle();

			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stacks the title, the main chart, the generated legend and, if visible, the slider, each at
	 * its measured height. For example, at density 3, heights of 150, 900, 120 and 100 give a
	 * bitmap (1270 / 3) = 423 px tall. The drawing order below must match this sum.
	 */
	private static String createChartComponentBitmapFile(Activity act, CustomQuery q) {
		final ChartComponent chartComponent = act.findViewById(R.id.chart_view);
		final float scale = 1f / act.getResources().getDisplayMetrics().density;
		final int width = chartComponent.getWidth();
		final int scaledWidth = (int)(width * scale);
		final ChartView mainChartView = chartComponent.getChart();
		final View sliderView = chartComponent.getSlider();
		final View titleView = getTitleView(act, q, width);
		final View legendView = createExportChartLegend(mainChartView, width);
		final File file = getExportFile(SCREENSHOT);
		int titleAndChartHeight = titleView.getMeasuredHeight() + mainChartView.getMeasuredHeight();
		int contentHeight = legendView.getMeasuredHeight() + titleAndChartHeight;
		int scaledHeight = (int)((contentHeight + (sliderView.getVisibility() == View.VISIBLE? sliderView.getMeasuredHeight(): 0)) * scale);
		final Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
		final Canvas canvas = new Canvas(bitmap);
		final CountDownLatch lockTread = new CountDownLatch(1);
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				canvas.scale(scale, scale);
				canvas.drawColor(Color.WHITE);

				titleView.draw(canvas);
				canvas.translate(0, titleView.getMeasuredHeight());

				mainChartView.draw(canvas);
				canvas.translate(0, mainChartView.getMeasuredHeight());

				legendView.draw(canvas);

				// The slider is drawn only if it was counted in the bitmap height, so the check
				// matches the earlier size calculation.
				if (sliderView.getVisibility() == View.VISIBLE) {
					canvas.translate(0, legendView.getMeasuredHeight());
					sliderView.draw(canvas);
					canvas.translate(0, sliderView.getMeasuredHeight());

				}

				lockTread.countDown();
			}
		});
		try {
			lockTread.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		FileOutputStream os;
		try {
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			bitmap.recycle();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a detached flow layout with one label per series, each with a color square as large
	 * as the legend text size. A new row starts when the next label would take the row past
	 * max_width. For example, with a maximum of 1000 and labels of 400, 400 and 300, the third
	 * label starts row two.
	 */
	private static View createExportChartLegend(ChartView chartView, int max_width) {
		Context context = chartView.getContext();
		BaseChartEngine engine = chartView.getEngine();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The cast applies to density before multiplying, so a density of 2.625 gives 20 px of
		// padding.
		int padding = (int)chartView.getContext().getResources().getDisplayMetrics().density * 10;
		LinearLayout vertical_layout = new LinearLayout(context);
		vertical_layout.setOrientation(LinearLayout.VERTICAL);
		vertical_layout.setPadding(0, padding, 0, padding);
		LinearLayout horizontal_layout = new LinearLayout(context);
		horizontal_layout.setOrientation(LinearLayout.HORIZONTAL);
		vertical_layout.addView(horizontal_layout, params);
		List<ChartSerie> series = engine.getSeriesCollection().getSeries();
		int markerSize = context.getResources().getDimensionPixelSize(R.dimen.chart_legend_text_size);
		TextView label;
		int summ_width = 0;
		for(ChartSerie serie: series) {
			View v = TextView.inflate(context, R.layout.chart_legend_item, null);
			// The inflated root is used as the label when it is a TextView. Otherwise the label is
			// its text1 child.
			if (v instanceof TextView) {
				label = (TextView)v;
			}else {
				label = v.findViewById(android.R.id.text1);
			}
			label.setText(serie.getName());
			ColorDrawable drawable = new ColorDrawable(serie.getInt("color"));
			drawable.setBounds(0, 0, markerSize, markerSize);
			label.setCompoundDrawables(drawable, null, null, null);
			label.setCompoundDrawablePadding(10);
			// Measured unconstrained to get the label's natural width for the wrapping check.
			label.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int label_width = label.getMeasuredWidth();
			if (summ_width + label_width > max_width) {
				summ_width = 0;
				horizontal_layout = new LinearLayout(context);
				horizontal_layout.setOrientation(LinearLayout.HORIZONTAL);
				vertical_layout.addView(horizontal_layout, params);
			}
			summ_width += label_width;
			horizontal_layout.addView(v);
		}
		// Measured at the exact chart width and laid out at the origin, so the legend can be drawn
		// without being attached.
		int chart_specW = View.MeasureSpec.makeMeasureSpec(max_width, View.MeasureSpec.EXACTLY);
		int chart_specH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		vertical_layout.measure(chart_specW, chart_specH);
		vertical_layout.layout(0, 0, vertical_layout.getMeasuredWidth(), vertical_layout.getMeasuredHeight());
		return vertical_layout;
	}

}
