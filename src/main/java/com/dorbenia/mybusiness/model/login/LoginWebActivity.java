/*
 * Hosts the app's login page in a WebView and exposes itself to page script as the webViewApp
 * JavaScript interface. The page calls the @JavascriptInterface methods below and gets answers
 * through callJsFunction, which posts a javascript: URL back to the same WebView. loadHomePage
 * picks the start page from the resource version saved in SharedPreferences: the bundled asset
 * page, an unpacked resource folder under the files directory, or the server URL when
 * ServerConfig.authEnabled is set. Update checks ask a server for app and resource versions. After
 * the user confirms, a newer app leads to a DownloadManager download that DownloadCompleteReceiver
 * hands to the installer, and a newer resource runs ResourceDownloadTask, whose progress returns
 * through updateDownloadProgress before the zip is unpacked and the version saved. Biometric open
 * and close flows try startHaiWeiBiometric when BiometricSupport.isAvailable(), fall back to the
 * androidx BiometricPrompt, and report success to the page.
 */
package com.dorbenia.mybusiness.model.login;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import app.ui.base.BaseActivity;
import app.download.AppVersionUtils;
import app.download.DeviceIdentityManager;
import app.download.DeviceUtils;
import app.download.FileDownloader;
import app.common.lib.util.LogHelper;
import app.download.PermissionUtil;
import app.download.ServerConfig;
import app.download.StorageUtils;
import app.download.ThreadUtils;
import app.common.lib.util.biometric.BiometricSupport;
import app.biometric.BiometricLauncher;
import app.common.lib.util.statusbar.StatusBarUtils;
import app.store.DatabaseManager;
import app.store.model.UserModel;
import app.common.lib.util.text.StringUtils;
import app.common.lib.util.theme.ThemeUtils;

