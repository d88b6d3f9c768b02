/*
 * Scans a QR code from the camera preview and returns its text to the caller as the scanResult
 * extra. The camera is opened in onResume and released in onPause, with this activity as the
 * preview callback. Each frame is decoded; a failure waits for the next frame, and the first
 * success releases the camera, sets RESULT_OK and finishes.
 */
package com.dorbenia.mybusiness.model.scanner;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import app.ui.base.BaseActivity;

import com.dorbenia.mybusiness.sas.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;

/**
 * 扫码：从相机预览帧中识别二维码，结果以 scanResult 返回
 */
public class ScannerActivity extends BaseActivity implements Camera.PreviewCallback {

    private SurfaceView previewView;
    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_scanner);
        previewView = findViewById(R.id.scanner_preview);
        // Limiting the reader to QR codes makes each frame's decode try only that one format.
        reader.setHints(Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                Collections.singletonList(BarcodeFormat.QR_CODE)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(previewView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before release so no further frames reach onPreviewFrame.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Covers the whole frame, with no cropping and no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // Resetting after every attempt, successful or not, clears the reader's state from the
            // last frame.
            reader.reset();
        }
        // Releasing here stops further frames once a result is in hand, before the activity
        // finishes.
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra("scanResult", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
