// Stand-in for MPAndroidChart 2.x: small working replacement written for this app; only the
// members the app calls. What the legend and the axes share: on/off, font, text colour.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public class ComponentBase {

    private boolean enabled = true;
    private Typeface typeface;
    private int textColor = 0xFF000000;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface tf) {
        typeface = tf;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
