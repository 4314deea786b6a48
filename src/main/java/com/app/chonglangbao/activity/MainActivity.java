/*
 * Main screen of the app: a sliding side menu for the user and settings, and a content area that
 * shows one of three panels for the card and box state. onCreate builds the menu before the
 * content, registers a connectivity receiver and a push receiver, restores the login by the stored
 * last login type and asks updateUi to pick a panel. updateUi only posts a code to mUiHandler,
 * whose display methods bind the panel views. The connected panels call updateWifiInfo, which
 * fetches card usage and, with mUpdateHandler and getBoxInfo, keeps polling while isPaused is
 * false. onPause stops the loop, onResume restarts it, and onDestroy unregisters both receivers.
 */
package com.app.chonglangbao.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chonglangbao.BackgroundService;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.MyPushIntentService;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.BindCard;
import com.app.chonglangbao.model.Session;
import com.app.chonglangbao.model.User;
import com.app.chonglangbao.ui.CircleProgressView;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.TitleAndValueView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.utils.SingleToast;
import com.app.chonglangbao.utils.StringUtil;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The menu hooks (transformCanvas, onClosed) are attached to the sliding menu in onCreate; the
 * transformer has an empty body, so the menu slides without any canvas effect.
 */
public class MainActivity extends SlidingFragmentActivity implements SlidingMenu.CanvasTransformer, SlidingMenu.OnClosedListener {

    /**
     * Static, so the value outlives this activity; onCreate only sets it to "WX" or null, and a
     * later launch without the extra keeps whatever was set before.
     */
    public static String loginType; //标志用户是否由微信登陆

    /**
     * Static, so it is shared by every instance in the process; the empty value means no bind has
     * succeeded yet in this process.
     */
    private static String oldICCID = "";
    private DisplayImageOptions options;
    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    /**
     * While true, updateUser downloads the avatar and saves it to external storage; the first
     * completed load sets it false, and each onCreate sets it true again.
     */
    public static boolean isUpdate = true;
    /**
     * Shared across instances so the out-of-traffic dialog shows once per process; it is set true
     * again only when the user confirms exit.
     */
    public static boolean isNoticeHaveNoTraffic = true;
    /**
     * Result codes checked by onActivityResult; within this class only REQUEST_LOGIN is passed to
     * startActivityForResult.
     */
    public static int REQUEST_LOGIN = 1;
    public static int REQUEST_LOGOUT = 2;
    /**
     * Menu views are assigned by getSlideMenu, and the panel views by initView after the view
     * stubs are inflated.
     */
    TextView nickName;
    ImageView userHeader;
    CircleProgressView mTrafficView;
    TitleAndValueView txt_speed;
    TitleAndValueView txt_signal_intensity;
    TitleAndValueView txt_device_num;
    View mConnectedView;
    View mNoConnectedView;
    /**
     * Looked up by initHeaderPanel; stays null if the layout has no header panel, which the catch
     * there absorbs.
     */
    private HeaderPanel mHeaderPanel;
    PtrFrameLayout ptrFrame;
    /**
     * Saved to the "SSID" preferences in beforeUpdateUi; updateUi reads that stored copy, not this
     * field.
     */
    private String ssid;
    private TextView order;
    private TextView point;


