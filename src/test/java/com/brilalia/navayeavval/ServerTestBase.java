package com.brilalia.navayeavval;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.fragment.MyMusic.AdminPlayListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.UserPlayListFragment;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.PlayerNotification.MediaPlayerObservable;
import com.brilalia.navayeavval.util.SmsReceiver;
import com.brilalia.navayeavval.util.ViewPagerAutoSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server on a free port with fresh data and points the app's server setting at it; after
 * each test it stops the server and clears the app's static state, which outlives a test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("navayeavval.server", server.address());
    }

    @After
    public void stopServer() throws Exception {
        // Requests still under way answer in this test, not in the next one (and not against its server).
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.clearProperty("navayeavval.server");
        if (ViewPagerAutoSlider.viewPagerAutoSlider != null) ViewPagerAutoSlider.viewPagerAutoSlider.cancel();
        // a network dialog a test left open would still count as showing in the next one
        ErrorDialogHelper.dialog = null;
        for (Class<?> type : new Class<?>[]{Core.class, DataHolder.class, NetworkChangeReceiver.class,
                MediaPlayerObservable.class, ViewPagerAutoSlider.class, UserPlayListFragment.class, AdminPlayListFragment.class,
                SmsReceiver.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                if (Modifier.isFinal(field.getModifiers())) {
                    if (field.get(null) instanceof Collection) ((Collection<?>) field.get(null)).clear();
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                } else if (field.getType() == boolean.class) {
                    field.set(null, false);
                }
            }
        }
    }

    /** Idles the main looper until the condition holds, so that background requests can answer. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Waits until the tasks started with execute() so far, which run one after another, have shown their replies. */
    public static void serialTasksEnded() throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        ended.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextActivity() throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the row or button that holds the shown text under root, as a finger on that text would. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) fail("no shown text " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The view of the page shown in R.id.container (over the home tabs or the player), or null. */
    public static View page(FragmentActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return page == null ? null : page.getView();
    }

    /** Long-presses the row that holds the shown text under root. */
    public static void longPress(View root, String text) {
        View view = findText(root, text);
        if (view == null) fail("no shown text " + text);
        while (!view.isLongClickable()) view = (View) view.getParent();
        view.performLongClick();
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static View findText(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a shown TextView under root has exactly this text. */
    public static boolean showsText(View root, String text) {
        if (root == null || !root.isShown()) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
