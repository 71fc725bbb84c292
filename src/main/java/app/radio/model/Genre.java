/*
 * Serializable holder for a genre name, which stays null until setName is called.
 */
package app.radio.model;

import java.io.Serializable;

public class Genre implements Serializable {
    private String name;

    public void setIcon(String flagIcon) {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
