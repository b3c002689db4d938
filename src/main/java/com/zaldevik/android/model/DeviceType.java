/*
 * Pairs a device category with seconds spent on it. Each Type carries the view ID of its duration
 * view, which getId returns.
 */
package com.zaldevik.android.model;

import androidx.annotation.Keep;

import com.zaldevik.android.R;

public class DeviceType {
  public int timeSpent;
  public Type type;

  public DeviceType(Type type, int timeSpent) {
    this.type = type;
    this.timeSpent = timeSpent;
  }

  public String getFormattedTimeSpent() {
    return Activity.formatTimeAsHourAndMinutes(this.timeSpent);
  }

  @Keep
  public enum Type {
    DESKTOP(R.id.duration_DESKTOP),
    MOBILE(R.id.duration_MOBILE),
    OFFLINE(R.id.duration_OFFLINE);

    private int id;

    Type(int id) {
      this.id = id;
    }

    public int getId() {
      return this.id;
    }
  }
}
