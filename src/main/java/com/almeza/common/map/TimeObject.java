/*
 * Wraps a single year as a value object. Equality, hashing and ordering depend only on the year,
 * so separately created instances for the same year match in list lookups. Static helpers build
 * consecutive or string-parsed year lists and convert to and from a plain decimal string.
 */
package com.almeza.common.map;

import com.almeza.common.config.Config;

import java.util.ArrayList;
import java.util.List;

public class TimeObject implements Comparable<TimeObject> {
  private int mYear;

  public TimeObject(int year) {
    this.mYear = year;
  }

  public static List<TimeObject> genRange(int start, int end) {

    List<TimeObject> res = new ArrayList<TimeObject>();

    // Both ends are inclusive: genRange(2000, 2002) yields 2000, 2001 and 2002, and a start
    // greater than the end yields an empty list.
    for (int i = start; i <= end; i++) {
      res.add(new TimeObject(i));
    }
    return res;
  }

  public static List<TimeObject> genRange(List<String> years) {

    List<TimeObject> res = new ArrayList<TimeObject>();

    for (int i = 0; i < years.size(); i++) {
      // Each string must parse as an int, or NumberFormatException is thrown.
      res.add(new TimeObject(Integer.parseInt(years.get(i))));
    }
    return res;
  }

  public static TimeObject restoreFromString(String value) {
    int year = Integer.parseInt(value);
    return new TimeObject(year);
  }

  public static TimeObject getForYear(int year) {
    return new TimeObject(year);
  }

  public String saveToString() {
    return Integer.toString(mYear);
  }

  public String toUserFriendlyString() {
    // The year equal to Config.MRV_YEAR is shown as "MRV" instead of a number.
    return mYear == Config.MRV_YEAR ? "MRV" : Integer.toString(mYear);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + mYear;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TimeObject other = (TimeObject) obj;
    if (mYear != other.mYear)
      return false;
    return true;
  }

  @Override
  public int compareTo(TimeObject another) {
    return this.equals(another) ? 0 : Integer.valueOf(this.mYear).compareTo(
        Integer.valueOf(another.mYear));
  }

  public int toYear() {

    return mYear;
  }
}
