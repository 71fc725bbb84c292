/*
 * Serializable track metadata holding title, artist and album as Strings, each null until its
 * setter runs; the setters store values unchanged with no trimming or checks.
 */
package app.radio.model;

import java.io.Serializable;

public class Track implements Serializable {
    private String title;
    private String artist;
    private String album;

    public String getArtist() {
        return artist;
    }

    public void setGenre(String genre) {
    }

    public String getAlbum() {
        return album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
