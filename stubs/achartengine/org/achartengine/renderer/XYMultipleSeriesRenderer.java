// Stand-in for the achartengine charting library (not served by any registry).
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    /**
     * From here on, most fields are only stored. Nothing reads grid, y label, zoom, pan, click,
     * legend, alignment, typeface, background, scale or point-size settings. These change nothing
     * in the stub's drawing, while achartengine's renderer applies them to the chart.
     */
    private int gridColor;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int xLabels;
    private int yLabels;
    private float labelsTextSize = 10;
    private float legendTextSize;
    private boolean zoomButtonsVisible;
    private boolean panXEnabled;
    private boolean panYEnabled;
    private boolean clickEnabled;
    private boolean zoomXEnabled;
    private boolean zoomYEnabled;
    private boolean zoomEnabled;
    private boolean externalZoomEnabled;
    private boolean showGridX;
    private boolean showGridY;
    private boolean showGrid;
    private boolean fitLegend;
    private boolean antialiasing;
    private Paint.Align xLabelsAlign;
    private Paint.Align yLabelsAlign;
    private String textTypefaceName;
    private int textTypefaceStyle;
    /**
     * Defaults to 0 and is never taken from the data. achartengine instead treats an unset y
     * maximum as one to compute from the series.
     */
    private double yAxisMax;
    private int backgroundColor;
    private int marginsColor;
    private boolean applyBackgroundColor;
    private float scale;
    private float pointSize;
    private int[] margins = new int[]{20, 30, 10, 20};

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setXLabelsColor(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    /**
     * The scale argument is ignored here. achartengine sets the label color for that y scale.
     */
    public void setYLabelsColor(int scale, int yLabelsColor) {
        this.yLabelsColor = yLabelsColor;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
        this.zoomButtonsVisible = zoomButtonsVisible;
    }

    public void setPanEnabled(boolean panXEnabled, boolean panYEnabled) {
        this.panXEnabled = panXEnabled;
        this.panYEnabled = panYEnabled;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public void setZoomEnabled(boolean zoomXEnabled, boolean zoomYEnabled) {
        this.zoomXEnabled = zoomXEnabled;
        this.zoomYEnabled = zoomYEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setExternalZoomEnabled(boolean externalZoomEnabled) {
        this.externalZoomEnabled = externalZoomEnabled;
    }

    public void setShowGridX(boolean showGridX) {
        this.showGridX = showGridX;
    }

    public void setShowGridY(boolean showGridY) {
        this.showGridY = showGridY;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setFitLegend(boolean fitLegend) {
        this.fitLegend = fitLegend;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public void setXLabelsAlign(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public void setTextTypeface(String name, int style) {
        textTypefaceName = name;
        textTypefaceStyle = style;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setPointSize(float pointSize) {
        this.pointSize = pointSize;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }
}
