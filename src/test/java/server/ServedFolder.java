package server;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A temporary folder that the update server stand-in serves on R.string.apk_update_url's port during a test. */
public class ServedFolder extends TemporaryFolder {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = UpdateServer.start(18765, getRoot());
    }

    /** Serves the body on a free port to GET alone, as a static file server does; other methods get 405. */
    public static HttpServer getOnly(final byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Override
    protected void after() {
        server.stop(0);
        super.after();
    }
}
