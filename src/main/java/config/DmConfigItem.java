package config;

import java.io.Serializable;

/**
 * One domain configuration of the cloud image store (primary, secondary or default), kept by
 * CosDMConfig and parcelled as a Serializable.
 */
public class DmConfigItem implements Serializable {
    private static final long serialVersionUID = 1L;
}
