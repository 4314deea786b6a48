/*
 * Shows the signed-in user's avatar, display name, account and password mask, and lets the user
 * log out, open EditActivity for nickname or password, or pick and crop a new avatar. A new avatar
 * goes through three steps: the cropped file is uploaded, the returned url is sent to the server
 * in a profile refresh, and the avatar fields in the cached User are then updated. The Handler
 * links these steps, and the shared loading dialog stays open across them until the refresh
 * answers or a step fails.
 */
package com.app.chonglangbao.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.eventbus.Subscribe;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.model.UserInfoUpdateEvent;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.RlViewItem;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.soundcloud.android.crop.Crop;
import com.tencent.stat.StatService;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoEditActivity extends HeaderPanelActivity {

	/**
	 * Passed as the "type" extra so EditActivity knows which field is being edited.
	 */
	public static final int MODIFY_NAME = 1;
	public static final int MODIFY_PSW = 2;
	
	private RlViewItem icon;
	private RlViewItem name;
	private RlViewItem id;
	private RlViewItem psw;
	private UserManager manager;
	
	private DisplayImageOptions options;
	
	private static final int MSG_UPDATE_USER_PORTRAIT = 1;
    private static final int MSG_REFRESH_USER_INFO = 2;
    
    private static final String TAG = "TAG";
	
	private Dialog mLoadingDialog = null;
	
	/**
	 * Routes both portrait steps through the handler, so the upload and the refresh that follows
	 * run on the looper this Handler was created on, not inside the caller's stack.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_USER_INFO) {
                String avatr = (String) msg.obj;
                refreshUserInfo(avatr);
            } else if (msg.what == MSG_UPDATE_USER_PORTRAIT) {
                Uri uri = (Uri) msg.obj;                
                handleUploadUserPortrait(uri);
            }
        }
    };
    
    @Subscribe
    public void onEvent(UserInfoUpdateEvent event) {
    }
	
    @Override
	protected void onDestroy() {
    	
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_edit);
		
		initView();
		
		// The face placeholder is shown while loading, on failure and for an empty URI, so the
		// icon is never blank.
		options =  new DisplayImageOptions.Builder()
		.showImageOnFail(R.mipmap.ic_face)
		.showImageForEmptyUri(R.mipmap.ic_face)
		.showImageForEmptyUri(R.mipmap.ic_face)
		.showImageOnLoading(R.mipmap.ic_face)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		initData();
	}


	private void initView() {
		icon = (RlViewItem) findViewById(R.id.rl_icon);
		name = (RlViewItem) findViewById(R.id.rl_name);
		id = (RlViewItem) findViewById(R.id.rl_id);
		// The account row gets no arrow because it has no edit action in itemClick.
		id.setArrowVisit(false);
		psw = (RlViewItem) findViewById(R.id.rl_psw);
		findViewById(R.id.btn_logout).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCustomDialog dialog = new MyCustomDialog(UserInfoEditActivity.this,"提示","您确认要退出登录吗？",new MyCustomDialog.OnCustomDialogListener() {
					
					@Override
					public void back(boolean suc, String name) {
						if(suc){
							onLogout();
						}
					}
				});
				dialog.show();
			}
		});
	}
	
	private void initData() {
		
		// With a cached User the rows come from it; without one they fall back to a local avatar
		// file on external storage and to the "nickname" and "acc" preferences.
		manager = UserManager.getUserManager(this);
		User user = manager.getUser();

		
		if(user!=null){
			
			if(user.small_avatar!=null&&!user.small_avatar.equals("")){
				ImageLoader.getInstance().displayImage(user.small_avatar,
						icon.getIconView(), options);
			}
			
			name.setTextValue(user.getDisplayName());
			
			if(user.mobile!=null&&!user.mobile.equals("")){
				id.setTextValue(user.mobile);
			}
			
			// WeChat logins have no password, so the row says it cannot be changed instead of
			// showing the mask.
			if(MainActivity.loginType!=null&&MainActivity.loginType.equals("WX")){
				psw.setTextValue("不可修改");	
			}else{
				psw.setTextValue("******");
			}
		}else{
			File path = Environment.getExternalStorageDirectory();//得到SD卡路径
	        File f=new File(path,"tecroll_avatar.jpg");//完整文件路径名称
	        String imagePath = f.getPath();
	        User temp_user = new User();
	        String imageUrl=ImageDownloader.Scheme.FILE.wrap(imagePath);
	        temp_user.small_avatar=imageUrl;
	        name.setTextValue(AppUtil.getPreferences(this).getString("nickname", ""));
			id.setTextValue(AppUtil.getPreferences(this).getString("acc", "未登录"));
			psw.setTextValue("******");
			ImageLoader.getInstance().displayImage(temp_user.small_avatar,
					icon.getIconView(), options);
		}
	}

	/**
	 * Clears the session (user, HTTP token, login type) and flags MainActivity for a refresh
	 * before opening the login screen with "needExitProcess".
	 */
	public void onLogout(){
		
		UserManager.getUserManager(this).logout();
		setResult(RESULT_OK);
		HttpClientUtil.getInstance(this).setToken(null);
		MainActivity.isUpdate=true;
		MainActivity.loginType=null;
		Intent intent = new Intent(this, MainLoginActivity.class);
		intent.putExtra("needExitProcess", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Bound to the rows; picking the icon starts the image picker and returns before the analytics
	 * event, and a WeChat login asking to change the password gets a toast and also returns early.
	 */
	public void itemClick(View v){
		Intent intent = new Intent(this, EditActivity.class);
		String actionName=null;
		switch (v.getId()) {
		case R.id.rl_icon:
			Crop.pickImage(this);
			return;
		case R.id.rl_name:
			actionName="modify_nickname";
			intent.putExtra("type", MODIFY_NAME);			
			break;
		case R.id.rl_psw:
			actionName="modify_password";
			if(MainActivity.loginType!=null&&MainActivity.loginType.equals("WX")){
				AppUtil.showTst(this, "抱歉,微信登录无法修改密码...");
				return ;
			}
			intent.putExtra("type", MODIFY_PSW);
			break;
		default:
			break;
		}
		// Only name and password clicks reach here and are tracked under "button_click" before
		// EditActivity opens with request code 0.
		Properties prop = new Properties();
		prop.setProperty("name", actionName);
		StatService.trackCustomKVEvent(this,"button_click",prop);		
		startActivityForResult(intent, 0);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A result code of 1 from any request means the nickname may have changed, so the name row
		// is reloaded from UserManager.
		if(resultCode==1){
			manager = UserManager.getUserManager(this);
			name.setTextValue(manager.getUser().getDisplayName());
		}
		// A picked image goes to the cropper, and the icon is cleared so the old avatar does not
		// stay on screen during the crop.
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            icon.setPicDrawable(null);
            beginCrop(result.getData());
            
        } else if (requestCode == Crop.REQUEST_CROP) {
        	// Any crop result clears the icon first. RESULT_OK shows the crop; any other result
        	// shows the saved avatar again.
        	icon.setPicDrawable(null);            
            handleCrop(resultCode, result);
        }
	}

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, so each crop
        // replaces the last one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop crop = Crop.of(source, destination).asSquare();
        // The output is forced square and limited to the max_crop_width by max_crop_height integer
        // resources.
        crop.withMaxSize(getResources().getInteger(R.integer.max_crop_width), getResources()
                .getInteger(R.integer.max_crop_height));
        crop.start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // On success the crop is shown at once and the upload starts; a failed or cancelled crop
        // reloads initData to bring back the saved avatar.
        if (resultCode == RESULT_OK) {
            Uri cropImageUri = Crop.getOutput(result);
            icon.setPicUrl(cropImageUri);
            UploadUserPortrait(cropImageUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (resultCode != RESULT_OK) {
            initData();
        }
    }
    
    private void handleUploadUserPortrait(Uri cropImageUri) {
        try {
            // The crop Uri comes from Uri.fromFile, so its string is a file: URI that java.net.URI
            // can turn back into a File; a malformed string shows the invalid-image toast and no
            // upload starts.
            File imageFile = new File(new URI(cropImageUri.toString()));
            UserManager userManager = UserManager.getUserManager(this);
            userManager.uploadUserPortrait(imageFile, this, new JsonCallBack(){

                @Override
                public void onJSONResponse(boolean success, JSONObject result,
                        Throwable error) {
                    boolean isSuccess = false;
                    if (success && result != null) {
                        try {
                            // Both "url" and "s_url" must be present, because getString throws on
                            // a missing key and that counts as failure; only "url" is passed on.
                            String url = result.getString("url");
                            result.getString("s_url");
                            
                            // On success the dialog stays open, since refreshUserInfo dismisses it
                            // once the profile refresh answers.
                            Message msg = Message.obtain(mHandler, MSG_REFRESH_USER_INFO, url);
                            msg.sendToTarget();
                            
                            isSuccess = true;
                        } catch (JSONException e) {
                            
                        }
                    }
                    if (!isSuccess) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismiss();
                        }
                        Toast.makeText(UserInfoEditActivity.this, R.string.user_portrait_uploadi_failure, Toast.LENGTH_SHORT).show();

                    }
                    
                }
                
            });
        } catch (URISyntaxException e) {
            Toast.makeText(this, R.string.invald_image, Toast.LENGTH_SHORT).show();
        }
    }
    
	private void UploadUserPortrait(Uri cropImageUri) {
	    // The dialog is built once and reused. Cancelling it cancels this activity's pending
	    // UserManager requests.
	    if (mLoadingDialog == null) {
    	    mLoadingDialog = createLoadingDialog(getResources().getString(R.string.user_portrait_uploading));
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    
                @Override
                public void onCancel(DialogInterface dialog) {
                    UserManager userManager = UserManager.getUserManager(UserInfoEditActivity.this);
                    userManager.cancelRequest(UserInfoEditActivity.this, true);
                    
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }
                
            });
	    }
        mLoadingDialog.show();
	    // Posting rather than calling directly shows the dialog first and starts the upload on a
	    // later loop pass.
	    Message msg = Message.obtain(mHandler, MSG_UPDATE_USER_PORTRAIT, cropImageUri);
        msg.sendToTarget();
	}
	

    private void refreshUserInfo(String avatar) {
    	
        UserManager userManager = UserManager.getUserManager(this);
        {// for refresh
            // Sends the cached nickname, gender, description and birthday together with the new
            // avatar url, so this needs a non-null cached User.
            User user = userManager.getUser();
            userManager.refreshUserInfo(user.nickname, user.gender, user.description, avatar, user.birthday, this,
                    new JsonCallBack() {

                        @Override
                        public void onJSONResponse(boolean success, JSONObject result, Throwable error) {
                            
                            if(mLoadingDialog != null){
	                            mLoadingDialog.dismiss();
                            }
                            
                            String url = null;
                            String s_url=null;
                            
                            // Success needs both keys: if "small_avatar" is missing the exception
                            // skips the "avatar" read, so s_url stays null, and a missing "avatar"
                            // also leaves it null.
                            if (success) {                           
                                try {
									url = result.getString("small_avatar");
									s_url=result.getString("avatar");
								} catch (Exception e) {
								}
                            }

                            if(s_url==null){
                                Toast.makeText(UserInfoEditActivity.this, 
                                        R.string.user_portrait_uploadi_failure, 
                                        Toast.LENGTH_SHORT).show();
                            
                            }else{
                            	// Only the in-memory User is updated, and isUpdate tells
                            	// MainActivity to reload.
                            	UserManager.getUserManager(UserInfoEditActivity.this).getUser().avatar=s_url;
                            	UserManager.getUserManager(UserInfoEditActivity.this).getUser().small_avatar=url;
                                Toast.makeText(UserInfoEditActivity.this, 
                                        R.string.user_portrait_uploadi_success, 
                                        Toast.LENGTH_SHORT).show();    
                                
                                MainActivity.isUpdate=true;
                            }
                        }
            
                    });
        }
    }
	
    private String getPhotoFileName() {
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
		"'IMG'_yyyyMMdd_HHmmss");
		// The name is the nickname, then "IMG_" with the timestamp as yyyyMMdd_HHmmss, then
		// ".jpg".
		return UserManager.getUserManager(this).getUser().nickname+dateFormat.format(date) + ".jpg";
	}
    
    /**
     * Every finish reports RESULT_OK to the caller, whatever result was set earlier.
     */
    @Override
	public void finish() {
        setResult(RESULT_OK);
		super.finish();
	}
}
