/*
 * Implemented by CallbackResult, which reports completion or failure through an application
 * callback.
 */
package app.belnoren;

/**
 * How an {@link ApiOperation} ended; delivering it tells whoever waits for it.
 */
public interface ApiResult {

    void deliver();
}
