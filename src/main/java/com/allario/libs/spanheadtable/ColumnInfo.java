/*
 * Holds one column's header cell value and its sizing, keyed by a uniqueCode that alone decides
 * equals and hashCode, so two instances with the same code count as the same column in lists and
 * maps.
 */
package com.allario.libs.spanheadtable;

public class ColumnInfo<T>{
  private final String uniqueCode;
  private T cellData;
  private int width;
  /**
   * Layout code fills this through setMeasuredWidth, and TableData.getColumnWidth reads this
   * value, not width.
   */
  private int measuredWidth;
  private float weight;
  private int minWidth;
  public ColumnInfo(T cellData,String uniqueCode){
    this.uniqueCode=uniqueCode;
    this.cellData=cellData;
  }

  public T getCellData(){
    return cellData;
  }

   public String getUniqueCode(){
      return uniqueCode;
   }

    public int getWidth(){
      return width;
   }
   public int getMeasuredWidth(){
     return measuredWidth;
   }
   public void setMeasuredWidth(int measuredWidth){
     this.measuredWidth=measuredWidth;
   }

   @Override
   public int hashCode(){
      return uniqueCode.hashCode();
   }

   @Override
   public boolean equals(Object obj){
      // Equality compares uniqueCode. uniqueCode must be non-null or hashCode throws.
      return obj instanceof ColumnInfo&&uniqueCode.equals(((ColumnInfo<?>)obj).uniqueCode);
   }

   public void setCellData(T cellData){
     this.cellData=cellData;
   }

   /**
    * The two setters are exclusive modes: a fixed width zeroes minWidth and weight, while the
    * weighted form zeroes width, so setWidth(50, 1f) leaves width at 0.
    */
   public void setWidth(int width){
      this.width=width;
      minWidth=0;
      this.weight=0f;
   }
   public void setWidth(int minWidth,float weight){
     this.width=0;
     this.minWidth=minWidth;
     this.weight=weight;
   }

  /**
   *
   * @return <=0 is not have weight
   */
   public float getWeight(){
    return weight;
   }

  public int getMinWidth(){
    return minWidth;
  }
}
