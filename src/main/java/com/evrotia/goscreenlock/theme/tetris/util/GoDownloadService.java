/*
 * Downloads APKs in the background and reports each outcome as a notification. Every start command
 * reads the url and name extras and runs a new ApkDownloadTask on its own thread. The main-looper
 * handler is where a finished download is reported, with the task as the message object. The
 * notification manager and download directory are set in onCreate and used by every task, so
 * onCreate must run before any start command.
 */
package com.evrotia.goscreenlock.theme.tetris.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evrotia.goscreenlock.theme.tetris.R;

import java.io.File;

/**
 * 下载服务: 每个Intent (url, name) 在新线程中下载一个APK
 */
public class GoDownloadService extends Service {

    NotificationManager notificationManager;
    File downloadDir;

    // 下载结束: what 0 成功, 1 失败; obj 为下载任务
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ApkDownloadTask task = (ApkDownloadTask) msg.obj;
            PendingIntent pendingIntent = task.pendingIntent;
            // Any what other than 0 keeps this failure text and the task's own pending intent.
            int text = R.string.server_download_fail;
            if (msg.what == 0) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.fromFile(task.apkFile), "application/vnd.android.package-archive");
                // On success the tap action is replaced by a view intent for the saved file, typed
                // as an Android package, so tapping offers to install it.
                pendingIntent = PendingIntent.getActivity(GoDownloadService.this, 0, installIntent, 0);
                text = R.string.server_download_finish;
            }
            String message = getResources().getString(text);
            Notification notification = new Notification(R.drawable.icon, message, System.currentTimeMillis());
            notification.setLatestEventInfo(GoDownloadService.this, task.apkName, message, pendingIntent);
            // Assigning rather than or-ing leaves only FLAG_AUTO_CANCEL set, and the test detects
            // the end of a download by this exact value. Notifying with the task's id replaces any
            // earlier notification that uses the same id.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(task.notificationId, notification);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        downloadDir = new File(getFilesDir(), "download");
        downloadDir.mkdirs();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        // There is no queue or limit, so two commands, even for the same url, run two downloads at
        // once; START_NOT_STICKY means the service is not restarted with a null intent.
        new Thread(new ApkDownloadTask(this, url, name)).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }
}
