/*
 * Lists the live stations of the "Classical" category, lets the user narrow them by name, and
 * starts or stops playback when one is tapped. onCreateView binds the views and, when a network is
 * present, runs RadioListTask. That task's response is parsed for the category, copied into
 * allStations and shown through updateList. The search action calls filterStations on each
 * keystroke, which rebuilds stations from allStations. A tap either calls
 * setRadioServiceRunning(false) for the station already playing, or configures RadiophonyService
 * with the tapped station and its first program and then posts a listening-history record through
 * SaveHistoryTask.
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
 * This Fragment for Classical genre specific radiostation
 * 
 */
public class ClassicalRadioFragment extends Fragment {

	ListView radioList;
	TextView emptyView;
	ProgressBar progressBar;
	Button backButton;
	Station selectedStation;
	FilterableStationAdapter adapter;
	/**
	 * Rows now shown, and the list the adapter is built on. filterStations clears and refills this
	 * same list, so it must stay a separate object from allStations.
	 */
	List<Station> stations;
	/**
	 * Every station parsed for the category, never filtered, so a narrowed search can always be
	 * widened again. RadioListTask appends to it once the download ends.
	 */
	List<Station> allStations;
	/**
	 * Set by getSong, which also caches the programs of selectedStation in songs.
	 */
	Episode selectedSong;
	List<Episode> songs;
	/**
	 * Supplies the user name sent with the listening-history request.
	 */
	PreferenceStore session;
	
	SwipeRefreshLayout swipeRefresh = null;

	/**
	 * Builds a form-encoded POST body with keys user_id, station_id and songID, encoding each key
	 * and value as UTF-8. For user "a b", station "7" and song "no songinfo" the result is
	 * "user_id=a+b&station_id=7&songID=no+songinfo". If encoding throws, the stack trace is
	 * printed and the text built so far, or null, is returned.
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

	public ClassicalRadioFragment() {
	}
	
	/**
	 * Looks up the views of the inflated layout. onCreateView calls it before attaching any
	 * listener, since every listener reads these fields.
	 */
	private void bindViews(View rootView){
		
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner cycles through these three colors.
        swipeRefresh.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        radioList = (ListView) rootView.findViewById(R.id.list_radio);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        backButton = (Button) rootView.findViewById(R.id.img_back);
        emptyView = (TextView) rootView.findViewById(R.id.textview);
		
	}
	
    /**
     * update list of items
     */
    private void updateList(){
    	// Once the fragment is detached there is no context for a new adapter, so a late call does
    	// nothing.
    	if (getActivity() == null) {
    		return;
    	}
    	if(stations != null && !stations.isEmpty()){
			// A fresh adapter is built on each call over the current stations list.
			adapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, stations);
			radioList.setAdapter(adapter);
		}else{
			// An empty result shows emptyView in place of rows; the old adapter is told its list was emptied.
			radioList.setEmptyView(emptyView);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_liveradio_classical, container, false);
		// Without this, onCreateOptionsMenu is never called and the search action does not appear.
		setHasOptionsMenu(true);
		((MainActivity) getActivity()).getSupportActionBar().show();
		session = new PreferenceStore(getActivity());
		
		bindViews(rootView);
		
		// Both lists start empty, so filtering, scrolling or tapping before the download finishes
		// sees empty data rather than null.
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

				// Pulling to refresh downloads nothing. The spinner is simply cleared 3000 ms (3
				// seconds) later on the main thread.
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
				// Swipe-to-refresh is enabled only when row 0 is shown with its top at the list's
				// top edge, so pulling down in a scrolled list scrolls it instead. For example,
				// position 0 with a top of -12 gives false, and an empty list with no children
				// stays disabled.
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
				String radioName=selectedStation.getRadioName();
				
