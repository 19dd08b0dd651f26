/*
 * An immutable holder of two strings set at construction. PropertiesBuilder copies them into
 * APPLICATION_ID and APPLICATION_DESCRIPTION, and an ApplicationProperty for the same key
 * overrides them.
 */
package com.assaabloy.mobilekeys.api;

/**
 * The application's configuration of the SDK: its id and description, sent to the endpoint
 * server with the application properties.
 */
public class ApiConfiguration {

    private final String applicationId;
    private final String applicationDescription;

    public ApiConfiguration(String applicationId, String applicationDescription) {
        this.applicationId = applicationId;
        this.applicationDescription = applicationDescription;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationDescription() {
        return applicationDescription;
    }
}
