/*
 * A daily goal whose status text and colour are computed once in the constructor from the day, the
 * time spent and whether the goal was met. The goal's direction (a minimum or a limit) is not
 * stored. It is inferred from how the time spent compares with the target together with the met
 * flag. The angle, description and schedule text are derived for display on demand.
 */
package com.zaldevik.android.model;

import android.graphics.Color;

import com.zaldevik.android.util.UiUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Goal {
  /**
   * Reads only the date part; because a ParsePosition is used, any trailing text is ignored.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  private static final int BLUE_COLOR = Color.parseColor("#4A90E2");
  private static final int RED_COLOR = Color.parseColor("#F54A23");

  private String statusString;
  private int statusColor;
  private int amountSeconds;
  private String amountShortDesc;
  private String scheduleName;

  public String day;
  public Overview overview;
  public String description;
  public int timeSpent;
  boolean isMet;

  public Goal(String day, int timeSpent, boolean isMet, int amountSeconds, String amountShortDesc,
      String goalDescription, String scheduleName, String overviewName) {
    this.day = day;
    this.timeSpent = timeSpent;
    this.isMet = isMet;
    this.amountSeconds = amountSeconds;
    this.amountShortDesc = amountShortDesc;
    this.description = goalDescription;
    this.scheduleName = scheduleName;
    // A fresh Overview built from the name alone has no activities, so its total time and pulse
    // are 0.
    this.overview = new Overview(overviewName);
    initStatus();
  }

  /**
   * Runs once from the constructor. Past days only report MET or MISSED. For today or later, the
   * wording depends on the goal direction. If the day cannot be parsed, it is treated as not in
   * the past.
   */
  private void initStatus() {
    boolean isDateInPast;
    Date date = DATE_FORMAT.parse(day, new ParsePosition(0));
    if (date != null && date.getTime() < UiUtils.midnightToday().getTimeInMillis()) {
      isDateInPast = true;
    }
    else {
      isDateInPast = false;
    }
    String formattedTimeSpent = Activity.formatTimeAsHourAndMinutes(timeSpent);

    if (isDateInPast) {
      if (isMet) {
        statusString = "MET: " + formattedTimeSpent;
        statusColor = BLUE_COLOR;
      }
      else {
        statusString = "MISSED: " + formattedTimeSpent;
        statusColor = RED_COLOR;
      }
    }
    else {
      // For a minimum goal still in progress, unmet means NOT YET. For a limit goal, met means ON
      // TRACK.
      if (isPositiveGoal()) {
        if (isMet) {
          statusString = "MET: " + formattedTimeSpent;
          statusColor = BLUE_COLOR;
        }
        else {
          statusString = "NOT YET: " + formattedTimeSpent;
          statusColor = RED_COLOR;
        }
      }
      else {
        if (isMet) {
          statusString = "ON TRACK: " + formattedTimeSpent;
          statusColor = BLUE_COLOR;
        }
        else {
          statusString = "MISSED: " + formattedTimeSpent;
          statusColor = RED_COLOR;
        }
      }
    }
  }

  public String getAmountDescription() {
    String op;
    if (isPositiveGoal()) {
      op = "More than ";
    }
    else {
      op = "Less than ";
    }
    return op + amountShortDesc + " per day";
  }

  public int getAmountSeconds() {
    return amountSeconds;
  }

  /**
   * Gives the fraction of the target as degrees, capped at a full circle. For example, 1800s of
   * 3600s gives 180, and 7200s of 3600s gives 360. A zero target gives 0 instead of dividing by
   * zero.
   */
  public float getAngle() {
    if (amountSeconds == 0) {
      return 0;
    }
    return Math.min(360f, timeSpent / (float) amountSeconds * 360f);
  }

  public int getColor() {
    return statusColor;
  }

  /**
   * A blank or missing schedule gives an empty string, and 24x7 gets a fixed phrase.
   */
  public String getScheduleDescription() {
    if (scheduleName == null || scheduleName.trim().equals("")) {
      return "";
    }
    if ("24x7".equals(scheduleName)) {
      return "All Day, Every Day";
    } else {
      return "during " + scheduleName;
    }
  }

  public String getStatus() {
    return statusString;
  }

  /**
   * Infers the direction from the outcome. Time over the target together with met means a minimum
   * goal. Time at or under the target together with not met also means a minimum goal. For
   * example, 4000s against 3600s and not met means a limit goal. Time exactly equal to the target
   * takes the second branch.
   */
  public boolean isPositiveGoal() {
    if (timeSpent > getAmountSeconds()) {
      return isMet;
    } else {
      return !isMet;
    }
  }
}
