/*
 * Replacement for AChartEngine's XYSeriesRenderer (the library is served by no registry here):
 * how one line series is drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Keeps only four drawing settings, where AChartEngine's class extends SimpleSeriesRenderer and
 * has many more.
 */
public class XYSeriesRenderer {
    private int mColor = Color.BLUE;
    private PointStyle mPointStyle;
    private boolean mFillPoints;
    private float mLineWidth = 1;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
