/*
 * Stand-in for the app's update server (outside code that can't be had). It serves one folder over HTTP
 * on 127.0.0.1: GET /version?types=0,1 answers {"code":100,"result":[…]} with, for the folder's first
 * .apk (type 0) and first .zip (type 1), the version name it was given and the URL, MD5 and size read off
 * the file when the server started; GET /files/<name> serves that file.
 * Start: mvn -q compile exec:java -Dexec.mainClass=updateserver.UpdateServer -Dexec.args="<folder> <apk version> <zip version> [port]"
 */
package updateserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
    private final HttpServer server;
    private final File folder;
    private final List<Map<String, Object>> entries = new ArrayList<>();

    private UpdateServer(File folder, String apkVersion, String zipVersion, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        addEntry(0, ".apk", apkVersion);
        addEntry(1, ".zip", zipVersion);
        server.createContext("/version", this::answerVersion);
        server.createContext("/files/", this::serveFile);
        server.start();
    }

    public static UpdateServer start(File folder, String apkVersion, String zipVersion, int port) throws IOException {
        return new UpdateServer(folder, apkVersion, zipVersion, port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void addEntry(int type, String ending, String version) throws IOException {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(ending));
        if (files == null || files.length == 0) {
            return;
        }
        Arrays.sort(files);
        byte[] data = Files.readAllBytes(files[0].toPath());
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("ver_name", version);
        entry.put("url", getUrl() + "files/" + files[0].getName());
        entry.put("md5", md5(data));
        entry.put("size", data.length);
        entries.add(entry);
    }

    private void answerVersion(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        List<String> types = Arrays.asList((query == null ? "types=0,1" : query).replace("types=", "").split(","));
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            if (types.contains(String.valueOf(entry.get("type")))) {
                result.add(entry);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 100);
        answer.put("result", result);
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = start(new File(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 8765);
        System.out.println("update server on " + server.getUrl() + " serving " + args[0]);
    }
}
