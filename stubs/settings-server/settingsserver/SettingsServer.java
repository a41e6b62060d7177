// Stand-in for the app maker's settings server, which can't be had here. It answers GET on the
// settings URL's path with ?i=<package> by sending the file named after that package in the
// settings folder (mode, GDPR line, terms URL, dialog title, dialog message, dialog URL, one a
// line), and 404 for a package that has no file there.
// Start: java stubs/settings-server/settingsserver/SettingsServer.java <settings folder> <settings URL>
package settingsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SettingsServer {

    public static HttpServer start(URL settingsUrl, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(settingsUrl.getHost(), settingsUrl.getPort()), 0);
        server.createContext(settingsUrl.getPath(), exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String packageName = query != null && query.startsWith("i=") ? query.substring(2) : "";
            Path file = folder.resolve(packageName);
            boolean known = packageName.matches("[\\w.]+") && Files.isRegularFile(file);
            byte[] body = known ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        URL settingsUrl = new URL(args[1]);
        start(settingsUrl, Paths.get(args[0]));
        System.out.println("Settings server on " + settingsUrl + ", settings in " + Paths.get(args[0]).toAbsolutePath());
    }
}
