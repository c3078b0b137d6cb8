/*
 * A recommendation entry that also carries the AppData it points at.
 */
package doctor.model;

import app.sync2.AppData;

public class DoctorRecommendTarget extends DoctorRecommendData {

    public AppData target;


}
