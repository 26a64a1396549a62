// Stand-in for the achartengine charting library (not served by any registry).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Extends nothing here, while achartengine's class extends SimpleSeriesRenderer, which holds the
 * colour and chart-value settings.
 */
public class XYSeriesRenderer {
    private int color;
    private boolean fillPoints;
    private float lineWidth = 1;
    private boolean displayChartValues;
    private int displayChartValuesDistance;
    private BasicStroke stroke = BasicStroke.SOLID;
    private float chartValuesTextSize;
    private float chartValuesSpacing;
    /**
     * Starts null here; achartengine defaults it to PointStyle.POINT.
     */
    private PointStyle pointStyle;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setDisplayChartValuesDistance(int displayChartValuesDistance) {
        this.displayChartValuesDistance = displayChartValuesDistance;
    }

    public void setStroke(BasicStroke stroke) {
        this.stroke = stroke;
    }

    public BasicStroke getStroke() {
        return stroke;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    public void setChartValuesSpacing(float chartValuesSpacing) {
        this.chartValuesSpacing = chartValuesSpacing;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}
