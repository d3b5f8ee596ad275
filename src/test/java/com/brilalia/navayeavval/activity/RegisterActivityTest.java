/*
 * Tests registration in RegisterActivity against the stub server that ServerTestBase provides.
 * Each test enters a mobile number, waits for the code step, then submits a code by hand or in a
 * delivered SMS. It then checks where the activity goes next and which user id was stored.
 * submitMobile builds a fresh activity into the shared `register` field, so it must run before
 * submitCode. Reads and writes of the server's data are made while holding the server's lock.
 */
package com.brilalia.navayeavval.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.SaranSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends ServerTestBase {
    /**
     * Eleven digits; the one-digit-shorter number in the refusal test is rejected as incomplete.
     */
    private static final String MOBILE = "09121234567";

    /**
     * Replaced on every submitMobile call; submitCode and the assertions act on the latest
     * instance.
     */
    private RegisterActivity register;

    private void submitMobile(String mobile) throws Exception {
        // The "intro" extra set to true is the same extra SplashActivity sends when no user is
        // stored.
        register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("intro", true)).setup().get();
        ((TextView) register.findViewById(R.id.activity_register_stepOne_mobile)).setText(mobile);
        register.findViewById(R.id.activity_register_stepOne_submitButton).performClick();
    }

    private void submitCode(String code) {
        ((TextView) register.findViewById(R.id.activity_register_stepTwo_activationCode)).setText(code);
        register.findViewById(R.id.activity_register_stepTwo_submitButton).performClick();
    }

    /**
     * Looks the user up under the server's lock, as every other access to server.data() here does,
     * and returns null when no user has that mobile.
     */
    private String userIdOf(String mobile) {
        synchronized (server) {
            for (StubServer.User u : server.data().users) if (u.mobile.equals(mobile)) return u.id;
        }
        return null;
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so a step hidden
     * inside a hidden container counts as not shown.
     */
    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void registersWithTheSmsCodeAndTheNextStartSkipsRegistration() throws Exception {
        submitMobile(MOBILE);
        waitUntil(() -> shows(register, R.id.activity_register_stepTwo));
        // The activity requested the SMS permission, which Robolectric records as the next started
        // activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextActivity().getAction());
        // The denial is handed straight to the activity, so the code must then be typed in rather
        // than read from an SMS.
        register.onRequestPermissionsResult(1001, new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        submitCode(server.smsCode(MOBILE));

        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
        // The id stored in preferences must be the server's id for this mobile, not just any
        // value.
        assertEquals(userIdOf(MOBILE), new SaranSharedPreference(RuntimeEnvironment.getApplication()).getUserId());

        // A second start after registering must skip registration because a user id is now stored.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void resendsTheCodeAfterTheCountdownAndReadsItFromTheSms() throws Exception {
        // Granting RECEIVE_SMS up front lets the activity receive the SMS broadcast sent further
        // down.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        submitMobile(MOBILE);
        waitUntil(() -> shows(register, R.id.activity_register_stepTwo));
        TextView resend = register.findViewById(R.id.activity_register_stepTwo_reSendActivationCode);
        // The resend control starts disabled while its countdown runs.
        assertFalse(resend.isEnabled());

        // Advances the main looper's clock by a minute, enough for the countdown to finish and
        // re-enable the control.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals("درخواست مجدد کد فعالسازی", resend.getText().toString());
        synchronized (server) {
            // A marker value, so the wait below can tell when the resend request has stored a new
            // code.
            server.data().smsCodes.put(MOBILE, "sent before");
        }
        resend.performClick();
        waitUntil(() -> !"sent before".equals(server.smsCode(MOBILE)));
        // a code that starts with a zero
        String code = "0" + server.smsCode(MOBILE).substring(1);
        // The server is made to accept the zero-led code, so success proves the leading zero
        // survived reading the SMS.
        synchronized (server) {
            for (StubServer.User u : server.data().users) if (u.mobile.equals(MOBILE)) u.code = code;
        }

        // A system SMS broadcast whose PDU carries the code inside its text; the activity must
        // pull the code out, fill the field and submit it.
        register.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu("کد فعالسازی شما: " + code)})
                .putExtra("format", "3gpp"));
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The field must hold the exact code, leading zero included.
        assertEquals(code, ((TextView) register.findViewById(R.id.activity_register_stepTwo_activationCode)).getText().toString());
        assertEquals(userIdOf(MOBILE), new SaranSharedPreference(RuntimeEnvironment.getApplication()).getUserId());
    }

    @Test
    public void refusesAMissingOrShortNumberAndAWrongCode() throws Exception {
        submitMobile("");
        assertEquals(register.getString(R.string.incomplete_field), ShadowToast.getTextOfLatestToast());
        // One digit short of a full number, so it is refused with a different message than the
        // empty field.
        submitMobile("0912123456");
        assertEquals(register.getString(R.string.incomplete_mobile), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(register, R.id.activity_register_stepOne));
        // Neither refused number reached the server, so no code was created for it.
        assertNull(server.smsCode("0912123456"));

        submitMobile(MOBILE);
        waitUntil(() -> shows(register, R.id.activity_register_stepTwo));
        // Prefixing a digit makes the code wrong while keeping the real one inside it.
        submitCode("1" + server.smsCode(MOBILE));
        // Waiting for the submit button to be shown lets the failing request finish before the
        // toast is read.
        waitUntil(() -> shows(register, R.id.activity_register_stepTwo_submitButton));
        assertEquals(register.getString(R.string.send_code_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        // With no registration, the stored user id reads as an empty string.
        assertEquals("", new SaranSharedPreference(RuntimeEnvironment.getApplication()).getUserId());
    }

    /** A GSM SMS-DELIVER PDU from "1000" with the text in UCS-2. */
    private static byte[] smsPdu(String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The last header byte is the body's byte count in UTF-16BE, two bytes per character: a
        // 10-character text gives 20.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x81, 0x01, 0x00, 0x00, 0x08, 0x42, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
