/*
 * Checks the singer page opened through VitrinCompetitionRecyclerAdapter.onVitrinClicked with the
 * singer type. The first test covers the page's sections, picture, expanding bio and share link.
 * The second checks that leaving before the server answers crashes nothing. Both tests find the
 * page in the home activity's fragment manager by the "singer" tag.
 */
package com.brilalia.navayeavval.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.adapter.VitrinCompetitionRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import at.blogc.android.views.ExpandableTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SingerFragmentTest extends ServerTestBase {

    @Test
    public void showsTheSingerWithBioRowsAndSharesItsLink() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the singer page the same way a tap on a showcase item of type singer does.
        VitrinCompetitionRecyclerAdapter.onVitrinClicked("singer", "S1", "آرش نوری", home, home.getSupportFragmentManager());
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("singer") != null);
        View page = home.getSupportFragmentManager().findFragmentByTag("singer").getView();
        // Waits for the name, the three section headings, a song, a video and the downloaded
        // picture, which shows as a BitmapDrawable once it is set.
        waitUntil(() -> showsText(page, "آرش نوری") && showsText(page, home.getString(R.string.profile_albums))
                && showsText(page, home.getString(R.string.profile_musics)) && showsText(page, home.getString(R.string.profile_musicvideo))
                && showsText(page, "دریا") && showsText(page, "باران (ویدیو)")
                && ((ImageView) page.findViewById(R.id.singer_imageview)).getDrawable() instanceof BitmapDrawable);

        ExpandableTextView bio = page.findViewById(R.id.txtMessage);
        assertEquals("خواننده\u200cی پاپ، متولد تهران.", bio.getText().toString().trim());
        // The expand indicator is visible before the bio is expanded.
        assertEquals(View.VISIBLE, page.findViewById(R.id.imgUpDown).getVisibility());
        page.findViewById(R.id.rlMore).performClick();
        // The expand animation runs on the main looper, so two seconds of it are run before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bio.isExpanded());

        page.findViewById(R.id.img_add).performClick();
        // Sharing starts a chooser that wraps the real intent, so the link text is read from the
        // inner intent; the link carries the singer's id and name.
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://musicapp.example/singer/s/S1/آرش-نوری",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingBeforeTheSingerArrivesCrashesNothing() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The singer's reply waits until the page is left; it then comes to a page that is gone.
        synchronized (server) {
            VitrinCompetitionRecyclerAdapter.onVitrinClicked("singer", "S1", "آرش نوری", home, home.getSupportFragmentManager());
            waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("singer") != null);
            home.onBackPressed();
            waitUntil(() -> page(home) == null);
        }
        // Waits for the serial tasks to end, so the late reply is handled before the test
        // finishes.
        serialTasksEnded();
    }
}
