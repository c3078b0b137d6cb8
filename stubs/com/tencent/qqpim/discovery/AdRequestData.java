// One ad position asked of the discovery ad module, with the fields the app's code sets or reads.
// Ads are not rebuilt: no ad is ever loaded.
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
