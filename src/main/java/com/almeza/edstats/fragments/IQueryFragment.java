/*
 * Lets a host pass a new CustomQuery to a query-driven fragment.
 */
package com.almeza.edstats.fragments;

import com.almeza.common.database.CustomQuery;

public interface IQueryFragment {
    void setQuery(CustomQuery query);
}
