/*
 * Base activity that wraps each attached context with CalligraphyContextWrapper, so subclasses get
 * that library's font handling.
 */
package com.almeza.edstats.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class FontSetActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
