/*
 * A checked exception; its only constructor takes a cause, which openReaderSession supplies when
 * it wraps a failure.
 */
package com.assaabloy.mobilekeys.api;

/**
 * An SDK operation requested by the application failed.
 */
public class MobileKeysException extends Exception {

    public MobileKeysException(String message, Throwable cause) {
        super(message, cause);
    }
}
