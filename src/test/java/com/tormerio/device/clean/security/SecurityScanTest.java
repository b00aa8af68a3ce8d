package com.tormerio.device.clean.security;

import static com.bridazo.test.module.security.SecurityTestEngine.DEVELOPER_CERT;
import static com.bridazo.test.module.security.SecurityTestEngine.FAKEINST_CERT;
import static com.bridazo.test.module.security.SecurityTestEngine.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.bridazo.test.module.security.SecurityTestEngine;
import com.cyroza.engine.server.UpdateServer;
import com.tormerio.device.clean.security.scan2.database.AppInfoDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Security scans and engine updates through SecurityManager, as the security screens call it:
 * SecurityEngineConnector binds SecurityService (its real binder, SecurityController) and the
 * engine checks the apps the test installs against the signature library in the assets. The
 * engine's licence check refuses its updates; the stand-in update server on a free port, which
 * avl.conf (the engine's own config file, written by the test) names, is to get no request. The
 * engine, the apps and the server are set up as for the security screens (SecurityTestEngine).
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {
    /**
     * The engine's test file; its MD5 is in the shipped signature list.
     */
    static final String TEST_FILE = "AVL-ANDROID-TEST-FILE!$H+H*";
    static final String ENGINE_1 = "1.0.0 (Build 20160501)";
    static final String ENGINE_2 = "2.0.0 (Build 20170301)";

    static final class ScanRecorder implements SecurityManager.SecurityResultListener {
        final List<int[]> progress = new ArrayList<>();
        List<HSSecurityInfo> list;
        boolean completed;

        @Override
        public void onSecurityInfo(int current, int total, HSSecurityInfo info) {
            progress.add(new int[] {current, total});
        }

        @Override
        public void onComplete() {
            completed = true;
        }

        @Override
        public void onSecurityInfoList(List<HSSecurityInfo> list) {
            this.list = list;
        }

        HSSecurityInfo get(String packageName) {
            for (HSSecurityInfo info : list) {
                if (info.packageName.equals(packageName)) {
                    return info;
                }
            }
            return null;
        }
    }

    static final class TaskRecorder implements SecurityManager.TaskListener {
        final List<Integer> progress = new ArrayList<>();
        boolean completed;
        int errorCode = -1;

        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onComplete() {
            completed = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }

        boolean done() {
            return completed || errorCode != -1;
        }
    }

    static final class InfoRecorder implements SecurityManager.ScanListener {
        HSSecurityEngineInfo info;
        int errorCode = -1;

        @Override
        public void onEngineInfo(HSSecurityEngineInfo info) {
            this.info = info;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SecurityManager manager = SecurityManager.SecurityManagerHolder.getInstance();
    private SecurityTestEngine testEngine;

    @Before
    public void bindSecurityServiceToAFreshEngine() throws Exception {
        testEngine = new SecurityTestEngine();
    }

    @After
    public void stopServer() {
        testEngine.stop();
    }

    /**
     * Installs a package whose APK file holds the given bytes, signed with the given certificate.
     */
    private void installApp(String packageName, String apkContent, String certHex) throws IOException {
        testEngine.installApp(packageName, null, apkContent, certHex);
    }

    private ScanRecorder scanInstalledApps() throws Exception {
        final ScanRecorder recorder = new ScanRecorder();
        manager.startScan(1, recorder);
        idleUntil(() -> recorder.list != null || recorder.completed);
        return recorder;
    }

    private TaskRecorder update() throws Exception {
        final TaskRecorder recorder = new TaskRecorder();
        manager.startProcess(true, recorder);
        idleUntil(recorder::done);
        return recorder;
    }

    private Bundle engine(String method) {
        return app.getContentResolver().call(HSSecurityProvider.getContentUri(), method, null, null);
    }

    private List<String> recordedVerdict(String packageName) {
        try (Cursor cursor = AppInfoDatabase.getInstance().getReadableDatabase().rawQuery(
                "SELECT DANGER_LEVEL, VIRUS_NAME FROM APP_INFO WHERE PACKAGE_NAME = ?", new String[] {packageName})) {
            return cursor.moveToFirst() ? Arrays.asList(String.valueOf(cursor.getInt(0)), cursor.getString(1)) : null;
        }
    }

    @Test
    public void scanOfInstalledAppsReportsEachAppSafeOrItsThreatWithProgressAndKeepsTheResult() throws Exception {
        installApp("com.fakeinst.flashlight", "flashlight code", FAKEINST_CERT);
        installApp("com.example.camera", TEST_FILE, DEVELOPER_CERT);
        installApp("com.example.notes", "notes code", DEVELOPER_CERT);
        installApp("com.example.weather", "weather code", DEVELOPER_CERT);
        installApp("com.example.ignored", "ignored code", FAKEINST_CERT);
        manager.scanEngine.setIgnoreList(Collections.singletonList("com.example.ignored"));

        ScanRecorder recorder = scanInstalledApps();

        assertEquals(4, recorder.list.size());
        assertNull(recorder.get("com.example.ignored"));
        HSSecurityInfo flashlight = recorder.get("com.fakeinst.flashlight");
        assertEquals(200, flashlight.dangerLevel);
        assertEquals("Trojan/Android.FakeInst.a", flashlight.virusName);
        assertEquals("Trojan", flashlight.getDangerType());
        assertEquals(Arrays.asList("pay: sends premium SMS messages", "behavior: hides its launcher icon"),
                flashlight.virusDescriptions);
        HSSecurityInfo camera = recorder.get("com.example.camera");
        assertEquals(100, camera.dangerLevel);
        assertEquals("AvTest", camera.getDangerType());
        assertTrue(recorder.get("com.example.notes").isSafe());
        assertEquals(0, recorder.get("com.example.weather").dangerLevel);
        assertEquals("", recorder.get("com.example.weather").virusName);

        // One progress report per app, out of 4.
        HashSet<Integer> counts = new HashSet<>();
        for (int[] p : recorder.progress) {
            assertEquals(4, p[1]);
            counts.add(p[0]);
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), counts);

        // The verdicts are recorded for the next scan and the result screen.
        assertEquals(Arrays.asList("200", "Trojan/Android.FakeInst.a"), recordedVerdict("com.fakeinst.flashlight"));
        assertEquals(Arrays.asList("0", ""), recordedVerdict("com.example.notes"));
    }

    /**
     * Keeps the scan's worker threads busy until the returned latch is counted down, so the app
     * scans wait in the queue.
     */
    private static CountDownLatch keepBusy(ThreadPoolExecutor pool) throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        idleUntil(() -> pool.getActiveCount() == pool.getCorePoolSize() && pool.getQueue().isEmpty());
        return release;
    }

    @Test
    public void cancellingAScanStopsItsAppScansAndLeavesTheServiceReady() throws Exception {
        installApp("com.fakeinst.flashlight", "flashlight code", FAKEINST_CERT);
        installApp("com.example.notes", "notes code", DEVELOPER_CERT);
        installApp("com.example.weather", "weather code", DEVELOPER_CERT);
        final ThreadPoolExecutor pool = SecurityController.getInstance().taskExecutor;
        final CountDownLatch release = keepBusy(pool);
        try {
            final ScanRecorder recorder = new ScanRecorder();
            manager.startScan(1, recorder);
            idleUntil(() -> pool.getQueue().size() == 3);

            // The scan screen closes.
            manager.removeScanListener(recorder);
            idleUntil(() -> {
                for (Runnable task : pool.getQueue()) {
                    if (!((Future<?>) task).isCancelled()) {
                        return false;
                    }
                }
                return true;
            });
            release.countDown();
            idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(recorder.progress.isEmpty());
            assertNull(recorder.list);
            assertNull(recordedVerdict("com.fakeinst.flashlight"));
        } finally {
            release.countDown();
        }

        // The next scan runs in full.
        assertEquals(3, scanInstalledApps().list.size());
    }

    @Test
    public void anAppReportedWhileAScanRunsIsRefusedAndTheScanStillGetsItsEnd() throws Exception {
        installApp("com.fakeinst.flashlight", "flashlight code", FAKEINST_CERT);
        installApp("com.example.notes", "notes code", DEVELOPER_CERT);
        final ThreadPoolExecutor pool = SecurityController.getInstance().taskExecutor;
        final CountDownLatch release = keepBusy(pool);
        final ScanRecorder recorder = new ScanRecorder();
        try {
            manager.startScan(1, recorder);
            idleUntil(() -> pool.getQueue().size() == 2);
            // The install monitor reports a new app meanwhile.
            final ScanRecorder reported = new ScanRecorder();
            manager.reportSecurityInfo(Collections.singletonList(new HSSecurityInfo("com.example.notes")), reported);
            idleUntil(() -> reported.completed);
            assertNull(reported.list);
        } finally {
            release.countDown();
        }
        // The refused report's session stops the service's scans as it ends, and the running
        // scan's screen is told so.
        idleUntil(() -> recorder.completed);
    }

    @Test
    public void updateCheckAndUpdateAreRefusedByTheLicenceCheckAndNothingIsDownloaded() throws Exception {
        File conf = testEngine.serveUpdates(false);
        UpdateServer server = testEngine.server;
        byte[] oldConf = Files.readAllBytes(conf.toPath());
        // The server offers a new config, engine and signature library; the library would flag
        // com.example.notes.
        server.publishConfig(testEngine.engineConfig("20170301", false));
        server.publishEngine(ENGINE_2);
        Map<String, String> sigLib = new HashMap<>();
        sigLib.put("base.avl", "cert|com.example.notes|" + sha256(DEVELOPER_CERT)
                + "|RiskWare/Android.ContactUpload.a|2|prv: uploads the contact list\n");
        server.publishSigLib("20170301.01", sigLib);
        installApp("com.example.notes", "notes code", DEVELOPER_CERT);
        installApp("com.fakeinst.flashlight", "flashlight code", FAKEINST_CERT);

        // The settings screen first asks what is new: the engine's licence check refuses.
        final InfoRecorder info = new InfoRecorder();
        manager.addScanListener(info);
        idleUntil(() -> info.info != null || info.errorCode != -1);
        assertEquals(1003, info.errorCode);
        assertNull(info.info);

        // The update is refused the same way, before any progress.
        TaskRecorder task = update();
        assertEquals(1003, task.errorCode);
        assertFalse(task.completed);
        assertTrue(task.progress.isEmpty());

        // Nothing was asked of the server; engine, signature library and config are as they were.
        assertEquals(Collections.emptyList(), server.requests);
        assertEquals(ENGINE_1, engine("GET_ENGINE_VERSION").getString("GET_ENGINE_VERSION"));
        assertEquals("20160501.01", engine("GET_ENGINE_VRIUS_VERSION").getString("GET_ENGINE_VRIUS_VERSION"));
        assertEquals(0L, engine("GET_ENGINE_LAST_UPDATED_TIME").getLong("GET_ENGINE_LAST_UPDATED_TIME"));
        assertTrue(Arrays.equals(oldConf, Files.readAllBytes(conf.toPath())));
        assertFalse(new File(app.getDir("av", 0), "libavlm.so").exists());

        // Scans keep the shipped signature library.
        ScanRecorder recorder = scanInstalledApps();
        assertTrue(recorder.get("com.example.notes").isSafe());
        assertEquals("Trojan/Android.FakeInst.a", recorder.get("com.fakeinst.flashlight").virusName);
    }

    private static String sha256(String hex) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(new Signature(hex).toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
