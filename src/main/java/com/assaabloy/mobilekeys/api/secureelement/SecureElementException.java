/*
 * Unchecked, so it passes through code without throws clauses; openReaderSession catches it and
 * rethrows it as a MobileKeysException.
 */
package com.assaabloy.mobilekeys.api.secureelement;

/**
 * A secure element refused or failed an operation.
 */
public class SecureElementException extends RuntimeException {

    public SecureElementException(String message) {
        super(message);
    }

    public SecureElementException(String message, Throwable cause) {
        super(message, cause);
    }
}
