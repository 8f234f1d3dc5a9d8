/*
 * Tests the playlist page, the second ViewPager page, along with its row tools and song preview,
 * against the karaoke server. showPlaylist starts the activity and queues songs on the server. It
 * then switches to page 1, waits until the recycler shows one row per queued id, and returns the
 * first row. The server answers preview probes by HEAD, with 200 only where a song file lies at
 * /drive/path. Tests check the VLC intent's package, URL and title extra, the error toasts, and
 * that recreating the activity mid-preview starts nothing.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.KaraokeServer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends KaraokeTestBase {

    private View showPlaylist(String... ids) {
        startMain();
        queue(ids);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // Rows appear only after the playlist reply arrives, so the count is awaited rather than
        // read once.
        waitFor(() -> rows(activity, R.id.playlist_recycler_view) == ids.length);
        return row(activity, R.id.playlist_recycler_view, 0);
    }

    @Test
    public void pageShowsTheQueueNumberedWithArtists() {
        showPlaylist("1003", "1001");

        assertEquals(app.getString(R.string.playlist_title), activity.getSupportActionBar().getTitle());
        View second = row(activity, R.id.playlist_recycler_view, 1);
        // The number comes from the server's 1-based nomor_antrian, so the second queued song,
        // 1001, is prefixed "2. ".
        assertEquals("2. Evening Rain", text(second, R.id.title));
        assertEquals("Sari Wulan", text(second, R.id.artist));
    }

    @Test
    public void rowToolsChangeTheServersQueueByQueueNumber() {
        showPlaylist("1001", "1002", "1003");
        View second = row(activity, R.id.playlist_recycler_view, 1);
        View tools = second.findViewById(R.id.function_toolbar);
        second.findViewById(R.id.img_more).performClick();
        assertEquals(View.VISIBLE, tools.getVisibility());
        second.findViewById(R.id.img_more).performClick();
        assertEquals(View.GONE, tools.getVisibility());

        // Every click on this held row sends queue number 2: priority_up swaps indices 1 and 0,
        // giving [1002, 1001, 1003]; priority_down swaps 1 and 2, giving [1002, 1003, 1001];
        // remove deletes index 1, giving [1002, 1001].
        second.findViewById(R.id.img_prior_up).performClick();
        waitFor(() -> queuedIds().equals(List.of("1002", "1001", "1003")));
        second.findViewById(R.id.img_prior_down).performClick();
        waitFor(() -> queuedIds().equals(List.of("1002", "1003", "1001")));
        second.findViewById(R.id.img_delete).performClick();
        waitFor(() -> queuedIds().equals(List.of("1002", "1001")));
    }

    @Test
    public void previewInHomeModeTriesEachDriveAndOpensVlc() {
        // 1003's file lies on drive e, so c and d answer 404 first.
        showPlaylist("1003").findViewById(R.id.img_preview).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent vlc = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getString(R.string.vlc_package_name), vlc.getPackage());
        // The URL is the server address, then the drive, then the song path with backslashes as
        // slashes and spaces as %20.
        assertEquals("http://127.0.0.1:" + server.port() + "/e/Karaoke/Ballad/Lantern%20Over%20The%20Harbour.mpg",
                vlc.getData().toString());
        assertEquals("Lantern Over The Harbour", vlc.getStringExtra("title"));
    }

    @Test
    public void previewOfATitleWithAPercentSignOpensVlc() {
        // Song 1018's title holds a percent sign, and the extra must carry it literally rather
        // than percent-decoded.
        showPlaylist("1018").findViewById(R.id.img_preview).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("100% Cinta", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void leavingDuringAPreviewOpensNothing() {
        showPlaylist("1003").findViewById(R.id.img_preview).performClick();
        // The first activity is kept so its shadow can be checked after recreation; settle lets
        // the pending preview work finish before the assertion.
        MainActivity left = activity;
        activity = controller.recreate().get();
        settle();
        assertEquals(null, shadowOf(left).peekNextStartedActivity());
    }

    @Test
    public void computerNameWithSpacesAndAnAmpersandReachesTheServerWhole() {
        // The server splits the raw query on & before decoding, so the name only reaches room
        // "Room 2 & Bar" if the app encodes it whole.
        store(R.string.preference_client_computer_name, "Room 2 & Bar");
        KaraokeServer.Room room = server.room("Room 2 & Bar");
        startMain();
        row(activity, R.id.collection_recycler_view, 0).findViewById(R.id.img_add).performClick();
        waitFor(() -> room.queue.size() == 1);
        // State is set on the server room directly, and the status reply then has to come back for
        // this same name.
        room.playState = 1;
        poll();
        waitFor(() -> MainActivity.intPlayState == 1);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        waitFor(() -> rows(activity, R.id.playlist_recycler_view) == 1);
    }

    @Test
    public void previewInBusinessModeUsesTheSongServer() {
        // The song server address already ends in /d, so the preview URL is that address followed
        // by the song's path.
        store(R.string.preference_is_business, "1");
        store(R.string.preference_song_server_ip, "http://127.0.0.1:" + server.port() + "/d");
        server.business = true;
        showPlaylist("1002").findViewById(R.id.img_preview).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals("http://127.0.0.1:" + server.port() + "/d/Karaoke/Pop/Kopi%20Pagi.mpg",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void previewToastsAFileThatNoDriveHasOrNoVlc() {
        // 1017's file lies on drive g, which the app never tries.
        showPlaylist("1017", "1001").findViewById(R.id.img_preview).performClick();
        // The check is a prefix match, so the toast may carry more text after the
        // error_file_unavailable message.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(app.getString(R.string.error_file_unavailable)));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // With activity checking on, starting an intent that nothing resolves throws, so the
        // preview of 1001 reaches the error_no_vlc toast.
        shadowOf(app).checkActivities(true);
        row(activity, R.id.playlist_recycler_view, 1).findViewById(R.id.img_preview).performClick();
        waitFor(() -> app.getString(R.string.error_no_vlc).equals(ShadowToast.getTextOfLatestToast()));
    }
}
