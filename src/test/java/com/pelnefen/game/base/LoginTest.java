/*
 * Drives the phone-code login screen MgcLoginActivity under Robolectric against a test backend
 * started fresh for each test. setUp also clears the session and the saved-account store, so every
 * test starts logged out with no fast-login account. start opens the screen the way
 * MgcLoginActivity.start does, and sendCode asks for a code and reads back the one the backend
 * recorded. The tests cover a full phone login, input checks and a wrong code, fast login from the
 * saved account, and a double tap on send.
 */
package com.pelnefen.game.base;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnefen.game.base.bean.UserInfo;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.db.login.UserLoginStore;
import com.pelnefen.game.base.login.MgcLoginActivity;
import com.vallavan.lib.leto.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.Backend;

import static android.os.Looper.getMainLooper;
import static com.pelnefen.game.base.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        LoginControl.clearLogin();
        // The saved-account store is kept for the process; each test's app starts with none saved.
        Field store = UserLoginStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        // The first null is the ignored receiver of a static field; the second clears the held
        // instance.
        store.set(null, null);
    }

    /** The login screen as MgcLoginActivity.start opens it. */
    private MgcLoginActivity start(String message) {
        MgcLoginActivity.start(app, 1, message);
        // start only fires an intent; Robolectric keeps it, getNextStartedActivity hands it back,
        // and setup() runs create through resume so the views exist.
        return Robolectric.buildActivity(MgcLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void type(MgcLoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(MgcLoginActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Asks for a code on the form and returns the one the stand-in sent. */
    private String sendCode(MgcLoginActivity a, String phone) throws Exception {
        type(a, R.id.mgc_sdk_et_loginAccount, phone);
        click(a, R.id.mgc_sdk_btn_send_sms_code);
        // The code arrives asynchronously, so poll until the backend holds one for this number.
        await(() -> backend.codes.containsKey(phone));
        return backend.codes.get(phone);
    }

    private void phoneLogin(String phone) throws Exception {
        MgcLoginActivity a = start("welcome");
        assertEquals(View.VISIBLE, a.getLoginView().getVisibility());
        type(a, R.id.mgc_sdk_et_sms_code, sendCode(a, phone));
        click(a, R.id.mgc_sdk_btn_loginSubmit);
        // A successful login finishes the screen, and the message given to start comes back as the
        // toast.
        await(a::isFinishing);
        assertEquals("welcome", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneLogin_withTheSentCodeKeepsTheUser() throws Exception {
        phoneLogin("13912340001");
        assertTrue(LoginControl.isLogin(app));
        assertEquals("13912340001", LoginControl.getUserId(app));
        // The account saved for fast login is this one, with its token.
        UserInfo saved = UserLoginStore.getInstance(app).getLoginInfo();
        assertEquals("13912340001", saved.username);
        assertEquals(LoginControl.getUserToken(app), saved.password);
    }

    @Test
    public void refusesABadPhoneAnEmptyCodeAndAWrongCode() throws Exception {
        MgcLoginActivity a = start(null);
        int before = backend.requests.size();
        type(a, R.id.mgc_sdk_et_loginAccount, "12345");
        // A five-digit number is refused on the device before any request, as the final count of
        // two confirms.
        click(a, R.id.mgc_sdk_btn_loginSubmit);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.mgc_sdk_et_loginAccount, "13912340002");
        click(a, R.id.mgc_sdk_btn_loginSubmit);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.mgc_sdk_et_loginAccount, "12345");
        click(a, R.id.mgc_sdk_btn_send_sms_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // Appending a digit makes the code wrong; a sent 1234, for example, becomes 12340.
        type(a, R.id.mgc_sdk_et_sms_code, sendCode(a, "13912340002") + "0");
        click(a, R.id.mgc_sdk_btn_loginSubmit);
        await(() -> "wrong sms code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginControl.isLogin(app));
        assertFalse(a.isFinishing());
        // Only the code request and the wrong login reached the backend.
        assertEquals(2, backend.requests.size() - before);
    }

    @Test
    public void fastLogin_showsTheSavedAccountAndLogsItIn() throws Exception {
        phoneLogin("13912340003");
        String token = LoginControl.getUserToken(app);
        // Ends the session but keeps the saved account, so the next screen opens in fast-login
        // mode with the form hidden.
        LoginControl.clearLogin();

        MgcLoginActivity a = start(null);
        assertEquals("13912340003", ((TextView) a.findViewById(R.id.mgc_sdk_tv_fastUserName)).getText().toString());
        assertEquals(View.GONE, a.getLoginView().getVisibility());
        await(() -> {
            // Each poll advances the main looper by a second, so work that the fast login posted
            // with a delay gets to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return a.isFinishing();
        });
        assertTrue(LoginControl.isLogin(app));
        assertEquals(token, LoginControl.getUserToken(app));
        assertEquals("13912340003", LoginControl.getUserId(app));
    }

    @Test
    public void sendCode_tappedTwiceSendsOneCodeAndCountsDownOnce() throws Exception {
        MgcLoginActivity a = start(null);
        int before = backend.requests.size();
        type(a, R.id.mgc_sdk_et_loginAccount, "13912340004");
        click(a, R.id.mgc_sdk_btn_send_sms_code);
        // The second tap comes straight after the first, without waiting for any answer.
        click(a, R.id.mgc_sdk_btn_send_sms_code);
        TextView send = a.findViewById(R.id.mgc_sdk_btn_send_sms_code);
        await(() -> "120秒".equals(send.getText().toString()));
        Thread.sleep(500); // a second send, had one gone out, is answered by now
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One countdown drops one step per second of looper time; a second timer started by the
        // extra tap would have shown a lower number.
        assertEquals("119秒", send.getText().toString());
        assertEquals(1, backend.requests.size() - before);
    }
}
