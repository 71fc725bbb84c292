/*
 * Shows a list of stations handed in through the fragment arguments and, when a row is tapped,
 * starts that station or stops the one already playing. onCreateView reads the list, binds the
 * views and fills the list through showRadios. It then wires the back button, which swaps a
 * LiveRadioFragment into frame_container, and the row listener. Starting a station configures
 * RadiophonyService with the station and its first program, then posts a listening-history record
 * in the background through SaveCityHistoryTask. The row listener, selectRadio and getSongAt share
 * the selectedRadio field, so selectRadio must run before getSongAt.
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
import android.widget.TextView;
import android.widget.Toast;

import app.radio.adapter.FilterableStationAdapter;
import app.radio.model.Episode;
import app.radio.model.RadioSearch;
import app.radio.model.Station;
import app.radio.net.AppState;
import app.radio.net.HttpUtils;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;
import com.sybeto.android.cuckooradio.services.RadiophonyService;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityRadioFragment extends Fragment {

	ListView radioList;
	Button backButton;
	TextView emptyText;
	/**
	 * The adapter is built over this same list, so a row position indexes straight into it.
	 */
	List<Station> radios;
	List<Episode> songs;
	Episode song;
	Station selectedRadio;
	FilterableStationAdapter radioAdapter;
	PreferenceStore userPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_radiocity_liveradios, container,
				false);
		((MainActivity) getActivity()).getSupportActionBar().show();
		userPrefs = new PreferenceStore(getActivity());

		Bundle data = getArguments();
		// getArguments is dereferenced without a check, so the fragment must be created with a
		// Bundle. A missing "radioarraylist" key yields null, which showRadios turns into the
		// empty view.
		radios = (ArrayList<Station>) data.getSerializable("radioarraylist");
		bindViews(view);
		showRadios();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment liveRadioFragment = new LiveRadioFragment();
				FragmentTransaction transAction = getFragmentManager().beginTransaction();
				transAction.replace(R.id.frame_container, liveRadioFragment);
				transAction.commit();
			}
		});
		radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				selectedRadio = radios.get(position);
				String selectedRadioName = selectedRadio.getRadioName();
				// There are three cases. If the tapped station is the one playing, the service is
				// turned off. If another station is playing, it is stopped and the tapped one is
				// started. If nothing is playing, the tapped one is started. Stations are compared
				// by name, so two stations with the same name count as the same.
				if(RadiophonyService.getInstance().isPlaying()) {
					if (selectedRadioName.equals(RadiophonyService.getStation().getRadioName())) {
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						AppState.playSource = "1";
					} else {
						((MainActivity) getActivity()).setRadioServiceRunning(false);
						// selectRadio also stores the station in selectedRadio, which getSongAt
						// reads next, so this order must stay.
						Station selectedStation = selectRadio(
								position);
						// This is program 0 when the station has programs, otherwise null is
						// passed to the service.
						Episode selectedSong = getSongAt(0);
						RadiophonyService.configure(getActivity(), selectedStation, selectedSong, 1);
						((MainActivity) getActivity()).setRadioServiceRunning(true);
						// playSource becomes "0" whenever a station is started and "1" when the
						// playing station is stopped in the branch above.
						AppState.playSource = "0";
						String radioId = selectedRadio.getStationId();
						String username = userPrefs.getUsername();
						String Params = buildHistoryParams(username, radioId,"no songinfo");
						// The POST runs off the main thread. Its reply is handled in
						// SaveCityHistoryTask.onPostExecute.
						new SaveCityHistoryTask()
								.execute("https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory",Params);
					}
				}else{
					// This is the same start sequence as the switching branch, without stopping
					// the service first.
					Station selectedStation = selectRadio(
							position);
					Episode selectedSong = getSongAt(0);
					RadiophonyService.configure(getActivity(), selectedStation, selectedSong, 1);
					((MainActivity) getActivity()).setRadioServiceRunning(true);
					AppState.playSource = "0";
					String radioId = selectedRadio.getStationId();
					String username = userPrefs.getUsername();
					String Params = buildHistoryParams(username, radioId,"no songinfo");
					new SaveCityHistoryTask()
							.execute("https://radio-api.example/webservice/public/rest-api/listening_historyapi.php?actionType=saveHistory",Params);
				}
			}
		});
		return view;
	}

	/**
	 * Sets the selectedRadio field as well as returning the station. position must be within
	 * radios or get throws.
	 */
	public Station selectRadio(int position) {
		selectedRadio = radios.get(position);
		return selectedRadio;
	}

	/**
	 * Without programs, null is returned.
	 */
	public Episode getSongAt(int position) {
		// Reads the selectedRadio field, so it throws NullPointerException unless selectRadio or
		// the row listener has set it first. A non-empty program list must contain position.
		songs = selectedRadio.getPrograms();
		song = null;
		if (songs != null && !songs.isEmpty()) {
			song = songs.get(position);
		}
		return song;
	}

	private void bindViews(View view) {
		radioList = (ListView) view.findViewById(R.id.list_radio);
		backButton = (Button) view.findViewById(R.id.img_back);
		emptyText = (TextView) view.findViewById(R.id.textview);
	}

	/**
	 * For a null or empty list no adapter is set and emptyText is registered as the empty view.
	 * ListView shows that view while it has no adapter.
	 */
	public void showRadios() {
		if (radios != null && !radios.isEmpty()) {
			radioAdapter = new FilterableStationAdapter(getActivity(), R.layout.lsv_item_list_radio, radios);
			radioList.setAdapter(radioAdapter);
		} else {
			radioList.setEmptyView(emptyText);
		}

	}

	/**
	 * urls[0] is the endpoint and urls[1] is the form body from buildHistoryParams, posted through
	 * HttpUtils.postData.
	 */
	private class SaveCityHistoryTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			return HttpUtils.postData(urls[0],urls[1]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may be detached by the time the reply arrives. getString and Toast need
			// the activity, so the reply is dropped.
			if (getActivity() == null) {
				return;
			}
			// A null or empty reply counts as no connection. A Status other than "OK" is ignored.
			// Malformed JSON or a missing key throws JSONException, which is only logged.
			if (result != null && result.length() != 0) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultStatus = jsonObject.getString("Status");
					if (resultStatus.equals("OK")) {
						JSONArray jsonArray = jsonObject.getJSONArray("Json");
						RadioSearch stationHistory;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							stationHistory = new RadioSearch();
							stationHistory.setFilter(jsonObj.getString("user_id"));
							stationHistory.setQuery(jsonObj.getString("station_id"));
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

	/**
	 * Builds a form-encoded body. For example, "user 1", "42" and "no songinfo" give
	 * user_id=user+1&station_id=42&songID=no+songinfo, because URLEncoder turns spaces into "+".
	 * It returns null if UTF-8 encoding is rejected, and a null username or radioId makes encode
	 * throw.
	 */
	private String buildHistoryParams(String username, String radioId, String songinfo) {
		String Params = null;
		try {
			Params = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			Params += "&" + URLEncoder.encode("station_id", "UTF-8") + "=" + URLEncoder.encode(radioId, "UTF-8");
			Params += "&" + URLEncoder.encode("songID", "UTF-8") + "=" + URLEncoder.encode(songinfo, "UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Params;
	}
}
