// Stand-in for the maker's update server (https://updates.example): serves over HTTP, on the port given, the text of
// the version file given (read at each request) at the path the mod asks for, /strangerthings/currentVersion.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class UpdateServer {
    private UpdateServer() {
    }

    /** java -cp stubs/target/classes host.UpdateServer <port> <version file> */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Serving " + args[1] + " at http://localhost:" + server.getAddress().getPort() + "/strangerthings/currentVersion");
    }

    /** Starts serving the file on the port (0: a free one); the server's address tells which. */
    public static HttpServer start(int port, Path versionFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/strangerthings/currentVersion", exchange -> {
            byte[] body = Files.readAllBytes(versionFile);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
