/*
 * Downloads indicator values from a REST endpoint as JSON and inserts them into the local SQLite
 * IndicatorValue table. loadAndCache builds one LoadValuesRunnable, runs it on an executor and
 * waits up to one minute for it. The runnable fetches a year-range URL, a most-recent-value URL,
 * or both, and streams each response with a Gson JsonReader after moveToIndicatorValues has
 * skipped to the second array entered. It keeps records that pass isValid and writes all rows in
 * one transaction. Download failures are reported back through a shared AtomicBoolean, while
 * insert failures are only printed.
 */
package com.almeza.edstats.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.almeza.common.config.Config;
import com.almeza.common.database.DBHelper;
import com.almeza.edstats.App;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestApiUtils {

    /**
     * The pool is sized to the processor count, but loadAndCache submits a single task per call,
     * so only one worker thread runs.
     */
    private static final int COUNT_THREADS = Runtime.getRuntime().availableProcessors();

    /**
     * Returns false when there is no active network at all, otherwise whatever that network
     * reports as its connected state.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Blocks the caller and returns true only if the task ended within one minute and no download
     * error was flagged. Returns false on timeout or on interruption. Insert failures are caught
     * inside run and do not set the flag.
     */
    public static boolean loadAndCache(List<String> indicators, List<String> countries, int startYear, int endYear) {
        AtomicBoolean isHasError = new AtomicBoolean(false);
        ExecutorService executor = Executors.newFixedThreadPool(COUNT_THREADS);
        executor.execute(new LoadValuesRunnable(indicators, countries, startYear, endYear, isHasError));
        // shutdown lets the submitted task finish while refusing new ones, which is what lets
        // awaitTermination return true once the task is done.
        executor.shutdown();
        try {
            if (executor.awaitTermination(1, TimeUnit.MINUTES)) {
                Log.v("rom", "LOAD SUCCESSFUL");
                return !isHasError.get();
            }
            else {
                Log.e("rom", "LOAD ABORTED");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the one or two request URLs built from the arguments and the shared error flag that it
     * sets on download failure.
     */
    private static class LoadValuesRunnable implements Runnable {

        private final AtomicBoolean isHasError;
        private String dataUrl;
        private String mrvUrl;

        public LoadValuesRunnable(List<String> indicators, List<String> countries, int startYear, int endYear, AtomicBoolean isHasError) {
            String countryEntity = listToStr(countries);
            String indicatorsEntity = listToStr(indicators);
            // For example, 2000 and 2010 give "2000:2010".
            String yearEntity = startYear + ":" + endYear;
            // A start year equal to MRV_YEAR means only the most-recent-value request is made.
            // When the range starts elsewhere but ends at MRV_YEAR, both URLs are set.
            if (startYear != Config.MRV_YEAR) {
                dataUrl = String.format(Config.FORMAT_URL_VALUES, countryEntity, indicatorsEntity, Config.get().getSource(), yearEntity);
            }
            if (endYear == Config.MRV_YEAR) {
                mrvUrl = String.format(Config.FORMAT_URL_VALUES_MRV, countryEntity, indicatorsEntity, Config.get().getSource());
            }
            this.isHasError = isHasError;
        }

        /**
         * Joins the items with semicolons: ["A","B","C"] gives "A;B;C", and an empty list gives
         * "".
         */
        private String listToStr(List<String> items) {
            StringBuilder sb = new StringBuilder();
            for (String item: items) {
                if (sb.length() != 0)
                    item = ";" + item;
                sb.append(item);
            }
            return sb.toString();
        }

        @Override
        public void run() {
            List<ContentValues> values = null;
            List<ContentValues> valuesMrv = null;
            // Both downloads finish before any insert begins, so a failure in either one leaves
            // nothing from this call written.
            try {
                if (dataUrl != null) {
                    values = loadValues(dataUrl, false);
                }
                if (mrvUrl != null) {
                    valuesMrv = loadValues(mrvUrl, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isHasError.set(true);
                return;
            }
            // All rows go into one transaction, and setTransactionSuccessful is reached only if
            // every insert completes without throwing; otherwise endTransaction rolls back.
            // SQLiteDatabase.insert returns -1 for a rejected row rather than throwing, so such a
            // row does not abort the batch.
            SQLiteDatabase db = DBHelper.getDatabase();
            try {
                db.beginTransaction();
                if (values != null) {
                    for (ContentValues cv : values) {
                        db.insert("IndicatorValue", null, cv);
                    }
                }
                if (valuesMrv != null) {
                    for (ContentValues cv : valuesMrv) {
                        db.insert("IndicatorValue", null, cv);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Streams the response instead of loading it whole, and tags each record with isMrv so its
         * date is stored negated. Any exception while skipping to the values array is ignored, and
         * parsing continues from wherever the reader stopped.
         */
        private List<ContentValues> loadValues(String valuesUrl, boolean isMrv) throws Exception {
            Log.d("rom", "start load: " + valuesUrl);
            Gson gson = new Gson();
            List<ContentValues> contentValues = new ArrayList<>();
            URL url = new URL(valuesUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Reader reader = new InputStreamReader(conn.getInputStream());
            JsonReader jr = new JsonReader(reader);
            try {
                moveToIndicatorValues(jr);
            } catch (Exception e) {
            }
            // Stops at the end of the current array. Gson binds each element to
            // RestApiIndicatorValue by field name, and elements that fail isValid are dropped.
            while (jr.hasNext()) {
                RestApiIndicatorValue indicatorValue = gson.fromJson(jr, RestApiIndicatorValue.class);
                indicatorValue.isMrv = isMrv;
                if (indicatorValue.isValid())
                    contentValues.add(indicatorValue.asContentValues());
            }
            jr.close();
            return contentValues;
        }
    }

    /**
     * Consumes tokens until the second BEGIN_ARRAY has been entered, which leaves the reader on
     * the first element of that array. For [ {...}, [ {...}, ... ] ], the outer array counts as 1
     * and the nested one as 2. END_ARRAY does not decrement the count, so this counts arrays
     * entered, not depth. Reaching END_DOCUMENT first throws IllegalArgumentException. Numbers are
     * read with nextInt, which throws on non-integer numbers.
     */
    static void moveToIndicatorValues(JsonReader jr) throws Exception {
        int arraysOpened = 0;
        boolean isSkipping = true;
        while (isSkipping) {
            JsonToken token = jr.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    jr.beginArray();
                    arraysOpened++;
                    if (arraysOpened == 2) {
                        isSkipping = false;
                    }
                    break;
                case END_ARRAY:
                    jr.endArray();
                    break;
                case BEGIN_OBJECT:
                    jr.beginObject();
                    break;
                case END_OBJECT:
                    jr.endObject();
                    break;
                case NAME:
                    jr.nextName();
                    break;
                case STRING:
                    jr.nextString();
                    break;
                case NUMBER:
                    jr.nextInt();
                    break;
                case BOOLEAN:
                    jr.nextBoolean();
                    break;
                case NULL:
                    jr.nextNull();
                    break;
                case END_DOCUMENT:
                    throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Gson fills indicator, country, date, footnote and value from matching JSON keys. isMrv is
     * set afterwards by loadValues.
     */
    private static class RestApiIndicatorValue {
        RestApiIdObject indicator;
        RestApiIdObject country;
        int date;
        String footnote;
        Double value;
        boolean isMrv;

        ContentValues asContentValues() {
            ContentValues cv;
            if (!isValid())
                cv = null;
            else {
                cv = new ContentValues();
                cv.put("indicator", indicator.id);
                cv.put("country", country.id);
                // MRV rows store the year negated, for example 2015 becomes -2015, so their date
                // column differs from that of a range row for the same year.
                cv.put("date", isMrv ? date * -1 : date);
                cv.put("value", value);
                if (!TextUtils.isEmpty(footnote))
                    cv.put("footnoteId", Config.get().getFootnoteId(footnote));
            }
            return cv;
        }

        /**
         * Requires a non-null value and an un-negated date within FIRST_YEAR_IN_DB to LAST_YEAR
         * inclusive.
         */
        boolean isValid() {
            return date <= Config.LAST_YEAR && date >= Config.FIRST_YEAR_IN_DB && value != null;
        }
    }

    private static class RestApiIdObject {
        String id;
    }
}
