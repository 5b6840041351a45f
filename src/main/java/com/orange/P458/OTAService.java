package com.orange.P458;

import java.util.UUID;

/**
 * Firmware update (legacy DFU) service of the receiver in OTA mode.
 */
public class OTAService {
    public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
}
