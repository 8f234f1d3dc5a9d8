/*
 * Drives MainActivity's bottom navigation bar and its "more" popup under Robolectric against the
 * karaoke server. It checks that each tap or slider release reaches the server as an action, and
 * that the bar's titles follow the next status reply. tap and title look items up inside the
 * bottom_navigation view, and slide builds one popup row from the adapter. Each step then waits on
 * the server room's state or on MainActivity's static fields, so the assertions run only after the
 * request has landed.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends KaraokeTestBase {

    private void tap(int itemId) {
        activity.findViewById(R.id.bottom_navigation).findViewById(itemId).performClick();
    }

    private CharSequence title(int itemId) {
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu()
                .findItem(itemId).getTitle();
    }

    @Test
    public void bottomBarSendsCommandsAndFollowsTheNextStatus() {
        startMain();
        queue("1001", "1002");
        tap(R.id.action_play);
        // The server's play action sets playState to 1, but the app only learns this from the
        // status reply that poll triggers.
        waitFor(() -> room().playState == 1);
        poll();
        waitFor(() -> MainActivity.intPlayState == 1);
        assertEquals(app.getString(R.string.menu_bottom_play), title(R.id.action_play));

        // Only the server's pause action sets playState back to 0, so this second tap must send
        // pause now that the app has seen state 1.
        tap(R.id.action_play);
        waitFor(() -> room().playState == 0);
        tap(R.id.action_karaoke);
        waitFor(() -> room().karaokeState == 1);
        poll();
        waitFor(() -> MainActivity.intKaraokeState == 1);
        // The poll just above also picked up playState 0, which is why the play item now reads
        // menu_bottom_pause.
        assertEquals(app.getString(R.string.menu_bottom_pause), title(R.id.action_play));
        assertEquals(app.getString(R.string.menu_bottom_karaoke_off), title(R.id.action_karaoke));

        // next moves the queue head into history, so [1001, 1002] becomes [1002] with 1001 first
        // in history.
        tap(R.id.action_next);
        waitFor(() -> queuedIds().equals(List.of("1002")));
        assertEquals("1001", room().history.get(0).id);
        tap(R.id.action_replay);
        waitFor(() -> room().playState == 1);
        // Both play and replay set playState to 1, so the last recorded action is what shows the
        // replay command was sent.
        assertEquals("replay", server.actions.get(server.actions.size() - 1).get("action"));
    }

    /** Drags the slider of the popup's row to progress, or touches it without moving when null, and lets go. */
    private View slide(int position, Integer progress) {
        // Builds a fresh row each call, so the label it shows reflects what the adapter holds, not
        // a view the test changed earlier.
        View row = MainActivity.bottomMoreMenuCustomAdapter.getView(position, null, new FrameLayout(activity));
        SeekBar bar = row.findViewById(R.id.volume);
        if (progress != null) {
            bar.setProgress(progress);
        }
        // The release callback is fired directly because Robolectric has no real touch, and the
        // app sends the value only on release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return row;
    }

    @Test
    public void moreSlidersSendPitchAndVolumeOnRelease() {
        startMain();
        tap(R.id.action_more);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        View pitchRow = slide(0, 6);
        assertEquals("2", text(pitchRow, R.id.text_value));
        // The server reports pitch minus 11, so the 17 sent here comes back as 6, the same as the
        // slider progress, although the row shows 2.
        waitFor(() -> room().pitch == 17);

        View volumeRow = slide(1, 80);
        assertEquals("80", text(volumeRow, R.id.text_value));
        waitFor(() -> room().volume == 80);

        // The action count is kept so the wait can detect that a release without movement still
        // sends a request; volume stays 80.
        int sent = server.actions.size();
        assertEquals("80", text(slide(1, null), R.id.text_value));
        waitFor(() -> server.actions.size() > sent);
        assertEquals(80, room().volume);
    }
}
