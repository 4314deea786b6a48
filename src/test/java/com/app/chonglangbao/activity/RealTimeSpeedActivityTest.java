/*
 * Tests the live speed screen, which samples the box's traffic counters and adds one point per
 * sample to two line charts, one for up and one for down. The first test reaches the screen from
 * the main screen's speed field; the second builds it directly to check that sampling stops while
 * paused. Time moves only through MainActivityTest.idle, so entry counts follow from the
 * milliseconds idled: one sample at setup and one every 2000 ms while resumed.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.chonglangbao.AppTestBase;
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
        // Main is paused, as it would be once the speed screen is in front.
        main.pause();
        RealTimeSpeedActivity speed = Robolectric.buildActivity(RealTimeSpeedActivity.class, intent).setup().get();
        LineChart up = speed.findViewById(R.id.line_up);
        LineChart down = speed.findViewById(R.id.line_down);
        int[] samples = {1}; // the first at 0 s
        until(() -> { // one sample each 2 s, until the last shows the box's counters grown since the one before
            MainActivityTest.idle(2000);
            // Each pass idles 2 s and counts the one sample that interval adds.
            samples[0]++;
            float u = last(up).getVal(), d = last(down).getVal();
            return samples[0] >= 4 && u > 0 && d > u;
        });
        // Both charts hold as many entries as samples were counted, so each 2 s step added exactly
        // one point to each.
        assertEquals(samples[0], up.getData().getDataSetByIndex(0).getEntries().size());
        assertEquals(samples[0], down.getData().getDataSetByIndex(0).getEntries().size());
        long t = SystemClock.uptimeMillis();
        // A tap near the top right edge of the chart picks its newest entry, and the toast shows
        // that entry's value followed by kb.
        down.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, down.getWidth() - 1, 10, 0));
        down.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, down.getWidth() - 1, 10, 0));
        assertEquals("当前速度：" + last(down).getVal() + "kb", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void samplingStopsWhilePausedAndOneLoopRunsAfterResume() {
        ActivityController<RealTimeSpeedActivity> c = Robolectric.buildActivity(RealTimeSpeedActivity.class).setup();
        LineChart down = c.get().findViewById(R.id.line_down);
        c.pause();
        // While paused, 4 s pass and no sample is added.
        MainActivityTest.idle(4000);
        assertEquals(1, down.getData().getDataSetByIndex(0).getEntryCount()); // the one at 0 s
        c.resume();
        MainActivityTest.idle(2000);
        // One sample at 0 s, one on resume and one 2 s later: 1 + 2 = 3.
        assertEquals(3, down.getData().getDataSetByIndex(0).getEntryCount()); // at resume and 2 s later
    }

    /**
     * Reads the first data set's newest entry; each chart already holds the 0 s sample, so the
     * list is never empty here.
     */
    private static Entry last(LineChart chart) {
        List<Entry> entries = chart.getData().getDataSetByIndex(0).getEntries();
        return entries.get(entries.size() - 1);
    }
}
