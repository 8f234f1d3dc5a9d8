/*
 * Tests the history popup. Songs played on pc1 appear as rows whose add icon queues them again,
 * and an empty history shows a text in place of the list.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends KaraokeTestBase {

    @Test
    public void popupListsPastSongsAndAddsOneBack() {
        startMain();
        // Queues 1003 and then sends next; the wait below confirms the stub recorded one played
        // song before the popup opens.
        queue("1003");
        MyFunction.karaokeAction(app, app.getString(R.string.action_next), "");
        waitFor(() -> room().history.size() == 1);

        activity.onOptionsItemSelected(menuItem(R.id.menu_history));
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The popup is built from the very intent the menu started, so it receives whatever that
        // intent carries.
        PopUpHistoryActivity popup = Robolectric.buildActivity(PopUpHistoryActivity.class, open).setup().get();
        // The window is sized to 90% of the display width, and the cast truncates. For example,
        // 1079 px gives 971.1, which becomes 971.
        assertEquals((int) (app.getResources().getDisplayMetrics().widthPixels * 0.9),
                popup.getWindow().getAttributes().width);
        View entry = row(popup, R.id.history_recycler_view, 0);
        assertEquals("Lantern Over The Harbour", text(entry, R.id.title));
        assertEquals("Sari Wulan", text(entry, R.id.artist));

        entry.findViewById(R.id.img_add).performClick();
        waitFor(() -> queuedIds().equals(List.of("1003")));
        assertEquals("Lantern Over The Harbour " + app.getString(R.string.collection_added_message),
                ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.close_image_view).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void emptyHistoryShowsTheNoHistoryText() {
        // No MainActivity runs in this test, so the static URL is pointed at the stub directly.
        // pc1 has played nothing yet.
        MainActivity.URL = "http://127.0.0.1:" + server.port();
        PopUpHistoryActivity popup = Robolectric.buildActivity(PopUpHistoryActivity.class).setup().get();
        View noHistory = popup.findViewById(R.id.no_history_text_view);
        waitFor(() -> noHistory.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, popup.findViewById(R.id.history_recycler_view).getVisibility());
    }
}
