/*
 * Downloads an APK over HTTP on a background thread, shows its progress in an ongoing
 * notification, then opens the system installer. onStartCommand prepares the target file through
 * DownloadTarget, posts the notification and starts DownloadThread. downloadFile streams the
 * response body into the target path and keeps updating the same notification id. The thread
 * reports the result to the main-thread handler, which shows the failure or launches the installer
 * and then stops the service. startNotification creates the notification manager and builder, so
 * it must run before downloadFile.
 */
package com.dorbenia.mybusiness.util.serve;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.download.AppMetadata;

import com.dorbenia.mybusiness.sas.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private PendingIntent contentIntent;
    private String progressText;
    private String failText;
    private String appName;
    private String downloadUrl;
    /**
     * Makes only the first start request begin a download; later requests to the same instance are
     * ignored.
     */
    private boolean started = false;

    /**
     * Created in onCreate; its path is shared by the download thread and openInstaller.
     */
    DownloadTarget downloadTarget;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 下载过程中发送
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The notification is rebuilt with the failure text, no progress bar, and
                    // auto-cancel turned on.
                    notificationBuilder.setContentIntent(contentIntent)
                            .setContentText(failText)
                            .setProgress(0, 0, false)
                            .setAutoCancel(true);
                    notificationManager.notify(R.layout.notification_updata_item, notificationBuilder.build());
                    break;
                case 1:
                    notificationManager.cancel(R.layout.notification_updata_item);
                    // 打开安装，
                    openInstaller();
                    break;
                // Any other code returns before stopSelf, so the service keeps running.
                default:
                    return;
            }
            stopSelf();
        }
    };

    /**
     * 开始下载进度相关信息
     */
    public void startNotification() {
        Context context = getBaseContext();

        // 定义Notification属性
        notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(context);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(progressText)
                .setSmallIcon(R.mipmap.icon)
                .setWhen(System.currentTimeMillis()).setAutoCancel(false);

        // The maximum of 100 matches the percentage steps posted from downloadFile.
        notificationBuilder.setProgress(100, 0, false);
        Notification notification = notificationBuilder.build();
        // 设置为不可取消
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // 去掉默认声音
        notification.sound = null;
        // 去掉震动
        notification.vibrate = null;
        // 将此通知放到通知栏上
        notificationManager.notify(R.layout.notification_updata_item, notification);
    }

    /**
     * 开始下载
     */
    public void startDownloadThread() {
        DownloadThread thread = new DownloadThread();
        thread.start();
    }

    /**
     * 打开安装
     */
    private void openInstaller() {
        File file = new File(downloadTarget.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Required because the activity is started from a service context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //7.0有一种叫FileProvider的封装方法，newUri 分享过去
        if (Build.VERSION.SDK_INT >= 24) {
            String upAuKey = null;
            try {
                upAuKey = AppMetadata.readMetaData(getApplicationContext(), "upAuKey");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(upAuKey)) {
                return;
            }
            uri = FileProvider.getUriForFile(getBaseContext(), upAuKey, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        getBaseContext().startActivity(intent);
    }

    /**
     * @Descripion 下载新版本文件
     */
    public long downloadFile(String serverpath, String savedfilepath) throws IOException {
        // Returns the number of bytes written. Any IOException, including a status other than 200,
        // deletes the partial file and is rethrown as a new IOException with a fixed message.
        HttpClient client = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        long loadfilesize = 0;
        HttpGet httpGet = new HttpGet(serverpath);
        try {
            //如果目标文件存在,那么先删除文件
            File savedFile = new File(savedfilepath);
            if (savedFile.exists()) {
                savedFile.delete();
                // Only an existing file is recreated here; otherwise FileOutputStream creates it.
                savedFile.createNewFile();
            }
            client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpGet);
            int statuscode = response.getStatusLine().getStatusCode();
            if (statuscode != HttpStatus.SC_OK) {
                throw new IOException("fail!");
            } else {
                //获取了服务器需要下载的文件大小
                long filesize = response.getEntity().getContentLength();
                inputStream = response.getEntity().getContent();
                //存放下载文件.
                fileOutputStream = new FileOutputStream(savedFile, false);
                //每次读取的字节存放在buffer中,每次读取1024个字节.
                byte[] buffer = new byte[1024];
                int len;
                //通知栏更新进度
                int progressCount = 0;
                StringBuilder builder = new StringBuilder();
                while ((len = inputStream.read(buffer)) != -1) {
                    //缓冲保存写入文件;
                    fileOutputStream.write(buffer, 0, len);
                    loadfilesize = loadfilesize + len;
                    // per is the percentage received so far, based on the Content-Length header.
                    int per = (int) (loadfilesize * 100 / filesize);
                    //这里达到 3% 更新一次通知栏下载进度
                    if (progressCount != 0 && per - 3 < progressCount) {
                        continue;
                    }
                    progressCount = progressCount + 3;
                    builder.append(progressText).append(" ").append(progressCount).append("%");
                    notificationBuilder.setAutoCancel(false).setProgress(100, progressCount, false).setContentText(builder.toString());
                    Notification notification = notificationBuilder.build();
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    //去掉震动
                    notification.vibrate = null;
                    // 通知栏进度条
                    notificationManager.notify(R.layout.notification_updata_item, notification);
                    // Clears the builder for the next message; delete clamps an end index past the
                    // length, so buffer.length (1024) removes everything.
                    builder.delete(0, buffer.length);
                }

                return loadfilesize;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (savedfilepath != null) {
                File savedFile = new File(savedfilepath);
                if (savedFile.exists()) {
                    savedFile.delete();
                }
            }
            throw new IOException("下载失败");
        } finally {
            //将资源关闭
            if (!httpGet.isAborted()) {
                httpGet.abort();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    private class DownloadThread extends Thread {

        @Override
        public void run() {
            // A new Message has what 0, so a zero-byte result is handled as a failure, the same as
            // an exception.
            Message message = new Message();
            try {
                long status = downloadFile(downloadUrl, downloadTarget.getPath());
                if (status > 0) {
                    message.what = 1;
                }
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 0;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadTarget = new DownloadTarget();
        getBaseContext().getResources().getString(R.string.down_sucess);
        failText = getBaseContext().getResources().getString(R.string.down_fail);
        progressText = getBaseContext().getResources().getString(R.string.is_downing);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;
            appName = intent.getStringExtra("Key_App_Name");
            downloadUrl = intent.getStringExtra("Key_Down_Url");
            downloadTarget.prepareFile(getBaseContext(), appName);
            if (downloadTarget.isStarted()) {
                startNotification();
                startDownloadThread();
            } else {
                // prepareFile could not create the file, so a toast shows the insert_card text and
                // the service stops without posting a notification.
                Toast.makeText(this, R.string.insert_card, Toast.LENGTH_SHORT).show();
                stopSelf();
            }
        }
        // START_REDELIVER_INTENT has the system restart the service with the same intent if it is
        // killed before stopping; the new instance starts with started false.
        return START_REDELIVER_INTENT;
    }

}
