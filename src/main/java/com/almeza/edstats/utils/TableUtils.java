/*
 * Turns a CustomQuery and its list of IndicatorValue results into a TableData grid of TableCell
 * objects for the span-head table. createTableData picks one builder from the query's origin, view
 * type, by-country flag and compare mode. Each builder makes row headers for countries or
 * indicators (buildCountryRows or buildIndicatorRows, which also measure row heights), a first
 * column, data columns (years, rank columns or countries) and sometimes a trailing chart column,
 * then places each value by column code and row code. Where they are used, the helpers run in a
 * fixed order: blank category rows, fill charts from each row's own cells, sort by the query's
 * sort column, then measure column widths. Measuring creates throwaway views from
 * App.getAppContext(), so that context must be ready before any builder runs.
 */
package com.almeza.edstats.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allario.libs.spanheadtable.ColumnInfo;
import com.allario.libs.spanheadtable.RowInfo;
import com.allario.libs.spanheadtable.TableData;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.CodeNameItem;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.IndicatorValue;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQuery;
import com.almeza.common.util.DIPUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.adapters.TableAdapter;
import com.almeza.edstats.objects.TableCell;
import com.almeza.edstats.objects.TableCellPolicy;
import com.almeza.edstats.views.RankBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Has no instance state; every member is static, and each build creates and returns its own
 * TableData.
 */
public class TableUtils {

    /**
     * Unique code of the first column in the country-row builders and the policy builder; the
     * builders whose rows are indicators name that column "dummy" instead.
     */
    private static final String CODE_FIRST_COLUMN = "first_column";
    /**
     * Column code of the rank bar column; its cells hold RankBarView.RankBarData, or empty cells
     * for rows without an MRV value.
     */
    private static final String RANK_BARS = "rank_bars";
    /**
     * Column code of the chart column, which addChartColumn appends after all data columns so
     * fillCharts can find it as the last column.
     */
    private static final String CHART_COLUMN_CODE = "chart_code";

    /**
     * Returns null for any origin not handled below, so callers must allow a missing table.
     */
    public static TableData<TableCell> createTableData(CustomQuery query, List<IndicatorValue> indicatorValues) {
        TableData<TableCell> tableData;
        switch (query.getOrigin()) {
            case POLICY:
                tableData = buildPolicyTableData(indicatorValues, query);
                break;
            case BY_INDICATORS:
            case BY_TOPIC:
                // Any view type other than TABLE or RANK uses the same all-columns builders as
                // EXPLORE.
                switch (query.getViewType()) {
                    case TABLE:
                        tableData = buildByIndicatorTableData(indicatorValues, query);
                        break;
                    case RANK:
                        tableData = buildByIndicatorRankTableData(indicatorValues, query);
                        break;
                    default:
                        if (query.isByCountry()) {
                            tableData = buildAQByCountryTableData(indicatorValues, query);
                        } else {
                            tableData = buildAQByIndicatorTableData(indicatorValues, query);
                        }
                }
                break;
            case BY_COUNTRY:
                if (!query.isCompareMode()) {
                    tableData = buildByCountryTableData(indicatorValues, query);
                } else {
                    tableData = buildByCountryCompareTableData(indicatorValues, query);
                }
                break;
            case EXPLORE:
                if (query.isByCountry()) {
                    tableData = buildAQByCountryTableData(indicatorValues, query);
                } else {
                    tableData = buildAQByIndicatorTableData(indicatorValues, query);
                }
                break;
            default:
                tableData = null;
        }
        return tableData;
    }

    /**
     * Build table data for By Indicators or By Topic queries
     */
    private static TableData<TableCell> buildByIndicatorTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        //Table rows - countries
        List<String> countryCategories = new ArrayList<>();
        // Collects the codes of aggregate rows so they can be blanked after the data is placed.
        List<RowInfo<TableCell>> dataRowsInfo = buildCountryRows(query, countryCategories);

        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        TableCell tableCell = new TableCell(TableAdapter.TYPE_AGREGATES, App.getAppContext().getString(R.string.table_header_countries), null, getAgregatesDrawable(query));
        ColumnInfo<TableCell> dummyColumnInfo = new ColumnInfo<>(tableCell, CODE_FIRST_COLUMN);
        dummyColumnInfo.setWidth(TableAdapter.FIRST_COLUMN_WIDTH);
        allColumnsInfo.add(dummyColumnInfo);

        List<String> years = findTimeList(indicatorValues);
        for (String year : years) {
            // The header's linked object is the year's position in the sorted time list, and its
            // icon shows whether this year is the current sort column.
            tableCell = new TableCell(TableAdapter.TYPE_HEADER_SORT, year, years.indexOf(year), getValueSortDrawable(query, year));
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, year);
            cellData.setWidth(TableAdapter.CEL_DATA_MIN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        // Added after the year columns so it is the last column, which fillCharts depends on.
        addChartColumn(allColumnsInfo);

        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, TableAdapter.HEADER_HEIGHT);

