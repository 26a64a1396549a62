package com.zenmebex.android.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCreditsActivityTest {

    private static void insertEvent(ContentResolver resolver, long id, String day, String startsAt) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", "Event " + id);
        values.put("day", day);
        values.put("sort_starts_at", startsAt);
        resolver.insert(EventProvider.getContentUri(1), values);
    }

    private static void insertAward(ContentResolver resolver, long eventId, double credits, String awardedAt) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("credits", credits);
        values.put("awarded_at", awardedAt);
        resolver.insert(CreditAwardProvider.getContentUri(1), values);
    }

    private static XYMultipleSeriesDataset dataset(MyCreditsActivity activity) {
        LinearLayout chart = (LinearLayout) activity.findViewById(R.id.my_credits_chart);
        return ((GraphicalView) chart.getChildAt(0)).getDataset();
    }

    private static String points(XYSeries series) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < series.getItemCount(); i++)
            text.append(series.getX(i)).append(':').append(series.getY(i)).append(' ');
        return text.toString().trim();
    }

    @Test
    public void chartsCreditsPerDayRunningTotalAndMaximum() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insertEvent(resolver, 11, "Tue", "2026-03-03T09:00:00Z");
        insertEvent(resolver, 12, "Mon", "2026-03-02T09:00:00Z");
        insertEvent(resolver, 13, "Wed", "2026-03-04T09:00:00Z");
        insertEvent(resolver, 14, "Mon", "2026-03-02T14:00:00Z");
        insertAward(resolver, 12, 1, "2026-03-02T10:00:00Z");
        insertAward(resolver, 14, 1, "2026-03-02T15:00:00Z");
        insertAward(resolver, 13, 1.5, "2026-03-04T10:00:00Z");

        MyCreditsActivity activity = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();

        assertEquals("3.5 CEUs earned", ((TextView) activity.findViewById(R.id.my_credits_earned)).getText().toString());
        XYMultipleSeriesDataset dataset = dataset(activity);
        assertEquals(3, dataset.getSeriesCount());
        assertEquals("0.0:2.0 1.0:2.0 2.0:3.5", points(dataset.getSeriesAt(0)));
        assertEquals("0.0:2.0 1.0:0.0 2.0:1.5", points(dataset.getSeriesAt(1)));
        assertEquals("0.0:10.0 1.0:10.0 2.0:10.0", points(dataset.getSeriesAt(2)));
    }

    @Test
    public void noCreditsEarnedLeavesTheChartWithoutSeries() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insertEvent(resolver, 21, "Mon", "2026-03-02T09:00:00Z");

        MyCreditsActivity activity = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();

        assertEquals("0.0 CEUs earned", ((TextView) activity.findViewById(R.id.my_credits_earned)).getText().toString());
        assertEquals(0, dataset(activity).getSeriesCount());
    }
}
