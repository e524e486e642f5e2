/*
 * Application subclass that, in onCreate, stores the app context, loads the two typefaces, sets
 * the Calligraphy default font and applies the saved language before starting background
 * initialisation. An AsyncTask holding INIT_LOCK initialises DBHelper, parses config.json and
 * indicators.json into Config, initialises CustomQueryManager and loads each country's flag. Its
 * result becomes an InitStatus, which is stored in sInitStatus on the main thread and passed to
 * the registered InitListener. setInitListener also reports at once when init has already ended,
 * so a listener gets the result whether it registers before or after completion.
 */
package com.almeza.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.almeza.common.beans.Country;
import com.almeza.common.beans.Indicator;
import com.almeza.common.config.Config;
import com.almeza.common.database.CustomQueryManager;
import com.almeza.common.database.DBHelper;
import com.almeza.common.util.AssetsHelper;
import com.almeza.common.util.DIPUtils;
import com.almeza.common.util.MemoryUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.ConfigJson;
import com.almeza.edstats.R;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class WorldbankApplication extends Application {
    public static final String REGULAR_TYPEFACE_PATH = "fonts/OpenSans-Regular.ttf";
    public static final String BOLD_TYPEFACE_PATH = "fonts/OpenSans-Bold.ttf";
    
    /**
     * Loaded once in onCreate and kept static for use across the app.
     */
    public static Typeface TYPEFACE;
    public static Typeface TYPEFACE_BOLD;

    private static Context appContext;
    private static InitListener sInitListener;
    /**
     * Held for the whole background init, so code that synchronizes on it blocks until init has
     * finished.
     */
    public static final Object INIT_LOCK = new Object();
    //starts as IN_PROGRESS because starts in onCreate of application
    public static InitStatus sInitStatus = InitStatus.IN_PROGRESS;
    protected static final String URL_ASSETS_HELP = "file:///android_asset/www/help-en.html";

    public enum Origin {
        BY_COUNTRY,
        BY_TOPIC,
        BY_INDICATORS,
        EXPLORE,
        POLICY
    }

    private void startInitThread() {
        new AsyncTask<Void, Void, InitStatus>() {
            @Override
            protected InitStatus doInBackground(Void... voids) {
                synchronized (INIT_LOCK) {
                    InitStatus status;

                    try {
                        // Config.init runs only after both JSON files parse, so a failure in
                        // either skips the remaining steps and the task returns an error status
                        // instead.
                        DBHelper.init(getAppContext());
                        Gson gson = new Gson();
                        InputStreamReader confReader = new InputStreamReader(getAssets().open("config.json"));
                        JsonReader jsonReader = new JsonReader(confReader);
                        // The config file is read with ConfigJson.CONFIG_GSON, while indicators
                        // use a plain Gson instance.
                        ConfigJson configJson = ConfigJson.CONFIG_GSON.fromJson(jsonReader, ConfigJson.class);

                        jsonReader.close();

                        InputStreamReader streamReader = new InputStreamReader(getAssets().open("indicators.json"));
                        JsonReader reader = new JsonReader(streamReader);
                        Indicator indicators[] = gson.fromJson(reader, Indicator[].class);
                        reader.close();

                        Config.init(configJson, indicators);

                        CustomQueryManager.init();
                        // getCountryFlag is called only for its effect and its return value is
                        // discarded; AssetsHelper.sizeFlagCache is logged afterwards.
                        for (Country country:configJson.getCountries()
                             ) {
                            AssetsHelper.getCountryFlag(country, appContext);
                        }
                        Log.v("rom", "sizeFlagCache: "+MemoryUtils.getSizeAsString(AssetsHelper.sizeFlagCache));
                        status = InitStatus.FINISHED_OK;

                        // The flag is cleared as soon as it is read, so a database update is
                        // reported once, as FINISHED_WITH_DB_UPDATE instead of FINISHED_OK.
                        if (DBHelper.DATABASE_WAS_UPDATED) {
                            DBHelper.DATABASE_WAS_UPDATED = false;
                            status = InitStatus.FINISHED_WITH_DB_UPDATE;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including asset read failures, is turned into a status
                        // rather than propagated.
                        status = getInitStatusForError(e);
                    }
                    return status;
                }
            }

            @Override
            protected void onPostExecute(InitStatus initStatus) {
                // Runs on the main thread; the status is stored before the listener is called, so
                // a later setInitListener sees the final value.
                sInitStatus = initStatus;
                if(sInitListener!=null){
                    sInitListener.onEndInit(sInitStatus);
                }
            }
        }.execute();
    }

    /**
     * Only WBInitException can give a specific status. For example, COPY_BINARY_FILE returns
     * ERROR_COPY_DB, while BINARY_IO or any non-WBInitException returns WAS_ERROR.
     */
    private InitStatus getInitStatusForError(Exception e) {
        if (!(e instanceof WBInitException)) return InitStatus.WAS_ERROR;

        WBInitException wbInitException = (WBInitException) e;

        switch (wbInitException.getWereWasError()) {
            case COPY_BINARY_FILE:
                return InitStatus.ERROR_COPY_DB;
            case BINARY_IO: //-->WAS_ERROR
            case BINARY_CACHE_CHECK: //-->WAS_ERROR
            case EMPTY_PATH_ON_OPEN_DB: //-->WAS_ERROR
            case BINARY_CACHE_HASH_CHECK: //-->WAS_ERROR
            default:
                return InitStatus.WAS_ERROR;
        }
    }

    public static enum InitStatus {
        IN_PROGRESS,
        FINISHED_OK,
        FINISHED_WITH_DB_UPDATE,
        WAS_ERROR, ERROR_COPY_DB
    }

    public interface InitListener {
        public void onEndInit(InitStatus initStatus);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        TYPEFACE = Typeface.createFromAsset(App.getAppContext().getAssets(), REGULAR_TYPEFACE_PATH);
        TYPEFACE_BOLD = Typeface.createFromAsset(App.getAppContext().getAssets(), BOLD_TYPEFACE_PATH);

        DIPUtils.init(getResources());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(REGULAR_TYPEFACE_PATH)
                .setFontAttrId(R.attr.fontPath)
                .build());

        initLanguage();
        startInitThread();
    }

    /**
     * Reads "Language" from the default preferences, falling back to the device-based default. A
     * value missing from R.array.entryvalues_lang is replaced by "en" and committed synchronously.
     * The chosen language then becomes the JVM default Locale and is written into the app
     * Resources configuration.
     */
    public static void initLanguage() {
        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        String language = sPrefs.getString("Language", geDefaultLanguageByLocale());
        List<String> langs = Arrays.asList(getAppContext().getResources().getStringArray(R.array.entryvalues_lang));
        if (!langs.contains(language)) {
            language = "en";
            sPrefs.edit().putString("Language", language).commit();
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = getAppContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("rom","onConfigurationChanged locale="+newConfig.locale);
        super.onConfigurationChanged(newConfig);
        // Reapplies the saved language after the configuration change has been passed to the
        // superclass.
        initLanguage();
    }

    /**
     * Compares the device language with each supported entry, ignoring case. For example, if the
     * device reports "fr" and the array holds "FR", it returns "fr", the device's own string; with
     * no match it returns "en".
     */
    private static String geDefaultLanguageByLocale(){
        String[] langs = getAppContext().getResources().getStringArray(R.array.entryvalues_lang);
        String defaultLang =Locale.getDefault().getLanguage();
        for (String item:langs
             ) {
            if(defaultLang.equalsIgnoreCase(item))
                return defaultLang;
        }

        return "en";
    }

    public String getHelpUrl() {
        // Uses Locale.getDefault(), which initLanguage sets, to fill the language into the help
        // path format string.
        return String.format(getAppContext().getString(R.string.help_asset_path),Locale.getDefault().getLanguage());

    }

    /**
     * Keeps only one listener, so a new call replaces the previous one; if init is no longer
     * IN_PROGRESS, the listener is called immediately with the stored status.
     */
    public static void setInitListener(InitListener listener){
        sInitListener=listener;
        if(sInitStatus!= InitStatus.IN_PROGRESS && sInitListener!=null)
            sInitListener.onEndInit(sInitStatus);
    }
}
