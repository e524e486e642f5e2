/*
 * A list row for a saved query, or a plain button row without a query; its identity is its id
 * alone.
 */
package com.almeza.edstats.objects;

import com.almeza.common.database.CustomQuery;

import java.util.UUID;

public class QueryListItem {
    public final String title, id;
    public final CustomQuery query;
    public String buttonText;
    public final boolean isRemovable;

    public QueryListItem(String title, String buttonText) {
        this(null, title, buttonText, false);
    }

    public QueryListItem(CustomQuery query, boolean isRemovable) {
        // query must be non-null; the title is its name at construction.
        this(query, query.getName(), null, isRemovable);
    }

    private QueryListItem(CustomQuery query, String title, String buttonText, boolean isRemovable) {
        this.title = title;
        this.buttonText = buttonText;

        this.query = query;
        if (query != null) {
            id = query.getId();
        } else {
            // Rows without a query get a random id, so two such rows never compare equal.
            id = UUID.randomUUID().toString();
        }
        this.isRemovable = isRemovable;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QueryListItem && ((QueryListItem) o).id.equals(id);
    }
}
