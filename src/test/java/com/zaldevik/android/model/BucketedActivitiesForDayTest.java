package com.zaldevik.android.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.zaldevik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BucketedActivitiesForDayTest {

    /** Rows fill hourly bars and their colours; the day's pulse weighs scores by time. */
    @Test
    public void rowsGiveHourlyBarsAndPulse() {
        BucketedActivitiesForDay day = new BucketedActivitiesForDay("dk", "2024-03-05", JsonParser.parseString("["
                + "{\"interval\":\"2024-03-05T09:00:00\",\"entity\":{\"friendly_name\":\" \",\"name\":\"mail\"},"
                + "\"category\":{\"name\":\"Email\",\"overview\":{\"name\":\"communication\"}},\"sum_durations\":3600,\"score\":1},"
                + "{\"interval\":\"2024-03-05T09:00:00\",\"entity\":{\"name\":\"ide\"},"
                + "\"category\":{\"name\":\"Editing\",\"overview\":{\"name\":\"software development\"}},\"sum_durations\":1800,\"score\":2},"
                + "{\"interval\":\"2024-03-05T14:00:00\",\"entity\":{\"name\":\"game\"},"
                + "\"category\":{\"name\":\"Games\",\"overview\":{\"name\":\"entertainment\"}},\"sum_durations\":3600,\"score\":-2},"
                + "{\"interval\":\"2024-03-05T15:00:00\",\"entity\":{\"name\":\"no overview\"},\"sum_durations\":600,\"score\":0}"
                + "]").getAsJsonArray());

        // (3600*3 + 1800*4 + 3600*0) * 100 / 9000 / 4
        assertEquals(50, day.getPulse());
        assertEquals(3, day.getActivities().size());
        assertEquals("mail", day.getActivities().get(0).name);
        assertEquals(9000, day.getTotalTime());
        assertEquals(24, day.getBarEntries().size());
        assertEquals(5400f, day.getBarEntries().get(9).getY(), 0f);
        assertEquals(3600f, day.getBarEntries().get(14).getY(), 0f);
        assertEquals(0f, day.getBarEntries().get(15).getY(), 0f);
        assertEquals(R.color.ng_color_productivity_very_productive, (int) day.getBarColors().get(9));
        assertEquals(R.color.ng_color_productivity_very_distracted, (int) day.getBarColors().get(14));
        assertEquals(R.color.ng_color_productivity_neutral, (int) day.getBarColors().get(15));
    }
}
