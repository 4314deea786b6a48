/*
 * Tests the recharge screen: which cards it shows, which packages it offers, how the total follows
 * from selections, and both payment paths. open logs in, builds RechargeActivity from the given
 * intent and waits until the package list holds the expected count. Four is the usual count; five
 * appears when the one card sent is the special card, which also gets a hidden package. Alipay's
 * PayTask and WeChat's WXAPIFactory have their reported result set per test, and each test puts
 * the failing value back in a finally block so later tests still fail by default.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.app.chonglangbao.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends AppTestBase {

    private RechargeActivity open(Intent intent, int packages) throws Exception {
        login("13800138000", "abc123");
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        ListView lv = a.findViewById(R.id.listView);
        // The adapter is null until the package answer arrives, so it is checked before the count
        // is read.
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == packages);
        return a;
    }

    /** Picks the first package and opens the pay sheet with 立即充值. */
    private static void paySheet(RechargeActivity a) {
        tap(a.findViewById(R.id.listView), 0);
        ((ViewGroup) a.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
    }

    @Test
    public void oneCardShowsRemainingTrafficAliasAndPackages() throws Exception {
        // A single ICCID makes an intent for one card, and that card's details fill the top of the
        // screen.
        RechargeActivity a = open(AppUtil.getRechargeIntent(app, "8986011234567890001"), 4);
        until(() -> text(a, R.id.txt_cardNum).equals("8986011234567890001(家里)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the remaining-traffic bar runs up
        assertEquals("剩余流量： 3.75GB", text(a, R.id.tv_left_traffic));
        // The per-card list stays hidden while only one card is shown.
        assertEquals(View.GONE, a.findViewById(R.id.lv_traffic_left).getVisibility());
        tap(a.findViewById(R.id.listView), 0);
        // The total reads ¥sum(price x cards): a 10.0 package for one card gives ¥10.0(10.0x1).
        assertEquals("¥10.0(10.0x1)", text(a, R.id.tv_total));
        // The one card goes with the package request, so a special card is offered its hidden package.
        open(AppUtil.getRechargeIntent(app, "8986011234567890002"), 5);
    }

    @Test
    public void severalCardsAreListedEachAndTheTotalIsPriceTimesCount() throws Exception {
        // A card_list entry carries its alias in brackets when it has one.
        Intent i = new Intent(app, RechargeActivity.class).putStringArrayListExtra("card_list",
                new ArrayList<>(Arrays.asList("8986011234567890001(家里)", "8986011234567890002")));
        RechargeActivity a = open(i, 4); // no card sent: the special card's hidden package is not offered
        ListView cards = a.findViewById(R.id.lv_traffic_left);
        until(() -> cards.getAdapter() != null);
        // With several cards, the per-card list replaces the single-card detail and number.
        assertEquals(View.GONE, a.findViewById(R.id.rl_traffic_detail).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txt_cardNum).getVisibility());
        // A 50 ms idle lets the card list lay out so getChildAt returns its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("8986011234567890001(家里) 剩余流量:3.75GB", ((TextView) cards.getChildAt(0).findViewById(R.id.tv)).getText().toString());
        // The second card has no alias, so its line starts with the bare number.
        assertEquals("8986011234567890002 剩余流量:30MB", ((TextView) cards.getChildAt(1).findViewById(R.id.tv)).getText().toString());

        ListView packages = a.findViewById(R.id.listView);
        tap(packages, 0);
        // One 10.0 package for each of two cards: 10.0 x 2 = 20.0.
        assertEquals("¥20.0(10.0x2)", text(a, R.id.tv_total));
        tap(packages, 0); // the same row again unselects
        // With nothing selected the total drops to ¥0 with no brackets.
        assertEquals("¥0", text(a, R.id.tv_total));
        ((ViewGroup) a.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        // Paying with no package chosen only shows a toast.
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayUnpaidFailsAndPaidReturnsToMain() throws Exception {
        RechargeActivity a = open(AppUtil.getRechargeIntent(app, "8986011234567890001(家里)"), 4); // packages asked for the bare ICCID
        // The number field shows the entry as passed, alias included.
        assertEquals("8986011234567890001(家里)", text(a, R.id.txt_cardNum));
        paySheet(a);
        ListView packages = a.findViewById(R.id.listView);
        packages.getAdapter().getView(2, packages.getChildAt(0), packages); // scrolled: the chosen row's view shows 半年包
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_alipay).getVisibility());
        a.findViewById(R.id.btn_alipay).performClick();
        // With the default status the payment fails and no screen is started.
        until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        AtomicReference<JSONObject> mine = new AtomicReference<>();
        HttpClientUtil.getInstance(app).post(HttpRequestManager.getWCURL("/v1/fluxes/orders/users"), new HashMap<>(), (ok, r, e) -> mine.set(r));
        until(() -> mine.get() != null);
        // The order made by the failed attempt must name 月享包, the package picked in row 0, not the
        // 半年包 now bound into that row's recycled view.
        assertEquals("月享包", mine.get().getJSONArray("orders").getJSONObject(0).getJSONObject("item").getString("package_name"));

        // 9000 makes PayTask report success. The finally runs even if the wait times out, so
        // success cannot leak into later tests.
        PayTask.setResultStatusForTest("9000");
        try {
            a.findViewById(R.id.btn_alipay).performClick();
            until(() -> shadowOf(a).peekNextStartedActivity() != null);
        } finally {
            PayTask.setResultStatusForTest("6001");
        }
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP brings the existing MainActivity forward and closes the screens above it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayResultIsShownOnTheResultScreen() throws Exception {
        RechargeActivity a = open(AppUtil.getRechargeIntent(app, "8986011234567890001"), 4);
        paySheet(a);
        // With the default WeChat result, the result screen's title reads failure.
        assertEquals("支付失败", wechatResult(a));
        // 0 makes the WeChat result a success; -2 is put back afterwards.
        WXAPIFactory.setPayResultForTest(0);
        try {
            assertEquals("支付成功", wechatResult(a));
        } finally {
            WXAPIFactory.setPayResultForTest(-2);
        }
    }

    /** 微信支付 -> order -> WeChat stand-in -> WXPayEntryActivity -> RechargeResultActivity's title. */
    private String wechatResult(RechargeActivity a) throws Exception {
        // The WeChat button first creates an order, and only then is the entry activity started,
        // hence the wait.
        a.findViewById(R.id.btn_wx).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent entry = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        // The entry activity finishes right after setup and forwards its result in an intent to
        // RechargeResultActivity.
        assertTrue(wx.isFinishing());
        Intent result = shadowOf(wx).getNextStartedActivity();
        assertEquals(RechargeResultActivity.class.getName(), result.getComponent().getClassName());
        RechargeResultActivity r = Robolectric.buildActivity(RechargeResultActivity.class, result).setup().get();
        assertFalse(r.isFinishing());
        // The result screen stays open, and its title is the first child of its header panel.
        return ((TextView) ((ViewGroup) r.findViewById(R.id.headerPanel)).getChildAt(0)).getText().toString();
    }
}
