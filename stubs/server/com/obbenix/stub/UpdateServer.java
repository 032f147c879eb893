package com.obbenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the update server that CheckVersion reads (https://vendor-one.example:27003/files/apk/latest.yml).
 * HTTPS on 127.0.0.1:27003 with the key named by -Dstub.keyStore / -Dstub.keyStorePassword (alias "stub");
 * serves latest.yml for the version the run sets (field version), 404 for anything else.
 */
public class UpdateServer {
    public static final int PORT = 27003;
    public volatile String version;
    private final HttpsServer server;

    public UpdateServer(String version) throws Exception {
        this.version = version;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** TLS with the key that the build made (-Dstub.keyStore / -Dstub.keyStorePassword, alias "stub"). */
    static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("stub.keyStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keyStore"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        boolean found = "/files/apk/latest.yml".equals(exchange.getRequestURI().getPath());
        String v = version;
        byte[] body = (found ? "version: " + v + "\npath: app-" + v + ".apk\nreleaseDate: '" + java.time.Instant.now() + "'\n"
                : "not found\n").getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "text/yaml;charset=UTF-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            out.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
