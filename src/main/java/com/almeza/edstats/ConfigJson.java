/*
 * Holds the app configuration read from JSON: locations, named code lists, countries, categories,
 * predefined queries and a source number. Instances come only through Gson, because the
 * constructor is private and there are no setters. CONFIG_GSON registers a CustomQuery
 * deserializer. With it, each parsed query is marked as default, tagged with the EXPLORE origin
 * and given an id if it has none.
 */
package com.almeza.edstats;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.beans.Category;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Location;
import com.almeza.common.database.CustomQuery;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ConfigJson {

    public static final String FILE_PATH = "config.json";

    public static final Gson CONFIG_GSON = new GsonBuilder().registerTypeAdapter(CustomQuery.class, new JsonDeserializer<CustomQuery>() {
        Gson gson = new Gson();
        // The counter lives in the single adapter held by CONFIG_GSON and is never reset. The
        // first query without an id gets "1", the next gets "2", across all parses.
        int id;
        @Override
        public CustomQuery deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A separate plain Gson parses the fields; parsing with CONFIG_GSON here would call
            // this adapter again.
            CustomQuery query = gson.fromJson(json, CustomQuery.class);
            query.setDefault(true);
            if (TextUtils.isEmpty(query.getId())) {
                query.setId(String.valueOf(++id));
            }
            query.setOrigin(WorldbankApplication.Origin.EXPLORE);
            return query;
        }
    }).create();

    private Location[] locations;
    private Map<String, List<String>> codeSets;
    private Country[] countries;
    private Category[] categories;
    private List<CustomQuery> queries;
    private int source;

    private ConfigJson() {}

    public Location[] getLocations() {
        return locations;
    }

    public Map<String, List<String>> getCodeSets() {
        return codeSets;
    }

    public Country[] getCountries() {
        return countries;
    }

    public Category[] getCategories() {
        return categories;
    }

    public List<CustomQuery> getDefaultQueries() {
        return queries;
    }

    public int getSource() {
        return source;
    }

}
