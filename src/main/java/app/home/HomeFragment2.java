/*
 * Shows a list of live radio stations fetched from a web service, with a search filter, login and
 * sign-up buttons, and a Google sign-in button that registers the account with the service.
 * onCreateView wires the views and starts LoadRadioTask, which parses the JSON reply into
 * RadioGroup entries held in allRadios and filteredRadios; filterRadios and showRadioList rebuild
 * the list from those two lists. Google sign-in returns through onActivityResult to
 * handleSignInResult, which posts a registration query via RegisterUserTask. That task either
 * stores the credentials and opens MainActivity, or shows an error popup whose OK button signs out
 * of Google.
 */
package app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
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
import android.view.ViewGroup.LayoutParams;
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
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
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
 * Top Radio Fragment.
 *
 */
public class HomeFragment2 extends Fragment implements OnConnectionFailedListener {

	/**
	 * Only the swipe gesture uses this; the refresh listener hides its spinner after a delay and
	 * does not reload the list.
	 */
	SwipeRefreshLayout refreshLayout = null;
	ListView radioList;
	/**
	 * Full set of stations from the last load; filterRadios searches this list and never changes
	 * it.
	 */
	List<RadioGroup> allRadios;
    /**
     * Subset currently handed to the list adapter; cleared and refilled on each search and used as
     * the collection buffer while parsing.
     */
    List<RadioGroup> filteredRadios;
    StationManageAdapter adapter;
	ProgressBar progressBar;
	Button loginButton;
    Button signupButton;
	PreferenceStore sessionStore;
    /**
     * Captured in onCreateView so showErrorPopup can reach the hosting activity's services and
     * views.
     */
    Activity activity;
	Button okButton;


