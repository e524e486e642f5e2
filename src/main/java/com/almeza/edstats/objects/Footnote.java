/*
 * Database table and column names for footnotes; the class is never instantiated.
 */
package com.almeza.edstats.objects;

public class Footnote {
    public static final String TABLE = "Footnote";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TEXT = "footnote";

    private Footnote() {
    }
}
