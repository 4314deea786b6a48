/*
 * Tests the usage detail screen, which looks up the card that was saved through
 * CLBManager.saveSSID rather than one passed in its intent. open saves the card and then builds
 * the screen. The first test checks the daily list and the chart built from it, and the second
 * checks the toasts for a card with no usage and for a card the server does not know.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlowDetailActivityTest extends AppTestBase {

    /** The main screen's usage item opens this for the last box card the app saved. */
    private FlowDetailActivity open(String savedCard) {
        // Saving comes first because the screen reads the saved card during setup.
        CLBManager.saveSSID(app, savedCard);
        return Robolectric.buildActivity(FlowDetailActivity.class, new Intent(app, FlowDetailActivity.class)).setup().get();
    }

    @Test
    public void dailyUsageIsListedAndCharted() throws Exception {
        FlowDetailActivity a = open("8986011234567890001");
        ListView days = a.findViewById(R.id.lv_flow_detail);
        RecyclerView chart = a.findViewById(R.id.my_recycler_view);
        // The server answers asynchronously; ten days are expected for this card.
        until(() -> days.getAdapter().getCount() == 10);
        View first = days.getAdapter().getView(0, null, days);
        assertEquals("2025年06月01日", ((TextView) first.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("52M", ((TextView) first.findViewById(R.id.tv_data)).getText().toString());
        // Ten days give nine segments.
        assertEquals(9, chart.getAdapter().getItemCount()); // one segment between each two days
        // RecyclerView binds and attaches its children only after a layout pass on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(chart.getChildCount() > 0); // the segments are bound and drawn
    }

    @Test
    public void aCardWithoutUsageOrAnUnknownCardIsToldSo() throws Exception {
        open("8986011234567890004");
        until(() -> "该用户暂无流量使用信息...".equals(ShadowToast.getTextOfLatestToast()));
        open("8986019999999999999");
        // Waiting on the exact text tells this toast apart from the one the first open left
        // behind.
        until(() -> "获取流量详情信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
