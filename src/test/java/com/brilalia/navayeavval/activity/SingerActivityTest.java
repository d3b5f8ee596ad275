/*
 * Tests SingerActivity, which loads one singer from the stub server and shows album and
 * single-song tabs. The tests check the tabs' items, clicks on them, the pages restored after
 * recreation, and the error dialog when the server is down. The intent for singer "S2" and its
 * title is shared by all three tests.
 */
package com.brilalia.navayeavval.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SingerActivityTest extends ServerTestBase {

    /**
     * Package-visible, so other tests in this package can open the same singer.
     */
    static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), SingerActivity.class)
                .putExtra("id", "S2").putExtra("title", "مهسا رادمنش");
    }

    @Test
    public void showsAlbumAndSongTabsThatOpenTheirItems() throws Exception {
        // the server's reply arrives before the pager makes its pages, as on the device
        ActivityController<SingerActivity> controller = Robolectric.buildActivity(SingerActivity.class, intent()).create();
        // The activity is only created here, and the test waits for the reply to land in Core's
        // data holder before starting it.
        waitUntil(() -> Core.getInstance().getDataHolder().getSingerResultModel() != null);
        SingerActivity singer = controller.start().resume().visible().get();
        View screen = singer.getWindow().getDecorView();
        waitUntil(() -> showsText(screen, "آلبوم") && showsText(screen, "تک آهنگ")
                && showsText(screen, "شب\u200cهای تهران") && showsText(screen, "سه\u200cتار") && showsText(screen, "تاریخ ترانه"));
        // The activity title comes from the "title" extra.
        assertEquals("مهسا رادمنش", singer.getTitle().toString());

        RecyclerView songs = screen.findViewById(R.id.fragment_singer_list_recyclerView);
        // Clicking the first song starts MusicPlayerActivity with that song's id.
        songs.getChildAt(0).performClick();
        Intent song = nextActivity();
        assertEquals(MusicPlayerActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("M4", song.getStringExtra("id"));

        GridView albums = screen.findViewById(R.id.fragment_singer_gridView);
        // An album click adds a fragment tagged "album", which must then show the album's songs.
        albums.getChildAt(0).performClick();
        waitUntil(() -> singer.getSupportFragmentManager().findFragmentByTag("album") != null
                && showsText(singer.getSupportFragmentManager().findFragmentByTag("album").getView(), "کوچه"));
    }

    @Test
    public void aRecreatedScreenShowsItsTabsAgain() throws Exception {
        // setup runs the whole lifecycle at once, unlike the staged start in the first test.
        ActivityController<SingerActivity> controller = Robolectric.buildActivity(SingerActivity.class, intent()).setup();
        waitUntil(() -> showsText(controller.get().getWindow().getDecorView(), "سه\u200cتار"));
        // a rotation recreates the screen, and its pager shows the pages it restored
        View screen = controller.recreate().get().getWindow().getDecorView();
        waitUntil(() -> showsText(screen, "شب\u200cهای تهران") && showsText(screen, "سه\u200cتار") && showsText(screen, "تاریخ ترانه"));
    }

    @Test
    public void aFailedRequestShowsTheNetworkDialog() throws Exception {
        // With the server stopped, the singer request fails and the activity must show the network
        // dialog.
        server.stop();
        Robolectric.buildActivity(SingerActivity.class, intent()).setup();
        // ErrorDialogHelper keeps the dialog in a static field, which is how the test reaches it.
        waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
        assertTrue(ErrorDialogHelper.dialog.findViewById(R.id.main_layout).isShown());
    }
}
