// Stand-in for com.tencent.qqpim.discovery.internal.model.ClickDataModel of the discovery ad SDK
// (not in the tree, no registry serves it): where on an ad a click landed, for click reports. The
// app only passes a new one along. Ads: no ad is ever loaded.
package com.tencent.qqpim.discovery.internal.model;

public class ClickDataModel {
}
