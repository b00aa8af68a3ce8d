package com.tormerio.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bridazo.test.TestDevice;
import com.sun.net.httpserver.HttpServer;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.download.DownloadTask;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String baseUrl;
    private final CountDownLatch restOfSlowBody = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            byte[] body = "{\"meta\":{\"code\":200}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write('{');
                out.flush();
                restOfSlowBody.await();
                out.write('}');
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 20, 0);
    }

    @Test
    public void settingsAreReadByPathWithTheCallersDefaultWhenAbsent() {
        assertEquals(0, RemoteConfig.getInt(25, "libRtot", "RequestPercentage"));
        assertEquals(25, RemoteConfig.getInt(25, "libRtot", "NoSuchKey"));
        assertEquals("fallback", RemoteConfig.getString("fallback", new String[]{"libRtot", "NoSuchKey"}));
        assertTrue(RemoteConfig.getList("libRtot", "Tasks").isEmpty());
        int percentage = RemoteConfig.getUserPercentage();
        assertTrue(percentage >= 0 && percentage < 100);
        assertEquals(percentage, RemoteConfig.getUserPercentage());
    }

    @Test
    public void interProcessValuesGoThroughTheSharedFile() throws Exception {
        LocalStorage storage = LocalStorage.getInstance(app, "optimizer_session");
        storage.putIntInterProcess("PREF_KEY_SESSION_ID", 7);
        File shared = new File(app.getFilesDir(), "local_storage/optimizer_session.properties");
        Properties seenByOtherProcess = new Properties();
        try (FileReader reader = new FileReader(shared)) {
            seenByOtherProcess.load(reader);
        }
        assertEquals("7", seenByOtherProcess.getProperty("PREF_KEY_SESSION_ID"));

        // Another process writes the file; this one reads the new value, nothing is cached.
        seenByOtherProcess.setProperty("PREF_KEY_SESSION_ID", "8");
        try (FileWriter writer = new FileWriter(shared)) {
            seenByOtherProcess.store(writer, null);
        }
        assertEquals(8, storage.getIntInterProcess("PREF_KEY_SESSION_ID", -1));
        assertEquals(-1, storage.getInt("PREF_KEY_SESSION_ID", -1));
    }

    @Test
    public void requestReturnsTheBodyAndAFailureReportsAnHttpError() throws Exception {
        final List<Object> results = new ArrayList<>();
        HttpRequest.ErrorListener listener = new HttpRequest.ErrorListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                results.add(request);
            }

            @Override
            public void onError(HttpError error) {
                results.add(error);
            }
        };
        new HttpRequest(baseUrl + "/hello").setErrorListener(listener).executeAsync();
        idleUntil(() -> results.size() == 1);
        HttpRequest done = (HttpRequest) results.get(0);
        assertTrue(done.isSuccess());
        assertEquals(200, done.getResponseJson().getJSONObject("meta").getInt("code"));

        new HttpRequest("http://127.0.0.1:1/closed").setErrorListener(listener).executeAsync();
        idleUntil(() -> results.size() == 2);
        assertEquals(-1, ((HttpError) results.get(1)).getCode());

        new HttpRequest(baseUrl + "/missing").setErrorListener(listener).executeAsync();
        idleUntil(() -> results.size() == 3);
        assertFalse(((HttpRequest) results.get(2)).isSuccess());

        // A body that takes longer than the connect timeout still arrives.
        final List<HttpRequest> answered = new ArrayList<>();
        new HttpRequest(baseUrl + "/slow").withConnectTimeout(1000)
                .setResponseListener(request -> answered.add(request)).setErrorListener(listener).executeAsync();
        idleUntil(() -> !answered.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        restOfSlowBody.countDown();
        idleUntil(() -> results.size() == 4);
        assertEquals("{}", ((HttpRequest) results.get(3)).getResponseString());
    }

    @Test
    public void aResumedDownloadKeepsThePartItHasWhenTheServerAnswersAnError() throws Exception {
        File partial = new File(app.getCacheDir(), "partial.zip");
        Files.write(partial.toPath(), "PARTIAL".getBytes(StandardCharsets.UTF_8));
        HttpRequest request = new HttpRequest(baseUrl + "/missing").addHeader("Range", "bytes=7-").setDownloadFile(partial);
        request.executeSync();
        assertFalse(request.isSuccess());
        assertEquals("PARTIAL", new String(Files.readAllBytes(partial.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadTaskWritesTheFileOrReportsTheError() throws Exception {
        final List<Object> results = new ArrayList<>();
        final File target = new File(app.getCacheDir(), "hello.json");
        DownloadTask download = new DownloadTask(baseUrl + "/hello", target.getPath());
        download.listener = new DownloadTask.DownloadListener() {
            @Override
            public void onComplete() {
                results.add("complete");
            }

            @Override
            public void onError(HttpError error) {
                results.add(error);
            }
        };
        download.start();
        idleUntil(() -> !results.isEmpty());
        assertEquals("complete", results.get(0));
        assertTrue(new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8).contains("\"code\":200"));

        DownloadTask missing = new DownloadTask(baseUrl + "/missing", new File(app.getCacheDir(), "missing").getPath());
        missing.listener = download.listener;
        missing.start();
        idleUntil(() -> results.size() == 2);
        assertEquals(404, ((HttpError) results.get(1)).getCode());
    }

    @Test
    public void notificationReachesItsObserverUntilRemoved() {
        final List<String> received = new ArrayList<>();
        NotificationObserver observer = new NotificationObserver() {
            @Override
            public void onReceive(String name) {
                received.add(name);
            }
        };
        NotificationCenter.addObserver("commons_test", observer);
        NotificationCenter.sendNotification("commons_test");
        NotificationCenter.sendNotification("other_name");
        NotificationCenter.removeObserver(observer);
        NotificationCenter.sendNotification("commons_test");
        assertEquals(1, received.size());
        assertNotNull(received.get(0));
    }
}
