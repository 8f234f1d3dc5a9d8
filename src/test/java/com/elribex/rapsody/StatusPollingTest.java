/*
 * Checks how a get_status.php reply reaches MainActivity: the bottom bar's titles and icons, the
 * static volume and pitch fields, the stored business flag and a playlist reload. Each test sets
 * the server room's fields directly and then calls poll to request status. It also checks that a
 * failed status request stops polling until a song is added, and that the playlist still follows
 * the server after the activity is recreated twice.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusPollingTest extends KaraokeTestBase {

    private MenuItem bottomItem(int id) {
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().findItem(id);
    }

    @Test
    public void statusReplyRepaintsBottomBarStoresLevelsAndReloadsPlaylist() {
        startMain();
        queue("1003");
        room().playState = 1;
        room().karaokeState = 1;
        room().volume = 35;
        server.business = true;
        poll();
        // The status reply triggers the playlist reload, so one row appearing shows that the
        // reload ran.
        waitFor(() -> rows(activity, R.id.playlist_recycler_view) == 1);

        assertEquals(app.getString(R.string.menu_bottom_play), bottomItem(R.id.action_play).getTitle());
        assertEquals(R.drawable.ic_play_white_24dp,
                shadowOf(bottomItem(R.id.action_play).getIcon()).getCreatedFromResId());
        assertEquals(app.getString(R.string.menu_bottom_karaoke_off), bottomItem(R.id.action_karaoke).getTitle());
        assertEquals(R.drawable.ic_mic_off_black_24dp,
                shadowOf(bottomItem(R.id.action_karaoke).getIcon()).getCreatedFromResId());
        assertEquals(35, MainActivity.intVolumeLevel);
        // The room keeps its default pitch of 15 and the server reports pitch minus 11, giving 4.
        assertEquals(4, MainActivity.intPitchLevel);
        // is_business 1 in the reply is stored as the string "1" in preferences.
        assertEquals("1", stored(R.string.preference_is_business));

        room().playState = 0;
        poll();
        waitFor(() -> MainActivity.intPlayState == 0);
        assertEquals(app.getString(R.string.menu_bottom_pause), bottomItem(R.id.action_play).getTitle());
    }

    @Test
    public void statusErrorStopsPollingUntilASongIsAdded() {
        startMain();
        // Nothing listens on port 1, so the status request fails and the app shows
        // error_status_retrieve.
        MainActivity.URL = "http://127.0.0.1:1";
        poll();
        waitFor(() -> app.getString(R.string.error_status_retrieve).equals(ShadowToast.getTextOfLatestToast()));

        MainActivity.URL = "http://127.0.0.1:" + server.port();
        room().playState = 1;
        poll();
        settle();
        // After the failure, polling with a working address changes nothing: intPlayState keeps -1
        // although the server now reports 1.
        assertEquals(-1, MainActivity.intPlayState);

        // Adding a song restarts polling, so the next poll picks up playState 1, and the server
        // queue holds 1001.
        activity.onCollectionSelected("1001");
        poll();
        waitFor(() -> MainActivity.intPlayState == 1);
        assertEquals("1001", room().queue.get(0).id);
    }

    @Test
    public void playlistFollowsTheServerAfterTheActivityIsRecreatedTwice() {
        startMain();
        // The page switch and the queue come after two recreations, so the third instance must
        // fetch the playlist itself.
        activity = controller.recreate().recreate().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        queue("1002");
        poll();
        waitFor(() -> rows(activity, R.id.playlist_recycler_view) == 1);
    }
}
