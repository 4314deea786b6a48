package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.MyCustomDialog;

public class WebActivity extends HeaderPanelActivity {
	
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		
		try {
			// A missing extras bundle throws here, and the catch then loads the default page. A
			// non-empty "web" extra sets the title to "积分", loads no page and shows the notice.
			String point = (String) this.getIntent().getExtras().get("web");
			if(point!=null&&!point.equals("")){
				mHeaderPanel.setTitle("积分");
				
				MyCustomDialog dialog = new MyCustomDialog(this,"提示","玩命开发中...",new MyCustomDialog.OnCustomDialogListener() {
					
					@Override
					public void back(boolean suc, String name) {
					}
				});
				dialog.show();
			}else{
				initWebView("http://www.homepage.example");
			}
		} catch (Exception e) {
			initWebView("http://www.homepage.example");
		}
	}
	
	
	private void initWebView(String path){
		webView.loadUrl(path);
	}
	
}
