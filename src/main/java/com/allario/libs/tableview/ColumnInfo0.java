package com.allario.libs.tableview;

/**
 * Класс хранит ширину, минимальную ширину а также вес для отображения на экране сетки таблицы
 **/
public class ColumnInfo0<T> {
    private final String uniqueCode;
    private T cellData;
    private int minWidth;
    private int width;

    // Размеры, которые получились после измерений минимальной и максимальной ширины после всех обсчетов таблицы.
    private int measuredWidth;
    private float weight;

    /**
     * Создание класса ширины таблицы
     *
     * @param cellData   данные ячейки
     * @param uniqueCode Уникальный код ячейки
     */
    public ColumnInfo0(T cellData, String uniqueCode) {
        this.uniqueCode = uniqueCode;
        this.cellData = cellData;
    }


    public T getCellData() {
        return cellData;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public int getWidth() {
        return width;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * Holds the result of the table measurement, separate from the requested width.
     */
    void setMeasuredWidth(int measuredWidth) {
        this.measuredWidth = measuredWidth;
    }

    @Override
    public int hashCode() {
        return uniqueCode.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares uniqueCode, matching hashCode(). Both throw on a null uniqueCode.
        return o instanceof ColumnInfo0 && uniqueCode.equals(((ColumnInfo0<?>) o).uniqueCode);
    }

    public void setCellData(T cellData) {
        this.cellData = cellData;
    }

    /**
     * A fixed width clears min width and weight.
     */
    public void setWidth(int width) {
        this.width = width;
        minWidth = 0;
        weight = 0;
    }

    /**
     * The weighted form clears the fixed width, so the two setWidth forms exclude each other.
     */
    public void setWidth(int minWidth, float weight) {
        width = 0;
        this.minWidth = minWidth;
        this.weight = weight;
    }
}
