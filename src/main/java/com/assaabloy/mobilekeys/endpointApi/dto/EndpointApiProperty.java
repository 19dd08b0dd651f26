/*
 * EnumMap keys follow this declaration order, so reordering the constants changes the order of the
 * property map.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

/**
 * The application properties that the endpoint server keeps for an endpoint.
 */
public enum EndpointApiProperty {
    DEVICE_INFO,
    DEVICE_ID,
    APPLICATION_ID,
    APPLICATION_DESCRIPTION
}
