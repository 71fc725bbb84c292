package com.sybeto.android.cuckooradio.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    // Variables
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    // Constructor
    public PreferenceStore(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        editor = preferences.edit();
    }
    // Getters and setters
    public String getCategoryName() {
        return preferences.getString("categoryName", "");
    }
    public String getRadioCategoryName(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioCategoryName(String alarmIndex, String radioCategoryName) {
        alarmIndex += "radiocategoryname";
        editor.putString(alarmIndex, radioCategoryName);
        editor.commit();
    }
    public String getRadioImage() {
        return preferences.getString("radioImage", "");
    }
    public String getRadioImageUrl(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioImageUrl(String alarmIndex, String radioImageUrl) {
        alarmIndex += "radioimageurl";
        editor.putString(alarmIndex, radioImageUrl);
        editor.commit();
    }
    public String getName() {
        return preferences.getString("name", "");
    }
    public String getRadioName(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioName(String alarmIndex, String radioName) {
        alarmIndex += "radioname";
        editor.putString(alarmIndex, radioName);
        editor.commit();
    }
    public String getStationId() {
        return preferences.getString("stationId", "");
    }
    public String getRadioServerStatus(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioServerStatus(String alarmIndex, String radioServerStatus) {
        alarmIndex += "radioserverstatus";
        editor.putString(alarmIndex, radioServerStatus);
        editor.commit();
    }
    public String getRadioType() {
        return preferences.getString("radioType", "");
    }
    public String getAlarmStatus(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setAlarmStatus(String alarmIndex, String alarmStatus) {
        alarmIndex += "alarmstatus";
        editor.putString(alarmIndex, alarmStatus);
        editor.commit();
    }
    public String getUrl() {
        return preferences.getString("url", "");
    }
    public String getRadioTimeHour(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioTimeHour(String alarmIndex, String radioTimeHour) {
        alarmIndex += "radiotimehour";
        editor.putString(alarmIndex, radioTimeHour);
        editor.commit();
    }
    public String getPassword() {
        return preferences.getString("password", "");
    }
    public String getRadioTimeMinutes(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioTimeMinutes(String alarmIndex, String radioTimeMinutes) {
        alarmIndex += "radiotimeminutes";
        editor.putString(alarmIndex, radioTimeMinutes);
        editor.commit();
    }
    public String getRole() {
        return preferences.getString("role", "");
    }
    public String getRadioType(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioType(String alarmIndex, String radioType) {
        alarmIndex += "radiotype";
        editor.putString(alarmIndex, radioType);
        editor.commit();
    }
    public String getActiveTimer() {

        return preferences.getString("activetimer", "");
    }
    public String getRadioUrl(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setRadioUrl(String alarmIndex, String radioUrl) {
        alarmIndex += "radiourl";
        editor.putString(alarmIndex, radioUrl);
        editor.commit();
    }
    public String getUsername() {
        return preferences.getString("username", "");
    }
    public String getCurrent(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setCurrent(String alarmIndex, String current) {
        alarmIndex += "current";
        editor.putString(alarmIndex, current);
        editor.commit();
    }
    public String getZip(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setZip(String alarmIndex, String zip) {
        alarmIndex += "zip";
        editor.putString(alarmIndex, zip);
        editor.commit();
    }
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
    public String getDislike(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setDislike(String alarmIndex, String dislike) {
        alarmIndex += "dislike";
        editor.putString(alarmIndex, dislike);
        editor.commit();
    }
    public String getLike(String alarmIndex) {
        return preferences.getString(alarmIndex, "");
    }
    public void setLike(String alarmIndex, String like) {
        alarmIndex += "like";
        editor.putString(alarmIndex, like);
        editor.commit();
    }
    public void setCategoryName(String categoryName) {
        editor.putString("categoryName", categoryName);
        editor.commit();
    }
    public void setCity(String alarmIndex, String city) {
        alarmIndex += "city";
        editor.putString(alarmIndex, city);
        editor.commit();
    }
    public void setRadioImage(String radioImage) {
        editor.putString("radioImage", radioImage);
        editor.commit();
    }
    public void setZipCode(String alarmIndex, String zipCode) {
        alarmIndex += "zipcode";
        editor.putString(alarmIndex, zipCode);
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
