// Stands in for the device registration server client.register.example that
// MAPkgManager.doRtoS posts to (/interface/register.php, form fields os_name, os_version,
// sim_number, imei, cs_version, sc_width, sc_height, province, city). A plain sign-in stand-in:
// it keeps the devices it has seen and answers <response_code>000</response_code> for a new
// device, 002 for one already registered, 001 when os_name is missing; each post is printed as
// one line. The app reaches it through the JVM's hosts file (stubs/hosts), over HTTPS with the
// self-signed certificate in stubs/register.p12, which the tests' JVM trusts (pom.xml).
// Start: java stubs/RegisterStub.java [port], port 443 by default.

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RegisterStub {
    static final Set<String> devices = new HashSet<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        char[] pass = "registerstub".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/register.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/interface/register.php", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                form.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            String code;
            if (!"POST".equals(ex.getRequestMethod()) || form.getOrDefault("os_name", "").isEmpty())
                code = "001";
            else
                code = devices.add(form.get("imei") + "|" + form.get("os_version") + "|" + form.get("sim_number")) ? "000" : "002";
            System.out.println("register " + form + " -> " + code);
            System.out.flush();
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<register><response_code>" + code
                    + "</response_code></register>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.out.println("RegisterStub listening on 127.0.0.1:" + port);
        System.out.flush();
    }
}
