/* Stand-in for the junk library's server (library config and rule database downloads); see README, "Stand-ins". */
package server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the junk clean library's server: the library config (libClean.libConfigUrl in
 * config-r.ya, http://127.0.0.1:8082/libclean/configs/libclean.cfg, a YAML map whose Data names
 * each rule database's dbVersion and dbUrl) and the rule database downloads (a zip holding one
 * SQLite database). It serves the files of one folder on 127.0.0.1 by path, with GET only: a file
 * that is there is answered 200 with its bytes, anything else 404. The folder beside this file,
 * libclean/, holds an example config. Run: java server.LibCleanServer [port] [folder].
 */
public final class LibCleanServer implements Closeable {

    private final ServerSocket socket;
    private final File root;

    public LibCleanServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "LibCleanServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers (Range, If-Range) are not used: a whole file is always sent
        }
        OutputStream out = client.getOutputStream();
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        File file = parts.length >= 2 && "GET".equals(parts[0]) ? resolve(parts[1]) : null;
        if (file == null || !file.isFile()) {
            out.write(("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        }
        out.flush();
    }

    /**
     * The file for a request path, or null when the path leaves the folder.
     */
    private File resolve(String path) throws IOException {
        int query = path.indexOf('?');
        File file = new File(root, query >= 0 ? path.substring(0, query) : path).getCanonicalFile();
        return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        File root = new File(args.length > 1 ? args[1] : "stubs/server");
        new LibCleanServer(port, root);
        System.out.println("Serving " + root.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }
}
