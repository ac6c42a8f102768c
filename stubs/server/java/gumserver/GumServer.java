/*
 * Stand-in for the app's server, for this machine's runs and tests: a small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that answers every endpoint the app calls, from data held
 * in memory, seeded from the class-path resource gumserver/seed.json. Tests start it in-process
 * (start(0), baseUrl(), stop()); main starts it on a port and keeps running.
 */
package gumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GumServer {
    private static final String SEED = "/gumserver/seed.json";
    /** The update package the app downloads from BuildConfig.SERVER_DOWNLOAD_URI + "/Tracy.apk". */
    private static final String APK_PATH = "/Tracy.apk";

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService workers;
    private final GumApi api;

    private GumServer(HttpServer http, ServerSocket front, ExecutorService workers, GumApi api) {
        this.http = http;
        this.front = front;
        this.workers = workers;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data of seed.json. */
    public static GumServer start(int port) {
        return start(port, SEED);
    }

    /** Starts with the data of another class-path resource laid out like seed.json. */
    public static GumServer start(int port, String seedResource) {
        try {
            GumApi api = new GumApi(readSeed(seedResource));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            ServerSocket front = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
            ExecutorService workers = Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "gum-server");
                t.setDaemon(true);
                return t;
            });
            GumServer server = new GumServer(http, front, workers, api);
            http.createContext("/", server::handle);
            http.setExecutor(workers);
            http.start();
            workers.execute(server::accept);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        workers.shutdownNow();
    }

    /** The last text "sent by SMS" to a user (provisional or first password), or null. */
    public String lastSms(String loginId) {
        synchronized (api) {
            return api.lastSms(loginId);
        }
    }

    public static void main(String[] args) {
        GumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Gum server stand-in at " + server.baseUrl());
        // The HTTP dispatcher thread keeps the process running.
    }

    private static JSONObject readSeed(String resource) throws IOException {
        try (InputStream in = GumServer.class.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("no class-path resource " + resource);
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(resource + ": " + e.getMessage(), e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("GET".equals(method) && APK_PATH.equals(path)) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            Req req = new Req(method, path, query, body,
                    ex.getRequestHeaders().getFirst("Authorization"));
            JSONObject answer;
            try {
                synchronized (api) {
                    answer = api.dispatch(req);
                }
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                answer = GumApi.code("900");
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no endpoint " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The app's port. The JVM's connection sends a space in a GET value as it is (a phone's sends %20), and the
     * JDK server reads such a request line only up to that space; so each connection's request line is passed on
     * to the server with its spaces as %20, one request per connection.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                workers.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket app = client; Socket inner = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
            app.setTcpNoDelay(true);
            inner.setTcpNoDelay(true);
            InputStream in = app.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) line.write(b);
            String first = line.toString(StandardCharsets.ISO_8859_1.name()).trim();
            int target = first.indexOf(' '), version = first.lastIndexOf(' ');
            if (target > 0 && version > target) {
                first = first.substring(0, target + 1) + first.substring(target + 1, version).replace(" ", "%20") + first.substring(version);
            }
            OutputStream out = inner.getOutputStream();
            out.write((first + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            workers.execute(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                    // the answer is complete and both sides are closed
                }
            });
            inner.getInputStream().transferTo(app.getOutputStream());
        } catch (IOException ignored) {
            // the app gave up on the connection
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Connection", "close");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small zip in place of the app's package: enough for the download and the installer intent. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in update package served by the gum server stand-in.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
