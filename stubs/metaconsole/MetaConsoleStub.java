/*
 * Binds the loopback address on a port the system picks, so callers must read baseUrl() after
 * construction. Its two tables are filled through mapImei and mapGateway, an imei parameter wins
 * over a gateway one, and close() stops the server at once.
 */
package metaconsole;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the meta console, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers GET agent_api.php?get_node_addresses=1&imei=X (or &gateway=Y) with a JSON array holding
 * the node address its table maps X (or Y) to, or [] when it knows none.
 */
public class MetaConsoleStub implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, String> addressByImei = new ConcurrentHashMap<>();
    private final Map<String, String> addressByGateway = new ConcurrentHashMap<>();

    public MetaConsoleStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/agent_api.php", this::answer);
        server.start();
    }

    public void mapImei(String imei, String nodeAddress) {
        addressByImei.put(imei, nodeAddress);
    }

    public void mapGateway(String gateway, String nodeAddress) {
        addressByGateway.put(gateway, nodeAddress);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        List<String> addresses = new ArrayList<>();
        if ("1".equals(query.get("get_node_addresses"))) {
            String address = query.containsKey("imei")
                    ? addressByImei.get(query.get("imei")) : addressByGateway.get(query.getOrDefault("gateway", ""));
            if (address != null) {
                addresses.add(address);
            }
        }
        byte[] body = new Gson().toJson(addresses).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
