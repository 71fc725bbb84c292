/*
 * Serializable type offering onPlay and onStop methods, each given an action string.
 */
package app.radio.model;

import java.io.Serializable;

public class RadioAction implements Serializable {
    public void onPlay(String action) {
    }

    public void onStop(String action) {
    }
}
