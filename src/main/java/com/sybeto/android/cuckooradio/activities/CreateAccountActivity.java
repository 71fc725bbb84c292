/*
 * A sign-up screen that checks the typed email and password, then posts a form-encoded new-user
 * request on a background task. The request carries the device's Wi-Fi IPv4 address and fixed
 * values for phone, birth date, role, gender and user type. On a "Status" of "OK", the activity
 * stores the returned userID, password and role in PreferenceStore and opens
 * EmailVerificationActivity. Any other status is shown under the email field. The back button
 * picks its target from the "main" extra of the launching intent, which initViews reads.
 */
package com.sybeto.android.cuckooradio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybeto.android.cuckooradio.R;
import com.sybeto.android.cuckooradio.services.PreferenceStore;

import app.radio.model.Track;
import app.radio.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends Activity {

	Button backButton, createButton;
	
	EditText emailField, passwordField, phoneField;
	PreferenceStore session;
	TextView emailErrorView, passwordErrorView, commonErrorView;
	/**
	 * Holds the "main" extra read in initViews, and only the back button uses it.
	 */
	String entryPoint;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);

		session  =  new PreferenceStore(getApplicationContext());
		// initViews must run before bindListeners, because bindListeners calls setOnClickListener
		// on the buttons that initViews looks up.
		initViews();
		bindListeners();
	}

	private String buildRequestBody(String user_name, String password, String phone_number, String dob, String role, String gender, String user_type, String ipconfig)
	{
		String URLData = null;
		try {

			URLData = URLEncoder.encode("userID", "UTF-8") +"="+URLEncoder.encode(user_name, "UTF-8");
			URLData +="&"+URLEncoder.encode("password", "UTF-8") +"="+URLEncoder.encode( password ,"UTF-8");
			URLData +="&"+URLEncoder.encode("phone_number", "UTF-8") +"="+URLEncoder.encode( phone_number ,"UTF-8");
			URLData +="&"+URLEncoder.encode("date_of_birth", "UTF-8") +"="+URLEncoder.encode( dob ,"UTF-8");
			URLData +="&"+URLEncoder.encode("role", "UTF-8") +"="+URLEncoder.encode( role ,"UTF-8");
			URLData +="&"+URLEncoder.encode("gender", "UTF-8") +"="+URLEncoder.encode( gender ,"UTF-8");
			URLData +="&"+URLEncoder.encode("user_type", "UTF-8") +"="+URLEncoder.encode( user_type ,"UTF-8");
			URLData +="&"+URLEncoder.encode("ipconfig", "UTF-8") +"="+URLEncoder.encode( ipconfig ,"UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return URLData;

	}

	private void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent;
				// "login", "main" and "home" each open LoginActivity and pass the same word back
				// as "main". Any other value opens LandingPageActivity with "test".
				if(entryPoint.equals("login")){
					intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
					intent.putExtra("main", "login");
				}
				else if(entryPoint.equals("main")){
					intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
					intent.putExtra("main", "main");
				}
				else if (entryPoint.equals("home")) {
					intent = new Intent(CreateAccountActivity.this, LoginActivity.class);
					intent.putExtra("main", "home");
				} else {
					intent = new Intent(CreateAccountActivity.this, LandingPageActivity.class);
					intent.putExtra("main", "test");
				}
				startActivity(intent);
			}
		});


		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button is dimmed to 0.3 while a request is in flight and set back to 1.0
				// when validation fails. After a successful send, only a non-OK server status
				// restores it.
				createButton.setAlpha(0.3f);
				boolean isAllValidated = true;

				String email = emailField.getText().toString();
				String password = passwordField.getText().toString();

				if(!isValidEmail(email)){
					createButton.setAlpha(1.0f);
					isAllValidated = false;
					emailErrorView.setText(R.string.valid_emailid);
				}

				// validatePassword returns an empty message when the length is 6 to 15 or the
				// password is null, and is called again to fetch the text shown.
				if(validatePassword(password)!=""){
					createButton.setAlpha(1.0f);
					isAllValidated = false;
					passwordErrorView.setText(validatePassword(password));
				}

				WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

				//Littleendian
				String ipAddrString = null;
				if (ipAddress != 0) {
					ipAddrString = String.format(
							"%d.%d.%d.%d",
							(ipAddress & 0xff),
							(ipAddress >> 8 & 0xff),
							(ipAddress >> 16 & 0xff),
							(ipAddress >> 24 & 0xff)
					);
				} else {
					ipAddrString = "999.999.99.9";
				}

				// The request is sent only when both checks passed in this click.
				if(isAllValidated){
					String postData  = buildRequestBody( email,  password, "999-999-9999", "9999", "user", "gend", "public", ipAddrString);
					new NewUserTask().execute("https://service-host.example/webservice/public/rest-api/userinfoapi.php?actionType=newuser", postData);
				}
			}
		});

	}

	private boolean isValidEmail(String email) {
		String validateEmailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern emailPattern = Pattern.compile(validateEmailRegex);
		Matcher emailMatcher = emailPattern.matcher(email);
		return emailMatcher.matches();

	}

	/**
	 * Beyond returning the message, this method also resets the create button to full opacity when
	 * the length is out of range.
	 */
	private String validatePassword(String pass) {
		if(pass!=null && pass.length() < 6){
			createButton.setAlpha(1.0f);
			return "Password must be atleast 6 characters long";
		}else if(pass!=null && pass.length() > 15){
			createButton.setAlpha(1.0f);
			return "Password length not exceeds 15 characters long";
		}
		return "";
	}

	private void initViews() {

		backButton = findViewById(R.id.img_back);
		createButton = findViewById(R.id.btn_create);
		createButton.setAlpha(1.0f);

		emailField = findViewById(R.id.edittext_email);
		// Both watchers clear stale error text as soon as the user edits the field.
		emailField.addTextChangedListener(emailWatcher);
		passwordField = findViewById(R.id.edittext_password);
		passwordField.addTextChangedListener(passwordWatcher);

		emailErrorView = findViewById(R.id.emailError);
		passwordErrorView = findViewById(R.id.passError);
		commonErrorView = findViewById(R.id.commonError);

		TextView content = findViewById(R.id.content);
		// Make the link clickable
		content.setMovementMethod(LinkMovementMethod.getInstance());

		Bundle bundle = getIntent().getExtras();
		entryPoint = bundle.getString("main");

	}
	/**
	 * params[0] is the endpoint and params[1] the encoded body. The post runs on a worker thread,
	 * and onPostExecute runs on the UI thread where views and the session can be touched.
	 */
	private class NewUserTask extends AsyncTask<String, Void, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpUtils.postData(params[0], params[1]);
			return(response);
		}


		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {

				// A JSONException here or below is only printed, and the create button then stays
				// dimmed.
				JSONObject jsonObj = new JSONObject(response);
				String message = jsonObj.getString("Status");
				if (message.equals("OK")){
					JSONArray users = jsonObj.getJSONArray("Json");

					if (response != null && response.length() != 0) {

						// Track serves only as a carrier: title holds userID, artist holds
						// password and album holds role. Each element overwrites the session
						// values, so the last user in the array wins.
						for (int i = 0; i < users.length(); i++) {
							JSONObject u = users.getJSONObject(i);

							Track track = new Track();
							track.setTitle(u.getString("userID"));
							track.setArtist(u.getString("password"));
							track.setAlbum( u.getString("role"));

							session.setRole(track.getAlbum());
							session.setUsername(track.getTitle());
							session.setPassword(track.getArtist());
						}

						Intent intent = new Intent(CreateAccountActivity.this, EmailVerificationActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(CreateAccountActivity.this,
								getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
								.show();
					}
				}
				else{
					// On a non-OK status, the status text replaces the email error and the
					// password error is cleared.
					createButton.setAlpha(1.0f);
					emailErrorView.setText(message.toString());
					passwordErrorView.setText("");
				}

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}


	}

	TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher emailWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clears both the field error and the common error after every edit.
			emailErrorView.setText("");
			commonErrorView.setText("");
		}
	};
	TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors the email watcher for the password field.
			passwordErrorView.setText("");
			commonErrorView.setText("");
		}
	};

	// Formats the typed digits as "(123) 456-7890" while keeping the cursor position
	PhoneNumberFormattingTextWatcher watcher = new PhoneNumberFormattingTextWatcher() {
		// Set in beforeTextChanged when more characters are removed than inserted. Reformatting is
		// skipped while it is set, so backspacing over "(", ")" or "-" is not undone.
		private boolean deleting = false;
		// The cursor's distance from the end of the text, taken before each change and used to
		// place the cursor after reformatting.
		private int selectionOffset;
		// The setText call below fires this watcher again, and this flag makes that nested
		// afterTextChanged return at once instead of formatting twice.
		private boolean selfChanging = false;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			selectionOffset = s.length() - phoneField.getSelectionStart();
			deleting = count > after;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String strippedPhone = s.toString().replaceAll("[^\\d]", "");
			String text = "";
			if (selfChanging) {
				selfChanging = false;
				return;
			} else if (strippedPhone.length() >= 6 && !deleting) {
				selfChanging = true;
				text = "(" + strippedPhone.substring(0, 3) + ") "
						+ strippedPhone.substring(3, 6) + "-" + strippedPhone.substring(6);
			} else if (strippedPhone.length() >= 3 && !deleting) {
				selfChanging = true;
				text = "(" + strippedPhone.substring(0, 3) + ") "
						+ strippedPhone.substring(3);
			} else {
				return;
			}
			phoneField.setText(text);
			// Places the cursor selectionOffset characters before the end of the new text.
			phoneField.setSelection(phoneField.getText().length() - selectionOffset);
		}
	};
}
