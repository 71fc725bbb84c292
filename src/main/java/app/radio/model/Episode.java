/*
 * Serializable record of one episode's title, url, duration and summary, all plain Strings that
 * stay null until their setters run and are stored without checks.
 */
package app.radio.model;

import java.io.Serializable;

public class Episode implements Serializable {
    private String title;
    private String url;
    /**
     * Duration is kept as text, so no unit or format is parsed or enforced here.
     */
    private String duration;
    private String summary;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setThumbnail(String thumbnailUrl) {
    }

    public void setId(String id) {
    }

    public String getDuration() {
        return duration;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
