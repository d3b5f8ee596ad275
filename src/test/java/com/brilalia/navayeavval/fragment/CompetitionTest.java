/*
 * Exercises the stub server's first competition, which has two questions, through its list screen.
 * openCompetition sets the user, builds home once per test, stacks the competition list and clicks
 * its single row. answer clicks an option and then confirm, and recorded reads the server's stored
 * answers for a user under the server's lock. The tests cover sending answers after going back
 * between questions, leaving or losing the server while sending, and refusals for a missing
 * choice, a repeat participation and an empty user.
 */
package com.brilalia.navayeavval.fragment;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.RegisterActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompetitionTest extends ServerTestBase {
    /**
     * The two question texts: the first showing means the competition has opened, the second that
     * the first answer was confirmed.
     */
    private static final String FIRST = "آلبوم باران از کیست؟", SECOND = "سه‌تار چند سیم دارد؟";
    /**
     * Built on the first openCompetition call of a test and kept, so a later call reuses the same
     * activity and back stack.
     */
    private HomeActivity home;
    private View screen;

    /** Opens the competition list the way its sibling pages open, then the first competition in it. */
    private void openCompetition(String user) throws Exception {
        Core.getInstance().getDataHolder().setUserId(user);
        // home is null only on the first call in a test; later calls change only the user and
        // stack the list again.
        if (home == null) {
            // As on a phone in a person's hand, the screen is in touch mode.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            screen = home.getWindow().getDecorView();
        }
        Core.getInstance().getNavigator().beginTransaction(new CompetitionListFragment(), "competition", home.getSupportFragmentManager());
        // Waits for exactly one row, the one competition the stub server holds, before clicking
        // it.
        waitUntil(() -> screen.findViewById(R.id.fragment_competition_list_recyclerView) != null
                && ((RecyclerView) screen.findViewById(R.id.fragment_competition_list_recyclerView)).getChildCount() == 1);
        ((RecyclerView) screen.findViewById(R.id.fragment_competition_list_recyclerView)).getChildAt(0).performClick();
        waitUntil(() -> showsText(screen, FIRST));
    }

    /** Chooses an option (0..3, or -1 for none) and confirms it. */
    private void answer(int option) {
        // The array maps options 0..3 to the four radio buttons; -1 clicks none, so confirm runs
        // without a new choice.
        if (option >= 0) screen.findViewById(new int[]{R.id.fragment_competition_question_q1, R.id.fragment_competition_question_q2,
                R.id.fragment_competition_question_q3, R.id.fragment_competition_question_q4}[option]).performClick();
        screen.findViewById(R.id.fragment_competition_question_confirm).performClick();
    }

    /**
     * Whether the screen shows this message a second later. A message shows for a moment, after the one before it has
     * gone.
     */
    private boolean showsMessage(String message) {
        // Moves the main looper's clock on by a second so that delayed posts run before the screen
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return showsText(screen, message);
    }

    private Map<String, Integer> recorded(String user) {
        // The server's data is read under its lock, as every test here does when touching it.
        synchronized (server) {
            return server.data().competitions.get(0).answers.get(user);
        }
    }

    @Test
    public void answersAreSentFromTheList() throws Exception {
        openCompetition("U1");
        assertTrue(showsText(screen, "مسابقه‌ی موسیقی") && showsText(screen, "به دو پرسش پاسخ دهید."));
        // Options show with Persian-digit numbers, so option index 1 reads as number 2.
        assertTrue(showsText(screen, "۲ . آرش نوری"));
        answer(1);
        waitUntil(() -> showsText(screen, SECOND) && showsText(screen, "۲ . چهار"));
        // A back key down and up goes from the second question back to the first rather than
        // leaving the screen.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> showsText(screen, FIRST));
        // The first question keeps the choice made earlier, so index 1 is still checked.
        assertTrue(((RadioButton) screen.findViewById(R.id.fragment_competition_question_q2)).isChecked());
        // Confirming with no new click moves on, because the kept choice counts.
        answer(-1);
        waitUntil(() -> showsText(screen, SECOND));
        answer(2);
        // Waits until the server has U1's answers and the question screen has gone.
        waitUntil(() -> recorded("U1") != null && !showsText(screen, SECOND));
        // Answers are keyed by question id: question "7" got option 1 and question "9" got option
        // 2.
        Map<String, Integer> expected = new HashMap<>();
        expected.put("7", 1);
        expected.put("9", 2);
        assertEquals(expected, recorded("U1"));
        synchronized (server) {
            // The server scored U1 one point for these answers.
            assertEquals(Integer.valueOf(1), server.data().competitions.get(0).scores.get("U1"));
        }
        // After the last answer the screen returns to the competition list.
        assertTrue(screen.findViewById(R.id.fragment_competition_list_recyclerView).isShown());
    }

    @Test
    public void leavingBeforeTheAnswersAreInAndAFailedSendingCrashNothing() throws Exception {
        openCompetition("U1");
        answer(1);
        waitUntil(() -> showsText(screen, SECOND));
        // The answers' reply waits until the screen is left.
        synchronized (server) {
            answer(2);
            home.onBackPressed();
            waitUntil(() -> !showsText(screen, SECOND));
        }
        // With the lock released, the queued background tasks are let finish, so the late reply is
        // handled after the screen has gone.
        serialTasksEnded();
        // The answers still reached the server, one for each of the two questions.
        assertEquals(2, recorded("U1").size());

        openCompetition("U2");
        answer(1);
        waitUntil(() -> showsText(screen, SECOND));
        // Points the app at a closed local port, so the next send fails to connect.
        System.setProperty("navayeavval.server", "http://127.0.0.1:1");
        answer(2);
        // The failure opens the shared error dialog, and the second question stays on screen.
        waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
        assertTrue(showsText(screen, SECOND));
    }

    @Test
    public void confirmingChecksTheChoiceTheParticipationAndTheUser() throws Exception {
        // Seeds U1 as having answered already, so the server refuses a second participation.
        Map<String, Integer> earlier = new HashMap<>();
        earlier.put("7", 0);
        synchronized (server) {
            server.data().competitions.get(0).answers.put("U1", earlier);
        }
        openCompetition("U1");
        answer(0);
        waitUntil(() -> showsText(screen, SECOND));
        answer(-1);
        // Confirming with no choice shows a prompt and keeps the question open.
        assertTrue(showsMessage("پاسخی انتخاب نشده !!"));
        assertTrue(showsText(screen, SECOND));
        answer(0);
        // it shows once the message before it has gone, about two seconds on
        waitUntil(() -> showsMessage("شما قبلا در این مسابقه شرکت کردید!"));
        // The server keeps the earlier answers untouched.
        assertEquals(earlier, recorded("U1"));

        home.onBackPressed();
        // An empty user id means no one is signed in.
        openCompetition("");
        answer(0);
        answer(0);
        // Sending with no user opens registration instead of reaching the server.
        assertEquals(RegisterActivity.class.getName(), nextActivity().getComponent().getClassName());
        synchronized (server) {
            // Only the seeded U1 has answers; nothing was stored for the empty user.
            assertEquals(Collections.singleton("U1"), server.data().competitions.get(0).answers.keySet());
        }
        // The last message goes, so that no message of a later test waits on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
