/*
 * Stand-in for the security engine's update server (a server the code talks to; see README,
 * "Stand-ins"): a small local HTTP server with the protocol of ConfUpdater, ModuleUpdater and
 * UpdateChecker. The engine finds it through avl.conf's update.url and av.update.url. The engine
 * asks it only after its app key (licence) check passed, which the engine stand-in (AVLA) always
 * refuses, so the app's updates never reach it; it serves no licence. It serves what was
 * published on it:
 *
 *   GET /api/sdk/update/version/V/channel/C   the SDK config: header Latest "1" when V is the
 *       published config's version (or none is published); otherwise Latest "0", the config zip
 *       (avl.conf) as body and header MD5, the zip's MD5 encrypted with AES under the update key,
 *       in Base64.
 *   GET /avl_antiy/C/engine[/CPU]/NAME.conf   the newest engine package's description
 *       ("key=value": latest, version, url, md5, size); latest=true when NAME is its build.
 *       total.conf always describes it.
 *   GET /avl_antiy/C/siglib/NAME.conf         the same for the signature library, NAME being a
 *       library version.
 *   GET /files/NAME                           the downloads.
 *   POST /log                                 the engine's logs.
 *
 * Each request's path is kept in requests. main starts it on a port (8770, avl.conf's default,
 * unless given) with nothing published.
 */
package com.cyroza.engine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class UpdateServer {
    private final String key;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private volatile String configVersion;
    private volatile byte[] configZip;
    private volatile String engineVersion;
    private volatile String sigLibVersion;
    private HttpServer server;

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * key: the update protocol's AES key (16 characters), as in the app's settings.
     */
    public UpdateServer(String key) {
        this.key = key;
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(args.length > 1 ? args[1] : "");
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8770);
        System.out.println("engine update server at " + server.url());
    }

    /**
     * Starts on the port (0: a free one) of 127.0.0.1 and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Publishes an SDK config; its version is the "version" of the JSON.
     */
    public void publishConfig(String avlConf) throws Exception {
        configVersion = new JSONObject(avlConf).getString("version");
        configZip = zip(new String[] {"avl.conf"}, new byte[][] {avlConf.getBytes(StandardCharsets.UTF_8)});
    }

    /**
     * Publishes an engine package of that version ("X (Build B)"): a zip with the stand-in's
     * libavlm.so.
     */
    public void publishEngine(String version) throws Exception {
        files.put("engine.zip", zip(new String[] {"libavlm.so"},
                new byte[][] {("version=" + version + "\n").getBytes(StandardCharsets.UTF_8)}));
        engineVersion = version;
    }

    /**
     * Publishes a signature library of that version: a zip of the .avl files under android/.
     */
    public void publishSigLib(String version, Map<String, String> avlFiles) throws Exception {
        String[] names = new String[avlFiles.size()];
        byte[][] contents = new byte[avlFiles.size()][];
        int i = 0;
        for (Map.Entry<String, String> file : avlFiles.entrySet()) {
            names[i] = "android/" + file.getKey();
            contents[i++] = file.getValue().getBytes(StandardCharsets.UTF_8);
        }
        files.put("siglib.zip", zip(names, contents));
        sigLibVersion = version;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            if (path.equals("/log")) {
                readAll(exchange.getRequestBody());
                send(exchange, 200, new byte[0]);
            } else if (path.startsWith("/api/sdk/update/version/")) {
                String version = path.substring("/api/sdk/update/version/".length()).split("/")[0];
                byte[] zip = configZip;
                if (zip == null || version.equals(configVersion)) {
                    exchange.getResponseHeaders().add("Latest", "1");
                    send(exchange, 200, new byte[0]);
                } else {
                    exchange.getResponseHeaders().add("Latest", "0");
                    exchange.getResponseHeaders().add("MD5", encryptedMd5(zip));
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=avl_conf.zip");
                    send(exchange, 200, zip);
                }
            } else if (path.startsWith("/avl_antiy/") && path.endsWith(".conf")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".conf".length());
                boolean engine = path.contains("/engine/");
                String version = engine ? engineVersion : sigLibVersion;
                String current = engine && version != null ? build(version) : version;
                String text;
                if (version == null) {
                    text = "latest=true\n";
                } else {
                    byte[] file = files.get(engine ? "engine.zip" : "siglib.zip");
                    text = "latest=" + (name.equals(current)) + "\nversion=" + version
                            + "\nurl=" + url() + "files/" + (engine ? "engine.zip" : "siglib.zip")
                            + "\nmd5=" + md5(file) + "\nsize=" + file.length + "\n";
                }
                exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
                send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(exchange, 200, files.get(path.substring(7)));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, new byte[0]);
        }
    }

    private static String build(String engineVersion) {
        int start = engineVersion.indexOf("Build") + 6;
        int end = engineVersion.indexOf(')');
        return start > 5 && end > start ? engineVersion.substring(start, end) : engineVersion;
    }

    private String encryptedMd5(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(md5(data).getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(contents[i]);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
