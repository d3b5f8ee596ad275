/*
 * Checks HomeActivity's startup prompts and incoming links against the stub server. A higher
 * server version shows the update dialog, whose button opens the app's store page. Album and
 * singer links open their tagged pages with the server's data, and music and music video links
 * start their player activities with the link's id. The news image opens the news site in Chrome.
 */
package com.brilalia.navayeavval.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class HomeActivityPromptsAndLinksTest extends ServerTestBase {

    @Before
    public void user() {
        Core.getInstance().getDataHolder().setUserId("U1");
    }

    void serverVersion(int version) {
        // Writes under the server's lock, so code synchronizing on the same server sees the whole
        // change.
        synchronized (server) {
            server.data().version = version;
        }
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogWhichOpensTheStore() throws Exception {
        serverVersion(2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The version answer comes from a background request, so the dialog is awaited rather than
        // checked at once.
        waitUntil(() -> home.updateAlertDialog != null && home.updateAlertDialog.isShowing());
        assertEquals(home.getString(R.string.update_message),
                ((TextView) home.updateAlertDialog.findViewById(android.R.id.message)).getText().toString());
        home.updateAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Uri.parse("market://details?id=com.brilalia.navayeavval"), nextActivity().getData());
    }

    static HomeActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks first that the manifest routes a browsable VIEW of this link to HomeActivity, as
        // a browser tap would.
        assertEquals(HomeActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, view).setup().get();
    }

    static View page(HomeActivity home, String tag) throws Exception {
        // The page is added only after the link is handled, so its tag is awaited.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void eachLinkShapeOpensItsScreen() throws Exception {
        // The titles checked come from the server data for A2, not from the hyphenated slug in the
        // link.
        View album = page(openLink("http://musicapp.example/album/s/A2/شب-های-تهران"), "album");
        waitUntil(() -> showsText(album, "شب\u200cهای تهران") && showsText(album, "کوچه"));

        View singer = page(openLink("http://musicapp.example/singer/s/S3/گروه-آوای-شب"), "singer");
        waitUntil(() -> showsText(singer, "گروه آوای شب") && showsText(singer, "سفر"));

        // Songs and videos start their own player activities rather than a page, so the started
        // intent's class and id extra are checked.
        openLink("http://musicapp.example/music/s/M5/ماه");
        Intent song = nextActivity();
        assertEquals(MusicPlayerActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("M5", song.getStringExtra("id"));

        openLink("http://musicapp.example/musicvideo/v/V2/کوچه");
        Intent video = nextActivity();
        assertEquals(MusicVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("V2", video.getStringExtra("id"));
    }

    @Test
    public void theNewsImageOpensTheNewsSite() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The news image is looked up in the HomeFragment tab's view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == HomeFragment.class) fragment.getView().findViewById(R.id.img_news).performClick();
        Intent news = nextActivity();
        assertEquals(Intent.ACTION_VIEW, news.getAction());
        assertEquals(Uri.parse("http://site.example/news"), news.getData());
        // The package check shows the intent is aimed at Chrome itself.
        assertEquals("com.android.chrome", news.getPackage());
    }
}
