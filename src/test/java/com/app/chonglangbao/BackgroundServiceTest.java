/*
 * Checks the service that watches the card's data use. Leaving the main screen for home starts it,
 * and each run posts at most one notification whose text depends on how much of the card's
 * allowance has been used. Notifications are read from the shadow NotificationManager, and a case
 * waits until exactly one is present, so every case clears earlier notifications before it runs.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.app.chonglangbao.activity.MainActivity;
import com.app.chonglangbao.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest extends AppTestBase {

    /**
     * Reads every notification posted so far through the shadow of the system NotificationManager;
     * the list keeps growing until cancelAll is called.
     */
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Waits for exactly one notification and returns its body text; a second posting would keep
     * the wait from ever ending, which is why each case cancels all notifications first.
     */
    private String notified() throws Exception {
        until(() -> notifications().size() == 1);
        return notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void leavingForHomeStartsItAndAUsedUpCardIsNotified() throws Exception {
        box.setIccid("89860112345678900033"); // all used
        ActivityController<MainActivity> main = MainActivityTest.connected(app);
        // The app's only process is reported with cached importance, so a check of
        // ActivityManager's running processes sees the app as in the background rather than in
        // front.
        ActivityManager.RunningAppProcessInfo home = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        home.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(home));
        // Drives the lifecycle the way a home press does: user leaving, then pause, then stop.
        main.userLeaving().pause().stop();
        MainActivityTest.idle(1000);
        // The shadow only records the start request and does not run the service, so the service
        // is built from the recorded intent and its start command is sent by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
        assertEquals("您的流量已用完，请点击充值", notified());
        assertEquals("您的流量已用完，请及时充值", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifiesAtTwentyAndTenPercentLeftAndWhenUsedUp() throws Exception {
        box.setIccid("89860112345678900044"); // 12 GB
        MainActivityTest.findBox(app);
        // Each case pairs the bytes used on the server with the expected text, or null for no
        // notification. Taking 12 GB as 12,000,000,000 bytes, 6 GB used leaves half, 9.8 GB leaves
        // about 18% and 10.9 GB about 9%.
        Object[][] cases = {{6000000000L, null}, {9800000000L, "您的流量卡只剩余20%的流量，为了不影响体验，请点击充值"},
                {10900000000L, "您的流量卡只剩余10%的流量，为了不影响体验，请点击充值"}};
        for (Object[] c : cases) {
            app.getSystemService(NotificationManager.class).cancelAll();
            // The server keys usage by the 19-digit id, which is the 20-digit ICCID with its last
            // digit cut off.
            server.setUsed("8986011234567890004", (Long) c[0]);
            Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
            if (c[1] == null) {
                // No notification is expected, so there is no event to wait for; the looper is run
                // in 10 ms steps for a full second before checking that nothing was posted.
                long end = System.currentTimeMillis() + 1000;
                while (System.currentTimeMillis() < end) MainActivityTest.idle(10);
                assertTrue(notifications().isEmpty()); // half left: nothing
            } else {
                assertEquals(c[1], notified());
            }
        }
    }
}
