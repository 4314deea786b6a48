package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealTimeSpeedActivityTest extends AppTestBase {

    @Test
    public void chartsSampleTheBoxEveryTwoSecondsAndATapShowsTheSpeed() throws Exception {
        ActivityController<MainActivity> main = MainActivityTest.connected(app);
        main.get().txt_speed.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RealTimeSpeedActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        RealTimeSpeedActivity speed = Robolectric.buildActivity(RealTimeSpeedActivity.class, intent).setup().get();
        CLBManager manager = CLBManager.instance(app);
        for (int i = 0; i < 3; i++) {
            until(() -> manager.getDownloadFlow() > speed.lastDownTraffic); // the box answers between samples
            MainActivityTest.idle(2000);
        }
        LineChart up = speed.findViewById(R.id.line_up);
        LineChart down = speed.findViewById(R.id.line_down);
        List<Entry> ups = up.getData().getDataSetByIndex(0).getEntries();
        List<Entry> downs = down.getData().getDataSetByIndex(0).getEntries();
        assertEquals(4, ups.size()); // at 0, 2, 4 and 6 s
        assertEquals(4, downs.size());
        assertTrue(ups.get(3).getVal() > 0 && downs.get(3).getVal() > ups.get(3).getVal()); // the box's counters grow
        long t = SystemClock.uptimeMillis();
        down.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, down.getWidth() - 1, 10, 0));
        down.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, down.getWidth() - 1, 10, 0));
        assertEquals("当前速度：" + downs.get(3).getVal() + "kb", ShadowToast.getTextOfLatestToast());
    }
}
