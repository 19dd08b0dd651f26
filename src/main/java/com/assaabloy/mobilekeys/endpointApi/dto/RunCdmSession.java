package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Setup command: Runs a card data management session.
 */
public class RunCdmSession extends SetupCommand {
}
