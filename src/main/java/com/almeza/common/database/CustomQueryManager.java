/*
 * Keeps every saved query in memory, keyed by id in insertion order, and persists them as a JSON
 * array in queries.json in the app files directory. init() must run before get(). The single
 * instance loads the file and falls back to an older-format converter if reading fails. Only when
 * DBHelper has flagged a replaced database does it prune each query against the current Config and
 * rewrite the file, so DBHelper has to be initialized first for that flag to be seen. Each add,
 * and each delete that removes an entry, rewrites the whole file.
 */
package com.almeza.common.database;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.allario.chart.data.ViewType;
import java.util.Objects;
import com.almeza.common.WorldbankApplication;
import com.almeza.common.config.Config;
import com.almeza.edstats.App;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class CustomQueryManager {

    private static CustomQueryManager sInstance;

    private static final String FILE_NAME_JSON = "queries.json";
    private LinkedHashMap<String, CustomQuery> mQueriesById;

    public static void init() {
        if (sInstance == null) {
            sInstance = new CustomQueryManager();
        }
    }

    public static CustomQueryManager get() {
        Objects.requireNonNull(sInstance, "Must call init(...) before.");
        return sInstance;
    }

    private CustomQueryManager() {

        // first is true only after queries were actualized for a database update, so the pruned
        // set is written back at once.
        Pair<Boolean, LinkedHashMap<String, CustomQuery>> res = load();
        mQueriesById = res.second;
        if (res.first)
            save();
    }

    ///
    // Load queries start.
    ///
    private Pair<Boolean, LinkedHashMap<String, CustomQuery>> load() {

        LinkedHashMap<String, CustomQuery> res = new LinkedHashMap<>();
        File file = getQueriesJsonFile();

        try {

            // With no file, an empty map goes through actualizeSelections and stays empty.
            if (!file.exists())
                return new Pair<>(false, res);

            Gson gson = new Gson();
            JsonReader jr = new JsonReader(new FileReader(file));
            try {
                // Gson sets fields directly, without running the constructors, so each query keeps
                // the id stored in the file.
                CustomQuery[] queries = gson.fromJson(jr, CustomQuery[].class);
                for (CustomQuery q : queries)
                    res.put(q.getId(), q);
            } finally {
                jr.close();
            }
        } catch (Exception e) {
            // Any failure, whether an I/O or a parse error, hands the same file to the old-format
            // converter.
            res = OldQueryManagerConvertner.loadOldVersion(file);
        }

        return actualizeSelections(res);
    }

    /**
     * Actualize selections to current configuration.<br.>
     * Compare selection with current configuration and remove unsupported indicators,
     * topics, countries etc.
     *
     * @return concat value & constraints: first = do save?; second = new query collection;
     */
    private Pair<Boolean, LinkedHashMap<String, CustomQuery>> actualizeSelections(
            LinkedHashMap<String, CustomQuery> input) {

        // Without a database update, the queries are returned unchanged and no save is requested.
        if (!DBHelper.DATABASE_WAS_UPDATED) {
            return new Pair<>(false, input);
        }

        LinkedHashMap<String, CustomQuery> result = new LinkedHashMap<>();
        for (CustomQuery query : input.values()) {

            // A query that fails the check is dropped. A query that passes has already been
            // changed in place by actualizeSelection.
            if (actualizeSelection(query))
                result.put(query.getId(), query);
        }

        return new Pair<>(true, result);
    }

    /**
     * Actualize one query.
     */
    private boolean actualizeSelection(CustomQuery query) {

        Config config = Config.get();
        ViewType type = query.getViewType();
        WorldbankApplication.Origin origin = query.getOrigin();

        if (origin == WorldbankApplication.Origin.BY_COUNTRY) {
            // By-country queries are reset to the full configured set. Non-table views then drop
            // category codes, and a table query is kept even if its current indicator has gone.
            query.setIndicators(config.getCodeSet("BY_COUNTRY"));

            if (type != ViewType.TABLE) {
                // The loop walks a copy, because removing from the live list while iterating it
                // would throw ConcurrentModificationException.
                ArrayList<String> inds = new ArrayList<>(query.getIndicators());
                for (String ind : inds) {
                    if (config.isCategory(ind))
                        query.getIndicators().remove(ind);
                }
            }

            return type == ViewType.TABLE || query.getIndicators().contains(query.getCurrentIndicator());
        }

        if (origin == WorldbankApplication.Origin.BY_INDICATORS) {
            query.setIndicators(config.getCodeSet("BY_INDICATORS"));
            // Table and rank views get their countries replaced by the code set that matches the
            // sort column; see getCountiesBySorting.
            if (type == ViewType.TABLE || type == ViewType.RANK)
                query.setCountries(getCountiesBySorting(query));

            return query.getIndicators().contains(query.getCurrentIndicator());
        }

        if (origin == WorldbankApplication.Origin.BY_TOPIC) {
            // A topic query whose owner topic is no longer configured is dropped.
            if (!config.getCodeSet("TOPICS").contains(query.getOwner()))
                return false;

            query.setIndicators(config.getCodeSet(query.getOwner()));
            if (type == ViewType.TABLE || type == ViewType.RANK)
                query.setCountries(getCountiesBySorting(query));

            return query.getIndicators().contains(query.getCurrentIndicator());
        }

        // Any other origin keeps only the indicators Config still resolves, in their original
        // order.
        List<String> indicators = new ArrayList<>();
        for (String indicator : query.getIndicators()) {
            if (config.getIndicator(indicator) != null)
                indicators.add(indicator);
        }
        query.setIndicators(indicators);
        return query.getIndicators().contains(query.getCurrentIndicator());
    }

    private List<String> getCountiesBySorting(CustomQuery query) {

        String codeSetName;
        // Example: sort INCOME gives "COUNTRIES_BY_INCOME", REGION gives "COUNTRIES_BY_REGION",
        // and RANK or the default COUNTRY gives "ONLY_COUNTRIES".
        if (CustomQuery.SORT_BY_INCOME.equals(query.getSortColumnCode())) {
            codeSetName = "COUNTRIES_BY_INCOME";
        } else if (CustomQuery.SORT_BY_REGION.equals(query.getSortColumnCode())) {
            codeSetName = "COUNTRIES_BY_REGION";
        } else {
            codeSetName = "ONLY_COUNTRIES";
        }

        return Config.get().getCodeSet(codeSetName);
    }

    ///
    // Load queries end.
    ///
    private File getQueriesJsonFile() {
        return new File(App.getAppContext().getFilesDir(), FILE_NAME_JSON);
    }

    public void save() {

        Gson gson = new Gson();

        try {
            FileWriter fw = new FileWriter(getQueriesJsonFile());
            JsonWriter jw = gson.newJsonWriter(fw);

            Collection<CustomQuery> list = mQueriesById.values();
            // Written as the map's values in insertion order, which load reads back as a
            // CustomQuery array.
            gson.toJson(list, list.getClass(), jw);
            jw.flush();
            jw.close();
        } catch (Exception e) {
            // Failures are only printed, so the in-memory map stays changed even when the file was
            // not written.
            e.printStackTrace();
        }
    }

    /**
     * New query will be saved.
     */
    public void addOrUpdateQuery(CustomQuery query) {
        // A clone is stored, so later edits to the caller's object are not seen until it is added
        // again. Re-adding an existing id replaces the entry but keeps its original position in
        // the map.
        CustomQuery queryToSave = query.clone();
        mQueriesById.put(queryToSave.getId(), queryToSave);
        save();
    }

    /**
     * Deletes query and saves only if it was stored before.
     */
    public void deleteQuery(CustomQuery query) {

        // A query that was never stored causes no write.
        if (mQueriesById.remove(query.getId()) != null)
            save();
    }

    public CustomQuery getQuery(String id) {
        return mQueriesById.get(id);
    }

    public Collection<CustomQuery> getFavoriteQueries() {

        List<CustomQuery> res = new ArrayList<>();
        // Together with getExploreQueries this splits the stored queries by isFavorite, so each
        // query appears in exactly one of the two lists.
        for (CustomQuery q : mQueriesById.values())
            if (q.isFavorite())
                res.add(q);

        return res;
    }

    public Collection<CustomQuery> getExploreQueries() {

        List<CustomQuery> res = new ArrayList<>();
        for (CustomQuery q : mQueriesById.values())
            if (!q.isFavorite())
                res.add(q);

        return res;
    }

}