import com.dorbenia.mybusiness.model.scanner.ScannerActivity;
import com.dorbenia.mybusiness.model.thirdUrl.ThirdUrlWebActivity;
import com.dorbenia.mybusiness.sas.R;
import com.dorbenia.mybusiness.util.biometric.haiwei.HaiWeiBiometric;
import com.dorbenia.mybusiness.util.network.AsyncRequests;
import com.dorbenia.mybusiness.util.network.ClientCache;
import com.dorbenia.mybusiness.wxapi.pay.PayOrderStore;
import com.dorbenia.mybusiness.wxapi.pay.WxPayManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebActivity extends BaseActivity implements View.OnClickListener{

    private View loginPanel;
    private WebView webView;

    /**
     * SharedPreferences key holding the installed resource package version; getSavedResVersion
     * reads it, saveResVersion writes it and clearResVersion removes it.
     */
    private String resVersionKey = "resVersion";
    /**
     * Name of the SharedPreferences file used for the resource version; every read, write and
     * removal of resVersionKey goes through this same name, so they all see one value.
     */
    private String prefsName = "";

    /**
     * Defaults to false and is set only by settingAllowsBackForwardNavigationGestures; onKeyDown
     * reads it on every back press to choose between the page's history and moving the task to the
     * background.
     */
    private boolean allowBackNavigation;
    private ReloadReceiver reloadReceiver = null;
    private PayResultReceiver payResultReceiver = null;
    /**
     * Created on the first downloadApk call and registered once; later downloads only replace its
     * enqueue id, so it looks up the newest download when a completion broadcast arrives.
     */
    private DownloadCompleteReceiver downloadReceiver;// 应用升级文件下载广播
    /**
     * Created and initialised lazily by buyWXProductValidate; buyProductWX calls pay on it, so
     * buyWXProductValidate has to run first.
     */
    private WxPayManager wxPayManager;
    /**
     * The native input field from the layout; clearInput empties it on the UI thread.
     */
    private EditText inputField;

    /**
     * The prompt currently shown by startBiometricAuth, kept so cancelBiometricAuth can stop it;
     * set to null after a success that had a callback and by cancelBiometricAuth.
     */
    private BiometricPrompt biometricAuth;

    /**
     * Set together with loadingDialog by showLoadingDialog; updateDownloadProgress uses both
     * directly, so the dialog has to exist before any download progress is delivered.
     */
    private ProgressBar progressBar;
    private AlertDialog loadingDialog;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * everything posted here, including biometric callbacks through mainExecutor, runs on that
     * thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * 生物识别主线程 Executor，统一在主线程回调 UI 或继续执行后续逻辑
     */
    private Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };
    /**
     * Reset to zero each time startBiometricAuth builds a new prompt and counted up in its
     * callbacks.
     */
    private int authErrorCount = 0;

    /**
     * 通用的 BiometricPrompt 回调接口
     * 各种业务场景下的生物识别结果均通过此接口回调
     */
    private interface BioCallback {
        void onBioResult(BioState state, String message);
    }

    /**
     * 生物识别认证结果枚举
     */
    public enum BioState {
        ERROR(0),
        SUCCESS(1);

        /**
         * Numeric code for each state: 0 for ERROR, 1 for SUCCESS.
         */
        public int value;

        BioState(int value) {
            this.value = value;
        }
    }

    /**
     * Applies the WebView settings that both the local and the remote pages need: script, DOM
     * storage, an app cache in the cache directory, file access and mixed content. 67108864 bytes
     * is 64 × 1024 × 1024, so the cache is capped at 64 MiB.
     */
    private void configureWebSettings() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(67108864);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView load some insecure subresources on secure pages
            // instead of blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Failures of the reflective call below are only printed, so the JavaScript interface and
        // dark-mode setup after this block still run.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are switched on for this WebView only, and only from API
                    // 21, where the method exists.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
                }
                // The setter is found and invoked by reflection; a missing method raises
                // NoSuchMethodException, which the catch below prints before setup continues.
                Method localMethod = settings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                if (localMethod != null) {
                    localMethod.invoke(settings, true);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Exposes this activity to page script as window.webViewApp; from API 17 only methods
        // annotated @JavascriptInterface are callable from the page.
        this.webView.addJavascriptInterface(this, "webViewApp");
        // Force dark is set only where the WebView supports it. A saved theme of view-theme-sys is
        // first resolved to the current system theme; after that, view-theme-dark turns force dark
        // on and any other value turns it off.
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            String theme = ThemeUtils.getSavedTheme(this);
            if (theme.equals("view-theme-sys")) {
                theme = ThemeUtils.getCurrentTheme(this);
            }
            if (theme.equals("view-theme-dark")) {
                WebSettingsCompat.setForceDark(settings, WebSettings.FORCE_DARK_ON);
            } else {
                WebSettingsCompat.setForceDark(settings, WebSettings.FORCE_DARK_OFF);
            }
        }
    }

    /**
     * Installs a WebViewClient that keeps file: pages and pages under ServerConfig.serverUrl in
     * this WebView and sends every other URL to ThirdUrlWebActivity; the remaining overrides only
     * call the default behaviour.
     */
    private void setupWebViewClient() {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return super.shouldInterceptRequest(webView, url);
            }

            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error cancels the request instead of proceeding, so the page is
                // not loaded over that connection.
                sslErrorHandler.cancel();
            }

            @Override
            @TargetApi(23)
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    webView.loadUrl(webResourceRequest.toString());
                    return true;
                }
                // Reuses the String overload's rule: a URL it does not divert is loaded here with
                // loadUrl and true is returned, so the WebView's default navigation never runs on
                // this path.
                String url = webResourceRequest.getUrl().toString();
                if (shouldOverrideUrlLoading(webView, url)) {
                    return true;
                }
                webView.loadUrl(url);
                return true;
            }

            // Returns true once it has passed the URL to toThirdUrl. The test is a plain prefix
            // match: a URL starting with file: or with the exact text of ServerConfig.serverUrl
            // returns false and stays here, and any other URL opens ThirdUrlWebActivity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Android 7.0 以下直接走这里；外部网页不带 webViewApp 打开
                if (!url.startsWith("file:") && !url.startsWith(ServerConfig.serverUrl)) {
                    toThirdUrl(url);
                    return true;
                }
                return false;
            }
        });
    }


    private void onAuthSucceeded() {
    }

    private void resetAuthUi(){

    }

    /**
     * Shows a cancelable dialog and runs checkAppUpdate with showResult true, so the user sees an
     * outcome even when nothing is new; checkAppUpdate dismisses this dialog once the server
     * answers.
     */
    private void showCheckingUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alt_dialog);
        builder.setMessage("");
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        checkAppUpdate(dialog, true);
    }

    /**
     * Builds the non-cancelable dialog holding the horizontal progress bar that
     * updateDownloadProgress drives; downloadResources calls this before starting the download
     * thread, so both fields are set before any progress can arrive.
     */
    private void showLoadingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dg_progress, null, false);
        progressBar = contentView.findViewById(R.id.progress_bar_h);
        builder.setView(contentView);
        loadingDialog = builder.create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Close-side identity check, reached from openFaceOrFinger with anything other than "true". It
     * uses authenticateHaiWeiClose when BiometricSupport.isAvailable(), otherwise a
     * BiometricPrompt, and only a success tells the page closeFaceOrFingerEnd(true); a failure
     * just shows a toast and the page is not told.
     */
    private void verifyToCloseFaceOrFinger() {
        if (BiometricSupport.isAvailable()) {
            authenticateHaiWeiClose();
        } else {
            // Bridge methods run on the WebView's JavaScript thread, so the prompt is built on the
            // main handler's thread rather than on the thread that called this.
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    startBiometricAuth(new BioCallback() {
                        @Override
                        public void onBioResult(BioState state, String message) {
                            if(state == BioState.SUCCESS){
                                showToast(message);
                                notifyCloseFaceOrFingerEnd(true);
                            }else{
                                showToast(message);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Open-side twin of verifyToCloseFaceOrFinger, also reached from fingerAgain; it reports
     * openFaceOrFingerEnd(true) on success.
     */
    private void verifyToOpenFaceOrFinger() {
        if (BiometricSupport.isAvailable()) {
            authenticateHaiWeiOpen();
        } else {
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    startBiometricAuth(new BioCallback() {
                        @Override
                        public void onBioResult(BioState state, String message) {
                            if(state == BioState.SUCCESS){
                                showToast(message);
                                notifyOpenFaceOrFingerEnd(true);
                            }else{
                                showToast(message);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing when the open_update boolean resource is false. Otherwise it sends
     * client=android to apk_update_url through AsyncRequests.queryAppInfo on a new thread, then
     * returns to the main handler to dismiss the optional dialog and handle the answer. A
     * JSONException from a malformed answer shows the failure dialog only when showResult is true.
     */
    private void checkAppUpdate(final Dialog dialog, final boolean showResult) {
        if (!getResources().getBoolean(R.bool.open_update)) {
            return;
        }
        new DeviceIdentityManager(this);
        final String updateUrl = getString(R.string.apk_update_url);
        final List<BasicNameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("client", "android"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AsyncRequests.queryAppInfo(updateUrl, ClientCache.getInstance().getClient(0), params, new AsyncRequests.ResultHandler() {
                    @Override
                    public void onResult(final String response, final int code, final String message) {
                        // Posted back because handleUpdateResponse builds and shows dialogs, which
                        // have to be created on that handler's thread rather than on the request
                        // thread.
                        ThreadUtils.getMainHandler().post(new Runnable() {
                            public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        try {
                            LoginWebActivity.this.handleUpdateResponse(response, code, message, showResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (showResult) {
                                LoginWebActivity.this.buildUpdateResultDialog(false).show();
                            }
                        }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 使用 BiometricPrompt API 打开面部/指纹解锁流程。
     */
    private void startBiometricAuth(BioCallback callback) {
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        // Only strong biometrics are accepted; a device PIN, pattern or password is not offered as
        // an alternative.
        builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        builder.setTitle("");
        builder.setSubtitle("");
        BiometricPrompt.PromptInfo promptInfo = builder.build();

        authErrorCount = 0;

        // Callbacks arrive through mainExecutor and therefore on mainHandler's thread; the prompt
        // is stored in biometricAuth so cancelBiometricAuth can stop it.
        biometricAuth = new BiometricPrompt(this, mainExecutor, new BiometricPrompt.AuthenticationCallback() {
            // Called for each unrecognised attempt while the prompt stays open; the callback still
            // receives ERROR each time, so the open and close flows show a toast after every
            // failed try.
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                if (callback != null) {
                    // 认证失败（单次尝试失败，不中断流程）
                    callback.onBioResult(BioState.ERROR, "");
                }
                resetAuthUi();
                LogHelper.trackEvent("", "onAuthenticationFailed");
            }

            // Ends the prompt; the framework's errString becomes the message, which the open and
            // close flows show as a toast.
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                if (callback != null) {
                    // 认证出错（如达到最大次数、用户取消等）
                    callback.onBioResult(BioState.ERROR, errString.toString());
                }
                authErrorCount++;
                resetAuthUi();
                LogHelper.trackEvent("", "onAuthenticationError");
            }

            // The stored prompt is cleared only when a callback was given, after which
            // cancelBiometricAuth has nothing left to cancel.
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
                super.onAuthenticationSucceeded(authResult);
                if (callback != null) {
                    // 认证成功
                    callback.onBioResult(BioState.SUCCESS, "");
                    LoginWebActivity.this.biometricAuth = null;
                }
                authErrorCount++;
                onAuthSucceeded();
            }
        });
        biometricAuth.authenticate(promptInfo);
    }

    /**
     * Run on the main handler by ProgressUpdateRunnable and DownloadFailedRunnable.
     * STATE_DOWNLOADING moves the bar, and the float is truncated, so 42.7 shows as 42.
     * STATE_DOWNLOADED fills the bar, closes the loading dialog and starts unpacking that version.
     * Any other state, including STATE_FAILED, closes the dialog and shows the failure dialog,
     * whose positive button runs checkAppUpdate again.
     */
    final void updateDownloadProgress(String version, int stage, float progress){
        if (stage == FileDownloader.ProgressListener.STATE_DOWNLOADING) {
            progressBar.setProgress((int) progress);
        } else if (stage == FileDownloader.ProgressListener.STATE_DOWNLOADED) {
            progressBar.setProgress(100);
            loadingDialog.dismiss();
            installResourceInBackground(version);
        } else {
            progressBar.setProgress((int) progress);
            loadingDialog.dismiss();
            buildUpdateResultDialog(false).show();
        }
    }

    private void handleUpdateResponse(String response, int code, String message, boolean showResult) throws JSONException {
        LogHelper.trackEvent("checkUpdate", "request:" + response);
        // Only code -1 skips parsing; every other code parses the response as JSON, so a body that
        // is not JSON ends in the JSONException handled in checkAppUpdate.
        if (code == -1) {
            if (showResult) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alt_dialog);
                builder.setMessage("未检测到新版本");
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        } else {
            JSONObject json = new JSONObject(response);
            String appVersion = json.getString("appVersion");
            final String resVersion = json.getString("resVersion");
            final String appUrl = json.getString("appUrl");
            if (AppVersionUtils.compareVersions(appVersion, AppVersionUtils.getVersionName(this)) > 0) {
                // Posted even though this already runs on the main handler, so the dialog is shown
                // after the current message has finished.
                ThreadUtils.getMainHandler().post(new Runnable() {
                    public void run() {
                        LoginWebActivity.this.showUpgradeDialog(appUrl, null);
                    }
                });
            } else {
                String savedVersion = getSavedResVersion();
                if (savedVersion == null) {
                    //没有使用过资源包，设置为app的版本号
                    savedVersion = AppVersionUtils.getVersionName(this) + ".1";
                }
                if (AppVersionUtils.compareVersions(resVersion, savedVersion) > 0) {
                    // resURL is read only when a resource update is due, so an answer without it
                    // still works when no resource update is offered.
                    final String resUrl = json.getString("resURL");
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        public void run() {
                            LoginWebActivity.this.showResourceUpdateDialog(resUrl, resVersion);
                        }
                    });
                } else if (showResult) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alt_dialog);
                    builder.setMessage("已是最新版本");
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * A non-cancelable prompt; only the positive button starts downloadApk with the given URL.
     */
    private void showUpgradeDialog(final String apkUrl, JSONArray jSONArray) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alt_dialog);
        builder.setMessage("检查到新版本，是否升级");
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                LoginWebActivity.this.downloadApk(apkUrl);
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The boolean goes through String.valueOf in callJsFunction, so the page receives the quoted
     * string "true" and not a JavaScript boolean.
     */
    private void notifyCloseFaceOrFingerEnd(boolean result) {
        callJsFunction("closeFaceOrFingerEnd", result);
    }

    /**
     * Returns the dialog unshown and non-cancelable. On success its single button reloads through
     * loadHomePage, which then picks up the newly saved resource version. On failure the positive
     * button runs checkAppUpdate(null, false), which shows nothing more unless an update is found.
     */
    private AlertDialog buildUpdateResultDialog(boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alt_dialog);
        builder.setMessage(!success ? "" : "更新成功,重新加载页面");
        AlertDialog dialog;
        if (success) {
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    LoginWebActivity.this.loadHomePage();
                }
            });
            dialog = builder.create();
        } else {
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    LoginWebActivity.this.checkAppUpdate(null, false);
                }
            });
            dialog = builder.create();
        }
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Queues the APK with the system DownloadManager into the app's external Downloads files
     * directory and records the enqueue id so that DownloadCompleteReceiver can find the finished
     * file and open the installer.
     */
    private void downloadApk(String url) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        request.setTitle("");
        request.setMimeType("application/vnd.android.package-archive");
        // Any file already at the computed path is deleted before the new download is queued.
        File downloadFile = getDownloadFile("app", "");
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        LogHelper.trackEvent("getFilePath", "app store path " + downloadFile.getAbsolutePath());
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "");
        long enqueue = downloadManager.enqueue(request);
        // onReceive acts only on DOWNLOAD_COMPLETE; the other two actions are registered but reach
        // no branch there.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        intentFilter.addAction("android.intent.action.VIEW_DOWNLOADS");
        if (this.downloadReceiver == null) {
            this.downloadReceiver = new DownloadCompleteReceiver(downloadFile, enqueue);
            registerReceiver(this.downloadReceiver, intentFilter);
            return;
        }
        this.downloadReceiver.setEnqueueId(enqueue);
    }

    /**
     * Shows the loading dialog first, then runs ResourceDownloadTask on a new thread; the task
     * reports back through updateDownloadProgress on the main handler.
     */
    private void downloadResources(String url, String version) {
        showLoadingDialog();
        new Thread(new ResourceDownloadTask(this, version, url)).start();
    }

    private boolean isSandboxMode() {
        String resVersion = getSavedResVersion();
        if (resVersion.contains(AppVersionUtils.getVersionName(this))) {
            return true;
        }
        return false;
    }

    /**
     * Returns fileName inside the external Downloads files directory when external storage is
     * available, and inside the cache directory otherwise.
     */
    private File getDownloadFile(String str, String fileName) {
        if (StorageUtils.isExternalStorageAvailable()) {
            return new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        }
        return new File(getCacheDir(), fileName);
    }

    /**
     * From API 23, a missing WRITE_EXTERNAL_STORAGE permission triggers a request with code 101
     * and a wxDealPerMiss call to the page, and the method stops there. Otherwise the page gets
     * wxHasHisBuy with the stored order when PayOrderStore has one, or wxPayRead when it does not.
     */
    private void checkWxPurchaseHistory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, 101);
                    callJsFunction("wxDealPerMiss", "");
                    return;
                }
            }
        }
        String history = PayOrderStore.getHistoryOrder(this);
        if (StringUtils.isNotEmpty(history)) {
            callJsFunction("wxHasHisBuy", history);
        } else {
            callJsFunction("wxPayRead", "");
        }
    }

    /**
     * Passes the scanResult extra returned by ScannerActivity to the page's scanResult function;
     * an empty result is dropped.
     */
    private void handleScanResult(Intent intent) {
        String scanResult = intent.getStringExtra("scanResult");
        if (StringUtils.isEmpty(scanResult)) {
            return;
        }
        callJsFunction("scanResult", scanResult);
    }

    /**
     * Opens the URI with ACTION_VIEW, so a tel: URI brings up the dialer with the number filled in
     * instead of placing the call.
     */
    private void dialPhone(String phoneUri) {
        //调用系统打电话
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);//调用电话界面
        intent.setData(Uri.parse(phoneUri +""));
        startActivity(intent);
    }

    private void notifyOpenFaceOrFingerEnd(boolean result) {
        callJsFunction("openFaceOrFingerEnd", result);
    }

    private void applyThemeMode(String theme) {
        ThemeUtils.saveTheme(this, theme);
    }

    /**
     * A non-cancelable prompt; confirming starts downloadResources with the offered URL and
     * version.
     */
    private void showResourceUpdateDialog(final String resUrl, final String resVersion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alt_dialog);
        builder.setMessage("检查到新资源，是否升级");
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                LoginWebActivity.this.downloadResources(resUrl, resVersion);
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    final String getResZipPath(String version) {
        String path = getFilesDir().getAbsolutePath() + File.separator + version + File.separator + version + ".zip";
        LogHelper.trackEvent("getFilePath", path);
        return path;
    }

    /**
     * Returns true or throws; the IOException from unzipFile is what installResourceInBackground
     * treats as a failed install.
     */
    private boolean extractResourceZip(String zipPath, String folderPath) throws IOException {
        unzipFile(zipPath, folderPath);
        return true;
    }

    /**
     * The folder <files>/<version>; unzipFile extracts into it and loadHomePage loads
     * dist/index.html from inside it.
     */
    private String getResFolderPath(String version) {
        String path = getFilesDir().getAbsolutePath() + File.separator + version;
        LogHelper.trackEvent("getFilePath", path);
        return path;
    }

    /**
     * Returns null when no resource version has been saved; handleUpdateResponse and loadHomePage
     * treat null as no resource package in use.
     */
    private String getSavedResVersion() {
        return getSharedPreferences(this.prefsName, MODE_PRIVATE).getString(this.resVersionKey, null);
    }

    /**
     * Expects "<minimum version code>@@@@<apk URL>" and shows the upgrade dialog when the
     * installed version code is below the minimum: 120@@@@<url> prompts on version code 118 but
     * not on 120. Input without the separator or with an empty part is ignored, and a first part
     * that is not a number throws NumberFormatException out of the bridge call.
     */
    private void checkAppVersionInfo(String appInfo) {
        if (!StringUtils.isEmpty(appInfo) && appInfo.contains("@@@@")) {
            String[] parts = appInfo.split("@@@@");
            if (parts.length >= 2 && !StringUtils.isEmpty(parts[0]) && !StringUtils.isEmpty(parts[1])) {
                final int minVersion = Integer.parseInt(parts[0]);
                final String apkUrl = parts[1];
                if (AppVersionUtils.getVersionCode(this) < minVersion) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        public void run() {
                            LoginWebActivity.this.showUpgradeDialog(apkUrl, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * commit() writes synchronously, so the version is stored before installResourceInBackground
     * posts the success dialog and before its reload button reads the version back.
     */
    private void saveResVersion(String version) {
        SharedPreferences.Editor edit = getSharedPreferences(this.prefsName, MODE_PRIVATE).edit();
        edit.putString(this.resVersionKey, version);
        edit.commit();
    }

    /**
     * Unpacks on a new thread. The version is saved only after extraction succeeds, so a failed
     * unzip keeps the previously saved version and shows the failure dialog.
     */
    private void installResourceInBackground(final String version) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoginWebActivity.this.extractResourceZip(LoginWebActivity.this.getResZipPath(version),LoginWebActivity.this.getResFolderPath(version));
                    LoginWebActivity.this.saveResVersion(version);
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        public void run() {
                            LoginWebActivity.this.buildUpdateResultDialog(true).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        public void run() {
                            LoginWebActivity.this.buildUpdateResultDialog(false).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Tries startHaiWeiBiometric first. BackState.ERROR falls back to the BiometricPrompt flow on
     * the main handler, and any other result counts as success: its message is shown and
     * closeFaceOrFingerEnd(true) is sent.
     */
    private void authenticateHaiWeiClose() {
        startHaiWeiBiometric(new HaiWeiBiometric.ResultCallback() {
            @Override
            public void onResult(HaiWeiBiometric.BackState result, String message) {
                if (result == HaiWeiBiometric.BackState.ERROR) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            startBiometricAuth(new BioCallback() {
                               @Override
                               public void onBioResult(BioState state, String message) {
                                   if(state == BioState.SUCCESS){
                                       showToast(message);
                                       notifyCloseFaceOrFingerEnd(true);
                                   }else{
                                       showToast(message);
                                   }
                               }
                           });
                        }
                    });

                } else {
                    showToast(message);
                    notifyCloseFaceOrFingerEnd(true);
                }
            }
        });

    }

    /**
     * Shared by getDeviceInfo and getUserAndDeviceInfo; holds the fixed deviceType android,
     * Build.MODEL, Build.VERSION.RELEASE and the id from DeviceIdentityManager.resolveDeviceId.
     */
    private JSONObject buildDeviceInfo() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceType", "android");
        json.put("deviceName", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("deviceId", DeviceIdentityManager.resolveDeviceId(this));
        return json;
    }

    /**
     * Registers the reload and pay receivers that onDestroy unregisters, then has DatabaseManager
     * initialised before the bridge's user calls read or write users.
     */
    private void registerReceivers() {
        this.reloadReceiver = new ReloadReceiver();
        IntentFilter intentFilter = new IntentFilter("reload_board_cast");
        registerReceiver(this.reloadReceiver, intentFilter);

        this.payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter2 = new IntentFilter("pay_board_cast_name");
        registerReceiver(this.payResultReceiver, intentFilter2);

        DatabaseManager.initIfNeeded(getApplication());
    }

    private void loadHomePage() {
        String versionDir;
        String resVersion = getSavedResVersion();
        if (resVersion != null) {
            versionDir = "app";
            if (isSandboxMode()) {
                versionDir = "sandbox";
            } else {
                clearResVersion();
            }
        } else {
            versionDir = "app";
        }

        if(ServerConfig.authEnabled){
            versionDir="network";
        }

        if ("app".equals(versionDir)) {
            webView.loadUrl(ServerConfig.assetIndexUrl);
        } else if ("sandbox".equals(versionDir)) {
            String url = " file://"+getResFolderPath(resVersion)+"/dist/index.html";
            LogHelper.trackEvent("_loadRes", "sandbox " + url);
            webView.loadUrl(url);
        } else {
            webView.loadUrl(ServerConfig.serverUrl);
        }
        // setWebContentsDebuggingEnabled is static, so remote debugging is turned off for every
        // WebView in the process each time a start page is loaded.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    /**
     * Open-side twin of authenticateHaiWeiClose: BackState.ERROR falls back to BiometricPrompt,
     * and any other result sends openFaceOrFingerEnd(true).
     */
    private void authenticateHaiWeiOpen() {
        startHaiWeiBiometric(new HaiWeiBiometric.ResultCallback() {
            @Override
            public void onResult(HaiWeiBiometric.BackState result, String message) {
                if (result == HaiWeiBiometric.BackState.ERROR) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                          startBiometricAuth(new BioCallback() {
                              @Override
                              public void onBioResult(BioState state, String message) {
                                  if(state == BioState.SUCCESS){
                                      showToast(message);
                                      notifyOpenFaceOrFingerEnd(true);
                                  }else{
                                      showToast(message);
                                  }
                              }
                          });
                        }
                    });

                } else {
                    showToast(message);
                    notifyOpenFaceOrFingerEnd(true);
                }
            }
        });
    }

    /**
     * Posted to the WebView's thread; clearing history first stops the back key and page history
     * from returning to pages shown before the reload.
     */
    private void reloadPage() {
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
                loadHomePage();
            }
        });
    }

    /**
     * Cancels the prompt if one is open and forgets it; with no prompt stored it only leaves the
     * field null.
     */
    private void cancelBiometricAuth() {
        if (biometricAuth != null) {
            biometricAuth.cancelAuthentication();
        }
        biometricAuth = null;
    }

    public void startHaiWeiBiometric(HaiWeiBiometric.ResultCallback callback) {
        BiometricLauncher.authenticate(this, callback);
    }

    /**
     * Removes the key only when it is present, so no write happens otherwise; afterwards
     * getSavedResVersion returns null.
     */
    private void clearResVersion() {
        SharedPreferences sharedPreferences = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        if (sharedPreferences.contains(this.resVersionKey)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(this.resVersionKey);
            edit.commit();
        }
    }



    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Calls a global page function with one string argument. The argument goes through
     * String.valueOf and JSONObject.quote, so true becomes "true", null becomes "null", and
     * callJsFunction("scanResult", "a\"b") runs javascript:scanResult("a\"b"). The function name
     * is inserted as given. Posted to the WebView because loadUrl has to run on its thread and
     * bridge methods call this from the JavaScript thread.
     */
    public void callJsFunction(final String function, final Object argument) {
        this.webView.post(new Runnable() {
            public void run() {
                LogHelper.trackEvent("", function);
                // 参数以转义后的 JS 字符串传入，避免注入脚本
                LoginWebActivity.this.webView.loadUrl("javascript:" + function + "(" + JSONObject.quote(String.valueOf(argument)) + ")");
            }
        });
    }

    public void unzipFile(String zipPath, String folderPath) throws IOException {
        String rootPath = new File(folderPath).getCanonicalPath() + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipPath));
        while (true) {
            ZipEntry nextEntry = zipInputStream.getNextEntry();
            if (nextEntry != null) {
                String name = nextEntry.getName();
                // 跳过会解压到目标目录之外的条目
                if (!new File(folderPath + File.separator + name).getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    // Zip directory names end in a slash, which is removed before mkdirs, so dist/
                    // becomes dist.
                    name = name.substring(0, name.length() - 1);
                    new File(folderPath + File.separator + name).mkdirs();
                } else {
                    File file = new File(folderPath + File.separator + name);
                    if (!file.exists()) {
                        // Parent folders are created here because an entry's directory entry may
                        // be absent from the zip or may come after the file.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = zipInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                }
            } else {
                zipInputStream.close();
                return;
            }
        }
    }

    /**
     * Runs on the JavaScript bridge thread; checkAppVersionInfo posts any upgrade dialog to the
     * main handler.
     */
    @JavascriptInterface
    public void appInfo(String appInfo) {
        checkAppVersionInfo(appInfo);
    }

    /**
     * buyProductWX saves an order id before paying, and this call and the two validate-success
     * calls remove it; the string argument is ignored.
     */
    @JavascriptInterface
    public void authValidateSuccess(String str) {
        PayOrderStore.clearOrder(this);
    }

    /**
     * Sends whatever PayOrderStore holds as the history order to the page's getHisBuyWXRecord.
     */
    @JavascriptInterface
    public void autoGetHisBuyRecord(String str) {
        callJsFunction("getHisBuyWXRecord", PayOrderStore.getHistoryOrder(this));
    }

    /**
     * Moves the whole task to the background instead of finishing the activity, so the loaded page
     * stays as it is.
     */
    @JavascriptInterface
    public void backHistory(String str) {
        moveTaskToBack(true);
    }

    /**
     * Removes the stored order before confirming with wxHisDealOrderSuccess.
     */
    @JavascriptInterface
    public void buyHisValidateSuccess(String str) {
        PayOrderStore.clearOrder(this);
        callJsFunction("wxHisDealOrderSuccess", "success");
    }

    /**
     * The order id is saved before pay is called, so it is on record for checkWxPurchaseHistory
     * even if no result follows. A JSONException or a null order is ignored without telling the
     * page. Needs wxPayManager from an earlier buyWXProductValidate.
     */
    @JavascriptInterface
    public void buyProductWX(String orderJson) {
        try {
            WxPayManager.WxOrderInfo order = PayOrderStore.parseOrder(orderJson);
            if (order != null) {
                PayOrderStore.saveOrder(this, order.getOrderId());
                this.wxPayManager.pay(order);
            }
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void buyProductZHB(String str) {
    }

    @JavascriptInterface
    public void buyValidateSuccess(String str) {
        // Removes the stored order before confirming with wxDealOrderSuccess.
        PayOrderStore.clearOrder(this);
        callJsFunction("wxDealOrderSuccess", "success");
    }

    /**
     * Creates and initialises wxPayManager once per activity, then checks for an order left from
     * an earlier purchase.
     */
    @JavascriptInterface
    public void buyWXProductValidate(String str) {
        if (this.wxPayManager == null) {
            this.wxPayManager = new WxPayManager();
            this.wxPayManager.init(this);
        }
        checkWxPurchaseHistory();
    }

    /**
     * Runs 50 ms later on the main handler. Color.parseColor accepts forms such as #RRGGBB or
     * #AARRGGBB and throws IllegalArgumentException for unknown text; that throw happens inside
     * the posted runnable and not in this bridge call.
     */
    @JavascriptInterface
    public void changeBgColor(final String bgColor) {
        ThreadUtils.getMainHandler().postDelayed(
                new Runnable() {
                    public void run() {
                        loginPanel.setBackgroundColor(Color.parseColor(bgColor));
                    }
                }, 50);
    }

    /**
     * Bridge calls arrive off the UI thread, so the dialog is built through
     * ThreadUtils.runOnUiThread.
     */
    @JavascriptInterface
    public void checkResUpdate(String str) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                showCheckingUpdateDialog();
            }
        });
    }

    @JavascriptInterface
    public void clearInput(String str) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                LogHelper.trackEvent("clearInput", "....");
                inputField.setText("");
            }
        });
    }

    /**
     * Saves a UserModel holding only the name and no password for that user.
     */
    @JavascriptInterface
    public void clearUserPwd(final String name) {
        ThreadUtils.getMainHandler().post(new Runnable() {
            public void run() {
                UserModel userModel = new UserModel();
                userModel.setName(name);
                DatabaseManager.saveUser(userModel);
            }
        });
    }

    @JavascriptInterface
    public void callPhone(String phoneUri) {
        dialPhone(phoneUri);
    }

    /**
     * Posted so the prompt is cancelled on the same thread that created it and runs its callbacks.
     */
    @JavascriptInterface
    public void closeBiometric(String str) {
        ThreadUtils.getMainHandler().post(new Runnable() {
            public void run() {
                cancelBiometricAuth();
            }
        });
    }

    @JavascriptInterface
    public void dealAppLogin(String str) {
    }

    /**
     * killBackgroundProcesses is followed by System.exit(0), which ends this process outright
     * whatever the first call did.
     */
    @JavascriptInterface
    public void exitApp(String str) {
        ThreadUtils.getMainHandler().post(new Runnable() {
            public void run() {
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
                System.exit(0);
            }
        });
    }

    @JavascriptInterface
    public void exitVue(String str) {
        // Reloads the start page and clears the WebView's history.
        reloadPage();
    }

    @JavascriptInterface
    public void fingerAgain(String str) {
        // Runs the open-side check again, for example after an earlier attempt failed.
        verifyToOpenFaceOrFinger();
    }

    /**
     * The page names its own callback, and the resolved current theme is passed to that function.
     */
    @JavascriptInterface
    public void getCurAppTheme(String callback) {
        callJsFunction(callback, ThemeUtils.getCurrentTheme(this));
    }

    /**
     * Falls back to the empty object {} when building fails, so getDeviceInfoJson receives JSON
     * text in both cases.
     */
    @JavascriptInterface
    public void getDeviceInfo(String str) {
        String info;
        try {
            info = buildDeviceInfo().toString();
        } catch (JSONException e) {
            e.printStackTrace();
            info = new JSONObject().toString();
        }
        callJsFunction("getDeviceInfoJson", info);
    }

    /**
     * Runs on the bridge thread. It sends the stored password for name to getPwdFromApp, or an
     * empty string when the user is unknown or has no password.
     */
    @JavascriptInterface
    public void getPwd(String name) {
        UserModel queryUser = DatabaseManager.queryUser(name);
        String pwd = "";
        if (queryUser != null) {
            LogHelper.trackEvent("", name + " : pwd found");
            if (queryUser.getPwd() != null) {
                pwd = queryUser.getPwd();
            }
        } else {
            LogHelper.trackEvent("", name + " :  pwd is Empty ");
        }
        callJsFunction("getPwdFromApp", pwd);
    }

    @JavascriptInterface
    public void getStateBarHeight(String str) {
        StatusBarUtils.getStatusBarHeight(this);
    }

    /**
     * Adds userName and the stored password to the device JSON only when the user exists; for an
     * unknown name the page gets the plain device info, and a JSONException gives {}.
     */
    @JavascriptInterface
    public void getUserAndDeviceInfo(String name) {
        String info;
        try {
            JSONObject deviceInfo = buildDeviceInfo();
            UserModel queryUser = DatabaseManager.queryUser(name);
            if (queryUser != null) {
                deviceInfo.put("userName",name);
                deviceInfo.put("",queryUser.getPwd());
            }
            info = deviceInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            info = new JSONObject().toString();
        }
        callJsFunction("getUserAndDeviceInfoJson", info);
    }

    /**
     * Saves view-theme-sys so the theme follows the system from now on, and answers with the theme
     * that setting resolves to now.
     */
    @JavascriptInterface
    public void h5ThemeFlowSys(String callback) {
        applyThemeMode("view-theme-sys");
        callJsFunction(callback, ThemeUtils.getCurrentTheme(this));
    }

    @JavascriptInterface
    public void hideKeyBoard(String str) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                LogHelper.trackEvent("hideKeyBoard", "....");
            }
        });
    }

    /**
     * Only logs both arguments.
     */
    @JavascriptInterface
    public void jsMethod(String str, String str2) {
        LogHelper.trackEvent("jsMethod", str);
        LogHelper.trackEvent("jsMethod", str2);
    }

    @JavascriptInterface
    public void openFaceOrFinger(String open) {
        // Boolean.parseBoolean is true only for "true" in any letter case; anything else,
        // including null, runs the close flow.
        if (Boolean.parseBoolean(open)) {
            verifyToOpenFaceOrFinger();
        } else {
            verifyToCloseFaceOrFinger();
        }
    }

    @JavascriptInterface
    public void reLogin(String str) {
        // reloadPage posts to the WebView itself, so this outer post only delays the reload by one
        // more message.
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                reloadPage();
            }
        });
    }


    /**
     * Runs on the bridge thread and stores name and password together; getPwd and
     * getUserAndDeviceInfo read them back through DatabaseManager.queryUser.
     */
    @JavascriptInterface
    public void saveUser(String name, String pwd) {
        UserModel userModel = new UserModel();
        userModel.setName(name);
        userModel.setPwd(pwd);
        DatabaseManager.saveUser(userModel);
    }

    /**
     * 设置返回键是否交给网页回退历史页
     */
    @JavascriptInterface
    public void settingAllowsBackForwardNavigationGestures(String allow) {
        // Any value other than "true" in some letter case turns page back navigation off.
        this.allowBackNavigation = Boolean.parseBoolean(allow);
    }

    @JavascriptInterface
    public void shareApp(String str) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        // DeviceUtils.isPad selects the tablet download URL resource, otherwise the phone one.
        String text = DeviceUtils.isPad(this) ? "生意365下载地址：" + getResources().getString(R.string.apk_download_url_pad) : "生意365下载地址：" + getResources().getString(R.string.apk_download_url);
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "生意365下载地址"));
    }

    @JavascriptInterface
    public void sharePic(String image) {
        // When storage permission is denied the method asks for permission and returns, so the
        // page has to call it again after the user grants it.
        if (PermissionUtil.anyPermissionDenied(LoginWebActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            ActivityCompat.requestPermissions(LoginWebActivity.this, new String[]{}, 700);
            return;
        }
        String absolutePath = StorageUtils.isExternalStorageAvailable() ? getExternalFilesDir(null).getAbsolutePath() + File.separator : getFilesDir().getAbsolutePath() + File.separator;
        LogHelper.trackEvent("filePath", absolutePath + "   " + image);
        // The millisecond timestamp gives each shared picture its own share_<millis>.jpeg name in
        // the chosen directory.
        String fileName = "share_" + System.currentTimeMillis() + ".jpeg";
        StorageUtils.saveToFile(absolutePath, fileName, image);
        String filePath = absolutePath + fileName;
        Intent createChooser;
        // From API 24 the file is shared through a FileProvider content URI with a read grant,
        // because file: URIs handed to other apps throw FileUriExposedException there; older
        // versions share the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(LoginWebActivity.this, "com.dorbenia.mybusiness.sas.fileProvider", new File(filePath));
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", uri);
            createChooser = Intent.createChooser(intent, "");
        } else {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(filePath)));
            createChooser = Intent.createChooser(intent, "");
        }
        startActivity(createChooser);
    }

    /**
     * Runs 50 ms later on the main handler; the shared text is also used as the chooser's title.
     */
    @JavascriptInterface
    public void shareText(final String text) {
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                DeviceUtils.isPad(LoginWebActivity.this);
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.setType("text/plain");
                LoginWebActivity.this.startActivity(Intent.createChooser(intent, text));
            }
        }, 50);
    }

    @JavascriptInterface
    public void shareTextAndUrl(final String text) {
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            public void run() {
                // Text with no "http" anywhere goes to shareText, which waits another 50 ms; text
                // containing it is shared right away in the same way.
                if (text.lastIndexOf("http") < 0) {
                    shareText(text);
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                DeviceUtils.isPad(LoginWebActivity.this);
                intent.putExtra("android.intent.extra.TEXT", text);
                intent.setType("text/plain");
                LoginWebActivity.this.startActivity(Intent.createChooser(intent, text));
            }
        }, 50);
    }

    @JavascriptInterface
    public void showKeyBoard(String str) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    @JavascriptInterface
    public void showKeyBoardForInput(String str) {
        String[] split = str.split("");
        String str2;
        if (split.length == 1) {
            str2 = split[0];
        } else {
            str2 = split[0];
            String str3 = split[1];
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Launches ScannerActivity with request code 260, which onActivityResult matches; with camera
     * permission denied it asks for permission and does not start the scanner.
     */
    @JavascriptInterface
    public void startScan(String str) {
        if (PermissionUtil.anyPermissionDenied(this, new String[]{"android.permission.CAMERA"})) {
            ActivityCompat.requestPermissions(this, new String[]{}, 700);
        } else {
            startActivityForResult(new Intent(this, ScannerActivity.class), 260);
        }
    }

    @JavascriptInterface
    public void toLoginPage(String str) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                LogHelper.trackEvent("toLoginPage", "....");
                // Unlike reloadPage, this keeps the WebView's history.
                loadHomePage();

            }
        });
    }

    /**
     * Called both by the page and by the WebViewClient for URLs outside file: and
     * ServerConfig.serverUrl; the URL travels in the thirdUrl extra.
     */
    @JavascriptInterface
    public void toThirdUrl(String url) {
        Intent intent = new Intent(this, ThirdUrlWebActivity.class);
        intent.putExtra("thirdUrl", url);
        startActivity(intent);
    }

    @JavascriptInterface
    public void userThemeChange(String theme) {
        // Only saves the theme; configureWebSettings reads it for force dark the next time the
        // activity sets up its WebView in onCreate.
        ThemeUtils.saveTheme(this, theme);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 260 from startScan is handled; other requests and
        // cancelled scans are ignored.
        if (requestCode == 260 && resultCode == RESULT_OK) {
            handleScanResult(data);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The page is told about the theme only when the user follows the system theme, because
        // only then can a configuration change alter it.
        if (ThemeUtils.getSavedTheme(this).equals("view-theme-sys")) {
            callJsFunction("", ThemeUtils.getCurrentTheme(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login_vue_web);
        loginPanel = findViewById(R.id.loginP);
        this.webView = findViewById(R.id.web_login);
        inputField = findViewById(R.id.input_field);
        // Settings and client are installed before loadHomePage, so the first page already has
        // JavaScript enabled and the webViewApp bridge available.
        configureWebSettings();
        setupWebViewClient();
        loadHomePage();
        registerReceivers();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered once and set to null; downloadReceiver exists only if
        // downloadApk ran during this activity's life.
        if (this.reloadReceiver != null) {
            unregisterReceiver(this.reloadReceiver);
            this.reloadReceiver = null;
        }
        if (this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
        if (this.payResultReceiver != null) {
            unregisterReceiver(this.payResultReceiver);
            this.payResultReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: when allowed the page handles it through
        // backToHistoryPage, otherwise the task moves to the background and the activity is not
        // finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.allowBackNavigation) {
                callJsFunction("backToHistoryPage", "1");
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives download broadcasts and, on DOWNLOAD_COMPLETE, opens the finished APK for the
     * recorded enqueue id with the system installer.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        private long enqueueId;

        public DownloadCompleteReceiver(File file, long enqueueId) {
            this.enqueueId = enqueueId;
        }

        public void setEnqueueId(long enqueueId) {
            this.enqueueId = enqueueId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogHelper.trackEvent("action:", action);
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                // Any completion broadcast triggers a lookup by the stored id;
                // getUriForDownloadedFile returns null unless that download finished successfully,
                // and then nothing is installed.
                Uri uriForDownloadedFile = ((DownloadManager) context.getSystemService(DOWNLOAD_SERVICE)).getUriForDownloadedFile(this.enqueueId);
                if (uriForDownloadedFile == null) {
                    LogHelper.trackEvent("action: downloadFileUri", "is Empty");
                    return;
                }
                LogHelper.trackEvent("action: downloadFileUri", uriForDownloadedFile.getPath());
                Intent installIntent = new Intent("android.intent.action.VIEW");
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the installer open the content URI that DownloadManager
                // returns.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                installIntent.setDataAndType(uriForDownloadedFile, "application/vnd.android.package-archive");
                // A failure to start the installer is printed and ignored.
                try {
                    startActivity(installIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    class PayResultReceiver extends BroadcastReceiver {
        PayResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the orderId extra to the page for either value of the state extra.
            if (intent.getAction().equals("pay_board_cast_name")) {
                String orderId;
                if ("1".equals(intent.getStringExtra("state"))) {
                    orderId = intent.getStringExtra("orderId");
                    LogHelper.trackError("onReceive", "PayBoardCastReceiver");
                    callJsFunction("", orderId);
                    return;
                }
                orderId = intent.getStringExtra("orderId");
                LogHelper.trackError("onReceive", "PayBoardCastReceiver");
                callJsFunction("", orderId);
            }
        }
    }

    class ReloadReceiver extends BroadcastReceiver {
        ReloadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the start page without clearing history, unlike reloadPage.
            if (intent.getAction().equals("reload_board_cast")) {
                LogHelper.trackError("onReceive", "reload_board_cast_name");
                loadHomePage();
            }
        }
    }
}
