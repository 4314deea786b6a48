/*
 * Plots live upload and download speeds of the box on two line charts. Two runnables on a
 * main-thread Handler each re-post themselves every 2000 ms. They start in onResume and stop when
 * onPause or onDestroy removes them, and the download one also refreshes the box counters on a
 * worker thread. Each computes KB/s from the change in a cumulative byte counter since its
 * previous sample, widening its chart's Y axis when a new peak appears. It then sends the figure
 * as a string in a Message, which the handler parses and appends as a chart entry. initChart must
 * run before polling starts, because the speed methods use the axis fields it sets.
 */
package com.app.chonglangbao.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.SingleToast;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

/**
 * 实时网速
 */

public class RealTimeSpeedActivity extends HeaderPanelActivity implements OnChartValueSelectedListener {

	CLBManager manager;
	/**
	 * Used only to build an X label for each new point; the X axis is disabled in initChart, so
	 * these labels are not drawn.
	 */
	protected String[] mMonths = new String[] { 
			"Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Okt", "Nov", "Dec"
	};

	private LineChart mChart_up;
	private LineChart mChart_down;
	private Handler mHandler;

	/**
	 * Re-posts itself before doing any work, so it keeps running every 2000 ms until its callbacks
	 * are removed; the speed it computes is sent as message what 1.
	 */
	private Runnable downRunnable = new Runnable() {
		public void run() {
			mHandler.postDelayed(downRunnable,2000);
			// The box's counters are read again off the main thread; each sample sees the last answer.
			new Thread(new Runnable() {
				public void run() {
					manager.getBoxInfo();
				}
			}).start();
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = getDownSpeed();
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Same 2000 ms cadence as the download poller, but it sends what 2 and does not refresh the
	 * box info itself.
	 */
	private Runnable upRunnable = new Runnable() {
		public void run() {
			mHandler.postDelayed(upRunnable,2000);
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = getUpSpeed();
			mHandler.sendMessage(msg);
		}
	};
	YAxis leftAxis_up;
	YAxis leftAxis_down;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_time_speed);
		manager = CLBManager.instance(this);
		initView();

		// Created on the main thread in onCreate, so entries are added on the UI thread; the
		// string carried in obj is parsed back to a long before plotting.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					addEntry(mChart_down,"下载(KB)",Long.parseLong((String) msg.obj));
				}
				if (msg.what == 2) {
					addEntry(mChart_up,"上传(KB)",Long.parseLong((String) msg.obj));
				}
			}
		};
	}

	/**
	 * Highest download rate seen so far; it starts at 100 to match the axis maximum set in
	 * initChart and only grows.
	 */
	double height_down = 100;
	/**
	 * Previous cumulative download counter and the time it was read; a zero counter means no
	 * baseline exists yet.
	 */
	long lastDownTraffic = 0;
	long lastTime = 0;
	/**
	 * KB/s = byte delta * 1000 / elapsed ms (at least 1) / 1024, with integer division. For
	 * example, 2,048,000 bytes over 2000 ms gives 1000. The first sample, or a counter that did not
	 * grow, yields 0.
	 */
	private String getDownSpeed(){
		long traffic = (long) CLBManager.instance(this).getDownloadFlow();
		Log.e("EEEEE", "traffic_down = " + traffic);
		long temp_down = 0;
		if (lastDownTraffic > 0){
			if (traffic > lastDownTraffic){
				temp_down = (traffic - lastDownTraffic) * 1000 / Math.max(1, System.currentTimeMillis() - lastTime) / 1024;
			}
		}
		lastTime = System.currentTimeMillis();
		lastDownTraffic = traffic;
		if (temp_down > height_down){
			height_down = temp_down;
			// Raising the axis maximum keeps the new peak on screen; nothing ever lowers it again.
			leftAxis_down.setAxisMaxValue((float) height_down);
		}
		Log.e("EEEEE", "temp_down = " + temp_down);
		return temp_down + "";
	}

	long lastUpTraffic = 0;
	/**
	 * The upload peak starts at 50 while initChart sets this axis maximum to 100, so the axis is
	 * first changed by any sample above 50.
	 */
	long height_up = 50;
	long lastTime_up = 0;
	/**
	 * Same calculation as getDownSpeed on the upload counter, with its own timestamp: for example,
	 * 1,024,000 bytes over 2000 ms gives 500 KB/s.
	 */
	private String getUpSpeed(){
		long traffic = CLBManager.instance(this).getUploadFlow();
		Log.e("EEEEE", "traffic_up = " + traffic);
		long temp_up = 0;
		if (lastUpTraffic > 0){
			if (traffic > lastUpTraffic){
				temp_up = (traffic - lastUpTraffic) * 1000 / Math.max(1, System.currentTimeMillis() - lastTime_up) / 1024;
			}
		}
		lastTime_up = System.currentTimeMillis();
		lastUpTraffic = traffic;
		if (temp_up > height_up){
			height_up = temp_up;
			leftAxis_up.setAxisMaxValue(height_up);
		}
		Log.e("EEEEE", "temp_up = " + temp_up);
		return temp_up + "";
	}

	private void initView() {
		mChart_up = (LineChart) findViewById(R.id.line_up);
		mChart_down = (LineChart) findViewById(R.id.line_down);

		initChart(mChart_up,"上传速度");
		initChart(mChart_down,"下载速度");
	}

	/**
	 * Base year for the X labels; every 12 points move the label on by one year.
	 */
	private int year = 2015;
	/**
	 * Appends one point at the next X index, and does nothing if the chart has no LineData. Labels
	 * cycle through the months: with 13 values already present, the new one is labelled "Feb
	 * 2016".
	 */
	private void addEntry(LineChart mChart,String description, float speed) {
		LineData data = mChart.getData();
		if (data != null) {
			//取第一个数据集，没有则新建
			LineDataSet set = data.getDataSetByIndex(0);
			if (set == null) {
				set = createSet(description);
				data.addDataSet(set);
			}
			//添加一个新的x值 0-11/12-23
			data.addXValue(mMonths[data.getXValCount() % 12] + " "
					+ (year + data.getXValCount() / 12));
			//对应的Y轴的值
			data.addEntry(new Entry(speed, set.getEntryCount()), 0);

			// The chart must be told its data changed before the visible range and scroll position
			// are recomputed. Moving to the count minus 121 keeps the newest points at the right
			// edge of a window of up to 120.
			mChart.notifyDataSetChanged();
			// 设置最大可见值
			mChart.setVisibleXRangeMaximum(120);
			// 移动到最新位置
			mChart.moveViewToX(data.getXValCount() - 121);

		}
	}
	
    /**
     * Builds the single data set that addEntry creates on first use: a filled holo-blue line with
     * no circles or value labels.
     */
    private LineDataSet createSet(String Description) {
        LineDataSet set = new LineDataSet(null,Description);
        //设置左边
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setCircleColor(Color.WHITE);
        set.setDrawCircles(false);
        set.setLineWidth(2f);
        set.setDrawFilled(true);
        set.setFillColor(Color.BLUE);
        //透明度
        set.setFillAlpha(50);
        //线下填充一种颜色
        set.setFillColor(ColorTemplate.getHoloBlue());
        //点击后的高亮线的显示颜色
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);

        return set;
    }

	@Override
	public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {

	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * Configures one chart and, based on des, keeps its left axis in leftAxis_up or leftAxis_down.
	 * des must be exactly one of the two titles initView passes, or neither field is set and the
	 * speed methods cannot adjust that axis.
	 */
	private void initChart(LineChart chart,String des) {
		//点击图表中一个value时，被触发
		chart.setOnChartValueSelectedListener(this);
		chart.setDrawBorders(true);
		//边框颜色
		chart.setBorderColor(ColorTemplate.getHoloBlue());
		//允许高亮
		chart.setHighlightEnabled(true);

		// This listener replaces the one set just above, so tapping a point shows its speed in a
		// toast.
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
				float val = entry.getVal();
				SingleToast.showToast(RealTimeSpeedActivity.this, "当前速度：" + val + "kb");
			}

			@Override
			public void onNothingSelected() {
			}
		});
		//可触摸
		chart.setTouchEnabled(true);
		//拖拽
		chart.setDragEnabled(true);
		//缩放
		chart.setScaleEnabled(true);
		//X,Y轴同时缩放  /否则分别缩放
		chart.setPinchZoom(true);
		//背景色
		chart.setBackgroundColor(Color.LTGRAY);

		// An empty LineData is attached up front so addEntry's null check passes and its data set
		// is created on the first sample.
		LineData data = new LineData();
		data.setValueTextColor(Color.WHITE);
		chart.setData(data);

		Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		Legend l = chart.getLegend();
		l.setForm(Legend.LegendForm.SQUARE);
		l.setTypeface(tf);
		l.setTextColor(Color.WHITE);

		XAxis xl = chart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTypeface(tf);
		xl.setTextColor(Color.WHITE);
		xl.setDrawGridLines(false);
		xl.setAvoidFirstLastClipping(true);
		xl.setSpaceBetweenLabels(5);
		xl.setEnabled(false);
		if (des.equals("上传速度")){
			leftAxis_up = chart.getAxisLeft();
			leftAxis_up.setTypeface(tf);
			leftAxis_up.setTextColor(Color.WHITE);
			leftAxis_up.setAxisMaxValue(100f);
			// A floor of -10 with setStartAtZero(false) leaves room below zero, so a flat zero
			// line sits above the chart's bottom edge.
			leftAxis_up.setAxisMinValue(-10f);
			leftAxis_up.setStartAtZero(false);
			leftAxis_up.setDrawGridLines(true);
		}else if (des.equals("下载速度")){
			leftAxis_down = chart.getAxisLeft();
			leftAxis_down.setTypeface(tf);
			leftAxis_down.setTextColor(Color.WHITE);
			leftAxis_down.setAxisMaxValue(100f);
			leftAxis_down.setAxisMinValue(-10f);
			leftAxis_down.setStartAtZero(false);
			leftAxis_down.setDrawGridLines(true);
		}

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		//图表的描述
		chart.setDescription("");
		//无数据时的描述
		chart.setNoDataTextDescription("");
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Both pollers start immediately on every resume; onPause stops them.
		mHandler.postDelayed(downRunnable,0);
		mHandler.postDelayed(upRunnable,0);
		
	}

	@Override
	protected void onPause() {
		// removeCallbacks drops only pending runs of the pollers; a speed Message already queued
		// is still handled.
		mHandler.removeCallbacks(downRunnable);
		mHandler.removeCallbacks(upRunnable);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(downRunnable);
		mHandler.removeCallbacks(upRunnable);
		
		super.onDestroy();
	}
}
