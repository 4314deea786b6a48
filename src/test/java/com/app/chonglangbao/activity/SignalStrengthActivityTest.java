/*
 * Tests how the box's signal in dBm is graded, on the main screen's item and on the signal screen,
 * which also shows the provider and the connection state. The second test sets the box's signal
 * and has CLBManager read the box info again. It then grades into a fresh TitleAndValueView and
 * builds a fresh SignalStrengthActivity, so each row of grades is checked on both screens. The two
 * screens use different words, and they split the levels differently.
 */
package com.app.chonglangbao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.chonglangbao.AppTestBase;
import com.app.chonglangbao.CLBManager;
import com.app.chonglangbao.R;
import com.app.chonglangbao.ui.TitleAndValueView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalStrengthActivityTest extends AppTestBase {

    @Test
    public void showsProviderStateAndGradeOfTheBox() throws Exception {
        MainActivity main = MainActivityTest.connected(app).get();
        main.txt_signal_intensity.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SignalStrengthActivity signal = Robolectric.buildActivity(SignalStrengthActivity.class, intent).setup().get();
        assertEquals("中国联通", text(signal, R.id.tv_service_provider));
        assertEquals("已连接", text(signal, R.id.tv_connect_state));
        assertEquals("非常好", text(signal, R.id.tv_signal_strength)); // -60 dBm
    }

    @Test
    public void gradesOnTheMainScreenAndTheSignalScreen() throws Exception {
        CLBManager manager = CLBManager.instance(app);
        // Each row holds the dBm, the main screen's word and the signal screen's word; -100 and
        // -120 differ on main but share 较差 on the signal screen.
        String[][] grades = {{"-75", "良", "良"}, {"-100", "弱", "较差"}, {"-120", "无信号", "较差"}};
        for (String[] grade : grades) {
            box.setSignal(Integer.parseInt(grade[0]));
            // Box info is read again so the new signal is what gets graded.
            manager.getBoxInfo();
            TitleAndValueView mainItem = new TitleAndValueView(app);
            manager.getSignalIntensity(mainItem);
            // The dBm is the assertion message, so a failure names its row.
            assertEquals(grade[0], grade[1], mainItem.getValue());
            SignalStrengthActivity signal = Robolectric.buildActivity(SignalStrengthActivity.class).setup().get();
            assertEquals(grade[0], grade[2], text(signal, R.id.tv_signal_strength));
        }
    }
}
