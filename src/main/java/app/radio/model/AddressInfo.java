/*
 * Serializable holder for a zip code, state and city, each a String stored and returned as given
 * by plain getters and setters with no checks, so any may stay null.
 */
package app.radio.model;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    private String zipcode;
    private String state;
    private String city;

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
