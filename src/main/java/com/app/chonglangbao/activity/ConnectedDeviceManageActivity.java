/*
 * Shows the device list in a pinned-section list and lets the user act on device rows by tapping
 * them. onCreate sets things up in a fixed order: initView finds and configures the list,
 * initAdapter loads all rows plus the connected and blacklist counts from DeviceBean, and
 * initializePadding applies the padding. The row click listener uses connectedSize to decide what
 * a tapped device row is. A connected row opens a confirm dialog that can push the device to the
 * blacklist through CLBManager, and a later row opens a blacklist-removal dialog. Four display
 * flags are carried across instance-state saves.
 */
package com.app.chonglangbao.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.model.DeviceBean;
import com.app.chonglangbao.ui.DeviceManageListViewAdapter;
import com.app.chonglangbao.ui.MyCustomDialog;
import com.app.chonglangbao.ui.PinnedSectionListView;

import java.util.ArrayList;

public class ConnectedDeviceManageActivity extends HeaderPanelActivity {
    private PinnedSectionListView listview;
    private DeviceManageListViewAdapter adapter;
    private boolean isFastScroll;
    private boolean addPadding;
    private boolean isShadowVisible = true;
    private boolean hasHeaderAndFooter;
    /**
     * Number of connected devices; the click listener treats rows at positions up to connectedSize
     * - 1 as connected rows.
     */
    private int connectedSize;
    private int blackSize;
    /**
     * The same list the adapter shows, so one click position indexes both the adapter and this
     * list.
     */
    ArrayList<DeviceBean> allDatas;
    /**
     * Stores the four display flags under their own keys so onRestoreInstanceState can read them
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFastScroll", isFastScroll);
        outState.putBoolean("addPadding", addPadding);
        outState.putBoolean("isShadowVisible", isShadowVisible);
        outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
    }

    /**
     * Reads the flags back; getBoolean returns false for any key that is missing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isFastScroll = savedInstanceState.getBoolean("isFastScroll");
        addPadding = savedInstanceState.getBoolean("addPadding");
        isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
        hasHeaderAndFooter = savedInstanceState.getBoolean("hasHeaderAndFooter");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        initView();
        initAdapter();
        initializePadding();
    }

    private void initAdapter() {
        // The rows and the two counts come from separate DeviceBean calls, so connectedSize
        // matches adapter positions only if getAllDatas puts the connected rows first.
        allDatas = DeviceBean.getAllDatas(getApplicationContext());
        blackSize = DeviceBean.getBlackData(this).size();
        connectedSize = DeviceBean.getConnetedData(this).size();
        adapter = new DeviceManageListViewAdapter(this, allDatas);
        listview.setAdapter(adapter);
        // The listener is attached after the adapter is set, and it reads adapter and
        // connectedSize only when a row is clicked.
        listview.setOnItemClickListener(getListenerForListView());
    }

    private AdapterView.OnItemClickListener getListenerForListView() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 and title rows do nothing; only device rows at later positions can
                // open a dialog.
                if (position > 0) {
                    DeviceBean bean = adapter.getItem(position);
                    if (bean.type==DeviceBean.TYPE_TITLE) {// 项目名
                        ;
                    }else if(bean.type==DeviceBean.TYPE_DEVICE){// 列表
                        // 已连接的列
                        if (position<= connectedSize - 1) {// dialog
                            // true-->放入黑名单
                            MyCustomDialog dialog = new MyCustomDialog(ConnectedDeviceManageActivity.this, true, "提示", "是否将该设备踢下线？", "加入黑名单以防再次蹭网", new MyCustomDialog.OnCustomDialogListener() {
                                @Override
                                public void back(boolean suc, String name) {
                                    // Only a confirmed dialog kicks the device. The row text must
                                    // contain "=", because the part after the first "=" is passed
                                    // to pullToBlack. Text without "=" throws
                                    // ArrayIndexOutOfBoundsException.
                                    if (suc) CLBManager.instance(ConnectedDeviceManageActivity.this).pullToBlack(ConnectedDeviceManageActivity.this, allDatas.get(position).text.split("=")[1]);
                                }
                            });
                            dialog.show();
                        }
                        else if (position>connectedSize) {// 黑名单正常显示column
                            // false--》移除
                            MyCustomDialog dialog = new MyCustomDialog(ConnectedDeviceManageActivity.this,  "提示", "是否将该设备从黑名单中删除？", "删除后该设备可以连接您的WiFi网络。", new MyCustomDialog.OnCustomDialogListener() {
                                @Override
                                public void back(boolean suc, String name) {

                                }
                            });
                            dialog.show();
                        }

                    }
                }
            }
        };
    }

    @SuppressLint("NewApi") private void initView() {
        listview = (PinnedSectionListView) findViewById(R.id.pinnedSectionListView1);

        // Fast scroll and the pinned-section shadow are switched off here whatever the saved flags
        // hold.
        listview.setFastScrollEnabled(false);
        listview.setFastScrollAlwaysVisible(false);
        listview.setAdapter(null);
        listview.setShadowVisible(false);
    }

    private void initializePadding() {
        // Converts 16dp to pixels: at density 2.0 padding_16dp becomes 32, and at 1.5 it becomes
        // 24. addPadding starts false, which leaves zero padding on every side.
        final float scale = getResources().getDisplayMetrics().density;
        int padding_16dp = 0;

        if (addPadding) {
            padding_16dp = (int) (16 * scale);
        }
        listview.setPadding(padding_16dp, padding_16dp, padding_16dp, padding_16dp);
    }


}
