/* Stand-in for the account server that verifies a forgotten app-lock password; see README, "Stand-ins". */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the account server behind the app lock's forgotten password, which
 * Application/Modules/AppLock/ForgotPasswordSendEmailUrl and ForgotPasswordVerifyUrl in
 * config-r.ya point at (http://127.0.0.1:8081/userverify/token/send and .../verify). A POST to
 * send naming {"identity": {"id": address}} makes a new six-digit code for that address; a real
 * server mails it, this one prints it. A POST to verify with the identity and {"token": code}
 * answers data.status "OK" when the code is the address's (the code is then used up), else
 * "WRONG". Both answer meta.code 200; a body without an identity gets 400, another path 404.
 * Run: java server.AccountServer [port], with org.json on the class path.
 */
public final class AccountServer implements Closeable {

    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/userverify/token/", this::answer);
        server.start();
    }

    /** The code last mailed to the address and not yet used, or null. */
    public String mailedCode(String address) {
        return codes.get(address);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            String address = request.getJSONObject("identity").getString("id");
            if (path.endsWith("/send")) {
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                codes.put(address, code);
                System.out.println("Mail to " + address + ": your code is " + code);
                answer = "{\"meta\":{\"code\":200}}";
            } else if (path.endsWith("/verify")) {
                boolean right = codes.remove(address, request.optString("token"));
                answer = "{\"meta\":{\"code\":200},\"data\":{\"status\":\"" + (right ? "OK" : "WRONG") + "\"}}";
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
    }
}
