/*
 * Edits the box's network name and password: both fields start with CLBManager's current values,
 * and a click checks them against fixed patterns. It then checks that the box is connected, asks
 * the user to confirm (the change restarts the router), and sends the pair to CLBManager. Only an
 * "ok" answer shows the success dialog.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.utils.AppUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiPwdSettingActivity extends HeaderPanelActivity {

	EditText name,pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ly_resetpwd);
		// The name field is bound to the edit_pwd view and the password field to edit_repwd.
		name = (EditText) findViewById(R.id.edit_pwd);
		pwd = (EditText) findViewById(R.id.edit_repwd);
		name.setHint("请输入2-32位路由器名称");
		name.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		name.setText(CLBManager.instance(this).getWifiName());
		pwd.setText(CLBManager.instance(this).getWifiPwd());
		pwd.setHint("请输入不少于8位路由器密码");
		// The cursor is placed after the prefilled name.
		name.setSelection(name.length());
	}
	public void onClick(View v) {
		String wifiName = name.getText().toString();
		String psw = pwd.getText().toString();

		if(wifiName==null||!isName(wifiName)){
			AppUtil.showTstShortTime(this, "wifi名称格式错误");
			return;
		}
		if(psw==null||!isPsw(psw)){
			AppUtil.showTstShortTime(this, "wifi密码格式错误");
			return;
		}
		
		// Nothing is sent while the box is disconnected; a toast reports it.
		if(!CLBManager.instance(this).isConnectBox()){
			AppUtil.showTst(this, "已断开连接");
			return;
		}
		MyCustomDialog dialog=new MyCustomDialog(this, "提示", "该修改将重启路由器并导致已连接设\n备暂时失去连接，是否确认此操作？", new MyCustomDialog.OnCustomDialogListener() {
			
			@Override
			public void back(boolean suc, String info) {
				if(suc){
					// The values sent are read again from the fields when the user confirms.
					CLBManager.instance(WifiPwdSettingActivity.this).setBoxNameAndPwd(WifiPwdSettingActivity.this,name.getText().toString(), pwd.getText().toString(),new OnPswSetBack() {
						
						@Override
						public void onResult(String result) {
							// Answers other than "ok" show nothing.
							if(result.equals("ok")){
								MyCustomDialog dialog=new MyCustomDialog(WifiPwdSettingActivity.this,true, "提示", "恭喜，路由器修改成功！请重连接...", new MyCustomDialog.OnCustomDialogListener() {
									
									@Override
									public void back(boolean suc, String name) {
									}
								});
								dialog.show();
							}
						}
					});
				}
			}
		});
		dialog.setTextContentSize(16);
		dialog.show();
		
		
	}
	
	/**
	 * Letters, digits and underscore only, 2 to 32 characters in full; "a" fails and "my_box1"
	 * passes.
	 */
	public static boolean isName(String wifiName){
        String strPattern = "[a-zA-Z0-9_]{2,32}";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(wifiName);
        return m.matches();
	}
	
	/**
	 * Letters and digits only, 8 to 13 characters; "abc12345" passes, while "abc 1234" fails
	 * because of the space.
	 */
	public static boolean isPsw(String psw){
		 String strPattern = "[a-zA-Z0-9]{8,13}";
	     Pattern p = Pattern.compile(strPattern);
	     Matcher m = p.matcher(psw);
	     return m.matches();
	}
	
	/**
	 * Carries CLBManager's answer to setBoxNameAndPwd back to the caller as a string.
	 */
	public interface OnPswSetBack{
		public void onResult(String result);
	}
}
