/*
 * Shows a fixed list of ten categories above a hidden, searchable list of live stations downloaded
 * from the radio API. onCreateView starts LoadRadiosTask when listIndex is 0 and the network is
 * up, and builds the categories. A category tap either opens the local popup or swaps another
 * fragment into frame_container. Search text typed in the options menu filters allRadios into
 * filteredRadios, which backs the results list. The popup's location and zip buttons filter that
 * same list and pass it to CityRadioFragment or ZipcodeRadioFragment. Tapping a result starts or
 * stops playback through RadiophonyService and posts a history record with SaveHistoryTask.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.adapter.TextAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioParser;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRadioFragment extends Fragment {

	/**
	 * Read from the activity intent's "list" extra. It stays 0 when the extra is missing, and only
	 * 0 triggers the station download.
	 */
	int listIndex;
	ListView categoryList, radioList;
	Activity activity;
	FilterableStationAdapter radioAdapter;
	/**
	 * This is the subset of allRadios currently shown, and taps on the results list index into it.
	 * The filter methods clear and refill it in place. LoadRadiosTask replaces it with the parsed
	 * list.
	 */
	List<Station> filteredRadios;
	/**
	 * Holds every downloaded station. The three filter methods only read it.
	 */
	List<Station> allRadios;
	List<Episode> songs;
	Episode song;
	Station selectedRadio;
	PreferenceStore userPrefs;
	/**
	 * A new popup is created on each showLocalPopup call. The click listeners below dismiss
	 * whichever popup was built last, so they throw NullPointerException if none was built.
	 */
	private	PopupWindow popupWindow;
	Button useLocationButton, useZipButton;
	TextView noThanksView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_liveradio_tv, container,
				false);
		((MainActivity) getActivity()).getSupportActionBar().show();
		userPrefs = new PreferenceStore(getActivity());
		// The extras come from the hosting activity's intent, not from fragment arguments. They
		// are read again on every onCreateView.
		Intent intent = activity.getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
            if (extras.containsKey("list")) {
                listIndex = intent.getExtras().getInt("list");
            }
        }
		bindViews(view);
		setHasOptionsMenu(true);
		filteredRadios = new ArrayList<Station>();
		allRadios = new ArrayList<Station>();
		// Without this download allRadios stays empty, so every search and every popup filter
		// yields an empty list.
		if (listIndex == 0) {
			if (HttpUtils.isNetworkConnected(getActivity())) {
				new LoadRadiosTask()
						.execute("https://radio-api.example/webservice/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
		// The tap handler below compares label text, not position. Renaming a label here means
		// changing the matching check too, or the tap does nothing.
		final List<String> categories = new ArrayList<String>();
		categories.add(0, "Local");
		categories.add(1, "Cities");
		categories.add(2, "Live Radio");
		categories.add(3, "Public Radio");
		categories.add(4, "Sports");
		categories.add(5, "80s and 90s Hits");
		categories.add(6, "Entertainment");
		categories.add(7, "Classical");
		categories.add(8, "Classic Rock");
		categories.add(9, "College Radio");
		TextAdapter adapter = new TextAdapter(activity, R.layout.fragment_liveradio_listview,categories);
		categoryList.setAdapter(adapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				String category = categories.get(position);
				// Each label matches at most one check. The later checks are still evaluated but
				// cannot match.
				if(category.equals("Local")){
					showLocalPopup();
				}
				if(category.equals("Cities")){
					LiveRadioCityFragment liveCitiesFragment = new LiveRadioCityFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, liveCitiesFragment);
					transAction.commit();
				}
				if(category.equals("Live Radio")){
					LiveRadioFragment2 liveRadioFragment = new LiveRadioFragment2();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, liveRadioFragment);
					transAction.commit();
				}
				if(category.equals("Public Radio")){
					PublicRadioFragment publicRadioFragment = new PublicRadioFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, publicRadioFragment);
					transAction.commit();
				}
				if(category.equals("Sports")){
					SportsRadioFragment sportsRadioFragment = new SportsRadioFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, sportsRadioFragment);
					transAction.commit();
				}
				if(category.equals("80s and 90s Hits")){
					LiveRadioHitsFragment hitsRadioFragment = new LiveRadioHitsFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, hitsRadioFragment);
					transAction.commit();
				}
				if(category.equals("Entertainment")){
					EntertainmentRadioFragment entertainmentRadioFragment = new EntertainmentRadioFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, entertainmentRadioFragment);
					transAction.commit();
				}
				if(category.equals("Classical")){
					ClassicalRadioFragment clasicalRadioFragment = new ClassicalRadioFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, clasicalRadioFragment);
					transAction.commit();
				}
				if(category.equals("Classic Rock")){
					ClassicRockFragment classicRockRadioFragment = new ClassicRockFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, classicRockRadioFragment);
					transAction.commit();
				}
				if(category.equals("College Radio")){
					CollegeRadioFragment collegeRadioFragment = new CollegeRadioFragment();
					FragmentTransaction transAction = getFragmentManager().beginTransaction();
					transAction.replace(R.id.frame_container, collegeRadioFragment);
					transAction.commit();
				}
			}
		});
		// There are three cases. If the tapped station is the one playing, the service is stopped.
		// If another station is playing, it is stopped and the tapped one started. If nothing is
		// playing, the tapped one is started. Stations are compared by name, and each start posts
		// a history record.
		radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				// The position refers to filteredRadios. This list is only reachable while the
				// results list is visible, and refreshRadioList makes it visible only after
				// building an adapter over filteredRadios.
				selectedRadio = filteredRadios.get(position);
				String selectedRadioName = selectedRadio.getRadioName();
				if(RadiophonyService.getInstance().isPlaying()) {
					RadiophonyService.getInstance();
					if (selectedRadioName.equals(RadiophonyService.getStation().getRadioName())) {
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						AppState.playSource = "1";
					} else {
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						// selectRadio must run before getSongAt, which reads the selectedRadio
						// field it sets.
						Station selectedStation = selectRadio(position);
						// This is program 0, or null when the station has no programs.
						Episode selectedSong = getSongAt(0);
						RadiophonyService.configure(getActivity(), selectedStation, selectedSong, 1);
						((MainActivity) getActivity()).setRadioServiceRunning(true);
						AppState.playSource = "0";
						String radioId = selectedRadio.getStationId();
						String username = userPrefs.getUsername();
						String Params = buildHistoryParams(username, radioId, "no_songinfo");
						new SaveHistoryTask()
								.execute("https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory",Params);
					}
				}else{
					Station selectedStation = selectRadio(position);
					Episode selectedSong = getSongAt(0);
					RadiophonyService.configure(getActivity(), selectedStation, selectedSong, 1);
					((MainActivity) getActivity()).setRadioServiceRunning(true);
					AppState.playSource = "0";
					String radioId = selectedRadio.getStationId();
					String username = userPrefs.getUsername();
					String Params = buildHistoryParams(username, radioId, "no_songinfo");
					new SaveHistoryTask()
							.execute("https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory",Params);
				}
			}
		});
		return view;
	}

	private void bindViews(View view) {
		categoryList = (ListView) view.findViewById(R.id.list_radio1);
		radioList = (ListView) view.findViewById(R.id.list_radio);
		// search results stay hidden until a search fills them
		radioList.setVisibility(View.GONE);
	}

	/**
	 * Inflates a full-screen popup with focusable set to true, so it takes input until dismissed.
	 * It then attaches the location, zip and dismiss handlers. Any exception while building it is
	 * caught and logged.
	 */
	private void showLocalPopup() {
		LayoutInflater inflater;
		try {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.activity_localradio_popup,
					(ViewGroup) activity
							.findViewById(R.id.localradio_popup));
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,true);
			popupWindow.showAtLocation(popupView, Gravity.FILL, 0, 0);

			useLocationButton = (Button) popupView.findViewById(R.id.btn_uselocation);
			useLocationButton.setOnClickListener(useLocationClick);
			useZipButton = (Button) popupView.findViewById(R.id.btn_usezip);
			useZipButton.setOnClickListener(useZipClick);
			noThanksView = (TextView) popupView.findViewById(R.id.textview_nothanks);
			noThanksView.setOnClickListener(dismissClick);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener useLocationClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The preference key is the username followed by "city", for example "user1city". The
			// stored value is then matched as a substring of each station's city.
			String userCity = userPrefs.getUsername() + "city";
			String city = userPrefs.getKeyedValue(userCity);
			popupWindow.dismiss();
			// filterByCity returns filteredRadios itself, not a copy. The cast requires that list
			// object to be Serializable, because it goes into the new fragment's arguments under
			// "radioarraylist".
			List<Station> cityRadios = filterByCity(city);
			Fragment cityLiveFragment = new CityRadioFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("radioarraylist", (Serializable) cityRadios);
			cityLiveFragment.setArguments(bundle);
			FragmentTransaction transAction = getFragmentManager().beginTransaction();
			transAction.replace(R.id.frame_container, cityLiveFragment);
			transAction.commit();
		}
	};

	private View.OnClickListener useZipClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The key is the username followed by "zipcode". An empty stored value leaves every
			// station in the result.
			String userZip = userPrefs.getUsername() + "zipcode";
			String zipCode = userPrefs.getKeyedValue(userZip);
			popupWindow.dismiss();
			// As with the city path, the returned list is filteredRadios itself, now narrowed to
			// stations whose zipcode contains the stored value.
			List<Station> zipRadios = filterByZip(zipCode);
			Fragment cityLiveFragment = new ZipcodeRadioFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("radioarraylist", (Serializable) zipRadios);
			cityLiveFragment.setArguments(bundle);
			FragmentTransaction transAction = getFragmentManager().beginTransaction();
			transAction.replace(R.id.frame_container, cityLiveFragment);
			transAction.commit();
		}
	};

	private View.OnClickListener dismissClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);
		searchView.setQueryHint(getResources().getString(R.string.search));
		// The category list is hidden while the search has focus and shown again when it loses
		// it. Losing focus also collapses the search item.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				categoryList.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
				if (!hasFocus) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});
		SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String text) {
				String filterText = text.toLowerCase(Locale.getDefault());
				filterByName(filterText);
				// Returning false leaves the default suggestion handling to the SearchView. Submit
				// returns true, so a submitted query is consumed with no further action.
				return false;
			}
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		};
		searchView.setOnQueryTextListener(textListener);
	}

	/**
	 * Case-insensitive substring match on the station name, using the default locale. For example,
	 * "jazz" keeps "Smooth JAZZ FM". Empty text restores every station. Unlike the city and zip
	 * filters, this one refreshes the view.
	 */
	public void filterByName(String text) {
		text=text.toLowerCase(Locale.getDefault());
		filteredRadios.clear();
		if(text.length()==0)
			filteredRadios.addAll(allRadios);
		else{
			for(Station r : allRadios)
				if(r.getRadioName().toLowerCase(Locale.getDefault()).contains(text))
					filteredRadios.add(r);
		}
		refreshRadioList();
	}

	/**
	 * Same matching as filterByName, but on getCity. It returns the shared filteredRadios list and
	 * leaves the view untouched. A station whose city is null makes toLowerCase throw.
	 */
	public List<Station> filterByCity(String text) {
		text=text.toLowerCase(Locale.getDefault());
		filteredRadios.clear();
		if(text.length()==0)
			filteredRadios.addAll(allRadios);
		else{
			for(Station r : allRadios)
				if(r.getCity().toLowerCase(Locale.getDefault()).contains(text))
					filteredRadios.add(r);
		}
		return filteredRadios;
	}

	/**
	 * Same matching on getZipcode. The result aliases filteredRadios, so a later filter call
	 * changes a list already handed out.
	 */
	public List<Station> filterByZip(String text) {
		text=text.toLowerCase(Locale.getDefault());
		filteredRadios.clear();
		if(text.length()==0)
			filteredRadios.addAll(allRadios);
		else{
			for(Station r : allRadios)
				if(r.getZipcode().toLowerCase(Locale.getDefault()).contains(text))
					filteredRadios.add(r);
		}
		return filteredRadios;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent radiophonyIntent = new Intent(getActivity(), RadiophonyService.class);
	}

	/**
	 * When the station has no programs the result is null. A non-empty list must contain position
	 * or get throws.
	 */
	public Episode getSongAt(int position) {
		// Reads the selectedRadio field and also caches the list and the chosen program in the
		// songs and song fields.
		songs = selectedRadio.getPrograms();
		song = null;
		if (songs != null && !songs.isEmpty()) {
			song = songs.get(position);
		}
		return song;
	}

	/**
	 * Position indexes filteredRadios, so it must be taken from the list while that list is
	 * unchanged.
	 */
	public Station selectRadio(int position) {
		selectedRadio = filteredRadios.get(position);
		return selectedRadio;
	}

	/**
	 * Only a non-empty result replaces the adapter. An empty one tells the old adapter that its
	 * list is now empty and shows the server_late toast.
	 */
	public void refreshRadioList() {
		// A non-empty result builds a new adapter over filteredRadios and reveals the list that
		// bindViews hid. Nothing happens when the fragment is detached.
		if (filteredRadios != null && !filteredRadios.isEmpty()
				&& getActivity() != null) {
			radioList.setVisibility(View.VISIBLE);
			radioAdapter = new FilterableStationAdapter(getActivity(),
					R.layout.lsv_item_list_radio, filteredRadios);
			radioList.setAdapter(radioAdapter);
		} else if (getActivity() != null) {
			if (radioAdapter != null) {
				radioAdapter.notifyDataSetChanged();
			}
			Toast.makeText(getActivity(), getString(R.string.server_late),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the whole station list with a GET. It only fills the lists and does not call
	 * refreshRadioList, so stations appear only once search text is entered.
	 */
	private class LoadRadiosTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			return HttpUtils.fetchUrl(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply that arrives after the fragment has detached is dropped, because the Toast
			// below needs the activity.
			if (getActivity() == null) {
				return;
			}
			if (result != null && result.length() != 0) {
				RadioParser parser = new RadioParser();
				// The parsed list becomes filteredRadios and its entries are appended to
				// allRadios, the list the filters read from.
				filteredRadios = parser.parseStations(result);
				allRadios.addAll(filteredRadios);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_internet_connection),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * urls[0] is the history endpoint and urls[1] is the body from buildHistoryParams.
	 */
	private class SaveHistoryTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			return HttpUtils.postData(urls[0], urls[1]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			// A null or empty reply counts as no connection. A Status other than "OK" is ignored,
			// and any JSONException from missing keys is only logged.
			if (result != null && result.length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultStatus = jsonObject.getString("Status");
					if (resultStatus.equals("OK")) {
						JSONArray jsonArray = jsonObject.getJSONArray("Json");
						RadioSearch stationHistory;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray
									.getJSONObject(i);
							stationHistory = new RadioSearch();
							stationHistory
									.setFilter(jsonObj.getString("user_id"));
							stationHistory
									.setQuery(jsonObj.getString("station_id"));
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

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Builds the form body. For example, "user 1", "42" and "no_songinfo" give
	 * user_id=user+1&station_id=42&songID=no_songinfo. It returns null if UTF-8 encoding is
	 * rejected, and a null username or radioId makes encode throw.
	 */
	private String buildHistoryParams(String username, String radioId,
			String songinfo) {
		String Params = null;
		try {
			Params = URLEncoder.encode("user_id", "UTF-8") + "="
					+ URLEncoder.encode(username, "UTF-8");
			Params += "&" + URLEncoder.encode("station_id", "UTF-8") + "="
					+ URLEncoder.encode(radioId, "UTF-8");
			Params += "&" + URLEncoder.encode("songID", "UTF-8") + "="
					+ URLEncoder.encode(songinfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Params;
	}
}
