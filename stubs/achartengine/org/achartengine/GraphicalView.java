// Stand-in for the achartengine charting library (not served by any registry).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Line chart: y runs from 0 to the renderer's y axis max, x from 0 to the largest x of the labels
 * and points.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    /**
     * The stub draws only the two axes, the x text labels and one line per series. The
     * achartengine view hands drawing to its chart object, which also draws the y labels, grid,
     * legend, background and point markers when the renderer asks for them; this stub draws none
     * of these.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Margins are top, left, bottom, right.
        int[] margins = renderer.getMargins();
        float left = margins[1], top = margins[0];
        float right = getWidth() - margins[3], bottom = getHeight() - margins[2];

        double xMax = 0;
        for (Double x : renderer.getXTextLabels().keySet()) {
            xMax = Math.max(xMax, x);
        }
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                xMax = Math.max(xMax, series.getX(i));
            }
        }
        float xScale = (float) ((right - left) / Math.max(xMax, 1));
        float yScale = (float) ((bottom - top) / renderer.getYAxisMax());

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            canvas.drawText(label.getValue(), left + (float) (label.getKey() * xScale),
                    bottom + renderer.getLabelsTextSize() * 1.5f, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = left + (float) (series.getX(i) * xScale);
                float y = bottom - (float) (series.getY(i) * yScale);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            paint.setPathEffect(seriesRenderer.getStroke() == BasicStroke.DASHED
                    ? new DashPathEffect(new float[]{10, 10}, 0) : null);
            canvas.drawPath(path, paint);
        }
        paint.setPathEffect(null);
    }
}
