/*
 * Edits one profile field, chosen by the integer 'type' extra: the nickname or the password.
 * onCreate inflates the matching form into the content frame, sets the header title, and attaches
 * a button handler that checks input locally before calling UserManager. A nickname change updates
 * the cached user from the server's reply and returns result 1. A password change stores the new
 * password and the current session id with UserManager's backup methods. Any other type leaves the
 * frame empty.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.utils.AppUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditActivity extends HeaderPanelActivity{

    private HeaderPanel headerPanel;
    private FrameLayout flContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        flContentView = (FrameLayout)findViewById(R.id.fl_context);
        headerPanel = (HeaderPanel)findViewById(R.id.headerPanel);
        headerPanel.setRightText("保存");
        // The header's save text is hidden; each form saves through its own btn_ok button instead.
        headerPanel.setRightTextViewVisitable(false);

        final View view;
        final UserManager manager = UserManager.getUserManager(this);
        LayoutInflater inflater = getLayoutInflater();
        // The extras must exist and hold an Integer under 'type'; otherwise the unboxing cast
        // throws.
        int type = (Integer) getIntent().getExtras().get("type");
        switch (type){
            case UserInfoEditActivity.MODIFY_NAME: //名字
                view = inflater.inflate(R.layout.view_reset_user_name, flContentView);
                headerPanel.setTitle("昵称");
                final EditText et = (EditText)view.findViewById(R.id.et_name);

                User user = manager.getUser();
                // With no cached user, the field falls back to the nickname kept in preferences,
                // or stays blank when none is stored.
                if(user!=null) {
                    et.setText(user.nickname);
                }else{
                    User tempUser = new User();
                    tempUser.nickname = AppUtil.getPreferences(this).getString("nickname","");
                    et.setText(tempUser.nickname);
                }
                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //修改
                        String name = et.getText().toString();
                        HashMap<String,Object> map = new HashMap<String, Object>();
                        // Accepts 2 to 10 characters inclusive: 'a' opens the limit dialog, while
                        // 'abc' is sent to the server.
                        if (name.length() < 2 || name.length() > 10){
                            MyCustomDialog dialog = new MyCustomDialog(EditActivity.this,true, "提示", "昵称长度超出限制，请重新输入", new MyCustomDialog.OnCustomDialogListener() {
                                @Override
                                public void back(boolean suc, String name) {

                                }
                            });
                            dialog.show();
                        }else {
                            // Only the nickname key goes to updateUserInfo.
                            map.put("nickname", name);
                            manager.updateUserInfo(EditActivity.this, map, new JsonCallBack() {
                                @Override
                                public void onJSONResponse(boolean suc, JSONObject json, Throwable throwable) {
                                    if (suc) {
                                        AppUtil.showTst(EditActivity.this, "恭喜,修改成功");
                                        try {
                                            // The cached user takes the nickname from the reply,
                                            // not the typed text; a missing key is caught and the
                                            // screen still closes.
                                            manager.getUser().nickname = (String) json.get("nickname");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Result code 1 tells the calling screen that the nickname
                                        // changed.
                                        EditActivity.this.setResult(1);
                                        EditActivity.this.finish();
                                    } else {
                                        try {
                                            String code = json.getString("code");
                                            // Code 21101 is shown as the nickname-already-exists
                                            // message; any other code gets a general failure
                                            // toast.
                                            if (code.equals("21101")) {
                                                AppUtil.showTst(EditActivity.this, "昵称已存在");
                                            } else {
                                                AppUtil.showTst(EditActivity.this, "抱歉,修改失败");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            case UserInfoEditActivity.MODIFY_PSW: //密码
                final View pswView = inflater.inflate(R.layout.view_reset_user_psw, flContentView);
                headerPanel.setTitle("修改密码");
                final EditText etOldPsw = (EditText)pswView.findViewById(R.id.et_old_psw);
                final EditText etNewPsw = (EditText)pswView.findViewById(R.id.et_new_psw);

                pswView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPsw = etOldPsw.getText().toString();
                        String newPsw = etNewPsw.getText().toString();
                        // Both fields are checked with isPsw before any request is made; the first
                        // field that fails stops the click with a short toast.
                        if(!isPsw(oldPsw)){
                            AppUtil.showTstShortTime(EditActivity.this,"原密码长度有误");
                            return;
                        }
                        if(!isPsw(newPsw)){
                                AppUtil.showTstShortTime(EditActivity.this,"新密码长度有误");
                            return;
                        }
                        HashMap<String,Object> map = new HashMap<String, Object>();
                        map.put("new_password",newPsw);
                        map.put("old_password",oldPsw);
                        manager.modifyUserPsw(EditActivity.this, map, new JsonCallBack() {
                            @Override
                            public void onJSONResponse(boolean suc, JSONObject json, Throwable throwable) {
                                if(suc){
                                    AppUtil.showTst(EditActivity.this,"恭喜,修改成功");
                                    // 更新备份里存放的密码
                                    try {
                                        // Backs up the mobile number with the new password, then
                                        // the session id; the catch also covers a missing user or
                                        // session, so the screen still closes.
                                        UserManager.backUp(EditActivity.this,manager.getUser().mobile,newPsw);

                                        UserManager.backupToken(EditActivity.this,manager.getSession().session_id);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    EditActivity.this.finish();
                                }else{
                                    // Every failure is reported to the user as a wrong old
                                    // password.
                                    AppUtil.showTst(EditActivity.this,"您输入的原密码不正确，请重新输入");
                                }
                            }
                        });
                    }
                });
                break;
        }
    }


    /**
     * 判断是否为6到16位的字母或数字
     */
    public static boolean isPsw(String str){
        // matches() requires the whole string to fit: 'abc123' passes, 'abc12' is too short, and
        // 'abc-123' fails on the hyphen.
        String strPattern = "[a-zA-Z0-9]{6,16}";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
