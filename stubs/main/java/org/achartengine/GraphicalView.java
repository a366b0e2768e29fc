/*
 * Replacement for AChartEngine's GraphicalView (the library is served by no registry here): draws
 * a line chart of the dataset's series with their renderers (matched by index): a grid, Y labels
 * from the lowest value (0 at most) to the Y maximum, the custom X text labels, each series as a
 * line with round points, and a legend of the series titles under the chart.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        XYMultipleSeriesRenderer r = mRenderer;
        int[] margins = r.getMargins();
        float labelSize = r.getLabelsTextSize();
        float legendSize = r.getLegendTextSize();
        float legendHeight = mDataset.getSeriesCount() * legendSize * 1.5f;
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2] - labelSize - r.getXLabelsPadding() - legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getMarginsColor());
        }

        // Ranges of the data; Y starts at 0 unless a value is lower, and ends at the set maximum.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                // The Y minimum starts at 0, so data that is all positive still gets a 0 baseline;
                // AChartEngine's line chart instead starts from the lowest data value when no Y
                // minimum is set.
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        for (double x : r.getXTextLabels().keySet()) {
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
        }
        if (!Double.isNaN(r.getYAxisMax())) {
            maxY = r.getYAxisMax();
        }
        if (minX > maxX) {
            return;
        }
        if (maxX == minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }

        mPaint.setTypeface(r.getTextTypeface());
        mPaint.setTextSize(labelSize);
        mPaint.setStrokeWidth(1);

        // Y labels and horizontal grid lines.
        int yLabels = Math.max(1, r.getYLabels());
        mPaint.setTextAlign(r.getYLabelsAlign());
        // Draws yLabels + 1 evenly spaced values: with minY 0, maxY 10 and 5 labels, i = 0..5
        // gives 0, 2, 4, 6, 8, 10. AChartEngine instead picks rounded tick values near the
        // requested count.
        for (int i = 0; i <= yLabels; i++) {
            double value = minY + (maxY - minY) * i / yLabels;
            float y = toY(value, minY, maxY, top, bottom);
            if (r.isShowGrid()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, mPaint);
            }
            mPaint.setColor(Color.GRAY);
            canvas.drawText(String.format(Locale.US, "%.4g", value), left - r.getYLabelsPadding(),
                    y - r.getYLabelsVerticalPadding() + labelSize / 3, mPaint);
        }

        // Custom X labels and their vertical grid lines.
        mPaint.setTextAlign(r.getXLabelsAlign());
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            float x = toX(label.getKey(), minX, maxX, left, right);
            if (r.isShowCustomTextGrid()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, mPaint);
            }
            mPaint.setColor(Color.GRAY);
            canvas.drawText(label.getValue(), x, bottom + r.getXLabelsPadding() + labelSize, mPaint);
        }

        // Axes.
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        canvas.drawLine(left, top, left, bottom, mPaint);

        // The series and the legend.
        float legendY = bottom + r.getXLabelsPadding() + labelSize + legendSize * 1.5f;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            // A series with no renderer at its index gets a default renderer here; AChartEngine's
            // ChartFactory instead throws IllegalArgumentException when the dataset and renderer
            // hold different numbers of series.
            XYSeriesRenderer seriesRenderer = s < r.getSeriesRendererCount() ? r.getSeriesRendererAt(s) : new XYSeriesRenderer();
            mPaint.setColor(seriesRenderer.getColor());
            mPaint.setStrokeWidth(seriesRenderer.getLineWidth());
            mPaint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = toX(series.getX(i), minX, maxX, left, right);
                float y = toY(series.getY(i), minY, maxY, top, bottom);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, mPaint);
            if (seriesRenderer.getPointStyle() != null) {
                mPaint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                for (int i = 0; i < series.getItemCount(); i++) {
                    canvas.drawCircle(toX(series.getX(i), minX, maxX, left, right),
                            toY(series.getY(i), minY, maxY, top, bottom), r.getPointSize(), mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawLine(left, legendY - legendSize / 3, left + legendSize * 2, legendY - legendSize / 3, mPaint);
            mPaint.setTextSize(legendSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(series.getTitle() == null ? "" : series.getTitle(), left + legendSize * 2.5f, legendY, mPaint);
            legendY += legendSize * 1.5f;
        }
    }

    private static float toX(double x, double minX, double maxX, float left, float right) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    private static float toY(double y, double minY, double maxY, float top, float bottom) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }
}
