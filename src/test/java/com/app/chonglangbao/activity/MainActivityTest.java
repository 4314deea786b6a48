/*
 * Exercises MainActivity end to end, with a logged-in user, the box on Wi-Fi and the server
 * answering traffic queries. The main looper's clock is advanced by hand, so the screen's polling,
 * delayed rechecks and dialogs run on demand. The static helpers build that state in order: log
 * in, register for the box broadcast, open the screen with a connectivity broadcast, then wait for
 * traffic text. They are public so other tests can reuse them. Dialog checks read every dialog
 * shown so far as a "title|content" string, so a count measures how often a dialog appeared, not
 * whether one is open now.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.BackgroundService;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.MyPushIntentService;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.ui.HeaderPanel;
import com.app.chonglangbao.utils.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    static final String MOBILE = "13800138000";

    @Before
    public void resetMainStatics() throws Exception {
        // MainActivity keeps these fields static, so they carry over between tests. Each test
        // starts with the no-traffic notice armed, an empty remembered ICCID and the exit flag
        // cleared.
        MainActivity.isNoticeHaveNoTraffic = true;
        Object[][] statics = {{"oldICCID", ""}, {"isExit", false}};
        for (Object[] s : statics) {
            // oldICCID and isExit are private, so they are written through reflection. Passing
            // null as the target is how Field.set writes a static field.
            Field field = MainActivity.class.getDeclaredField((String) s[0]);
            field.setAccessible(true);
            field.set(null, s[1]);
        }
    }

    /** Logs in as LoginActivity does (acc, pwd, token and LastLoginType are saved on the way). */
    static void login(Application app, boolean isNew) throws Exception {
        AppTestBase.login(isNew, MOBILE, "abc123");
    }

    /** Opens the main screen as the splash does, then the system's connectivity broadcast arrives. */
    static ActivityController<MainActivity> open(Application app) throws Exception {
        // setup runs the activity through create, start and resume, so the screen is resumed
        // before the connectivity broadcast goes out.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs whatever the broadcast posted to the main looper without moving its clock forward.
        idle(0);
        return c;
    }

    /** Set once CLBManager has read the box's info and broadcast CLBBOX_CONNECTED_CHANGE. */
    static AtomicBoolean listenForBox(Application app) {
        AtomicBoolean found = new AtomicBoolean();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The flag copies isConnectBox at each broadcast, so a later broadcast reporting
                // no box sets it back to false.
                found.set(CLBManager.instance(context).isConnectBox());
            }
        }, new IntentFilter(CLBManager.CLBBOX_CONNECTED_CHANGE));
        return found;
    }

    /** Probes the box as a connectivity change does, until its info is in. */
    public static void findBox(Application app) throws Exception {
        // The receiver is registered before the probe starts, so a quick answer cannot slip past
        // it.
        AtomicBoolean found = listenForBox(app);
        CLBManager.instance(app).checkBoxWifi();
        until(found::get);
    }

    /** Logged in, the box found, and its card's remaining traffic on screen. */
    public static ActivityController<MainActivity> connected(Application app) throws Exception {
        login(app, false);
        // Listening starts before open, because opening sends the connectivity broadcast that
        // leads to the box probe.
        AtomicBoolean found = listenForBox(app);
        ActivityController<MainActivity> c = open(app);
        until(found::get);
        idle(3000); // the screen looks again 3 s after the connectivity change
        // The traffic text reads "--" until the card's figures have come back.
        until(() -> !"--".equals(traffic(c.get())));
        return c;
    }

    /** The view showing this text under root, or null. */
    static View withText(View root, String text) {
        // Searches depth first: a TextView matches on its exact text, and the children of any
        // ViewGroup are searched in order, with the first match returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    public static void idle(long ms) {
        // Advancing the main looper's clock runs every task that falls due within that time, while
        // idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String traffic(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txt_traffic)).getText().toString();
    }

    /** Lets 15 s of the screen's time pass, with the server's answers arriving on the way. */
    static void idleFor15s() throws InterruptedException {
        // Thirty steps of 500 ms make 15 s of looper time, and the 30 ms real sleeps give network
        // threads time to post their answers between steps.
        for (int i = 0; i < 30; i++) {
            idle(500);
            Thread.sleep(30);
        }
    }

    /** Lets the 3 s polling run until the traffic text reads as expected. */
    static void pollUntilTraffic(MainActivity main, String expected) throws Exception {
        until(() -> {
            // Each retry moves the clock on by half a second, so the 3 s polling timer fires while
            // the condition is checked again.
            idle(500);
            return expected.equals(traffic(main));
        });
    }

    /** "title|content" of every dialog shown so far. */
    static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.tv_dialog_title), content = d.findViewById(R.id.tv_dialog_content);
            // A dialog without a title or content view gives an empty side, e.g. "|text".
            out.add((title == null ? "" : title.getText()) + "|" + (content == null ? "" : content.getText()));
        }
        return out;
    }

    static long count(String text) {
        // Counts the dialogs whose summary contains the text anywhere, including dialogs already
        // dismissed.
        return dialogs().stream().filter(s -> s.contains(text)).count();
    }

    /** Presses OK on the last dialog shown whose "title|content" contains the text. */
    static void ok(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first. dialogs() is built from the same shown list in the same order, so
        // index i names the same dialog in both.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (dialogs().get(i).contains(text)) {
                shown.get(i).findViewById(R.id.tv_ok).performClick();
                return;
            }
        }
        // The failure message lists every summary, which shows what appeared instead.
        throw new AssertionError("no dialog " + text + " in " + dialogs());
    }

    private static float ring(MainActivity main) throws Exception {
        // progress is read by reflection on the view's runtime class. getDeclaredField finds it
        // only if that class itself declares the field.
        Field f = main.mTrafficView.getClass().getDeclaredField("progress");
        f.setAccessible(true);
        return f.getFloat(main.mTrafficView);
    }

    @Test
    public void boxFoundShowsRemainingTrafficSpeedSignalAndDevices() throws Exception {
        noMobileRadio();
        MainActivity main = connected(app).get();
        assertEquals(View.VISIBLE, main.mConnectedView.getVisibility());
        assertEquals(View.GONE, main.mNoConnectedView.getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.txt_wifi_name)).getText().toString().startsWith("已连接"));
        assertEquals("3.75GB", traffic(main)); // 5 GB card, 1.25 GB used
        idle(1000);
        // The ring is checked a second after the text. With 3.75 GB left of 5 GB, it reads 75.
        assertEquals(75f, ring(main), 0.01f);
        assertEquals("优", main.txt_signal_intensity.getValue()); // -60
        assertEquals("2", main.txt_device_num.getValue());
        until(() -> {
            idle(500);
            // The speed must be a number with an optional K, M or G followed by "B/S", e.g.
            // "1.2MB/S", and must not be 0KB/S, so a measured value has come in.
            return main.txt_speed.getValue().matches("[0-9.]+[KMG]?B/S") && !"0KB/S".equals(main.txt_speed.getValue());
        });
        assertEquals(0, count("超值优惠")); // not a special card
    }

    @Test
    public void noBoxAndNoSavedCardShowsNotConnectedView() throws Exception {
        box.stop();
        login(app, false);
        MainActivity main = open(app).get();
        idle(3000);
        assertEquals(View.VISIBLE, main.mNoConnectedView.getVisibility());
        assertEquals(View.GONE, main.mConnectedView.getVisibility());
        main.findViewById(R.id.btn_manual_query).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManualAddCardActivity.class.getName(), next.getComponent().getClassName());
        // mode 2 opens the add-card screen in manual mode.
        assertEquals(2, next.getIntExtra("mode", 0));
    }

    @Test
    public void savedCardOnlyShowsLastDeviceWithItsTrafficLowTrafficAndSpecialOffer() throws Exception {
        box.stop();
        CLBManager.saveSSID(app, "8986011234567890002"); // left from an earlier box session
        login(app, false);
        MainActivity main = open(app).get();
        // With no box, the traffic comes from the server for the saved card alone.
        until(() -> "30MB".equals(traffic(main)));
        assertEquals(View.VISIBLE, main.mConnectedView.getVisibility());
        assertEquals("未连接", ((TextView) main.findViewById(R.id.txt_wifi_name)).getText().toString());
        // INVISIBLE hides the live box details but keeps their space, and the last-device line
        // names the saved card instead.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.info_parent).getVisibility());
        TextView last = main.findViewById(R.id.tv_lastInfo);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertTrue(last.getText().toString().contains("8986011234567890002"));
        // 30 MB is below the default 50 MB threshold, so the low-traffic dialog appears exactly
        // once.
        assertEquals(1, count("您当前卡流量剩余30MB"));
        until(() -> count("超值优惠") == 1);
        // Accepting the offer opens recharge for the one saved card.
        ok("超值优惠");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[8986011234567890002]", next.getStringArrayListExtra(RechargeActivity.EXT_CARDLIST).toString());
    }

    @Test
    public void lowTrafficDialogFollowsTheNoticeThresholdAtMostOncePerTenMinutes() throws Exception {
        // The box reports a 20-digit ICCID, while the server's usage is set by its first 19
        // digits.
        box.setIccid("89860112345678900022"); // 1 GB card with 30 MB left; threshold 50 MB by default
        MainActivity main = connected(app).get();
        assertEquals("30MB", traffic(main));
        assertEquals(1, count("您当前卡流量剩余30MB，请及时充值..."));
        // 975,000,000 bytes used of the 1 GB card leaves 25,000,000 bytes, shown as 25MB. Sizes
        // here are decimal: 30MB at the start means 970,000,000 used.
        server.setUsed("8986011234567890002", 975000000L);
        pollUntilTraffic(main, "25MB");
        assertEquals(1, count("您当前卡流量剩余")); // within 10 minutes: silent
        // Moving the saved notice time 11 minutes back passes the ten-minute silence without
        // waiting for it.
        CLBManager.saveNoticeTime(app, System.currentTimeMillis() - 11 * 60 * 1000);
        until(() -> {
            idle(500);
            return count("您当前卡流量剩余") == 2; // the next poll after 10 minutes
        });
        CLBManager.saveNotice(app, "10", 0); // threshold lowered to 10 MB, as the notice screen saves it
        // 985,000,000 bytes used leaves 15MB, which is above the new 10 MB threshold.
        server.setUsed("8986011234567890002", 985000000L);
        pollUntilTraffic(main, "15MB");
        assertEquals(2, count("您当前卡流量剩余")); // 15 MB is above 10 MB
        CLBManager.saveNotice(app, "0", 0); // notice off
        // 995,000,000 bytes used leaves 5MB, and with the threshold at 0 this is still not
        // announced.
        server.setUsed("8986011234567890002", 995000000L);
        pollUntilTraffic(main, "5MB");
        assertEquals(2, count("您当前卡流量剩余"));
    }

    @Test
    public void zeroTrafficDialogShowsOnceAndLeadsToWifiSettings() throws Exception {
        box.setIccid("89860112345678900033"); // all used
        MainActivity main = connected(app).get();
        assertEquals("0B", traffic(main));
        String noTraffic = main.getString(R.string.no_traffic);
        assertEquals(1, count(noTraffic));
        // Picks the shown dialog whose summary equals that title plus the no-traffic text, using
        // the index that dialogs() and the shown list share.
        TextView content = ShadowDialog.getShownDialogs().get(dialogs().indexOf("提示|" + noTraffic)).findViewById(R.id.tv_dialog_content);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, content.getGravity()); // the screen's left gravity holds
        // This card holds 2,000,000,000 bytes: 1,900,000,000 used leaves 100MB, and using the rest
        // brings the text back to 0B.
        server.setUsed("8986011234567890003", 1900000000L);
        pollUntilTraffic(main, "100MB");
        server.setUsed("8986011234567890003", 2000000000L);
        pollUntilTraffic(main, "0B");
        assertEquals(1, count(noTraffic)); // once, until the exit dialog resets it
        ok(noTraffic);
        // Pressing OK on the no-traffic dialog opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void newUserDialogComesFirstThenTheSpecialOffer() throws Exception {
        box.stop();
        CLBManager.saveSSID(app, "8986011234567890005");
        login(app, true); // after registration LoginActivity logs in with is_new
        open(app);
        assertEquals(1, count("新户优惠|恭喜您,首次登陆获赠100积分"));
        // The special offer is held back until the new-user dialog is dismissed.
        assertEquals(0, count("超值优惠"));
        ok("新户优惠");
        until(() -> count("超值优惠") == 1);
    }

    @Test
    public void boxCardIsBoundOnConnect() throws Exception {
        box.setIccid("89860112345678900044"); // not yet bound to the user
        connected(app); // one connectivity broadcast
        // The clock advances while boundCards is checked, until the 19-digit form of the box's
        // ICCID is among the bound cards.
        until(() -> {
            idle(500);
            return boundCards().toString().contains("8986011234567890004");
        });
    }

    @Test
    public void expiredWeChatSessionAsksToLogInAgain() throws Exception {
        app.getSharedPreferences("LastLoginType", 0).edit().putString("LastLoginType", "WX").commit();
        AppUtil.getPreferences(app).edit().putString("lastWXSession", "expired").commit();
        UserManager.getUserManager(app).setIsLogin(true); // as the recharge button marks a WeChat user, with no user read yet
        MainActivity main = open(app).get();
        // No user has been read, so the nickname view shows an empty first line and then the
        // not-logged-in text.
        assertEquals("\n未登录", text(main, R.id.txt_nickname));
        until(() -> count("登录失效") > 0);
        ok("登录失效");
        assertEquals(MainLoginActivity.class, nextStarted(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void savedAccountAsksToLogInAgainOnlyWhenTheServerRefusesIt() throws Exception {
        login(app, false);
        server.stop(); // offline: the auto-logins get no answer, and the main screen stays
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // its own auto-login
        // The first wait ends when the screen's own login gives up and clears the login flag.
        until(() -> !UserManager.getUserManager(app).isLogin());
        UserManager.getUserManager(app).setIsLogin(true); // so that the end of the next one shows
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network's auto-login
        until(() -> !UserManager.getUserManager(app).isLogin());
        assertEquals(0, count("登录失效"));
        // A new server is started on the port of the app's server_url, so the same address answers
        // again.
        server = stub.ServerReplacement.start(java.net.URI.create(app.getString(R.string.server_url)).getPort());
        // With the password changed, the server now refuses the saved account, and this refusal is
        // the only case that brings up the re-login dialog.
        AppUtil.getPreferences(app).edit().putString("pwd", "changed").commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // back online: it logs in again
        until(() -> count("登录失效") > 0);
        // The dialog asks the user to log in again, but the screen stays open until they answer.
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushMessageAndPullToRefreshReloadTraffic() throws Exception {
        MainActivity main = connected(app).get();
        // 2,250,000,000 bytes used on the 5 GB card leaves 2.75GB, and starting the push service
        // with a message makes the screen reload it.
        server.setUsed("8986011234567890001", 2250000000L);
        Robolectric.buildIntentService(MyPushIntentService.class,
                new Intent().putExtra("body", "充值到账")).create().startCommand(0, 1);
        until(() -> "2.75GB".equals(traffic(main)));
        // 3,250,000,000 bytes used leaves 1.75GB, picked up through the header's right button
        // rather than a push.
        server.setUsed("8986011234567890001", 3250000000L);
        ((HeaderPanel) main.findViewById(R.id.headerPanel)).getRightView().performClick();
        until(() -> "1.75GB".equals(traffic(main)));
    }

    @Test
    public void pollingWaitsWhileTheScreenIsHiddenAndGoesOnOnReturn() throws Exception {
        ActivityController<MainActivity> c = connected(app);
        MainActivity main = c.get();
        c.pause(); // the user switches to another app
        idleFor15s(); // a check already under way at the pause ends
        server.setUsed("8986011234567890001", 2250000000L);
        Robolectric.buildIntentService(MyPushIntentService.class,
                new Intent().putExtra("body", "充值到账")).create().startCommand(0, 1);
        until(() -> "2.75GB".equals(traffic(main))); // a push still refreshes once
        server.setUsed("8986011234567890001", 3250000000L);
        idleFor15s();
        // 15 s of clock passed while paused and the text still reads 2.75GB, so no poll ran.
        assertEquals("2.75GB", traffic(main));
        c.resume();
        // After resume, the polling picks up the usage that was set while the screen was paused.
        pollUntilTraffic(main, "1.75GB");
    }

    @Test
    public void doubleBackAsksBeforeExit() throws Exception {
        login(app, false);
        MainActivity main = open(app).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a warning toast, and the second shows the exit
        // confirmation.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ok("您确定要退出程序吗？");
        assertTrue(main.isFinishing());
        // Confirming the exit also starts BackgroundService.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void marketAndPointLinksOpenServerPagesWithTheSession() throws Exception {
        login(app, false); // account login
        MainActivity main = open(app).get();
        // Each row holds the link's view id, the path expected before the token, and a word the
        // served page must contain.
        Object[][] links = {{R.id.tv_market, "/mall/jump?token=", "商城"}, {R.id.tv_point, "/mall/point/jump?token=", "积分"}};
        for (Object[] link : links) {
            main.findViewById((Integer) link[0]).performClick();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            String url = view.getData().toString();
            // The opened URL is that path with the saved token appended, passed through getWCURL.
            assertEquals(HttpRequestManager.getWCURL(link[1] + AppUtil.getPreferences(app).getString("token", "")), url);
            // The page is fetched over the network. With the \A delimiter, next() returns the
            // whole stream, which must contain the page's word and the user's nickname.
            try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
                String html = page.useDelimiter("\\A").next();
                assertTrue(html.contains((String) link[2]) && html.contains(UserManager.getUserManager(app).getUser().nickname));
            }
        }
    }
}
