// Stand-in for the credential-protocol library's genesis privacy keyset (a select-mode marker).
package com.assaabloy.seos.access.auth;

/**
 * The keyset an applet answers to before it has been personalized.
 */
public class GenesisPrivacyKeyset implements PrivacyKeyset {

    @Override
    public int selectMode() {
        return MODE_GENESIS;
    }

    @Override
    public int keyNumber() {
        return 0;
    }
}
