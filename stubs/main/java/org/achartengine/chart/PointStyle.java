/*
 * Replacement for AChartEngine's PointStyle (the library is served by no registry here): the
 * marker drawn at each point of a line series. Only the style the app uses.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
