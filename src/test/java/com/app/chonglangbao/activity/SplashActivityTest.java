/*
 * Tests where the splash screen goes after one second. Without a saved token it goes to login,
 * with one it goes to main, and when offline it shows a dialog and goes on only once the dialog is
 * closed. splashAfterOneSecond builds the activity and idles the main looper one second, the delay
 * the routing waits for.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    private SplashActivity splashAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void withoutTokenRoutesToLoginAfterOneSecondOnAWifiOnlyDevice() throws Exception {
        // The device has no mobile radio, so WiFi alone must count as online.
        noMobileRadio();
        SplashActivity splash = splashAfterOneSecond();
        assertEquals(MainLoginActivity.class, nextStarted(splash));
    }

    @Test
    public void withTokenRoutesToMainAndHandsTheTokenToTheClient() throws Exception {
        // commit() writes synchronously, so the token is stored before the splash reads it.
        AppUtil.getPreferences(app).edit().putString("token", "saved-token").commit();
        SplashActivity splash = splashAfterOneSecond();
        assertEquals(MainActivity.class, nextStarted(splash));
        // The token found at start is handed to the HTTP client, so requests from main carry it.
        assertEquals("saved-token", HttpClientUtil.getToken());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineShowsDialogAndRoutesWhenItCloses() throws Exception {
        wifi(false);
        SplashActivity splash = splashAfterOneSecond();
        // While the offline dialog is shown, nothing is started.
        assertNull(nextStarted(splash));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("亲，网络连接了么？", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Closing the dialog with OK goes to login and finishes the splash.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(MainLoginActivity.class, nextStarted(splash));
        assertTrue(splash.isFinishing());
    }
}
