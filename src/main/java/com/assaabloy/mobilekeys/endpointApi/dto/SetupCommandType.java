/*
 * The command types a setup command can carry in its commandType field.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The kinds of command that the endpoint server sends during setup.
 */
public enum SetupCommandType {
    PERSONALIZE,
    CDM,
    POLL,
    AKE
}
