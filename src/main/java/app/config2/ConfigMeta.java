/*
 * Plain holder of a version number, a flags value and raw content bytes.
 */
package app.config2;

public class ConfigMeta {
     public int version;
     public int flags;
     public byte[] content;
}
