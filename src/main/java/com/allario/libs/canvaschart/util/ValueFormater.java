/*
 * Formats chart values as short strings, choosing a DecimalFormat by the value's magnitude. format
 * and formatWithZeros share one ladder: below 10, below 100, below 1000, then thousands, millions,
 * billions and trillions, which are divided by the matching power of 1000 and get a K, M, B or T
 * suffix. formatWithZeros differs only in padding to at least two fraction digits. formatForExport
 * uses its own ladder with no suffixes. All formatters are static, use US symbols and are set up
 * once in the static initializer.
 */
package com.allario.libs.canvaschart.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helps to format values on axes in "Z1,000" style
 */
public class ValueFormater {

    /**
     * Divisors for the suffixed ranges; each step is a factor of 1000.
     */
    private static final double NUM_K = 1000d;
    private static final double NUM_M = 1000d * 1000d;
    private static final double NUM_B = 1000d * 1000d * 1000d;
    private static final double NUM_T = 1000d * 1000d * 1000d * 1000d;

    /**
     * Fewer fraction digits as the integer part grows: at most 4 below 10, 3 below 100 and 2 below
     * 1000, so labels stay close to the same width.
     */
    private static final DecimalFormat FORMAT_Z1 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_Z2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_Z3 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

    /**
     * The letter after the digits in these patterns is a literal suffix, so 12340 divided by 1000
     * prints as "12.34K".
     */
    private static final DecimalFormat FORMAT_K = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_M = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_B = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_T = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    
 // add for export
    private static final DecimalFormat FORMAT_exp_4 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_exp_3 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_exp_2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_exp_1 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

    /**
     * These are separate instances from the plain ones because setMinimumFractionDigits below
     * changes the formatter it is called on.
     */
    private static final DecimalFormat FORMAT_Z1_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_Z2_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_Z3_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

    private static final DecimalFormat FORMAT_K_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_M_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_B_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    private static final DecimalFormat FORMAT_T_zeros = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

    static {
        FORMAT_Z1.applyPattern("#.####");
        FORMAT_Z2.applyPattern("##.###");
        FORMAT_Z3.applyPattern("###.##");

        FORMAT_K.applyPattern("###.##K");
        FORMAT_M.applyPattern("###.##M");
        FORMAT_B.applyPattern("###.##B");
        FORMAT_T.applyPattern("###.##T");
        
        FORMAT_exp_4.applyPattern("###.####");
        FORMAT_exp_3.applyPattern("###.###");
        FORMAT_exp_2.applyPattern("###.##");
        FORMAT_exp_1.applyPattern("###.#");
        
        FORMAT_Z1_zeros.applyPattern("#.####");
        FORMAT_Z2_zeros.applyPattern("##.###");
        FORMAT_Z3_zeros.applyPattern("###.##");

        FORMAT_K_zeros.applyPattern("###.##K");
        FORMAT_M_zeros.applyPattern("###.##M");
        FORMAT_B_zeros.applyPattern("###.##B");
        FORMAT_T_zeros.applyPattern("###.##T");
        
        // Only the minimum is raised and the pattern maxima stay, so 3 prints "3.00", 1500 prints
        // "1.50K" and 3.14159 still prints "3.1416".
        FORMAT_Z1_zeros.setMinimumFractionDigits(2);
        FORMAT_Z2_zeros.setMinimumFractionDigits(2);
        FORMAT_Z3_zeros.setMinimumFractionDigits(2);
        FORMAT_K_zeros.setMinimumFractionDigits(2);
        FORMAT_M_zeros.setMinimumFractionDigits(2);
        FORMAT_B_zeros.setMinimumFractionDigits(2);
        FORMAT_T_zeros.setMinimumFractionDigits(2);
    }

    private ValueFormater() {
    }

