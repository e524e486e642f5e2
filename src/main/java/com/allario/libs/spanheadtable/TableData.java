/*
 * Stores a table as a row-major Object grid whose row 0 holds each column's header value and whose
 * column 0 holds each row's header value. Beside the grid it keeps ordered ColumnInfo and RowInfo
 * lists and parallel lists of their unique codes, and every lookup by code goes through those code
 * lists. Any reordering of rows must therefore rebuild the code list after the grid is rearranged,
 * as sortRows does. Flat positions map to cells row by row.
 */
package com.allario.libs.spanheadtable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unused")
public class TableData<T> {
  private final List<ColumnInfo<T>> mColumnInfoList;
  private List<RowInfo<T>> mRowInfoList;
  private Object[][] mAllData;
  private final List<String> mColumnCodesArray;
  private List<String> mRowCodesArray;

  public TableData(List<ColumnInfo<T>> allColumnsInfo, List<RowInfo<T>> dataRowsInfo, int headerHeigth) {
    mColumnInfoList = new ArrayList<>(allColumnsInfo);
    mColumnCodesArray=new ArrayList<>();
    for (ColumnInfo<T> columnInfo : mColumnInfoList) {
      mColumnCodesArray.add(columnInfo.getUniqueCode());
    }
    mRowInfoList = new ArrayList<>(dataRowsInfo);
    // Adds a header row at index 0 that reuses the first column's code and takes headerHeigth as
    // its height; an empty column list makes get(0) throw.
    RowInfo<T> rowInfo = new RowInfo<>(null, allColumnsInfo.get(0).getUniqueCode());
    rowInfo.setHeight(headerHeigth);
    mRowInfoList.add(0, rowInfo);
    mAllData = (Object[][]) Array.newInstance(Object.class, new int[]{mRowInfoList.size(), mColumnInfoList.size()});
    for (int i = 0; i < mColumnInfoList.size(); i++) {
      setData(i, 0, mColumnInfoList.get(i).getCellData());
    }
    // Starts at 1 so that cell (0,0) keeps the first column's header value.
    for (int j = 1; j < mRowInfoList.size(); j++) {
      setData(0, j, mRowInfoList.get(j).getCellData());
    }
    refreshRowCodeArray();
  }

  public void sortRows(Comparator<T> comparator,int column){
    sortRows(comparator,getColumnUniqueCode(column));
  }

  public synchronized void sortRows(final Comparator<T> comparator, String sortHeaderUniqueCode) {
    if(mRowInfoList.size()<3){
      return;
    }
    // Sorts a view of the data rows in place, leaving the header out; fewer than 3 rows means at
    // most one data row, so there is nothing to sort. The comparator finds cells through
    // mRowCodesArray, which still matches the unsorted grid.
    List<RowInfo<T>> afterSortRowInfoList=mRowInfoList.subList(1,mRowInfoList.size());
    final int columnIndex=getColumnIndex(sortHeaderUniqueCode);
    Collections.sort(afterSortRowInfoList, new Comparator<RowInfo<T>>() {
      @Override
      public int compare(RowInfo<T> lhs, RowInfo<T> rhs) {
        return comparator.compare(getData(columnIndex,getRowIndex(lhs.getUniqueCode())),getData(columnIndex,getRowIndex(rhs.getUniqueCode())));
      }
    });
    // Inserting at index 0 of the view puts the header ahead of the sorted rows within it, and
    // that view becomes the row list.
    afterSortRowInfoList.add(0,mRowInfoList.get(0));
    mRowInfoList=afterSortRowInfoList;
    Object[][] newData = (Object[][]) Array.newInstance(Object.class, new int[]{mRowInfoList.size(), mColumnInfoList.size()});
    //按排序后的行顺序重新排列数据，mRowCodesArray此时仍是排序前的顺序
    for (int i = 0; i < mRowInfoList.size(); i++) {
      RowInfo<T> rowInfo=mRowInfoList.get(i);
      // Each row array moves by reference to its new slot, found by its code in the old order;
      // duplicate codes resolve to the first match.
      newData[i] = mAllData[getRowIndex(rowInfo.getUniqueCode())];
    }
    mAllData=newData;
    refreshRowCodeArray();
  }

  private void refreshRowCodeArray(){
    mRowCodesArray=new ArrayList<>();
    for (RowInfo<T> rowInfo : mRowInfoList) {
      mRowCodesArray.add(rowInfo.getUniqueCode());
    }
  }

  public int getDataCount() {
    return getColumnCount() * getRowCount();
  }

  public int getRow(int position) {
    return position / getColumnCount();
  }

  /**
   * Gives the same result as position modulo the column count: with 4 columns, position 9 is row
   * 2, rowEnd is 12, and the column is 4-(12-9)=1.
   */
  public int getColumn(int position) {
    int row = getRow(position);
    int rowEnd = (row + 1) * getColumnCount();
    return getColumnCount() - (rowEnd - position);
  }

  public int getColumnCount() {
    return mColumnInfoList.size();
  }

  public ColumnInfo<T> getColumnInfo(int column) {
    return mColumnInfoList.get(column);
  }

  public RowInfo<T> getRowInfo(int row) {
    return mRowInfoList.get(row);
  }

  /**
   * Returns the grid's own row array, so writes to it change the table.
   */
  public Object[] getRowDatas(int row) {
    return mAllData[row];
  }

  public String getColumnUniqueCode(int column) {
    return mColumnCodesArray.get(column);
  }

  public String getRowUniqueCode(int row){
    return mRowCodesArray.get(row);
  }

  public int getColumnWidth(int column) {
    return mColumnInfoList.get(column).getMeasuredWidth();
  }

    /**
     * 数据在index列上的值
     */
  @SuppressWarnings(value = "unchecked")
  public T getData(int column, int row) {
    return (T) mAllData[row][column];
  }

  @SuppressWarnings(value = "unchecked")
  public T getData(String columnUniqueCode,String rowUniqueCode){
    int column=getColumnIndex(columnUniqueCode);
    int row=getRowIndex(rowUniqueCode);
    // An unknown code resolves to -1, and because there is no check like the one in setData, the
    // array access throws.
    return (T)mAllData[row][column];
  }

  public int getRowCount() {
    return mRowInfoList.size();
  }

  public int getRowHeight(int row) {
    return mRowInfoList.get(row).getHeight();
  }

  /**
   * An unknown code resolves to -1, so the code-based setData ignores it silently; any other
   * out-of-range index throws.
   */
  public void setData(int column,int row,T t){
    if(column==-1||row==-1){
      return;
    }
    mAllData[row][column]=t;
  }

  public int getColumnIndex(String pColumnCode){
    return mColumnCodesArray.indexOf(pColumnCode);
  }

  public int getRowIndex(String pRowCode){
    return mRowCodesArray.indexOf(pRowCode);
  }

  public void setData(String pColumnCode,String pRowCode,T t){
    int column=getColumnIndex(pColumnCode);
    int row=getRowIndex(pRowCode);
    setData(column,row,t);
  }
}
