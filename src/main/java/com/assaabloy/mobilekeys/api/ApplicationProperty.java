/*
 * Pairs one EndpointApiProperty with its value. PropertiesBuilder applies it after the defaults,
 * so it overwrites them, and a later one for the same property overwrites an earlier one.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

/**
 * A value that the application gives for one endpoint property; it replaces the SDK's own value.
 */
public class ApplicationProperty {

    private final EndpointApiProperty property;
    private final String value;

    public ApplicationProperty(EndpointApiProperty property, String value) {
        this.property = property;
        this.value = value;
    }

    public EndpointApiProperty getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
