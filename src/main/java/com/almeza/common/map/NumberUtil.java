package com.almeza.common.map;

import android.content.Context;

import com.almeza.edstats.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {
	/**
	 * Extracts the first float number from a string
	 * Example: 
	 *   Float floatValue = NumberUtil.parseFloat("438220 hectaares");
	 *   //floatValue = 438220 
	 * @param floatString string containing a number
	 * @return extracted floating point value as float data type, 0 if none found
	 */
	public static float parseFloat(String floatString) {
		// Optional sign, optional integer part and point, then at least one digit, so ".5" gives
		// 0.5 and "5." gives 5. Only the first match is used: "-3 to 7" gives -3.
		Pattern floatPattern = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
		Matcher floatMatcher = floatPattern.matcher(floatString);
		float extractedFloat = 0;
		if(floatMatcher.find()){
			extractedFloat = Float.parseFloat(floatMatcher.group(0));
		}
		 return extractedFloat;
	}
	
	
	 /**
	  * Only 3 and 2 are honoured; any other count rounds to one decimal. Example: 2.3456 with 2
	  * gives 234.56, rounds to 235, returns 2.35. A null value throws on unboxing.
	  */
	 public static double roundDoubleValue(Double value, int significantDigits) {
		 // value = which value to round up
		    // significantDigits = how many digits after point
		    double mod = 10;
		    if(significantDigits == 3) mod = 1000;
		    else if(significantDigits == 2) mod = 100;
		    double tempVar = value;
		    tempVar *= mod;
		    tempVar = Math.round(tempVar);
		    return tempVar/mod;
		}
	 
	public static String formatIntervals(Double value){
		
		String intervalTitle = "";
		 
		 // Digit count of the whole part picks the unit; the fraction is dropped and a minus sign
		 // counts as a digit. Example: 12345.6 is "12345", length 5, so "12.35" plus the thousands
		 // unit. Lengths above 17 return "".
		 String stringValue = value.longValue() + "";
		 int valueLength = stringValue.length();
		 
			switch(valueLength){
			case 0:
			case 1:
			case 2:
			case 3:
				intervalTitle = String.format("%.2f", value);
				break;
			case 4:
			case 5:
			case 6:
				// The unit strings must be loaded by loadUnitStrings first; otherwise
				// concatenation appends "null".
				intervalTitle = String.format("%.2f", value/1000) + " " + legend_interval_unit_th;
				break;
			case 7:
			case 8:
			case 9:
				intervalTitle = String.format("%.2f", value/1000000) + " " + legend_interval_unit_mln;
				break;
			case 10:
			case 11:
			case 12:
				intervalTitle = String.format("%.2f", value/1000000000) + " " + legend_interval_unit_bln;
				break;
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				intervalTitle = String.format("%.2f", value/1000000000000L) + " " + legend_interval_unit_trln;
				break;
			}
			
			
		return intervalTitle;
	}
	
	private static String legend_interval_unit_bln;
	private static String legend_interval_unit_trln;
	private static String legend_interval_unit_th;
	private static String legend_interval_unit_mln;
	
	/**
	 * Loads the values of intervals used in number formatting
	 * @param context context used to read the string resources
	 */
	public static void loadUnitStrings(Context context) {
		// Loads once; later calls do nothing unless one of the four strings is still null.
		if(legend_interval_unit_trln==null || legend_interval_unit_bln==null|| legend_interval_unit_mln==null
				|| legend_interval_unit_th==null) 
		{
		legend_interval_unit_trln = context.getResources().getString(R.string.legend_interval_unit_trln);
		legend_interval_unit_bln = context.getResources().getString(R.string.legend_interval_unit_bln);
		legend_interval_unit_mln = context.getResources().getString(R.string.legend_interval_unit_mln);
		legend_interval_unit_th = context.getResources().getString(R.string.legend_interval_unit_th);
	}
	}
}
