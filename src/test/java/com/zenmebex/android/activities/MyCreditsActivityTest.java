/*
 * Checks the credits screen's total and its chart. Events and credit awards are inserted, and the
 * chart's dataset is read from the GraphicalView the activity places in its chart layout. Each
 * series is printed as "x:y" pairs.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.insert;
import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.data.providers.EventProvider;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCreditsActivityTest {

    private static void insertEvent(long id, String day, String startsAt) {
        insert(EventProvider.getContentUri(1), "_id", id, "name", "Event " + id, "day", day, "sort_starts_at", startsAt);
    }

    private static void insertAward(long eventId, double credits, String awardedAt) {
        insert(CreditAwardProvider.getContentUri(1), "event_id", eventId, "credits", credits, "awarded_at", awardedAt);
    }

    private static XYMultipleSeriesDataset dataset(MyCreditsActivity activity) {
        LinearLayout chart = (LinearLayout) activity.findViewById(R.id.my_credits_chart);
        return ((GraphicalView) chart.getChildAt(0)).getDataset();
    }

    /**
     * Doubles print with ".0", so a point at day 1 with 2 credits reads "1.0:2.0".
     */
    private static String points(XYSeries series) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < series.getItemCount(); i++)
            text.append(series.getX(i)).append(':').append(series.getY(i)).append(' ');
        return text.toString().trim();
    }

    @Test
    public void chartsCreditsPerDayRunningTotalAndMaximum() {
        // Events are inserted out of date order, so the chart must order days by start time. That
        // order is Mon, Tue, Wed as x 0, 1, 2.
        insertEvent(11, "Tue", "2026-03-03T09:00:00Z");
        insertEvent(12, "Mon", "2026-03-02T09:00:00Z");
        insertEvent(13, "Wed", "2026-03-04T09:00:00Z");
        insertEvent(14, "Mon", "2026-03-02T14:00:00Z");
        insertAward(12, 1, "2026-03-02T10:00:00Z");
        insertAward(14, 1, "2026-03-02T15:00:00Z");
        insertAward(13, 1.5, "2026-03-04T10:00:00Z");
        // Event 99 has no row, and the expected total leaves out its 4 credits: Mon 1 + 1 = 2, Wed
        // 1.5, so 3.5 in all.
        insertAward(99, 4, "2026-03-04T11:00:00Z");

        MyCreditsActivity activity = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();

        assertEquals("3.5 CEUs earned", ((TextView) activity.findViewById(R.id.my_credits_earned)).getText().toString());
        XYMultipleSeriesDataset dataset = dataset(activity);
        assertEquals(3, dataset.getSeriesCount());
        // Series 0 is the running total: 2, still 2 after a day with no award, then 3.5.
        assertEquals("0.0:2.0 1.0:2.0 2.0:3.5", points(dataset.getSeriesAt(0)));
        // Series 1 is credits per day: 2, 0 and 1.5.
        assertEquals("0.0:2.0 1.0:0.0 2.0:1.5", points(dataset.getSeriesAt(1)));
        // Series 2 is a flat line at 10 on every day.
        assertEquals("0.0:10.0 1.0:10.0 2.0:10.0", points(dataset.getSeriesAt(2)));
    }

    @Test
    public void noCreditsEarnedLeavesTheChartWithoutSeries() {
        // An event with no award: the total reads 0.0 and the chart gets no series.
        insertEvent(21, "Mon", "2026-03-02T09:00:00Z");

        MyCreditsActivity activity = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();

        assertEquals("0.0 CEUs earned", ((TextView) activity.findViewById(R.id.my_credits_earned)).getText().toString());
        assertEquals(0, dataset(activity).getSeriesCount());
    }
}