    /**
     * Formats input value to "Z1,000" style e.g. 1 - "1", 10.14 - "10.14"
     */
    public static StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
        // Any object whose toString parses as a double is accepted; a non-numeric string throws
        // NumberFormatException.
        double dObj = Double.parseDouble(object.toString());
        // The range is chosen by magnitude, but the signed value is formatted, so -2500 becomes
        // "-2.5K".
        double dObjUnsigned = dObj < 0 ? -dObj : dObj;
        // Rounding happens after the range is chosen, so a value just under a boundary can print
        // past it: 999.996 gives "1000", not "1K".
        if (dObjUnsigned < 10) {
            FORMAT_Z1.format(dObj, buffer, field);
        } else if (dObjUnsigned < 100) {
            FORMAT_Z2.format(dObj, buffer, field);
        } else if (dObjUnsigned < 1000) {
            FORMAT_Z3.format(dObj, buffer, field);
        } else if (dObjUnsigned / NUM_K < 1000) {
            FORMAT_K.format(dObj / NUM_K, buffer, field);
        } else if (dObjUnsigned / NUM_M < 1000) {
            FORMAT_M.format(dObj / NUM_M, buffer, field);
        } else if (dObjUnsigned / NUM_B < 1000) {
            FORMAT_B.format(dObj / NUM_B, buffer, field);
        } else if (dObjUnsigned / NUM_T < 1000) {
            FORMAT_T.format(dObj / NUM_T, buffer, field);
        }

        // Values of 1000 trillion or more, NaN and infinities match no branch, so nothing is
        // appended and the buffer is returned as it was passed in.
        return buffer;
    }
    
    /**
     * Same ladder and boundaries as format, but using the zero-padded formatters.
     */
    public static StringBuffer formatWithZeros(Object object, StringBuffer buffer, FieldPosition field) {
        double dObj = Double.parseDouble(object.toString());
        double dObjUnsigned = dObj < 0 ? -dObj : dObj;
        if (dObjUnsigned < 10) {
        	FORMAT_Z1_zeros.format(dObj, buffer, field);
        } else if (dObjUnsigned < 100) {
        	FORMAT_Z2_zeros.format(dObj, buffer, field);
        } else if (dObjUnsigned < 1000) {
        	FORMAT_Z3_zeros.format(dObj, buffer, field);
        } else if (dObjUnsigned / NUM_K < 1000) {
        	FORMAT_K_zeros.format(dObj / NUM_K, buffer, field);
        } else if (dObjUnsigned / NUM_M < 1000) {
        	FORMAT_M_zeros.format(dObj / NUM_M, buffer, field);
        } else if (dObjUnsigned / NUM_B < 1000) {
        	FORMAT_B_zeros.format(dObj / NUM_B, buffer, field);
        } else if (dObjUnsigned / NUM_T < 1000) {
        	FORMAT_T_zeros.format(dObj / NUM_T, buffer, field);
        }

        return buffer;
    }
    
    /**
     * Convenience form that boxes the value, formats it into a new buffer and returns the text.
     */
    public static String format(double value) {
        return format(Double.valueOf(value), new StringBuffer(),
                new FieldPosition(0)).toString();
    }
    
    public static String formatWithZeros(double value) {
        return formatWithZeros(Double.valueOf(value), new StringBuffer(),
                new FieldPosition(0)).toString();
    }
    
    /**
     * Export text keeps more precision than axis labels and never abbreviates: up to 4, 3, 2 or 1
     * fraction digits below 10, 100, 1000 and 10000.
     */
    public static String formatForExport(double dObj) {
        double dObjUnsigned = dObj < 0 ? -dObj : dObj;
        
        StringBuffer buffer = new StringBuffer();
        FieldPosition position = new FieldPosition(0);
        if (dObjUnsigned < 10) {
        	return FORMAT_exp_4.format(dObj, buffer, position).toString();
        } else if (dObjUnsigned < 100) {
        	return FORMAT_exp_3.format(dObj, buffer, position).toString();
        } else if (dObjUnsigned < 1000) {
        	return FORMAT_exp_2.format(dObj, buffer, position).toString();
        } else if (dObjUnsigned < 10000) {
        	// From 10000 up, and for NaN, which fails every comparison, the final branch rounds to
        	// a whole number with Math.round, so 12345.6 gives "12346" and NaN gives "0".
        	return FORMAT_exp_1.format(dObj, buffer, position).toString();
        } else 
        	return Long.toString(Math.round(dObj));
    }
    
}
