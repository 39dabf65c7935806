/*
 * Stand-in for the app store's web page, which the update check (app.update.UpdateChecker) reads
 * for the latest published version. The real store can't be reached from here, so this small HTTP
 * server on 127.0.0.1 serves a store-like details page carrying the version it is given. Tests and
 * the start run it and point the checker at it through the system property
 * UpdateChecker.STORE_PAGE_PROPERTY.
 */
package store;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StandInStorePage implements Closeable {
    private final HttpServer server;
    private volatile String version;

    /** Serves [version] as the published version; starts at once on a free port. */
    public StandInStorePage(String version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Any request under this path gets the same page whatever app id it asks for, so an
        // unknown id never gives an error as the real store would; the query shows only in the
        // title.
        server.createContext("/store/apps/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            byte[] page = ("<html><head><title>" + query + "</title></head><body>"
                    + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Updated</div><span class=\"htlgb\">1 March 2026</span></div>"
                    + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div><span class=\"htlgb\">"
                    + this.version + "</span></div>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The details page's address, in the store's form. */
    public String url(String appId) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=" + appId + "&hl=en";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
