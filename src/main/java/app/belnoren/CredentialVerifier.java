package app.belnoren;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * One check of the credentials; {@link CredentialChecker} runs them all.
 */
public interface CredentialVerifier {

    /**
     * @return whether the check passed.
     * @throws ApiException if the check could not be made.
     */
    boolean check() throws ApiException;
}
