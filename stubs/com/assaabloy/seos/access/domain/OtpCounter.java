// Stand-in for the credential-protocol library's one-time password counter.
package com.assaabloy.seos.access.domain;

/**
 * The counter the applet's next one-time password is computed with.
 */
public final class OtpCounter {

    private final long counter;

    public OtpCounter(long counter) {
        this.counter = counter;
    }

    public long counter() {
        return counter;
    }
}
