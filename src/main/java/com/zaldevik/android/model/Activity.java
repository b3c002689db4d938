/*
 * A single tracked activity row (day, name, overview group, subcategory, seconds spent,
 * productivity score), plus the duration formatter that the other model classes share.
 */
package com.zaldevik.android.model;

public class Activity {
  public String day;
  public String name;
  public String overview;
  public String subCategory;
  public int timeSpent;
  public int productivity;


  public Activity(String day, String name, String overview, String subCategory, int timeSpent,
      int productivity) {
    this.day = day;
    this.name = name;
    this.overview = overview;
    this.subCategory = subCategory;
    this.timeSpent = timeSpent;
    this.productivity = productivity;
  }

  /**
   * Treats the input as seconds. Zero gives NONE, 45 gives 45s, 150 gives 2m, and 3725 gives 1h
   * 2m. Leftover seconds are dropped once the value reaches a minute.
   */
  public static String formatTimeAsHourAndMinutes(long time) {
    long hours = time / 3600;
    long minutes = (time % 3600) / 60;
    if (time == 0) {
      return "NONE";
    }
    if (time < 60) {
      return time + "s";
    }
    if (hours < 1) {
      return minutes + "m";
    }
    return (hours + "h ") + minutes + "m";
  }
}
