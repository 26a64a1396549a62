// Stand-in for the achartengine charting library (not served by any registry).
package org.achartengine.renderer;

public enum BasicStroke {
    SOLID, DASHED
}
