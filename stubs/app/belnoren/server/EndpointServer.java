// Stand-in for the endpoint server, which is outside: an HTTP server on this machine's loopback
// address (JDK com.sun.net.httpserver, a free port) that answers the SDK's event-names,
// properties and command URLs from what it was given, and keeps what it was sent.
package app.belnoren.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Serves {@code GET event-names/<manufacturer>/<model>/<os>/<...>/<applicationId>/} (the enabled
 * event names of that application, 404 for an unknown one), {@code PUT
 * v1/endpoint/<id>/properties?accessToken=<token>} (keeps the JSON body's properties) and {@code GET
 * v1/endpoint/<id>/command?accessToken=<token>} (the endpoint's next queued command, 204 when none).
 * An endpoint's calls need its access token (401 otherwise); an unknown endpoint gets 404.
 */
public final class EndpointServer implements AutoCloseable {

    private final HttpServer server;
    private final Map<String, Set<String>> eventNames = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, JsonObject> properties = new HashMap<>();
    private final Map<String, Queue<String>> commands = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private EndpointServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of the loopback address. */
    public static EndpointServer start() {
        try {
            return new EndpointServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, ending in a slash, as the SDK's server URL setting takes it. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public synchronized void setEventNames(String applicationId, Set<String> names) {
        eventNames.put(applicationId, names);
    }

    public synchronized void addEndpoint(String endpointId, String accessToken) {
        accessTokens.put(endpointId, accessToken);
        commands.put(endpointId, new ArrayDeque<>());
    }

    public synchronized void queueCommand(String endpointId, String commandJson) {
        commands.get(endpointId).add(commandJson);
    }

    /** The properties last put for the endpoint, or null. */
    public synchronized JsonObject getProperties(String endpointId) {
        return properties.get(endpointId);
    }

    /** The requests served so far, as "METHOD path". */
    public List<String> getRequests() {
        return requests;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] segments = path.split("/");
        int status;
        String answer = "";
        synchronized (this) {
            if (segments.length > 1 && segments[1].equals("event-names") && method.equals("GET")) {
                Set<String> names = eventNames.get(segments[segments.length - 1]);
                status = names == null ? 404 : 200;
                answer = names == null ? "" : "{\"events\":" + new Gson().toJson(names) + "}";
            } else if (segments.length == 5 && segments[1].equals("v1") && segments[2].equals("endpoint")) {
                String endpointId = segments[3];
                String token = accessTokens.get(endpointId);
                if (token == null) {
                    status = 404;
                } else if (!("accessToken=" + token).equals(exchange.getRequestURI().getQuery())) {
                    status = 401;
                } else if (segments[4].equals("properties") && method.equals("PUT")) {
                    status = putProperties(endpointId, body);
                } else if (segments[4].equals("command") && method.equals("GET")) {
                    answer = commands.get(endpointId).poll();
                    status = answer == null ? 204 : 200;
                } else {
                    status = 405;
                }
            } else {
                status = 404;
            }
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int putProperties(String endpointId, String body) {
        try {
            JsonObject update = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("properties");
            if (update == null) {
                return 400;
            }
            properties.put(endpointId, update);
            return 200;
        } catch (JsonSyntaxException | IllegalStateException e) {
            return 400;
        }
    }
}
