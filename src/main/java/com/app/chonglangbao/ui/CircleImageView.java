/*
 * Adds nothing to the library view; the two-argument constructor is the one that layout inflation
 * calls.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round image view of the circleimageview library under the name the layouts use.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
