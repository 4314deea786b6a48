// Stand-in for MPAndroidChart 2.x: small working replacement written for this app; only the
// members the app calls. Told by a chart which value a tap selected, or that none was.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
