package com.tencent.transfer.tool;

/**
 * Switches of the transfer screens and the codes their QR and share texts carry.
 */
public class PathConfig {

    /** Debug builds show the reasons of failures on screen. */
    public static boolean debugMode = false;

    /** Whether a failed pairing shows the HTTP error code. */
    public static boolean showHttpErrorCode = false;

    /** Whether the sender offers the resource pack (share link) instead of the hotspot QR. */
    public static boolean useResourcePack = false;

    /** Whether the phone manager app is installed; set when the transfer starts. */
    public static boolean belnonorInstalled = false;

    /**
     * How the hotspot is secured, as the QR text names it (WifiController2.connectAp's codes).
     */
    public enum WifiEncryption {
        WIFI_OPEN_SYSTEM(0);

        private final int value;

        WifiEncryption(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The system of the phone that shows the QR text (the transfer protocol's platform type).
     */
    public enum Platform {
        PLATFORM_ANDROID(2);

        private final int value;

        Platform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
