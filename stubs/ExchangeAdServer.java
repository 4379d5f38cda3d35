// Stand-in for the app-exchange ad server that the cn.domob.* panel library talks to (the base URL
// given to AppExchangeEngine.setServerBaseURL). Listens on 127.0.0.1 only.
//
//   java stubs/ExchangeAdServer.java PORT APPS_JSON FILES_DIR [MS_PER_8KB]
//
// APPS_JSON holds the answer as cn.domob.exchange.AppDataResponse reads it. PORT 0 picks a free
// port. First line printed: "LISTENING http://127.0.0.1:<port>".
//   POST /r            the app list: APPS_JSON as it is at that moment, with @BASE@ replaced by this
//                      server's base URL; prints "LIST {fields}".
//   POST any other     a report (/rp, or an app's click URL); prints "REPORT <path> {fields}", answers "ok".
//   GET /files/<name>  a file of FILES_DIR (icons, APKs), sent 8 KB at a time, MS_PER_8KB (default 0)
//                      apart, like a slow network.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class ExchangeAdServer {
    public static void main(String[] args) throws IOException {
        Path apps = Path.of(args[1]);
        Path files = Path.of(args[2]).toAbsolutePath().normalize();
        long msPerChunk = args.length > 3 ? Long.parseLong(args[3]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            try {
                String path = ex.getRequestURI().getPath();
                if (ex.getRequestMethod().equals("POST")) {
                    Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if (path.equals("/r")) {
                        log("LIST " + fields);
                        send(ex, 200, Files.readString(apps).replace("@BASE@", base).getBytes(StandardCharsets.UTF_8), 0);
                    } else {
                        log("REPORT " + path + " " + fields);
                        send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), 0);
                    }
                } else {
                    Path f = files.resolve(path.replaceFirst("^/files/", "")).normalize();
                    if (path.startsWith("/files/") && f.startsWith(files) && Files.isRegularFile(f)) {
                        send(ex, 200, Files.readAllBytes(f), msPerChunk);
                    } else {
                        send(ex, 404, new byte[0], 0);
                    }
                }
            } catch (Exception e) {
                log("ERROR " + e);
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        log("LISTENING " + base);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int status, byte[] body, long msPerChunk) throws Exception {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            for (int off = 0; off < body.length; off += 8192) {
                out.write(body, off, Math.min(8192, body.length - off));
                out.flush();
                if (msPerChunk > 0) Thread.sleep(msPerChunk);
            }
        }
    }
}
