/*
 * Drives the traffic-notice screen under Robolectric and checks, through the value CLBManager
 * stores, that 确定 saves whatever the screen ends up with: a threshold picked from the popup list,
 * a typed number, or the 不提醒 (no reminder) box. Each test seeds the stored notice with
 * CLBManager.saveNotice before open() builds the activity, because the screen takes its first
 * state from that value. A later open() rereads what the previous instance saved.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrafficNoticeActivityTest extends AppTestBase {

    /**
     * Runs the activity through full setup each call, so every call gives a new instance built
     * from the stored notice as it is now.
     */
    private TrafficNoticeActivity open() {
        return Robolectric.buildActivity(TrafficNoticeActivity.class, new Intent(app, TrafficNoticeActivity.class)).setup().get();
    }

    private static boolean checked(TrafficNoticeActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    private static String number(TrafficNoticeActivity a) {
        return ((EditText) a.findViewById(R.id.et_num)).getText().toString();
    }

    @Test
    public void aPickedThresholdIsSavedWhereTheMainScreenReadsIt() throws Exception {
        CLBManager.saveNotice(app, "50", 0); // what the main screen stores on its first start
        TrafficNoticeActivity a = open();
        assertEquals("50", number(a));
        assertTrue(checked(a, R.id.cb_notice));
        assertFalse(checked(a, R.id.cb_myself));

        // Tapping the arrow button shows the choice popup. The application's shadow returns the
        // most recent PopupWindow, and that popup's content view is the list.
        a.findViewById(R.id.imgbtn_num).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ListView choices = (ListView) pop.getContentView();
        assertEquals(5, choices.getAdapter().getCount());
        // The click goes to the text_row inside the view built for row index 2. That row must fill
        // in 200 and close the popup.
        choices.getAdapter().getView(2, null, choices).findViewById(R.id.text_row).performClick();
        assertEquals("200", number(a));
        assertFalse(pop.isShowing());

        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("200", CLBManager.getNoticeTraffic(app));
        assertEquals("恭喜,修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void offSavesZeroAndTurningOnAgainOffersFiftyOrTheTypedNumber() throws Exception {
        CLBManager.saveNotice(app, "100", 0);
        TrafficNoticeActivity a = open();
        a.findViewById(R.id.cb_myself).performClick(); // 不提醒
        assertFalse(checked(a, R.id.cb_notice));
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("0", CLBManager.getNoticeTraffic(app));

        // Once reminders are off, "0" is stored. Reopening then shows an empty field with
        // cb_myself checked.
        a = open();
        assertTrue(checked(a, R.id.cb_myself));
        assertEquals("", number(a));
        a.findViewById(R.id.cb_notice).performClick();
        // Ticking cb_notice on an empty field offers the 50 default and unticks cb_myself, so the
        // two boxes act as a pair.
        assertEquals("50", number(a));
        assertFalse(checked(a, R.id.cb_myself));

        a = open(); // still off
        ((EditText) a.findViewById(R.id.et_num)).setText("300"); // typing turns it on
        // Setting the text alone must tick cb_notice, so a typed value is saved without touching
        // the box.
        assertTrue(checked(a, R.id.cb_notice));
        a.findViewById(R.id.btn_ok).performClick();
        assertEquals("300", CLBManager.getNoticeTraffic(app));
    }
}
