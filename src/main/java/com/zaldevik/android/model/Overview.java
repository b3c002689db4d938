/*
 * Aggregates the activities of one overview group. It keeps a running total of seconds, per-name
 * totals for ranking, and the raw list that the pulse is computed from. pushActivity is the only
 * method here that adds data, and BucketedActivitiesForDay calls it once per parsed activity. The
 * name selects an icon, and the pulse selects a border drawable using the same thresholds as the
 * hourly bar colours.
 */
package com.zaldevik.android.model;

import com.zaldevik.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Overview {
    public String name;
    public int totalTime = 0;
    /**
     * Kept alongside the name map because getPulse needs each activity's own productivity, not
     * just the summed time per name.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Keyed by activity name, so repeated names merge into a single total.
     */
    private Map<String, Integer> activityNamesToTimeMap = new HashMap<>();

    public Overview(String name) {
        this.name = name;
    }

    /**
     * Matches the exact, case-sensitive name. Any name not listed, including null, gets the
     * unknown icon.
     */
    public int getIcon() {
        if ("Business".equals(this.name)) {
            return R.drawable.icon_business;
        } else if ("Communication & Scheduling".equals(this.name)) {
            return R.drawable.icon_communication;
        } else if ("Design & Composition".equals(this.name)) {
            return R.drawable.icon_design_and_composition;
        } else if ("Entertainment".equals(this.name)) {
            return R.drawable.icon_entertainment;
        } else if ("Miscellaneous".equals(this.name)) {
            return R.drawable.icon_misc;
        } else if ("News & Opinion".equals(this.name)) {
            return R.drawable.icon_news;
        } else if ("Reference & Learning".equals(this.name)) {
            return R.drawable.icon_reference;
        } else if ("Shopping".equals(this.name)) {
            return R.drawable.icon_shopping;
        } else if ("Social Networking".equals(this.name)) {
            return R.drawable.icon_social_networking;
        } else if ("Software Development".equals(this.name)) {
            return R.drawable.icon_software_development;
        } else if ("Uncategorized".equals(this.name)) {
            return R.drawable.icon_uncategorized;
        } else if ("Utilities".equals(this.name)) {
            return R.drawable.icon_utilities;
        } else if ("all productive".equals(this.name) || "productive".equals(this.name)) {
            return R.drawable.icon_productivity_productive;
        } else if ("very productive".equals(this.name)) {
            return R.drawable.icon_productivity_very_productive;
        } else if ("all distracting".equals(this.name) || "distracting".equals(this.name)) {
            return R.drawable.icon_productivity_distracting;
        } else if ("very distracting".equals(this.name)) {
            return R.drawable.icon_productivity_very_distracting;
        } else if ("mobile".equals(this.name)) {
            return R.drawable.icon_mobile;
        } else if ("desktop".equals(this.name)) {
            return R.drawable.icon_desktop;
        }
        return R.drawable.icon_unknown;
    }

    /**
     * An overview with no activities, such as the one a Goal builds, gives 0.
     */
    public int getPulse() {
        return BucketedActivitiesForDay.getPulse(activities);
    }

    /**
     * Bands: 81 and above is very productive, 61 to 80 productive, 41 to 60 neutral, 21 to 40
     * distracting, and 20 or below very distracting.
     */
    public int getPulseDrawableID() {
        int pulse = getPulse();
        if (pulse > 80) {
            return R.drawable.rounded_very_productive_border;
        }
        if (pulse > 60) {
            return R.drawable.rounded_productive_border;
        }
        if (pulse > 40) {
            return R.drawable.rounded_neutral_border;
        }
        if (pulse > 20) {
            return R.drawable.rounded_distracting_border;
        }
        return R.drawable.rounded_very_distracting_border;
    }

    public List<String> getSortedActivities() {
        // Activity names sorted by time spent, largest first
        List<String> ret = new ArrayList<>(activityNamesToTimeMap.keySet());
        Collections.sort(ret, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Compares o2 before o1 so the largest time comes first. Names with equal time
                // keep the HashMap's iteration order.
                return activityNamesToTimeMap.get(o2).compareTo(activityNamesToTimeMap.get(o1));
            }
        });
        return ret;
    }

    public String getTotalTimeAsHoursAndMinutes() {
        return Activity.formatTimeAsHourAndMinutes(totalTime);
    }

    /**
     * Example: pushing editor at 300s and then editor at 200s leaves editor at 500 in the map,
     * raises totalTime by 500, and keeps both activities in the list.
     */
    public void pushActivity(Activity a) {
        Integer i = activityNamesToTimeMap.get(a.name);
        if (i == null) {
            i = 0;
        }
        i += a.timeSpent;
        totalTime += a.timeSpent;
        activityNamesToTimeMap.put(a.name, i);
        activities.add(a);
    }
}
