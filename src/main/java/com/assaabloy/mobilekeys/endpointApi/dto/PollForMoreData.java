package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * Setup command: Asks the device to poll the server for more data.
 */
public class PollForMoreData extends SetupCommand {
}
