/*
 * Holds one row's header cell value and its height, keyed by uniqueCode for equality and hashing
 * in the same way as ColumnInfo; TableData finds rows by these codes and reads height through
 * getRowHeight.
 */
package com.allario.libs.spanheadtable;

public class RowInfo<T>{
  private final String uniqueCode;
  private T cellData;
  private int height;
  public RowInfo(T cellData,String uniqueCode){
    this.cellData=cellData;
    this.uniqueCode=uniqueCode;
  }

  public T getCellData(){
    return cellData;
  }

  public int getHeight(){
    return height;
  }

  public String getUniqueCode(){
    return uniqueCode;
  }

  @Override
  public boolean equals(Object obj){
    // Equal when uniqueCodes match. A null uniqueCode makes hashCode throw.
    return obj instanceof RowInfo&&uniqueCode.equals(((RowInfo<?>)obj).uniqueCode);
  }

  @Override
  public int hashCode(){
    return uniqueCode.hashCode();
  }

  public void setCellData(T cellData){
    this.cellData=cellData;
  }
  public void setHeight(int height){
    this.height=height;
  }
}
