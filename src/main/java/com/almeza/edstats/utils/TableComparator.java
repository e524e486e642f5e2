/*
 * Provides ready-made comparators that sort table cells and indicator values, either by the Double
 * value of a linked IndicatorValue or by a linked Integer, ascending or descending. Each public
 * comparator wraps an inner one with compareNullSafe, which places null elements last whatever the
 * direction. Only the elements themselves are null-checked, not their linked objects.
 */
package com.almeza.edstats.utils;

import com.almeza.common.beans.IndicatorValue;
import com.almeza.edstats.objects.TableCell;

import java.util.Comparator;

public final class TableComparator {
	
	private TableComparator() {}
	
	public  static final Comparator<TableCell> VALUES_DESC = new Comparator<TableCell>() {
		
		Comparator<? super TableCell> mComp = new Comparator<TableCell>() {

			@Override
			public int compare(TableCell lhs, TableCell rhs) {
				// Swapping the arguments gives descending order. With 3.0 and 5.0, compare returns
				// a positive value, so the 3.0 cell sorts after the 5.0 cell. Double.compare ranks
				// NaN above every number.
				return Double.compare(((IndicatorValue)rhs.linkedObject).getValue(), 
						((IndicatorValue)lhs.linkedObject).getValue());
			}
		};

		@Override
		public int compare(TableCell lhs, TableCell rhs) {
			return compareNullSafe(lhs, rhs, mComp);
		}
	};
	
	public  static final Comparator<IndicatorValue> INDICATOR_VALUES_DESC = new Comparator<IndicatorValue>() {
		
		Comparator<? super IndicatorValue> mComp = new Comparator<IndicatorValue>() {

			@Override
			public int compare(IndicatorValue lhs, IndicatorValue rhs) {
				// Same descending rule as VALUES_DESC, applied directly to IndicatorValue objects.
				return Double.compare(rhs.getValue(), lhs.getValue());
			}
		};

		@Override
		public int compare(IndicatorValue lhs, IndicatorValue rhs) {
			return compareNullSafe(lhs, rhs, mComp);
		}
	};
	
	public static final Comparator<TableCell> VALUES_ASC = new Comparator<TableCell>() {
		
		Comparator<? super TableCell> mComp = new Comparator<TableCell>() {

			@Override
			public int compare(TableCell lhs, TableCell rhs) {
				// Natural argument order gives ascending values.
				return Double.compare(((IndicatorValue)lhs.linkedObject).getValue(), 
						((IndicatorValue)rhs.linkedObject).getValue());
			}
		};

		@Override
		public int compare(TableCell lhs, TableCell rhs) {
			return compareNullSafe(lhs, rhs, mComp);
		}
	};
	
	public static final Comparator<TableCell> INTEGER_DESC = new Comparator<TableCell>() {
		
		Comparator<? super TableCell> mComp = new Comparator<TableCell>() {

			@Override
			public int compare(TableCell lhs, TableCell rhs) {
				// Subtraction gives the descending order: 2010 against 2015 yields 5, so the 2010
				// cell sorts after the 2015 cell.
				return (Integer)rhs.linkedObject - (Integer)lhs.linkedObject;
			}
		};

		@Override
		public int compare(TableCell lhs, TableCell rhs) {
			return compareNullSafe(lhs, rhs, mComp);
		}
	};
	
	public static final Comparator<TableCell> INTEGER_ASC = new Comparator<TableCell>() {
		
		Comparator<? super TableCell> mComp = new Comparator<TableCell>() {

			@Override
			public int compare(TableCell lhs, TableCell rhs) {
				// Reversed subtraction gives ascending order.
				return (Integer)lhs.linkedObject - (Integer)rhs.linkedObject;
			}
		};

		@Override
		public int compare(TableCell lhs, TableCell rhs) {
			return compareNullSafe(lhs, rhs, mComp);
		}
	};
	
	/**
	 * Compares two objects that can be null.
	 */
	private static <T> int compareNullSafe(final T h1, final T h2, Comparator<? super T> comparator) {
		if (h1 == null && h2 == null) {
			return 0;
		}
		// A null left element ranks after a non-null one, so [null, a] sorts to [a, null] under
		// every comparator here.
		if (h1 == null) {
			return 1;
		}
		if (h2 == null) {
			return -1;
		}
		return comparator.compare(h1, h2);
	}
}
