/*
 * Lists the distinct cities of live stations fetched from a grouped-by-city endpoint, and on a tap
 * opens CityRadiosFragment with the stations of that city. onCreateView binds the views, starts
 * FetchCitiesTask, and wires the list and back-button listeners. The task fills stations and
 * allStations, then calls refreshCities to build the city names from stations. A tap runs
 * filterByCity to narrow stations and passes a copy of the result in the new fragment's arguments.
 */
package app.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.radio.adapter.SimpleLabelAdapter;
import app.radio.model.RadioParser;
import app.radio.model.Station;
import app.radio.net.HttpUtils;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveRadioCityFragment extends Fragment {

    ListView listView;
    TextView emptyView;
    Button backButton;
    SimpleLabelAdapter cityAdapter;
    ProgressBar progressBar;
    List<Station> stations;
    List<Station> allStations;
    Station selectedStation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_liveradio_radiocity, container,
                false);

        ((MainActivity) getActivity()).getSupportActionBar().show();

        // Views are bound first because the listeners below use listView and backButton.
        bindViews(root);
        stations = new ArrayList<Station>();
        allStations = new ArrayList<Station>();
        if (HttpUtils.isNetworkConnected(getActivity())) {
            new FetchCitiesTask()
                    .execute(new String[] {"https://radio-api.example/webservice/public/rest-api/radioapi.php?actionType=groupRadioCity"});
        }
        else {
            Toast.makeText(getActivity(),
                    getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                    .show();
        }

        listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

                        // The adapter holds plain city names, so the item is the tapped city's
                        // name.
                        String cityName = cityAdapter.getItem(position);

                        // Narrows stations to those whose city contains this name, ignoring
                        // case; a copy is handed over, so a later tap does not change it.
                        filterByCity(cityName);

                        Fragment fragment = new CityRadiosFragment();
                        Bundle bundle = new Bundle();
                        // The receiving fragment reads the stations under the key
                        // "radioarraylist".
                        bundle.putSerializable("radioarraylist",
                                new ArrayList<Station>(stations));
                        fragment.setArguments(bundle);

                        FragmentManager fragManager = getFragmentManager();
                        FragmentTransaction transaction = fragManager
                                .beginTransaction();
                        // The fragment is added over frame_container without a back-stack entry,
                        // so this fragment stays underneath it.
                        transaction.add(R.id.frame_container, fragment);
                        transaction.commit();
                    }
                });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = new LiveRadioFragment();
                FragmentManager fragManager = getFragmentManager();
                FragmentTransaction transaction = fragManager
                        .beginTransaction();
                // The back button adds LiveRadioFragment the same way, on top of this one.
                transaction.add(R.id.frame_container, fragment);
                transaction.commit();
            }
        });
        return root;
    }

    private void bindViews(View root) {

        listView = (ListView) root.findViewById(R.id.list_radio);
        backButton = (Button) root.findViewById(R.id.img_back);
        emptyView = (TextView) root.findViewById(R.id.textview);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
    }

    /**
     * Rebuilds stations in place from allStations by substring match, so tapping "York" also keeps
     * stations in "New York". Empty text restores every station. The city list shown is not
     * rebuilt here.
     */
    public void filterByCity(String text) {
        text = text.toLowerCase(Locale.getDefault());
        stations.clear();
        if (text.length() == 0) {
            stations.addAll(allStations);
        } else {
            for (Station place : allStations) {
                if (place.getCity().toLowerCase(Locale.getDefault()).contains(text)) {
                    stations.add(place);
                }
            }
        }
    }

    /**
     * Collects the cities in first-seen order without duplicates, so [Paris, Lyon, Paris] becomes
     * [Paris, Lyon]. If there are no cities, only the empty view is set and no adapter is bound.
     */
    public void refreshCities() {
        List<String> placeName = new ArrayList<String>();

        for(Station station : stations){
            if(!placeName.contains(station.getCity())){
                placeName.add(station.getCity());
            }
        }
        if(placeName.isEmpty()){
         listView.setEmptyView(emptyView);
        }else{
        cityAdapter = new SimpleLabelAdapter(getActivity(),
                R.layout.list_radio_city, placeName);
        listView.setAdapter(cityAdapter);
        }
    }

    private class FetchCitiesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String data = HttpUtils.fetchUrl(strings[0]);
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Returns before any view is touched once the fragment has been detached.
            if (getActivity() == null) {
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            if (result != null && (result.length() != 0)) {
                RadioParser parser = new RadioParser();
                // stations is replaced by the parsed list and copied into allStations, so later
                // filtering can restore it.
                stations = parser.parseStations(result);
                allStations.addAll(stations);
                refreshCities();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
