package com.orange.P458;

import java.util.UUID;

/**
 * Reads the advertising structures of a scan record and tells whether they list a given service.
 */
public class ScannerServiceParser {
    private static final ScannerServiceParser sParser = new ScannerServiceParser();
    private static final long BASE_UUID_LSB = 0x800000805f9b34fbL;
    private boolean mValidSensor = false;

    public static ScannerServiceParser getParser() {
        return sParser;
    }

    public boolean isValidSensor() {
        return mValidSensor;
    }

    /**
     * Each structure is a length byte, a type byte and length - 1 data bytes. Types 0x02/0x03 list
     * 16-bit and 0x06/0x07 list 128-bit service UUIDs, both little-endian.
     */
    public void decodeDeviceAdvData(byte[] data, UUID requiredUUID) {
        mValidSensor = false;
        int i = 0;
        while (data != null && i < data.length && data[i] != 0) {
            int len = data[i] & 0xFF;
            int type = data[i + 1] & 0xFF;
            if (type == 0x02 || type == 0x03) {
                for (int j = i + 2; j + 1 <= i + len; j += 2) {
                    long uuid16 = (data[j] & 0xFF) | ((data[j + 1] & 0xFF) << 8);
                    mValidSensor |= requiredUUID.equals(new UUID(0x1000L | (uuid16 << 32), BASE_UUID_LSB));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int j = i + 2; j + 15 <= i + len; j += 16) {
                    long msb = 0;
                    long lsb = 0;
                    for (int k = 0; k < 8; k++) {
                        lsb |= (data[j + k] & 0xFFL) << (8 * k);
                        msb |= (data[j + 8 + k] & 0xFFL) << (8 * k);
                    }
                    mValidSensor |= requiredUUID.equals(new UUID(msb, lsb));
                }
            }
            i += len + 1;
        }
    }
}
