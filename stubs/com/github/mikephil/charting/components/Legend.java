// Stand-in for MPAndroidChart 2.x: small working replacement written for this app; only the
// members the app calls. The legend's looks are stored; it is not drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
