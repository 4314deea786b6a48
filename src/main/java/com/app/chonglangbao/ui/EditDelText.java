/*
 * A text field that shows a clear icon at its right end whenever it holds text. A text watcher
 * re-runs updateDelDrawable after every change. onTouchEvent turns a release over the icon into
 * clearing the text, which then hides the icon through the same watcher.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.LayoutUtil;

/**
 * EditText with a clear button on the right, shown while it holds text; tapping it clears the
 * text.
 */
public class EditDelText extends EditText {
    private Drawable mDelDrawable;

    public EditDelText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDelDrawable = getResources().getDrawable(R.drawable.ic_delete_nor);
        int size = LayoutUtil.dip2px(getContext(), 20);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here, to
        // a 20 dp square.
        mDelDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelDrawable();
            }
        });
        // Covers text that the superclass constructor already set from the layout attributes.
        updateDelDrawable();
    }

    private void updateDelDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps any left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1],
                length() > 0 ? mDelDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that ends on the clear button clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // The hit area runs from the icon's left edge to the start of the right padding.
            // Example: with width 300, right padding 10 and total right padding 70, x must lie
            // from 230 to 290. Returning true keeps this release from the superclass.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
