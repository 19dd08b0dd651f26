/*
 * Copies the given commands when built, so later changes to the caller's list do not reach the
 * script; getCommands returns that internal copy itself.
 */
package app.belnoren;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * A script of APDUs from the server, run on the credential applet.
 */
public class ServerScript {

    private final List<ApduCommand> commands;

    public ServerScript(List<ApduCommand> commands) {
        this.commands = new ArrayList<>(commands);
    }

    public List<ApduCommand> getCommands() {
        return commands;
    }
}
