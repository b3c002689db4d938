/*
 * Turns one day's goal rows into Goal objects, parsing lazily on the first getGoals call and
 * caching the result. Each goal row yields a display text and an overview name. These are chosen
 * from whichever of the category, entity, productivity or devicetype objects are present, with
 * later ones overriding earlier ones.
 */
package com.zaldevik.android.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GoalsForDay extends ForDayModel  {

  private List<Goal> goals;

  public GoalsForDay(String dataKey, String day, JsonArray rows) {
    super(rows, day, dataKey);
  }

  /**
   * Rows must carry sum_durations, and goal objects must carry amount_seconds and
   * amount_short_str. None of these are null-checked, so a missing one makes the parse throw.
   */
  public List<Goal> getGoals() {
    if (this.goals == null) {
      this.goals = new ArrayList<>();
      for (JsonElement row : rows) {
        if (row.isJsonObject()) {
          JsonObject rowJSO = row.getAsJsonObject();
          int timeSpent = rowJSO.get("sum_durations").getAsInt();
          JsonElement isMetEl = rowJSO.get("goal_met");
          // A missing or non-primitive goal_met counts as not met.
          boolean isMet = isMetEl != null && isMetEl.isJsonPrimitive() ? isMetEl.getAsBoolean() : false;
          JsonElement goalEl = rowJSO.get("goal");
          // Rows whose goal is missing or not an object are skipped without logging.
          if (goalEl != null && goalEl.isJsonObject()) {
            int amountSeconds = goalEl.getAsJsonObject().get("amount_seconds").getAsInt();
            String amountShortDesc = goalEl.getAsJsonObject().get("amount_short_str").getAsString();
            String overview = null;

            JsonElement overviewEl = null;

            // Precedence by overwrite order: devicetype beats productivity, which beats entity,
            // which beats category. For example, a goal with both entity and productivity takes
            // the productivity display_name.
            JsonElement categoryEl = goalEl.getAsJsonObject().get("category");
            if (categoryEl != null && categoryEl.isJsonObject()) {
              overviewEl = categoryEl.getAsJsonObject().get("overview");
            }

            JsonElement entityEl = goalEl.getAsJsonObject().get("entity");
            if (entityEl != null && entityEl.isJsonObject()) {
              overviewEl = entityEl.getAsJsonObject().get("overview");
              JsonElement tempEl = entityEl.getAsJsonObject().get("friendly_name");
              // Falls back to entity.name when friendly_name is absent or not a primitive. One of
              // the two must exist, or getAsString is called on null.
              if (tempEl == null || !tempEl.isJsonPrimitive()) {
                tempEl = entityEl.getAsJsonObject().get("name");
              }
              overview = tempEl.getAsString();
            }

            JsonElement productivityEl = goalEl.getAsJsonObject().get("productivity");
            if (productivityEl != null && productivityEl.isJsonObject()) {
              overview = productivityEl.getAsJsonObject().get("display_name").getAsString();
              // For productivity and devicetype goals, the object itself stands in for the
              // overview, so its own name field becomes the overview name.
              overviewEl = productivityEl;
            }

            JsonElement devicetypeEl = goalEl.getAsJsonObject().get("devicetype");
            if (devicetypeEl != null && devicetypeEl.isJsonObject()) {
              overview = devicetypeEl.getAsJsonObject().get("display_name").getAsString();
              overviewEl = devicetypeEl;
            }

            // Used only when none of the typed objects supplied an overview.
            if (overviewEl == null) {
              overviewEl = goalEl.getAsJsonObject().get("overview");
            }

            // An overview object must contain name. Without any overview object, the name becomes
            // unknown, which Overview.getIcon maps to the unknown icon.
            String overviewName = overviewEl != null && overviewEl.isJsonObject()
                    ? overviewEl.getAsJsonObject().get("name").getAsString() : "unknown";

            // Category-only goals, and goals using the top-level overview, display the overview
            // name itself.
            if (overview == null) {
                overview = overviewName;
            }

            JsonElement scheduleEl = goalEl.getAsJsonObject().get("schedule");
            // An absent schedule gives an empty name, which Goal.getScheduleDescription turns into
            // an empty description.
            String scheduleName = scheduleEl != null && scheduleEl.isJsonObject()
                ? scheduleEl.getAsJsonObject().get("name").getAsString() : "";

            // The display text is passed in the goalDescription slot, and the overview name goes
            // last.
            Goal g = new Goal(day, timeSpent, isMet, amountSeconds, amountShortDesc,
                overview, scheduleName, overviewName);
            goals.add(g);
          }
        }
      }
    }
    return this.goals;
  }
}
