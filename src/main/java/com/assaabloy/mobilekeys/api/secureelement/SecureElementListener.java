/*
 * A single callback with no arguments; listeners learn that something changed, not what changed.
 */
package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Told when the content of a secure element has changed.
 */
public interface SecureElementListener {

    void onSecureElementChange();
}
