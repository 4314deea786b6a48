// Stand-in for the SlidingMenu library: small working replacement written for this app; only the
// members the app calls. The menu lies behind, the content above; toggle() opens and closes at
// once (no drag): open, the content slides right and leaves the behind offset of it showing.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean open;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private boolean fadeEnabled;
    private int touchModeAbove;
    private CanvasTransformer transformer;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu view, behind the content. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /** The content view, above the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void toggle() {
        open = !open;
        applyState();
        if (!open && closedListener != null) {
            closedListener.onClosed();
        }
    }

    private void applyState() {
        behind.setVisibility(open ? VISIBLE : INVISIBLE);
        above.setTranslationX(open ? Math.max(0, getWidth() - behindOffset) : 0);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    /** While open, a tap on the content strip that still shows closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return open && ev.getX() >= above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!open) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= above.getTranslationX()) {
            toggle();
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == behind && transformer != null) {
            canvas.save();
            // Only 0 or 1 is passed, because the menu jumps open or shut; the library passes the
            // fraction open while the content slides.
            transformer.transformCanvas(canvas, open ? 1f : 0f);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }
        if (child == above && open && shadow != null && shadowWidth > 0) {
            int left = (int) above.getTranslationX();
            shadow.setBounds(left - shadowWidth, 0, left, getHeight());
            shadow.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /** How much of the content still shows while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.rightMargin = behindOffset;
        behind.setLayoutParams(lp);
        applyState();
    }

    /**
     * Only stored: the menu is never dimmed, while the library darkens it by this degree as it
     * closes when fading is enabled.
     */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /**
     * Only stored: no swipe opens the menu here, in any mode, while the library's full-screen mode
     * lets a drag anywhere on the content open it.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        transformer = t;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }
}
