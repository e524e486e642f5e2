/*
 * Shared constants: a string key for passing a query and three distinct loader ids.
 */
package com.almeza.edstats;

public interface Constants {

    public static final String EXTRA_QUERY = "extra_query";

    public static final int ID_LOADER_TABLEFRAGMENT = 234;

    public static final int ID_LOADER_MAPFRAGMENT = 235;

    public static final int ID_LOADER_CHARTFRAGMENT = 236;

}
