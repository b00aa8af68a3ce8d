package com.bridazo.test.module.security;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.TestDevice;
import com.cyroza.engine.config.EngineConfig;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.server.UpdateServer;
import com.cyroza.engine.update.AbilityStore;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.security.SecurityController;
import com.tormerio.device.clean.security.SecurityService;
import com.tormerio.device.clean.security.scan2.UpdateSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The security engine the security tests scan with: a fresh engine bound as SecurityService (its
 * real binder), installed apps whose APK files and certificates it checks against the shipped
 * signature list, and the stand-in update server on a free port, named in the engine's own config
 * file (avl.conf). Made in a test's setup; stop() after it.
 */
public final class SecurityTestEngine {
    /**
     * Certificate of com.fakeinst.flashlight; its SHA-256 is in the shipped signature list.
     */
    public static final String FAKEINST_CERT = "308201a53082010ea00302010202045f1a2b3c300d06092a864886f70d01010505003016311430120603550403130b466c6173684c69676874";
    public static final String DEVELOPER_CERT = "3082010a0282010100c0ffee";

    private final Application app = RuntimeEnvironment.getApplication();
    public UpdateServer server;

    public SecurityTestEngine() throws Exception {
        // The engine's first-commit singletons keep the previous test's application.
        setStatic(EngineContext.class, "instance", null);
        setStatic(EngineContext.class, "appContext", null);
        setStatic(EngineConfig.class, "instance", null);
        Field ability = AbilityStore.class.getDeclaredField("ability");
        ability.setAccessible(true);
        ability.set(AbilityStore.getInstance(), null);
        TestDevice.bind(SecurityService.class);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Installs a package with the label (null: none) whose APK file holds the given text, signed
     * with the given certificate.
     */
    public void installApp(String packageName, String label, String apkContent, String certHex) throws IOException {
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        Files.write(apk.toPath(), apkContent.getBytes(StandardCharsets.UTF_8));
        PackageInfo info = TestDevice.packageInfo(packageName, label);
        info.versionName = "1.0";
        info.signatures = new Signature[] {new Signature(certHex)};
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        TestDevice.install(info);
    }

    /**
     * Starts the update server and writes the engine's config (engineConfig) naming it; returns
     * the config file.
     */
    public File serveUpdates(boolean largeEngine) throws Exception {
        server = new UpdateServer(RemoteConfig.getString("Application", "Modules", "Security", "EngineUpdateKey"));
        server.start(0);
        File conf = new File(app.getDir("avl", 0), "avl.conf");
        try (FileOutputStream out = new FileOutputStream(conf)) {
            out.write(engineConfig("20160501", largeEngine).getBytes(StandardCharsets.UTF_8));
        }
        return conf;
    }

    /**
     * The engine's config of this version, naming the update server for the base ability and,
     * with largeEngine, the large engine's.
     */
    public String engineConfig(String version, boolean largeEngine) {
        return "{\"version\":\"" + version + "\",\"update.url\":\"" + server.url() + "\",\"update.channel\":\"test\","
                + (largeEngine
                        ? "\"ability\":{\"1\":\"av\",\"2\":\"avt\"},\"av\":" + ability("test") + ",\"avt\":" + ability("test-avt")
                        : "\"ability\":{\"1\":\"av\"},\"av\":" + ability("test"))
                + "}";
    }

    private String ability(String channel) {
        return "{\"av.update.url\":\"" + server.url() + "\",\"av.channel\":\"" + channel + "\","
                + "\"log.upload.url\":\"" + server.url() + "log\",\"log.channel\":\"" + channel + "\"}";
    }

    /**
     * Whether the engine update that the app starts at each session start (OptimizerApplication's
     * session receiver, through SecurityService), after this call, has ended; while it runs, the
     * engine answers a check with "is updating".
     */
    public static Callable<Boolean> sessionUpdateEnded() {
        final UpdateSession before = SecurityController.getInstance().updateSession;
        return () -> {
            UpdateSession session = SecurityController.getInstance().updateSession;
            return session != null && session != before && !session.running.get();
        };
    }

    /**
     * Lets the engine's threads and the main looper run until done.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 10, 0);
    }

    /**
     * The dialog showing now whose texts include this one.
     */
    public static AlertDialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && has(dialog.getWindow().getDecorView(), text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The dialog with this text that was shown at some point.
     */
    public static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (has(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (has(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
