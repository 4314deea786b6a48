/*
 * Tests the traffic card manager. Its list has a pull header, a 正在使用 section with the box's card,
 * a 历史记录 section with the user's other cards and a load-more footer. An edit mode adds selecting,
 * renaming, recharging and deleting. open logs in, finds the box, stores its remaining traffic and
 * waits for six rows with the history card's traffic filled in; openAs waits only for a row count.
 * shown formats a card row as name|alias|remaining, with an empty alias when that view is hidden.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrafficCardManagerActivityTest extends AppTestBase {

    /** Logged in, the box found (its card 8986011234567890001 in use), then the side menu's card manager. */
    private TrafficCardManagerActivity open() throws Exception {
        login("13800138000", "abc123");
        CLBManager box = boxFound();
        box.setLeftTraffic(3750000000L); // what the main screen keeps from /v1/cards/used
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        TrafficCardManagerActivity a = Robolectric.buildActivity(TrafficCardManagerActivity.class,
                new Intent(app, TrafficCardManagerActivity.class)).setup().get();
        // Six rows: pull header, in-use title, in-use card, history title, history card, footer.
        // The history card's traffic arrives after the list, hence the second condition.
        until(() -> a.listView.getAdapter().getCount() == 6 && "30MB".equals(shown(a.listView, 4).split("\\|")[2]));
        return a;
    }

    private CLBManager boxFound() throws Exception {
        CLBManager box = CLBManager.instance(app);
        box.checkBoxWifi();
        // The box counts as found only once it is connected and reports a device id.
        until(() -> box.isConnectBox() && !box.getCurrentDeviceId().isEmpty());
        return box;
    }

    /** Logged in, then the card manager once it lists this many rows. */
    private TrafficCardManagerActivity openAs(String mobile, String password, int rows) throws Exception {
        login(mobile, password);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        TrafficCardManagerActivity a = Robolectric.buildActivity(TrafficCardManagerActivity.class,
                new Intent(app, TrafficCardManagerActivity.class)).setup().get();
        until(() -> a.listView.getAdapter().getCount() == rows);
        return a;
    }

    /** Card names in rows 2 and on: under 历史记录, before the load-more footer. */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Starts at 2, past the pull header and the first section title, and stops before the
        // footer.
        for (int i = 2; i < lv.getAdapter().getCount() - 1; i++) out.add(shown(lv, i).split("\\|")[0]);
        return out;
    }

    private void confirmDelete(TrafficCardManagerActivity a) throws Exception {
        a.findViewById(R.id.btn_delete).performClick();
        // The delete button opens a confirm dialog; its OK sends the removal and shows the toast.
        assertEquals("恭喜,删除成功", toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok)));
    }

    /** Row position as shown: a section title, or "name|alias|remaining" of a card. */
    private static String shown(ListView lv, int position) {
        View v = lv.getAdapter().getView(position, null, lv);
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        TextView alias = v.findViewById(R.id.tv_alias);
        // A hidden alias counts as empty even if its view still holds text.
        return ((TextView) v.findViewById(R.id.name)).getText() + "|" + (alias.getVisibility() == View.VISIBLE ? alias.getText() : "")
                + "|" + ((TextView) v.findViewById(R.id.tv_left_flow)).getText();
    }

    private static View headerRight(TrafficCardManagerActivity a) {
        return a.mHeaderPanel.getRightView();
    }

    private static String toastAfter(View button) throws Exception {
        // Old toasts are cleared first, so the wait below can only end on one raised by this
        // click.
        ShadowToast.reset();
        button.performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cardInUseAndHistoryWithRemainingTrafficLoadMoreAndRecharge() throws Exception {
        TrafficCardManagerActivity a = open();
        ListView lv = a.listView;
        assertEquals("正在使用(未连接设备时，默认在首页显示此设备信息)", shown(lv, 1));
        // The in-use card shows its alias and the stored 3,750,000,000 bytes as 3.75GB, that is
        // 3,750,000,000 / 1,000,000,000.
        assertEquals("8986011234567890001|家里|3.75GB", shown(lv, 2));
        assertEquals("历史记录", shown(lv, 3));
        // The history card has no alias, so the middle field is empty.
        assertEquals("8986011234567890002||30MB", shown(lv, 4));

        View footer = ((ViewGroup) lv.getAdapter().getView(5, null, lv)).getChildAt(0);
        // With a single history card, load more finds nothing, shows a toast and hides the footer.
        assertEquals("抱歉，暂无更多历史记录", toastAfter(footer));
        assertEquals(View.GONE, footer.getVisibility());

        // Outside edit mode, a tap on a card opens recharge for that card alone.
        tap(lv, 2);
        assertEquals(Arrays.asList("8986011234567890001(家里)"),
                shadowOf(a).getNextStartedActivity().getStringArrayListExtra("card_list"));
    }

    @Test
    public void aFailedRefreshEndsItsHeader() throws Exception {
        // Without the box, five rows: pull header, one title, two cards and the footer.
        ListView lv = openAs("13800138000", "abc123", 5).listView;
        TextView header = (TextView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
        // The header text is blanked, and waiting for it to be set again shows the first load has
        // ended its indicators, so the refresh starts from rest.
        header.setText("");
        until(() -> header.length() > 0); // the first load ends the indicators 2 s after its answer
        server.reset(); // the session ends: the refresh is refused
        TextView pull = pullToRefresh(lv);
        assertEquals("正在刷新...", pull.getText().toString());
        // A refused refresh shows a toast and must still return its header to 下拉刷新.
        toastIs("抱歉，已无更多历史记录");
        until(() -> pull.getText().toString().equals("下拉刷新"));
    }

    @Test
    public void editModeSelectRenameRechargeAndDelete() throws Exception {
        TrafficCardManagerActivity a = open();
        ListView lv = a.listView;
        // The right header view switches to edit mode; it shows the bottom actions and reads 取消.
        headerRight(a).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_parent).getVisibility());
        assertEquals("取消", ((TextView) headerRight(a)).getText().toString());
        // In edit mode a tap selects the row instead of opening recharge.
        tap(lv, 4);

        a.findViewById(R.id.btn_reset_name).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_et)).setText("公司");
        assertEquals("添加成功", toastAfter(rename.findViewById(R.id.tv_ok)));
        // Renaming puts 公司 in the alias field of the same row.
        assertEquals("8986011234567890002|公司|30MB", shown(lv, 4));

        a.findViewById(R.id.btn_recharge).performClick();
        // Recharge uses the new alias in the card entry.
        assertEquals(Arrays.asList("8986011234567890002(公司)"),
                shadowOf(a).getNextStartedActivity().getStringArrayListExtra("card_list"));

        a.findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm text counts the selected cards.
        assertEquals("确认要删除所选的1张卡吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals("恭喜,删除成功", toastAfter(confirm.findViewById(R.id.tv_ok)));
        // From 6 to 5 rows: the card row is gone, and the history title keeps position 3 with no
        // card left under it.
        assertEquals(5, lv.getAdapter().getCount()); // the card row is gone
        assertEquals("历史记录", shown(lv, 3));
    }

    @Test
    public void selectAllRechargesEveryCardButNeverDeletesTheOneInUse() throws Exception {
        TrafficCardManagerActivity a = open();
        headerRight(a).performClick();
        a.mHeaderPanel.getLeftTextView().performClick(); // 全选
        a.findViewById(R.id.btn_recharge).performClick();
        // Both cards are passed, and only the one with an alias gets brackets.
        assertEquals(Arrays.asList("8986011234567890001(家里)", "8986011234567890002"),
                shadowOf(a).getNextStartedActivity().getStringArrayListExtra("card_list"));
        // A selection that holds the in-use card is refused as a whole: nothing is removed and six
        // rows remain.
        assertEquals("不能删除正在使用的设备", toastAfter(a.findViewById(R.id.btn_delete)));
        assertEquals(6, a.listView.getAdapter().getCount());

        // Leaving edit mode drops the selection, hides the actions and sets the header back to 编辑.
        headerRight(a).performClick(); // 取消: the selection is dropped
        assertEquals(View.GONE, a.findViewById(R.id.bottom_parent).getVisibility());
        assertEquals("编辑", ((TextView) headerRight(a)).getText().toString());
    }

    @Test
    public void deletingRowsFiveAndElevenRemovesExactlyThoseCards() throws Exception {
        server.addUser("13900139000", "pw1234");
        login("13900139000", "pw1234");
        AtomicInteger bound = new AtomicInteger();
        for (int i = 1; i <= 10; i++) { // in this order: the server lists cards as bound
            // Each bind waits for its callback before the next, so the server lists cards 01 to 10
            // in that order.
            CLBManager.bindIccid(app, String.format("89860112345678900%02d", i), null, (ok, r, e) -> bound.incrementAndGet());
            int n = i;
            until(() -> bound.get() == n);
        }
        // Thirteen rows: pull header, title, cards 01 to 10 at positions 2 to 11, then the footer.
        // Position 5 is card 04 and position 11 is card 10.
        TrafficCardManagerActivity a = openAs("13900139000", "pw1234", 13);
        headerRight(a).performClick();
        tap(a.listView, 5);
        // Row 11 is scrolled into view before the tap; deletion must follow adapter positions, not
        // the indexes of the visible children.
        a.listView.setSelection(11); // scrolled down to it
        tap(a.listView, 11);
        confirmDelete(a);
        List<String> left = new ArrayList<>();
        for (int i : new int[]{1, 2, 3, 5, 6, 7, 8, 9}) left.add(String.format("89860112345678900%02d", i));
        // Removing 04 and 10 leaves 01 to 03 and 05 to 09, in order.
        assertEquals(left, names(a.listView));
    }

    @Test
    public void aPageOfOnlyTheCardInUseGivesItsRowTheRemainingTraffic() throws Exception {
        server.addUser("13900139000", "pw1234");
        login("13900139000", "pw1234");
        AtomicBoolean bound = new AtomicBoolean();
        // The only bound card is the box's own card, so it is also the card in use.
        CLBManager.bindIccid(app, "8986011234567890001", null, (ok, r, e) -> bound.set(ok));
        until(bound::get);
        boxFound();
        TrafficCardManagerActivity a = openAs("13900139000", "pw1234", 5);
        // With no history card on the page, the in-use row must still get its remaining traffic.
        until(() -> shown(a.listView, 2).equals("8986011234567890001||3.75GB"));
    }

    @Test
    public void theStoredCardOfABoxNotFoundIsListedWithTheOthers() throws Exception {
        CLBManager.instance(app).setICCID("8986011234567890001"); // as the main screen keeps it without a box
        TrafficCardManagerActivity a = openAs("13800138000", "abc123", 5);
        // With no box found, the stored card is not shown in its own section but listed with the
        // other cards.
        assertEquals(Arrays.asList("8986011234567890001", "8986011234567890002"), names(a.listView));
        // The stored card keeps its alias from the server's list.
        assertEquals("家里", shown(a.listView, 2).split("\\|")[1]);
    }

    @Test
    public void selectAllAndDeleteWithoutABoxUnbindsAndRemovesEveryCard() throws Exception {
        // With no box, no card is in use, so select all may delete every card.
        TrafficCardManagerActivity a = openAs("13800138000", "abc123", 5);
        headerRight(a).performClick();
        a.mHeaderPanel.getLeftTextView().performClick(); // 全选
        confirmDelete(a);
        assertEquals(Arrays.asList(), names(a.listView));
        // No card is left bound on the server, and the list holds no card rows.
        assertEquals(0, boundCards().length());
    }
}
