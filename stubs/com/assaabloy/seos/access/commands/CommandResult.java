// Stand-in for the credential-protocol library's result of a command.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * The applet's answer to a command: its status and, when it answered data, the parsed data.
 *
 * @param <T> the type of the response data
 */
public final class CommandResult<T> {

    private final ApduResult result;
    private final T responseData;

    public CommandResult(ApduResult result, T responseData) {
        this.result = result;
        this.responseData = responseData;
    }

    public StatusWord status() {
        return result.status();
    }

    public boolean isSuccess() {
        return result.isSuccess();
    }

    public boolean hasResponseData() {
        return responseData != null;
    }

    public T responseData() {
        return responseData;
    }
}
