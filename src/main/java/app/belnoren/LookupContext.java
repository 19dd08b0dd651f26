package app.belnoren;

/**
 * The context in which the keys of a callback are looked up.
 */
public class LookupContext {
}
