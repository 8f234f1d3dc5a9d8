/*
 * Tests how InputSetting applies a scanned code. scan opens the settings screen, taps scan, checks
 * that BarcodeCaptureActivity was launched, and feeds back a result whose Barcode displayValue is
 * the given text. Codes split on >> fill the address field and the stored preferences, and those
 * values later travel with app requests.
 */
package com.elribex.rapsody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elribex.rapsody.barcode.BarcodeCaptureActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InputSettingTest extends KaraokeTestBase {

    /** Taps scan and hands back what the camera would have read. */
    private InputSetting scan(int resultCode, String text) {
        InputSetting settings = Robolectric.buildActivity(InputSetting.class).setup().get();
        settings.findViewById(R.id.bt_scan_qr_code).performClick();
        Intent capture = shadowOf(settings).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Only displayValue is set, so InputSetting must read that field. The extra key matches
        // the one BarcodeCaptureActivity writes.
        Barcode barcode = new Barcode();
        barcode.displayValue = text;
        shadowOf(settings).receiveResult(capture, resultCode, new Intent().putExtra("Barcode", barcode));
        return settings;
    }

    private String address(InputSetting settings) {
        return ((EditText) settings.findViewById(R.id.et_ip_address)).getText().toString();
    }

    @Test
    public void fivePartCodeFillsTheAddressAndTheRequestsCarryTheRest() {
        String address = "http://127.0.0.1:" + server.port();
        // The five parts are, in order: address, login key, computer name, song server and guest
        // code. Each is checked below as a field, preference or request parameter.
        InputSetting settings = scan(CommonStatusCodes.SUCCESS, address + ">>key9>>pc7>>http://songs.lan>>guest3");

        assertEquals(address, address(settings));
        assertEquals("http://songs.lan", stored(R.string.preference_song_server_ip));
        MainActivity.URL = address;
        MyFunction.karaokeAction(settings, app.getString(R.string.action_play), "");
        // The stub records each action request's parameters as a map. The first map carries cn,
        // kode_tamu and login_key from the scanned code.
        waitFor(() -> !server.actions.isEmpty());
        Map<String, String> request = server.actions.get(0);
        assertEquals("pc7", request.get("cn"));
        assertEquals("guest3", request.get("kode_tamu"));
        assertEquals("key9", request.get("login_key"));
    }

    @Test
    public void codeWithEmptyLastPartsIsStoredAndAShortCodeStoresNothing() {
        // The two empty trailing parts are kept, so the code still has five parts and is accepted,
        // storing pc7.
        InputSetting settings = scan(CommonStatusCodes.SUCCESS, "http://karaoke.lan>>key9>>pc7>>>>");
        assertEquals("http://karaoke.lan", address(settings));
        assertEquals("pc7", stored(R.string.preference_client_computer_name));

        // A code with three parts is rejected. The address field shows the current URL, the
        // earlier key9 stays stored, and the error toast quotes the code.
        settings = scan(CommonStatusCodes.SUCCESS, "http://other.lan>>key5>>pc5");
        assertEquals(MainActivity.URL, address(settings));
        assertEquals("key9", stored(R.string.preference_login_key));
        assertEquals(String.format(app.getString(R.string.error_barcode_error_format), "http://other.lan>>key5>>pc5"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plainTextFillsTheAddressAloneAndAFailedScanToasts() {
        // A code without >> is taken as an address alone, and the login key stays empty.
        InputSetting settings = scan(CommonStatusCodes.SUCCESS, "http://karaoke.lan");
        assertEquals("http://karaoke.lan", address(settings));
        assertEquals("", stored(R.string.preference_login_key));

        // A result other than SUCCESS toasts the status code's name in the same error format.
        scan(CommonStatusCodes.ERROR, "");
        assertEquals(String.format(app.getString(R.string.error_barcode_error_format),
                CommonStatusCodes.getStatusCodeString(CommonStatusCodes.ERROR)), ShadowToast.getTextOfLatestToast());
    }
}
