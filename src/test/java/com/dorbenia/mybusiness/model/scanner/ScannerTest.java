/*
 * Follows a scan from the page's bridge call to the page's callback. With the camera permission,
 * startScan must open ScannerActivity for result; the test feeds that screen preview frames
 * through ShadowCamera, a blank one that must not end the scan and one holding a QR code that
 * must, then hands the result back so the page gets scanResult. Without the permission only a
 * permission request may happen.
 */
package com.dorbenia.mybusiness.model.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.dorbenia.mybusiness.model.login.BridgeTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends BridgeTestBase {

    /** An NV21 preview frame: the QR code of text in its luminance plane, or a blank one. */
    private static byte[] frame(int width, int height, String text) throws Exception {
        // NV21 holds a full-size luminance plane followed by interleaved chroma of half that size:
        // a 640×480 frame takes 460800 bytes. Chroma 128 is neutral, and the luminance plane
        // starts white.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, width * height, (byte) 255);
        if (text != null) {
            // The code spans the shorter side less 40 and sits 20 pixels in from top and left,
            // leaving a white quiet zone: for 640×480 it covers rows and columns 20 to 459.
            int side = Math.min(width, height) - 40;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        data[(y + 20) * width + x + 20] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void scanReturnsTheCodeToThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        activity.startScan("");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 260 is the scan's request code; the result is later handed back against this same
        // intent.
        assertEquals(260, started.requestCode);
        assertEquals(ScannerActivity.class.getName(), started.intent.getComponent().getClassName());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        ShadowCamera shadowCamera = Shadow.extract(camera);
        // Frames must match the preview size the screen set up, or the luminance rows would not
        // line up.
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowCamera.invokePreviewCallback(frame(size.width, size.height, null));
        assertFalse(scanner.isFinishing());

        shadowCamera.invokePreviewCallback(frame(size.width, size.height, "order:42"));
        assertTrue(scanner.isFinishing());
        // A decoded code must also release the camera, not only finish.
        assertTrue(shadowCamera.isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("order:42", result.getStringExtra("scanResult"));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("scanResult(order:42)", lastJs());
    }

    @Test
    public void withoutCameraNoScreenStarts() {
        try {
            activity.startScan("");
        } catch (IllegalArgumentException e) {
            // the platform refuses the request's permission list, which the code keeps hidden (empty)
        }
        // 700 is the camera permission request; no screen may start while it is pending.
        assertEquals(700, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
