/*
 * Draws one segment of a filled line chart. It paints a background rectangle, a line at the left
 * edge, and a shaded shape whose left and right heights come from startValue and endValue. Values
 * are turned into pixels by multiplying by maxtre, which is pixels per unit over a fixed 168dp
 * plot height. setValue stores the values, rescaling first if a maximum is given, and invalidates
 * the view so onDraw repaints. The colours, the stroke width and the starting values come from the
 * LineChartItemView attributes.
 */
package com.app.chonglangbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.LayoutUtil;

/**
 * 流量折线图绘制
 */
public class TrafficFlowLineChart extends View {
	/**
	 * Used for both the background rectangle and the left line. onDraw resets it before each use.
	 */
	private Paint bgPaint;
	private Paint valuePaint;

	/** 背景颜色 */
	private int backgroundColor;
	/** 背景线条颜色 */
	private int backgroundLineColor;
	/** 数值区域颜色 */
	private int valueColor;

	/** 线条宽度 */
	private float strokenWidth;

	/** 起始值 */
	private int startValue;
	/** 结束值 */
	private int endValue;

	public TrafficFlowLineChart(Context context) {
		this(context, null);
	}

	public TrafficFlowLineChart(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initView(attrs, 0);
	}

	public TrafficFlowLineChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, defStyle);
	}

	/**
	 * The start and end values are read as dimensions and cut down to int. The value colour
	 * defaults to a semi-transparent blue.
	 */
	private void initView(AttributeSet attrs, int defStyle) {
		TypedArray arr = getContext().obtainStyledAttributes(attrs,
				R.styleable.LineChartItemView, defStyle, 0);
		backgroundColor = arr.getColor(R.styleable.LineChartItemView_lc_backgroundColor, 0xFFD5D5D5);
		backgroundLineColor = arr.getColor(R.styleable.LineChartItemView_lc_backgroundLineColor, 0xFFDDDDDD);
		valueColor = arr.getColor(R.styleable.LineChartItemView_lc_valueColor, 0x4D0069D3);
		strokenWidth = arr.getDimension(R.styleable.LineChartItemView_lc_strokeWidth,
				LayoutUtil.dip2px(getContext(), 5));
		
		endValue = (int)arr.getDimension(R.styleable.LineChartItemView_lc_endValue, 0);
		startValue = (int)arr.getDimension(R.styleable.LineChartItemView_lc_startValue, 0);
		arr.recycle();
		
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setStrokeWidth(LayoutUtil.dip2px(getContext(), 1));

		valuePaint = new Paint();
		valuePaint.setColor(valueColor);
		valuePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// reset also clears the anti-aliasing and the 1dp stroke width set in initView, so the
		// left line is drawn with default Paint settings.
		bgPaint.reset();
		bgPaint.setColor(backgroundColor);
		// The background covers only the 168dp plot height, while the left line runs the full view
		// height.
		canvas.drawRect(0, 0, getWidth(), getViewHeight(), bgPaint);
		
		bgPaint.setColor(backgroundLineColor);
		canvas.drawLine(0, 0, 0, getHeight(), bgPaint);
		
		// y is the plot height minus value times maxtre, held at 0 or above so over-range values
		// stay at the top. For example, with a 504 px plot and setMaxValue(100), maxtre is
		// 504/100*0.9 = 4.536. A value of 50 gives 504-226.8, about 277, and a value of 120 gives
		// about -40, which is held at 0.
		int y1 = (int) (getViewHeight() - startValue * maxtre);
		if(y1 < 0){
			y1 = 0;
		}
		int y2 = (int) (getViewHeight() - endValue * maxtre);
		if(y2 < 0){
			y2 = 0;
		}
		Log.i("ninedau", "y1 = "+y1
				+",y2="+y2+",maxtre="+maxtre);
		// The array holds the baseline y, the left top y, the right x and the right top y, in that
		// order.
		draw(new int[] { (int) getViewHeight(), y1, getWidth(),
				y2 }, canvas);
	}
	
	/**
	 * The default scale divides the plot height by 300. It is a field initializer, so it runs
	 * after the super constructor and getContext is already available.
	 */
	private double maxtre = AppUtil.dip2px(getContext(), 168.0F)
			/ 300;
	private float getViewHeight(){
		return AppUtil.dip2px(getContext(), 168.0F);
	}

	/**
	 * Because of the 0.9 factor, maxValue reaches only 90% of the plot height, which leaves
	 * headroom at the top. This method does not invalidate; the setValue call that follows does.
	 */
	public void setMaxValue(double maxValue) {
		maxtre = AppUtil.dip2px(getContext(), 168.0F)
				/ maxValue*0.9;
		Log.i("ninedau", "setMaxValue= "+ maxtre);
	}

	/**
	 * Rescales first, so the invalidate inside setValue redraws with the new scale.
	 */
	public void setValue(int startVale,int endValue, int maxValue) {
		setMaxValue(maxValue);
		Log.i("ninedau", "maxtre= "+ maxtre);
		setValue(startVale, endValue);
	}
	public void setValue(int startVale,int endValue) {
		this.startValue = startVale;
		this.endValue = endValue;
		invalidate();
	}


	/**
	 * Traces the outline from (0, baseline) up to the left top, across to the right top, down to
	 * the view bottom at the right edge, and then closes it back to the start. The shape is filled
	 * with valuePaint.
	 */
	void draw(int[] point, Canvas canvas) {
		Path path = new Path();

		path.moveTo(0, point[0]);
		path.lineTo(0, point[1]);

		path.lineTo(point[2], point[3]);

		path.lineTo(point[2], getHeight());
		path.close();
		canvas.drawPath(path, valuePaint);
	}
}
