package app.belnoren;

/**
 * The client side of an endpoint's configuration, handed along with the endpoint settings.
 */
public class ClientConfig {
}
