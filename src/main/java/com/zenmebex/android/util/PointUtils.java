/*
 * Euclidean distance between two points. For example, (0,0) and (3,4) give 5.0.
 */
package com.zenmebex.android.util;

import android.graphics.Point;

public class PointUtils {

	public static double distance(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}
}
