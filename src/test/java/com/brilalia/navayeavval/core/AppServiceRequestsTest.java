/*
 * Calls AppService requests directly against the stub server, without any screen making them. It
 * covers comments and ratings, the about, intro, news and artist lists, and push registration.
 * Each call returns a Pair of the parsed model and the HTTP status. Expected values are read from
 * the server's data while holding its lock.
 */
package com.brilalia.navayeavval.core;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.adapter.CommentListRecyclerAdapter;
import com.brilalia.navayeavval.model.CommentListModel;
import com.brilalia.navayeavval.model.NewsListModel;
import com.brilalia.navayeavval.model.OneSignalRegistrationModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The requests of AppService that no screen makes, against the replacement server. */
public class AppServiceRequestsTest extends ServerTestBase {
    /**
     * JUnit builds a new instance per test, so this field is re-read from the Core singleton for
     * each test.
     */
    AppService service = Core.getInstance().getAppService();

    @Test
    public void commentsAreSentListedAndShownAndARatingIsSent() throws Exception {
        // The "&" in the text checks that the comment survives encoding; an error of "0" marks
        // success.
        assertEquals("0", service.sendComment("U1", "خیلی زیبا & آرام", "M1", "music").first.getError());
        assertEquals("0", service.sendComment("U2", "عالی", "M1", "music").first.getError());
        // A comment on an album, which must not appear in the song's list, so the list holds two.
        service.sendComment("U2", "برای آلبوم", "A1", "album");
        Pair<CommentListModel, Integer> list = service.getCommentList("U1", "M1", "music");
        // The second element of the pair is the HTTP status.
        assertEquals(200, (int) list.second);
        assertEquals(2, list.first.getResult().size());
        assertEquals("رضا کریمی", list.first.getResult().get(0).getName());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        // The fetched comments are shown through the real list adapter in a plain activity to
        // check they render.
        view.setAdapter(new CommentListRecyclerAdapter(activity, list.first.getResult()));
        activity.setContentView(view);
        waitUntil(() -> showsText(view, "سارا احمدی") && showsText(view, "خیلی زیبا & آرام") && showsText(view, "عالی"));

        // The reply echoes the rating sent; a delta of 0 requires an exact match.
        assertEquals(4f, service.sendRating("U1", 4f, "M1", "music").first.getResult(), 0);
    }

    @Test
    public void aboutIntroNewsAndArtistsComeFromTheServer() {
        String about = service.getAboutUs().first.getResult(), intro = service.getIntro().first.getResult();
        // Expected texts are read from the server's data under its lock, as the server may be
        // using it.
        synchronized (server) {
            assertEquals(server.data().about, about);
            assertEquals(server.data().intro, intro);
        }
        NewsListModel news = service.getNewsList().first;
        assertEquals(2, news.getResult().size());
        assertEquals("http://example.com/news/2", news.getResult().get(0).getNewsLink());
        // Image paths come back as full URLs on the server's own address.
        assertEquals(server.address() + "/files/img/N2.png", news.getResult().get(0).getNewsImage());
        assertEquals(3, service.getArtistList().first.getResult().size());
        // The second artist in the list is "S2", the singer used in SingerActivityTest.
        assertEquals("S2", service.getArtistList().first.getResult().get(1).getItemId());
    }

    @Test
    public void aDeviceRegistersForPushMessages() {
        // The timezone is passed as a number and must arrive at the server as the string "12600".
        Pair<OneSignalRegistrationModel, Integer> reply = service.registerDeviceToOneSignal("device-7", 12600, "1.0");
        assertEquals(200, (int) reply.second);
        synchronized (server) {
            Map<String, String> player = server.data().players.get(0);
            assertEquals("device-7", player.get("identifier"));
            assertEquals("12600", player.get("timezone"));
            // The id in the reply is the one the server stored for this player.
            assertEquals(player.get("id"), reply.first.getId());
        }
    }
}
