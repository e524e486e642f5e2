/*
 * A table cell with its view type, text, an attached object and an optional right drawable; the
 * view type and drawable can be changed after creation.
 */
package com.almeza.edstats.objects;

import android.graphics.drawable.Drawable;

public class TableCell {
    public final String text;
    public final Object linkedObject;
    public Drawable rightDrawable;
    public int viewType;

    public TableCell(int viewType, String text, Object linkedObject) {
        this(viewType, text, linkedObject, null);
    }

    public TableCell(int viewType, String text, Object linkedObject, Drawable rightDrawable) {
        this.viewType = viewType;
        this.linkedObject = linkedObject;
        this.text = text;
        this.rightDrawable = rightDrawable;
    }
}
