// Stand-in for a Wifinity device's own set-up page, which the app opens at the address in the setting
// device_setup_url (default http://192.168.4.1/, the device's access point). Serves on GET / the page it
// is given; the app only reads the page's text. Written from this project's callers (AddStandAloneDevices,
// ResetWifinityController); started by the run or test that needs it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DeviceSetupServer {

    private volatile String page = "<html><body><h3>StandAlone Configuration</h3></body></html>";
    private HttpServer server;

    /** Starts on 127.0.0.1 at a free port and returns the page's URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::page);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The page served from now on, e.g. one saying "Successfully Configured" after a set-up. */
    public void setPage(String html) {
        page = html;
    }

    private void page(HttpExchange exchange) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
