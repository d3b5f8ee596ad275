/*
 * Tests the home page's banner actions: lottery codes, buying, help and inviting. home() opens
 * HomeActivity for user "U1" and waits for the banners before each test taps one. The controller
 * field is shared with answerCallPermission, which feeds a permission answer back through the same
 * activity. Each test checks the intents the actions start, or the text they show.
 */
package com.brilalia.navayeavval.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's banner actions; the screen is wide and tall enough to show every banner. */
@Config(qualifiers = "w1800dp-h3000dp")
public class HomeActionsTest extends ServerTestBase {
    /**
     * Set by home() and used later to deliver permission results and to tear the activity down.
     */
    private ActivityController<HomeActivity> controller;

    private View home() throws Exception {
        // The user id must be set before the activity is built, since the payment link reads it.
        Core.getInstance().getDataHolder().setUserId("U1");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        // The help banner's label appearing is taken as the sign that the banners are on screen.
        waitUntil(() -> showsText(screen, "راهنما"));
        return screen;
    }

    @Test
    public void ticketShowsTheUsersLotteryCodes() throws Exception {
        // The field is static, so it is cleared first; otherwise a value left by an earlier test
        // would pass the wait below at once.
        ProfileFragment.phoneNumber = "";
        View screen = home();
        // the codes are asked by the mobile number the profile tab loads
        waitUntil(() -> !ProfileFragment.phoneNumber.isEmpty());
        tap(screen, "کدهای قرعه‌کشی");
        waitUntil(() -> showsText(screen, "NA1398A"));
        for (String text : new String[]{"کدهای قرعه کشی", "قرعه‌کشی بهار", "دوره دهم", "تاریخ دریافت: 1398/02/11", "NA1397Z"})
            assertTrue(text, showsText(screen, text));
    }

    @Test
    public void buyOpensThePaymentLinkInTheBrowser() throws Exception {
        View screen = home();
        tap(screen, "خرید اشتراک");
        // The buy banner brings up a view holding the buy image, which is only then clickable.
        waitUntil(() -> screen.findViewById(R.id.imgBuy) != null);
        screen.findViewById(R.id.imgBuy).performClick();
        Intent browser = nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link is the server's address plus the stored user id, "U1".
        assertEquals(server.address() + "/pay?userid=U1", browser.getDataString());
        // The intent is aimed at a specific browser package.
        assertEquals("com.android.chrome", browser.getPackage());
        // Runs the teardown so the activity's pause, stop and destroy paths execute without error.
        controller.pause().stop().destroy();
    }

    @Test
    public void helpOffersTheShopUssdSmsAndSite() throws Exception {
        View screen = home();
        tap(screen, "راهنما");
        waitUntil(() -> showsText(screen, "راهنمای خرید بسته تشویقی"));
        screen.findViewById(R.id.imgBuy).performClick();
        assertEquals("https://shop.example/encouraging-package-buy", nextActivity().getDataString());
        screen.findViewById(R.id.imgSite).performClick();
        assertEquals("http://portal.example/help#", nextActivity().getDataString());
        screen.findViewById(R.id.imgSMS).performClick();
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:3080", sms.getDataString());
        assertEquals("4", sms.getStringExtra("sms_body"));

        // The app asks for CALL_PHONE; the answer reaches the help screen through the hosting activity.
        answerCallPermission(screen, PackageManager.PERMISSION_DENIED);
        // A denied permission gives a toast and starts no call.
        assertEquals("برای اجرای کد USSD دسترسی داده نشد", ShadowToast.getTextOfLatestToast());
        answerCallPermission(screen, PackageManager.PERMISSION_GRANTED);
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The "#" of the USSD code is percent-encoded as %23 in the tel URI.
        assertEquals("tel:*3080*4%23", call.getDataString());
    }

    /** Taps the USSD action and answers the system's permission dialog it opens. */
    private void answerCallPermission(View screen, int answer) throws Exception {
        // Each tap asks for the permission again, so both answers in the test go through a fresh
        // request.
        screen.findViewById(R.id.imgUSSD).performClick();
        Intent dialog = nextActivity();
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked);
        // The permission request is answered as an activity result for that request intent,
        // carrying the asked names and one result per name.
        shadowOf(controller.get()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
    }

    @Test
    public void inviteSharesTheInviteText() throws Exception {
        View screen = home();
        tap(screen, "معرفی به دوستان");
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser whose title and wrapped SEND intent are checked
        // separately.
        assertEquals("معرفی به دوستان:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Android:\nhttp://links.example/android"));
    }
}
