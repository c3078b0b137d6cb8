/*
 * Holds the host-supplied services the OCR module uses: permission, VIP, profile and page. It also
 * holds a monitoring switch. Instances are assembled through Builder, which copies its fields into
 * a new OcrService on each build call.
 */
package com.tencent.ep.dococr.api.config;

public class OcrService
{
    public IPermissionService permissionService;
    public IVipService vipService;
    public IProfileService profileService;
    public IPageService pageService;
    public boolean monitorEnable;

    /**
     * Every service starts as null and monitorEnable starts as false. Setters return the builder
     * so calls can be chained.
     */
    public static class Builder
    {
        private IPermissionService permissionService;
        private IVipService vipService;
        private IProfileService profileService;
        private IPageService pageService;
        private boolean monitorEnable = false;

        public Builder vip(IVipService s)
        {
            vipService = s;
            return this;
        }

        public Builder permission(IPermissionService p)
        {
            this.permissionService = p;
            return this;
        }

        public Builder profile(IProfileService p)
        {
            this.profileService = p;
            return this;
        }

        public Builder page(IPageService p)
        {
            this.pageService = p;
            return this;
        }

        /**
         * Can only turn monitoring on. Leaving this uncalled is the only way to get false.
         */
        public Builder monitorEnable()
        {
            this.monitorEnable = true;
            return this;
        }

        /**
         * Copies the current values without checking them, so any service that was never set stays
         * null. Each call returns a new object, and later builder changes do not affect objects
         * already built.
         */
        public OcrService build()
        {
            OcrService config = new OcrService();
            config.permissionService = this.permissionService;
            config.vipService = this.vipService;
            config.profileService = this.profileService;
            config.pageService = this.pageService;
            config.monitorEnable = this.monitorEnable;
            return config;
        }
    }
}
