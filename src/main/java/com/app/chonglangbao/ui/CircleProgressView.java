/*
 * Draws a 270-degree ring gauge: a faint full-length track arc, and over it a gradient arc whose
 * sweep follows progress out of max. Both strokes take their width from the bottom padding.
 * setProgress does not jump to the new value; it moves the shown value one unit every 10 ms
 * through a Handler and redraws at each step until it reaches the clamped target.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.LayoutUtil;

public class CircleProgressView extends View {

    private float progress;
    private float stokenWidth = 10;
    private int circleColor = Color.BLACK;
    Paint usedTrafficPaint;
    Paint paint;
    TextPaint textPaint;
    public final int max = 100;
    /**
     * Created with the Looper of the thread that builds the view, so each animation step runs on
     * that thread, where invalidate is called.
     */
    private Handler animationHandler = new Handler();

    public CircleProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressView, defStyle, 0);
        circleColor = a.getColor(R.styleable.CircleProgressView_cp_circleColor, Color.BLACK);
        stokenWidth = a.getFloat(R.styleable.CircleProgressView_cp_strokeWidth, 10);
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The gradient spans a fixed 400 pixels; CLAMP keeps the end color beyond x=400, so on
        // wider views the right part of the arc is a single color.
        LinearGradient shader = new LinearGradient(0, 0, 400, 0,
                new int[]{0xFF37D9D0,
                        0xFFD0F334}, null,
                Shader.TileMode.CLAMP);
        // The bottom padding is read once here, so padding changed later never reaches either
        // paint.
        paint.setStrokeWidth(getPaddingBottom());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(shader);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(LayoutUtil.dip2px(getContext(), 18));//设置字体大小
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.BLACK);

        usedTrafficPaint = new Paint();
        usedTrafficPaint.setAntiAlias(true);
        usedTrafficPaint.setStyle(Paint.Style.STROKE);
        usedTrafficPaint.setColor(0x4DDCDCDC);
        usedTrafficPaint.setStrokeCap(Paint.Cap.ROUND);
        usedTrafficPaint.setStrokeWidth(getPaddingBottom());

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An inset of 1.5 stroke widths keeps the whole stroke inside the view, because half the
        // stroke lies outside the oval; its outer edge ends one stroke width from each side.
        RectF oval = new RectF(getPaddingBottom() * 1.5f, getPaddingBottom() * 1.5f,
                getWidth() - getPaddingBottom() * 1.5f,
                getHeight() - getPaddingBottom() * 1.5f);
        // Angles run clockwise from 3 o'clock, so the arc covers -225 to 45 and leaves a 90-degree
        // gap centered at the bottom.
        canvas.drawArc(oval, -225, 270, false, usedTrafficPaint);

        // Progress 50 gives 50 * 270 / 100 = 135 degrees, which is half the track.
        canvas.drawArc(oval, -225, progress * 270 / max, false, paint);
    }

    public void setProgress(float progress) {
        final float targetProgress;
        if (progress > max) {
            targetProgress = max;
        } else if (progress < 0) {
            targetProgress = 0;
        } else {
            targetProgress = progress;
        }
        // Cancels any pending step, so a new call restarts toward its own target instead of
        // leaving two chains running.
        animationHandler.removeCallbacksAndMessages(null);
        // Step the displayed progress by 1 every 10 ms until the target is reached
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CircleProgressView.this.progress += 1;
                // An overshoot snaps to the target. Going from 30 to 50 takes twenty steps (31 to
                // 50), then a 21st step reaches 51 and is set back to 50. A lower target, such as
                // 20 from 30, snaps on the first step.
                if (CircleProgressView.this.progress > targetProgress) {
                    CircleProgressView.this.progress = targetProgress;
                    invalidate();
                } else {
                    invalidate();
                    setProgress(targetProgress);
                }
            }
        }, 10);
    }
}
