/*
 * Has one call, migrateIfNeeded; the implementing store defines what its boolean result means and
 * when it throws ApiException.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * Moves stored credentials from an older storage format to the current one.
 */
public interface KeyStoreProvider {

    boolean migrateIfNeeded() throws ApiException;
}
