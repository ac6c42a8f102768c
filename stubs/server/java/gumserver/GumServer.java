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
    private final ExecutorService workers;
    private final String seedResource;
    private volatile GumApi api;

    private GumServer(HttpServer http, ExecutorService workers, String seedResource) throws IOException {
        this.http = http;
        this.workers = workers;
        this.seedResource = seedResource;
        reset();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data of seed.json. */
    public static GumServer start(int port) {
        return start(port, SEED);
    }

    /** Starts with the data of another class-path resource laid out like seed.json. */
    public static GumServer start(int port, String seedResource) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService workers = Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "gum-server");
                t.setDaemon(true);
                return t;
            });
            GumServer server = new GumServer(http, workers, seedResource);
            http.createContext("/", server::handle);
            http.setExecutor(workers);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** Puts the data back as the seed has it, so that each test starts from the same data. */
    public void reset() throws IOException {
        api = new GumApi(readSeed(seedResource));
    }

    /** The last text "sent by SMS" to a user (provisional or first password), or null. */
    public String lastSms(String loginId) {
        GumApi api = this.api;
        synchronized (api) {
            return api.lastSms(loginId);
        }
    }

    /** Publishes a release (as the operator does): the version offered at login and the lowest one let in. */
    public void release(String version, String permissionVersion) {
        GumApi api = this.api;
        synchronized (api) {
            try {
                api.release(version, permissionVersion);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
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
                GumApi api = this.api;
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

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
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
            ZipEntry entry = new ZipEntry("README.txt");
            entry.setTime(0); // the same bytes at every download
            zip.putNextEntry(entry);
            zip.write("Stand-in update package served by the gum server stand-in.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
