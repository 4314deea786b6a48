/*
 * Turns the box's device strings into rows for the device list. Each list becomes a title row
 * followed by one row per entry. getAllDatas joins the connected and blacklisted lists into one,
 * which gives two title rows. The type values 0 and 1 also serve as the adapter's view types.
 */
package com.app.chonglangbao.model;

import android.content.Context;
import android.text.TextUtils;

import com.app.chonglangbao.CLBManager;

import java.util.ArrayList;

/**
 * One row of the device list: a section title (type 1) or a device (type 0) whose text is
 * "name=mac". The box reports each list as one field of such entries separated by ";", for
 * example "phone=aa:bb:cc:dd:ee:ff;pad=11:22:33:44:55:66".
 */
public class DeviceBean {
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_TITLE = 1;

    /**
     * Must stay 0 or 1, because the adapter reports two view types and returns this value as the
     * type.
     */
    public int type;
    public String text;

    public DeviceBean(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * The title row "已连接设备" followed by the connected devices.
     */
    public static ArrayList<DeviceBean> getConnetedData(Context context) {
        return parse("已连接设备", CLBManager.instance(context).getConnectDevices());
    }

    /**
     * The title row "黑名单" followed by the blacklisted devices.
     */
    public static ArrayList<DeviceBean> getBlackData(Context context) {
        return parse("黑名单", CLBManager.instance(context).getBlackDevices());
    }

    public static ArrayList<DeviceBean> getAllDatas(Context context) {
        ArrayList<DeviceBean> all = getConnetedData(context);
        all.addAll(getBlackData(context));
        return all;
    }

    private static ArrayList<DeviceBean> parse(String title, String devices) {
        ArrayList<DeviceBean> list = new ArrayList<DeviceBean>();
        // The title always comes first, so a null or empty string still gives a one-row list.
        list.add(new DeviceBean(TYPE_TITLE, title));
        if (!TextUtils.isEmpty(devices)) {
            // Example: "a=1;;b=2; " splits into "a=1", "", "b=2" and " ". The blank pieces are
            // dropped, which leaves two device rows with trimmed text.
            for (String device : devices.split(";")) {
                if (!TextUtils.isEmpty(device.trim())) {
                    list.add(new DeviceBean(TYPE_DEVICE, device.trim()));
                }
            }
        }
        return list;
    }
}
