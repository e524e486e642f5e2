/*
 * Turns one row of an indicator-value query into a read-only value object. fromCursor reads the
 * columns by position and decodes the most-recent-value flag. The constructor then scales, rounds
 * and formats the number using the indicator's settings from Config. Footnotes are kept as integer
 * ids and turned into text through Config only when asked.
 */
package com.almeza.common.beans;

import android.database.Cursor;

import com.almeza.common.config.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 *  Indicator value, with info whether it has footnote.
 */
public class IndicatorValue {
	
	public static final String TABLE = "IndicatorValue";

	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_INDICATOR = "indicator";
	public static final String COLUMN_COUNTRY2CODE = "country";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_FOOTNOTE = "footnoteId";
	
	private final boolean isMrv;
	private final String valueAsString;
	/** Value moved by the indicator's scale and rounded to its decimal digits. */ 
	private double value;
	private int date;
	private String indicatorCode;
	private String country2Code;
	private int footnote;
	
	private IndicatorValue(String indicatorCode, String country2Code, int date, double value, int footnote, boolean isMrv) {
		this.date = date;
		this.indicatorCode = indicatorCode;
		this.country2Code = country2Code;
		this.footnote = footnote;
		this.isMrv = isMrv;

		// Requires Config.init and a known indicator code; an unknown code gives null and the next
		// line throws.
		Indicator ind = Indicator.get(indicatorCode);
		final int decimal = ind.getDecimal(), scale = ind.getScale();
		// E.g. raw 12345.678 with scale 3 and decimal 1: moving the point gives 12.345678, HALF_UP
		// rounding gives 12.3.
		BigDecimal bd = BigDecimal.valueOf(value).movePointLeft(scale).setScale(decimal, RoundingMode.HALF_UP);
		this.value = bd.doubleValue();

		// Default-locale format with exactly decimal fraction digits, so decimal 2 shows 12.3 as
		// 12.30.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(decimal);
		nf.setMinimumFractionDigits(decimal);
		valueAsString = nf.format(this.value);
	}
	
	/**
	 * Column order is fixed: indicator code, country code, date, value, footnote id.
	 */
	public static IndicatorValue fromCursor(Cursor c) {
		String indicatorCode = c.getString(0);
		String country2Code = c.getString(1);
		int date = c.getInt(2);
		final double value = c.getDouble(3);
		final int footnote = c.getInt(4);
		// A negative date marks a most-recent value; e.g. -2014 gives isMrv true and date 2014.
		final boolean isMrv = date < 0;
		if(isMrv) date *= -1;
		
		return new IndicatorValue(indicatorCode, country2Code, date, value, footnote, isMrv);
	}

	public boolean isMrv() {
		return isMrv;
	}
	
	public int getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}

	public String getValueAsString() {
		return valueAsString;
	}

	public String getIndicatorCode() {
		return indicatorCode;
	}

	public String getCountry2Code() {
		return country2Code;
	}

	public String toString() {
		return "IndId "+indicatorCode+", CountryId "+ country2Code+", date " + date + ", val " + value;
	}
	
	public boolean isHasFootnote() {
		// Footnote id 0 means the value has no footnote.
		return footnote != 0;
	}
	
	public String getFootnote() {
		return footnote == 0 ? null : Config.get().getFootnote(footnote);
	}
}
