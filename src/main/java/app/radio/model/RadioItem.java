/*
 * Serializable list entry that wraps one Station.
 */
package app.radio.model;

import java.io.Serializable;

public class RadioItem implements Serializable {
    /**
     * Stored and returned by reference, so edits to the Station show through getStation; null
     * until set.
     */
    private Station station;

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public void setTitle(String title) {
    }

    public void setSubtitle(String subtitle) {
    }

    public void setDescription(String description) {
    }
}
