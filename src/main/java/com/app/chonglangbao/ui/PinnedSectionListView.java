/*
 * Adds nothing to the library list view; the two-argument constructor is the one layout inflation
 * calls, so layouts can name it.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List with pinned section rows from the pinned-section-listview library, under the name the
 * layouts use.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
