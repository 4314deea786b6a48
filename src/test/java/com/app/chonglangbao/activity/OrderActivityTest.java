/*
 * Drives the order list under Robolectric. Each test logs in, builds OrderActivity, waits for its
 * loading dialog to close, then reads rows straight from the list adapter. The adapter count
 * includes a pull-to-refresh header at position 0 and a load-more footer at the end, so rows()
 * subtracts two and data rows start at position 1. The tests cover pages of ten under month
 * headers, the empty notice, a full page followed by an empty one, a refused page that must be
 * asked for again, and the path from an unpaid order into RechargeActivity and back.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.HttpRequestManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.utils.HttpClientUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTestBase {

    /** The side menu's 我的订单, for a logged-in user; waits for the first answer. */
    private OrderActivity open(String mobile, String password) throws Exception {
        // The session has to exist before setup(), because the first order request starts while
        // the activity is being set up.
        login(mobile, password);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger works the list
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class)).setup().get();
        // Once the dialog is hidden, page one has been bound, so the counts read next are those of
        // the first answer.
        until(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
        return a;
    }

    /** What row position shows: a month header's text, or "card|status". */
    private static String row(ListView lv, int position) {
        // A fresh view (convertView null) is bound by the adapter without layout or scrolling, so
        // any position can be read, visible or not.
        View v = lv.getAdapter().getView(position, null, lv);
        // Month headers are bare TextViews; order rows are layouts holding the card and status
        // fields.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        return ((TextView) v.findViewById(R.id.tv_order_card)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_order_status)).getText();
    }

    /** Rows between the pull header and the load-more footer. */
    private static int rows(ListView lv) {
        // For example, ten orders under three headers give a count of 15, which is 13 rows.
        return lv.getAdapter().getCount() - 2;
    }

    @Test
    public void pagesOfTenWithMonthHeadersLoadMoreAndRefresh() throws Exception {
        OrderActivity a = open("13800138000", "abc123");
        ListView lv = a.findViewById(R.id.lv_order);
        // The first header is at 1 with four orders, the second at 6 with five, and the third at
        // 12 with one: 3 + 10 = 13.
        assertEquals(13, rows(lv)); // 10 orders under 3 month headers, newest first
        assertEquals("2025年06月", row(lv, 1));
        // A card with an alias shows the alias first and the number in brackets; a card without
        // one shows the bare number, as on the next row.
        assertEquals("家里(卡号8986011234567890001)|未支付", row(lv, 2));
        assertEquals("8986011234567890002|已完成", row(lv, 3));
        assertEquals("2025年05月", row(lv, 6));
        assertEquals("2025年04月", row(lv, 12));
        // Row 3 is a completed order. Its view is handed back as convertView for the unpaid row 2,
        // which checks that reuse sets the enabled state again rather than keeping the completed
        // row's state.
        View closed = lv.getAdapter().getView(3, null, lv);
        assertTrue(lv.getAdapter().getView(2, closed, lv).isEnabled()); // an unpaid order in a recycled closed row

        // The header reads 正在刷新... while the request is out and returns to 下拉刷新 when it ends.
        TextView pull = pullToRefresh(lv);
        assertEquals("正在刷新...", pull.getText().toString());
        until(() -> pull.getText().toString().equals("下拉刷新"));
        assertEquals(13, rows(lv)); // page one again, not appended

        // The footer row is a ViewGroup whose first child is the clickable load-more view.
        View footer = ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        footer.performClick();
        // Page two adds two orders in the month already shown last, at positions 14 and 15, with
        // no new header: 13 + 2 = 15.
        until(() -> rows(lv) == 15);
        assertEquals("8986011234567890002|已完成", row(lv, 14)); // April goes on: no second header
        assertEquals(View.GONE, footer.getVisibility()); // a short page is the last
    }

    @Test
    public void noOrdersShowsTheEmptyNotice() throws Exception {
        server.addUser("13900139000", "pw1234");
        OrderActivity a = open("13900139000", "pw1234");
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_no_order).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lv_order).getVisibility());
        assertEquals("您暂无订单，请移步充值界面充值", ((TextView) a.findViewById(R.id.tv_no_order)).getText().toString());
    }

    @Test
    public void loadMoreAfterExactlyTenOrdersKeepsThemAndEndsPaging() throws Exception {
        server.addUser("13900139000", "pw1234");
        login("13900139000", "pw1234");
        HashMap<String, Object> order = new HashMap<>();
        order.put("item_id", 1);
        // The server makes one order per card in the comma-joined iccid field, so ten copies give
        // exactly ten orders, a full page.
        order.put("iccid", String.join(",", Collections.nCopies(10, "8986011234567890001")));
        AtomicBoolean made = new AtomicBoolean();
        HttpClientUtil.getInstance(app).post(HttpRequestManager.getWCURL("/v1/fluxes/orders/create"), order, (ok, r, e) -> made.set(ok));
        // The create request must be answered before the list is opened, or page one could be read
        // without the new orders.
        until(made::get);
        OrderActivity a = open("13900139000", "pw1234");
        ListView lv = a.findViewById(R.id.lv_order);
        assertEquals(11, rows(lv)); // one month header
        View footer = ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        // A full page of ten keeps paging open, so this click asks for a second page, which comes
        // back empty.
        footer.performClick();
        until(() -> footer.getVisibility() == View.GONE);
        // An empty next page must hide the footer, keep the ten rows and must not switch to the
        // empty notice.
        assertEquals(11, rows(lv));
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_no_order).getVisibility());
    }

    @Test
    public void aFailedLoadMoreKeepsTheListAndTheNextLoadMoreAsksForThatPage() throws Exception {
        OrderActivity a = open("13800138000", "abc123");
        ListView lv = a.findViewById(R.id.lv_order);
        TextView footer = (TextView) ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
        server.reset(); // the session ends: the next page is refused
        footer.performClick();
        toastIs("登录已过期，请重新登录");
        assertEquals(View.VISIBLE, lv.getVisibility());
        // A refused page leaves the list, its row count and the footer text as they were.
        assertEquals(13, rows(lv));
        assertEquals("点击加载更多", footer.getText().toString());
        login("13800138000", "abc123");
        // The failed click must not have moved the page counter on, or this click would skip the
        // two orders of page two.
        footer.performClick();
        until(() -> rows(lv) == 15); // page two, not page three
    }

    @Test
    public void anUnpaidOrderOpensRechargeForItsCardAndOtherRowsNothing() throws Exception {
        OrderActivity a = open("13800138000", "abc123");
        ListView lv = a.findViewById(R.id.lv_order);
        // Idling 50 ms lets the ListView lay out its children, so getChildAt(i) matches adapter
        // position i in the unscrolled list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int position : new int[]{1, 3}) { // a month header, a paid order
            lv.performItemClick(lv.getChildAt(position), position, position);
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        // An unpaid order starts recharge for a result. Its card_list puts the number first and
        // the alias in brackets, the reverse of the order row.
        Intent recharge = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("8986011234567890001(家里)"), recharge.getStringArrayListExtra("card_list"));
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        until(() -> ((TextView) r.findViewById(R.id.txt_cardNum)).getText().toString().equals("8986011234567890001(家里)"));
        Object before = lv.getAdapter();
        // RESULT_OK makes the screen ask for page one again.
        shadowOf(a).receiveResult(recharge, Activity.RESULT_OK, null); // paid: the list is loaded again
        // The wait ends on a new adapter or a grown list. The count after it then checks that the
        // reload replaced the rows rather than appending them.
        until(() -> lv.getAdapter() != before || rows(lv) > 13);
        assertEquals(13, rows(lv));
    }
}
