package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.app.chonglangbao.R;

import java.util.ArrayList;

/** 面包屑导航
 */
public class BreadcrumbNavigationActivity extends HeaderPanelActivity {
    private ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Integer) getIntent().getExtras().get("type")).intValue();
        setContentView(R.layout.activity_data_network);
        getConnectedDevices();
    }

    private void getConnectedDevices() {
        lv = (ListView) findViewById(R.id.lv_connected);
        getConnectedData();
    }

    private ArrayList<String> getConnectedData() {
        return null;
    }
}