        for (IndicatorValue iv : indicatorValues) {

            // The linked IndicatorValue is read back by fillCharts and by the value comparators
            // used in sorting.
            tableCell = new TableCell(iv.isHasFootnote() ? TableAdapter.TYPE_DATA_F : TableAdapter.TYPE_DATA,
                    iv.getValueAsString(), iv);

            String timeCode = String.valueOf(iv.getDate());
            String countryCode = iv.getCountry2Code();

            // setData takes the column code first and the row code second, here the year and the
            // country.
            tableData.setData(timeCode, countryCode, tableCell);
        }

        // Blanking must come before fillCharts: it puts non-null cells in the chart column of
        // category rows, so fillCharts skips them instead of reading their null linked objects as
        // IndicatorValue.
        fillEmptyForCategories(countryCategories, tableData);
        fillCharts(tableData);

        sortTableDataIfNeed(query, tableData);

        measureColumnsWidth(tableData);

        return tableData;
    }

    /**
     * Build table data for all columns data queries or Explore
     */
    private static TableData<TableCell> buildAQByIndicatorTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        //Table rows - countries
        List<RowInfo<TableCell>> dataRowsInfo = buildCountryRows(query, null);

        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        TableCell tableCell = new TableCell(TableAdapter.TYPE_FIRST_COLUMN, App.getAppContext().getString(R.string.table_header_countries), null);
        ColumnInfo<TableCell> dummyColumnInfo = new ColumnInfo<>(tableCell, CODE_FIRST_COLUMN);
        dummyColumnInfo.setWidth(TableAdapter.FIRST_COLUMN_WIDTH);
        allColumnsInfo.add(dummyColumnInfo);

        for (String year : findTimeList(indicatorValues)) {
            tableCell = new TableCell(TableAdapter.TYPE_HEADER, year, null);
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, year);
            cellData.setWidth(TableAdapter.CEL_DATA_MIN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, TableAdapter.HEADER_HEIGHT);

        for (IndicatorValue iv : indicatorValues) {

            // A footnote takes precedence over MRV when choosing the cell's view type.
            int dataViewType = iv.isHasFootnote() ? TableAdapter.TYPE_DATA_F : iv.isMrv() ? TableAdapter.TYPE_DATA_MRV : TableAdapter.TYPE_DATA;

            tableCell = new TableCell(dataViewType, iv.getValueAsString(), iv);

            String timeCode = String.valueOf(iv.getDate());
            String countryCode = iv.getCountry2Code();

            tableData.setData(timeCode, countryCode, tableCell);

            if (iv.isMrv()) {
                // An MRV value shows in two places, its own year column and the "MRV" column that
                // findTimeList adds, and both places share one TableCell instance.
                tableData.setData("MRV", countryCode, tableCell);
            }
        }

        measureColumnsWidth(tableData);

        return tableData;
    }

    /**
     * Builds a rank table: for each country it shows its MRV value, that value's year, its rank
     * among all MRV values, a bar scaled to the overall range, and a sparkline over the whole year
     * span.
     */
    private static TableData<TableCell> buildByIndicatorRankTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        List<String> countryCategories = new ArrayList<>();
        List<RowInfo<TableCell>> dataRowsInfo = buildCountryRows(query, countryCategories);

        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        TableCell tableCell = new TableCell(TableAdapter.TYPE_AGREGATES, App.getAppContext().getString(R.string.table_header_countries), null, getAgregatesDrawable(query));
        ColumnInfo<TableCell> cell = new ColumnInfo<>(tableCell, CODE_FIRST_COLUMN);
        cell.setWidth(TableAdapter.FIRST_COLUMN_WIDTH, 2);
        allColumnsInfo.add(cell);

        // These codes also serve as sort column codes; sortTableDataIfNeed uses integer
        // comparators for RANK and RANK_Y.
        String[] rankColumns = new String[]{"RANK", "RANK_V", "RANK_Y"};
        String[] rankColumnsNames = new String[]{App.getAppContext().getString(R.string.rank), App.getAppContext().getString(R.string.value), App.getAppContext().getString(R.string.year)};
        for (int i = 0; i < rankColumns.length; i++) {
            String rc = rankColumns[i];
            // The header's linked object is the column code itself.
            tableCell = new TableCell(TableAdapter.TYPE_HEADER_SORT, rankColumnsNames[i] + " ", rc, getValueSortDrawable(query, rc));
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, rc);
            cellData.setWidth(TableAdapter.CEL_DATA_MIN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        addRankBarColumn(allColumnsInfo);

        addChartColumn(allColumnsInfo);

        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, TableAdapter.HEADER_HEIGHT);

        fillEmptyForCategories(countryCategories, tableData);


        // If either year bound is missing, the span runs from the first non-MRV date to the date
        // of the last list element, so the fallback expects values in ascending date order.
        int minYear = query.getStartYear();
        int maxYear = query.getEndYear();
        if (minYear == 0 || maxYear == 0) {
            minYear = getFirstNotMrvYear(indicatorValues);
            maxYear = indicatorValues.get(indicatorValues.size() - 1).getDate();
        }

        // For example, 2000 to 2010 gives 11 slots, and a value dated 2004 goes to index 4.
        int lenght = maxYear - minYear + 1;

        // One array per non-category country; years with no value keep a null slot.
        HashMap<String, Float[]> dataForCharts = new HashMap<>();
        for (RowInfo<TableCell> rowInfo : dataRowsInfo) {
            String countryCode = rowInfo.getUniqueCode();
            if (!countryCategories.contains(countryCode)) {
                dataForCharts.put(countryCode, new Float[lenght]);
            }
        }

        List<IndicatorValue> forRankPosition = new ArrayList<>();
        // Both bounds start at 0, so 0 always lies inside the bar range: values 3 to 7 give [0,
        // 7], and values -2 to 5 give [-2, 5].
        double minRankValue = 0, maxRankValue = 0;
        // shared by all rank bar cells, filled once all values are known
        double[] valuesMinMax = new double[2];
        for (IndicatorValue iv : indicatorValues) {
            String countryCode = iv.getCountry2Code();
            Float[] collectedValues = dataForCharts.get(countryCode);
            // Every value's country must be a non-category row and its date must fall within the
            // span, or the lookup or the index fails.
            collectedValues[iv.getDate() - minYear] = (float) iv.getValue();

            // Only MRV values feed the rank, value, bar and year columns; all values feed the
            // charts.
            if (iv.isMrv()) {
                forRankPosition.add(iv);

                int dataViewType = iv.isHasFootnote() ? TableAdapter.TYPE_DATA_F : TableAdapter.TYPE_DATA;
                tableCell = new TableCell(dataViewType, iv.getValueAsString(), iv);
                tableData.setData("RANK_V", countryCode, tableCell);

                minRankValue = Math.min(minRankValue, iv.getValue());
                maxRankValue = Math.max(maxRankValue, iv.getValue());

                // Each RankBarData receives the same array object, so writing min and max into it
                // after the loop reaches every bar at once.
                tableCell = new TableCell(TableAdapter.TYPE_RANK_BAR, null, new RankBarView.RankBarData(valuesMinMax, iv.getValue()));
                tableData.setData(RANK_BARS, countryCode, tableCell);

                // The linked Integer year lets the INTEGER comparators sort this column.
                tableCell = new TableCell(TableAdapter.TYPE_DATA, String.valueOf(iv.getDate()), iv.getDate());
                tableData.setData("RANK_Y", countryCode, tableCell);
            }
        }

        valuesMinMax[0] = minRankValue;
        valuesMinMax[1] = maxRankValue;

        // Ranks run from 1 by descending value, and each value gets its own number even when
        // values tie: values 9, 5 and 5 get ranks 1, 2 and 3.
        Collections.sort(forRankPosition, TableComparator.INDICATOR_VALUES_DESC);
        int rankPosition = 0;
        for (IndicatorValue iv : forRankPosition) {
            rankPosition++;
            tableCell = new TableCell(TableAdapter.TYPE_DATA, String.valueOf(rankPosition), rankPosition);
            tableData.setData("RANK", iv.getCountry2Code(), tableCell);
        }

        // The second pass runs after all values are collected, so each chart sees the country's
        // complete series.
        for (RowInfo<TableCell> rowInfo : dataRowsInfo) {
            String countryCode = rowInfo.getUniqueCode();
            if (!countryCategories.contains(countryCode)) {
                Float[] values = dataForCharts.get(countryCode);
                List<Float[]> chartData = new ArrayList<>(1);
                chartData.add(values);
                tableCell = new TableCell(TableAdapter.TYPE_CHART, null, chartData);
                tableData.setData(CHART_COLUMN_CODE, countryCode, tableCell);

                //rows without an MRV value get an empty rank bar cell
                TableCell rankCell = tableData.getData(tableData.getColumnIndex(RANK_BARS), tableData.getRowIndex(countryCode));
                if (rankCell == null) {
                    tableCell = new TableCell(TableAdapter.TYPE_EMPTY, null, null);
                    tableData.setData(RANK_BARS, countryCode, tableCell);
                }
            }
        }

        // Sorting comes last so the rank numbers describe value order, not the final row order.
        sortTableDataIfNeed(query, tableData);

        return tableData;
    }

    /**
     * Sorts rows only when the query's sort column exists in this table and holds data, choosing
     * the comparator by column type.
     */
    private static void sortTableDataIfNeed(CustomQuery query, TableData<TableCell> tableData) {
        String columnCodeForSort = query.getSortColumnCode();
        //sort column is not in this table
        if (tableData.getColumnIndex(columnCodeForSort) == -1) {
            return;
        }

        // These codes sort by the first column's header. Their icon comes from
        // getAgregatesDrawable, and the rows are not reordered here.
        if (columnCodeForSort.equals("COUNTRY")
                || columnCodeForSort.equals("REGION")
                || columnCodeForSort.equals("INCOME"))
            return;

        Comparator<TableCell> comparator;

        // RANK and RANK_Y cells link Integers, while other data columns link IndicatorValues, so
        // each kind needs its own comparator family.
        if (columnCodeForSort.equals("RANK_Y") || columnCodeForSort.equals("RANK")) {
            comparator = query.isSortAsc() ? TableComparator.INTEGER_ASC : TableComparator.INTEGER_DESC;
        } else {
            comparator = query.isSortAsc() ? TableComparator.VALUES_ASC : TableComparator.VALUES_DESC;
        }

        TableUtils.sortTableData(columnCodeForSort, comparator, tableData);
    }

    /**
     * The header cell is empty, and the builder sets each data cell of this column.
     */
    private static void addRankBarColumn(List<ColumnInfo<TableCell>> allColumnsInfo) {
        TableCell tableCell = new TableCell(TableAdapter.TYPE_EMPTY, null, null);
        ColumnInfo<TableCell> cell = new ColumnInfo<>(tableCell, RANK_BARS);
        cell.setWidth(TableAdapter.FIRST_COLUMN_WIDTH, 3);
        allColumnsInfo.add(cell);
    }

    /**
     * Returns sort_1 for an ascending sort on this column, sort_2 for a descending sort, and
     * sort_empty when another column is the sort column.
     */
    public static Drawable getValueSortDrawable(CustomQuery query, String columnCode) {
        int drawableId = R.drawable.sort_empty;
        String sortColumnCode = query.getSortColumnCode();
        if (columnCode.equals(sortColumnCode)) {
            if (query.isSortAsc()) {
                drawableId = R.drawable.sort_1;
            } else {
                drawableId = R.drawable.sort_2;
            }
        }
        return ContextCompat.getDrawable(App.getAppContext(), drawableId);
    }

    /**
     * Picks the first column's icon from the sort code: COUNTRY, INCOME and REGION each have their
     * own icon, and any data column gives sort_3. A switch on a null String throws
     * NullPointerException, so the query must carry a sort code.
     */
    private static Drawable getAgregatesDrawable(CustomQuery query) {
        int drawableId;
        switch (query.getSortColumnCode()) {
            default:
                drawableId = R.drawable.sort_3;
                break;
            case "COUNTRY":
                drawableId = R.drawable.sort_4;
                break;
            case "INCOME":
                drawableId = R.drawable.sort_5;
                break;
            case "REGION":
                drawableId = R.drawable.sort_6;
                break;
        }
        return ContextCompat.getDrawable(App.getAppContext(), drawableId);
    }

    /**
     * build rows info with cell data and total height
     *
     * @param countryCategories - in case of differ countries and agregates
     */
    private static List<RowInfo<TableCell>> buildCountryRows(CustomQuery query, List<String> countryCategories) {
        //Table rows - countries
        List<RowInfo<TableCell>> dataRowsInfo = new ArrayList<>();
        // Builds one row per query country, keyed by its ISO code, with categories shown as
        // TYPE_CATEGORY rows.
        boolean isCategory;
        for (String countryIso : query.getCountries()) {
            Country country = Country.get(countryIso);

            // Non-country entries count as categories except under EXPLORE, where every row,
            // aggregates included, is a plain clickable row.
            isCategory = country.getCountryType() != Country.CountryTypes.COUNTRY && query.getOrigin() != WorldbankApplication.Origin.EXPLORE;
            // A null list only stops collection; the row still gets the category view type.
            if (isCategory && countryCategories != null) {
                countryCategories.add(countryIso);
            }

            int viewType = isCategory ? TableAdapter.TYPE_CATEGORY : TableAdapter.TYPE_FIRST_COLUMN_CLICKABLE;
            TableCell tableCell = new TableCell(viewType, country.getName(), country);
            RowInfo<TableCell> countryRowInfo = new RowInfo<>(tableCell, countryIso);
            dataRowsInfo.add(countryRowInfo);
        }
        // Row heights are set once here, from the header text wrapped at the first column's width.
        measureRows(dataRowsInfo);
        return dataRowsInfo;
    }

    /**
     * Compares two countries: rows are indicators, two columns hold each country's MRV value, and
     * a chart cell carries both countries' series.
     */
    private static TableData<TableCell> buildByCountryCompareTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        List<String> categoryCodes = new ArrayList<>();
        List<RowInfo<TableCell>> dataRowsInfo = buildIndicatorRows(query, categoryCodes);

        TableCell tableCell = new TableCell(TableAdapter.TYPE_FIRST_COLUMN, App.getAppContext().getString(R.string.compare_first_column), null);
        ColumnInfo<TableCell> dummyColumnInfo = new ColumnInfo<>(tableCell, "dummy");
        dummyColumnInfo.setWidth(TableAdapter.FIRST_COLUMN_WIDTH);
        allColumnsInfo.add(dummyColumnInfo);

        Country country1 = Country.get(query.getCurrentCountry());
        Country country2 = Country.get(query.getCompareCountryCode());

        for (Country c : new Country[]{country1, country2}) {
            tableCell = new TableCell(TableAdapter.TYPE_HEADER_CLICKABLE, c.getName(), c);
            // Values find their column through getCountry2Code, so each country's code2iso must
            // equal the code its values carry.
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, c.getCode2iso());
            cellData.setWidth(TableAdapter.FIRST_COLUMN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        addChartColumn(allColumnsInfo);

        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, TableAdapter.HEADER_HEIGHT);

        fillEmptyForCategories(categoryCodes, tableData);

        // Uses the same year-span fallback as the rank builder, with the same expectation of
        // ascending date order.
        int minYear = query.getStartYear();
        int maxYear = query.getEndYear();
        if (minYear == 0 || maxYear == 0) {
            minYear = getFirstNotMrvYear(indicatorValues);
            maxYear = indicatorValues.get(indicatorValues.size() - 1).getDate();
        }

        int lenght = maxYear - minYear + 1;

        // Pair compares both members in equals and hashCode, so a freshly created Pair with the
        // same codes finds the stored array.
        HashMap<Pair<String, String>, Float[]> dataForCharts = new HashMap<>();
        for (RowInfo<TableCell> rowInfo : dataRowsInfo) {
            String indicatorCode = rowInfo.getUniqueCode();
            if (!categoryCodes.contains(indicatorCode)) {
                dataForCharts.put(Pair.create(indicatorCode, country1.getCode2iso()), new Float[lenght]);
                dataForCharts.put(Pair.create(indicatorCode, country2.getCode2iso()), new Float[lenght]);
            }
        }

        for (IndicatorValue iv : indicatorValues) {

            String indicatorCode = iv.getIndicatorCode();
            String countryCode = iv.getCountry2Code();

            Float[] collectedValues = dataForCharts.get(Pair.create(indicatorCode, countryCode));
            collectedValues[iv.getDate() - minYear] = (float) iv.getValue();

            // Only MRV values are shown as numbers; earlier years appear only in the charts.
            if (iv.isMrv()) {
                tableCell = new TableCell(TableAdapter.TYPE_DATA_MRV, iv.getValueAsString(), iv);
                tableData.setData(countryCode, indicatorCode, tableCell);
            }
        }

        for (RowInfo<TableCell> rowInfo : dataRowsInfo) {
            String indicatorCode = rowInfo.getUniqueCode();
            if (!categoryCodes.contains(indicatorCode)) {
                Float[] values1 = dataForCharts.get(Pair.create(indicatorCode, country1.getCode2iso()));
                Float[] values2 = dataForCharts.get(Pair.create(indicatorCode, country2.getCode2iso()));
                // The chart gets two series, with the current country first and the compared
                // country second.
                tableCell = new TableCell(TableAdapter.TYPE_CHART, null, Arrays.asList(values1, values2));
                tableData.setData(CHART_COLUMN_CODE, indicatorCode, tableCell);
            }
        }

        return tableData;
    }

    /**
     * Build table data for ByCountry queries
     */
    private static TableData<TableCell> buildByCountryTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        //Table rows - Indicator names
        List<String> categoryCodes = new ArrayList<>();
        // Rows are indicators; codes of category rows are collected so those rows can be blanked
        // later.
        List<RowInfo<TableCell>> dataRowsInfo = buildIndicatorRows(query, categoryCodes);

        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        Country country = Country.get(query.getCurrentCountry());
        // The first column's header shows the current country and is clickable.
        TableCell tableCell = new TableCell(TableAdapter.TYPE_FIRST_COLUMN_CLICKABLE, country.getName(), country);
        ColumnInfo<TableCell> dummyColumnInfo = new ColumnInfo<>(tableCell, "dummy");
        dummyColumnInfo.setWidth(TableAdapter.FIRST_COLUMN_WIDTH);
        allColumnsInfo.add(dummyColumnInfo);

        for (String year : findTimeList(indicatorValues)) {
            tableCell = new TableCell(TableAdapter.TYPE_HEADER, year, null);
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, year);
            cellData.setWidth(TableAdapter.CEL_DATA_MIN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        addChartColumn(allColumnsInfo);

        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, TableAdapter.HEADER_HEIGHT);

        for (IndicatorValue iv : indicatorValues) {

            tableCell = new TableCell(iv.isHasFootnote() ? TableAdapter.TYPE_DATA_F : TableAdapter.TYPE_DATA,
                    iv.getValueAsString(), iv);

            String timeCode = String.valueOf(iv.getDate());
            String indicatorCode = iv.getIndicatorCode();

            // The year string is the column code and the indicator code is the row code.
            tableData.setData(timeCode, indicatorCode, tableCell);
        }

        // Same order as the by-indicator builder: blanking category rows first makes fillCharts
        // skip them.
        fillEmptyForCategories(categoryCodes, tableData);
        fillCharts(tableData);
        measureColumnsWidth(tableData);

        return tableData;
    }

    /**
     * Widens each data column to fit its longest text, measured with a TYPE_DATA view; column 0
     * keeps the width its builder set.
     */
    private static void measureColumnsWidth(TableData<TableCell> tableData) {
        FrameLayout tempView = new FrameLayout(App.getAppContext());
        // A single TYPE_DATA view measures every column, so header text and other cell styles are
        // not taken into account.
        View measureView = TableAdapter.createView(App.getAppContext(), tempView, TableAdapter.TYPE_DATA);
        if (measureView instanceof TextView) {
            TextView textView = (TextView) measureView;
            // Unspecified specs let the TextView report its natural single-pass width.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            for (int i = 1; i < tableData.getColumnCount(); ++i) {
                ColumnInfo<TableCell> columnInfo = tableData.getColumnInfo(i);
                String theLongestString = null;
                for (int j = 0; j < tableData.getRowCount(); ++j) {
                    TableCell tableCell = tableData.getData(i, j);
                    if (tableCell != null && tableCell.text != null) {
                        // "Longest" means the most characters, not the widest pixels, so with
                        // equal lengths the first string found is the one measured.
                        if (theLongestString == null || theLongestString.length() < tableCell.text.length()) {
                            theLongestString = tableCell.text;
                        }
                    }
                }
                if (theLongestString != null) {
                    textView.setText(theLongestString);
                    tempView.removeAllViews();
                    tempView.addView(textView);
                    tempView.measure(w, h);
                    // The width becomes the larger of CEL_DATA_MIN_WIDTH and the measured text
                    // width plus DIP_2, so short columns never drop below the minimum.
                    columnInfo.setWidth(Math.max(TableAdapter.CEL_DATA_MIN_WIDTH, textView.getMeasuredWidth() + DIPUtils.DIP_2), 1);
                }
            }
        }
    }


    /**
     * All-columns table with indicators as rows for the current country; it has no chart column
     * and no blanking of categories.
     */
    private static TableData<TableCell> buildAQByCountryTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        //Table rows - Indicator names
        List<RowInfo<TableCell>> dataRowsInfo = buildIndicatorRows(query, null);

        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        Country country = Country.get(query.getCurrentCountry());
        TableCell tableCell = new TableCell(TableAdapter.TYPE_FIRST_COLUMN_CLICKABLE, country.getName(), country);
        ColumnInfo<TableCell> dummyColumnInfo = new ColumnInfo<>(tableCell, "dummy");
        dummyColumnInfo.setWidth(TableAdapter.FIRST_COLUMN_WIDTH);
        allColumnsInfo.add(dummyColumnInfo);

        for (String year : findTimeList(indicatorValues)) {
            tableCell = new TableCell(TableAdapter.TYPE_HEADER, year, null);
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, year);
            cellData.setWidth(TableAdapter.CEL_DATA_MIN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, TableAdapter.HEADER_HEIGHT);

        for (IndicatorValue iv : indicatorValues) {

            // A footnote takes precedence over MRV in choosing the view type.
            int dataViewType = iv.isHasFootnote() ? TableAdapter.TYPE_DATA_F : iv.isMrv() ? TableAdapter.TYPE_DATA_MRV : TableAdapter.TYPE_DATA;
            tableCell = new TableCell(dataViewType, iv.getValueAsString(), iv);

            String timeCode = String.valueOf(iv.getDate());
            String indicatorCode = iv.getIndicatorCode();

            tableData.setData(timeCode, indicatorCode, tableCell);

            if (iv.isMrv()) {
                // The MRV cell is also placed in the "MRV" column, and both places share one
                // instance.
                tableData.setData("MRV", indicatorCode, tableCell);
            }
        }

        measureColumnsWidth(tableData);

        return tableData;
    }

    /**
     * Collects the distinct column codes: "MRV" for any MRV value and the year for the rest. For
     * example, 2010, MRV and 2005 give ["2005", "2010", "MRV"].
     */
    private static List<String> findTimeList(List<IndicatorValue> indicatorValues) {
        Set<String> timesSet = new HashSet<>();
        for (IndicatorValue iv : indicatorValues) {
            timesSet.add(String.valueOf(iv.isMrv() ? "MRV" : iv.getDate()));
        }
        List<String> result = new ArrayList<>(timesSet);
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // "MRV" always sorts last. Years are compared as strings, which matches numeric
                // order for four-digit years ("1999" comes before "2005").
                return lhs.equals("MRV") ? 1 : rhs.equals("MRV") ? -1 : lhs.compareTo(rhs);
            }
        });
        return result;
    }

    /**
     * Policy table: rows are indicators, columns are countries, and each cell holds every year's
     * value for that indicator and country, from the first data year to the query's end year.
     */
    private static TableData<TableCell> buildPolicyTableData(List<IndicatorValue> indicatorValues, CustomQuery query) {
        //Table rows - Indicator names
        List<RowInfo<TableCell>> dataRowsInfo = buildIndicatorRows(query, null);

        List<ColumnInfo<TableCell>> allColumnsInfo = new ArrayList<>();

        // The first column's header is left empty.
        TableCell tableCell = new TableCell(TableAdapter.TYPE_EMPTY, null, null);
        ColumnInfo<TableCell> cell = new ColumnInfo<>(tableCell, CODE_FIRST_COLUMN);
        cell.setWidth(TableAdapter.FIRST_COLUMN_WIDTH);
        allColumnsInfo.add(cell);

        for (String cc : query.getCountries()) {
            Country c = Country.get(cc);
            tableCell = new TableCell(TableAdapter.TYPE_HEADER_POLICY, c.getName(), c);
            ColumnInfo<TableCell> cellData = new ColumnInfo<>(tableCell, cc);
            cellData.setWidth(TableAdapter.CEL_DATA_MIN_WIDTH, 1);
            allColumnsInfo.add(cellData);
        }

        // The start comes from the data and the end comes from the query, so the cell size depends
        // on both.
        int minYear = getFirstNotMrvYear(indicatorValues);

        int maxYear = query.getEndYear();

        // Policy headers are one and a half times the normal height, truncated to an int.
        TableData<TableCell> tableData = new TableData<>(allColumnsInfo, dataRowsInfo, (int) (TableAdapter.HEADER_HEIGHT * 1.5));

        // One cursor object is handed to every policy cell, so moving it shifts the shown year in
        // all cells together.
        AtomicInteger valuePosCursor = new AtomicInteger(minYear);

        // For example, 2000 to 2010 gives each cell 11 slots.
        int countValuesInCell = maxYear - minYear + 1;
        // Indices start at 1, so row 0 and column 0 get no policy cells.
        for (int i = 1; i < tableData.getRowCount(); ++i) {
            Object[] row = tableData.getRowDatas(i);
            for (int j = 1; j < row.length; ++j) {
                row[j] = new TableCellPolicy(valuePosCursor, new IndicatorValue[countValuesInCell], minYear);
            }
        }

        for (IndicatorValue iv : indicatorValues) {

            String countryCode = iv.getCountry2Code();
            String indicatorCode = iv.getIndicatorCode();
            // The cast relies on the loop above having put a TableCellPolicy in every cell at
            // index 1 or above.
            TableCellPolicy tableCellPolicy = (TableCellPolicy) tableData.getData(countryCode, indicatorCode);
            if (iv.isMrv()) {
                // MRV values are stored under Config.MRV_YEAR instead of their own date.
                tableCellPolicy.setValue(iv, Config.MRV_YEAR);
            } else {
                tableCellPolicy.setValue(iv, iv.getDate());
            }
        }
        return tableData;
    }

    /**
     * Returns the date of the first non-MRV value in list order, or 0 when the list is empty or
     * holds only MRV values.
     */
    private static int getFirstNotMrvYear(List<IndicatorValue> indicatorValues) {
        int date = 0;
        for (IndicatorValue iv : indicatorValues) {
            if (!iv.isMrv()) {
                date = iv.getDate();
                break;
            }
        }
        return date;
    }

    /**
     * The column is half the first column's width and has an empty header.
     */
    private static void addChartColumn(List<ColumnInfo<TableCell>> allColumnsInfo) {
        TableCell tableCell = new TableCell(TableAdapter.TYPE_EMPTY, null, null);
        ColumnInfo<TableCell> cell = new ColumnInfo<>(tableCell, CHART_COLUMN_CODE);
        cell.setWidth(TableAdapter.FIRST_COLUMN_WIDTH / 2);
        allColumnsInfo.add(cell);
    }

    /**
     * Gives every row that has no chart cell yet a single series made from its data cells in
     * column order.
     */
    private static void fillCharts(TableData<TableCell> tableData) {
        int chartColumnIndex = tableData.getColumnCount() - 1;
        for (int i = 1; i < tableData.getRowCount(); ++i) {
            TableCell tableCell = tableData.getData(chartColumnIndex, i);
            if (tableCell == null) {
                // The first column and the chart column are excluded: with 7 columns (first, 5
                // years, chart), the series has 5 slots, and years without a cell stay null.
                Float[] values = new Float[tableData.getColumnCount() - 2];
                for (int j = 0; j < values.length; ++j) {
                    TableCell cell = tableData.getData(j + 1, i);
                    if (cell != null) {
                        // Data cells in these builders link IndicatorValues, so the cast holds for
                        // any non-null cell in a row that reached this point.
                        IndicatorValue iv = (IndicatorValue) cell.linkedObject;
                        values[j] = (float) iv.getValue();
                    }
                }
                //Chart use List<Float[]> as object
                List<Float[]> chartData = new ArrayList<>(1);
                chartData.add(values);
                tableCell = new TableCell(TableAdapter.TYPE_CHART, null, chartData);
                tableData.setData(chartColumnIndex, i, tableCell);
            }
        }
    }

    /**
     * build rows info with cell data and total height
     *
     * @param categoryCodes - collects the codes of category rows, may be null
     */
    private static List<RowInfo<TableCell>> buildIndicatorRows(CustomQuery query, List<String> categoryCodes) {
        // Unknown codes are logged and skipped, so there can be fewer rows than query indicators.
        List<RowInfo<TableCell>> dataRowsInfo = new ArrayList<>();
        CodeNameItem ind;
        boolean isCategory;
        for (String indCode : query.getIndicators()) {
            ind = Config.get().getIndicatorOrCategory(indCode);

            if (ind == null) {
                Log.e("rom", "ind==null: " + indCode);
                continue;
            }

            int viewType;
            if (query.getOrigin() == WorldbankApplication.Origin.POLICY) {
                // Under POLICY, codes containing ".LVL" become clickable first-column rows and the
                // rest become clickable categories. No category codes are collected in that case,
                // because policy tables are never blanked.
                viewType = indCode.contains(".LVL") ? TableAdapter.TYPE_FIRST_COLUMN_CLICKABLE : TableAdapter.TYPE_CATEGORY_CLICKABLE;
            } else {
                isCategory = Config.get().isCategory(indCode);
                if (isCategory && categoryCodes != null) {
                    categoryCodes.add(indCode);
                }
                viewType = isCategory ? TableAdapter.TYPE_CATEGORY : TableAdapter.TYPE_FIRST_COLUMN_CLICKABLE;
            }

            TableCell tableCell = new TableCell(viewType, ind.getName(), ind);
            RowInfo<TableCell> indicatorRowInfo = new RowInfo<>(tableCell, indCode);
            dataRowsInfo.add(indicatorRowInfo);
        }
        measureRows(dataRowsInfo);
        return dataRowsInfo;
    }

    private static void measureRows(List<RowInfo<TableCell>> dataRowsInfo) {
        FrameLayout tempView = new FrameLayout(App.getAppContext());
        SparseArrayCompat<View> measureViews = new SparseArrayCompat<>();
        // An exact width equal to the first column's width makes long names wrap, so the measured
        // height grows with the text.
        int w = View.MeasureSpec.makeMeasureSpec(TableAdapter.FIRST_COLUMN_WIDTH, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (RowInfo<TableCell> rowInfo : dataRowsInfo) {
            int viewType = rowInfo.getCellData().viewType;
            // One view is created per view type and reused for every row of that type.
            View measureView = measureViews.get(viewType);
            if (measureView == null) {
                measureView = TableAdapter.createView(tempView.getContext(), tempView, viewType);
                measureViews.put(viewType, measureView);
            }
            if (measureView instanceof TextView) {
                TextView textView = (TextView) measureView;
                tempView.removeAllViews();
                tempView.addView(textView);
                textView.setText(rowInfo.getCellData().text);
                measureView.measure(w, h);
                // A row is never shorter than HEADER_HEIGHT, and non-TextView types get exactly
                // that height.
                rowInfo.setHeight(Math.max(TableAdapter.HEADER_HEIGHT, measureView.getMeasuredHeight()));
            } else {
                rowInfo.setHeight(TableAdapter.HEADER_HEIGHT);
            }
        }
    }

    /**
     * Puts one shared empty cell in every column but the first of each category row; its non-null
     * value later keeps fillCharts away from those rows.
     */
    private static void fillEmptyForCategories(List<String> categoryCodes, TableData<TableCell> tableData) {
        TableCell cell = new TableCell(TableAdapter.TYPE_EMPTY, null, null);
        for (String code : categoryCodes) {
            int index = tableData.getRowIndex(code);
            for (int j = 1; j < tableData.getColumnCount(); ++j) {
                tableData.setData(j, index, cell);
            }
        }
    }

    /**
     * Set sort icons for all column headers, the first column gets the aggregates icon
     */
    public static void updateSortIcons(TableData<TableCell> tableData, CustomQuery query) {
        // Refreshes header icons in place after the sort changes, without rebuilding the table.
        for (int i = 0; i < tableData.getColumnCount(); ++i) {
            TableCell cellData = tableData.getColumnInfo(i).getCellData();
            if (i == 0) {
                cellData.rightDrawable = getAgregatesDrawable(query);
            } else {
                cellData.rightDrawable = getValueSortDrawable(query, tableData.getColumnUniqueCode(i));
            }
        }
    }

    /**
     * Reorders rows by the cells in the given column and logs the elapsed time in milliseconds.
     */
    public static void sortTableData(String columnCode, Comparator<TableCell> comparator, TableData<TableCell> tableData) {
        long start = SystemClock.elapsedRealtime();
        tableData.sortRows(comparator, columnCode);
        Log.v("rom", "sort time=" + (SystemClock.elapsedRealtime() - start));
    }

    /**
     * setBackground exists only from JELLY_BEAN on, so older devices use the deprecated
     * setBackgroundDrawable.
     */
    public static void setBackground(View v, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            v.setBackgroundDrawable(drawable);
        } else {
            v.setBackground(drawable);
        }
    }


}
