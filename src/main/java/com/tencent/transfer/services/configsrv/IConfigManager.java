/*
 * Contract for the typed settings store, with ConfigValueTag as the closed set of keys that every
 * accessor takes.
 */
package com.tencent.transfer.services.configsrv;

public interface IConfigManager {
    enum ConfigValueTag {
        SERVER_BOTTOM_SHOW_HOW_TO_RECEIVE("SERVER_BOTTOM_SHOW_HOW_TO_RECEIVE"),
        CLIENT_BOTTOM_SHOW_HOW_TO_TRANSPORT("CLIENT_BOTTOM_SHOW_HOW_TO_TRANSPORT"),
        SOFT_FIRST_RUN_AFTER_INSTALL("SOFT_FIRST_RUN_AFTER_INSTALL"),
        /**
         * The stored key is the value string, not the constant name: SOFT_VERSION_CODE persists
         * under S_V_C, so changing a value string orphans data already saved under the old key.
         */
        SOFT_VERSION_CODE("S_V_C");
        private final String value;

        public String getValue() {
            return value;
        }

        private ConfigValueTag(String value) {
            this.value = value;
        }
    }

    public String getStringValue(ConfigValueTag aKey, String aDefaultV);

    public int getIntValue(ConfigValueTag aKey, int aDefaultV);

    public float getFloatValue(ConfigValueTag aKey, float aDefaultV);

    public long getLongValue(ConfigValueTag aKey, long aDefaultV);

    public boolean getBooleanValue(ConfigValueTag aKey, boolean aDefaultV);

    public void setStringValue(ConfigValueTag aKey, String aNewV);

    public void setIntValue(ConfigValueTag aKey, int aNewV);

    public void setFloatValue(ConfigValueTag aKey, float aNewV);

    public void setLongValue(ConfigValueTag aKey, long aNewV);

    public void setBooleanValue(ConfigValueTag aKey, boolean aNewV);

    public void removeValue(ConfigValueTag aKey);

    /**
     * Same string as SERVICE_NAME_CONFIG in TransferServiceConfig, the name ConfigManagerActivator
     * is registered under.
     */
    public static final String SYMBOLIC_NAME = "WsConfigManager";
}
