/*
 * Bundles what was read from the applet and the device, and derives a few views from it: whether
 * the applet is personalized, the SEOS id in hex, the server URL and the device description.
 */
package com.assaabloy.mobilekeys.api;

import app.belnoren.ConnectionFactory;
import app.belnoren.ServerData;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.SelectionResult;

/**
 * What the credential applet tells of the endpoint: its id, whether the server has personalized
 * it (the server data it left) and the server's URL, with this device's description.
 */
public class EndpointInfo {

    private final ServerData serverData;
    private final EndpointParameters endpointParameters;
    private final SelectionResult selectionResult;
    private final String deviceInfo;
    private final ConnectionFactory connectionFactory;

    public EndpointInfo(ServerData serverData, EndpointParameters endpointParameters,
            SelectionResult selectionResult, String deviceInfo, ConnectionFactory connectionFactory) {
        this.serverData = serverData;
        this.endpointParameters = endpointParameters;
        this.selectionResult = selectionResult;
        this.deviceInfo = deviceInfo;
        this.connectionFactory = connectionFactory;
    }

    public boolean isPersonalized() {
        // The test compares identity with ServerData.EMPTY, so any instance from ServerData.parse
        // counts as personalized, even one built from zero bytes.
        return serverData != ServerData.EMPTY;
    }

    public String getSeosId() {
        // The hex digits are uppercase, two per byte; for example, id bytes 0x0A and 0xFF give
        // 0AFF.
        return HexUtils.toHex(endpointParameters.seosId());
    }

    public String getDirectDownloadURL() {
        // This is null when the applet is not personalized, because EMPTY holds a null URL.
        return serverData.getServerUrl();
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }
}
