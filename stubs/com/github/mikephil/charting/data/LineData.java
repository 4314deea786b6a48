// Stand-in for MPAndroidChart 2.x: small working replacement written for this app; only the
// members the app calls. The x labels and the data sets of one line chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> xVals = new ArrayList<String>();
    private final List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
    private int valueTextColor;

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** The set at that index, or null when there is none. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public void addEntry(Entry e, int dataSetIndex) {
        // An index with no data set throws IndexOutOfBoundsException here, whereas MPAndroidChart
        // only logs an error and skips the entry.
        dataSets.get(dataSetIndex).addEntry(e);
    }
}
