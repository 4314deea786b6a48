/*
 * Base activity that wires up the shared header panel, provides a loading dialog and reports
 * resume and pause to StatService. Because setContentView is overridden, every subclass gets
 * header click handling as soon as it sets its layout. The left view finishes the activity by
 * default, and the right view does nothing unless a subclass overrides clickHeaderPanelRight. When
 * the user leaves the app, it checks a second later whether the home screen is showing and starts
 * BackgroundService if so.
 */
package com.app.chonglangbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.chonglangbao.BackgroundService;
import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.utils.AppUtil;
import com.tencent.stat.StatService;

public class HeaderPanelActivity extends Activity {

	protected  HeaderPanel mHeaderPanel;
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// Must run after super.setContentView, since the header views only exist once the layout
		// is inflated.
		initHeaderPanel();
	}
	public void initHeaderPanel()
	{

		// Layouts without a headerPanel make findViewById return null; the resulting exception is
		// swallowed, so such screens still open without header clicks.
		try{
			mHeaderPanel = (HeaderPanel)findViewById(R.id.headerPanel);

			if( mHeaderPanel.getLeftView() != null)
			mHeaderPanel.getLeftView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHeaderPanelLeft();
				}
			});

			if(mHeaderPanel.getRightView()!= null)
			mHeaderPanel.getRightView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHeaderPanelRight();
				}
			});

		}catch (Exception e)
		{

		}
	}
	public Dialog createLoadingDialog(String text){
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				this, R.anim.load_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// A null text falls back to the default loading message.
		if(text == null)
			tipTextView.setText("数据加载中...");
		else
			tipTextView.setText(text);// 设置加载信息

		Dialog loadingDialog = new Dialog(this,R.style.loading_dialog);// 创建自定义样式dialog

		// Both the back key and outside taps cancel it, so callers cannot rely on the dialog
		// staying up until they dismiss it.
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(true);//点周围取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(

				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;

	}

	protected void clickHeaderPanelLeft() {
		Log.i("ninedau", "clickHeaderPanel    image");
		finish();

	}
	protected void clickHeaderPanelRight() {
		//override
	}

	public String getTrafficNotice()
	{
		SharedPreferences sp = getSharedPreferences("traffic_notice", MODE_PRIVATE);
		// Returns "-1" when no notice setting has been saved.
		return sp.getString("traffic_notice","-1");

	}

	@Override
	protected void onUserLeaveHint() {
		// The home-screen check runs one second later on this thread's looper rather than
		// immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isBackToHome(HeaderPanelActivity.this)) {
					Intent intent = new Intent(HeaderPanelActivity.this,
							BackgroundService.class);
					startService(intent);
				}
			}
		}, 1000L);
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
