/*
 * Tests UserManager's sign-ins through the HTTP client against the server on loopback. One shared
 * response handler records "ok" for each success or the failure body as text, and signIn waits
 * until a new entry appears, so answers holds one entry per request in call order and the tests
 * index it by how many calls they made.
 */
package com.app.chonglangbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.app.chonglangbao.utils.AppUtil;
import com.app.chonglangbao.utils.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends AppTestBase {
    private final List<String> answers = new ArrayList<>();
    private final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {
            answers.add("ok");
        }

        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
            // The failure body becomes the recorded answer, so an empty body records an empty
            // string.
            answers.add(new String(body));
        }
    };

    private void signIn(String weiboUid, String code) throws Exception {
        // Counting from the size before the call lets repeated sign-ins in one test each wait for
        // their own answer.
        int before = answers.size();
        UserManager.getUserManager(app).getDSFInfo(app, weiboUid, code, handler);
        until(() -> answers.size() > before);
    }

    @Test
    public void weiboUidSignsInAndKeepsTheSessionAnEmptyWeChatCodeFails() throws Exception {
        // A WeChat code's sign-in runs through the login chooser (MainLoginActivityTest).
        UserManager manager = UserManager.getUserManager(app);
        signIn("weibo-uid-7", "access-token");
        assertEquals("ok", answers.get(0));
        // The first sign-in with this uid creates the user, so is_new is true here and false after
        // the second sign-in below.
        assertTrue(manager.isLogin() && manager.getUser().is_new);
        assertTrue(manager.getUser().nickname.startsWith("微博用户"));
        SharedPreferences prefs = AppUtil.getPreferences(app);
        // The token the HTTP client holds after sign-in is stored under both keys.
        assertEquals(HttpClientUtil.getToken(), prefs.getString("token", null));
        assertEquals(HttpClientUtil.getToken(), prefs.getString("lastWXSession", null));

        signIn("weibo-uid-7", "access-token");
        assertFalse(manager.getUser().is_new);

        // A null uid with an empty code fails with 登陆失败 as the body, and the session from the
        // earlier sign-ins is dropped.
        signIn(null, "");
        assertEquals("登陆失败", answers.get(2));
        assertFalse(manager.isLogin());
    }

    @Test
    public void withNoServerALoginAndABindReportTheirFailure() throws Exception {
        server.stop(); // the connection is refused: no body, no timeout
        AtomicReference<Throwable> bind = new AtomicReference<>();
        // The error is stored only when the call neither succeeded nor got a response, so the wait
        // below ends only on a connection-level failure.
        CLBManager.bindIccid(app, "8986011234567890004", null, (ok, response, e) -> bind.set(ok || response != null ? null : e));
        UserManager.getUserManager(app).newLogin(app, "13800138000", "abc123", handler);
        // Both requests run at the same time; waiting on both conditions covers whichever finishes
        // last.
        until(() -> answers.size() == 1 && bind.get() != null);
        assertEquals("", answers.get(0)); // LoginActivity shows 登录失败 for it
    }
}
