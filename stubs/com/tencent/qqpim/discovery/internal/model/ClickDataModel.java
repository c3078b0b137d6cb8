// Where on an ad of the discovery ad module a click landed, for click reports. The app only passes a
// new one along. Ads are not rebuilt: no ad is ever loaded.
package com.tencent.qqpim.discovery.internal.model;

public class ClickDataModel {
}
