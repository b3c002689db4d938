/*
 * Turns one day's JSON rows into Activity objects, groups them into Overview buckets by overview
 * name, and fills 24 hourly totals for a bar chart. Parsing is lazy and runs once, on the first
 * call to getActivities. getBarEntries, getBarColors and getSortedOverviews each trigger that
 * parse first if it has not happened yet. Until then, getTotalTime returns 0. The hourly maps, the
 * overview map and totalTime are shared state that only that first parse writes.
 */
package com.zaldevik.android.model;

import android.util.Log;

import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldevik.android.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class BucketedActivitiesForDay extends ForDayModel {

  /**
   * A single static formatter shared by all instances. Its time zone is reset to the device
   * default on every first parse. The pattern reads only up to seconds, because parsing with a
   * ParsePosition ignores any trailing text.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

  /**
   * Keyed by local hour 0 to 23. The values are summed seconds, and the second map holds the same
   * seconds weighted by productivity + 2.
   */
  private LinkedHashMap<Integer, Integer> hoursToTimeSpent;
  private LinkedHashMap<Integer, Integer> hoursToProductivityWeightedTimeSpent;
  private List<Activity> activities;
  private int totalTime;
  /**
   * Keyed by overview name, with one Overview per distinct name found in the rows.
   */
  private Map<String, Overview> overviews = new HashMap<>();

  public BucketedActivitiesForDay(String dataKey, String day, JsonArray rows) {
    super(rows, day, dataKey);
  }

  /**
   * A score of -2 adds nothing and +2 adds four times its seconds, so dividing by 4 maps the
   * weighted average onto 0 to 100. Example: 600s at score 2 and 600s at score -2 give
   * 2400*100/1200/4 = 50. Integer division truncates before Math.round sees the value.
   */
  public static int getPulse(List<Activity> activities) {
    int totalTime = 0;
    int hourTimesProductivity = 0;
    for (Activity activity : activities) {
      totalTime += activity.timeSpent;
      hourTimesProductivity += activity.timeSpent * (activity.productivity + 2);
    }
    // An empty list, or all time at score -2, returns 0 and also avoids dividing by zero.
    if (totalTime == 0 || hourTimesProductivity == 0) {
      return 0;
    }
    return Math.round(hourTimesProductivity * 100 / totalTime / 4);
  }

  public List<Activity> getActivities() {
    if (this.activities == null) {
      DATE_FORMAT.setTimeZone(TimeZone.getDefault());
      this.activities = new ArrayList<>();
      hoursToTimeSpent = new LinkedHashMap<>();
      hoursToProductivityWeightedTimeSpent = new LinkedHashMap<>();
      // Pre-filling all 24 hours with 0 keeps the later get(key) from returning null. It also
      // fixes the LinkedHashMap iteration order at 0..23 for the bar entries.
      for (int i = 0; i < 24; i++) {
        hoursToTimeSpent.put(i, 0);
        hoursToProductivityWeightedTimeSpent.put(i, 0);
      }
      for (JsonElement row : rows) {
        if (row.isJsonObject()) {
          String hour = null;
          String name = null;
          String overviewName = null;
          String subCategory = null;
          int totalTimeSpent = 0;
          int productivity = 0;
          JsonObject rowJSO = row.getAsJsonObject();

          if (rowJSO.get("interval") != null && rowJSO.get("interval").isJsonPrimitive()) {
            hour = rowJSO.get("interval").getAsString();
          }
          if (rowJSO.get("entity") != null && rowJSO.get("entity").isJsonObject()) {
            JsonElement nameEl = rowJSO.get("entity").getAsJsonObject().get("friendly_name");
            // Falls back to entity.name when friendly_name is missing, JSON null or blank.
            if (nameEl == null || nameEl.isJsonNull() || nameEl.getAsString().trim().equals("")) {
              nameEl = rowJSO.get("entity").getAsJsonObject().get("name");
            }
            if (nameEl != null && nameEl.isJsonPrimitive()) {
              name = nameEl.getAsString();
            }
          }
          if (rowJSO.get("category") != null && rowJSO.get("category").isJsonObject()) {
            JsonElement subCategoryEl = rowJSO.get("category").getAsJsonObject().get("name");
            if (subCategoryEl != null && subCategoryEl.isJsonPrimitive()) {
              subCategory = subCategoryEl.getAsString();
            }
            JsonElement overviewEl = rowJSO.get("category").getAsJsonObject().get("overview");
            if (overviewEl != null && overviewEl.isJsonObject()) {
              JsonElement overviewNameEl = overviewEl.getAsJsonObject().get("name");
              if (overviewNameEl != null && overviewNameEl.isJsonPrimitive()) {
                overviewName = overviewNameEl.getAsString();
              }
            }
          }
          // Missing sum_durations or score leave 0. A score of 0 still adds twice its seconds to
          // the weighted sum.
          if (rowJSO.get("sum_durations") != null && rowJSO.get("sum_durations").isJsonPrimitive()) {
            totalTimeSpent = rowJSO.get("sum_durations").getAsInt();
          }
          if (rowJSO.get("score") != null && rowJSO.get("score").isJsonPrimitive()) {
            productivity = rowJSO.get("score").getAsInt();
          }
          // A row must have a name, an interval and an overview name to count. The subcategory may
          // stay null.
          if (name != null && hour != null && overviewName != null) {
            Activity a = new Activity(day, name, overviewName, subCategory, totalTimeSpent, productivity);
            activities.add(a);
            Overview o = overviews.get(overviewName);
            if (o == null) {
              o = new Overview(overviewName);
              overviews.put(overviewName, o);
            }
            o.pushActivity(a);
            totalTime += a.timeSpent;
            try {
              // If the interval cannot be parsed, parse returns null and the call throws. The
              // catch only logs this, so the activity stays in the list, its overview and
              // totalTime, but is left out of every hourly bucket. getHours gives the hour in the
              // default time zone.
              int key = DATE_FORMAT.parse(hour, new ParsePosition(0)).getHours();
              hoursToTimeSpent.put(key, hoursToTimeSpent.get(key) + a.timeSpent);
              hoursToProductivityWeightedTimeSpent.put(key,
                  hoursToProductivityWeightedTimeSpent.get(key)
                      + a.timeSpent * (a.productivity + 2));
            }
            catch (Exception ex) {
              Log.e("rt:BucketedActivities", "Got exception parsing date: " + ex.getMessage());
            }
          }
          else {
            Log.e("rt:BucketedActivities", "Got a row with no name or time bucket, skipping. Content: " + row.toString());
          }
        }
        else {
          Log.e("rt:BucketedActivities", "Got a row that isn't a JsonObject, skipping. Content: " + row.toString());
        }
      }
    }
    return this.activities;
  }

  /**
   * Returns colour resource IDs, one per hour from 0 to 23, not resolved colour values.
   */
  public List<Integer> getBarColors() {
    List<Integer> colors = new ArrayList<>();
    if (hoursToTimeSpent == null) {
      // Called only for its side effect of running the parse that fills the hourly maps.
      getBarEntries();
    }
    for (int i = 0; i < 24; i++) {
      int timeSpentInHour = hoursToTimeSpent.get(i);
      int productivityWeightedTimeSpentInHour =
          hoursToProductivityWeightedTimeSpent.get(i);
      int color;
      // An hour with no tracked time is shown as neutral.
      if (timeSpentInHour == 0) {
        color = R.color.ng_color_productivity_neutral;
      }
      else {
        // Uses the same formula as getPulse, applied to one hour. The thresholds are strict, so
        // exactly 80 is productive and 81 is very productive.
        int pulse = Math.round(productivityWeightedTimeSpentInHour * 100 / timeSpentInHour / 4);
        if (pulse > 80) {
          color = R.color.ng_color_productivity_very_productive;
        }
        else if (pulse > 60) {
          color = R.color.ng_color_productivity_productive;
        }
        else if (pulse > 40) {
          color = R.color.ng_color_productivity_neutral;
        }
        else if (pulse > 20) {
          color = R.color.ng_color_productivity_distracted;
        }
        else {
          color = R.color.ng_color_productivity_very_distracted;
        }
      }
      colors.add(color);
    }
    return colors;
  }

  /**
   * Gives one entry per hour in order 0..23, with x as the hour and y as the summed seconds,
   * including empty hours.
   */
  public List<BarEntry> getBarEntries() {
    if (this.activities == null) {
      getActivities();
    }
    List<BarEntry> entries = new ArrayList<>();
    for (Integer hour : hoursToTimeSpent.keySet()) {
      entries.add(new BarEntry(hour, hoursToTimeSpent.get(hour)));
    }
    return entries;
  }

  public int getPulse() {
    return getPulse(getActivities());
  }

  public List<Overview> getSortedOverviews() {
    if (this.activities == null) {
      getActivities();
    }
    // Sorted by total time, largest first
    List<Overview> ret = new ArrayList<>(overviews.values());
    Collections.sort(ret,
            new Comparator<Overview>() {
              @Override
              public int compare(Overview o1, Overview o2) {
                // Compares o2 before o1, which puts the largest total time first.
                return Integer.compare(o2.totalTime, o1.totalTime);
              }
            });
    return ret;
  }

  /**
   * Filled only by getActivities, so this returns 0 if nothing has been parsed yet.
   */
  public int getTotalTime() {
    return totalTime;
  }

  public String getTotalTimeAsHoursAndMinutes() {
    return Activity.formatTimeAsHourAndMinutes(totalTime);
  }
}
