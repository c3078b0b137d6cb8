// Stand-in for com.tencent.qqpim.discovery.AdRequestData of the discovery ad SDK (not in the tree,
// no registry serves it): one ad position asked for. Carries the fields the app's code sets or
// reads. Ads: no ad is ever loaded.
package com.tencent.qqpim.discovery;

import java.util.ArrayList;

public class AdRequestData {

    public int positionId;

    public int adCount;

    public int adNum;

    public int advNum;

    public ArrayList<Integer> templateTypes;

    public ArrayList<Integer> styleIds;

    public ArrayList<Integer> positionFormatTypes;

    public int width;

    public int height;

    public double latitude;

    public double longitude;

    public String userAgent;
}
