/*
 * Tests where SplashActivity sends the user, based on whether a user id is stored in Core's data
 * holder. It also checks that a splash paused and resumed still moves on, and that the Home screen
 * it opens loads the server's rows.
 */
package com.brilalia.navayeavval.activity;

import android.content.Intent;

import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends ServerTestBase {

    @Test
    public void withoutStoredUserGoesToRegistration() throws Exception {
        // Nothing sets a user id in this test, so the splash must pick registration.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The "intro" extra tells RegisterActivity it was reached from the splash.
        assertTrue(next.getBooleanExtra("intro", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withStoredUserGoesToHomeShowingTheServersRows() throws Exception {
        // Stores a user id, so the splash must skip registration.
        Core.getInstance().getDataHolder().setUserId("U1");
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = nextActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // a splash paused (a dialog, the notification shade) and back before its animation ends
        Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause().resume().visible();
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Home is built from the exact intent the splash sent, so any extras it carried are used.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // This row title appears only after the home rows arrive from the server.
        waitUntil(() -> showsText(home.getWindow().getDecorView(), "تازه‌ترین آهنگ‌ها"));
    }
}
