/*
 * Robolectric tests of the song collection page against the local stub server. Each test starts
 * MainActivity, drives the toolbar SearchView, the search-mode menu items and the country flags,
 * and reads the adapter's rows back as song ids. Each search reloads the list from the server
 * asynchronously, so shownIds waits until the adapter holds the expected count before reading.
 * Expected ids and titles come from the stub's song file.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elribex.rapsody.adapter.CollectionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest extends KaraokeTestBase {

    /**
     * The search box is the toolbar search item's action view, so startMain must have inflated the
     * menu first.
     */
    private SearchView searchView() {
        return (SearchView) menuItem(R.id.menu_search).getActionView();
    }

    /**
     * Blocks until the row count equals count, then reads ids from the adapter's backing list
     * rather than the laid-out views, so rows off screen are included too.
     */
    private List<String> shownIds(int count) {
        waitFor(() -> collectionRows() == count);
        RecyclerView list = activity.findViewById(R.id.collection_recycler_view);
        List<String> ids = new ArrayList<>();
        ((CollectionAdapter) list.getAdapter()).getCollectionList().forEach(song -> ids.add(song.get("id")));
        return ids;
    }

    @Test
    public void searchModesSwitchHintCheckedItemAndResults() {
        startMain();
        assertEquals(List.of("1001", "1002", "1003", "1004", "1005"), shownIds(5));
        assertEquals("Evening Rain", text(row(activity, R.id.collection_recycler_view, 0), R.id.title));
        assertEquals("Sari Wulan", text(row(activity, R.id.collection_recycler_view, 0), R.id.artist));

        searchView().setQuery("rain", false);
        assertEquals(List.of("1001"), shownIds(1));

        // Singer mode changes the hint and the checked item. The query "sari" then matches artists
        // only, giving 1001 and 1003.
        activity.onOptionsItemSelected(menuItem(R.id.menu_search_singer));
        assertEquals(app.getString(R.string.menu_search_singer), searchView().getQueryHint());
        assertTrue(menuItem(R.id.menu_search_singer).isChecked());
        searchView().setQuery("sari", false);
        assertEquals(List.of("1001", "1003"), shownIds(2));

        // In title mode "sari" stays in the box but matches no title, so no rows are shown.
        activity.onOptionsItemSelected(menuItem(R.id.menu_search_title));
        assertEquals(app.getString(R.string.menu_search_title), searchView().getQueryHint());
        assertTrue(menuItem(R.id.menu_search_title).isChecked());
        shownIds(0);

        // In all mode the same query matches the artist again, bringing back the two rows.
        activity.onOptionsItemSelected(menuItem(R.id.menu_search_all));
        assertTrue(menuItem(R.id.menu_search_all).isChecked());
        assertEquals(List.of("1001", "1003"), shownIds(2));
    }

    @Test
    public void typedSearchStaysInTheBoxAfterARecreate() {
        startMain();
        searchView().setQuery("rain", false);
        assertEquals(List.of("1001"), shownIds(1));

        // recreate rebuilds the activity. The query must survive in the box and still filter the
        // reloaded list.
        activity = controller.recreate().get();
        assertEquals("rain", searchView().getQuery().toString());
        assertEquals(List.of("1001"), shownIds(1));
    }

    @Test
    public void typingOnThePlaylistPageReturnsToTheCollection() {
        startMain();
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(1);
        // Starting on page 1 checks that typing moves the pager back to page 0 and searches there.
        searchView().setQuery("pagi", false);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(List.of("1002"), shownIds(1));
    }

    @Test
    public void failedLoadToastsAndOpensSettings() {
        startMain();
        // Port 1 on localhost refuses connections, so the next search load fails. The app must
        // then toast the error and open InputSetting.
        MainActivity.URL = "http://127.0.0.1:1";
        searchView().setQuery("x", false);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(InputSetting.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.error_collection_retrieve), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flagTapHighlightsOnlyItAndSearchesItsCountry() {
        startMain();
        LinearLayout flags = activity.findViewById(R.id.layout_country);
        // The flag at index 2 filters by its country; in the stub data only song 1009 matches.
        flags.getChildAt(2).performClick();

        assertEquals(List.of("1009"), shownIds(1));
        // Every flag is checked, so the flag highlighted at start, index 0, must have lost its
        // highlight.
        for (int i = 0; i < flags.getChildCount(); i++) {
            int colour = ((ColorDrawable) flags.getChildAt(i).getBackground()).getColor();
            assertEquals(app.getColor(i == 2 ? R.color.colorSelectedFlagBackground : R.color.colorPrimary), colour);
        }
    }

    @Test
    public void searchTextWithAnAmpersandReachesTheServerWhole() {
        startMain();
        ((LinearLayout) activity.findViewById(R.id.layout_country)).getChildAt(1).performClick();
        // With flag 1 selected, "& shinta" must reach the server as one value. Sent unencoded, the
        // & would split the query string.
        searchView().setQuery("& shinta", false);
        assertEquals(List.of("1018"), shownIds(1));
    }

    @Test
    public void addButtonQueuesTheSongAndToastsItsTitle() {
        startMain();
        // Row 2 is song 1003. Its add icon queues the song on pc1 and toasts its title.
        row(activity, R.id.collection_recycler_view, 2).findViewById(R.id.img_add).performClick();

        waitFor(() -> queuedIds().equals(List.of("1003")));
        assertEquals("Lantern Over The Harbour " + app.getString(R.string.collection_added_message),
                ShadowToast.getTextOfLatestToast());
    }
}
