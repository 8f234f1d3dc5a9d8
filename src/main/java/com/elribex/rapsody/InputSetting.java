package com.elribex.rapsody;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.elribex.rapsody.barcode.BarcodeCaptureActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Settings screen where the user types or scans the server address and returns it to the caller as
 * RESULT_OK.
 */
public class InputSetting extends AppCompatActivity {
    private static final int BARCODE_READER_REQUEST_CODE = 1;

    //boolean variable to test if activity is running or sleep
    public static boolean IsActive = false;

    //The EditText for user to enter the IP address of the client computer
    private EditText mIPAddress;

    //The launcher for starting BarcodeCaptureActivity
    ActivityResultLauncher<Intent> getBarcodeCaptureResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    //Callback method when BarcodeCaptureActivity is returned
                    if (result.getResultCode() == CommonStatusCodes.SUCCESS) {
                        if (result.getData() != null) {
                            Barcode barcode = result.getData().getParcelableExtra("Barcode");
                            //Displays the barcode result
                            String barcodeText = barcode.displayValue;

                            // A text holding ">>" must have at least five parts: the address, then
                            // login key, client computer name, song server IP and guest code, in
                            // that order; the last ones may be empty. With fewer parts nothing is
                            // written and the error is shown; any extra parts are ignored.
                            if (barcodeText.contains(">>")) {
                                String[] barcodeSplitText = barcodeText.split(">>", -1);
                                if (barcodeSplitText.length < 5) {
                                    MyFunction.myToast(getApplicationContext(), String.format(
                                            getString(R.string.error_barcode_error_format), barcodeText), Toast.LENGTH_LONG);
                                    return;
                                }
                                // Only the address is shown for editing; the other four values are
                                // stored in shared preferences right away and are not confirmed by
                                // the save button.
                                mIPAddress.setText(barcodeSplitText[0]);

                                //Write to the login key to shared preference
                                MyFunction.writeSharedPreference(getApplicationContext(),
                                        getResources().getString(R.string.preference_login_key),
                                        barcodeSplitText[1]);

                                //Write to the client computer name to shared preference
                                MyFunction.writeSharedPreference(getApplicationContext(),
                                        getResources().getString(R.string.preference_client_computer_name),
                                        barcodeSplitText[2]);

                                //Write to the song server IP to shared preference
                                MyFunction.writeSharedPreference(getApplicationContext(),
                                        getResources().getString(R.string.preference_song_server_ip),
                                        barcodeSplitText[3]);

                                //Write to guest code to shared preference
                                MyFunction.writeSharedPreference(getApplicationContext(),
                                        getResources().getString(R.string.preference_guest_code),
                                        barcodeSplitText[4]);
                            } else {
                                // A text without ">>" is taken whole as the address.
                                mIPAddress.setText(barcode.displayValue);
                            }

                        } else mIPAddress.setText("");
                    } else {
                        String formatString = getString(R.string.error_barcode_error_format);
                        String errorMessage = String.format(formatString, CommonStatusCodes.getStatusCodeString(result.getResultCode()));
                        MyFunction.myToast(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_setting);

        //Find the EditText mIPAddress
        mIPAddress = findViewById(R.id.et_ip_address);
        // Starts from the current server URL, so saving without edits returns it unchanged.
        mIPAddress.setText(MainActivity.URL);

        //Find the button bt_save_settings
        Button buttonSaveIPAddress = findViewById(R.id.bt_save_settings);
        buttonSaveIPAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Do not allow users to leave empty IP address
                if (!mIPAddress.getText().toString().equals("")) {
                    //Putting IP address in intent, sending back to the caller
                    Intent returnIntent = new Intent();
                    // The caller reads the result under this exact extra key.
                    returnIntent.putExtra(MainActivity.IP_ADDRESS, mIPAddress.getText().toString());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                    // Runs after finish so the closing slide animation replaces the default one.
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                } else {
                    MyFunction.myToast(InputSetting.this, getString(R.string.error_no_ip_entered), Toast.LENGTH_LONG);
                }


            }
        });

        //Find the button
        Button buttonScanQRCode = findViewById(R.id.bt_scan_qr_code);
        buttonScanQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
                getBarcodeCaptureResultLauncher.launch(intent);

                // Shows the slide-in animation for the scanner screen opening.
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same exit animation as a save, so leaving without saving looks the same.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        IsActive = false;
    }

    @Override
    //Handles a barcode result delivered with BARCODE_READER_REQUEST_CODE
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same parsing as the launcher callback, for a result delivered under request code 1;
        // results with any other code go to the superclass.
        if (requestCode == BARCODE_READER_REQUEST_CODE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    //Displays the barcode result
                    String barcodeText = barcode.displayValue;

                    // Needs five ">>"-separated parts, just like the launcher callback.
                    if (barcodeText.contains(">>")) {
                        String[] barcodeSplitText = barcodeText.split(">>", -1);
                        if (barcodeSplitText.length < 5) {
                            MyFunction.myToast(this, String.format(
                                    getString(R.string.error_barcode_error_format), barcodeText), Toast.LENGTH_LONG);
                            return;
                        }
                        mIPAddress.setText(barcodeSplitText[0]);

                        //Write to the login key to shared preference
                        MyFunction.writeSharedPreference(this,
                                getResources().getString(R.string.preference_login_key),
                                barcodeSplitText[1]);

                        //Write to the client computer name to shared preference
                        MyFunction.writeSharedPreference(this,
                                getResources().getString(R.string.preference_client_computer_name),
                                barcodeSplitText[2]);

                        //Write to the song server IP to shared preference
                        MyFunction.writeSharedPreference(this,
                                getResources().getString(R.string.preference_song_server_ip),
                                barcodeSplitText[3]);

                        //Write to guest code to shared preference
                        MyFunction.writeSharedPreference(this,
                                getResources().getString(R.string.preference_guest_code),
                                barcodeSplitText[4]);
                    } else {
                        mIPAddress.setText(barcode.displayValue);
                    }

                } else mIPAddress.setText("");
            } else {
                String formatString = getString(R.string.error_barcode_error_format);
                String errorMessage = String.format(formatString, CommonStatusCodes.getStatusCodeString(resultCode));
                MyFunction.myToast(this, errorMessage, Toast.LENGTH_LONG);
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
