/*
 * Receives every Slot that DoctorLogic sends out; the Slot's position shows which stage it
 * reports.
 */
package doctor.logic;

import recommend.model.Slot;

public interface DoctorObserver {
    void onStateChanged(Slot status);
}
