/*
 * Shows a line chart of the credits a user has been awarded across the gathering's event days,
 * rebuilt on every resume. refreshData resets the fields and reads the maximum and label from the
 * my_credits feature. eventDays then lists distinct event days in start order, and awardedCredits
 * sums each day's awards and the running total; this order matters because the credit arrays are
 * sized from days. Last, the earned text is written and drawChart builds up to three series:
 * running total, per day and a flat maximum line.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.MyCreditsFeature;
import com.zenmebex.android.data.providers.CreditAwardProvider;
import com.zenmebex.android.data.providers.EventProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MyCreditsChartFragment extends Fragment {
    /**
     * Event day strings, one per chart column; a day's index here is its x value and its index in
     * both credit arrays.
     */
    ArrayList<String> days;
    /**
     * Credits awarded on each day, parallel to days.
     */
    double[] dayCredits;
    /**
     * Running sum of dayCredits up to and including each day.
     */
    double[] totalCredits;

    /**
     * Configured maximum, or 0 when none is set; 0 hides the max line and makes the y-axis scale
     * from earnings.
     */
    double maxCredits;
    double earnedCredits;

    LinearLayout chartLayoutView;
    TextView creditsEarnedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_credits_chart_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshData();
    }

    /**
     * Example: days Mon, Tue, Wed with awards of 2 on Mon and 1.5 on Wed give dayCredits 2, 0,
     * 1.5, totalCredits 2, 2, 3.5 and earnedCredits 3.5.
     */
    public void refreshData() {
        // Fields are cleared so a second refresh does not add to the sums of the first.
        days = null;
        maxCredits = 0F;
        earnedCredits = 0F;
        dayCredits = null;
        totalCredits = null;

        MyCreditsFeature feature = getActiveGathering().getConfiguration().getFeatures().get("my_credits", MyCreditsFeature.class);
        String maximumCredits = feature.getMaximumCredits();
        String creditsLabel = feature.getCreditsLabel();

        if (maximumCredits != null) {
            maxCredits = Float.parseFloat(maximumCredits);
        }

        eventDays();
        awardedCredits();

        chartLayoutView = (LinearLayout) getActivity().findViewById(R.id.my_credits_chart);
        creditsEarnedView = (TextView) getActivity().findViewById(R.id.my_credits_earned);
        // earnedCredits is a double, so a total of 2 shows as "2.0" followed by the label and the
        // earned string.
        creditsEarnedView.setText(earnedCredits + " " + creditsLabel + " " + getResources().getString(R.string.label_earned));

        Map<Integer, ColorMap.TextColor> textColors = new HashMap<Integer, ColorMap.TextColor>();
        textColors.put(R.id.my_credits_earned, ColorMap.TextColor.SECONDARY);
        UI.setTextColors(getGatheringDesign().getColors(), creditsEarnedView, textColors);

        drawChart();
    }

    private void eventDays() {
        days = new ArrayList<String>();
        // DISTINCT keeps each day once, in sort_starts_at order; a null cursor leaves days empty.
        Cursor cursor = getActivity().getContentResolver().query(
                EventProvider.getContentUri(getActiveGathering().getId()),
                new String[]{"DISTINCT day"},
                null,
                null,
                "sort_starts_at ASC");

        while(cursor != null && cursor.moveToNext()) {
            CursorHelper c = new CursorHelper(cursor);

            String eventDay = c.getString("day");
            days.add(eventDay);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    private void awardedCredits() {
        totalCredits = new double[days.size()];
        dayCredits = new double[days.size()];

        // The subquery looks up each award's event day so it can be matched against days; awards
        // come back in awarded_at order, which does not affect the sums.
        Cursor cursor = this.getActivity().getContentResolver().query(
                CreditAwardProvider.getContentUri(getActiveGathering().getId()),
                new String[]{
                        "credits",
                        "(SELECT day FROM events WHERE " +
                        "events._id = credit_awards.event_id LIMIT 1)" +
                        " AS event_day"
                }, null, null, "awarded_at ASC");

        while(cursor != null && cursor.moveToNext()) {
            CursorHelper c = new CursorHelper(cursor);

            String eventDay = c.getString("event_day");
            // The credits column is read as a string and parsed as a double, so fractional awards
            // are kept.
            Double creditAward = Double.parseDouble(c.getString("credits"));

            // Awards are matched to columns by day string. An award whose event day is missing or
            // not in days is not counted.
            for (int i = 0; i < days.size(); i++) {

                if(eventDay != null && eventDay.equals(days.get(i))) {
                    dayCredits[i] = dayCredits[i] + creditAward;
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Accumulates the running total, which also leaves earnedCredits at the sum of all days.
        for (int i = 0; i < days.size(); i++) {
            earnedCredits += dayCredits[i];
            totalCredits[i] = earnedCredits;
        }
    }

    private void drawChart() {
        // Clears the previous chart so repeated resumes do not stack charts.
        chartLayoutView.removeAllViews();

        ColorMap colorMap = getGatheringDesign().getColors();

        // With a maximum of 30 the legend reads "Max (30.0)".
        XYSeries maxSeries = new XYSeries("Max (" + maxCredits + ")");
        XYSeries totalSeries = new XYSeries("Total    ");
        XYSeries perDaySeries = new XYSeries("Per Day    ");

        // No points are added when nothing has been earned, so with zero earnings the dataset
        // holds no series.
        for (int i = 0; i < days.size(); i++) {
            if(earnedCredits > 0) {
                totalSeries.add(i, totalCredits[i]);
            }

            if(earnedCredits > 0) {
                perDaySeries.add(i, dayCredits[i]);
            }

            if(earnedCredits > 0 && maxCredits > 0) {
                maxSeries.add(i, maxCredits);
            }
        }

        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

        // Series go in the order total, per day, max; the renderer at each index styles the series
        // at the same index, so these conditions must stay in step with the renderer additions
        // below.
        if(earnedCredits > 0) {
            dataSet.addSeries(totalSeries);
        }

        if(earnedCredits > 0) {
            dataSet.addSeries(perDaySeries);
        }

        if(earnedCredits > 0 && maxCredits > 0) {
            dataSet.addSeries(maxSeries);
        }

        XYSeriesRenderer maxRenderer = new XYSeriesRenderer();
        maxRenderer.setColor(colorMap.getColor("tertiary_text"));
        maxRenderer.setFillPoints(true);
        maxRenderer.setLineWidth(5);
        maxRenderer.setDisplayChartValues(false);
        maxRenderer.setDisplayChartValuesDistance(10);
        // The dashed stroke sets the maximum apart from the solid total and per-day lines.
        maxRenderer.setStroke(BasicStroke.DASHED);

        XYSeriesRenderer totalRenderer = new XYSeriesRenderer();
        totalRenderer.setColor(colorMap.getColor("secondary_text"));
        totalRenderer.setFillPoints(true);
        totalRenderer.setLineWidth(5);

        if(earnedCredits > 0) {
            totalRenderer.setDisplayChartValues(true);
        }
        else {
            totalRenderer.setDisplayChartValues(false);
        }

        totalRenderer.setChartValuesTextSize(24);
        totalRenderer.setChartValuesSpacing(16);
        totalRenderer.setDisplayChartValuesDistance(10);
        totalRenderer.setPointStyle(PointStyle.CIRCLE);
        totalRenderer.setStroke(BasicStroke.SOLID);

        XYSeriesRenderer perDayRenderer = new XYSeriesRenderer();
        perDayRenderer.setColor(colorMap.getColor("primary_text"));
        perDayRenderer.setFillPoints(true);
        perDayRenderer.setLineWidth(5);

        if(earnedCredits > 0) {
            perDayRenderer.setDisplayChartValues(true);
        }
        else {
            perDayRenderer.setDisplayChartValues(false);
        }
        perDayRenderer.setChartValuesTextSize(24);
        perDayRenderer.setChartValuesSpacing(16);
        perDayRenderer.setDisplayChartValuesDistance(10);
        perDayRenderer.setPointStyle(PointStyle.SQUARE);
        perDayRenderer.setStroke(BasicStroke.SOLID);

        XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
        multiRenderer.setGridColor(colorMap.getColor("tertiary_text"));
        multiRenderer.setAxesColor(colorMap.getColor("tertiary_text"));
        multiRenderer.setXLabelsColor(colorMap.getColor("tertiary_text"));
        multiRenderer.setYLabelsColor(0, colorMap.getColor("tertiary_text"));
        // Zero numeric x labels leaves only the day names added by addXTextLabel.
        multiRenderer.setXLabels(0);
        multiRenderer.setLabelsTextSize(24);

        multiRenderer.setZoomButtonsVisible(false);
        multiRenderer.setPanEnabled(false, false);
        multiRenderer.setClickEnabled(false);

        multiRenderer.setZoomEnabled(false, false);
        multiRenderer.setShowGridY(true);
        multiRenderer.setShowGridX(true);
        multiRenderer.setFitLegend(true);
        multiRenderer.setShowGrid(true);
        multiRenderer.setZoomEnabled(false);
        multiRenderer.setExternalZoomEnabled(false);
        multiRenderer.setAntialiasing(true);

        multiRenderer.setLegendTextSize(40);
        multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
        multiRenderer.setYLabelsAlign(Paint.Align.LEFT);

        multiRenderer.setTextTypeface("sans_serif", Typeface.NORMAL);
        multiRenderer.setYLabels(10);

        // Y headroom: with a maximum of 30 the axis tops out at 31; without one and 3.5 earned it
        // tops out at 5.5.
        if (maxCredits > 0) {
            multiRenderer.setYAxisMax(maxCredits + 1);
        } else {
            multiRenderer.setYAxisMax(earnedCredits + 2);
        }

        multiRenderer.setBackgroundColor(Color.TRANSPARENT);
        multiRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        multiRenderer.setApplyBackgroundColor(true);
        multiRenderer.setScale(2f);
        multiRenderer.setPointSize(4f);
        multiRenderer.setMargins(new int[]{20, 70, 80, 70});

        // Each day name labels the x value equal to its index.
        for (int i = 0; i < days.size(); i++) {
            multiRenderer.addXTextLabel(i, days.get(i));
        }

        // Added under the same conditions and in the same order as the series above.
        if(earnedCredits > 0) {
            multiRenderer.addSeriesRenderer(totalRenderer);
        }

        if(earnedCredits > 0) {
            multiRenderer.addSeriesRenderer(perDayRenderer);
        }

        if(earnedCredits > 0 && maxCredits > 0) {
            multiRenderer.addSeriesRenderer(maxRenderer);
        }

        GraphicalView chartView = ChartFactory.getLineChartView(getActivity(), dataSet, multiRenderer);
        chartLayoutView.addView(chartView);
    }
}
