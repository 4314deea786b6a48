/*
 * Tests the customer service screen and its feedback form. press clicks a button by its index
 * among the header's siblings and returns the activity that the click started. feedback opens the
 * form through button 3, waits for its questions to load and lets the list lay out; submit types
 * the text, sends it and returns the toast the form answers with.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest extends AppTestBase {

    /** 邮件客服, 客服电话, 意见反馈: the screen's buttons after its header. */
    private static Intent press(CustomerServiceActivity a, int button) {
        ((ViewGroup) a.findViewById(R.id.headerPanel).getParent()).getChildAt(button).performClick();
        // Index 0 is the header itself, so 1, 2 and 3 are mail, phone and feedback, in the order
        // the comment above lists them.
        return shadowOf(a).getNextStartedActivity();
    }

    private CustomerSuggestDetailActivity feedback() throws Exception {
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class,
                new Intent(app, CustomerServiceActivity.class)).setup().get();
        CustomerSuggestDetailActivity a = Robolectric.buildActivity(CustomerSuggestDetailActivity.class, press(service, 3)).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // The questions arrive asynchronously; seven rows are expected.
        until(() -> lv.getAdapter().getCount() == 7);
        // A further 50 ms lets the ListView create its child views, which the tests reach with
        // getChildAt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return a;
    }

    private static String submit(CustomerSuggestDetailActivity a, String text) throws Exception {
        // Resetting first makes the wait below end only on the toast this submission causes, not
        // on an earlier one.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.et)).setText(text);
        a.findViewById(R.id.btn_select).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void emailAndPhoneOpenTheirChoosers() {
        CustomerServiceActivity a = Robolectric.buildActivity(CustomerServiceActivity.class,
                new Intent(app, CustomerServiceActivity.class)).setup().get();
        // Mail and phone each start a chooser, so the intent that does the work is read from its
        // EXTRA_INTENT.
        Intent mail = press(a, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent dial = press(a, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void feedbackListsTheQuestionsAndSendsThePickedOnesWithText() throws Exception {
        CustomerSuggestDetailActivity a = feedback();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals("连不上盒子的Wi-Fi", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString());
        lv.getChildAt(1).findViewById(R.id.checkbox).performClick(); // 网速慢
        // A pick is marked by the checkbox's selected state, not its checked state.
        assertTrue(lv.getChildAt(1).findViewById(R.id.checkbox).isSelected());
        assertEquals("恭喜提交成功，感谢您的支持...", submit(a, "晚上很慢"));
        // A successful send closes the form.
        assertTrue(a.isFinishing());
    }

    @Test
    public void nothingGivenOnlyHintsAndTooLongTextIsRefused() throws Exception {
        CustomerSuggestDetailActivity a = feedback();
        ListView lv = a.findViewById(R.id.lv);
        assertEquals("亲,您还未给予任何建议哟...", submit(a, ""));
        // Tapping a row toggles its pick like its checkbox does: two taps leave it unpicked, so
        // empty text still gets the hint.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0); // a second tap unpicks
        assertFalse(lv.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertEquals("亲,您还未给予任何建议哟...", submit(a, ""));
        // new char[201] holds 201 '\0' characters, each replaced, which gives 201 characters, one
        // past 200.
        assertEquals("字符过长,请删减一些...", submit(a, new String(new char[201]).replace('\0', '慢')));
        // Refused submissions leave the form open.
        assertFalse(a.isFinishing());
    }
}
