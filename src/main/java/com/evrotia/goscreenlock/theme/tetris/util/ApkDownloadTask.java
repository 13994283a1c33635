/*
 * Creates an ongoing notification for one APK download, then, when run on a worker thread, fetches
 * the URL into a file in the service's download directory and reports the outcome. The constructor
 * posts the notification at 0%. run() picks the target file and calls download(), which streams
 * the response and refreshes the same notification as the percentage grows. Finally run() sends a
 * message carrying this task to the service's handler: what 0 on success, 1 on failure. The
 * service's handler, notification manager and download directory are shared with other tasks.
 */
package com.evrotia.goscreenlock.theme.tetris.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;

import com.evrotia.goscreenlock.theme.tetris.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载任务
 */
final class ApkDownloadTask implements Runnable {

    private String url;
    private GoDownloadService downloadService;

    // 下载的APK文件名称
    String apkName;
    File apkFile;
    
    // 通知消息
    int notificationId;
    private Notification notification;

    // PendingIntent
    private Intent launchIntent;
    PendingIntent pendingIntent;

    public ApkDownloadTask(GoDownloadService service, String fileurl, String name) {
        downloadService = service;
        // Elapsed-realtime milliseconds, cast to int, act both as the notification id and as the
        // suffix of the fallback file name.
        notificationId = (int) SystemClock.elapsedRealtime();

        url = fileurl;
        apkName = name;
        launchIntent = new Intent();
        pendingIntent = PendingIntent.getActivity(service, 0, launchIntent, 0);

        String tickerText = service.getResources().getString(R.string.server_begin_download);
        notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
        notification.setLatestEventInfo(service, name, "0%", pendingIntent);

        // An ongoing notification is not removed by clear-all, so it stays visible while the
        // download runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // 显示下载
        service.notificationManager.notify(notificationId, notification);
    }

    @Override
    public void run() {
        Message msg = downloadService.handler.obtainMessage();
        // The handler receives the task itself, so it can read apkFile, apkName, notificationId
        // and pendingIntent from it.
        msg.obj = this;
        try {
        	apkFile = new File(downloadService.downloadDir, apkName + ".apk");
        	if (!apkFile.exists()) {
        		apkFile.createNewFile();
        	} else {
        		try {
        			// If an old file of the same name cannot be deleted, the file name gets the
        			// notification id appended, for example "game" plus 123456 gives
        			// "game123456.apk".
        			if (!apkFile.delete()) {
        				apkFile = new File(downloadService.downloadDir, apkName + notificationId + ".apk");
        			}
        			apkFile.createNewFile();
        		} catch (SecurityException e) {
        			e.printStackTrace();
        			apkFile = new File(downloadService.downloadDir, apkName + notificationId + ".apk");
        			apkFile.createNewFile();
        		}
        	}
        	long downloadFileSize = download(url, apkFile);
        	// A transfer that wrote zero bytes is reported as a failure, the same as an exception.
        	if (downloadFileSize > 0) {
        		msg.what = 0;
        		downloadService.handler.sendMessage(msg);
        	} else {
        		msg.what = 1;
        		downloadService.handler.sendMessage(msg);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	msg.what = 1;
        	downloadService.handler.sendMessage(msg);
        }
    }

    /**
     * Download the url and then save to targetFile
     * @param url
     * @param targetFile
     * @return download file size
     */
	private long download(String url, File targetFile) throws Exception {
        long downloadFileSize = 0;

        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection httpConn = null;
        try {
            URL urlDownload = new URL(url);
            // 获取
            if (!HttpMachine.isCWWAPConnect(downloadService.getApplicationContext()) || HttpMachine.getNetWorkType(downloadService.getApplicationContext()) == HttpMachine.NETTYPE_UNICOM) {
        		httpConn = (HttpURLConnection) urlDownload.openConnection();
        		httpConn.setConnectTimeout(45000);
        		httpConn.setReadTimeout(45000);
        	} else {
        		String proxyHost = HttpMachine.getProxyHost(downloadService.getApplicationContext());
    			int proxyPort = HttpMachine.getProxyPort(downloadService.getApplicationContext());
    			httpConn = (HttpURLConnection) urlDownload.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
    			httpConn.setConnectTimeout(60000); 
    			httpConn.setReadTimeout(60000);
        	}

            // Execute Get
            httpConn.setDoInput(true);
            // Any status other than 200 throws, which run() turns into a failure message.
            if (HttpURLConnection.HTTP_OK == httpConn.getResponseCode()) {
                in = httpConn.getInputStream();

                    int size = httpConn.getContentLength();
                    String strDownloading = downloadService.getResources().getString(R.string.server_downloading);
                    int percent = 0;
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    out = new FileOutputStream(targetFile, false);
                    while((len = in.read(buffer)) > 0){
                        out.write(buffer, 0, len);
                        downloadFileSize += len;
                        // 下载完成的百分比
                        int per = (int) (downloadFileSize * 100 / size);
                        // 每下载完成5%显示一次
                        if (per > percent || percent >= 100) {
                            percent += 5;
                            notification.setLatestEventInfo(downloadService, strDownloading + " - " + apkName, per + "%", pendingIntent);
                            downloadService.notificationManager.notify(notificationId, notification);
                        }
                    }
            } else {
                throw new Exception("fail!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Cleanup runs on success and on failure. The exception is rethrown first so run()
            // still sees it.
            if (httpConn != null) {
                httpConn.disconnect();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }

        return downloadFileSize;
    }
}
