/*
 * Serializable model of one radio station, filled by RadioParser from a JSON record with names,
 * ids, category, image and stream links, location and bus type. Some accessor pairs share one
 * field, so a write through one name is seen through the other.
 */
package app.radio.model;

import java.io.Serializable;
import java.util.List;

public class Station implements Serializable {

    /**
     * Record id from the JSON id key, separate from stationId, which RadioParser.buildForYouJson
     * sends.
     */
    private String id;
    private String categoryName;
    private String stationId;
    private String radioType;
    private String radioName;
    /**
     * Read and written by both the RadioUrl and StreamUrl accessors; for example after
     * setStreamUrl(u), getRadioUrl() also returns u.
     */
    private String radioUrl;
    /**
     * Backs both getRadioImage and getRadioImage2; RadioParser fills it through setRadioImage2
     * from the radio_image key.
     */
    private String radioImage;
    private String genreImage;
    private String city;
    private String zipcode;
    private String busType;
    /**
     * RadioParser sets Online for every parsed station rather than reading it from the JSON.
     */
    private String connectionType;
    /**
     * getPrograms returns this list itself, not a copy.
     */
    private List<Episode> programs;

    public Station() {
    }

    /**
     * Sets only id; every other field starts null.
     */
    public Station(String id) {
        this.id = id;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public void setIndex(int index) {
    }

    public void setTrack(Track track) {

    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {

    }

    public String getGenreImage() {
        return genreImage;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getId() {
        return id;
    }

    public void setGenreImage(String genreImage) {
        this.genreImage = genreImage;
    }

    public String getRadioImage() {
        return radioImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the same field as getRadioImage.
     */
    public String getRadioImage2() {
        return radioImage;
    }

    public void setRadioImage(String radioImage) {
        this.radioImage = radioImage;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioImage2(String radioImage) {
        this.radioImage = radioImage;
    }

    public String getRadioType() {
        return radioType;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioType(String radioType) {
        this.radioType = radioType;
    }

    /**
     * Alias of getRadioUrl over the same field.
     */
    public String getStreamUrl() {
        return radioUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.radioUrl = streamUrl;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public List<Episode> getPrograms() {
        return programs;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
