/*
 * execute returns the ApiResult whose deliver call reports how the operation ended.
 */
package app.belnoren;

/**
 * An SDK operation that runs once and gives an {@link ApiResult}.
 */
public interface ApiOperation {

    ApiResult execute();
}
