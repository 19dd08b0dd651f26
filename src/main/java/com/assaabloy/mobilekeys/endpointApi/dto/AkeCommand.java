package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Setup command: Runs an authenticated key exchange step.
 */
public class AkeCommand extends SetupCommand {
}
