/*
 * Serializable group object whose only stored state is a favourite Station.
 */
package app.radio.model;

import java.io.Serializable;

public class RadioGroup implements Serializable {

    /**
     * Null until setFavoriteStation runs; the getter returns that same instance, so changes made
     * to it are shared with every holder.
     */
    private Station favoriteStation;

    public void setGroupTitle(String title) {
    }

    public Station getFavoriteStation() {
        return favoriteStation;
    }

    public void setFavoriteStation(Station favoriteStation) {
        this.favoriteStation = favoriteStation;
    }

    public void setGroupSubtitle(String subtitle) {
    }

    public void setGroupDescription(String description) {
    }

    public void setBusType(String busType) {
    }
}