				// There are three cases: the tapped station is already playing, another station is
				// playing, or nothing plays. Only the last two start playback and save history.
				if(RadiophonyService.getInstance().isPlaying())
				{
					// The playing station is matched by radio name, not by object or id.
					if(radioName.equals(RadiophonyService.getInstance().getStation().getRadioName()))
		            {
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						// playSource is "1" on this branch and "0" wherever a station starts.
						AppState.playSource = "1";
					}
					else
					{
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						
						// getStation reads the same position again and stores it in
						// selectedStation, which getSong(0) then reads. The song is therefore that
						// station's first program, or null when it has none.
						Station selectedStation = getStation(position);
					    Episode selectedSong=getSong(0);
						RadiophonyService.configure(getActivity(),selectedStation, selectedSong, 1);

						((MainActivity) getActivity()).setRadioServiceRunning(true);
						AppState.playSource = "0";
						
						String stationId = selectedStation.getStationId();
						final String userId = session.getUsername();

						// The history record carries this fixed song text.
						String songInfo = "no songinfo";

						String url = "https://radio-api.example/rest-api/listening_historyapi.php?actionType=saveHistory";
						// make POST request to the given URL
						String postParameters = buildHistoryParams(userId, stationId, songInfo);
						// The request runs off the main thread, and its response is handled in
						// SaveHistoryTask.onPostExecute.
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
				// The replace is not added to the back stack, so Back does not return to this
				// list.
				Fragment genreFragment = new LiveRadioFragment();
		    	 
				// At this point we take the FragmenManager and begin our fragment
				// transition.
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Replace whatever is in the frame_container view with
				// genreFragment
				fragmentTransaction.replace(R.id.frame_container, genreFragment);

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
		// The search item's action view is the SearchView that receives the query.
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);
		
		searchView.setQueryHint(getResources().getString(R.string.search));
		
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View view, boolean b) {
		    	// When the field loses focus, the search collapses and its text is cleared without
		    	// a submit.
		    	if(!b){
		    		searchItem.collapseActionView();
		    		searchView.setQuery("", false);
		    	}
		    }
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Returning true consumes the submit, since filtering already happens as each
				// character is typed.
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
		// Registers the list so a long press on a row can open a context menu.
		registerForContextMenu(radioList);
	}

	// Filter stations by name
	public void filterStations(String charText) {
		// Matching is a case-insensitive substring test on the radio name in the default locale,
		// so "bach" keeps "Radio Bach" and drops "Opera One". Empty text restores every station.
		// updateList then shows emptyView when nothing matches.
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
	 * Returns the station at position in the filtered list and also stores it in selectedStation,
	 * which getSong depends on.
	 */
	public Station getStation(int position) {
		selectedStation = stations.get(position);
		return selectedStation;
	}

	/**
	 * Downloads the station list off the main thread and fills the list on the main thread in
	 * onPostExecute.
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
			// The response can arrive after the fragment is detached, and then no view or resource
			// is touched.
			if (getActivity() == null) {
				return;
			}
			
			progressBar.setVisibility(View.INVISIBLE);
			
			// A null or empty response is treated as a connection failure.
			if (result != null && result.length() != 0) {
				
				RadioParser parser = new RadioParser();
				// Only "Classical" stations are kept. stations is replaced by the parsed list, and
				// allStations receives its entries.
				stations = parser.parseLiveRadiosByCategory(result, "Classical");
				allStations.addAll(stations);
				updateList();
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows from before the request until onPostExecute hides it.
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position must be valid when the station has programs. With none, it returns null.
	 */
	public Episode getSong(int position) {
		// The click handler calls this with position 0. Each call overwrites songs and
		// selectedSong.
		this.songs = selectedStation.getPrograms();
		selectedSong = null;

		if (songs != null && !songs.isEmpty()) {
			selectedSong = songs.get(position);
		}
		return selectedSong;
	}
	
	/**
	 * Posts the form body given as params[1] to the URL given as params[0], off the main thread.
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

					// Only a "Status" of "OK" is read further, and for each entry of the "Json"
					// array its user_id and station_id are copied into a RadioSearch. A missing
					// key or malformed JSON throws JSONException, whose stack trace is printed.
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
