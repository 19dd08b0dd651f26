/*
 * Without a message, ApiException uses the constant's name as its message, so renaming a constant
 * changes that text.
 */
package com.assaabloy.mobilekeys.api.internal;

/**
 * The reasons that an {@link com.assaabloy.mobilekeys.api.internal.util.ApiException} carries.
 */
public enum InternalErrorCode {
    API_SESSION_CLOSED,
    DATA_STORAGE_DECRYPTION_FAILED,
    DATA_STORAGE_ENCRYPTION_FAILED,
    INTERNAL_ERROR,
    SDK_BUSY,
    SECURE_ELEMENT_ERROR,
    SERVER_COMMUNICATION_FAILED,
    UNKNOWN_ERROR
}
