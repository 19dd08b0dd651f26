// Stand-in for the credential-protocol library's answer to a session select.
package com.assaabloy.seos.access.domain;

/**
 * What the applet selected for a session: the ADF's OID, or none for the empty select.
 */
public final class SelectionResult {

    private final Oid selectedAdf;

    public SelectionResult(Oid selectedAdf) {
        this.selectedAdf = selectedAdf;
    }

    @Override
    public String toString() {
        return "SelectionResult{" + selectedAdf + '}';
    }
}
