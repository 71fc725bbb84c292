/*
 * Lists the live stations of the "Sports" category, filters them by name, and starts or stops
 * playback on a tap. It also requests an interstitial ad each time its view is created.
 * onCreateView loads the ad, binds the views and, with a network present, runs RadioListTask,
 * which parses the response into stations and allStations and shows it through updateList. Each
 * search keystroke rebuilds stations from allStations in filterStations. A tap either calls
 * setRadioServiceRunning(false) for the station already playing, or configures RadiophonyService
 * with the new station and its first program and posts a history record through SaveHistoryTask.
 */
package app.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioParser;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Fragment for Sports genre specific radiostation
 * 
 */
public class SportsRadioFragment extends Fragment {

	ListView radioList;
	TextView emptyView;
	ProgressBar progressBar;
	Button backButton;
	Station selectedStation;
	FilterableStationAdapter adapter;
	/**
	 * Rows now shown, and the list the adapter wraps. filterStations clears and refills it in
	 * place, which only works because it is a different object from allStations.
	 */
	List<Station> stations;
	/**
	 * Unfiltered copy of every parsed "Sports" station, so clearing the search can bring all of
	 * them back.
	 */
	List<Station> allStations;
	/**
	 * Written by getSong along with songs, the programs list of selectedStation.
	 */
	Episode selectedSong;
	List<Episode> songs;
	/**
	 * Source of the user name sent in the listening-history request.
	 */
	PreferenceStore session;
	// declare the variable related to interstitial ad
    private InterstitialAd interstitialAd;
    SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Joins user_id, station_id and songID into an application/x-www-form-urlencoded body,
	 * encoding every key and value as UTF-8. For example, user "x&y", station "12" and "no
	 * songinfo" give "user_id=x%26y&station_id=12&songID=no+songinfo". On an encoding exception
	 * the trace is printed and the partial text, or null, is returned.
	 */
	private String buildHistoryParams(String userId, String stationId, String songinfo) {
		String params = null;

		try {
			params = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
			params = params + "&" + URLEncoder.encode("station_id", "UTF-8") + "="
					+ URLEncoder.encode(stationId, "UTF-8");

			params = params + "&" + URLEncoder.encode("songID", "UTF-8") + "="
					+ URLEncoder.encode(songinfo, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return params;
	}

	public SportsRadioFragment() {
	}
	
	/**
	 * Resolves the layout's views into fields. It must run before the listeners below are
	 * attached, because each of them uses these fields.
	 */
	private void bindViews(View rootView){
		
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Colors the refresh spinner cycles through.
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        radioList = (ListView) rootView.findViewById(R.id.list_radio);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        backButton = (Button) rootView.findViewById(R.id.img_back);
        emptyView = (TextView) rootView.findViewById(R.id.textview);
		
	}
	
	/**
     * initialize Ads
     */
    private void initAds(){
        // The ad unit id comes from string resources, and loadAd starts loading asynchronously.
        // The ad becomes showable only after loading completes.
        interstitialAd = new InterstitialAd(getActivity());
        // Set the adUnitId (defined in the string resources)
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }
    /**
     * update list of items
     */
    private void updateList(){
    	// A call after detach has no context to build an adapter with, so it returns at once.
    	if (getActivity() == null) {
    		return;
    	}
    	if(stations != null && !stations.isEmpty()){
			// Each non-empty update replaces the adapter with a new one over the same stations
			// list.
			adapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, stations);
			radioList.setAdapter(adapter);
		}else{
			// With nothing to show, the ListView displays emptyView instead of rows, and an
			// adapter on the emptied stations is told of the change.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			radioList.setEmptyView(emptyView);
		}
    }
    
    /**
     * Show interstitial Ad
     */
    private void showInterstitialAd(){
    	// Show the ad if it's ready.
        if (interstitialAd.isLoaded()) {
            // When the ad has not finished loading, isLoaded is false and nothing is shown.
            interstitialAd.show();
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_liveradio_sports, container, false);
		// Required for onCreateOptionsMenu to run and add the search action.
		setHasOptionsMenu(true);

	   ((MainActivity) getActivity()).getSupportActionBar().show();
	    session = new PreferenceStore(getActivity());
	    
	    initAds();
	    // Runs straight after initAds, so only an ad already loaded at this moment is shown.
	    showInterstitialAd();
	    
	    bindViews(rootView);
		
		// Empty lists are in place before any handler can run, so early searches or taps work on
		// empty data instead of null.
		stations = new ArrayList<Station>();
		allStations = new ArrayList<Station>();
		// Check Internet Connection
		if (HttpUtils.isNetworkConnected(getActivity())) {
			
			new RadioListTask().execute("https://radio-api.example/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
		// hide the refresh indicator after a short delay
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// No data is reloaded. The spinner just stops after 3000 ms, posted to the main
				// thread's looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
					}
				}, 3000);
			}
		});

		radioList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Refresh is allowed only when the list sits at its very top. Position 0 with a
				// child top of 0 enables it, a top of -8 or any later first position disables it,
				// and a list with no children leaves it off.
				boolean enable = false;

				if (radioList != null && radioList.getChildCount() > 0) {
					// check if the first item of the list is visible
					boolean firstItemVisible = radioList.getFirstVisiblePosition() == 0;
					boolean topOfFirstItemVisible = radioList.getChildAt(0).getTop() == 0;
					enable = firstItemVisible && topOfFirstItemVisible;
				}
				swipeRefresh.setEnabled(enable);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Set selected station and selected song here
				selectedStation = stations.get(position);
				String newStation=selectedStation.getRadioName();
				
				// If a station is playing and it has the tapped name, playback is only switched
				// off. If the name differs, the service is switched off and restarted with the new
				// station. If nothing is playing, the tapped station starts.
				if(RadiophonyService.getInstance().isPlaying())
				{
					if(newStation.equals(RadiophonyService.getInstance().getStation().getRadioName()))
		            {
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						// playSource gets "1" on this branch and "0" on both branches that start a
						// station.
						AppState.playSource = "1";
					}
					else
					{
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						
						// getStation re-reads the same row and sets selectedStation, so getSong(0)
						// returns that station's first program, or null when it has no programs.
						Station selectedStation = getStation(position);
					    Episode selectedSong=getSong(0);
						RadiophonyService.configure(getActivity(),selectedStation, selectedSong, 1);

						((MainActivity) getActivity()).setRadioServiceRunning(true);
						AppState.playSource = "0";
						
						String stationId = selectedStation.getStationId();
						final String userId = session.getUsername();

						// The saved history always uses this fixed song text.
						String songInfo = "no songinfo";

						String url = "https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory";
						// make POST request to the given URL
						String postParameters = buildHistoryParams(userId, stationId, songInfo);
						// The POST runs in the background, and onPostExecute handles its reply.
						new SaveHistoryTask().execute(url, postParameters);
					}
				}
				else
				{
					Station selectedStation = getStation(position);
				    Episode selectedSong=getSong(0);
					RadiophonyService.configure(getActivity(),selectedStation, selectedSong, 1);

					((MainActivity) getActivity()).setRadioServiceRunning(true);
					AppState.playSource = "0";
					
					String stationId = selectedStation.getStationId();
					final String userId = session.getUsername();

					String songInfo = "no songinfo";

					String url = "https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory";
					// make POST request to the given URL
					String postParameters = buildHistoryParams(userId, stationId, songInfo);
					new SaveHistoryTask().execute(url, postParameters);
				}
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment genreFragment = new LiveRadioFragment();
		    	 
				// At this point we take the FragmenManager and begin our fragment
				// transition.
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Replace whatever is in the frame_container view with
				// genreFragment,
				// and add the transaction to the back stack
				fragmentTransaction.replace(R.id.frame_container, genreFragment);
				// With the transaction on the back stack, pressing Back pops LiveRadioFragment and
				// shows this list again.
				fragmentTransaction.addToBackStack("tag");

				// Commit the transaction
				fragmentTransaction.commit();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
		// The SearchView comes from the search item's action view, and its listeners drive
		// filterStations.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);
		
		searchView.setQueryHint(getResources().getString(R.string.search));
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean b) {
		    	// Losing focus collapses the action and empties the query without submitting it.
		    	if(!b){
		    		searchItem.collapseActionView();
		    		searchView.setQuery("", false);
		    	}
		    }
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The submit is consumed and does nothing more, since the list already follows
				// each keystroke.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				String text = newText.toLowerCase(Locale.getDefault());
				filterStations(text);
				return false;
			}
		});
		
		
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets a long press on a list row open a context menu.
		registerForContextMenu(radioList);
	}

	// Filter stations by name
	public void filterStations(String charText) {
		// Keeps stations whose radio name, lowercased in the default locale, contains the text.
		// For example, "foot" keeps "Football Live" but not "Tennis Talk". An empty string
		// restores every station, and no match leaves stations empty so updateList shows
		// emptyView.
		charText = charText.toLowerCase(Locale.getDefault());
		stations.clear();
		if (charText.length() == 0) {
			stations.addAll(allStations);
		} else {
			for (Station station: allStations) {
				if (station.getRadioName().toLowerCase(Locale.getDefault()).contains(charText)) {
					stations.add(station);
				}
			}
		}
		updateList();
	}

	/**
	 * Besides returning the row at position of the filtered list, it sets selectedStation for
	 * getSong.
	 */
	public Station getStation(int position) {
		selectedStation = stations.get(position);
		return selectedStation;
	}

	/**
	 * Fetches the station list on a background thread. onPreExecute and onPostExecute run on the
	 * main thread and update the views.
	 */
	private class RadioListTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = HttpUtils.fetchUrl(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply arriving after detach is dropped without touching views or resources.
			if (getActivity() == null) {
				return;
			}
			
			progressBar.setVisibility(View.INVISIBLE);
			
			// A null or empty body is shown as a lost connection.
			if (result != null && result.length() != 0) {
				
				RadioParser parser = new RadioParser();
				// Keeps only "Sports" stations. stations becomes the parsed list, and its entries
				// are added to allStations.
				stations = parser.parseLiveRadiosByCategory(result, "Sports");
				allStations.addAll(stations);
				updateList();
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Shown before the request starts and hidden in onPostExecute.
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the programs of selectedStation, and position must be a valid index when that list is
	 * non-empty. With no programs it returns null.
	 */
	public Episode getSong(int position) {
		// The click handler always passes 0. Every call replaces songs and resets selectedSong
		// before reading.
		this.songs = selectedStation.getPrograms();
		selectedSong = null;

		if (songs != null && !songs.isEmpty()) {
			selectedSong = songs.get(position);
		}
		return selectedSong;
	}
	
	/**
	 * Sends params[1] as a POST body to the URL in params[0] on a background thread.
	 */
	private class SaveHistoryTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String postReceiverUrl = params[0];
			String postParameters = params[1];
			String response = HttpUtils.postData(postReceiverUrl, postParameters);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}

			// A null or empty reply shows the no-connection toast.
			if (result != null && result.length() != 0) {

				try {
					JSONObject resultJObject = new JSONObject(result);

					String statusResult = resultJObject.getString("Status");

					// Only a "Status" of "OK" leads on, and then each object of the "Json" array
					// has its user_id and station_id copied into a RadioSearch. Missing keys or
					// unparsable text raise JSONException, which is printed.
					if (statusResult.equals("OK")) {

						JSONArray hisJArray = resultJObject.getJSONArray("Json");

						for (int i = 0; i < hisJArray.length(); i++) {

							JSONObject history_Jobject = hisJArray.getJSONObject(i);

							RadioSearch history = new RadioSearch();
							history.setFilter(history_Jobject.getString("user_id"));
							history.setQuery(history_Jobject.getString("station_id"));
							
							
						}
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
