/*
 * Checks MainActivity's first screen after startMain. It also checks that an activity recreated
 * from saved state can be destroyed before it is shown.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends KaraokeTestBase {

    @Test
    public void opensWithFlagsBottomBarAndCollectionPage() {
        startMain();

        assertEquals(app.getString(R.string.collection_title), activity.getSupportActionBar().getTitle());
        LinearLayout flags = activity.findViewById(R.id.layout_country);
        // There are ten flags. Only the first starts highlighted, and the second has no background
        // at all.
        assertEquals(10, flags.getChildCount());
        assertEquals(app.getColor(R.color.colorSelectedFlagBackground),
                ((ColorDrawable) flags.getChildAt(0).getBackground()).getColor());
        assertEquals(null, flags.getChildAt(1).getBackground());
        Menu bottom = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals(5, bottom.size());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals(5, collectionRows());
        // URL comes from the saved address that KaraokeTestBase stored for the stub server.
        assertEquals("http://127.0.0.1:" + server.port(), MainActivity.URL);
    }

    @Test
    public void restoredActivityClosedBeforeItShowsClosesCleanly() {
        startMain();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The activity is created and then destroyed with no start or resume. The test passes if
        // teardown does not throw on the half-built state.
        Robolectric.buildActivity(MainActivity.class).create(saved).destroy();
    }
}
