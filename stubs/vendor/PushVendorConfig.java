// Stands in for vendor.PushVendorConfig of the phone makers' push SDK (not in the tree, no registry
// serves it): the per-vendor app ids/keys for Xiaomi/Huawei/OPPO/vivo push. The stand-in carries
// no keys, so nothing can be registered with a vendor.
package vendor;

public class PushVendorConfig {

    public static PushVendorConfig create() {
        return new PushVendorConfig();
    }
}
