/*
 * Converts between server JSON and Station objects. The parse methods expect an object with a
 * Status string and a Json array of station records, and turn records into Stations through
 * parseStation only when Status is OK, optionally filtered by radio type or by live type plus
 * category. The build methods produce request bodies from category names or from stations and a
 * user id. Each method catches JSONException, prints its trace and returns what was built so far
 * instead of throwing.
 */
package app.radio.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioParser {

    /**
     * getString throws JSONException when a key is missing; callers catch outside their loops, so
     * one bad record ends parsing and only the stations before it are kept.
     */
    private Station parseStation(JSONObject object) throws JSONException {
        Station station = new Station();
        station.setRadioType(object.getString("radio_type"));
        station.setRadioName(object.getString("radio_name"));
        station.setCategoryName(object.getString("category_name"));
        station.setId(object.getString("id"));
        station.setCategoryId(object.getString("category_id"));
        station.setStationId(object.getString("station_id"));
        station.setRadioImage2(object.getString("radio_image"));
        station.setGenreImage(object.getString("genre_image"));
        station.setRadioUrl(object.getString("radio_url"));
        station.setConnectionType("Online");
        station.setCity(object.getString("city"));
        station.setZipcode(object.getString("zipcode"));
        station.setBusType(object.getString("bus_type"));
        return station;
    }

    /**
     * Yields {"selected_radios":[{"category_name":c},...]} in list order; an empty list gives an
     * empty array, and a null list throws NullPointerException, which is not caught here.
     */
    public String buildCategoriesJson(ArrayList<String> categories) {
        JSONObject parent = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String category : categories) {
                JSONObject object = new JSONObject();
                object.put("category_name", category);
                jsonArray.put(object);
            }
            parent.put("selected_radios", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parent.toString();
    }

    /**
     * Every entry repeats userId next to that station's station_id and bus_type, all under
     * foryou_data; JSONObject.put with a null value leaves that key out.
     */
    public String buildForYouJson(List<Station> stationsList, String userId) {
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (Station station : stationsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", userId);
                jsonObject.put("station_id", station.getStationId());
                jsonObject.put("bus_type", station.getBusType());
                jsonArray.put(jsonObject);
            }
            object.put("foryou_data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public List<Station> parseStations(String response) {
        JSONObject object;
        JSONArray jsonArray;
        String status;
        List<Station> list = new ArrayList<>();
        try {
            object = new JSONObject(response);
            // Json is read before Status, so a response lacking the Json array returns an empty
            // list whatever its status.
            jsonArray = object.getJSONArray("Json");
            status = object.getString("Status");
            // Exact, case-sensitive match; for example a status of "ok" yields an empty list.
            if (status.equals("OK")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(parseStation(jsonArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Station> parseStationsByType(String response, String radioType) {
        JSONObject object;
        JSONArray jsonArray;
        String status;
        List<Station> list = new ArrayList<>();
        try {
            object = new JSONObject(response);
            jsonArray = object.getJSONArray("Json");
            status = object.getString("Status");
            if (status.equals("OK")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Exact match; a null radioType matches no record, since String.equals(null)
                    // is false.
                    if (jsonObject.getString("radio_type").equals(radioType)) {
                        list.add(parseStation(jsonObject));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Station> parseLiveRadiosByCategory(String response, String categoryName) {
        List<Station> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray jsonArray = object.getJSONArray("Json");
            if (object.getString("Status").equals("OK")) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject radioJsonObject = jsonArray.getJSONObject(i);
                    // With short-circuit evaluation, category_name is read only for records whose
                    // radio_type is live_radio.
                    if (radioJsonObject.getString("radio_type").equals("live_radio") && radioJsonObject.getString("category_name").equals(categoryName)) {
                        list.add(parseStation(radioJsonObject));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
