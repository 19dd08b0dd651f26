// Stand-in for the credential-protocol library's executor of server scripts.
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a server script's APDUs, in order, to the applet selected on the connection; stops at the
 * first command that fails.
 */
public class SeosOfflineScriptExecutor {

    private final SecureElementConnection connection;

    public SeosOfflineScriptExecutor(SecureElementConnection connection) {
        this.connection = connection;
    }

    /** @return the answers, the last one being the failing command's if one failed */
    public List<ApduResult> execute(List<ApduCommand> commands) throws IOException {
        List<ApduResult> results = new ArrayList<>();
        for (ApduCommand command : commands) {
            ApduResult result = connection.send(command);
            results.add(result);
            if (!result.isSuccess()) {
                break;
            }
        }
        return results;
    }
}
