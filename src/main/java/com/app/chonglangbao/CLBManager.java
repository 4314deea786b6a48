/*
 * Keeps the app-wide state of the Wi-Fi box, talks to the box over UDP and wraps the card-related
 * HTTP calls. instance creates the singleton once with the application context and registers a
 * connectivity receiver. On a Wi-Fi connection, checkBoxWifi probes the box on a background
 * thread; a matching reply marks it connected, loads its fields through getBoxInfo and broadcasts
 * CLBBOX_CONNECTED_CHANGE. Every box exchange goes through handle, which frames the request with
 * packageData and sends it to the Wi-Fi gateway. parseData then splits the raw reply into
 * length-prefixed strings.
 */
package com.app.chonglangbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.chonglangbao.activity.HeaderPanelActivity;
import com.app.chonglangbao.activity.WifiPwdSettingActivity;
import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.model.TrafficCard;
import com.app.chonglangbao.ui.TitleAndValueView;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.hilan.jni.RequestJNI;

import io.realm.Realm;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class CLBManager {

    private String ServiceProvider;
    private String connectDevices;
    private String blackDevices;
    public final static String CLBBOX_RC4_KEY = "RC4_KEY_PLACEHOLDER";
    /**
     * ICCID read from the box, cut to 19 characters when the box sends 20.
     */
    private String iccid;
    private String macAdaress;
    private String wifiName;
    private String wifiPwd;
    private boolean isConnected;
    private String netType;
    private String deviceSeq;
    private String connectedDeviceNum;
    private String runningTime;
    private long uploadFlow;
    private long downloadFlow;
    private String hardwareVersion;
    private String softwareVersion;
    /**
     * Raw signal value reported by the box; 3 is used when the value is missing or unparsable.
     */
    private int signalIntensity;
    private boolean isValidCard;
    private Context context;
    /**
     * Broadcast after each non-Wi-Fi connectivity change and after a successful probe; receivers
     * call isConnectBox to learn the new state.
     */
    public final static String CLBBOX_CONNECTED_CHANGE = "CLBBOX_CONNECTED_CHANGE";

    /**
     * Set once by instance. _handle reads its context, so instance must have run before any box
     * request.
     */
    private static CLBManager self;
    private long leftTraffic;
    private String alias = null;
    /**
     * Reacts to connectivity changes. An active Wi-Fi link triggers a probe; any other state marks
     * the box disconnected and broadcasts at once.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cwjManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cwjManager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                checkBoxWifi();
            } else {
                isConnected = false;
                context.sendBroadcast(new Intent(CLBBOX_CONNECTED_CHANGE));
            }
            // The probe runs on its own thread, so the logged isConnected still holds the value
            // from before that probe finishes.
            Log.e("EEEEE", "CLBManager 接收到盒子信息改变" + ",isConnected=" + isConnected);
        }
    };

    public String getConnectDevices() {
        return connectDevices;
    }

    public void setConnectDevices(String connectDevices) {
        this.connectDevices = connectDevices;
    }

    public String getServiceProvider() {
        return ServiceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        ServiceProvider = serviceProvider;
    }

    public String getBlackDevices() {
        return blackDevices;
    }

    public void setBlackDevices(String blackDevices) {
        this.blackDevices = blackDevices;
    }


    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Sends the probe as action 1 with the length-prefixed text Whoareyou?, which is the byte 10
     * followed by the ten characters. Only a reply entry equal to IamMIP903, ignoring case, counts
     * as the box. The flag is set and getBoxInfo runs before the broadcast, so receivers see a
     * connected box with its fields loaded. A null reply, any other text or an exception falls
     * through to reset, which does not broadcast.
     */
    public void checkBoxWifi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = packageData("Whoareyou?");
                    byte[] ret = handle(0, 1, data);

                    for (String d : parseData(ret)) {
                        if ("IamMIP903".equalsIgnoreCase(d)) {
                            isConnected = true;
                            getBoxInfo();
                            context.sendBroadcast(new Intent(CLBBOX_CONNECTED_CHANGE));
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reset();
            }
        }).start();

    }

    /**
     * Returns the box fields to their disconnected defaults. Signal 3 and upload/download 0 match
     * the fallbacks the parsing setters use.
     */
    private void reset() {
        macAdaress = null;
        deviceSeq = null;
        wifiName = null;
        iccid = null;
        wifiPwd = null;
        netType = null;
        isValidCard = false;
        isConnected = false;
        signalIntensity =3;
        connectedDeviceNum="0";
        hardwareVersion=null;
        softwareVersion=null;
        runningTime=null;
        uploadFlow=0;
        downloadFlow=0;
    }


    @Override
    public String toString() {
        return "CLBManager{" +
                "context=" + context +
                ", iccid='" + iccid + '\'' +
                ", macAdaress='" + macAdaress + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", wifiPwd='" + wifiPwd + '\'' +
                ", isConnected=" + isConnected +
                ", netType='" + netType + '\'' +
                ", deviceSeq='" + deviceSeq + '\'' +
                ", connectedDeviceNum='" + connectedDeviceNum + '\'' +
                ", runningTime='" + runningTime + '\'' +
                ", uploadFlow=" + uploadFlow +
                ", downloadFlow=" + downloadFlow +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                ", signalIntensity=" + signalIntensity +
                ", isValidCard=" + isValidCard +
                ", networkReceiver=" + networkReceiver +
                '}';
    }

    /**
     * Requests action 2 and reads the reply by position: 0 MAC, 1 serial, 2 Wi-Fi name, 3 ICCID, 4
     * password, 5 network type, 7 card validity, 8 to 14 signal, device count, versions, running
     * time and traffic counters, 16 provider, 17 connected devices and 19 blocked devices. The UDP
     * exchange runs on the caller's thread. A reply with too few entries throws at the first
     * missing index; the outer catch swallows the exception and keeps the fields read so far.
     */
    public void getBoxInfo() {
        try {
            byte[] ret = handle(0, 2, null);
            ArrayList<String> infos = parseData(ret);
            macAdaress = infos.get(0);
            deviceSeq = infos.get(1);
            wifiName = infos.get(2);
            iccid = infos.get(3);
            // A 20-character ICCID keeps only its first 19 characters, and this shortened form is
            // what getCurrentDeviceId later returns.
            if (iccid.length() == 20) {
                iccid = iccid.substring(0, 19);
            }
            // Stores the ICCID under the lastssid preference, which getSSID reads back.
            saveSSID(context, iccid);
            wifiPwd = infos.get(4);
            netType = infos.get(5);
            // Only the exact text YES marks the card valid.
            isValidCard = "YES".equals(infos.get(7));
            setSignalIntensity(infos.get(8));
            setConnectedDeviceNum(infos.get(9));
            setHardwareVersion(infos.get(10));
            setSoftwareVersion(infos.get(11));
            setRunningTime(infos.get(12));
            setUploadFlow(infos.get(13));
            setDownloadFlow(infos.get(14));

            setServiceProvider(infos.get(16));
            setConnectDevices(infos.get(17));
            setBlackDevices(infos.get(19));

            // Upserts a TrafficCard holding this ICCID. A RuntimeException inside cancels the
            // transaction and is rethrown to the outer catch, and the Realm is closed either way.
            Realm realm = Realm.getInstance(context);
            try {
                realm.beginTransaction();
                TrafficCard trafficCard = new TrafficCard();
                trafficCard.setIccid(iccid);
                realm.copyToRealmOrUpdate(trafficCard);
                realm.commitTransaction();
            } catch (RuntimeException e) {
                realm.cancelTransaction();
                throw e;
            } finally {
                realm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getBoxInfo stores the last read ICCID here. commit writes synchronously, and getSSID returns
     * null until a value has been saved.
     */
    public static void saveSSID(Context c, String ssid) {
        SharedPreferences s = c.getSharedPreferences("lastssid", Context.MODE_PRIVATE);
        s.edit().putString("lastssid", ssid).commit();
    }

    public static String getSSID(Context c) {
        SharedPreferences s = c.getSharedPreferences("lastssid", Context.MODE_PRIVATE);
        return s.getString("lastssid", null);
    }

    /**
     * Null or non-numeric text leaves the signal at 3.
     */
    private void setSignalIntensity(String signalIntensity) {
        Log.i("ninedau", "SignalIntensity 111= " + signalIntensity);
        try {
            this.signalIntensity = Integer.parseInt(signalIntensity);
        } catch (Exception e) {
            this.signalIntensity = 3;
        }
        Log.i("ninedau", "SignalIntensity222 = " + signalIntensity);
    }

    public void setICCID(String iccid) {
        this.iccid = iccid;
    }

    private void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    private void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * Null or unparsable text sets the counter to 0; setUploadFlow follows the same rule.
     */
    private void setDownloadFlow(String downloadFlow) {
        Log.i("ninedau", "downloadFlowdownloadFlow = " + downloadFlow);
        try {
            this.downloadFlow = Long.parseLong(downloadFlow);
            Log.i("ninedau", "downloadFlow = " + this.downloadFlow);
        } catch (Exception e) {
            this.downloadFlow = 0;
        }
    }

    private void setUploadFlow(String uploadFlow) {
        Log.i("ninedau", "uploadFlowuploadFlow = " + uploadFlow);
        try {
            this.uploadFlow = Long.parseLong(uploadFlow);
            Log.i("ninedau", "uploadFlow = " + this.uploadFlow);
        } catch (Exception e) {
            this.uploadFlow = 0;
        }
    }

    private void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    private void setConnectedDeviceNum(String connectedDeviceNum) {
        this.connectedDeviceNum = connectedDeviceNum;
    }

    /**
     * Lazily creates the singleton under the class lock. Only the application context is kept, so
     * the caller's Activity is not held. The connectivity receiver is registered once, on first
     * creation.
     */
    public static CLBManager instance(Context c) {
        synchronized (CLBManager.class) {
            if (self == null) {
                self = new CLBManager();
                self.context = c.getApplicationContext();
                self.context.registerReceiver(self.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
        return self;
    }

    /**
     * Builds the dotted gateway address from DhcpInfo, whose int holds the first octet in its
     * lowest byte. For example, 0x0101A8C0 gives 192.168.1.1. Every box request goes to this
     * address.
     */
    static String getWIFIHostIp(Context c) {
        WifiManager wifi_Service = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);

        DhcpInfo d = wifi_Service.getDhcpInfo();


        int i = d.gateway;

        String hostIp = (i & 0xFF) + "." + ((i >> 8) & 0xFF)
                + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);

        Log.i("ninedau", "hostIp = " + hostIp);

        return hostIp;
    }

    /**
     * Frames a string as one length byte followed by its bytes in the default charset; null or
     * empty input gives the single byte 0. The length is cast to a byte, so a length above 127
     * reads back as negative and parseData stops there.
     */
    static byte[] packageData(String what) {
        byte[] data = null;
        if (!TextUtils.isEmpty(what)) {
            data = what.getBytes();
        }
        int i = data == null ? 0 : data.length;
        byte[] retData = new byte[i + 1];
        retData[0] = (byte) i;
        if (i > 0) {
            System.arraycopy(data, 0, retData, 1, i);
        }
        return retData;
    }

    /**
     * Builds a 32-byte header followed by the payload. The header holds the first digit character
     * of iType at offset 0, the first digit of iAction at 8, two fixed bytes at 16 and 17, and the
     * total length as decimal text from 24; the data starts at 32. Example: type 0, action 2 and
     * no data give 32 bytes with '0', '2' and "32" at offsets 0, 8 and 24. A type or action of 10
     * or more is sent as its first digit only.
     */
    static String packageData(int iType, int iAction, byte[] data) {
        data = data == null ? new byte[0] : data;
        byte[] buf = new byte[data.length + 32];

        buf[0] = ("" + iType).getBytes()[0];
        buf[8] = ("" + iAction).getBytes()[0];
        buf[16] = 56;
        buf[17] = 31;


        byte[] lengths = ("" + (data.length + 32)).getBytes();
        System.arraycopy(lengths, 0, buf, 24, lengths.length);
        System.arraycopy(data, 0, buf, 32, data.length);

        // Returned as a String; _handle turns it back into bytes with getBytes before sending.
        return new String(buf);
    }

    /**
     * Skips the 32-byte header and reads entries as a length byte followed by that many bytes. A
     * zero byte adds an empty entry only while fewer than 20 entries exist, which bounds the
     * empties produced by the zero tail of the 1024-byte receive buffer. Reading stops at a
     * negative or overrunning length, or at an all-whitespace entry. Example: after the header,
     * bytes 3 A B C 0 2 x y give "ABC", "", "xy".
     */
    static ArrayList<String> parseData(byte[] recv) {
        ArrayList<String> ret = new ArrayList<String>();
        final int max_len = 20;
        Log.i("ninedau", "recv length = " + (recv == null ? 0 : recv.length));
        if (recv == null) {
            return ret;
        }

        for (int i = 32; i < recv.length; ) {
            if (recv[i] == 0) {
                if (ret.size() < max_len) {
                    ret.add("");
                }
                i += 1;
            } else {
                int len = recv[i];
                if (len < 0 || len > recv.length - i - 1) {
                    break;
                }
                try {
                    String text = new String(recv, i + 1, len);
                    if (text.trim().length() == 0) {
                        break;
                    }
                    ret.add(text);
                    i += len + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Calls _handle up to three times until a reply arrives. With the one-second receive timeout,
     * a silent box costs about three seconds before null is returned.
     */
    static byte[] handle(int type, int action, byte[] what) {
        byte[] bs = null;
        int count = 0;
        while (bs == null && count < 3) {
            bs = _handle(type, action, what);
            count++;
        }
        return bs;


    }

    /**
     * Sends one datagram to the gateway on port 2223 and waits for one reply. It returns the whole
     * 1024-byte buffer rather than just the received length, so the rest stays zero. Any failure,
     * including a timeout, closes the socket and returns null.
     */
    private static byte[] _handle(int type, int action, byte[] what) {
        byte[] recvBuf;
        DatagramSocket client = null;
        try {
            client = new DatagramSocket();
            client.setSoTimeout(1000);
            String send = packageData(type, action, what);
            byte[] sendBuf;
            sendBuf = send.getBytes();
            InetAddress addr = InetAddress.getByName(getWIFIHostIp(self.context));
            int port = 2223;


            DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, addr, port);
            client.send(sendPacket);
            recvBuf = new byte[1024];
            DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
            client.receive(recvPacket);

            client.close();
            return recvPacket.getData();
        } catch (Exception e) {
            e.printStackTrace();
            recvBuf = null;
            if (client != null) {
                client.close();
            }
        }


        return recvBuf;

    }

    /**
     * Returns the trimmed ICCID. When no ICCID was read, the NullPointerException is caught and an
     * empty string is returned.
     */
    public String getCurrentDeviceId() {
        String s = "";
        try {
            s = iccid.trim();
        } catch (Exception e) {
        }
        return s;
    }

    public long getLeftTraffic() {
        return leftTraffic;
    }

    public void setLeftTraffic(long leftTraffic) {
        this.leftTraffic = leftTraffic;
    }

    public boolean isConnectBox() {
        return isConnected;
    }


    /**
     * On a worker thread, sends the length-prefixed name followed by the length-prefixed password
     * as action 3. With a null Activity nothing is reported. Otherwise a null reply shows the
     * not-connected toast, and the callback runs only when the first reply entry is YES.
     */
    public void setBoxNameAndPwd(final Activity ac, final String nameStr, final String pwdStr,
                                 final WifiPwdSettingActivity.OnPswSetBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                byte[] nameb = packageData(nameStr);
                byte[] pwdb = packageData(pwdStr);
                byte[] configs = new byte[nameb.length + 2 + pwdb.length];
                System.arraycopy(nameb, 0, configs, 0, nameb.length);
                System.arraycopy(pwdb, 0, configs, nameb.length, pwdb.length);

                byte[] ret = handle(0, 3, configs);

                if (ac != null) {
                    if (ret == null) {
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.showTst(ac, "请检查是否连接到盒子");
                            }
                        });
                    } else {
                        final ArrayList<String> retList = parseData(ret);

                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!retList.isEmpty() && "YES".equals(retList.get(0))) {
                                    AppUtil.showTst(ac, "修改盒子信息成功");
                                    callback.onResult("ok");
                                } else {
                                    AppUtil.showTst(ac, "修改盒子信息失败");
                                }

                            }
                        });
                    }
                }

            }
        }).start();


    }

    /**
     * Hands the device name to the native RequestJNI.setBlockMac; the Activity argument is not
     * used.
     */
    public void pullToBlack(Activity ac,String DeviceName){
        new RequestJNI();
        RequestJNI.setBlockMac(DeviceName);
    };

    public String getMacAdaress() {
        return macAdaress;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public String getNetType() {
        return netType;
    }

    public String getDeviceSeq() {
        return deviceSeq;
    }


    public boolean isValidCard() {
        return isValidCard;
    }

    /**
     * A null or empty count shows as 1, while the 0 set by reset is shown as it is.
     */
    public String getConnectedDeviceNum() {
        return TextUtils.isEmpty(connectedDeviceNum) ? "1" : connectedDeviceNum;
    }

    public String getRunningTime() {
        return runningTime == null ? "" : runningTime;
    }

    public long getUploadFlow() {
        return uploadFlow;

    }

    public double getDownloadFlow() {
        return downloadFlow;
    }

    public String getHardwareVersion() {
        return hardwareVersion == null ? "" : hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion == null ? "" : softwareVersion;
    }

    public int getSignalStrength() {
        return signalIntensity;
    }

    /**
     * Shows the signal quality for the absolute signal value:
     * below 68 优, below 90 良, below 110 弱, otherwise 无信号.
     *
     * @param view
     */
    public void getSignalIntensity(TitleAndValueView view) {
        // Example: a stored -75 has absolute value 75, which falls in the 68 to 89 band and shows
        // 良 with the better icon. The default value 3 shows 优.
        int value = R.mipmap.ic_sign_perfect;
        String signalText = "优";
        int sigal = Math.abs(signalIntensity);
        Log.i("ninedau", "sigal = " + sigal);
        if (sigal < 68) {
            value = R.mipmap.ic_sign_perfect;
            signalText = "优";
        } else if (sigal < 90) {
            value = R.mipmap.ic_sign_better;
            signalText = "良";
        } else if (sigal < 110) {
            value = R.mipmap.ic_sign_soso;
            signalText = "弱";
        } else {
            value = R.mipmap.ic_sign_bad;
            signalText = "无信号";
        }
        view.setValue(signalText);
        view.setValueDrawable(value);
    }


    /**
     * Shows a loading dialog from the activity and posts the ICCID to the cards/used endpoint. The
     * result goes only to callback.
     */
    public void bindCard(HeaderPanelActivity activity, String iccid, JsonCallBack callback) {
        HttpClientUtil client = HttpClientUtil.getInstance(activity);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("iccid", iccid);
        Dialog loadingDialog = activity.createLoadingDialog(null);
        loadingDialog.show();
        client.post(HttpRequestManager.getWCURL("/v1/cards/used"), map, callback);
    }

    /**
     * Type_Bind and Type_Check tell the callback which operation produced the result.
     */
    public interface OnCheckOrBindCardCallBack {
        public static final int Type_Bind = 1;
        public static final int Type_Check = 2;

        public void callBack(String iccid, boolean isSuccess, int bindorCheckType);
    }


    /**
     * Returns null when the package manager cannot find this package.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);

            return pi;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return pi;
    }

    public static void bindIccid(Context activity, String iccid, final String alias, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(activity);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("iccid", iccid);
        // The alias is sent only when it is non-null; otherwise the request carries just the
        // ICCID.
        if (alias != null) {
            map.put("alias", alias);
        }
        client.postBindIccid(HttpRequestManager.getWCURL("/v1/cards/bind"), map, callBack);
    }

    /**
     * Joins the ICCIDs with commas, so [a, b, c] gives "a,b,c". arr must hold at least one entry,
     * because an empty list throws at get(-1).
     */
    public static void unBindIccid(Context activity, ArrayList<String> arr, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(activity);
        HashMap<String, Object> map = new HashMap<String, Object>();
        String iccids = "";
        for (int i = 0; i < arr.size() - 1; i++) {
            iccids += arr.get(i) + ",";
        }
        iccids += arr.get(arr.size() - 1);
        map.put("iccid", iccids);
        client.post(HttpRequestManager.getWCURL("/v1/cards/unbind"), map, callBack);
    }

    /**
     * Stores a notice value and its time together in traffic_notice; saveNoticeTime updates only
     * the time.
     */
    public static void saveNotice(Context context, String save, long time) {
        SharedPreferences sp = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("traffic_notice", save);
        editor.putLong("traffic_time", time);
        editor.commit();
    }

    public static void saveNoticeTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("traffic_time", time);
        editor.commit();
    }

    /**
     * Returns -1 when no notice has been saved; getNoticeTrafficTime returns 0 in the same case.
     */
    public static String getNoticeTraffic(Context context) {
        SharedPreferences sp = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
        return sp.getString("traffic_notice", "-1");
    }

    public static long getNoticeTrafficTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("traffic_notice", Context.MODE_PRIVATE);
        return sp.getLong("traffic_time", 0);
    }

    /**
     * With a null ICCID no request is made and callback is never called.
     */
    public static void getLeftTrafficCard(Context context, String iccid, JsonCallBack callback) {
        if (iccid != null) {
            HttpClientUtil client = HttpClientUtil.getInstance(context);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("iccid", iccid);
            client.post(HttpRequestManager.getWCURL("/v1/cards/used/lookup"), map, callback);
        }
    }

    public static void checkIsSpecialCard(Context context, String iccid, JsonCallBack callBack) {
        HttpClientUtil client = HttpClientUtil.getInstance(context);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("iccid", iccid);
        client.post(HttpRequestManager.getWCURL("/v1/fluxes/special/card"), map, callBack);
    }
}
