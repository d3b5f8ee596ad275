/*
 * Robolectric tests of the login screen against the stub server from ServerTestBase. Each test
 * builds the activity through open, optionally with an "intro" boolean extra, and fills the two
 * fields through submit or directly. It then judges the outcome by the user id that
 * SaranSharedPreference reads back, the latest toast, whether the activity finishes and which
 * activity it started. The intro extra decides what a success leads to: without it the screen only
 * finishes, and with it the home screen opens.
 */
package com.brilalia.navayeavval.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.SaranSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ServerTestBase {

    private LoginActivity login;

    /**
     * Each call builds a new activity and replaces login, so a test can open the screen twice and
     * act on the second instance.
     */
    private void open(Intent intent) {
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * The click runs at once, so a validation toast can be read right after; the server request
     * finishes later and must be awaited.
     */
    private void submit(String userName, String password) {
        ((TextView) login.findViewById(R.id.activity_register_login_userName)).setText(userName);
        ((TextView) login.findViewById(R.id.activity_register_login_passWord)).setText(password);
        login.findViewById(R.id.activity_register_login_submitButton).performClick();
    }

    /**
     * A new SaranSharedPreference on the application context reads the same storage the login
     * writes. The tests treat an empty string as no user stored.
     */
    private static String storedUserId() {
        return new SaranSharedPreference(RuntimeEnvironment.getApplication()).getUserId();
    }

    @Test
    public void logsInWithUserNameAndPasswordWhenOpenedDirectly() throws Exception {
        open(new Intent());
        // Opened without the intro extra, the home button stays hidden.
        assertFalse(login.findViewById(R.id.home).isShown());
        submit("sara", "1234");

        // Success without intro ends with the screen finishing, "U1" stored and no activity
        // started. getNextStartedActivity returning null proves that no activity was started.
        waitUntil(login::isFinishing);
        assertEquals("U1", storedUserId());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        open(new Intent());
        // Each empty field is refused before any request is sent: the toast holds the
        // incomplete_field string in both cases.
        submit("sara", "");
        assertEquals(login.getString(R.string.incomplete_field), ShadowToast.getTextOfLatestToast());
        submit("", "1234");
        assertEquals(login.getString(R.string.incomplete_field), ShadowToast.getTextOfLatestToast());

        // The submit button showing again marks the request as finished. The toast then carries
        // the server's refusal text, the screen stays open and no user id is stored.
        submit("sara", "4321");
        waitUntil(() -> login.findViewById(R.id.activity_register_login_submitButton).isShown());
        assertEquals("نام کاربری یا رمز عبور صجیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", storedUserId());
    }

    @Test
    public void fromTheIntroTheRegisterLinkAndHomeButtonLeaveTheScreen() throws Exception {
        // From the intro, the register link opens RegisterActivity with intro still true and
        // finishes this screen.
        open(new Intent().putExtra("intro", true));
        login.findViewById(R.id.activity_register_loginButton).performClick();
        Intent register = nextActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("intro", false));
        assertTrue(login.isFinishing());

        open(new Intent().putExtra("intro", true));
        // The home button leaves without logging in, so the stored id stays empty.
        login.findViewById(R.id.home).performClick();
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("", storedUserId());
    }

    @Test
    public void enterPressedTwiceWhileTheLoginRunsOpensHomeOnce() throws Exception {
        // PausedExecutorService holds the AsyncTask background work until runAll is called, so
        // both Enter presses arrive while the first login request has not run yet.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        open(new Intent().putExtra("intro", true));
        ((TextView) login.findViewById(R.id.activity_register_login_userName)).setText("sara");
        View password = login.findViewById(R.id.activity_register_login_passWord);
        ((TextView) password).setText("1234");
        // Two ACTION_DOWN Enter events on the password field stand for a double press of the
        // keyboard's action key.
        for (int i = 0; i < 2; i++) password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        while (requests.runAll() > 0) shadowOf(Looper.getMainLooper()).idle();

        // nextActivity consumes the first started intent, which must be home.
        // getNextStartedActivity then returns null, which shows that home was started only once
        // despite the two presses.
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("U1", storedUserId());
    }
}
