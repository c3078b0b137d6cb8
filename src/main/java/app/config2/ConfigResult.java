/*
 * Base type the parsers here return, with optional metadata and raw data bytes.
 */
package app.config2;

public class ConfigResult {
    public ConfigMeta meta;
    public byte[] data;
}
