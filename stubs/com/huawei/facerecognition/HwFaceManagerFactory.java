/*
 * Stand-in for the Huawei face recognition SDK's factory (a device's SDK): gives the FaceManager
 * stand-in, which answers from the platform's BiometricManager.
 */
package com.huawei.facerecognition;

import android.content.Context;

public class HwFaceManagerFactory {
    public static FaceManager getFaceManager(Context context) {
        return new FaceManager(context);
    }
}
