/*
 * Loads a list of music programs from a web service into a grid, and tapping any cell except the
 * first opens that program's playlist URL in an external viewer. onCreateView starts
 * PlaylistLoadTask when a network is available. Its onPostExecute parses the JSON rows into
 * AddressInfo records, which it appends to playlistItems and binds through showPlaylists and
 * GenreAdapter.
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

import com.sybeto.android.cuckooradio.R;

import app.radio.adapter.GenreAdapter;
import app.radio.model.AddressInfo;
import app.radio.net.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMusicFragment2 extends Fragment {

    Activity activity;
    GridView gridView;
    /**
     * Backs the grid, with the same indexes as grid positions. allPlaylistItems receives a copy
     * once loading finishes and is not read elsewhere here.
     */
    List<AddressInfo> playlistItems;
    List<AddressInfo> allPlaylistItems;
    GenreAdapter adapter;

    public MyMusicFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_mymusic_new, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        playlistItems = new ArrayList<>();
        allPlaylistItems = new ArrayList<>();


        // Without a network, only a toast appears and the grid stays empty.
        if (HttpUtils.isNetworkConnected(getActivity())) {


            String playListRequest="https://radio.example/icrwebservice/cuckooradio/public/rest-api/playlistapi_tamil.php?actionType=MyMusicProgramList";



            PlaylistLoadTask mPlaylistTask = new PlaylistLoadTask();
            mPlaylistTask.execute(playListRequest);

        } else {
            Toast.makeText(getActivity(), getString( R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first cell only shows a placeholder toast.
                if (position == 0){


                    Toast.makeText(getActivity(), "It will be Coming soon...", Toast.LENGTH_SHORT).show();

                }
                else{

                    // The grid adapter is built from this same list, so position indexes it
                    // directly; the state field holds the playlist URL.
                    String openUrl = playlistItems.get(position).getState();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(openUrl));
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

    public void showPlaylists() {

        // An empty list shows the server-delay message instead of an adapter.
        if (playlistItems != null && !playlistItems.isEmpty()) {

            adapter = new GenreAdapter(getActivity(), R.layout.gridview_mymusic_item, playlistItems);
            gridView.setAdapter(adapter);
        } else {
            Toast.makeText(getActivity(), getString( R.string.server_late), Toast.LENGTH_SHORT).show();
        }
    }

    private class PlaylistLoadTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

            super.onPreExecute();
        }
        protected String doInBackground(String... params) {
            String data = HttpUtils.fetchUrlWithoutOutput(params[0]);

            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }

            // A null or empty reply is treated as no connection.
            if (result == null || result.length() == 0) {
                Toast.makeText(activity, getString( R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonData = new JSONObject(result);
                String status = jsonData.getString("Status");
                if(status.equals("OK")) {

                    JSONArray data = jsonData.getJSONArray("Json");


                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        AddressInfo track = new AddressInfo();
                        // AddressInfo is reused as a holder: city holds the program name, state
                        // the playlist URL and zipcode the cover image URL.
                        track.setCity(c.getString("program_name"));
                        track.setState(c.getString("playlist_service_url"));
                        track.setZipcode(c.getString("cover_image_cdn_url"));


                        playlistItems.add(track);
                        // Called once per record, so a new adapter is set after each row, and the
                        // last call shows the full list.
                        showPlaylists();

                    }

                    // Copies the loaded items once the whole array has been read.
                    allPlaylistItems.addAll(playlistItems);

                }

                else{
                    // A status other than OK is shown as a toast.
                    Toast.makeText(getActivity(), status.toString(), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                // Parse errors are only logged; rows added before the error stay in the grid.
                e.printStackTrace();
            }
        }
    }
}
