/*
 * A base class for tests that drive the app under Robolectric against local servers. Each test
 * begins in startAppWorld, which clears the app's singletons, starts and resets ServerReplacement
 * and BoxStandIn, and turns Wi-Fi on. The helpers then act as the user does and use until to wait
 * on the main looper, where server answers are delivered.
 */
package com.app.chonglangbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.utils.HttpClientUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import stub.BoxStandIn;
import stub.ServerReplacement;

/**
 * Runs the app as it runs here: the server replacement on the port of R.string.server_url, the box
 * stand-in on UDP 2223 of the loopback, and Wi-Fi active with its DHCP gateway at 127.0.0.1.
 * The app's singletons outlive a test in Robolectric's sandbox, so they start afresh each time.
 */
public abstract class AppTestBase {
    protected Application app;
    protected ServerReplacement server;
    protected BoxStandIn box;

    @Before
    public void startAppWorld() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each pair names a class and a static field, which is set back to null so that nothing
        // from a previous test remains in it.
        for (String[] f : new String[][]{{"com.app.chonglangbao.CLBManager", "self"},
                {"com.app.chonglangbao.UserManager", "self"}, {"com.app.chonglangbao.utils.HttpClientUtil", "self"},
                {"com.app.chonglangbao.utils.HttpClientUtil", "token"}}) {
            clearStatic(f[0], f[1]);
        }
        // The port comes from the same resource CLBApp reads, so URLs built by getWCURL reach this
        // server.
        server = ServerReplacement.start(URI.create(app.getString(R.string.server_url)).getPort());
        server.reset();
        box = BoxStandIn.start(2223);
        box.reset();
        wifi(true);
    }

    /** Wi-Fi active (gateway 127.0.0.1) or no network at all. */
    protected void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is either connected or disconnected; the mobile network is always reported as
        // disconnected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(on ? wifi : null); // null clears the per-type infos: set them after
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, low byte first as the app reads it
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** A device without mobile radio, such as a Wi-Fi-only tablet: no mobile network info. */
    protected void noMobileRadio() {
        // Sets a null entry for TYPE_MOBILE rather than a disconnected one. Call it after wifi,
        // which would set the entry again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Pulls the list down and lets go, as the user starts a refresh; gives the pull header's text. */
    protected static TextView pullToRefresh(ListView lv) {
        long t = SystemClock.uptimeMillis();
        // The finger goes from y 10 to 400. The single move of 390 px grows the header by 195 px,
        // which is past the 60 dp threshold at densities up to 3.25, and the release at the same y
        // starts the refresh.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // Adapter position 0 is the header, whose view comes back as it is; its first child is the
        // pull text.
        return (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
    }

    /** Logs in as LoginActivity does: UserManager.newLogin against the server, until it answers. */
    protected static void login(String mobile, String password) throws Exception {
        login(false, mobile, password);
    }

    /** The same, with is_new as LoginActivity sends it after a registration. */
    protected static void login(boolean isNew, String mobile, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserManager manager = UserManager.getUserManager(app);
        // The handler is null, so completion is seen only through isLogin, and a rejected login
        // ends in the 10 s timeout.
        manager.newLogin(app, isNew, mobile, password, null);
        until(manager::isLogin);
    }

    /** Runs the main looper until the condition holds (server answers arrive there), at most 10 s. */
    protected static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the posted tasks, so the condition sees answers delivered since
            // the last round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Throws AssertionError after 10 s. The condition is checked first, so one that
            // already holds passes at once.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** The activity the app started last from this one, or null. */
    protected static Class<?> nextStarted(Activity from) throws ClassNotFoundException {
        // Each call takes the next recorded start off the queue, so a second call gives the start
        // after it.
        android.content.Intent i = shadowOf(from).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
    }

    /** The first page of cards the server lists for the logged-in user, as the card manager asks for it. */
    protected static JSONArray boundCards() throws Exception {
        HashMap<String, Object> page = new HashMap<>();
        page.put("offset", 0);
        page.put("limit", 10);
        AtomicReference<JSONObject> listed = new AtomicReference<>();
        HttpClientUtil.getInstance(RuntimeEnvironment.getApplication())
                .post(HttpRequestManager.getWCURL("/v1/cards/users"), page, (ok, r, e) -> listed.set(r));
        until(() -> listed.get() != null);
        // Throws JSONException when the answer has no "cards" array.
        return listed.get().getJSONArray("cards");
    }

    /** The text of the TextView with this id. */
    protected static String text(Activity a, int id) {
        // Throws NullPointerException when no view has this id, and ClassCastException when the
        // view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the text into the field with this id. */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the list row at position as the user does, once the list is laid out. */
    protected static void tap(ListView lv, int position) {
        // 50 ms of looper time lets layout place the rows before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child views exist only for visible rows, so the child index is the position minus the
        // first visible position; the position counts header rows.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
    }

    /** Waits until the latest toast reads this text. */
    protected static void toastIs(String text) throws Exception {
        // Only the latest toast is compared, so an earlier toast with this text does not count.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void clearStatic(String cls, String field) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        // A null target works only for static fields, and the field is reset to null, not to its
        // initial value.
        f.set(null, null);
    }
}
