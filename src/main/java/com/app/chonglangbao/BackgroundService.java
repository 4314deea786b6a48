/*
 * Checks how much data is left on the connected box's traffic card and posts a low-data
 * notification when it runs short. Each onStartCommand sends one message to mHandler. The handler
 * reads the box state from the CLBManager singleton and posts the card's ICCID to the cards/used
 * endpoint. It then passes the remaining and total data to notifycation, which picks a message by
 * the remaining share or shows nothing.
 */
package com.app.chonglangbao;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.app.chonglangbao.inter.JsonCallBack;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.AsyncResponsehandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class BackgroundService extends Service {


	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// The request is skipped unless the box answered the probe and its ICCID is non-empty.
			// getCurrentDeviceId returns an empty string when no ICCID was read.
			if (CLBManager.instance(BackgroundService.this).isConnectBox() && !TextUtils.isEmpty(CLBManager.instance(BackgroundService.this).getCurrentDeviceId())) {
				AsyncHttpClient client = new AsyncHttpClient();
				PersistentCookieStore cookieStore = new PersistentCookieStore(BackgroundService.this);
				client.setCookieStore(cookieStore);
				RequestParams params = new RequestParams();
				params.add("iccid", CLBManager.instance(BackgroundService.this).getCurrentDeviceId());
				client.post(HttpRequestManager.getWCURL("/v1/cards/used"), params, new AsyncResponsehandler(new JsonCallBack() {
					@Override
					public void onJSONResponse(boolean success, JSONObject response, Throwable throwable) {
						if (success) {
							// optDouble yields NaN for a missing key, so a reply without total or
							// used values ends in no notification.
							double total = response.optDouble("total_flux");
							notifycation(total - response.optDouble("used_flux"), total);
						}
					}
				}, BackgroundService.this));
			}
		}

		;
	};

	static long delay = 10 * 60 * 1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.sendMessage(mHandler.obtainMessage());
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only used through start commands.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@SuppressLint("NewApi")
	private void notifycation(double left, double total) {
		String content = null;
		// Example: total 1000 and used 920 give left 80 and per 0.08, which takes the 10% branch.
		// A zero total gives Infinity or NaN, and both fall through to the return.
		double per = left / total;
		if (per <= 0.05) {
			content = "您的流量已用完，请点击充值";
			AppUtil.alertNoFlow(this);
		} else if (per <= 0.1) {
			content = "您的流量卡只剩余10%的流量，为了不影响体验，请点击充值";
		} else if (per <= 0.2) {
			content = "您的流量卡只剩余20%的流量，为了不影响体验，请点击充值";
		} else {
			return;
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed request code and notification id make each new warning replace the previous
		// one. FLAG_UPDATE_CURRENT refreshes the recharge intent inside the pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.app_name,
				AppUtil.getRechargeIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(BackgroundService.this);
		builder.setContentIntent(contentIntent).setSmallIcon(R.mipmap.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
				.setTicker(content).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle("流量不足")
				.setContentText(content);
		Notification n = builder.getNotification();
		nm.notify(R.string.app_name, n);
	}
}
