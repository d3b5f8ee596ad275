/*
 * Tests of downloading the playing song from the player screen and removing it. openPlayer sets
 * user U1, registers M1 with a very long duration, opens the player on it and waits until it
 * plays. A download click shows the progress bar and asks for write storage permission, and
 * answerStoragePermission replays the user's answer through onRequestPermissionsResult. After a
 * grant the app queues a request with Robolectric's DownloadManager and reports the download to
 * the server. The test then sets the request's status itself and checks the icons, the local
 * database row and the file.
 */
package com.brilalia.navayeavval.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: download a song from the player (the device's DownloadManager is Robolectric's) and remove it. */
public class MusicPlayerDownloadTest extends ServerTestBase {
    MusicPlayerActivity player;

    @Before
    public void openPlayer() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 100,000,000 ms is about 27.8 hours, so the song cannot end and change the player
        // mid-test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.address() + "/files/audio/M1.mp3"),
                new ShadowMediaPlayer.MediaInfo(100_000_000, 0)); // long enough not to end while the test runs
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("id", "M1");
        player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        waitUntil(() -> DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying());
    }

    /**
     * Checks the view's own visibility flag rather than isShown, to tell which of the download
     * icons is up.
     */
    boolean shown(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The person answers the storage permission question the download asked. */
    void answerStoragePermission(int answer) {
        // The last permission request must be for WRITE_EXTERNAL_STORAGE. A grant is also recorded
        // on the application so that later permission checks in the app pass.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The answer is replayed with request code 1001, the code the activity's handler is
        // expected to match.
        player.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answer});
    }

    @Test
    public void downloadsTheSongThenRemovesIt() throws Exception {
        player.findViewById(R.id.music_player_download_layout).performClick();
        assertTrue(shown(R.id.progrssBar));
        answerStoragePermission(PackageManager.PERMISSION_GRANTED);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        waitUntil(() -> downloads.getRequestCount() == 1);
        // The expected destination is the download directory plus "singer _ title.mp3" for M1.
        File file = new File(DownloadHelperAsync.getLocalDirectory(), "آرش نوری _ باران بهاری.mp3");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(server.address() + "/files/audio/M1.mp3"), request.getUri());
        assertEquals(Uri.fromFile(file), request.getDestination());
        // The server must record exactly one download; its data is read under the server lock.
        waitUntil(() -> { synchronized (server) { return server.data().downloads.size() == 1; } });

        // the device's download service writes the file and reports success
        assertTrue(file.createNewFile());
        // The empty file stands for the download service's output. Setting STATUS_SUCCESSFUL then
        // lets the app's status check see a finished download.
        synchronized (ShadowDownloadManager.class) { request.setStatus(DownloadManager.STATUS_SUCCESSFUL); }
        // On success the completed icon replaces the progress bar, and the song's row is saved
        // locally with its title.
        waitUntil(() -> shown(R.id.music_player_download_completed));
        assertFalse(shown(R.id.progrssBar));
        assertEquals("باران بهاری", AlbumMusicModel.getAlbumMusicModelFromDB("M1").getTitle());

        // The completed icon asks for confirmation with remove_my_music_message.
        player.findViewById(R.id.music_player_download_completed).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.remove_my_music_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button removes the download: the white icon returns, the file and the row
        // are gone, and the server's record is cleared later, which is why that part is awaited.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shown(R.id.music_player_download_white));
        assertFalse(file.exists());
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("M1"));
        waitUntil(() -> { synchronized (server) { return server.data().downloads.isEmpty(); } });
    }

    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        player.findViewById(R.id.music_player_download_layout).performClick();
        answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        waitUntil(() -> downloads.getRequestCount() == 1);

        // A failed status brings back the white download icon, shows exactly one toast and saves
        // no row.
        synchronized (ShadowDownloadManager.class) { shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED); }
        waitUntil(() -> shown(R.id.music_player_download_white));
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("M1"));
    }

    @Test
    public void aRefusedStoragePermissionSaysSo() throws Exception {
        // A refused permission gives a toast and queues no download request.
        player.findViewById(R.id.music_player_download_layout).performClick();
        answerStoragePermission(PackageManager.PERMISSION_DENIED);
        assertEquals("برای ذخیره آهنگ نیاز به دسترسی حافظه داده نشد ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
