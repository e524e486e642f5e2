/*
 * Finds a country's flag drawable by a resource name equal to its lowercased code, and memoizes
 * the results per code in a static map. It also keeps a running total of the bitmap bytes loaded.
 */
package com.almeza.common.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.BitmapCompat;
import android.util.Log;

import com.almeza.common.beans.Country;
import com.almeza.edstats.App;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AssetsHelper {
    private static Map<String, Drawable> countryFlags = new HashMap<>();

    public static Drawable getCountryFlag(final Country country){
        return getCountryFlag(country, App.getAppContext());
    }

    public static Drawable getCountryFlag(final Country country, final Context context){
        String countryCode = country.getCode();
        Drawable res = null;
        // Codes with no drawable are cached as null too, so the failed lookup and its log happen
        // once per code.
        if(countryFlags.containsKey(countryCode)){
            res = countryFlags.get(countryCode);
        } else {
            int id = context.getResources().getIdentifier(countryCode.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
            if(id <= 0){
                Log.e("dev", "no find flag for:" + countryCode);
            } else {
                res = ContextCompat.getDrawable(context, id);
                // The cast expects each flag drawable to be a BitmapDrawable. Each bitmap is
                // counted once, because cached hits skip this branch.
                sizeFlagCache += BitmapCompat.getAllocationByteCount(((BitmapDrawable)res).getBitmap());
            }
            countryFlags.put(countryCode, res);
        }

        return res;
    }

    public static long sizeFlagCache;
}
