/*
 * Runs GoDownloadService end to end against a local HTTP server. The server answers /theme.apk
 * with fixed bytes and any other path with 404, recording every request URI. The download helper
 * starts the service as Android would and waits for the closing notification. The tests then check
 * the saved file, the notification text and tap intent, and, with a mobile WAP network and a
 * system proxy set, whether the request went through the proxy.
 */
package com.evrotia.goscreenlock.theme.tetris.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.evrotia.goscreenlock.theme.tetris.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GoDownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = "PK apk bytes".getBytes();
    /**
     * A copy-on-write list, because requests are recorded on the server's threads and read on the
     * test thread. It keeps every request across downloads in order.
     */
    private final List<URI> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void serveApk() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI());
            boolean found = exchange.getRequestURI().getPath().equals("/theme.apk");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            if (found) exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The proxy properties are cleared so one test's proxy does not reach the next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts the service as Android does and waits for the download's closing notification. */
    private Notification download(String path, String name) throws InterruptedException {
        Intent intent = new Intent(app, GoDownloadService.class)
                .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + path).putExtra("name", name);
        // create runs onCreate, which makes the download directory, and startCommand runs
        // onStartCommand, which starts the download thread.
        GoDownloadService service = Robolectric.buildService(GoDownloadService.class, intent).create().startCommand(0, 1).get();
        // Up to 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so the
        // handler's message is processed.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(service.notificationManager).getAllNotifications()) {
                // The handler's notification is the one whose flags are exactly FLAG_AUTO_CANCEL.
                if (n.flags == Notification.FLAG_AUTO_CANCEL) return n;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the download did not end");
    }

    private String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void downloadSavesTheApkAndOffersToOpenIt() throws Exception {
        Notification finished = download("/theme.apk", "theme");
        // The file lands in files/download as the given name plus .apk.
        File saved = new File(new File(app.getFilesDir(), "download"), "theme.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.server_download_finish), text(finished));
        Intent open = shadowOf(finished.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("application/vnd.android.package-archive", open.getType());
    }

    @Test
    public void missingFileEndsInTheFailedNotification() throws Exception {
        // The server's 404 ends in the failure text.
        assertEquals(app.getString(R.string.server_download_fail), text(download("/missing.apk", "missing")));
    }

    @Test
    public void wapNetworksOtherThanUnicomGoThroughTheProxy() throws Exception {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        // The proxy is the same local server, so proxied requests still arrive there. Their
        // request line carries the full URL, which makes the recorded URI absolute.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

        // CMWAP is lowercased to cmwap, which is WAP but not Unicom, so the request goes through
        // the proxy.
        shadowOf(mobile).setExtraInfo("CMWAP");
        download("/theme.apk", "theme");
        assertTrue(requests.get(0).isAbsolute());

        // uniwap is both WAP and Unicom, so the request goes direct with a path-only URI.
        shadowOf(mobile).setExtraInfo("uniwap");
        download("/theme.apk", "theme");
        assertFalse(requests.get(1).isAbsolute());
    }
}
