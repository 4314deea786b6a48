// Stand-in for MPAndroidChart 2.x: small working replacement written for this app; only the
// members the app calls. The chart scales its line between this axis' min and max: the values
// set here, else the data's own.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

    public enum AxisDependency {
        LEFT
    }

    private boolean hasMax;
    private float axisMax;
    private boolean hasMin;
    private float axisMin;
    private boolean startAtZero;
    private boolean drawGridLines = true;

    /**
     * The data maximum is returned as is, with no headroom; MPAndroidChart adds a top space above
     * the data, by default 10 percent of the range.
     */
    public void setAxisMaxValue(float max) {
        hasMax = true;
        axisMax = max;
    }

    public void setAxisMinValue(float min) {
        hasMin = true;
        axisMin = min;
    }

    /** When set and no minimum is given, the axis starts at 0 rather than at the data's minimum. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** The axis top: the value set, else the data's maximum. */
    public float getMax(float dataMax) {
        return hasMax ? axisMax : dataMax;
    }

    /** The axis bottom: the value set, else 0 when it starts at zero, else the data's minimum. */
    public float getMin(float dataMin) {
        if (hasMin) {
            return axisMin;
        }
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }
}
