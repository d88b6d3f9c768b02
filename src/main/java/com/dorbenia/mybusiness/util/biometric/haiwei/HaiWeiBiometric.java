/*
 * Runs a face-recognition check through the vendor face manager and reports the outcome through
 * ResultCallback. The constructor fetches the manager once. authenticate then builds a fresh
 * cancellation signal and a listener that maps library callbacks to BackState. Next,
 * doAuthenticate checks the manager, the hardware and the enrolled faces before it starts
 * recognition. Setup failures report ERROR at once; otherwise the result arrives later as SUCCESS
 * or ERROR.
 */
package com.dorbenia.mybusiness.util.biometric.haiwei;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import app.common.lib.util.LogHelper;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

/**
 * 人脸识别
 */

public class HaiWeiBiometric {
    /**
     * Outcome handed to ResultCallback; value gives each outcome a fixed number, 0 for ERROR and 1
     * for SUCCESS.
     */
    public static enum BackState{
        ERROR(0),
        SUCCESS(1);

        private BackState(int value){
            this.value = value;
        }

        public int value;
    }

    /**
     * 业务回调
     */
    public static interface ResultCallback {
        void onResult(final BackState  state, final String message);
    }

    private String tag = "huawei";
    Context context;
    /**
     * 为了取消验证信号
     */
    CancellationSignal cancellationSignal;
    /**
     * 人脸的一些管理操作，例如是否支持人脸设备，是否录入人脸等功能
     */
    FaceManager faceManager;

    public HaiWeiBiometric(Context context) {
        this.context = context;
        // Can yield null on devices without this face service; doAuthenticate checks for that and
        // reports ERROR instead of using it.
        faceManager = HwFaceManagerFactory.getFaceManager(context.getApplicationContext());
    }

    /**
     * Starts recognition only when the manager exists, face hardware is detected and at least one
     * face is enrolled. Every other case sends ERROR to resultCallback, if one is given, and
     * starts nothing.
     */
    private void doAuthenticate(CancellationSignal cs, FaceManager.AuthenticationCallback callback,ResultCallback resultCallback) {
        /*
         * 获取人脸管理对象
         */
        LogHelper.trackError(ContentValues.TAG,"Get FaceManager");
        if (faceManager == null) {
            LogHelper.trackError(tag,"The current version does not support face authentication");
            if(resultCallback != null){
                resultCallback.onResult(BackState.ERROR, "当前版本不支持人脸认证");
            }
            return;
        }
        LogHelper.trackError(tag,"Get FaceManager successfully");

        /*
         * 检查设备是否支持人脸识别
         */
        if (faceManager.isHardwareDetected()) {
            if (faceManager.hasEnrolledTemplates()) {
                faceManager.authenticate(null, cs, 0, callback, null);
            }
            else {
                // Toast.makeText needs a thread with a Looper, so this branch expects authenticate
                // to be called from such a thread, usually the main one.
                Toast.makeText(context,"无人脸录入",Toast.LENGTH_SHORT).show();
                if(resultCallback != null){
                    resultCallback.onResult(BackState.ERROR, "无人脸录入");
                }
            }
        } else {
            if(resultCallback != null){
                resultCallback.onResult(BackState.ERROR, "当前版本不支持人脸认证");
            }
        }

        LogHelper.trackError(tag,"Authentication is called successfully");
    }

    public void authenticate(final ResultCallback callback) {
        // On older SDKs no new signal is made, so the field keeps its previous value, which is
        // null before the first call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            /**
             * 创建{@link CancellationSignal}，取消验证信息
             */
            cancellationSignal = new CancellationSignal();
        }

        FaceManager.AuthenticationCallback authenticationCallback = new FaceManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
                LogHelper.trackError(tag,"Lowest level return onAuthenticationError" + errString);
                if(callback != null){
                    callback.onResult(BackState.ERROR, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationHelp(final int helpCode, final CharSequence helpString) {
                LogHelper.trackError(tag,"Lowest level return onAuthenticationHelp");
            }

            @Override
            public void onAuthenticationSucceeded(final FaceManager.AuthenticationResult result) {
                LogHelper.trackError(tag,"onAuthenticationSucceeded");
                if(callback != null){
                    callback.onResult(BackState.SUCCESS,"识别成功");
                }
            }

            // Failed matches and help hints are only logged and do not end the attempt, so the
            // caller hears nothing until an error or a success arrives.
            @Override
            public void onAuthenticationFailed() {
                LogHelper.trackError(tag,"Lowest level return onAuthenticationFailed");
            }
        };

        doAuthenticate(cancellationSignal, authenticationCallback,callback);
    }
}
