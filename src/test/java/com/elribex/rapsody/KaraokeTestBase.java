package com.elribex.rapsody;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.KaraokeServer;

/**
 * Starts the stand-in karaoke server on a free localhost port and points the app at it through
 * the stored server address, as a user would in Settings, for the computer "pc1".
 */
public abstract class KaraokeTestBase {
    protected Application app;
    protected KaraokeServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port. Tests read it back through server.port().
        server = new KaraokeServer(0, Path.of("stubs", "songs.tsv"));
        // Stored before any activity starts, so MainActivity reads this address when it is
        // created.
        store(R.string.saved_ip_address, "http://127.0.0.1:" + server.port());
        store(R.string.preference_client_computer_name, "pc1");
        // The app keeps its search and player state in statics, which outlive one test.
        MainActivity.intPlaylistStateID = 0;
        MainActivity.intPlayState = -1;
        MainActivity.intKaraokeState = -1;
        InputSetting.IsActive = false;
        // Both classes hold their own copy of the search state, so both are reset. Reflection
        // reaches the fields whatever their access.
        for (Class<?> owner : new Class<?>[]{MainActivity.class, Collection.class}) {
            setStatic(owner, "mSearchBy", "title_artist");
            setStatic(owner, "mSearchValue", "");
            setStatic(owner, "mSearchCountry", "0");
        }
    }

    @After
    public void stopServer() {
        if (controller != null) {
            // The activity is torn down first, so its polling ends before the server stops.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected void store(int key, String value) {
        MyFunction.writeSharedPreference(app, app.getString(key), value);
    }

    protected String stored(int key) {
        return MyFunction.readSharedPreferences(app, app.getString(key), "");
    }

    /** Starts MainActivity and waits for its first collection load. */
    protected MainActivity startMain() {
        // setup() runs create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> collectionRows() > 0);
        return activity;
    }

    protected int collectionRows() {
        return rows(activity, R.id.collection_recycler_view);
    }

    protected int rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // Returns zero before the list or its adapter exists, so waits can poll this early.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The view of a list's row, once the list has laid it out. */
    protected View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    protected KaraokeServer.Room room() {
        return server.room("pc1");
    }

    /** Queues songs on the server through the app's own add-song action. */
    protected void queue(String... ids) {
        for (String id : ids) {
            MyFunction.karaokeAction(app, app.getString(R.string.action_collection_add_song), id);
        }
        // Waits for the queue size to equal the number sent, which assumes the room started empty.
        waitFor(() -> room().queue.size() == ids.length);
    }

    protected List<String> queuedIds() {
        List<String> ids = new ArrayList<>();
        room().queue.forEach(song -> ids.add(song.id));
        return ids;
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    protected void waitFor(BooleanSupplier condition) {
        // After five seconds the assertion fails the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Requests run on other threads. Idling the main looper delivers their results, and
            // the short sleep lets them progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives a request that should not be sent the time to arrive. */
    protected void settle() {
        long end = System.currentTimeMillis() + 500;
        // Uses waitFor so the main looper keeps running through the half second.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Lets one status poll fall due. */
    protected void poll() {
        // Advances the main looper's clock by 500 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
