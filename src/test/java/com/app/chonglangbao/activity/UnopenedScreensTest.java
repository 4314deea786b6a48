/*
 * Builds screens that no other screen starts straight from their intents, and checks that each
 * still lays out and shows its content. The breadcrumb list shows the box's connected devices, so
 * it needs MainActivityTest.findBox to run first. The web screen's content depends on its "web"
 * extra.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Screens that the manifest declares and nothing in the app opens. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest extends AppTestBase {

    @Test
    public void breadcrumbListsTheBoxConnectedDevices() throws Exception {
        MainActivityTest.findBox(app);
        // The list's items are plain name=MAC strings, in the order checked below. This screen is
        // opened here with type 0.
        BreadcrumbNavigationActivity crumbs = Robolectric.buildActivity(BreadcrumbNavigationActivity.class,
                new Intent(app, BreadcrumbNavigationActivity.class).putExtra("type", 0)).setup().get();
        ListView list = crumbs.findViewById(R.id.lv_connected);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("iPhone=A4:5E:60:11:22:01", list.getAdapter().getItem(0));
        assertEquals("MiPad=64:09:80:33:44:02", list.getAdapter().getItem(1));
    }

    @Test
    public void webActivityLoadsTheHomePageOrShowsThePointsNotice() throws Exception {
        // With no "web" extra, the WebView loads the home page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("http://www.homepage.example", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
        WebActivity points = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("web", "point")).setup().get();
        // With web=point, nothing is loaded into the WebView. Instead the 积分 (points) title shows,
        // and a dialog says the feature is still being built.
        assertNull(shadowOf((WebView) points.findViewById(R.id.wv)).getLastLoadedUrl());
        assertTrue(MainActivityTest.withText(points.getWindow().getDecorView(), "积分").isShown());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the points notice
        assertEquals("玩命开发中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
    }

    @Test
    public void realTimeFlowActivityOpens() throws Exception {
        RealTimeFlowActivity flow = Robolectric.buildActivity(RealTimeFlowActivity.class).setup().get();
        // This only checks that the 实时流量 (real-time traffic) title is visible once setup finishes.
        assertTrue(MainActivityTest.withText(flow.getWindow().getDecorView(), "实时流量").isShown());
    }
}
