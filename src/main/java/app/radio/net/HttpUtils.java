/*
 * Provides blocking HTTP GET and POST helpers and a connectivity check. Callers must run the
 * request methods off the main thread, as the fragment does from doInBackground. Each request
 * method catches its own exceptions and returns an empty string on failure, so callers test for an
 * empty result.
 */
package app.radio.net;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {
	
	/**
	 * Sends a GET and reads the body one byte at a time; any status other than 200 yields an empty
	 * string. The bytes are decoded with the platform default charset and trimmed.
	 */
	public static String fetchUrl(String url) {

		String response = "";
		HttpURLConnection httpConnection = null;

		try {
			// Url Connection
			httpConnection = (HttpURLConnection) (new URL(url).openConnection());
			// Keeping output disabled leaves the request method as GET.
			httpConnection.setDoOutput(false);

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = httpConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int read = 0;

				while ((read = is.read()) != -1) {

					baos.write(read);

				}

				byte[] bodyBytes = baos.toByteArray();
				response = new String(bodyBytes);
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

		return response.trim();

	}

	/**
	 * Writes parameters as the request body; enabling output makes an HTTP URLConnection send
	 * POST. Response lines are rejoined with "\n", so a non-empty result ends in a newline. An
	 * error status makes getInputStream throw, which ends in the empty-string return.
	 */
	public static String postData(String urlAPI, String parameters) {

		BufferedReader reader = null;

		try {

			// Defined URL  where to send data
			URL url = new URL(urlAPI);

			Log.d("serviceurl", urlAPI);

			// Send POST data request

			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(parameters);
			wr.flush();

			// Get the server response

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Read Server Response
			while ((line = reader.readLine()) != null) {
				// Append server response in string
				sb.append(line + "\n");
			}

			return sb.toString();

		} catch (Exception ex) {

			ex.printStackTrace();

		} finally {
			try {

				// The reader is still null when the request fails before a response arrives; the
				// resulting exception is swallowed by the empty catch.
				reader.close();

			} catch (Exception ex) {
			}
		}

		return "";
	}

	// This method informs the app is connected to the network or not.
	public static boolean isNetworkConnected(Activity activity) {

		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
		if (connMgr == null)
			return false;

		NetworkInfo ni = connMgr.getActiveNetworkInfo();
		// Counts only an active network in the CONNECTED state, so a network that is still
		// connecting returns false.
		if ((ni != null) && (ni.getState() == NetworkInfo.State.CONNECTED))
			return true;
		else
			return false;
	}


	/**
	 * Works like fetchUrl, but without the setDoOutput call; output is off by default, so this
	 * also sends a GET.
	 */
	public static String fetchUrlWithoutOutput(String url) {

		String response = "";
		HttpURLConnection httpConnection = null;

		try {

			httpConnection = (HttpURLConnection) (new URL(url).openConnection());

			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = httpConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int read = 0;

				while ((read = is.read()) != -1) {
					baos.write(read);
				}

				byte[] bodyBytes = baos.toByteArray();
				response = new String(bodyBytes);
			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

		return response.trim();

	}

}
