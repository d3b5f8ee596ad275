/*
 * Opens the player through the MusicPlayerActivityTest helpers and checks two outside controls of
 * playback: the home screen's player bar and the foreground notification of NotificationService.
 * The bar test toggles play, opens the player and collapses the bar. The notification tests build
 * the service from the intent the app queued, then call onStartCommand with PLAY, NEXT, PREV and
 * STOPFOREGROUND actions and read the notification's RemoteViews after each one.
 */
package com.brilalia.navayeavval.util.PlayerNotification;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivityTest;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The mini player bar on the home screen and the player notification with its actions. */
public class PlayerViewBarHelperTest extends ServerTestBase {

    /**
     * Before each test, logs in as U1 and registers M1, M2 and M3 as 20-second fake streams at the
     * test server's audio URLs, so whichever song a step loads can be prepared.
     */
    @Before
    public void device() {
        Core.getInstance().getDataHolder().setUserId("U1");
        for (int i = 1; i <= 3; i++)
            ShadowMediaPlayer.addMediaInfo(MusicPlayerActivityTest.audio(server, "M" + i), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @Test
    public void barShowsTheSongAndPausesPlaysOpensAndCloses() throws Exception {
        MusicPlayerActivityTest.open("id", "M1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View bar = home.findViewById(R.id.player_bar_container);
        assertTrue(showsText(bar, "باران بهاری") && showsText(bar, "آرش نوری"));
        bar.findViewById(R.id.status_bar_play).performClick();
        assertFalse(DataHolder.getPlayer().isPlaying());
        bar.findViewById(R.id.status_bar_play).performClick();
        assertTrue(DataHolder.getPlayer().isPlaying());
        // Tapping the title text is expected to start MusicPlayerActivity, which is checked on the
        // next started activity.
        tap(bar, "باران بهاری");
        assertEquals(MusicPlayerActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Collapsing must both stop playback and clear the song from the bar.
        bar.findViewById(R.id.status_bar_collapse).performClick();
        assertFalse(DataHolder.getPlayer().isPlaying());
        assertFalse(showsText(bar, "باران بهاری"));
    }

    /**
     * Inflates the notification's RemoteViews against the application context and reads the
     * track-name text, so each posted notification can be checked by the title it shows.
     */
    static String title(Notification notification) {
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(R.id.status_bar_track_name)).getText().toString();
    }

    @Test
    public void notificationShowsTheSongAndItsActionsWork() throws Exception {
        MusicPlayerActivityTest.open("id", "M1", "album_id", "A1");
        // Robolectric only records started services, so the test builds NotificationService itself
        // from the intent that opening the player queued. Later onStartCommand calls use start ids
        // 2 to 6 in order.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<NotificationService> controller = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        NotificationService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("باران بهاری", title(notification));
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onStartCommand(new Intent(PlayerNotificationHelper.Constants.PLAY_ACTION), 0, 2);
        assertFalse(DataHolder.getPlayer().isPlaying());
        service.onStartCommand(new Intent(PlayerNotificationHelper.Constants.PLAY_ACTION), 0, 3);
        assertTrue(DataHolder.getPlayer().isPlaying());

        // the tap returns while the server still holds the lookup of the next song
        CountDownLatch held = new CountDownLatch(1), answer = new CountDownLatch(1);
        // This thread holds the monitor of server until answer is counted down, or for at most
        // five seconds so that a failing test cannot hang. The held latch tells the main thread
        // that the monitor is taken.
        Thread holder = new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try { answer.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            }
        });
        holder.start();
        held.await();
        service.onStartCommand(new Intent(PlayerNotificationHelper.Constants.NEXT_ACTION), 0, 4);
        // The holder is still alive, which means NEXT returned while the lock was held and before
        // the server could answer.
        assertTrue(holder.isAlive());
        answer.countDown();
        // Once the lock is released, both the player's data source and the notification's title
        // must move to M2.
        waitUntil(() -> MusicPlayerActivityTest.audio(server, "M2").equals(shadowOf(DataHolder.getPlayer()).getDataSource())
                && "چتر".equals(title(shadowOf(service).getLastForegroundNotification())));
        service.onStartCommand(new Intent(PlayerNotificationHelper.Constants.PREV_ACTION), 0, 5);
        waitUntil(() -> MusicPlayerActivityTest.audio(server, "M1").equals(shadowOf(DataHolder.getPlayer()).getDataSource())
                && "باران بهاری".equals(title(shadowOf(service).getLastForegroundNotification())));

        service.onStartCommand(new Intent(PlayerNotificationHelper.Constants.STOPFOREGROUND_ACTION), 0, 6);
        assertFalse(DataHolder.getPlayer().isPlaying());
        // STOPFOREGROUND must also pause playback and make the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withNothingPlayedTheNotificationStopsItself() {
        // No song is opened, so the service is started through MediaPlayerObservable. A PLAY
        // action then must make it stop itself without ever posting a foreground notification.
        MediaPlayerObservable.startNotificationService(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        service.onStartCommand(new Intent(PlayerNotificationHelper.Constants.PLAY_ACTION), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
