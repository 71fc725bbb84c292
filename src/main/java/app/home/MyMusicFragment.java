/*
 * Loads a list of playlists as JSON from a web service on a background AsyncTask and shows it in a
 * grid through GenreAdapter. Each JSON entry is stored in an AddressInfo, with the program name in
 * city, the playlist URL in state and the cover image URL in zipcode. Tapping any item other than
 * the first opens its playlist URL in whatever app handles it; the first item only shows a "coming
 * soon" toast. The playlists list is filled in onPostExecute and read by the click listener, and
 * both run on the main thread.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sybeto.android.cuckooradio.R;

import app.radio.adapter.GenreAdapter;
import app.radio.model.AddressInfo;
import app.radio.net.HttpUtils;

public class MyMusicFragment extends Fragment {

    GridView gridView;
    GenreAdapter adapter;
    /**
     * Filled from the web service response; its position numbers match the grid's positions.
     */
    List<AddressInfo> playlists;
    /**
     * Receives a copy of the loaded entries once parsing has finished.
     */
    List<AddressInfo> allPlaylists;
    Activity activity;



    /**
     * The framework recreates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public  MyMusicFragment(){}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        activity = getActivity();
        View  view = inflater.inflate(R.layout.fragment_mymusic_new,container, false);
        gridView = (GridView)view.findViewById(R.id.gridview);
        playlists = new ArrayList<>();
        allPlaylists = new ArrayList<>();



        // Without a connection only a toast is shown and the grid stays empty.
        if(HttpUtils.isNetworkConnected(getActivity())){
            new PlaylistTask().execute("https://webservice.example/webservice/app/public/rest-api/playlistapi_tamil.php?actionType=MyMusicProgramList");
        }else {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }



        // playlist item clicked to play the content
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(position == 0){

                    Toast.makeText(getActivity(),
                            "It will be Coming soon...",
                            Toast.LENGTH_SHORT).show();

                }else {
                    // The state field holds the playlist_service_url value copied in by
                    // onPostExecute.
                    String url = playlists.get(position).getState();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }

            }
        });

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Takes the request URL as its one parameter and returns the response body as a string.
     */
    private class PlaylistTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // This runs off the main thread; params[0] is the URL passed to execute.
            return HttpUtils.fetchUrlWithoutOutput(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String output) {

            super.onPostExecute(output);
            // The fragment can be detached by the time the response comes back; returning early
            // avoids showing toasts or resolving strings with no host.
            if (getActivity() == null) {
                return;
            }


            // A null or empty body is treated the same as having no connection.
            if (output != null && output.length() != 0) {

                try {

                    JSONObject Root = new JSONObject(output);
                    // If the Status key is missing, getString throws JSONException, which is
                    // caught below and only printed.
                    String sucess = Root.getString("Status");

                    if (sucess.equals("OK")) {
                        JSONArray jArray = Root.getJSONArray("Json");
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject programObject = jArray.getJSONObject(j);
                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.setCity(programObject.getString("program_name"));
                            addressInfo.setState(programObject.getString("playlist_service_url"));
                            addressInfo.setZipcode(programObject.getString("cover_image_cdn_url"));
                            playlists.add(addressInfo);
                            // The adapter is rebuilt after each entry is added, so once the loop
                            // ends the grid shows the full list; a list of 3 entries builds 3
                            // adapters in turn.
                            refreshGrid();
                        }
                        allPlaylists.addAll(playlists);

                    }  else {

                        // When Status is not "OK", its raw value is shown to the user.
                        Toast.makeText(getActivity(), sucess, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }  else {
                Toast.makeText(activity,getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void refreshGrid() {

        // An empty or missing list shows the server_late toast; an "OK" response with an empty
        // Json array never calls this method, so that case shows no toast.
        if(playlists == null || playlists.isEmpty()){

            Toast.makeText(getActivity(), getString(R.string.server_late), Toast.LENGTH_SHORT).show();
        }else {

            // The adapter receives the list itself, and each item is laid out with
            // gridview_mymusic_item.
            adapter = new GenreAdapter(getActivity(), R.layout.gridview_mymusic_item, playlists);
            gridView.setAdapter(adapter);
        }

    }


}
