/*
 * Draws the fixed demo series as a filled area chart with a red outline on top and a red dot at
 * the last point. Samples sit 20 px apart, and each value is a pixel height measured up from the
 * bottom edge. onDraw makes one filled shape per pair of neighbouring samples. mPaint starts as a
 * 1dp gray stroke and is switched to a red fill for the end dot.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.app.chonglangbao.utils.LayoutUtil;

public class TrafficSpeedView extends View {

	private Paint mPaint;

	public TrafficSpeedView(Context context) {
		this(context,null);
	}

	public TrafficSpeedView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	public TrafficSpeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xffdddddd);
		mPaint.setStrokeWidth(LayoutUtil.dip2px(getContext(), 1));
	}

	/**
	 * The 18 samples give 17 segments, so the last point sits at x = 17*20 = 340.
	 */
	int[] demo = {60,101,89,82,20,23,34,34,34,10,89,20,23,34,34,34,10,89};
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x =0;
		// Starting at 1 pairs each sample with the one before it. x ends up at the last sample's
		// position, where the dot is drawn.
		for (int i = 1; i<demo.length; i++) {
			draw(new int[]{(i-1)*20,i*20,demo[i-1],demo[i]}, canvas);
			x =  i*20;
		}
		mPaint.setColor(0xffff0000);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, getHeight()-demo[demo.length-1], 5, mPaint);
	}
	/**
	 * point holds x0, x1, v0 and v1. The shape runs from the bottom edge up to both values and is
	 * filled blue. Then the top edge is drawn in red with the same Paint.
	 */
	void draw(int[] point,Canvas canvas){
		Paint paint = new Paint();
		paint.reset();
		paint.setColor(0xff0000ff);
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		path.moveTo(point[0], getHeight());
		path.lineTo(point[0], getHeight()- point[2]);
		
		path.lineTo(point[1], getHeight()- point[3]);
		
		path.lineTo(point[1], getHeight());
		path.close();
		canvas.drawPath(path, paint);
		
		//画线
		paint.setColor(0xffff0000);
		canvas.drawLine(point[0], getHeight()- point[2], point[1], getHeight()- point[3], paint);
	}
}
