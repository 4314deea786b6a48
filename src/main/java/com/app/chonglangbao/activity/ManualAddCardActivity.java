/*
 * Binds a card number to the logged-in user, either typed in or scanned. The launching intent's
 * mode extra picks the scan or manual layout in onCreate. addCard, wired to the main button,
 * either checks and submits the typed number through CLBManager or opens CaptureActivity. A
 * successful bind opens RechargeActivity with the card, labelled with its alias when one is found
 * in the card list loaded at start, and then closes this screen. A scan result is handed on by
 * onActivityResult.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.BindCard;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualAddCardActivity extends HeaderPanelActivity {
	/**
	 * Intent extra key read in onCreate. Its value is Scan or Manual, and a missing extra means
	 * Scan.
	 */
	public static final String EXT_MODE = "mode";
	public static final int Scan = 1;
	public static final int Manual = 2;

	private int mode = Scan;
    /**
     * Card list loaded by initData and searched by getAliasByICCID for the alias of the typed
     * number.
     */
    List<BindCard.CardsEntity> cards;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mode = this.getIntent().getIntExtra(EXT_MODE, Scan);
		
		this.setContentView(R.layout.ly_mamual_addcard);

		switchMode();
        initData();
	}
    private void initData(){
        cards=new HttpClientUtil().initCards(this);
    }
	/**
	 * Scan mode hides the number field and turns the main button into a scan button. Manual mode
	 * shows the field with a confirm button. In both modes, the secondary button's label offers
	 * the other way in.
	 */
	private void switchMode() {
		Button btn = (Button) this.findViewById(R.id.btn_add);
		if (this.mode == Scan) {
			btn.setText("扫一扫");
			this.mHeaderPanel.setTitle("扫描添加");
			this.findViewById(R.id.edit_cardNum).setVisibility(View.GONE);
			setupSwitchBtnText("没有条形码? ", "手动输入");
		} else {
			btn.setText("确认");
			this.findViewById(R.id.edit_cardNum).setVisibility(View.VISIBLE);
			this.mHeaderPanel.setTitle("手动添加");
			setupSwitchBtnText("太麻烦了? ", "扫一扫");
		}
	}

	protected void setupSwitchBtnText(String hintText, String buttonText) {
		Button btn = (Button)this.findViewById(R.id.btn_gotoScan);
		btn.setText(buttonText);
	}

	public void addCard(View v) {
		if(this.mode == Manual) {
			//手动输入添加
			EditText input = (EditText)this.findViewById(R.id.edit_cardNum);
			if(TextUtils.isEmpty(input.getText())) {
				Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
			} else {
                // The alias is looked up from the whole typed text before the length check below
                // trims it, so a 20-character entry is matched as typed.
                final String alias = new HttpClientUtil().getAliasByICCID(input.getText().toString(), cards);
				if ( UserManager.getUserManager(this).isLogin() ){
					String result = input.getText().toString();
                    // A 20-character entry is cut to its first 19 characters, so 20 typed
                    // characters are sent as 19. Every length other than 19 is then rejected with
                    // a toast before any request.
                    if (result.length() == 20) {
                        result = result.substring(0, 19);
                    }
                    //这里加卡号判断长度
                    if (result.length() != 19) {
                        AppUtil.showTst(this, "亲，您输入卡号长度不正确，请再次输入...");
                        return;
                    }
                    // The loading dialog stays up until the bind callback answers, whatever the
                    // outcome.
                    final Dialog dialog = createLoadingDialog(null);
                    dialog.show();
                    final String finalResult = result;
                    CLBManager.instance(this).bindIccid(this, result, null, new JsonCallBack() {
                        @Override
                        public void onJSONResponse(boolean success, JSONObject jsonObject, Throwable t) {
                            dialog.dismiss();

                            if (success) {
                                // RechargeActivity receives a one-item card_list: the number,
                                // followed by the alias in brackets when there is one. This screen
                                // closes, so back does not return here.
                                Intent i = new Intent(ManualAddCardActivity.this, RechargeActivity.class);
                                Bundle bundle = new Bundle();
                                ArrayList<String> list = new ArrayList<>();
                                if (!TextUtils.isEmpty(alias)) {
                                    list.add(finalResult + "(" + alias + ")");
                                } else {
                                    list.add(finalResult);
                                }
                                bundle.putStringArrayList("card_list", list);
                                i.putExtras(bundle);
                                startActivity(i);
                                finish();
                            } else {
                                try {
                                    // Error code 21304 gets its own invalid-ICCID message and
                                    // returns. Any other code, or a body with no code field (the
                                    // JSONException path), falls through to the generic failure
                                    // toast.
                                    String code = jsonObject.getString("code");
                                    if (code.equals("21304")) {
                                        AppUtil.showTst(ManualAddCardActivity.this, "无效的ICCID.请核实...");
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppUtil.showTst(ManualAddCardActivity.this, "抱歉查询信息失败!");
                            }

                        }
                    });
                }else{
					AppUtil.showTst(this, "请确保已完成登录！");
				}
			}
		} else {
			//扫描条形码添加
			this.startActivityForResult(new Intent(this, CaptureActivity.class), Scan);
		}
	}
	/**
	 * Opens the scanner whatever the current mode, using the same request code as addCard.
	 */
	public void switchAdd(View view){
			this.startActivityForResult(new Intent(this, CaptureActivity.class), Scan);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from either launch has its returned intent started as the next activity,
		// and this screen closes. A cancelled scan leaves the screen open.
		if (resultCode == RESULT_OK) {
			startActivity(data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly. Other keys return false without reaching the superclass
		// handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return false;
	}
}
