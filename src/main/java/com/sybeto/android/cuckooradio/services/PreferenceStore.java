/*
 * Wraps the default SharedPreferences as string key/value storage, where every missing key reads
 * as "". Per-user setters build the key by appending a fixed lowercase suffix to the user
 * argument, but their keyed getters take the full key. The caller therefore has to append the same
 * suffix itself: setRadioName("u1", "X") stores under "u1radioname", and only
 * getRadioName("u1radioname") reads it back. The fixed-key getters and setters use one constant
 * key each and take no user. Each setter commits at once, so the value is on disk when the call
 * returns.
 */
package com.sybeto.android.cuckooradio.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    /**
     * Both are obtained once in the constructor and reused by every method; all writes go through
     * the one shared editor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Each setter's commit writes everything pending on this editor, so an edit staged
        // elsewhere through the same editor is written together with it.
        editor = preferences.edit();
    }
    public String getCategoryName() {
        return preferences.getString("categoryName", "");
    }
    /**
     * Expects the full stored key, for example user + "radiocategoryname", not just the user.
     */
    public String getRadioCategoryName(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioCategoryName(String user, String radioCategoryName) {
        // Only the local copy of user is changed; the caller's string is untouched.
        user += "radiocategoryname";
        editor.putString(user, radioCategoryName);
        editor.commit();
    }
    public String getRadioImage() {
        return preferences.getString("radioImage", "");
    }
    public String getRadioImageUrl(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioImageUrl(String user, String radioImageUrl) {
        user += "radioimageurl";
        editor.putString(user, radioImageUrl);
        editor.commit();
    }
    public String getName() {
        return preferences.getString("name", "");
    }
    public String getRadioName(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioName(String user, String radioName) {
        user += "radioname";
        editor.putString(user, radioName);
        editor.commit();
    }
    public String getStationId() {
        return preferences.getString("stationId", "");
    }
    public String getRadioServerStatus(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioServerStatus(String user, String radioServerStatus) {
        user += "radioserverstatus";
        editor.putString(user, radioServerStatus);
        editor.commit();
    }
    /**
     * Reads the fixed key "radioType", which setRadioType(String) writes. The per-user overloads
     * use user + "radiotype", in lower case, and keys are case-sensitive, so the two never meet.
     */
    public String getRadioType() {
        return preferences.getString("radioType", "");
    }
    public String getAlarmStatus(String key) {
        return preferences.getString(key, "");
    }
    public void setAlarmStatus(String user, String alarmStatus) {
        user += "alarmstatus";
        editor.putString(user, alarmStatus);
        editor.commit();
    }
    public String getUrl() {
        return preferences.getString("url", "");
    }
    public String getRadioTimeHour(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioTimeHour(String user, String radioTimeHour) {
        user += "radiotimehour";
        editor.putString(user, radioTimeHour);
        editor.commit();
    }
    public String getPassword() {
        return preferences.getString("password", "");
    }
    public String getRadioTimeMinutes(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioTimeMinutes(String user, String radioTimeMinutes) {
        user += "radiotimeminutes";
        editor.putString(user, radioTimeMinutes);
        editor.commit();
    }
    public String getRole() {
        return preferences.getString("role", "");
    }
    /**
     * Keyed overload: callers pass user + "radiotype" to read what setRadioType(user, value)
     * stored.
     */
    public String getRadioType(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioType(String user, String radioType) {
        user += "radiotype";
        editor.putString(user, radioType);
        editor.commit();
    }
    public String getActiveTimer() {

        return preferences.getString("activetimer", "");
    }
    public String getRadioUrl(String key) {
        return preferences.getString(key, "");
    }
    public void setRadioUrl(String user, String radioUrl) {
        user += "radiourl";
        editor.putString(user, radioUrl);
        editor.commit();
    }
    public String getUsername() {
        return preferences.getString("username", "");
    }
    public String getCurrent(String key) {
        return preferences.getString(key, "");
    }
    public void setCurrent(String user, String current) {
        user += "current";
        editor.putString(user, current);
        editor.commit();
    }
    /**
     * Reads whatever full key is given; setZip stores under user + "zip" and setZipCode under user
     * + "zipcode", which are separate entries.
     */
    public String getZip(String key) {
        return preferences.getString(key, "");
    }
    public void setZip(String user, String zip) {
        user += "zip";
        editor.putString(user, zip);
        editor.commit();
    }
    /**
     * This pair, getRawPreference/setRawPreference and getPreferenceValue/setPreferenceValue all
     * use the key exactly as given, with no suffix, so they reach the same entries.
     */
    public String getKeyedValue(String key) {
        return preferences.getString(key, "");
    }
    public void setKeyedValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    public String getRawPreference(String key) {
        return preferences.getString(key, "");
    }
    public void setRawPreference(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    public String getPreferenceValue(String key) {
        return preferences.getString(key, "");
    }
    public void setPreferenceValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    public String getDislike(String key) {
        return preferences.getString(key, "");
    }
    public void setDislike(String user, String dislike) {
        user += "dislike";
        editor.putString(user, dislike);
        editor.commit();
    }
    public String getLike(String key) {
        return preferences.getString(key, "");
    }
    public void setLike(String user, String like) {
        user += "like";
        editor.putString(user, like);
        editor.commit();
    }
    public void setCategoryName(String categoryName) {
        editor.putString("categoryName", categoryName);
        editor.commit();
    }
    /**
     * Stored under user + "city".
     */
    public void setCity(String user, String city) {
        user += "city";
        editor.putString(user, city);
        editor.commit();
    }
    public void setRadioImage(String radioImage) {
        editor.putString("radioImage", radioImage);
        editor.commit();
    }
    public void setZipCode(String user, String zipCode) {
        user += "zipcode";
        editor.putString(user, zipCode);
        editor.commit();
    }
    public void setName(String name) {
        editor.putString("name", name);
        editor.commit();
    }
    public void setStationId(String stationId) {
        editor.putString("stationId", stationId);
        editor.commit();
    }
    public void setRadioType(String radioType) {
        editor.putString("radioType", radioType);
        editor.commit();
    }
    public void setUrl(String url) {
        editor.putString("url", url);
        editor.commit();
    }
    public void setPassword(String password) {
        // Chained form: putString returns the same editor, so commit writes this value like the
        // two-statement setters do.
        editor.putString("password", password).commit();
    }
    public void setRole(String role) {
        editor.putString("role", role).commit();
    }
    public void setActiveTimer(String time) {
        editor.putString("activetimer", time);
        editor.commit();
    }
    public void setUsername(String username) {
        editor.putString("username", username).commit();
    }
    /**
     * Unlike the other per-user getters, this one appends its suffix itself, so it takes the bare
     * user that setStartupStatus also takes.
     */
    public String getStartupStatus(String user) {
        return preferences.getString(user + "startup", "");
    }
    public void setStartupStatus(String user, String value) {
        editor.putString(user + "startup", value).commit();
    }
    public void setStationStatus(String status) {
        editor.putString("stationStatus", status).commit();
    }

}
