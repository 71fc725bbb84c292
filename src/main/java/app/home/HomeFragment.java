/*
 * Shows a searchable list of live radio stations on the start screen, with buttons for login,
 * sign-up and Google sign-in. onCreateView builds the UI and the Google client, then
 * LoadRadiosTask fetches station JSON and fills allRadios and filteredRadios, which showRadios
 * turns into a list adapter. The search box calls filterRadios, which rebuilds filteredRadios from
 * allRadios. A Google sign-in result is posted to the server by RegisterUserTask; success stores
 * the returned credentials in PreferenceStore and opens MainActivity, and other statuses open a
 * popup whose button signs out of Google.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.activities.CreateAccountActivity;
import com.sybeto.android.cuckooradio.activities.LoginActivity;
import com.sybeto.android.cuckooradio.activities.MainActivity;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.adapter.StationManageAdapter;
import app.radio.model.RadioGroup;
import app.radio.model.Station;
import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the connection-failure listener given to the Google API client built in
 * onCreateView.
 */
public class HomeFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
	ListView radioListView;
	Activity activity;

	StationManageAdapter radioAdapter;
	ProgressBar progressBar;
	Button loginButton,signUpButton;
	/**
	 * allRadios holds every loaded group and is the source for filtering, while filteredRadios is
	 * what the list shows.
	 */
	List<RadioGroup> filteredRadios,allRadios;
	PreferenceStore userStore;
	private ImageView signInButton;
	private GoogleApiClient googleClient;
	Button errorOkButton;
	/**
	 * Shared between showErrorPopup, which creates it, and signOutListener, which dismisses it.
	 */
	private PopupWindow errorPopup;

	SwipeRefreshLayout refreshLayout = null;

	public HomeFragment() {
		super();
	}

	/**
	 * Builds a form-encoded body by UTF-8 encoding each key and value and joining the pairs with
	 * "&", so "a b@c" becomes "a+b%40c". If encoding throws, the exception is printed and the
	 * string built so far, or null, is returned.
	 */
	private String buildUserParams(String userId,String password,String phoneNumber,String dob,
			String role,String gender,String userType,String ipConfig){
		String	data = null;
		try {
			data = URLEncoder.encode("userID", "UTF-8") + "="
				+ URLEncoder.encode(userId, "UTF-8");
			data += "&" + URLEncoder.encode("password", "UTF-8") + "="
					+ URLEncoder.encode(password, "UTF-8");
			data += "&" + URLEncoder.encode("phone_number", "UTF-8") + "="
					+ URLEncoder.encode(phoneNumber, "UTF-8");
			data += "&" + URLEncoder.encode("date_of_birth", "UTF-8") + "="
					+ URLEncoder.encode(dob, "UTF-8");
			data += "&" + URLEncoder.encode("role", "UTF-8") + "="
					+ URLEncoder.encode(role, "UTF-8");
			data += "&" + URLEncoder.encode("gender", "UTF-8") + "="
					+ URLEncoder.encode(gender, "UTF-8");
			data += "&" + URLEncoder.encode("user_type", "UTF-8") + "="
					+ URLEncoder.encode(userType, "UTF-8");
			data += "&" + URLEncoder.encode("ipconfig", "UTF-8") + "="
					+ URLEncoder.encode(ipConfig, "UTF-8");
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Only a successful result registers the account; a failed one just shows a toast.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			// The account email and account ID fill the userID and password fields; the other
			// fields take the fixed values below.
			String userId = acct.getEmail();
			String password = acct.getId();
			String phone_number = "999-999-9999";
			String dob = "9999";
			String role = "cognito";
			String gender = "gend-andG";
			String user_type = "public";
			// Kept as the value sent when Wi-Fi reports no address.
			String complete_ipAddress = "999.999.99.9";
			WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// WifiManager gives the IPv4 address as an int with the first octet in the lowest
			// byte, and 0 means no address.
			int ipAddress = wm.getConnectionInfo().getIpAddress();
			if (ipAddress != 0) {
				complete_ipAddress = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
						(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
						(ipAddress >> 24 & 0xff));
			}

			String data = buildUserParams(userId,password,phone_number,dob,role,gender,user_type,complete_ipAddress);
			// The URL goes in as params[0] and the form body as params[1], matching how
			// RegisterUserTask reads them.
			new RegisterUserTask().execute("https://radio.example/webservice/cuckooradio/public/rest-api/userinfoapi.php?actionType=newuser", data);
			// Signs out of Google right after starting registration, without waiting for its
			// reply; only a failed sign-out is reported.
			Auth.GoogleSignInApi.signOut(googleClient).setResultCallback(new ResultCallback<Status>() {

				@Override
				public void onResult(Status status) {
					if (!status.isSuccess()) {
						Toast.makeText(getActivity(),
								"Session not close",
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} else {
			Toast.makeText(getActivity(),"Currenly Google sign-in failed..., Please create an account with CuckooRadio ",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the server status text in a full-screen, focusable popup. Any exception while
	 * inflating or showing it is printed, and no popup appears.
	 */
	@SuppressLint("ResourceAsColor")
	private void showErrorPopup(final String errorMessage) {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(
					R.layout.google_login_error_message, (ViewGroup) activity
							.findViewById(R.id.popup));
			errorPopup = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			errorPopup.showAtLocation(popupView, Gravity.FILL, 0,
					0);
			errorOkButton = (Button) popupView.findViewById(R.id.btn_ok);
			// The OK button does not dismiss the popup directly; signOutListener dismisses it only
			// once the Google sign-out succeeds.
			errorOkButton.setOnClickListener(signOutListener);
			TextView error_message = (TextView) popupView
					.findViewById(R.id.error_message);
			error_message.setText(errorMessage);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the sign-out fails, the popup stays open and a toast is shown, so the user can tap OK
	 * again.
	 */
	private View.OnClickListener signOutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Auth.GoogleSignInApi.signOut(googleClient)
					.setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							if (status.isSuccess()) {
								errorPopup.dismiss();
							} else {
								Toast.makeText(getActivity(),
										"Session not close",
										Toast.LENGTH_LONG).show();
							}
						}
					});

		}
	};

	/**
	 * openMainActivity.
	 */
	private void openMainActivity() {
		startActivity(new Intent(getActivity(), MainActivity.class));
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
		// Cached for showErrorPopup, which needs the activity to get the inflater and the popup
		// container.
		activity = getActivity();
		Log.d("test2", String.valueOf(activity));
		final View v = inflater.inflate(R.layout.homepage_top_radio, container, false);
		setHasOptionsMenu(true);

		userStore=new PreferenceStore(getActivity());
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.homepage_swipeRefreshLayoutList);
		refreshLayout.setColorSchemeResources(R.color.orange,R.color.green,R.color.blue);


		radioListView=(ListView)v.findViewById(R.id.homepage_list_radio);
		radioListView.setItemsCanFocus(true);
		LayoutInflater footerInflater = LayoutInflater.from(getActivity());
		View footer = footerInflater.inflate(R.layout.homepage_top_radio_footer, null);
		radioListView.addFooterView(footer);

		progressBar=(ProgressBar)v.findViewById(R.id.homepage_progressBar);
		loginButton=(Button)v.findViewById(R.id.homepage_login);
		signUpButton=(Button)v.findViewById(R.id.homepage_signup);

		// Builds the client only when none exists or it is not connected, with sign-in options
		// that also request the email.
		if (googleClient == null || !googleClient.isConnected()) {
			GoogleSignInOptions.Builder gso1 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
			gso1.requestEmail();
			GoogleSignInOptions gso = gso1.build();
			try {
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
				// Auto-manage ties the client's connection to the activity's lifecycle under
				// client ID 6 and reports failures to this fragment.
				builder.enableAutoManage(getActivity(), 6, this);
				builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
				googleClient = builder.build();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		signInButton = (ImageView) v.findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
				// Request code 2 is the value onActivityResult checks before it reads the sign-in
				// result.
				startActivityForResult(signInIntent, 2);

			}
		});

		// Both lists must exist before LoadRadiosTask runs, because its onPostExecute adds to
		// them.
		filteredRadios=new ArrayList<RadioGroup>();
		allRadios=new ArrayList<RadioGroup>();
		allRadios.addAll(filteredRadios);
		List<String> listIdentifier=new ArrayList<String>();
		
		userStore.getName();
		// Stations load only when a network is available; otherwise a toast is shown and the list
		// stays empty.
		if(HttpUtils.isNetworkConnected(getActivity()))
		    new LoadRadiosTask().execute("https://radio.example/webservice/cuckooradio/public/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=artist_radio");
		else
			Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();

	
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clears the refresh indicator after 3 * 1000 = 3000 ms; this listener starts no
				// new load.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3 * 1000); // 3 seconds
			}
		});

		// Tapping any station goes to the login screen, like the login button does; the extra
		// "main" = "home" is passed to the login screen.
		radioListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loginButton.setAlpha((float) 0.3);
				Intent intent= new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("main", "home");
				startActivity(intent);
			}});
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginButton.setAlpha((float) 0.3);
				Intent intent= new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("main", "home");
				startActivity(intent);
			}
		});

		signUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signUpButton.setAlpha((float) 0.3);
				Intent intent= new Intent(getActivity(), CreateAccountActivity.class);
				intent.putExtra("main", "home");
				startActivity(intent);
			}
		});

		return v;
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the Google sign-in request started by signInButton is handled here.
		if (requestCode == 2) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);

		// we get the searchview from the menu
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);

		searchView.setQueryHint(getResources().getString(R.string.search));

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search action and empties the query text.
				if (!hasFocus) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});
		// we specify a listener
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextChange(String newText) {
				// when the query text is changed, we update the list
				// with the stations whose names match
				newText = newText.toLowerCase(Locale.getDefault());
				filterRadios(newText);
				// Returning false leaves the SearchView's default handling in place after the list
				// has been filtered.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning true marks a submit as handled, so filtering happens only as the text
				// changes.
				return true;
			}
		});

	}

	/**
	 * Required by the listener passed to enableAutoManage; connection failures produce no action
	 * here.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// radioListView is set in onCreateView, which runs before this callback, so it is not null
		// here.
		registerForContextMenu(radioListView);
	}

	/**
	 * Rebuilds filteredRadios from allRadios, then redraws the list through showRadios.
	 */
	public void filterRadios(String searchTextLowerCase){
		String searchText = searchTextLowerCase.toLowerCase(Locale.getDefault());
		filteredRadios.clear();
		// An empty query restores every loaded station.
		if (searchText.length() == 0) {
			filteredRadios.addAll(allRadios);
		} else {
			for (RadioGroup s : allRadios) {
				// Matches a case-insensitive substring of the favorite station's name, so "rock"
				// matches "Classic Rock".
				if (s.getFavoriteStation().getRadioName().toLowerCase(Locale.getDefault()).contains(searchText)){
					filteredRadios.add(s);
				}
			}
		}
		// An empty match list leads showRadios to show the server_late toast instead of a new
		// adapter.
		showRadios();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Posts the form body to the registration URL off the main thread and handles the JSON reply
	 * on the main thread.
	 */
	private class RegisterUserTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			String url=params[0];
			String data = params[1];
			result=HttpUtils.postData(url,data);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Stops when the fragment is no longer attached, since the Toast, getString and
			// activity launch below all need an activity.
			if (getActivity() == null) {
				return;
			}
			try {
				JSONObject get_json=new JSONObject(result);
				String status=get_json.getString("Status");
				// Both a plain "OK" and this exact already-registered message count as success and
				// move on to reading the credentials.
				if(status.equals("OK")||
						status.equals("This user Id is already registered,Please use a different email")){

					JSONArray jarray=get_json.getJSONArray("Json");
					if(result!=null&&result.length()!=0){
						// Each entry's userID, password and role are passed through a Track and
						// saved to userStore, so with several entries the last one wins.
						for(int i = 0; i < jarray.length(); i++) {
							JSONObject jdata= jarray.getJSONObject(i);
							Track userGoogle=new Track();
							userGoogle.setTitle(jdata.getString("userID"));
							userGoogle.setArtist(jdata.getString("password"));
							userGoogle.setAlbum(jdata.getString("role"));
							userStore.setRole(userGoogle.getAlbum());
							userStore.setUsername(userGoogle.getTitle());
							userStore.setPassword(userGoogle.getArtist());

						}
						// MainActivity opens only after the credentials are stored, whatever the
						// number of entries.
						openMainActivity();
					}else{
						Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
					}
				}else{
					// popup window with error message
					showErrorPopup(status);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches the station list with a GET request and turns each JSON entry into a RadioGroup
	 * wrapping a Station.
	 */
	private class LoadRadiosTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			String url=params[0];
			result=HttpUtils.fetchUrl(url);


			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Returns before touching the views if the fragment has been detached while the
			// request ran.
			if (getActivity() == null) {
				return;
			}

			Log.d("result", result);
			progressBar.setVisibility(View.INVISIBLE);
			try {

				// A null or empty reply is treated as a lost connection and shows the
				// no-connection toast.
				if(result!=null&&result.length()!=0){
					JSONObject get_json=new JSONObject(result);
					JSONArray jarray=get_json.getJSONArray("Json");

					for(int i = 0; i < jarray.length(); i++) {
						JSONObject jdata= jarray.getJSONObject(i);


						// Every station from this endpoint is marked "Online"; the other fields
						// are copied from the JSON keys of the same names.
						Station radio=new Station();
						radio.setRadioType(jdata.getString("radio_type"));
						radio.setRadioImage(jdata.getString("radio_image"));
						radio.setRadioName(jdata.getString("radio_name"));
						radio.setRadioUrl(jdata.getString("radio_url"));
						radio.setStationId(jdata.getString("station_id"));
						radio.setConnectionType("Online");
						radio.setCategoryName(jdata.getString("category_name"));


						// The group's description takes the entry's user_id and its subtitle
						// repeats station_id.
						RadioGroup radioGp=new RadioGroup();
						radioGp.setFavoriteStation(radio);
						radioGp.setGroupDescription(jdata.getString("user_id"));
						radioGp.setGroupSubtitle(jdata.getString("station_id"));
						filteredRadios.add(radioGp);

					}
					// After loading, allRadios holds the same entries as filteredRadios, giving
					// later filtering its full source.
					allRadios.addAll(filteredRadios);
					showRadios();

				}else{
					Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	}
	/**
	 * A non-empty filteredRadios gets a new adapter; an empty one keeps the current adapter,
	 * notifies it and shows the server_late toast.
	 */
	public void showRadios(){
		// The getActivity() check skips all UI work when the fragment is detached.
		if(filteredRadios!=null && !filteredRadios.isEmpty() && getActivity()!=null){
			radioAdapter=new StationManageAdapter(getActivity(), R.layout.lsv_item_list_radio, filteredRadios);
			radioListView.setAdapter(radioAdapter);}
		else if (getActivity() != null) {
			if (radioAdapter != null) {
				radioAdapter.notifyDataSetChanged();
			}
			Toast.makeText(getActivity(), getString(R.string.server_late), Toast.LENGTH_SHORT).show();
		}
	}

}
