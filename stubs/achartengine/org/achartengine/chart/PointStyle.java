// Stand-in for the achartengine charting library (not served by any registry).
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, SQUARE
}
