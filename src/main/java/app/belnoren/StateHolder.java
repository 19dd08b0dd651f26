package app.belnoren;

/**
 * The platform's shared state object.
 */
public class StateHolder {
}
