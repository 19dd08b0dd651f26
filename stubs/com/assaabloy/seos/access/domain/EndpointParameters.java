// Stand-in for the credential-protocol library's endpoint parameters object.
package com.assaabloy.seos.access.domain;

/**
 * The endpoint parameters the server stored on the applet: the endpoint (Seos) id.
 */
public final class EndpointParameters {

    private final byte[] seosId;

    public EndpointParameters(byte[] seosId) {
        this.seosId = seosId.clone();
    }

    public byte[] seosId() {
        return seosId.clone();
    }
}
