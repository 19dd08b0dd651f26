/*
 * Abstract base of the endpoint server's setup commands, holding only the command type read from
 * the JSON.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * A setup command from the endpoint server; its JSON names its type under "commandType".
 */
public abstract class SetupCommand {

    private SetupCommandType commandType;

    public SetupCommandType getCommandType() {
        return commandType;
    }
}
