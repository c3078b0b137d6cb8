/*
 * Serializable holder that pairs a scene number with a FeatureCounts list, so both can be saved
 * and loaded back as one object.
 */
package com.tencent.belnonor.apps.health.missions;

import java.io.Serializable;
import java.util.ArrayList;

import model.counter.FeatureCounts;

public class MissionCache implements Serializable {
    int scene;
    ArrayList<FeatureCounts> missions;

    public MissionCache(int sc, ArrayList<FeatureCounts> dt) {
        scene = sc;
        missions = dt;
    }
}
