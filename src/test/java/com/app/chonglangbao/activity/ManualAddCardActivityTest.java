/*
 * Covers adding a card by number on the manual add screen. The typed number is checked for being
 * empty, for its length and for being a known ICCID, and the user must be logged in. An accepted
 * card is bound and handed to RechargeActivity in a one-item card list, and the screen then
 * closes. Each attempt clears toasts first, so the toast read afterwards belongs to that attempt
 * alone.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.R;
import com.app.chonglangbao.UserManager;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ManualAddCardActivityTest extends AppTestBase {

    /** The card manager's "添加流量卡" opens this screen in manual mode. */
    private ManualAddCardActivity open(boolean login) throws Exception {
        // The scanner test opens the screen without logging in, since it never adds a card.
        if (login) {
            login("13800138000", "abc123");
        }
        Intent i = new Intent(app, ManualAddCardActivity.class).putExtra("mode", 2);
        return Robolectric.buildActivity(ManualAddCardActivity.class, i).setup().get();
    }

    private String add(Activity a, String number) throws Exception {
        // Clearing toasts first means a toast from an earlier attempt cannot be taken for this
        // attempt's answer.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.edit_cardNum)).setText(number);
        a.findViewById(R.id.btn_add).performClick();
        // A refused number answers with a toast, while an accepted one may just close the screen,
        // in which case the returned text is null.
        until(() -> ShadowToast.getLatestToast() != null || a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void twentyDigitsAreCutToNineteenBoundAndRecharged() throws Exception {
        ManualAddCardActivity a = open(true);
        // 20 digits in, 19 out: 89860112345678900041 loses its last digit, 1, and becomes
        // 8986011234567890004.
        add(a, "89860112345678900041");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("8986011234567890004"), next.getStringArrayListExtra("card_list"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyWrongLengthUnknownCardAndNoLoginAreRefused() throws Exception {
        ManualAddCardActivity a = open(true);
        assertEquals("卡号不能为空", add(a, ""));
        // 18 digits is too short; 19 and 20 are the lengths the other tests get accepted.
        assertEquals("亲，您输入卡号长度不正确，请再次输入...", add(a, "898601123456789000"));
        // This number has the right length, but the server does not know the card.
        assertEquals("无效的ICCID.请核实...", add(a, "8986019999999999999"));
        assertFalse(a.isFinishing());
        // After logout, the same card number that binds elsewhere is refused because no one is
        // logged in.
        UserManager.getUserManager(app).logout();
        assertEquals("请确保已完成登录！", add(a, "8986011234567890004"));
    }

    @Test
    public void knownAliasJoinsTheCardAsIccidAlias() throws Exception {
        // The static card list is emptied, so the wait below sees the list this screen loads and
        // not one left from earlier.
        HttpClientUtil.cards.clear(); // no list loaded before
        ManualAddCardActivity a = open(true);
        until(() -> !HttpClientUtil.cards.isEmpty()); // the server has answered the screen's request
        add(a, "8986011234567890001");
        // A card the user already has under an alias is passed on as the ICCID followed by the
        // alias in brackets.
        assertEquals(Arrays.asList("8986011234567890001(家里)"),
                shadowOf(a).getNextStartedActivity().getStringArrayListExtra("card_list"));
    }

    @Test
    public void scanOpensTheScannerAndACancelledScanStays() throws Exception {
        ManualAddCardActivity a = open(false);
        a.findViewById(R.id.btn_gotoScan).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner made no scan, so its result code is passed back as it stands, and the add
        // screen must stay open.
        shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), null);
        assertFalse(a.isFinishing());
    }
}
