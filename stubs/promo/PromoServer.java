// Stand-in for the promo server (https://cdn.promo-host.example) and the files that its configs
// link: serves a folder of this machine over HTTPS on 127.0.0.1. The config for
// get_promo.php?name=N is the file N.json; any other path is the file of that name; a missing file
// gets 404. Its key comes from javax.net.ssl.keyStore, and jdk.net.hosts.file points the host here.
package promo;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

public class PromoServer
{
    public static HttpsServer start(File folder) throws Exception
    {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/get_promo.php"))
                path = exchange.getRequestURI().getQuery().replaceFirst("^name=", "") + ".json";
            File file = new File(folder, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
