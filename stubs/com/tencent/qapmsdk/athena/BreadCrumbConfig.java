// Stand-in for com.tencent.qapmsdk.athena.BreadCrumbConfig of the QAPM performance SDK (not served
// by any registry): the channels kept until the breadcrumb engine runs.
package com.tencent.qapmsdk.athena;

public class BreadCrumbConfig {

    public static volatile String INSTALL_CHANNEL = "";
    public static volatile String OPEN_CHANNEL = "";
}
