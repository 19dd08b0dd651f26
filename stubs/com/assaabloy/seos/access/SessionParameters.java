// Stand-in for the credential-protocol library's session parameters.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.PrivacyKeyset;

/**
 * What a session selects and with which privacy keyset.
 */
public final class SessionParameters {

    private final Select selection;
    private final PrivacyKeyset privacyKeyset;

    private SessionParameters(Select selection, PrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    Select selection() {
        return selection;
    }

    PrivacyKeyset privacyKeyset() {
        return privacyKeyset;
    }

    /** Builds session parameters; both parts are required. */
    public static final class Builder {

        private Select selection;
        private PrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(PrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            if (selection == null || privacyKeyset == null) {
                throw new IllegalStateException("Selection and privacy keyset are required");
            }
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
