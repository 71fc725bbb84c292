/*
 * Serializable search holder keeping one Station as its result, stored and returned by reference
 * and null until setSearchStation is called.
 */
package app.radio.model;

import java.io.Serializable;

public class RadioSearch implements Serializable {
    private Station searchStation;

    public Station getSearchStation() {
        return searchStation;
    }

    public void setSearchStation(Station searchStation) {
        this.searchStation = searchStation;
    }

    public void setQuery(String query) {
    }

    public void setFilter(String filter) {
    }
}
