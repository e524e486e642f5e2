/*
 * Static helpers that append section separators and country rows, built from `Config` country
 * codes, to a caller's `LinkedListItem` list. They also check items against a selection, pick a
 * grid column count from screen size and orientation, and build thin divider views. Every list
 * builder adds to the end of the given list, so calling several in turn stacks their sections in
 * call order.
 */
package com.almeza.common.list;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almeza.common.beans.Country;
import com.almeza.common.config.Config;
import com.almeza.common.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {
    /**
     * A null collection and an empty one give the same answer, so callers can skip a separate null
     * check.
     */
    public static boolean isEmpty(final Collection<?> list) {
        return (list == null || list.isEmpty());
    }

    /**
     * Large or xlarge landscape gives 3 columns, large portrait gives 2, normal landscape gives 2,
     * and every other case gives 1, for example normal portrait or any small screen.
     */
    public static int calcNumberOfColumns(final Context context) {
        boolean isLandscape = !ActivityUtils.isPortrait(context);
        boolean isLarge = ActivityUtils.isLarge(context) || ActivityUtils.isXLarge(context);
        boolean isNormal = ActivityUtils.isNormal(context);

        int columns = 1;
        if (isLarge && isLandscape) {
            columns = 3;
        } else if (isLarge && !isLandscape) {
            columns = 2;
        } else if (isNormal && isLandscape) {
            columns = 2;
        }
        return columns;
    }

    /**
     * The separator is added even when the type has no codes. A null excludedCode keeps every
     * code.
     */
    public static void addRegionalAggregates(List<LinkedListItem> items, Country.CountryTypes ct, String excludedCode) {
        // Add separator
        items.add(LinkedListItem.getSeparator(Config.get().getTitleByCountryType(ct)));

        // Codes keep their configured order, with no sorting, so rows follow the config exactly.
        List<String> codesList = Config.get().getCountryCodesSetByType(ct);
        for (String code : codesList) {
            if ((excludedCode == null) || !excludedCode.equals(code)) {
                Country country = Country.get(code);
                items.add(LinkedListItem.getCountryWrapper(country));
            }
        }
    }

    //display as abc
    public static void addAllCountriesWithLetterSeparator(List<LinkedListItem> items) {
        // Passing null excludes nothing, because `equals(null)` is false for every code.
        addAllCountriesWithLetterSeparator(items, null);
    }

    /**
     * A separator is added only when a name's first character differs from the previous country's,
     * so groups form only among neighbours. `allCodes` must already be ordered by name: names
     * Austria, Brazil, Argentina give A, Austria, B, Brazil, A, Argentina. An empty list adds
     * nothing.
     */
    public static void addCountriesWithLetterSeparator(ArrayList<LinkedListItem> items, ArrayList<String> allCodes) {

        // Starting at char 0 makes the first country always open a new letter group.
        char alphaStartSymbol = 0;
        for (String code : allCodes){
            Country country = Country.get(code);
            char countryChar = country.getName().charAt(0);
            if (!Character.valueOf(countryChar).equals(Character.valueOf(alphaStartSymbol))){
                items.add(LinkedListItem.getSeparator(country.getName().substring(0, 1)));
                alphaStartSymbol = countryChar;
            }
            items.add(LinkedListItem.getCountryWrapper(country));
        }
    }

    /**
     * Groups by first character and then sorts both the groups and the names inside them, so the
     * order of the configured codes does not matter. With a null excludedCode, equals(null) is
     * false and nothing is excluded.
     */
    public static void addAllCountriesWithLetterSeparator(List<LinkedListItem> items, String excludedCode) {
        List<String> abcCountries = Config.get().getCountryCodesSetByType(Country.CountryTypes.COUNTRY);

        // Each first character maps to the countries that share it; the keys are sorted
        // afterwards, so insertion order does not reach the output.
        Map<Character, List<Country>> sortedByLetterMap = new LinkedHashMap<>();

        for (String countryCode : abcCountries) {
            if (!countryCode.equals(excludedCode)) {
                Country country = Country.get(countryCode);

                char countryChar = country.getName().charAt(0);

                List<Country> currentCountryListForCurrentChar = sortedByLetterMap.get(countryChar);
                if (currentCountryListForCurrentChar == null){
                    currentCountryListForCurrentChar = new ArrayList<>();
                    sortedByLetterMap.put(countryChar, currentCountryListForCurrentChar);
                }

                currentCountryListForCurrentChar.add(country);
            }

        }

        List<Character> sortedCharacterList = new ArrayList<>(sortedByLetterMap.keySet());

        // `Character` sorts by UTF-16 value, so uppercase letters come before lowercase ones and
        // accented letters fall after Z.
        Collections.sort(sortedCharacterList);

        for (Character symbol : sortedCharacterList){
            items.add(LinkedListItem.getSeparator(symbol.toString()));
            List<Country> currentCountryListForCurrentChar = sortedByLetterMap.get(symbol);

            // `String.compareTo` is case-sensitive and compares char by char, so Chad comes before
            // Chile because h (0x68) sorts before i (0x69).
            Collections.sort(currentCountryListForCurrentChar, new Comparator<Country>() {
                @Override
                public int compare(Country lhs, Country rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });

            for (Country country : currentCountryListForCurrentChar){
                items.add(LinkedListItem.getCountryWrapper(country));
            }
        }
    }

    /**
     * Passing null excludes nothing.
     */
    public static void addCountriesWithCountryHeader(List<LinkedListItem> items) {
        addCountriesWithCountryHeader(items, null);
    }

    /**
     * One header row is added first, then every country in configured order, so there is no
     * per-letter grouping here.
     */
    public static void addCountriesWithCountryHeader(List<LinkedListItem> items, String excludedCode) {
        List<String> abcCountries = Config.get().getCountryCodesSetByType(Country.CountryTypes.COUNTRY);
        items.add(LinkedListItem.getSeparator(Config.get().getCountryHeaderTitle()));
        for (String ccode : abcCountries) {
            if (!ccode.equals(excludedCode)) {
                Country country = Country.get(ccode);
                items.add(LinkedListItem.getCountryWrapper(country));
            }
        }
    }

    /**
     * Checks the items whose country is selected and unchecks the rest, items with a null
     * country included.
     */
    public static void applySelection(List<LinkedListItem> items, List<String> selection) {
        for (LinkedListItem item : items) {
            Country country = item.getCountry();
            // Matching uses `contains` on the item's `getCode2iso` value, so each item costs a
            // linear scan of `selection`, and `selection` must not be null.
            item.setChecked(country != null && selection.contains(country.getCode2iso()));
        }
    }

    @Deprecated
    public static int getIntPxForDp(final float dp, final Context context) {
        // The value is scaled by the display density and rounded to the nearest pixel: 10dp at
        // density 1.5 gives 15px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Returns a solid bar of `color` that fills its parent's width and is `size` pixels tall; its
     * layout params are the `LinearLayout` kind.
     */
    public static ImageView getSeparator(Context context, int color, int size) {
        ImageView res = new ImageView(context);
        res.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
        res.setLayoutParams(params);
        return res;
    }

}
