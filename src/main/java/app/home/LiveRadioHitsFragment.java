/*
 * Shows one category of live radio stations in a list loaded from a web API and lets the user
 * filter them by name and start playback. StationsLoadTask parses the response into stations,
 * which backs the adapter, and appends the same entries to allStations. The search box rebuilds
 * stations from allStations and redraws the list. A row click uses its position in stations to
 * pick a station, hands it with its first episode to the playback service, and posts a
 * listening-history record through HistoryTask.
 */
package app.home;

import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioParser;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.RadiophonyService;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LiveRadioHitsFragment extends Fragment {

	PreferenceStore userPrefs;
	Button backButton;
	ProgressBar progressBar;
	/**
	 * Rows currently shown, in adapter order; click positions index into this list, and
	 * filterStations clears and refills it in place.
	 */
	List<Station> stations;
	List<Episode> songs;
	ListView radioList;
	TextView emptyView;
	/**
	 * Every station parsed for the category, kept so that a filter can be undone; it is only ever
	 * appended to.
	 */
	List<Station> allStations;
	private InterstitialAd interstitialAd;

	FilterableStationAdapter stationAdapter;

	SwipeRefreshLayout swipeRefresh = null;


	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater,
						ViewGroup container, Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.fragment_liveradio_hits,
				container, false);
		// Without this the fragment gets no onCreateOptionsMenu call, so the search box would not
		// appear.
		setHasOptionsMenu(true);

		((MainActivity) getActivity()).getSupportActionBar().show();

		userPrefs = new PreferenceStore(this.getActivity());

		// Must run before any listener is attached, because it assigns swipeRefresh, radioList,
		// progressBar and backButton.
		bindViews(rootview);
		loadInterstitialAd();
		// showInterstitialAd checks isLoaded, so the ad appears here only if loading has already
		// finished by this point.
		showInterstitialAd();

		// Both lists exist before the load completes, so filtering or clicking early works on
		// empty lists rather than null.
		stations = new ArrayList<Station>();
		allStations = new ArrayList<Station>();

		// With no network no task starts, and the list stays empty after the toast.
		boolean isConnected = HttpUtils.isNetworkConnected(this.getActivity());
		if (isConnected) {
			new StationsLoadTask()
					.execute("https://radio-service.example/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
		} else {
			Toast.makeText(this.getActivity(),
					getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
					.show();
		}

		// Pull Down to Refresh
		swipeRefresh .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The gesture only shows the spinner and clears it 3000 ms later on the main
				// thread; the station list is left as it is.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						swipeRefresh.setRefreshing(false);
					}
				}, 3000);
			}
		});

		radioList
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
										 int firstVisibleItem, int visibleItemCount,
										 int totalItemCount) {

						// Pull-to-refresh is enabled only when row 0 is visible and its top edge
						// sits at 0; scrolled even one pixel down, the swipe stays with the list.
						boolean enable = false;
						if (radioList != null && radioList.getChildCount() > 0) {
							boolean firstItemVisible = radioList
									.getFirstVisiblePosition() == 0;
							boolean topOfFirstItemVisible = radioList
									.getChildAt(0).getTop() == 0;
							enable = firstItemVisible && topOfFirstItemVisible;
						}

						swipeRefresh.setEnabled(enable);

					}
				});

		radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position refers to the filtered stations list, so after a search it is the row's
				// index among the matches, not in allStations.
				selectedStation = stations.get(position);
				String radioName = selectedStation.getRadioName();

				// A click on the station already playing stops it; a click on any other station
				// stops the current one and starts the new one.
				if (RadiophonyService.getInstance().isPlaying()) {
					RadiophonyService.getInstance();
					if (radioName
							.equals(RadiophonyService.getStation().getRadioName())) {
						((MainActivity) getActivity())
								.setRadioServiceRunning(false);
						// Set to "1" after a stop and "0" after a start in this fragment.
						AppState.playSource = "1";
					} else {
						((MainActivity) getActivity())
								.setRadioServiceRunning(false);

						// Start the service
						Context context = getActivity();
						Station station = getStation(position);
						// First episode of the station, or null when it has none; the service is
						// configured either way.
						Episode song = getSong(0);
						RadiophonyService.configure(context, station,
								song, 1);

						((MainActivity) getActivity())
								.setRadioServiceRunning(true);
						AppState.playSource = "0";

						//Save Listening History
						String station_id=selectedStation.getStationId();
						String user_id=userPrefs.getUsername();
						String song_name="no songinfo";


						// Listening history is recorded only when playback starts, never when it
						// stops.
						String params = buildHistoryQuery(user_id,station_id,song_name);

						new HistoryTask()
								.execute("https://radio-service.example/rest-api/listening_historyapi.php?actionType=saveHistory",params);

					}
				} else {
					// Start the service
					Context context = getActivity();
					Station station = getStation(position);
					Episode song = getSong(0);
					RadiophonyService.configure(context, station, song, 1);

					((MainActivity) getActivity()).setRadioServiceRunning(true);
					AppState.playSource = "0";

					//Save Listening History
					String station_id=selectedStation.getStationId();
					String user_id=userPrefs.getUsername();
					String song_name="no songinfo";


					String params = buildHistoryQuery(user_id,station_id,song_name);

					new HistoryTask()
							.execute("https://radio-service.example/rest-api/listening_historyapi.php?actionType=saveHistory",params);


				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LiveRadioFragment liveRadioFragment = new LiveRadioFragment();
				// Replaces whatever fills frame_container with a new LiveRadioFragment, without
				// adding to the back stack.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.frame_container,liveRadioFragment);
				transaction.commit();
			}
		});

		return rootview;
	}

	/**
	 * Builds a form-encoded body; for user "a b", station "7" and the fixed song text it returns
	 * user_id=a+b&station_id=7&songID=no+songinfo.
	 */
	private String buildHistoryQuery(String user_id,String station_id,String song_name) {

		String queryParam = null;
		try {
			queryParam = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(user_id, "UTF-8");
			queryParam += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(station_id, "UTF-8");
			queryParam += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(song_name, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return queryParam;
	}


	private class StationsLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);// show progress bar.
		}

		@Override
		protected String doInBackground(String... uri) {
			String responseString = HttpUtils.fetchUrl(uri[0]);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; then the result is
			// dropped without touching views or resources.
			if (getActivity() == null) {
				return;
			}
			progressBar.setVisibility(View.INVISIBLE);// hide progress bar.

			if (result != null && result.length() != 0) {
				RadioParser radioParser = new RadioParser();
				// Only stations in the named category are kept; the result replaces the stations
				// reference, which is why showStations builds a new adapter.
				stations = radioParser.parseLiveRadiosByCategory(result,"80s & 90s Hits");

				// Keeps the unfiltered set that filterStations copies back from.
				allStations.addAll(stations);

				showStations();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private class HistoryTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the endpoint URL and params[1] the encoded body from buildHistoryQuery.
			String responseString = HttpUtils.postData(params[0], params[1]);
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}

			if (result != null && result.length() != 0) {
				try {
					JSONObject object=new JSONObject(result);

					// Only a Status of exactly "OK" reads the Json array; any other value is
					// ignored silently, and a missing key raises JSONException, which is printed.
					String Status=object.getString("Status");

					if(Status.equals("OK")){

						JSONArray jsonarray=object.getJSONArray("Json");

						// Each entry's user_id and station_id are read into a RadioSearch object
						// inside the loop.
						for(int i=0;i<jsonarray.length();i++){

							JSONObject historyObject=jsonarray.getJSONObject(i);
							RadioSearch historylist=new RadioSearch();

							historylist.setFilter(historyObject.getString("user_id"));
							historylist.setQuery(historyObject.getString("station_id"));

						}


					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Finds the views in the inflated layout and sets the spinner's three colours.
	 */
	private void bindViews(View rootView) {
		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue);

		radioList = (ListView) rootView.findViewById(R.id.list_radio);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar);
		backButton = rootView.findViewById(R.id.img_back);
		emptyView = rootView.findViewById(R.id.textview);
	}

	private void loadInterstitialAd() {
		this.interstitialAd = new InterstitialAd(getActivity());
		this.interstitialAd.setAdUnitId(getResources().getString(
				R.string.admob_interstitial_id));

		AdRequest adRequest = new AdRequest.Builder()
				.build();
		this.interstitialAd.loadAd(adRequest);
	}


	/**
	 * A new adapter is built on every call. An empty or null list falls back to the empty view
	 * instead, and the old adapter is told that its list is now empty.
	 */
	private void showStations() {
		if (getActivity() == null) {
			return;
		}
		if (stations != null && !stations.isEmpty()) {
			stationAdapter = new FilterableStationAdapter(getActivity(),
					R.layout.lsv_item_list_radio, stations);
			radioList.setAdapter(stationAdapter);
		} else {
			if (stationAdapter != null) {
				stationAdapter.notifyDataSetChanged();
			}
			radioList.setEmptyView(emptyView);
		}
	}


	/** Display Interstitial Ad. */
	private void showInterstitialAd() {
		// Without the isLoaded check, show would be called on an ad that has no content yet.
		if (this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
		}
	}

	Station selectedStation = null;
	Episode selectedSong = null;

	/**
	 * Besides returning the station, records it as selectedStation, which getSong reads next.
	 */
	public Station getStation(int position) {
		selectedStation = stations.get(position);
		return selectedStation;
	}

	/**
	 * If the station has no songs, null is returned.
	 */
	public Episode getSong(int position) {
		// Requires selectedStation to be set first, as getStation does; the episode list is stored
		// in songs and the pick in selectedSong.
		songs = selectedStation.getPrograms();
		selectedSong = null;
		if (songs != null && !songs.isEmpty()) {
			selectedSong = songs.get(position);
		}

		return selectedSong;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);

		// The menu item's action view is the search box that the listeners below drive.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.search));

		final MenuItem searchItem = menu.findItem(R.id.search);

		searchView.setQueryHint(getResources().getString(R.string.search));

		searchView
				.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean b) {
						// When the box loses focus it collapses and its text is cleared without
						// submitting.
						if (!b) {
							searchItem.collapseActionView();
							searchView.setQuery("", false);
						}
					}
				});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit is consumed and does nothing extra, because filtering already runs on
				// each text change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String filtertext) {
				String s = filtertext.toLowerCase(Locale.getDefault());
				filterStations(s);
				return false;
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets long presses on station rows open a context menu.
		registerForContextMenu(radioList);
	}

	/**
	 * Case-insensitive substring match on the station name: for the query "Rock", lowered to
	 * "rock", a station named "Classic Rock FM" is kept and "Jazz Lounge" is dropped.
	 */
	public void filterStations(String filtertext) {
		String s = filtertext.toLowerCase(Locale.getDefault());
		stations.clear();
		// An empty query restores every station in allStations, in load order.
		if (s.length() == 0) {
			stations.addAll(allStations);
		} else {
			for (Station station : allStations) {
				String radioname = station.getRadioName().toLowerCase(
						Locale.getDefault());
				if (radioname.contains(s)) {
					stations.add(station);
				}
			}
		}

		// Rebuilds the adapter from the refilled list; with no matches, showStations falls back to
		// the empty view.
		showStations();
	}


}
