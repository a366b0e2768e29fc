/*
 * Builds one monitoring chart card: on construction it inflates a layout, looks up the graph
 * description for the given check type and position, and hands the result map to updateGraph.
 * updateGraph draws only LINE graphs. For each configured metric it turns every row's samples into
 * an achartengine series via addXYSeries, which converts values with getAverage and rounds them
 * with roundToSignificantFigures, while it collects the max, min, sum, count and time range across
 * rows. Those totals set the summary texts, the Y-axis ceiling, the left margin and five time
 * labels built with formatTime. The graph and summary sections come from ViewStubs that are
 * inflated on first need and kept in fields, so updateGraph can run again to redraw.
 */
package com.dalvilio.cloudmobile.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.monitoring.MonitoringConstants;
import com.dalvilio.cloudmobile.monitoring.data.CheckMetric;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringResponseJSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphBlock extends LinearLayout {
    public String mCheckType;
    /**
     * Description looked up in init; when it is null, updateGraph draws nothing.
     */
    public CheckMetric.GraphInfo mGraphInfo;
    public int mPosition;
    /**
     * Screen density factor multiplied into every pixel size set here, including text sizes,
     * margins, paddings and line width.
     */
    public double mDensity;
    public Context mContext;

    /**
     * Stays null until the graph stub is inflated; that null check keeps the stub from being
     * inflated twice, which ViewStub does not allow.
     */
    public LinearLayout mContainer;
    public LinearLayout mGraphBlock;
    /**
     * Uses the same one-time inflation as mContainer, for the summary stub that lives inside the
     * inflated graph container.
     */
    public LinearLayout mSummaryBlock;
    public AppTextView mTitleView;
    public AppTextView mMaxView;
    public AppTextView mMinView;
    public AppTextView mAvgView;
    public ViewStub mGraphBlockStub;
    public ViewStub mSummaryStub;
    public AppTextView mEmptyNoResultView;

    /**
     * Draws at once: all setup and the first updateGraph run happen inside construction.
     */
    public GraphBlock(Context context, String checkType, int index,
            HashMap<String, ArrayList<MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON>> resultMap, double density) {
        super(context);
        init(context, checkType, index, resultMap, density);
    }

    private void init(Context context, String checkType, int index,
            HashMap<String, ArrayList<MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON>> resultMap, double density) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this block and the
        // lookups below search them.
        View v = inflater.inflate(R.layout.graph_fragment, this, true);
        mGraphBlockStub = (ViewStub) v.findViewById(R.id.stub_graph_block);
        mEmptyNoResultView = (AppTextView) v.findViewById(R.id.empty_no_results);
        mDensity = density;
        mCheckType = checkType;
        mPosition = index;
        mGraphInfo = CheckMetric.getGraphInfo(mCheckType, mPosition);
        mContext = context;
        updateGraph(resultMap);
    }

    public void updateGraph(HashMap<String, ArrayList<MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON>> resultMap) {
        // avgAll collects sums of plotted values and is divided by pointCount only when the
        // summary is shown.
        double maxAll = 0, minAll = Double.MAX_VALUE, avgAll = 0;
        int countAll = 0;
        int pointCount = 0;
        long firstTs = 0, lastTs = 0;
        String unit;


        if (mGraphInfo == null || resultMap == null || resultMap.isEmpty()) {
            return;
        }

        if (mGraphInfo.getUnit() == null) {
            unit = "";
        } else {
            unit = mGraphInfo.getUnit();
        }

        Resources res = getResources();

        // Any other graph type falls through and leaves the view as inflated.
        if (mGraphInfo.getGraphType() == CheckMetric.GraphType.LINE) {
            XYMultipleSeriesRenderer renderer = buildXYMultipleSeriesRenderer(5);
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            String[] metrics = mGraphInfo.getMetrics();
            int colorIndex = 0;
            String label;
            // i is the metric's position and advances for every metric, including missing ones, so
            // it indexes the legend-label array in step with getMetrics().
            int i = 0;
            for (String metric : metrics) {
                ArrayList<MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON> dlist = resultMap.get(metric);
                if (dlist == null) {
                    i++;
                    continue;
                }

                for (MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON row : dlist) {
                    if (row.getData() == null) {
                        continue;
                    }

                    String labelSuffix;
                    if (mGraphInfo.getUnit() == null) {
                        labelSuffix = "";
                    } else {
                        labelSuffix = " (" + unit + ")";
                    }

                    // With legend ids, every row of the same metric gets the same label; otherwise
                    // each row is named from its own metric string.
                    if (mGraphInfo.getLegendsLabelRsIds() != null) {
                        label = res.getString(mGraphInfo.getLegendsLabelRsIds()[i]);
                    } else {
                        label = getRegion(row.metric) + labelSuffix;
                    }
                    // info holds {max, min, sum, count, last timestamp} of the plotted values; second
                    // is the first plotted timestamp, or 0 when nothing was plotted.
                    Pair<Double[], Long> seriesInfo = addXYSeries(dataset, label, row.getData(), metric);
                    Double[] info = seriesInfo.first;
                    // Only rows with at least one plotted point count toward countAll and the time
                    // range. Min, max, sum and point count are merged from every row, and an empty
                    // row adds 0 to the sum and count and leaves min at MAX_VALUE.
                    if (info[3] > 0) {
                        countAll++;
                        // Takes the timestamp of the last plotted sample.
                        lastTs = Math.max(lastTs, info[4].longValue());
                        if (firstTs == 0) {
                            firstTs = seriesInfo.second;
                        } else {
                            firstTs = Math.min(firstTs, seriesInfo.second);
                        }
                    }
                    pointCount = (int) (info[3] + pointCount);
                    avgAll += info[2];
                    // minAll starts above any value, so the first minimum counts; maxAll starts at 0.
                    minAll = Math.min(minAll, info[1]);
                    maxAll = Math.max(info[0], maxAll);
                    // Each row adds exactly one series and one series renderer, even when it is
                    // empty, which keeps the two lists index-aligned. Colors follow row order, not
                    // metric.
                    renderer.addSeriesRenderer(addXYSeriesRender(MonitoringConstants.GraphColor.getGraphColor(colorIndex)));
                    colorIndex++;
                }
                i++;
            }

            // When no row has a plotted point, the empty-result view stays visible and nothing is
            // drawn.
            if (countAll <= 0) {
                return;
            }

            mEmptyNoResultView.setVisibility(View.GONE);

            if (mContainer == null) {
                mContainer = (LinearLayout) mGraphBlockStub.inflate();
                mGraphBlock = (LinearLayout) mContainer.findViewById(R.id.graph_view);
                mTitleView = (AppTextView) mContainer.findViewById(R.id.graph_title);
                mSummaryStub = (ViewStub) mContainer.findViewById(R.id.stub_summary_block);
            }

            mContainer.setVisibility(View.VISIBLE);
            // Clears the previous chart so that a repeated updateGraph shows only the new one.
            mGraphBlock.removeAllViews();

            if (mGraphInfo.getGraphTitleRsId() != -1) {
                mTitleView.setText(mGraphInfo.getGraphTitleRsId());
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }

            // min, max and avg are only shown for a single line
            if (mGraphInfo.getMetrics() == null || mGraphInfo.getMetrics().length <=1) {
                if (mSummaryBlock == null) {
                    mSummaryBlock = (LinearLayout) mSummaryStub.inflate();
                    mMaxView = (AppTextView) mSummaryBlock.findViewById(R.id.max_view);
                    mMinView = (AppTextView) mSummaryBlock.findViewById(R.id.min_view);
                    mAvgView = (AppTextView) mSummaryBlock.findViewById(R.id.avg_view);
                }
                mSummaryBlock.setVisibility(View.VISIBLE);
                mMaxView.setText(res.getString(R.string.max_value, maxAll, unit));
                mMinView.setText(res.getString(R.string.min_value, minAll, unit));
                // Mean over the plotted points of all rows; for example, sums 30 and 50 over 2 and
                // 3 points give 80 / 5 = 16.
                mAvgView.setText(res.getString(R.string.avg_value, avgAll / pointCount, unit));
            } else if (mSummaryBlock != null) {
                mSummaryBlock.setVisibility(View.GONE);
            }

            // The left margin grows with the printed width of maxAll: "123.0" has 5 characters,
            // which gives 40 * density pixels.
            String labelText = String.valueOf(maxAll);
            int textSize = labelText.length();
            renderer.setMargins(new int[]{(int)(10 * mDensity), (int)(8 * textSize *mDensity), (int)(20 * mDensity), (int)(5 * mDensity)});
            // Headroom above the highest value is an eighth of the value range; for example, max
            // 80 and min 0 give a ceiling of 10 + 80 = 90.
            renderer.setYAxisMax(roundToSignificantFigures((maxAll - minAll)/8, 3) + maxAll);
            renderer.setShowCustomTextGrid(true);
            // Five labels start at firstTs and step by a fifth of the span, so with first 0 and
            // last 1000 they sit at 0, 200, 400, 600 and 800.
            if (firstTs > 0 && lastTs > 0) {
                long interval = (lastTs - firstTs) / 5;

                for (int j = 0; j < 5; j++) {
                    long ts = interval * j + firstTs;
                    renderer.addXTextLabel(ts, formatTime(ts));
                }
            }

            View mChartView = ChartFactory.getLineChartView(mContext, dataset, renderer);
            mGraphBlock.addView(mChartView);
        }
    }


    /**
     * Shared chart styling; yLabels + 3 Y labels are requested, which is 8 for the call in
     * updateGraph.
     */
    private XYMultipleSeriesRenderer buildXYMultipleSeriesRenderer(int yLabels) {

        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setApplyBackgroundColor(true);
        // Alpha 0 makes the margin area transparent.
        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        renderer.setAxisTitleTextSize((float) (12 * mDensity));
        renderer.setChartTitleTextSize((float) (20 * mDensity));
        renderer.setLabelsTextSize((float) (10 * mDensity));
        renderer.setLegendTextSize((float) (12 * mDensity));
        renderer.setPointSize((float) (3 * mDensity));
        // Zero automatic X labels, so only the custom time labels that updateGraph adds appear.
        renderer.setXLabels(0);
        renderer.setYLabels(yLabels + 3);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setXLabelsPadding((float) (8 * mDensity));
        renderer.setYLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsPadding((float) (15 * mDensity));
        renderer.setYLabelsVerticalPadding(0);
        renderer.setTextTypeface(tf);
        // disable scrolling
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);

        return renderer;
    }

    /**
     * Adds one series to dataset and returns {max, min, sum, count, last timestamp}; index 2 is a
     * sum, not an average.
     */
    private Pair<Double[], Long> addXYSeries(XYMultipleSeriesDataset dataset, String label,
                                             MonitoringResponseJSON.MultiplePlotResponseJSON.MetricJSON.DataJSON[] data, String metric) {
        XYSeries series = new XYSeries(label);
        // min starts at Double.MAX_VALUE and max at 0, so a series with no plotted points returns
        // those values with count 0.
        double max = 0, min = Double.MAX_VALUE, count = 0, avg = 0;
        long first = 0, last = 0;

        for(int i = 0; i < data.length; i++) {
            // skip samples without points
            if (data[i].numPoints == 0) {
                continue;
            }
            // the last sample of disk and network checks is left out
            if (i == data.length-1 && (mCheckType.equalsIgnoreCase("agent.disk") || mCheckType.equalsIgnoreCase("agent.network"))) {
                break;
            }

            // first stays 0 until a sample is plotted, and updateGraph reads 0 as nothing plotted.
            if (first == 0) {
                first = data[i].timestamp;
            }
            // Each value is converted by metric and then kept to 3 significant figures before it
            // is plotted and summed.
            double avgV = roundToSignificantFigures(getAverage(data[i].average, metric),3);
            series.add(data[i].timestamp, avgV);
            last = data[i].timestamp;
            count++;
            avg += avgV;
            min = Math.min(min, avgV);
            max = Math.max(avgV, max);
        }

        dataset.addSeries(series);
        Double[] maxAvgSumCount = {max, min, avg, count, (double) last};
        return new Pair<Double[], Long>(maxAvgSumCount, first);
    }

    /**
     * Scales num so that n digits lie left of the decimal point, rounds, and scales back. For
     * 1234.5 with n = 3, power is -1, round(123.45) = 123 and the result is 1230; for 0.04567,
     * power is 4 and the result is 0.0457. Zero returns early because log10(0) is negative
     * infinity.
     */
    public static double roundToSignificantFigures(double num, int n) {
        if(num == 0) {
            return 0;
        }
        double d = num<0?-num:num;
        int power = n - (int) Math.ceil(Math.log10(d));
        double magnitude = Math.pow(10, power);
        long shifted = Math.round(num*magnitude);
        return shifted / magnitude;
    }

    /**
     * Picks a conversion by metric name first, then by check type: "average" is multiplied by
     * 1000, "available" becomes 100 minus the value, and filesystem and memory checks are divided
     * by 1048576 (2^20); anything else passes through unchanged.
     */
    private double getAverage(double avg, String metric) {
        if (metric.equalsIgnoreCase("average")) {
            return avg * 1000;
        } else if (metric.equalsIgnoreCase(("available"))) {
            return 100 - avg;
        } else if (mCheckType.equalsIgnoreCase("agent.filesystem")) {
                return avg / 1048576;
        } else {
            if (mCheckType.equalsIgnoreCase("agent.memory")) {
                return avg / 1048576;
            }
            return avg;
        }
    }

    private XYSeriesRenderer addXYSeriesRender(int color) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(color);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setFillPoints(true);
        renderer.setLineWidth((float) (2 * mDensity));
        return renderer;
    }

    /**
     * Drops the first two characters and uppercases what remains up to the first '.'; for example,
     * "xyabc.d" gives "ABC". A metric shorter than two characters, or with '.' in the first two
     * places, makes substring throw.
     */
    private String getRegion(String metric) {
        String region;
        int index = metric.indexOf('.');
        if (index == -1) {
            region = metric.substring(2, metric.length()).toUpperCase();
        } else {
            region = metric.substring(2, index).toUpperCase();
        }
        return region;
    }

    /**
     * Treats ts as milliseconds since the epoch and prints it in the device's current zone with US
     * day and AM/PM names, for example "Mon 03:45 PM".
     */
    public static String formatTime(long ts) {
        Date date = new Date(ts);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE hh:mm a", Locale.US);
        dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        return dateFormat.format(date);
    }
}
