package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Setup command: Personalizes the endpoint.
 */
public class Personalize extends SetupCommand {
}