    /**
     * Registered in onCreate for the custom push action and unregistered in onDestroy; each
     * broadcast re-runs updateWifiInfo, which refreshes card usage.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiInfo();
        }
    };

    /**
     * Must run after setContentView. The right button reads ptrFrame only at click time, so
     * ptrFrame being assigned after this call is enough; a missing view or other failure is
     * swallowed and leaves the header without listeners.
     */
    void initHeaderPanel() {
        try {
            mHeaderPanel = (HeaderPanel) findViewById(R.id.headerPanel);
            if (mHeaderPanel.getLeftView() != null)
                mHeaderPanel.getLeftView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the menu when it is closed and closes it when it is open.
                        getSlidingMenu().toggle();
                    }
                });
            if (mHeaderPanel.getRightView() != null)
                mHeaderPanel.getRightView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the pull-to-refresh animation, which calls onRefreshBegin in the
                        // handler set in onCreate.
                        ptrFrame.autoRefresh();
                    }
                });
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate; unregisterReceiver throws for a receiver
        // that is not registered, so registration and this teardown must stay paired.
        unregisterReceiver(mPushReceiver);
        unregisterReceiver(myNetReceiver);
        ActivityManager activityManager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        // Asks the system to end background processes of this package name; this needs the
        // KILL_BACKGROUND_PROCESSES permission and does not affect a foreground process.
        activityManager.killBackgroundProcesses("com.app.chonglangbao");
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //初始化推送服务
        initPush();
        // The extra defaults to true, so the update check runs unless the starter passes
        // notifyUpdate=false.
        if (getIntent().getBooleanExtra("notifyUpdate", true)) {
            UmengUpdateAgent.update(this);
        }

        //标志用户是否由微信登陆
        try {
            // Only the exact value "WX" sets the field; any other or missing extra leaves it
            // unchanged.
            if ("WX".equals(getIntent().getStringExtra("loginType"))) {
                loginType = "WX";
            }
        } catch (Exception e) {
            loginType = null;
        }

        // getTrafficNotice returns "-1" only when nothing is stored yet, so on the first launch
        // "50" is saved through CLBManager.saveNotice as the default reminder threshold.
        if (getTrafficNotice().equals("-1")) {
            CLBManager.saveNotice(MainActivity.this, "50", 0);
        }
        // Forces updateUser to reload the avatar once for this instance, even if an earlier
        // instance already cleared the flag.
        isUpdate = true;
        IntentFilter mFilter = new IntentFilter();
        //监听网络变化
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册网络监听
        registerReceiver(myNetReceiver, mFilter);
        // The menu must be built before beforeUpdateUser, because getSlideMenu assigns nickName
        // and userHeader, which updateUser writes to.
        setBehindContentView(getSlideMenu());

        // Must come before initHeaderPanel, the ptrFrame lookup and initView, which all find views
        // in this layout.
        setContentView(R.layout.activity_main);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setFadeEnabled(false);
        // Full-screen touch mode lets a swipe anywhere over the content open the menu.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindCanvasTransformer(this);
        // onClosed is called each time the menu finishes closing.
        sm.setOnClosedListener(this);

        // Unregistered again in onDestroy; its broadcasts refresh the card usage.
        registerReceiver(mPushReceiver, new IntentFilter("ACT_PUSH_MESSAGE_FROM_UMENG"));

        // The face icon stands in while loading, for an empty URI and on failure; both branches of
        // updateUser use these options.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.ic_face)
                .showImageForEmptyUri(R.mipmap.ic_face)
                .showImageForEmptyUri(R.mipmap.ic_face)
                .showImageOnLoading(R.mipmap.ic_face).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();


        initHeaderPanel();
        ptrFrame = (PtrFrameLayout) findViewById(R.id.store_house_ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Drops any queued poll so that a pull does not add a second fetch on top of one
                // already scheduled; the refresh ends when updateWifiInfo calls refreshComplete.
                mUpdateHandler.removeCallbacksAndMessages(null);
                updateUi();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed at any scroll position of the content.
                return true;
            }
        });
        // updateUi only posts a message to mUiHandler, which runs after onCreate returns, so the
        // stubs inflated by initView below exist by the time a panel is shown.
        beforeUpdateUi();
        // Needs nickName and userHeader, which getSlideMenu assigned above.
        beforeUpdateUser();

        initListener();

        Properties prop = new Properties();
        // The catch absorbs the failure if getUser returns null, so the login event is then not
        // sent.
        User user = UserManager.getUserManager(this).getUser();
        try {
            if (String.valueOf(user.id) != null)
                prop.setProperty("id", String.valueOf(user.id));
            StatService.trackCustomKVEvent(this, "login", prop);
        } catch (Exception e) {

        }
        // ViewStub.inflate can run only once per stub, so initView must be called a single time
        // per activity instance.
        initView();
    }

    private void initView() {
        // Both panels are inflated up front; the display methods switch between them with
        // setVisibility.
        mConnectedView = ((ViewStub) findViewById(R.id.view_connected)).inflate();
        mNoConnectedView = ((ViewStub) findViewById(R.id.view_not_connected)).inflate();
        mTrafficView = (CircleProgressView) mConnectedView.findViewById(R.id.view_flow_used);
        txt_speed = (TitleAndValueView) mConnectedView.findViewById(R.id.txt_speed);
        txt_signal_intensity = (TitleAndValueView) mConnectedView.findViewById(R.id.txt_signal_intensity);
        txt_device_num = (TitleAndValueView) mConnectedView.findViewById(R.id.txt_device_num);
        initEvent();
        // Publishes this instance in the static CLBApp.mActivity field.
        CLBApp.mActivity = this;
    }

    private void initEvent() {
        // Each tile of the connected panel opens its own detail screen.
        txt_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RealTimeSpeedActivity.class));
            }
        });
        txt_signal_intensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignalStrengthActivity.class));
            }
        });
        txt_device_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ConnectedDeviceManageActivity.class));
            }
        });
    }

    /**
     * Chooses the restore path by the stored "LastLoginType": "ZS" and "WX" each show the cached
     * user at once with updateUser and then re-login in the background; any other value, including
     * none, leaves the menu as inflated.
     */
    private void beforeUpdateUser() {
        //获取登陆类型
        SharedPreferences spLT = getSharedPreferences("LastLoginType", Context.MODE_PRIVATE);
        // The empty default matches neither branch, so a first launch does no auto-login here.
        String lastLoginType = spLT.getString("LastLoginType", "");
        if ("ZS".equals(lastLoginType)) {
            Log.e("EEEEE", "上一次是智树登录");

            // Shows the state already held by UserManager before the network answer arrives;
            // onSuccess calls updateUser again with the new data.
            updateUser();
            UserManager.getUserManager(this).autoLogin(this, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    //登陆成功，刷新用户信息
                    updateUser();
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // No message: the server was not reached, and the saved login stays.
                    if (bytes == null || bytes.length == 0)
                        return;
                    // The callback ignores suc, so either button leads to the login screen and
                    // finishes this activity.
                    MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录", new MyCustomDialog.OnCustomDialogListener() {
                        @Override
                        public void back(boolean suc, String name) {
                            startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
                            finish();
                        }
                    });
                    dialog.show();
                }

            });
        } else if ("WX".equals(lastLoginType)) {
            Log.e("EEEEE", "上一次是微信登录");
            updateUser();
            //更新用户信息
            String lastWXSession = AppUtil.getPreferences(this).getString("lastWXSession", "");
            UserManager.getUserManager(this).autoLogin(lastWXSession, new JsonCallBack() {
                @Override
                public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {

                    // On success the user is marked logged in, the response is parsed into User
                    // with Gson and stored, and "WX" is written back as the last login type before
                    // the menu is refreshed.
                    if (success) {
                        UserManager manager = UserManager.getUserManager(MainActivity.this);
                        manager.setIsLogin(true);

                        Log.e("EEEEE", "------------------------------->" + "RESP" + response.toString());
                        if (response != null) {
                            User user = (new Gson()).fromJson(response.toString(), User.class);

                            manager.setUser(user);
                            SharedPreferences sp = getSharedPreferences("LastLoginType", Context.MODE_PRIVATE);
                            sp.edit().putString("LastLoginType", "WX").commit();
                        }
                        Log.e("EEEEE", "成功 更新信息，response是：" + response);

                        updateUser();
                    } else {
                        Log.e("EEEEE", "失败" + " 更新信息");

                        // A failed answer is read as an error object; only code 31101 shows the
                        // login dialog, and any other failure is logged and otherwise ignored.
                        com.app.chonglangbao.model.Error error = (new Gson()).fromJson(response.toString(), com.app.chonglangbao.model.Error.class);
                        if (error.getCode() == 31101) {
                            MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录", new MyCustomDialog.OnCustomDialogListener() {
                                @Override
                                public void back(boolean suc, String name) {
                                    startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns "-1" when the "traffic_notice" key has never been stored; onCreate uses that value
     * to detect the first launch.
     */
    public String getTrafficNotice() {
        SharedPreferences sp = getSharedPreferences("traffic_notice", MODE_PRIVATE);
        return sp.getString("traffic_notice", "-1");
    }

    private void initListener() {

        // One listener serves both shop entries; gotoWebView chooses the URL by the clicked view's
        // id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWebView(v);
            }
        };
        findViewById(R.id.tv_market).setOnClickListener(listener);
        findViewById(R.id.tv_point).setOnClickListener(listener);
    }

    private void initPush() {
        //推送Service
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    @Override
    public void transformCanvas(Canvas canvas, float percentOpen) {

    }

    @Override
    public void onClosed() {
        // Passes a null canvas; any body added to transformCanvas has to accept null here.
        transformCanvas(null, 0);
    }


    /**
     * 网络变化时重新检测路由器、自动登录并刷新界面
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so besides each later change this runs
            // once soon after onCreate registers the receiver.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                // With a usable network the box is checked again, the stored login is repeated and
                // the panel is chosen twice; with none the menu shows the offline name and the
                // panel is chosen once.
                if (netInfo != null && netInfo.isAvailable()) {
                    final CLBManager manager = CLBManager.instance(context);
                    // Lets CLBManager re-detect whether the current Wi-Fi is the box before the
                    // panel is chosen.
                    manager.checkBoxWifi();
                    //获取登陆类型
                    SharedPreferences spLT = getSharedPreferences("LastLoginType", Context.MODE_PRIVATE);
                    String lastLoginType = spLT.getString("LastLoginType", "");
                    if ("ZS".equals(lastLoginType)) {
                        UserManager.getUserManager(MainActivity.this).autoLogin(MainActivity.this, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                // On success the menu and the card usage are both refreshed.
                                AppUtil.showTst(MainActivity.this, "登录成功");
                                //登陆成功，刷新用户信息
                                updateUser();
                                //更新WIFI信息
                                updateWifiInfo();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // No message: the server was not reached, and the saved login stays.
                                if (bytes == null || bytes.length == 0)
                                    return;
                                MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录", new MyCustomDialog.OnCustomDialogListener() {
                                    @Override
                                    public void back(boolean suc, String name) {
                                        startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } else if ("WX".equals(lastLoginType)) {
                        Log.e("EEEEE", "上一次是微信登录");
                        //更新用户信息
                        String lastWXSession = AppUtil.getPreferences(MainActivity.this).getString("lastWXSession", "");
                        UserManager.getUserManager(MainActivity.this).autoLogin(lastWXSession, new JsonCallBack() {
                            @Override
                            public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {

                                if (success) {
                                    UserManager manager = UserManager.getUserManager(MainActivity.this);
                                    manager.setIsLogin(true);

                                    Log.e("EEEEE", "------------------------------->" + "RESP" + response.toString());
                                    if (response != null) {
                                        User user = (new Gson()).fromJson(response.toString(), User.class);

                                        Log.e("EEEEE", user.toString());

                                        manager.setUser(user);
                                        SharedPreferences sp = getSharedPreferences("LastLoginType", Context.MODE_PRIVATE);
                                        sp.edit().putString("LastLoginType", "WX").commit();
                                    }
                                    updateUser();

                                } else {
                                    Log.e("EEEEE", "失败" + " 更新信息");

                                    com.app.chonglangbao.model.Error error = (new Gson()).fromJson(response.toString(), com.app.chonglangbao.model.Error.class);
                                    if (error.getCode() == 31101) {
                                        MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录", new MyCustomDialog.OnCustomDialogListener() {
                                            @Override
                                            public void back(boolean suc, String name) {
                                                startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
                                                finish();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                            }
                        });
                    }


                    //刷新界面
                    updateUi();
                    // The second choice 3000 ms later re-reads the box state, which may not be
                    // final at the first call; any panel shown in between is replaced.
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUi();
                        }
                    }, 3000);
                } else {
                    //更新用户信息
                    nickName.setText(AppUtil.getPreferences(MainActivity.this).getString("nickname", "") + "\n" + "未登录");

                    //更新WIFI信息
                    updateUi();
                }
            }
        }
    };


    /**
     * Stores the current SSID under "SSID", where updateUi reads it, so this must run before the
     * first updateUi; it then offers the special-card check and finally chooses a panel.
     */
    void beforeUpdateUi() {
        CLBManager.instance(this);
        ssid = CLBManager.getSSID(MainActivity.this);
        SharedPreferences sp_ssid = getSharedPreferences("SSID", MODE_PRIVATE);
        sp_ssid.edit().putString("ssid", ssid).commit();

        final UserManager userManager = UserManager.getUserManager(MainActivity.this);

        // A user marked new sees the welcome dialog first; the special-card check runs only after
        // it is dismissed.
        if ((userManager.getUser() != null && userManager.getUser().is_new)) {
            MyCustomDialog dialog = new MyCustomDialog(this, true, "新户优惠", "恭喜您,首次登陆获赠100积分", new MyCustomDialog.OnCustomDialogListener() {

                @Override
                public void back(boolean suc, String name) {
                    // Clears the flag only on the in-memory user object, so the welcome dialog is
                    // not shown again while that object is kept.
                    userManager.getUser().is_new = false;
                    if (CLBManager.instance(MainActivity.this).isConnectBox()) {
                        // With the box connected the check uses the device id; otherwise it uses
                        // the saved SSID, and with neither it is skipped.
                        checkGame(CLBManager.instance(MainActivity.this).getCurrentDeviceId());
                    } else if (ssid != null && !ssid.equals("")) {
                        checkGame(ssid);
                    }
                }
            });
            dialog.setButtonText("我知道了", "");
            dialog.setTextColorFromLocation(10, 15, Color.RED);
            dialog.show();
        } else {
            // Runs the check when the box is connected or an SSID is stored; without the box the
            // SSID is first set as the ICCID on CLBManager.
            if (CLBManager.instance(MainActivity.this).isConnectBox() || ssid != null && !ssid.equals("")) {
                if (!CLBManager.instance(MainActivity.this).isConnectBox()) {
                    CLBManager.instance(MainActivity.this).setICCID(ssid);
                }
                checkGame(CLBManager.getSSID(MainActivity.this));
            }
        }
        // Chooses the panel after the dialogs are set up; the choice itself is posted and runs
        // later on the main thread.
        updateUi();
    }


    /**
     * Created during construction on the main thread, so run executes there; each run re-sends the
     * stored WeChat session and reschedules itself 9 s later until stop is called.
     */
    private class HeatBeat extends Handler implements Runnable {

        @Override
        public void run() {


            String lastWXSession = AppUtil.getPreferences(MainActivity.this).getString("lastWXSession", "");
            UserManager.getUserManager(MainActivity.this).autoLogin(lastWXSession, new JsonCallBack() {
                @Override
                public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {

                    if (success) {
                        Log.e("EEEEE", "哈哈哈哈哈");
                    } else {
                        // Only error code 31101 shows the dialog that leads back to login; success
                        // only writes a log line.
                        com.app.chonglangbao.model.Error error = (new Gson()).fromJson(response.toString(), com.app.chonglangbao.model.Error.class);
                        Log.e("EEEEE", "" + error);
                        if (error.getCode() == 31101) {
                            MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "登录失效", "当前登录失败，请重新登录", new MyCustomDialog.OnCustomDialogListener() {
                                @Override
                                public void back(boolean suc, String name) {
                                    startActivity(new Intent().setClass(MainActivity.this, MainLoginActivity.class));
                                    finish();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            });

            // Reposting at the end keeps one pending run, giving a 9000 ms period from the end of
            // one run to the next.
            postDelayed(this, 9 * 1000);
        }

        public void start() {
            // Removing any pending run first means repeated start calls never queue two runs at
            // once.
            stop();
            postDelayed(this, 9 * 1000);
        }

        public void stop() {
            removeCallbacks(this);
        }
    }

    /**
     * Its looper is the main thread's, because the field is set while the activity is constructed
     * there.
     */
    HeatBeat mHeatBeat = new HeatBeat();

    /**
     * Maps the state to a message code: 0 when the box is not connected and no SSID is stored, 1
     * when the box is connected, 2 when only a stored SSID exists. For example, no box plus a
     * stored SSID sends 2 and the last-known panel is shown.
     */
    void updateUi() {


        String ssid = getSharedPreferences("SSID", MODE_PRIVATE).getString("ssid", "");

        // The stored SSID is read here rather than the field, so the value saved by beforeUpdateUi
        // decides between codes 0 and 2.
        if (!CLBManager.instance(this).isConnectBox() && TextUtils.isEmpty(ssid)) {
            mUiHandler.sendEmptyMessage(0);
        } else if (CLBManager.instance(this).isConnectBox()) {
            mUiHandler.sendEmptyMessage(1);
        } else {
            mUiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Hides the connected panel and shows the panel whose button opens manual card entry.
     */
    void displayNotConnectedUi() {
        if (mConnectedView != null)
            mConnectedView.setVisibility(View.GONE);

        if (mNoConnectedView != null) {
            // The click listener is set again on each call and replaces the previous one.
            mNoConnectedView.findViewById(R.id.btn_manual_query).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, ManualAddCardActivity.class);
                    intent.putExtra("mode", ManualAddCardActivity.Manual);
                    startActivity(intent);
                }
            });
        }
        mNoConnectedView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the live panel: re-binds its buttons, shows the Wi-Fi name, restores the info area
     * that code 2 hides, binds the card if needed and starts the usage fetch.
     */
    void displayConnectedUi() {
        if (mNoConnectedView != null)
            mNoConnectedView.setVisibility(View.GONE);
        if (mConnectedView != null) {


            mConnectedView.findViewById(R.id.btn_selected).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(CLBManager.instance(MainActivity.this).getCurrentDeviceId())) {
                        AppUtil.showTst(MainActivity.this, "未取到卡ID");
                    } else {
                        Intent intent = new Intent(MainActivity.this, ManualAddCardActivity.class);
                        intent.putExtra("mode", ManualAddCardActivity.Manual);
                        startActivity(intent);
                    }
                }
            });
            mConnectedView.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Reloads the bound card list on each click; it decides whether the recharge
                    // screen gets an alias.
                    cards = new HttpClientUtil().initCards(MainActivity.this);
                    final String deviceID = CLBManager.instance(MainActivity.this).getCurrentDeviceId();


                    //获取登陆类型
                    SharedPreferences spLT = getSharedPreferences("LastLoginType", Context.MODE_PRIVATE);
                    String LastLoginType = spLT.getString("LastLoginType", "null");
                    // For a "WX" last login the user is marked logged in and the session is
                    // rebuilt from the saved WeChat session before the login check below.
                    if ("WX".equals(LastLoginType)) {
                        UserManager.getUserManager(MainActivity.this).setIsLogin(true);
                        //保存session
                        String wxSession = AppUtil.getPreferences(MainActivity.this).getString("lastWXSession", "");
                        Session session = new Session();
                        session.session_id = wxSession;
                        UserManager.getUserManager(MainActivity.this).setSession(session);
                    }

                    // Without a device id a toast is shown; with an empty card list the plain
                    // recharge screen opens; otherwise the device's alias is looked up, e.g. id
                    // 123 with alias home opens recharge with "123(home)".
                    if (UserManager.getUserManager(MainActivity.this).isLogin()) {
                        if (TextUtils.isEmpty(CLBManager.instance(MainActivity.this).getCurrentDeviceId())) {
                            AppUtil.showTst(MainActivity.this, "未取到卡ID");
                        } else if (cards == null || cards.size() == 0) {
                            startActivity(AppUtil.getRechargeIntent(MainActivity.this));
                        } else {
                            String alias = new HttpClientUtil().getAliasByICCID(deviceID, cards);
                            if (!TextUtils.isEmpty(alias)) {
                                startActivity(AppUtil.getRechargeIntent(MainActivity.this, deviceID + "(" + alias + ")"));
                            } else {
                                startActivity(AppUtil.getRechargeIntent(MainActivity.this));
                            }
                        }
                    } else {
                        AppUtil.showTst(MainActivity.this, "请确保已完成登录!");
                    }
                }
            });
            mConnectedView.findViewById(R.id.view_flow_used).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, FlowDetailActivity.class));
                }
            });
        }
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifi.getConnectionInfo();
        // Shows the SSID exactly as WifiInfo returns it, which may include surrounding quotes.
        if (info != null) {
            ((TextView) mConnectedView.findViewById(R.id.txt_wifi_name)).setText("已连接 " + info.getSSID());
        }
        mConnectedView.setVisibility(View.VISIBLE);

        // Code 2 leaves the info area invisible and the last-info text shown, so a return to the
        // box swaps them back.
        if (mConnectedView.findViewById(R.id.info_parent).getVisibility() == View.INVISIBLE) {
            mConnectedView.findViewById(R.id.info_parent).setVisibility(View.VISIBLE);
            mConnectedView.findViewById(R.id.tv_lastInfo).setVisibility(View.INVISIBLE);
        }
        final String iccid = CLBManager.getSSID(MainActivity.this);
        // The box has been found: its card is bound on the first box connection or when the id
        // differs from the last one bound. oldICCID is static and updated only on success, so a
        // failed bind is retried the next time the connected view is shown. The box's info may
        // still be loading when the view first shows; the refresh 3 s later binds then.
        if (!TextUtils.isEmpty(iccid) && (oldICCID.equals("") || !iccid.equals(oldICCID))) {
            CLBManager.bindIccid(MainActivity.this, CLBManager.instance(this).getCurrentDeviceId(), null, new JsonCallBack() {
                @Override
                public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {
                    if (success) {
                        oldICCID = iccid;
                    }
                }
            });
        }
        // Starts the usage fetch; its callback keeps the polling loop running through
        // mUpdateHandler.
        updateWifiInfo();
    }


    /**
     * Code 2 panel: the box is not connected but an SSID was stored, so the info area is hidden
     * and a line with the stored SSID is shown instead of live figures.
     */
    private void displayConnectedPreferUi() {


        if (mNoConnectedView != null)
            mNoConnectedView.setVisibility(View.GONE);
        if (mConnectedView != null) {
            // Looks up the same view initView found, so the field keeps the same ring.
            mTrafficView = (CircleProgressView) mConnectedView.findViewById(R.id.view_flow_used);
            mConnectedView.findViewById(R.id.info_parent).setVisibility(View.INVISIBLE);
            mConnectedView.findViewById(R.id.tv_lastInfo).setVisibility(View.VISIBLE);
            // Unlike the live panel, recharge here checks the stored SSID instead of the device id
            // and opens the plain recharge screen without an alias.
            mConnectedView.findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.getUserManager(MainActivity.this).isLogin()) {
                        if (TextUtils.isEmpty(CLBManager.getSSID(MainActivity.this))) {
                            AppUtil.showTst(MainActivity.this, "未取到卡ID");
                        } else {
                            startActivity(AppUtil.getRechargeIntent(MainActivity.this));
                        }
                    } else {
                        AppUtil.showTst(MainActivity.this, "请确保已完成登录!");
                    }
                }
            });

            mConnectedView.findViewById(R.id.btn_selected).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(CLBManager.getSSID(MainActivity.this))) {
                        AppUtil.showTst(MainActivity.this, "未取到卡ID");
                    } else {
                        Intent intent = new Intent(MainActivity.this, ManualAddCardActivity.class);
                        intent.putExtra("mode", ManualAddCardActivity.Manual);
                        startActivity(intent);
                    }
                }
            });
            mConnectedView.findViewById(R.id.view_flow_used).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, FlowDetailActivity.class));
                }
            });
        }
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifi.getConnectionInfo();

        // The text is set only when getConnectionInfo returns an object.
        if (info != null) {
            ((TextView) mConnectedView.findViewById(R.id.txt_wifi_name)).setText("未连接");
        }
        mConnectedView.setVisibility(View.VISIBLE);

        if (mConnectedView.findViewById(R.id.info_parent).getVisibility() == View.VISIBLE) {
            mConnectedView.findViewById(R.id.info_parent).setVisibility(View.INVISIBLE);

        }
        TextView tv = (TextView) mConnectedView.findViewById(R.id.tv_lastInfo);
        tv.setVisibility(View.VISIBLE);
        // The line is the resource label, then the SSID from CLBManager.getSSID, then a literal
        // "w".
        tv.setText(getString(R.string.last_connect_device_info) + CLBManager.getSSID(this) + "w");
        // Still calls the usage fetch; it sends a request only if CLBManager returns a non-empty
        // device id.
        updateWifiInfo();
    }

    /**
     * Asks the server whether the card is special; only a successful answer with "special" true
     * shows the offer, and its positive button opens recharge for that same card.
     */
    void checkGame(String iccid) {
        final String mIccid = iccid;
        CLBManager.checkIsSpecialCard(MainActivity.this, iccid, new JsonCallBack() {
            @Override
            public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {
                if (success && response.optBoolean("special", false)) {
                    MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "超值优惠", getResources().getString(R.string.new_action), new MyCustomDialog.OnCustomDialogListener() {

                        @Override
                        public void back(boolean suc, String name) {
                            if (suc) {
                                startActivity(AppUtil.getRechargeIntent(MainActivity.this, mIccid));
                            }
                        }
                    });
                    dialog.setButtonText("立即充值", "稍后再说");
                    dialog.setTextContext(getResources().getString(R.string.new_action));
                    dialog.setTextColorFromLocation(5, 12, Color.RED);
                    dialog.setContextGravity(Gravity.LEFT);
                    dialog.setTextContentSize(16);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Runs the display method for codes 0, 1 and 2 from updateUi; any other code is ignored.
     */
    Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    displayNotConnectedUi();
                    break;
                case 1:
                    displayConnectedUi();
                    break;
                case 2:
                    displayConnectedPreferUi();
                    break;
            }
        }
    };
    /**
     * Any message starts a box fetch, but only while the box is connected; when it is not, the
     * loop stops until onResume or a pull re-sends a message.
     */
    Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CLBManager.instance(MainActivity.this).isConnectBox())
                getBoxInfo();
        }
    };

    /**
     * Baseline for the speed figure: the summed traffic and the time it was recorded, both 0 until
     * the first sample.
     */
    long lastTraffic = 0, lastTime = 0;
    /**
     * Set between onPause and onResume, so late answers don't poll while the screen is hidden.
     */
    boolean isPaused = false;
    /**
     * The speed tile shows one of these three icons, picked at random each time the speed is
     * updated.
     */
    int[] drawableRes = {R.mipmap.ic_upload, R.mipmap.ic_download, R.mipmap.ic_action};

    /**
     * Speed is the traffic gained since the baseline over the elapsed time. For example, a
     * baseline of 50000 and a new total of 80000 after 2000 ms gives 30000 * 1000 / 2000 = 15000,
     * which trafficEndPrefix formats with "/S" added.
     */
    void updateSpeedAndSignal() {
        if (mConnectedView != null) {
            final long traffic = (long) (CLBManager.instance(this).getUploadFlow() + CLBManager.instance(this).getDownloadFlow());
            Log.i("ninedau", "traffic = " + traffic);
            // Nothing is shown on the first sample, while lastTraffic is 0, or when the total has
            // not grown.
            if (lastTraffic > 0 && traffic > lastTraffic) {
                txt_speed.setValue(StringUtil.trafficEndPrefix((traffic - lastTraffic) * 1000 / (System.currentTimeMillis() - lastTime)) + "/S");
                txt_speed.setValueDrawable(drawableRes[new Random().nextInt(3)]);
            }
            // The baseline moves only after more than 1000 units of growth, so smaller gains are
            // measured over a longer span; a total that drops below the baseline leaves the old
            // baseline in place.
            if (traffic - lastTraffic > 1000) {
                lastTime = System.currentTimeMillis();
                lastTraffic = traffic;
            }
            // CLBManager writes the signal value into the given view.
            CLBManager.instance(this).getSignalIntensity(txt_signal_intensity);
            txt_device_num.setValue(CLBManager.instance(this).getConnectedDeviceNum());
        }
    }

    /**
     * Filled on each recharge click in the live panel; null until the first click.
     */
    private List<BindCard.CardsEntity> cards;

    /**
     * One poll step: without a device id, or without Wi-Fi or mobile data, it only ends the pull
     * refresh and schedules nothing; otherwise it posts the card's id to "/v1/cards/used" and the
     * callback updates the ring, the text and the reminders.
     */
    void updateWifiInfo() {
        if (TextUtils.isEmpty(CLBManager.instance(this).getCurrentDeviceId()))
            ptrFrame.refreshComplete();
        else {
            if (CLBManager.instance(this).isConnectBox())
                updateSpeedAndSignal();
            HttpClientUtil client = HttpClientUtil.getInstance(MainActivity.this);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("iccid", CLBManager.instance(this).getCurrentDeviceId());
            ConnectivityManager con = (ConnectivityManager) getSystemService(MainActivity.CONNECTIVITY_SERVICE);
            boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            // A device without mobile radio, such as a Wi-Fi-only tablet, has no mobile network info.
            NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean internet = mobile != null && mobile.isConnectedOrConnecting();
            if (!(wifi | internet)) {
                AppUtil.showTst(MainActivity.this, "亲，请检查您的网络 ...");
                ptrFrame.refreshComplete();
            } else {
                client.post(HttpRequestManager.getWCURL("/v1/cards/used"), map, new JsonCallBack() {
                    @Override
                    public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {
                        if (success) {
                            try {
                                // optDouble gives NaN for a missing field, so a missing total
                                // fails the total > 0 test below and the ring keeps its last
                                // value.
                                double total = response.optDouble("total_flux");
                                // Remaining traffic is total minus used, floored at 0. For
                                // example, a total of 500000000 and 200000000 used leaves
                                // 300000000, and the ring shows 60.
                                double flux = total - response.optDouble("used_flux");
                                if (flux < 0) {
                                    flux = 0;
                                }
                                if (total > 0) {
                                    mTrafficView.setProgress((float) (flux / total * 100));
                                }
                                CLBManager.instance(MainActivity.this).setLeftTraffic((long) flux);
                                // The result is split in two parts: the number and its unit, which
                                // the span below draws at 40% size.
                                String resutls[] = StringUtil.trafficWithEndPrefix((long) flux);
                                TextView traffic = (TextView) findViewById(R.id.txt_traffic);
                                SpannableStringBuilder builder = new SpannableStringBuilder(resutls[0] + resutls[1]);
                                builder.setSpan(new RelativeSizeSpan(0.4f), builder.length() - resutls[1].length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                traffic.setText(builder);
                                // A stored "0" turns the low-traffic reminder off; any other value
                                // is read as a number.
                                String noticeTraffic = CLBManager.getNoticeTraffic(MainActivity.this);


                                // The threshold is compared with the remaining traffic divided by
                                // 1000000. For example, a stored "50" and 30000000 left gives 30,
                                // below 50, so the reminder is due. A non-numeric value throws
                                // here and skips the rest of the block.
                                if (!noticeTraffic.equals("0") && (Double.valueOf(noticeTraffic) > (flux / 1000000))) {

                                    long time = CLBManager.getNoticeTrafficTime(MainActivity.this);
                                    // The reminder is shown at most once every 10 minutes; the
                                    // time is saved before the dialog shows, so closing it does
                                    // not reset the wait.
                                    if (new Date().getTime() - time > 10 * 60 * 1000) {
                                        MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "提示", "您当前卡流量剩余" + StringUtil.trafficEndPrefix((long) flux) + "，请及时充值...", new MyCustomDialog.OnCustomDialogListener() {
                                            @Override
                                            public void back(boolean suc, String name) {
                                                if (suc) {
                                                    startActivity(AppUtil.getRechargeIntent(MainActivity.this));
                                                }
                                            }
                                        });
                                        CLBManager.saveNoticeTime(MainActivity.this, new Date().getTime());
                                        dialog.setButtonText("立即充值", "稍后再说");
                                        dialog.show();
                                    }
                                }

                                // Shown once per process because the flag is cleared right here;
                                // its positive button opens the system Wi-Fi settings.
                                if (flux <= 0 && isNoticeHaveNoTraffic) {
                                    MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, "提示", getResources().getString(R.string.no_traffic), new MyCustomDialog.OnCustomDialogListener() {
                                        @Override
                                        public void back(boolean suc, String name) {
                                            if (suc) {
                                                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                startActivity(wifiSettingsIntent);
                                            }
                                        }
                                    });
                                    dialog.setButtonText("去设置", "稍后再说");
                                    dialog.setTextColorFromLocation(11, 14, Color.RED);
                                    dialog.setContextGravity(Gravity.LEFT);
                                    dialog.setTextContentSize(16);
                                    isNoticeHaveNoTraffic = false;
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                // Any parse or view failure above is only printed; the scheduling
                                // below still runs, so one bad answer does not end the loop.
                                e.printStackTrace();
                            }
                            // This keeps the polling loop going while the screen shows. A successful
                            // fetch schedules the next box check in 3 s and a failed one in 10 s.
                            // mUpdateHandler calls getBoxInfo, whose completion calls updateWifiInfo
                            // again. After onPause nothing is scheduled; onResume starts the loop.
                            if (!isPaused)
                                mUpdateHandler.sendMessageDelayed(Message.obtain(), 3000);
                            ptrFrame.refreshComplete();
                        } else {
                            // The failure path also re-arms polling, with a longer delay.
                            ptrFrame.refreshComplete();
                            if (!isPaused)
                                mUpdateHandler.sendMessageDelayed(Message.obtain(), 10000);
                        }
                    }
                });
            }
        }
    }


    /**
     * Inflates the menu and sets nickName, userHeader, order and point, which updateUser and
     * beforeUpdateUser write to, so onCreate calls it before restoring the user.
     */
    View getSlideMenu() {
        View menu = View.inflate(this, R.layout.ly_main_menu, null);
        userHeader = (ImageView) menu.findViewById(R.id.img_thumb);
        nickName = (TextView) menu.findViewById(R.id.txt_nickname);
        order = (TextView) menu.findViewById(R.id.tv_order);
        point = (TextView) menu.findViewById(R.id.tv_integral);

        // Records a click event with the stat service and shows a notice dialog; no exchange
        // screen is opened.
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //积分接口
                Properties prop = new Properties();
                prop.setProperty("name", "jifen_exchange");
                StatService.trackCustomKVEvent(MainActivity.this, "button_click", prop);
                MyCustomDialog dialog = new MyCustomDialog(MainActivity.this, true, "提示", "积分模块，攻城狮玩命开发中...", new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(boolean suc, String name) {

                    }
                });
                dialog.setButtonText("我知道了", "");
                dialog.show();
            }
        });

        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, OrderActivity.class));
            }
        });

        ((View) nickName.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getUserManager(v.getContext()).isLogin()) {
                    startActivityForResult(new Intent(v.getContext(), UserInfoEditActivity.class), REQUEST_LOGIN);
                } else {
                    startActivityForResult(new Intent(v.getContext(), UserInfoEditActivity.class), REQUEST_LOGIN);
                }

            }
        });
        // One listener serves all five menu entries and picks the screen by view id.
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_trafficcard_manager) {
                    startActivity(new Intent(MainActivity.this, TrafficCardManagerActivity.class));

                } else if (v.getId() == R.id.btn_menu_setting) {
                    // The Wi-Fi password screen opens only while the box is connected; otherwise a
                    // toast asks the user to check the router connection.
                    if (CLBManager.instance(v.getContext()).isConnectBox())
                        if (!CLBManager.instance(v.getContext()).isConnectBox()) {
                            AppUtil.showTst(v.getContext(), "已断开连接");
                        } else {
                            startActivity(new Intent(MainActivity.this, WifiPwdSettingActivity.class));
                        }
                    else
                        AppUtil.showTst(v.getContext(), "请检查是否连接路由器");
                } else if (v.getId() == R.id.btn_menu_about) {
                    startActivity(new Intent(MainActivity.this, AboutActivity.class));
                } else if (v.getId() == R.id.btn_menu_service) {
                    startActivity(new Intent(MainActivity.this, CustomerServiceActivity.class));
                } else if (v.getId() == R.id.btn_menu_remind) {
                    startActivity(new Intent(MainActivity.this, TrafficNoticeActivity.class));
                }
            }
        };
        menu.findViewById(R.id.btn_menu_about).setOnClickListener(menuClick);
        menu.findViewById(R.id.btn_menu_service).setOnClickListener(menuClick);
        menu.findViewById(R.id.btn_menu_setting).setOnClickListener(menuClick);
        menu.findViewById(R.id.btn_trafficcard_manager).setOnClickListener(menuClick);
        menu.findViewById(R.id.btn_menu_remind).setOnClickListener(menuClick);
        return menu;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for one of the two request codes refreshes the menu; a cancelled edit
        // leaves it unchanged.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_LOGIN || requestCode == REQUEST_LOGOUT)) {
            updateUser();
        }

    }

    /**
     * 更新用户登陆信息
     */
    void updateUser() {
        // Needs both the logged-in flag and a user object; if either is missing, the cached
        // nickname and the saved avatar file are shown.
        if (UserManager.getUserManager(MainActivity.this).isLogin() && UserManager.getUserManager(MainActivity.this).getUser() != null) {
            Log.e("EEEEE", "update --> User isLogin为true");
            UserManager manager = UserManager.getUserManager(MainActivity.this);
            Log.e("EEEEE", "manager --> " + manager);
            User user = UserManager.getUserManager(MainActivity.this).getUser();
            Log.e("EEEEE", "user :" + user);
            String moblie = "";
            if (user != null) {
                moblie = user.mobile;
            }
            // A user without a mobile number shows "未设置" on the second line, e.g. "Name\n未设置".
            if (TextUtils.isEmpty(moblie)) {
                moblie = "未设置";
            }
            Log.e("EEEEE", "moblie2 :" + moblie);
            nickName.setText(UserManager.getUserManager(MainActivity.this).getUser().getDisplayName() + "\n" + moblie);
            //更新后，保存昵称到本地
            SharedPreferences sp = AppUtil.getPreferences(this);
            // Saved so that the logged-out branch and the offline branch of the network receiver
            // can still show the name.
            sp.edit().putString("nickname", UserManager.getUserManager(MainActivity.this).getUser().getDisplayName()).commit();
            // The avatar is downloaded only while isUpdate is true; later calls keep the image
            // already in userHeader.
            if (isUpdate) {
                Log.e("EEEEE", "isUpdate");
                ImageLoader.getInstance().displayImage(UserManager.getUserManager(MainActivity.this).getUser().avatar, userHeader, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        Log.e("EEEEE", "头像：" + UserManager.getUserManager(MainActivity.this).getUser().avatar);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The loaded bitmap is written as JPEG at quality 90 to
                        // "tecroll_avatar.jpg" on external storage, the file the logged-out branch
                        // reads back.
                        File path = Environment.getExternalStorageDirectory();
                        File f = new File(path, "tecroll_avatar.jpg");
                        if (f.exists()) {
                            f.delete();
                        }
                        // The stream is closed on every path, also when compress or flush throws.
                        try (FileOutputStream out = new FileOutputStream(f)) {
                            Log.e("EEEEE", "f：" + f);
                            Log.e("EEEEE", "bitmap：" + bitmap);
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            }

                            out.flush();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared after the first completed load even if the save failed; a failed
                        // load leaves it true, so the next call tries again.
                        isUpdate = false;
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } else {
            Log.e("EEEEE", "isLogin为false");
            // When logged out, or marked logged in before the user is read, the menu shows the
            // cached nickname plus the stored "acc" value, or "未登录" if none is stored.
            nickName.setText(AppUtil.getPreferences(this).getString("nickname", "") + "\n" + AppUtil.getPreferences(this).getString("acc", "未登录"));
            //从本地文件取头像
            File path = Environment.getExternalStorageDirectory();
            File f = new File(path, "tecroll_avatar.jpg");
            String imagePath = f.getPath();
            // Wraps the path as a file URI for ImageLoader; if the file is missing the load fails
            // and the options show the face icon.
            String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
            ImageLoader.getInstance().displayImage(imageUrl, userHeader, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The background service runs only while this screen is away, so it is stopped each time
        // the screen returns.
        stopService(new Intent(this, BackgroundService.class));
        // Must be cleared before the poll is kicked, since the loop checks the flag before
        // rescheduling.
        isPaused = false;
        // Polling restarts only when the box is connected; otherwise it waits for updateWifiInfo
        // to be called from elsewhere.
        if (CLBManager.instance(this).isConnectBox())
            mUpdateHandler.sendMessage(Message.obtain());
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Removing the queued messages stops the next poll; a request or box fetch already under
        // way sees the flag when it completes and schedules nothing.
        isPaused = true;
        mUpdateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The background service is started before the screen closes, so it keeps running after
        // the back press.
        startService(new Intent(this, BackgroundService.class));
        super.onBackPressed();
    }

    @Override
     protected void onUserLeaveHint() {
        // The check runs 1000 ms after the user leaves, on a new Handler for the main thread, and
        // the service starts only if AppUtil.isBackToHome returns true then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtil.isBackToHome(MainActivity.this))
                    startService(new Intent(MainActivity.this, BackgroundService.class));
            }
        }, 1000);
        super.onUserLeaveHint();
    }

    public void gotoWebView(View v) {
        // The session is rebuilt from the saved token (the current login's session, of either login
        // type) before each jump, so the token in the URL comes from that value.
        String token = AppUtil.getPreferences(this).getString("token", "");
        Session session = new Session();
        session.session_id = token;
        UserManager.getUserManager(MainActivity.this).setSession(session);
        // The market entry also records a click event; both entries open the browser with the
        // session id as the token, or show a toast if no session is set.
        switch (v.getId()) {
            case R.id.tv_market:
                Properties prop = new Properties();
                prop.setProperty("name", "market");
                StatService.trackCustomKVEvent(this, "button_click", prop);
                if (UserManager.getUserManager(this).getSession() == null) {
                    SingleToast.showToast(this, "跳转失败，请重新登录");
                } else {
                    Uri uri = Uri.parse(HttpRequestManager.getWCURL("/mall/jump?token=" + UserManager.getUserManager(this).getSession().session_id));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                break;
            case R.id.tv_point:
                if (UserManager.getUserManager(this).getSession() == null) {
                    SingleToast.showToast(this, "跳转失败，请重新登录");
                } else {
                    Uri uri2 = Uri.parse(HttpRequestManager.getWCURL("/mall/point/jump?token=" + UserManager.getUserManager(this).getSession().session_id));
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    startActivity(intent2);
                }
                break;
        }

    }


    /**
     * 获取路由器信息的异步任务
     */
    void getBoxInfo() {
        // getBoxInfo blocks, so it runs off the main thread. onPostExecute returns to the main
        // thread and continues polling only if the box is still connected and the screen shows.
        AsyncTask<Integer, String, String> task = new AsyncTask<Integer, String, String>() {

            @Override
            protected String doInBackground(Integer... params) {
                CLBManager.instance(MainActivity.this).getBoxInfo();
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (CLBManager.instance(MainActivity.this).isConnectBox() && !isPaused)
                    updateWifiInfo();
            }
        };
        // The argument is not read by doInBackground.
        task.execute(1);
    }

    /**
     * Opens the traffic card manager with the clicked view's context.
     */
    public void gotoOther(View v) {
        startActivity(new Intent(v.getContext(), TrafficCardManagerActivity.class));
    }

    /**
     * Static, so the armed state is shared by all instances; mHandler sets it back to false 2000
     * ms after arming.
     */
    private static boolean isExit = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            isExit = false;
        }
    };

    /**
     * Back is consumed here instead of passed to super. A first press arms isExit, and a second
     * press within 2000 ms asks for confirmation; a confirmed exit goes through onBackPressed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Any other key goes to super, so only back is taken over.
        if (keyCode == event.KEYCODE_BACK) {
            exit();
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }


    /**
     * Press at 0 ms: toast, armed. Press at 1500 ms: the confirm dialog. Press at 2500 ms: the
     * flag was reset at 2000 ms, so a toast again. Confirming sets isNoticeHaveNoTraffic back so
     * the out-of-traffic dialog can show on the next launch, then onBackPressed starts the service
     * and closes the screen.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            AppUtil.showTst(getApplicationContext(), "再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            MyCustomDialog dialog = new MyCustomDialog(this, "提示", "您确定要退出程序吗？", new MyCustomDialog.OnCustomDialogListener() {
                @Override
                public void back(boolean suc, String name) {
                    if (suc) {
                        isNoticeHaveNoTraffic = true;
                        onBackPressed();
                    }
                }
            });
            dialog.show();
        }

    }

}
