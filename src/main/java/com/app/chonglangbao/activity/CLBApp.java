/*
 * Prepares process-wide state before any screen runs. The image loader gets its default setup, and
 * the request base is read from resources, so every later getWCURL call sees it.
 */
package com.app.chonglangbao.activity;

import android.app.Activity;
import android.app.Application;

import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CLBApp extends Application {
    /**
     * The screen that a later key press closes (see MainLoginActivity).
     */
    public static Activity mActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        HttpRequestManager.setServer(getString(R.string.server_url));
    }
}
