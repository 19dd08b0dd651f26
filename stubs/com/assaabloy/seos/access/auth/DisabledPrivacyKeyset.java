// Stand-in for the credential-protocol library's keyset with privacy disabled (a select-mode marker).
package com.assaabloy.seos.access.auth;

import com.assaabloy.seos.access.domain.KeyNumber;

/**
 * A numbered keyset of an initialized applet, used without privacy.
 */
public class DisabledPrivacyKeyset implements PrivacyKeyset {

    private final KeyNumber keyNumber;

    public DisabledPrivacyKeyset(KeyNumber keyNumber) {
        this.keyNumber = keyNumber;
    }

    @Override
    public int selectMode() {
        return MODE_KEY;
    }

    @Override
    public int keyNumber() {
        return keyNumber.ordinal();
    }
}
