/*
 * Decodes the bytes of one data object into the server URL with parse.
 */
package app.belnoren;

import java.nio.charset.StandardCharsets;

/**
 * The data the server left on the applet at personalization (data object {@link #SERVER_DATA_ID}):
 * the URL of the server, UTF-8 encoded.
 */
public final class ServerData {

    public static final int SERVER_DATA_ID = 1;
    /**
     * EMPTY is the only instance with a null URL; EndpointInfo detects an unpersonalized applet by
     * identity with this instance, not by looking at the URL.
     */
    public static final ServerData EMPTY = new ServerData(null);

    private final String serverUrl;

    private ServerData(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static ServerData parse(byte[] data) {
        // parse always builds a new instance, so even zero bytes never yield EMPTY.
        return new ServerData(new String(data, StandardCharsets.UTF_8));
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
