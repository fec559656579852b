/*
 * Keeps app-wide state: a lazily created singleton that holds the rows parsed from JSON, plus
 * static settings that are saved in SharedPreferences named after SplashActivity. loadSettings
 * reads the subscription flag and registration id back, and drops the id when the stored app
 * version differs from the installed versionCode. saveSettings writes those values with the
 * current versionCode. When an id is present, it also posts the id, version and subscription flag
 * as a form to apiEp plus "hi.php". Rows are added through addRow and found by ad id for the
 * detail screen.
 */
package si.alnedex.apx;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
	public static String apiEp = "http://service.example/app-api/";
	public static String registrationId = "";
	/**
	 * Starts as true, and loadSettings also falls back to true when no preference has been stored.
	 */
	public static boolean isSubscribed = true;
	/**
	 * DetailActivity reads this on back to decide whether it must start MainActivity before it
	 * finishes.
	 */
	public static boolean isMainLoaded = false;
	
	/**
	 * loadSettings and saveSettings must use these same keys, or the saved values will not be read
	 * back.
	 */
	private static final String PROPERTY_REG_ID = "registration_id7";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_IS_SUBSCRIBED = "isSubscribed";
	
	/**
	 * Created on the first getInstance call and then shared for the life of the process.
	 */
	private static Data instance = null;

	public List<Row> data = new ArrayList<Row>();

	private Data() {
	}
	
	/**
	 * Assigns the static fields from preferences; call it before anything reads registrationId or
	 * isSubscribed.
	 */
	public static void loadSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		isSubscribed = prefs.getBoolean(PROPERTY_IS_SUBSCRIBED, true);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		Data.registrationId = registrationId;
		if (registrationId.isEmpty()) {
			Data.registrationId = "";
		}
		// When no version is stored, Integer.MIN_VALUE can never equal a real versionCode, so the
		// id is cleared; likewise a stored 3 against an installed 4 resets the id to "".
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Data.registrationId = "";
		}

	}
	
	/**
	 * Runs the HTTP post on the caller's thread; SettingsActivity calls it from a new thread.
	 */
	public static void saveSettings(Context context) {
		// Store registration ID and app version in shared preferences
		SharedPreferences prefs = context.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, registrationId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putBoolean(PROPERTY_IS_SUBSCRIBED, isSubscribed);
		// The commit completes before the network step, so the settings persist even if the post
		// fails.
		editor.commit();
		
		Log.d("xxx", "reg:" + registrationId);
		
		// An empty id is still stored in preferences but is never sent.
		if (!"".equals(registrationId)) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(apiEp + "hi.php");

			try {
			    // Form parameters
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair("reg_id", registrationId));
			    nameValuePairs.add(new BasicNameValuePair("ver", getAppVersion(context) + ""));
			    // The server receives the flag as "1" or "0", not as true or false.
			    String isSubscribedString = "1";
			    if (!isSubscribed) {
			    	isSubscribedString = "0";
			    }
			    Log.d("xxx", "sub: " + isSubscribedString);
			    nameValuePairs.add(new BasicNameValuePair("is_subscribed", isSubscribedString));
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			    // Execute HTTP Post Request
			    HttpResponse response = httpclient.execute(httppost);
			    String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
			    Log.d("xxx", responseBody);
			} catch (ClientProtocolException e) {
				Log.d("xxx", "" + e);
			} catch (IOException e) {
				Log.d("xxx", "" + e);
			}
			// Reached after both success and a caught exception, so connections are released on
			// either path.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * A missing package is turned into an unchecked RuntimeException, so callers need no try
	 * block.
	 */
	public static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	public static Data getInstance() {
		if (instance == null) {
			instance = new Data();
		}
		return instance;
	}
	
	/**
	 * A row is appended even when parsing stops partway, so incomplete rows still go into the
	 * list.
	 */
	public void addRow(JSONObject jsonObject) {
		data.add(new Row(jsonObject));
	}
	
	/**
	 * Scans in insertion order and returns the first match, or null; with ids "a","b","a", asking
	 * for "a" returns index 0.
	 */
	public Row getRowByAdId(String adId) {
		for(int i = 0; i < data.size(); i++) {
			if (data.get(i).adId.equals(adId)) {
				return data.get(i);
			}
		}
		return null;
	}
	
	public class Row {
		String title = "";
		String link = "";
		String date = "";
		String company = "";
		String location = "";
		String description = "";
		String workarea = "";
		String adId = "";
		boolean isNew = false;
		
		public Row() {}
		/**
		 * Keys are read in order; the first missing key throws, so that field and later ones keep
		 * "" and isNew stays false. isNew is set only when is_new is exactly "1".
		 */
		public Row(JSONObject json) {
			try {
				title = json.getString("title");
				link = json.getString("link");
				date = json.getString("date");
				company = json.getString("company");
				location = json.getString("location");
				description = json.getString("description");
				workarea = json.getString("workarea");
				adId = json.getString("ad_id");
				if (json.getString("is_new").equals("1")) {
					isNew = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