	private ImageView signInButton;
	/**
	 * Built once in onCreateView and shared by the sign-in intent, the sign-out after registration
	 * and the popup's OK button.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Kept as a field so the OK button's sign-out callback can dismiss the same popup that
	 * showErrorPopup opened.
	 */
	private PopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
        Log.d("test2", String.valueOf(activity));
		View view = inflater.inflate(R.layout.homepage_top_radio, container, false);
		setHasOptionsMenu(true);
		sessionStore = new PreferenceStore(getActivity());
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.homepage_swipeRefreshLayoutList);
		refreshLayout.setColorSchemeResources(R.color.orange, R.color.green,
				R.color.blue);
		radioList = view.findViewById(R.id.homepage_list_radio);
		radioList.setItemsCanFocus(true);
		View footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.homepage_top_radio_footer, null);
		radioList.addFooterView(footer);
		progressBar = view.findViewById(R.id.homepage_progressBar);
		loginButton = view.findViewById(R.id.homepage_login);
        signupButton = view.findViewById(R.id.homepage_signup);

		// The builder runs only when no connected client exists; if it throws, the trace is
		// printed and googleApiClient stays null.
		if(googleApiClient == null || !googleApiClient.isConnected()){
				GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
				gso.requestEmail();
				GoogleSignInOptions signInOptions = gso.build();
                try {
					GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
					// Ties the client's connect and disconnect to the activity's lifecycle, with
					// this fragment as the failure listener and 1 as the client id.
					builder.enableAutoManage(getActivity(), 1, this);
					builder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
                    googleApiClient = builder.build();
                } catch (Exception e) {
				    e.printStackTrace();
                }
		}

		signInButton = (ImageView)view.findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
				// Request code 2 must match the check in onActivityResult, which is the only place
				// the sign-in result is read.
				startActivityForResult(signInIntent,2);
			}
		});


        allRadios = new ArrayList<>();
        filteredRadios = new ArrayList<>();

        allRadios.addAll(filteredRadios);
		
		List<RadioGroup> initialFavoriteRadios = new ArrayList<>();

		String user_name =  sessionStore.getUsername();


		// The station request starts only with a network; otherwise a toast is shown and the list
		// stays empty until a later load.
		if(HttpUtils.isNetworkConnected(getActivity())){
			new LoadRadioTask().execute("https://radio-service.example/rest-api/radioapi.php?actionType=allLiveRadio&radio_type=live_radio");
		}else{
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
		}
		
				

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is cleared after 3000 ms whatever happens, since nothing else ends
				// the refresh.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		});
		
		// Clicking a radio item opens the login screen
		radioList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dims the login button as feedback before opening LoginActivity, the same as a
                // direct tap on that button.
                loginButton.setAlpha((float) 0.3);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // The "main" extra set to "home" tells the opened screen which caller launched it;
                // the signup handler passes the same value.
                intent.putExtra("main", "home");
                startActivity(intent);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                loginButton.setAlpha((float) 0.3);

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("main", "home");
                startActivity(intent);
			}
		});

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupButton.setAlpha((float)0.3);
                Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
                intent.putExtra("main", "home");
                startActivity(intent);
            }
        });
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2, sent by the Google sign-in button, is handled here; other results
		// pass to the superclass only.
		if(requestCode == 2){
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search,menu);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		final MenuItem searchItem = menu.findItem(R.id.search);
		searchView.setQueryHint(getResources().getString(R.string.search));

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus collapses the search box and clears its query without submitting,
				// so the list is not refiltered here.
				if (!hasFocus) {
					searchItem.collapseActionView();
					searchView.setQuery("", false);
				}
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					// Filters on every keystroke; returning false leaves any default handling of
					// the change in place.
					public boolean onQueryTextChange(String newText) {
						String text = newText.toLowerCase(Locale.getDefault());
						filterRadios(text);
						return false;
					}

					// Returning true consumes the submit, since the list is already filtered while
					// typing.
					public boolean onQueryTextSubmit(String query) {
						return true;
					}
				 });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so radioList is already set when the context menu is
		// registered.
		registerForContextMenu(radioList);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Matches are case-insensitive substrings of the station name, e.g. "jazz" keeps "Smooth Jazz
	 * FM"; an empty query restores every entry from allRadios.
	 */
	public void filterRadios(String text){
		List<RadioGroup> toAdd = new ArrayList<RadioGroup>();
		text = text.toLowerCase(Locale.getDefault());
		 // Cleared before refilling so repeated keystrokes never pile up earlier matches.
		 filteredRadios.clear(); 
		   if (text.length() == 0) { 
		     filteredRadios.addAll(allRadios); 
		     } 
		     else
		     { 
		       for (RadioGroup radiogroup : allRadios) {
                   Station station = radiogroup.getFavoriteStation();
				   if(station.getRadioName().toLowerCase(Locale.getDefault()).contains(text)){
			    	 toAdd.add(radiogroup);   
			     }
		       }
		       filteredRadios.addAll(toAdd);
		   }
		   this.showRadioList();
	}

	/**
	 * A non-empty result gets a fresh adapter; an empty one refreshes any existing adapter so it
	 * redraws, then shows the server_late toast. Nothing happens once the fragment is detached.
	 */
	public void showRadioList(){
		//generate adapter object for this list
		
		if(filteredRadios!=null && !filteredRadios.isEmpty() && getActivity() != null){
			adapter = new StationManageAdapter(getActivity(), R.layout.lsv_item_list_radio, filteredRadios);
			radioList.setAdapter(adapter);
		}else if (getActivity() != null) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(getActivity(), getString(R.string.server_late),
					Toast.LENGTH_SHORT).show();
		}
	}

    private String buildRegistrationQuery(String userID,
                                          String password,
                                          String phone_number,
                                          String date_of_birth,
                                          String role,
                                          String gender,
                                          String user_type,
                                          String ipconfig) {
        String query = null;
        try {
            query = URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(userID, "UTF-8");
            query += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
            query += "&" + URLEncoder.encode("phone_number", "UTF-8") + "=" + URLEncoder.encode(phone_number, "UTF-8");
            query += "&" + URLEncoder.encode("date_of_birth", "UTF-8") + "=" + URLEncoder.encode(date_of_birth, "UTF-8");
            query += "&" + URLEncoder.encode("role", "UTF-8") + "=" + URLEncoder.encode(role, "UTF-8");
            query += "&" + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode(gender, "UTF-8");
            query += "&" + URLEncoder.encode("user_type", "UTF-8") + "=" + URLEncoder.encode(user_type, "UTF-8");
            query += "&" + URLEncoder.encode("ipconfig", "UTF-8") + "=" + URLEncoder.encode(ipconfig, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return query;
    }

    private class LoadRadioTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; params[0] is the station list URL passed to execute in
            // onCreateView.
            String result = HttpUtils.fetchUrl(params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment detached during the request has no context for toasts or views, so the
            // result is dropped.
            if (getActivity() == null) {
                return;
            }
            Log.d("result", result);
            progressBar.setVisibility(View.INVISIBLE);
            // A null or empty body is treated as a connection problem and reported with the
            // no-internet toast.
            if(result != null && result.length()!=0){
                try{
                    JSONObject jsonObj = new JSONObject(result);
                    // Getting JSON Array node
                    JSONArray jsondata = jsonObj.getJSONArray("Json");

                    // Each array entry becomes one Station wrapped in a RadioGroup. A missing key
                    // makes getString throw, which ends the loop; entries added so far stay in
                    // filteredRadios, but allRadios is not updated and the list is not shown.
                    for (int i=0; i<jsondata.length(); i++) {
                        JSONObject c = jsondata.getJSONObject(i);
                        Station station = new Station();
                        RadioGroup radiogroup = new RadioGroup();
                        station.setRadioType(c.getString("radio_type"));
                        station.setRadioImage(c.getString("radio_image"));
                        station.setRadioName(c.getString("radio_name"));
                        station.setRadioUrl(c.getString("radio_url"));
                        station.setStationId(c.getString("station_id"));
                        // The connection type is fixed to "Online" here and is not read from the
                        // reply.
                        station.setConnectionType("Online");
                        station.setCategoryName(c.getString("category_name"));
                        radiogroup.setFavoriteStation(station);
                        // The group's description holds the entry's user_id and its subtitle
                        // repeats the station_id.
                        radiogroup.setGroupDescription(c.getString("user_id"));
                        radiogroup.setGroupSubtitle(c.getString("station_id"));
                        filteredRadios.add(radiogroup);
                    }

                    // allRadios is filled only after parsing succeeds, so search starts from the
                    // complete loaded set.
                    allRadios.addAll(filteredRadios);
                    showRadioList();

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(getActivity(),
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class RegisterUserTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the registration URL and params[1] the encoded body from
            // buildRegistrationQuery.
            String result = HttpUtils.postData(params[0], params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            try{
                JSONObject jsonObj = new JSONObject(result);
                String status = jsonObj.getString("Status");

                // A new account and an id the server reports as already registered both count as
                // success and continue to login; any other status text is shown in the error
                // popup.
                if(status.equals("OK") || status.equals("This user Id is already registered,Please use a different email")){
                    JSONArray jsondata = jsonObj.getJSONArray("Json");

                    if(result != null && result.length()!=0){
                        // Track is only a carrier for userID, password and role; each entry is
                        // written to the session store, so the last entry's values remain.
                        for (int i=0; i<jsondata.length(); i++) {
                            JSONObject c = jsondata.getJSONObject(i);
                            Track track = new Track();

                            track.setTitle(c.getString("userID"));
                            track.setArtist(c.getString("password"));
                            track.setAlbum(c.getString("role"));

                            sessionStore.setUsername(track.getTitle());
                            sessionStore.setPassword(track.getArtist());
                            sessionStore.setRole(track.getAlbum());
                        }

                        // MainActivity opens after the credentials are stored, so it can read them
                        // from the session store.
                        openMainActivity();

                    }else{
                        Toast.makeText(getActivity(),
                                getString(R.string.no_internet_connection),
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    showErrorPopup(status);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
	private void handleSignInResult(GoogleSignInResult result) {
		if (result.isSuccess()) {
			GoogleSignInAccount acct = result.getSignInAccount();
			// The account email becomes the user id and the Google account id is sent as the
			// password field.
			String userId = acct.getEmail();
			String password = acct.getId();
			WifiManager mWifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();
			String ipString;
			if(ip!=0){
				// WifiInfo reports the address with its lowest byte first, so bytes are printed
				// low to high; 0x0101A8C0 gives 192.168.1.1. With no Wi-Fi address (0) a fixed
				// string is sent instead.
				ipString = String.format("%d.%d.%d.%d", ip & 0xff,ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
			}else{
				ipString = "999.999.99.9";
			}

			// Google sign-in gives no phone, birth date or gender, so fixed values fill the fields
			// the registration API expects.
			String phone_number = "999-999-9999";
			String date_of_birth = "9999";
			String role = "cognito";
			String gender = "gend-andG";
			String user_type = "public";

			String query = buildRegistrationQuery(userId, password,
					phone_number, date_of_birth, role, gender, user_type,
					ipString);

			// Registration runs asynchronously; its reply decides between opening MainActivity and
			// showing the error popup.
			new RegisterUserTask().execute("https://radio-service.example/rest-api/userinfoapi.php?actionType=newuser",query);

			// Signs out of Google straight away, so the next tap on the sign-in button asks for an
			// account again; only a failed sign-out is reported.
			Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if(status.isSuccess()){
					}else{
						Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
					}
				}
			});
		}else{
			Toast.makeText(getActivity(), "Currenly Google sign-in failed..., Please create an account with CuckooRadio ", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void showErrorPopup(String errorMessage){
		try {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.google_login_error_message, (ViewGroup) activity.findViewById(R.id.popup));

			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popupWindow.showAtLocation(popupView, Gravity.FILL, 0, 0);

			okButton = (Button) popupView.findViewById(R.id.btn_ok);
			// The OK button signs out of Google before the popup closes, via signOutClickListener.
			okButton.setOnClickListener(signOutClickListener);

			TextView tv = popupView.findViewById(R.id.error_message);
			tv.setText(errorMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openMainActivity(){
		Intent intent = new Intent(getActivity(), MainActivity.class);
		startActivity(intent);
	}

	/**
	 * The popup is dismissed only when sign-out succeeds; on failure it stays open and a toast is
	 * shown.
	 */
	private View.OnClickListener signOutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(Status status) {
					if(status.isSuccess()){
						popupWindow.dismiss();
					}else{
						Toast.makeText(getActivity(), "Session not close", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	};
}
