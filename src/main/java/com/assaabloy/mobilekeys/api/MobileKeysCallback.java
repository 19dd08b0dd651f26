/*
 * There are two outcomes: onCompleted with no data, or onFailed with the ApiException and its
 * error code.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * Told by the SDK how an operation that the application started ended.
 */
public interface MobileKeysCallback {

    void onCompleted();

    void onFailed(ApiException exception);
}
