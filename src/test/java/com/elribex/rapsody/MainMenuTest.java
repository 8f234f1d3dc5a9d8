/*
 * Tests the toolbar menu actions: saving settings, the shutdown prompt, and pressing back twice to
 * exit. Results reach MainActivity through receiveResult, and poll advances the main looper so the
 * periodic status request runs.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends KaraokeTestBase {

    @Test
    public void savedSettingIsStoredUsedAtOnceAndRestartsPolling() {
        startMain();
        String address = MainActivity.URL;
        // A refused port makes the next status poll fail with the status error toast, which shows
        // that polling is running.
        MainActivity.URL = "http://127.0.0.1:1";
        poll();
        waitFor(() -> app.getString(R.string.error_status_retrieve).equals(ShadowToast.getTextOfLatestToast()));

        activity.onOptionsItemSelected(menuItem(R.id.menu_setting));
        Intent open = shadowOf(activity).getNextStartedActivity();
        InputSetting settings = Robolectric.buildActivity(InputSetting.class, open).setup().get();
        EditText field = settings.findViewById(R.id.et_ip_address);
        // The field shows the address currently in use, the refused one, rather than the saved
        // stub address.
        assertEquals("http://127.0.0.1:1", field.getText().toString());
        field.setText("");
        settings.findViewById(R.id.bt_save_settings).performClick();
        assertEquals(app.getString(R.string.error_no_ip_entered), ShadowToast.getTextOfLatestToast());
        // An empty address is refused with a toast, and the screen stays open.
        assertFalse(settings.isFinishing());

        field.setText(address);
        settings.findViewById(R.id.bt_save_settings).performClick();
        assertTrue(settings.isFinishing());
        // Passes the settings result to MainActivity. It must store the address, adopt it as URL
        // and poll again.
        shadowOf(activity).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(address, stored(R.string.saved_ip_address));
        assertEquals(address, MainActivity.URL);
        // A new play state on the stub proves that polling now reaches the saved address.
        room().playState = 1;
        poll();
        waitFor(() -> MainActivity.intPlayState == 1);
    }

    @Test
    public void shutdownIsSentOnlyAfterYes() {
        startMain();
        activity.onOptionsItemSelected(menuItem(R.id.menu_shutdown));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.shutdown_prompt), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // settle waits half a second, so any request sent after No would show up in
        // server.actions.
        settle();
        assertTrue(server.actions.isEmpty());

        activity.onOptionsItemSelected(menuItem(R.id.menu_shutdown));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> room().shutdown);
        // Exactly one action reached the server, so the No answer sent nothing.
        assertEquals(1, server.actions.size());
    }

    @Test
    public void secondBackWithinFiveSecondsLeaves() {
        startMain();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.term_exit_app), ShadowToast.getTextOfLatestToast());
        // After five seconds the next back press counts as a first press again. Only the third
        // press, inside the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
