/*
 * Replacement for AChartEngine's XYMultipleSeriesRenderer (the library is served by no registry
 * here): the look of a whole chart (text sizes, margins, labels, grid, the Y maximum) and one
 * XYSeriesRenderer per series, matched by index. Margins are {top, left, bottom, right} in pixels.
 * The chart draws no axis or chart titles and no automatic X labels (only the custom text labels),
 * and takes no touches, so those settings are kept but not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
    private final Map<Double, String> mXTextLabels = new LinkedHashMap<>();
    private boolean mApplyBackgroundColor;
    /**
     * Read only when mApplyBackgroundColor is set, and then GraphicalView fills the whole view
     * with it, plot area included; in AChartEngine the margins colour paints only the margins
     * around the plot.
     */
    private int mMarginsColor = Color.TRANSPARENT;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private float mLabelsTextSize = 10;
    private float mLegendTextSize = 12;
    private float mPointSize = 3;
    private int mXLabels = 5;
    private int mYLabels = 5;
    private boolean mShowGrid;
    private boolean mShowCustomTextGrid;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private float mXLabelsPadding;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private float mYLabelsPadding;
    private float mYLabelsVerticalPadding;
    private Typeface mTextTypeface;
    private boolean mPanEnabled = true;
    private boolean mZoomEnabled = true;
    private int[] mMargins = {20, 30, 10, 20};
    /**
     * NaN means no maximum is set, so GraphicalView uses the largest data value. This class has no
     * Y minimum setter, unlike AChartEngine's setYAxisMin.
     */
    private double mYAxisMax = Double.NaN;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setAxisTitleTextSize(float size) {
        mAxisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    public float getLegendTextSize() {
        return mLegendTextSize;
    }

    public void setPointSize(float size) {
        mPointSize = size;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public void setXLabels(int count) {
        mXLabels = count;
    }

    public void setYLabels(int count) {
        mYLabels = count;
    }

    public int getYLabels() {
        return mYLabels;
    }

    public void setShowGrid(boolean show) {
        mShowGrid = show;
    }

    public boolean isShowGrid() {
        return mShowGrid;
    }

    public void setShowCustomTextGrid(boolean show) {
        mShowCustomTextGrid = show;
    }

    public boolean isShowCustomTextGrid() {
        return mShowCustomTextGrid;
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public void setXLabelsPadding(float padding) {
        mXLabelsPadding = padding;
    }

    public float getXLabelsPadding() {
        return mXLabelsPadding;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    public void setYLabelsVerticalPadding(float padding) {
        mYLabelsVerticalPadding = padding;
    }

    public float getYLabelsVerticalPadding() {
        return mYLabelsVerticalPadding;
    }

    public void setTextTypeface(Typeface typeface) {
        mTextTypeface = typeface;
    }

    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    public void setPanEnabled(boolean enabled) {
        mPanEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }
}
