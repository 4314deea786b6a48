/*
 * Lists the box's connected devices in a plain single-line list, built from
 * DeviceBean.getConnetedData and keeping only device rows.
 */
package com.app.chonglangbao.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.chonglangbao.R;
import com.app.chonglangbao.model.DeviceBean;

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
        // The list is built once in onCreate and is not refreshed while the screen stays open.
        getConnectedDevices();
    }

    private void getConnectedDevices() {
        lv = (ListView) findViewById(R.id.lv_connected);
        // The platform's simple_list_item_1 layout shows each entry's text on a single line.
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getConnectedData()));
    }

    /** The box's connected devices ("name=mac"), without the section title. */
    private ArrayList<String> getConnectedData() {
        ArrayList<String> devices = new ArrayList<String>();
        for (DeviceBean bean : DeviceBean.getConnetedData(this)) {
            // Rows of any other type are skipped.
            if (bean.type == DeviceBean.TYPE_DEVICE) {
                devices.add(bean.text);
            }
        }
        return devices;
    }
}
