/*
 * Settings screen that shows the database's size and the current language and lets the user reset
 * the cache or choose a language. The language code and its display name are stored in the default
 * SharedPreferences. With no stored code, the device language is used if it is offered, else
 * English. Choosing a language saves both values, reinitialises the app's language and restarts at
 * LauncherActivity in a cleared task. Dialogs use the Activity's managed showDialog/onCreateDialog
 * path.
 */
package com.almeza.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.almeza.common.database.DBHelper;
import com.almeza.common.util.MemoryUtils;
import com.almeza.edstats.App;
import com.almeza.edstats.R;
import com.almeza.edstats.activity.BasicActivity;
import com.almeza.edstats.activity.LauncherActivity;
import com.almeza.edstats.utils.Dialogs;

import java.util.Locale;

public class Options extends BasicActivity {
    // Dialogs
    private final int IDD_LANGUAGE = 3;
    /**
     * This id has no case of its own in onCreateDialog, so its request goes to the superclass.
     */
    private final int IDD_COUNTRY = 4;

    /**
     * Keys in the default SharedPreferences; the name key holds the display entry matching the
     * stored code.
     */
    private static final String KEY_LANGUAGE = "Language";
    private static final String KEY_LANGUAGE_NAME = "LanguageName";

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the menu_options item from the menu built by the superclass; returning true keeps
        // the menu displayable.
        MenuItem item = menu.findItem(R.id.menu_options);
        item.setVisible(false);
        return true;
    }

    public void resetCacheOnClick(View v) {
        Dialogs.resetCache(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-reads the database size each time the window regains focus, such as after a dialog
        // over it closes.
        if (hasFocus) {
            setMemoryUsage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);

        this.setCurrentLanguage();
        this.setMemoryUsage();
    }

    private void setMemoryUsage() {
        TextView textViewMemUsage = (TextView) findViewById(R.id.options_TextViewMemoryUsage);
        // The database size comes from DBHelper and is formatted for display by MemoryUtils.
        String size = MemoryUtils.getSizeAsString(DBHelper.getDataBaseSize());
        textViewMemUsage.setText(size);
    }

    public void onClickOptionLangSelect(View view) {
        showDialog(IDD_LANGUAGE);
    }

    public void onClickOptionCountrySelect(View view) {
        showDialog(IDD_COUNTRY);
    }

    /**
     * The two arrays are parallel: the code at index i in entryvalues_lang matches the display
     * name at index i in entries_lang, so the stored code's index picks the label.
     */
    private void setCurrentLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String currentLng = prefs.getString(KEY_LANGUAGE, geDefaultLanguageByLocale());

        String[] langsVal = getResources().getStringArray(R.array.entryvalues_lang);
        String[] langs = getResources().getStringArray(R.array.entries_lang);

        int currentIndexLang = getIndexInArray(langsVal, currentLng);

        TextView tv = (TextView)findViewById(R.id.options_TextViewLangName);
        // The label is only set when the layout contains this TextView.
        if(tv != null) {
            tv.setText(langs[currentIndexLang]);
        }
    }

    /**
     * Returns the device language when it matches an offered code case-insensitively, e.g. a
     * device set to "de" with "de" offered gives "de"; any other device language gives "en".
     */
    private String geDefaultLanguageByLocale() {
        String[] langsVal = getResources().getStringArray(R.array.entryvalues_lang);
        String currentLanguage = Locale.getDefault().getLanguage();
        for (String language : langsVal) {
            if(currentLanguage.equalsIgnoreCase(language))
                return currentLanguage;
        }
        return "en";
    }

    private Dialog getLanguageDialog() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String currentLng = prefs.getString(KEY_LANGUAGE, geDefaultLanguageByLocale());
        final String[] langsVal = getResources().getStringArray(R.array.entryvalues_lang);
        final String[] langs = getResources().getStringArray(R.array.entries_lang);
        // This index preselects the current language in the single-choice list.
        int currentIndexLang = getIndexInArray(langsVal, currentLng);

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle(getResources().getString(R.string.language_title));
        builder.setSingleChoiceItems(langs, currentIndexLang, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_LANGUAGE, langsVal[item]);
                editor.putString(KEY_LANGUAGE_NAME, langs[item]);
                // commit writes synchronously, so both values are stored before the language is
                // reinitialised.
                editor.commit();
                dialog.cancel();

                App.initLanguage();

                setCurrentLanguage();

                Intent intent = new Intent(Options.this, LauncherActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task,
                // this one included, so the whole UI is rebuilt from LauncherActivity in the new
                // language.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        return builder.create();
    }

    /**
     * Linear search with exact, case-sensitive matching; returns the first matching index, or -1
     * when nothing matches.
     */
    private int getIndexInArray(String[] array, String find) {
        for (int i = 0; i < array.length; i++) {
            if(array[i].equals(find))
                return i;
        }
        return -1;
    }

    /**
     * Managed dialogs are created once per id and kept by the Activity, so later showDialog calls
     * reuse the language dialog built the first time.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case IDD_LANGUAGE:
                dialog = getLanguageDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
