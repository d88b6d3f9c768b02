package server;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.TemporaryFolder;

/** A temporary folder that the update server stand-in serves on R.string.apk_update_url's port during a test. */
public class ServedFolder extends TemporaryFolder {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        server = UpdateServer.start(18765, getRoot());
    }

    @Override
    protected void after() {
        server.stop(0);
        super.after();
    }
}
