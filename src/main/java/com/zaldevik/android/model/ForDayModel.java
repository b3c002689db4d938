/*
 * The base for per-day models built from a JSON rows array. It holds the data key and day, and an
 * updatedAt time in milliseconds (-1 means never set) that the staleness check and the display
 * text read.
 */
package com.zaldevik.android.model;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.zaldevik.android.util.UiUtils;

abstract class ForDayModel {

  public String dataKey;
  public String day;
  public long updatedAt = -1;
  @SerializedName("rows")
  public JsonArray rows;

  public ForDayModel(JsonArray rows, String day, String dataKey) {
    this.rows = rows;
    this.day = day;
    this.dataKey = dataKey;
  }

  public String getFormattedUpdatedAt(Context context) {
    return UiUtils.formatAsLocalizedDateWithTime(context, updatedAt);
  }

  /**
   * Stale when updatedAt is unset or zero, later than now, or more than 30 minutes old. For
   * example, a model updated 31 minutes ago is stale and one updated 29 minutes ago is not.
   */
  public boolean isStale() {
    if (updatedAt <= 0) {
      Log.e("rt:ForDayModel", "updatedAt <= 0, this model is stale");
      return true;
    } else if (updatedAt <= System.currentTimeMillis()) {
      return System.currentTimeMillis() - updatedAt > DateUtils.MINUTE_IN_MILLIS * 30;
    } else {
      Log.e("rt:ForDayModel", "updatedAt in the future, this model is stale");
      return true;
    }
  }

}
