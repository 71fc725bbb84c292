/*
 * Keeps favourite stations in shared preferences, one JSON string per station id. addFavorite
 * writes six fields, findById reads the same six keys back into a Station, and removeFavorite
 * deletes the entry, so the key names in both methods must stay in step.
 */
package com.sybeto.android.cuckooradio.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import app.radio.model.Station;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local favourites: each station is kept as a JSON object under its id in a private preferences
 * file.
 */
public class FavoriteStore {

    private final SharedPreferences preferences;

    public FavoriteStore(Context context) {
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public void addFavorite(Station station) {
        JSONObject o = new JSONObject();
        try {
            o.put("id", station.getId());
            o.put("radioName", station.getRadioName());
            o.put("categoryName", station.getCategoryName());
            o.put("radioImage2", station.getRadioImage2());
            o.put("streamUrl", station.getStreamUrl());
            o.put("genreImage", station.getGenreImage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously before returning; saving an id that is already stored
        // replaces the earlier entry, so each id holds at most one favourite.
        preferences.edit().putString(station.getId(), o.toString()).commit();
    }

    /**
     * Returns zero or one station: the list is empty when the id was never saved or has been
     * removed.
     */
    public List<Station> findById(String id) {
        List<Station> found = new ArrayList<>();
        String stored = preferences.getString(id, null);
        if (stored != null) {
            try {
                JSONObject o = new JSONObject(stored);
                // A field that was null when saved is absent from the JSON, because put with a
                // null value stores nothing, so the null fallback restores it as null.
                Station station = new Station(o.optString("id", null));
                station.setRadioName(o.optString("radioName", null));
                station.setCategoryName(o.optString("categoryName", null));
                station.setRadioImage2(o.optString("radioImage2", null));
                station.setStreamUrl(o.optString("streamUrl", null));
                station.setGenreImage(o.optString("genreImage", null));
                found.add(station);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    public void removeFavorite(Station station) {
        preferences.edit().remove(station.getId()).commit();
    }
}
