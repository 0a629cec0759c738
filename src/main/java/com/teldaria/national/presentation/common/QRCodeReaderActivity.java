package com.teldaria.national.presentation.common;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.teldaria.national.BaseTimeoutActivity;
import com.teldaria.national.R;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

/**
 * Scans QR codes with the back camera; text that is a valid URL is opened with an ACTION_VIEW
 * intent and this screen closes.
 */
public class QRCodeReaderActivity extends BaseTimeoutActivity implements ActivityCompat.OnRequestPermissionsResultCallback, QRCodeReaderView.OnQRCodeReadListener {

    private ViewGroup rootView;
    private QRCodeReaderView qrCodeReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qr_code_reader_activity);

        rootView = (ViewGroup) findViewById(R.id.root_view);
        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qr_code_reader_view);

        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startCameraPreview();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader view may be absent until the preview is set up, so the camera calls are
        // guarded.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 0 is the request code used for the camera permission
        if (requestCode != 0) {
            return;
        }
        // Anything but a single grant, including an empty result from a cancelled request, closes
        // the screen.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraPreview();
        } else {
            finish();
        }
    }

    @Override
    public void onQRCodeRead(final String text, PointF[] points) {
        // Text that is not a valid URL, or a URL that no installed app opens, is ignored and
        // scanning goes on.
        if (URLUtil.isValidUrl(text)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                finish();
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(rootView, "Camera access is required to display the camera preview.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(QRCodeReaderActivity.this, new String[]{Manifest.permission.CAMERA}, 0);
                        }
                    })
                    .show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            Snackbar.make(rootView, "Permission is not available. Requesting camera permission.", Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private void startCameraPreview() {
        // Inflates the reader content into the root view and rebinds the field to the new reader,
        // so later resume and pause calls act on this one.
        ViewGroup contentLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.qr_code_reader_content, rootView, true);
        qrCodeReaderView = (QRCodeReaderView) contentLayout.findViewById(R.id.qr_code_reader_view);
        // Refocuses every 2000 ms.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.startCamera();
    }

}
