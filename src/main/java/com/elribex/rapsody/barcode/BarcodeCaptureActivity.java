/*
 * The camera starts only when the CAMERA permission is granted and the preview surface is valid.
 * Both surfaceCreated and the permission result call _startCamera, and whichever event comes
 * second actually starts it. surfaceDestroyed stops the camera and onDestroy releases it. The
 * detector's processor ends the activity as soon as a detection holds a code.
 */
package com.elribex.rapsody.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elribex.rapsody.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import timber.log.Timber;

/**
 * Scans a QR code: the camera preview is fed to Play services' BarcodeDetector through
 * CameraSource, and the first barcode found goes back to the caller under the extra "Barcode"
 * with result code CommonStatusCodes.SUCCESS. A camera that can't be used ends with ERROR.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * This code is only passed to requestPermissions; the result handler reads grantResults
     * without comparing it.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private SurfaceView mPreview;
    private CameraSource mCameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        mPreview = findViewById(R.id.preview);

        // Limiting formats to QR_CODE keeps the detector from reporting other barcode types.
        BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE).build();
        detector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Called for each processed frame. Frames with nothing found are ignored, and when
                // several codes are seen only valueAt(0) is returned.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    Intent data = new Intent();
                    // Barcode is Parcelable, so the whole object travels in the result. The caller
                    // reads it back under this same key.
                    data.putExtra("Barcode", barcodes.valueAt(0));
                    setResult(CommonStatusCodes.SUCCESS, data);
                    finish();
                }
            }
        });
        mCameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).build();
        mPreview.getHolder().addCallback(this);

        // Without the permission the request is made and the camera waits. surfaceCreated may fire
        // first, but _startCamera skips until the grant arrives.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Both conditions are checked because two independent events call this method. An IOException
     * from start ends the activity with ERROR and no extra.
     */
    void _startCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && mPreview.getHolder().getSurface().isValid()) {
            try {
                mCameraSource.start(mPreview.getHolder());
            } catch (IOException e) {
                Timber.e("Camera can't start : %s", e.getMessage());
                setResult(CommonStatusCodes.ERROR);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which means an interrupted request, counts as a denial and closes
        // the scanner with ERROR.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            _startCamera();
        } else {
            setResult(CommonStatusCodes.ERROR);
            finish();
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        _startCamera();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Stopping without releasing keeps the CameraSource for a later start; release happens
        // only in onDestroy.
        mCameraSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraSource.release();
    }
}
