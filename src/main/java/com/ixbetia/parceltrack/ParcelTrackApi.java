/*
 * Keeps the app's local settings and talks to a remote REST service about users, devices,
 * referrals and banners. It also holds some helpers for device info, network state and screen
 * orientation. Flags live in the default SharedPreferences as strings: "1" means set, and the
 * literal string "null" stands for unset. The user and device identifiers are cached there after
 * they are first created. Server calls are blocking static methods that build a URL under one
 * fixed v3 base, send a GET, POST or PUT, and return a status code, a parsed ReferralResult,
 * "ok"/"failure", or null. The private AsyncTask subclasses at the bottom run these calls off the
 * calling thread: getUserId, getDeviceId, linkDeviceToUserAsync and fetchUser wait for them, while
 * attribute, referral and app-version updates are started without waiting.
 */
package com.ixbetia.parceltrack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and there are no instance fields, so the class only groups functions and
 * shares state through preferences.
 */
public class ParcelTrackApi {
	
	// diverse preferences
	
	public static void setPreference(Context aContext, String aPrefKey,
			String aPrefValue) {
		// A null context makes this a silent no-op, so nothing is stored.
		if (aContext != null) {
			SharedPreferences aSettings = PreferenceManager
					.getDefaultSharedPreferences(aContext);
			SharedPreferences.Editor aPrefsEditor = aSettings.edit();
			aPrefsEditor.putString(aPrefKey, aPrefValue);
			// commit() writes synchronously, so a getPreference call made right after this returns
			// sees the new value.
			aPrefsEditor.commit();
		}
	}
	
	/**
	 * Unlike setPreference there is no null check here, so a null context fails in
	 * getDefaultSharedPreferences.
	 */
	public static String getPreference(Context aContext, String aPrefKey, String aDefaultValue) {
		SharedPreferences aSettings = PreferenceManager.getDefaultSharedPreferences(aContext);
		String aPrefValue = aDefaultValue;
		// getString throws ClassCastException when the key holds a non-string value; the catch
		// turns that into the default.
		try {
			aPrefValue = aSettings.getString(aPrefKey, aDefaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aPrefValue;
	}
	
	public static void saveCourierList(Context aContext, ArrayList<Courier> aCourierList) {
    	if (aContext != null) {
			SharedPreferences aSettings = PreferenceManager.getDefaultSharedPreferences(aContext);
			SharedPreferences.Editor aPrefsEditor = aSettings.edit();
			Gson aGson = new Gson();
			// The whole list is stored as one JSON string under a single key, so each save
			// replaces the previous list completely.
			String aJsonString = aGson.toJson(aCourierList);
			aPrefsEditor.putString("courier_list", aJsonString);
			aPrefsEditor.commit();
    	}
	}
	
	public static ArrayList<Courier> loadCourierList(Context aContext) { 
		if (aContext != null) {
			SharedPreferences aSettings = PreferenceManager.getDefaultSharedPreferences(aContext);
			Gson aGson = new Gson();
			// Before any save the stored string is null, and Gson returns null for null input, so
			// callers must handle a null list.
			String aJsonString = aSettings.getString("courier_list", null); 
			// The TypeToken keeps the generic element type, so the elements come back as Courier
			// objects and not as generic maps.
			Type aType = new TypeToken<ArrayList<Courier>>(){}.getType();
			return aGson.fromJson(aJsonString, aType);
		} else {
			return null;
		}
	}
	
	public static boolean hasSeenIntro(Context aContext) {
		// The default is the string "null", so a missing key compares false; only an exact "1"
		// counts as seen.
		String aSeenIntroString = ParcelTrackApi.getPreference(aContext, "seen_intro", "null");
		return aSeenIntroString.equals("1");
	}

	public static boolean hasOftenRefreshedList(Context aContext) {
		String aHasRefreshedString = ParcelTrackApi.getPreference(aContext, "has_often_refreshed_list", "null");
		return aHasRefreshedString.equals("1");
	}

	public static boolean hasGivenFeedback(Context aContext) {
		String aHasGivenFeedbackString = ParcelTrackApi.getPreference(aContext, "given_feedback", "null");
		return aHasGivenFeedbackString.equals("1");
	}
	
	public static boolean hasFirstParcel(Context aContext) {
		String aHasFirstParcelString = ParcelTrackApi.getPreference(aContext, "first_parcel", "null");
		return aHasFirstParcelString.equals("1");
	}
	
	public static void setFirstParcel(Context aContext) {
		ParcelTrackApi.setPreference(aContext, "first_parcel", "1");
	}

	
	// premium specific
	
	public static boolean isPremium(Context aContext) {
		String aPremiumString = ParcelTrackApi.getPreference(aContext, "premium", "null");
		return aPremiumString.equals("1");
	}
	
	public static void setPremium(Context aContext) {
		// Besides storing "1", this clears the application's dirty flag, and unsetPremium sets it.
		// The two calls keep that flag in step with the premium state.
		ParcelTrackApi.setPreference(aContext, "premium", "1");
    	((ParcelTrackApplication) aContext.getApplicationContext()).setDirty(false);
	}

	
	public static void unsetPremium(Context aContext) {
		// Writes the string "null" rather than removing the key, which isPremium reads as false.
		ParcelTrackApi.setPreference(aContext, "premium", "null");
    	((ParcelTrackApplication) aContext.getApplicationContext()).setDirty(true);
	}

	
	public static void sendPremiumPurchased(Context aContext, String aUserId) {
		// A null id is resolved through getUserId, which may block while a new user is created on
		// the server.
		if (aUserId == null) {
			aUserId = ParcelTrackApi.getUserId(aContext);
		}
		// fire and forget!
		new ParcelTrackApi.UserAttributeTask(aContext, aUserId, "premium_purchased", "true").execute();
	}
	
	public static ReferralResult fetchUser(Context aContext) 
			throws InterruptedException, ExecutionException, TimeoutException {
		String aUserId = ParcelTrackApi.getUserId(aContext);
		// UserFetchTask does more than fetch: on its worker thread it also rewrites the premium
		// flag, the three-parcel limit and possibly the locale attributes before the result
		// reaches here.
		AsyncTask<ReferralResult, Boolean, ReferralResult> aUserTask = new ParcelTrackApi.UserFetchTask(aContext).execute();
		// Waits at most 7000 ms. On expiry TimeoutException propagates to the caller while the
		// task keeps running in the background.
		ReferralResult aResult = aUserTask.get(7000, TimeUnit.MILLISECONDS);	
		return aResult;
	}

	public static ReferralResult fetchUserFromServer(Context aContext) throws IOException, JSONException {
		String aIdentifier = ParcelTrackApi.getUserId(aContext);
		// Uri.Builder encodes the user id as a query parameter, giving the users/me path with
		// ?user_id=<id>.
		Uri baseUri = Uri.parse("https://parceltrack.de/api/v3")
				.buildUpon().appendPath("users").appendPath("me")
				.appendQueryParameter("user_id", aIdentifier)
				.build();
		String aResult = baseUri.toString();
		// httpGet returns null on any network exception, and that case yields a null result below.
		InputStream in = ParcelTrackApi.httpGet(aResult);
		ReferralResult aReferralResult = null;
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder out = new StringBuilder();
			String aLine = null;
			// Lines are joined without separators, which is harmless for a JSON body.
			while ((aLine = reader.readLine()) != null) {
				out.append(aLine);
			}
			// The HTTP status is not inspected: whatever body arrives is parsed, and a body that
			// is not a JSON object raises JSONException to the caller.
			JSONObject json = new JSONObject(out.toString());
			aReferralResult = new ReferralResult(json);
		}
		
		return aReferralResult;
	}
	
	
	
	// linked device specific
	
	public static boolean isLinkedToGmail(Context aContext) {
		String aLinkedToGmailString = ParcelTrackApi.getPreference(aContext, "linked_to_gmail", "null");
		return aLinkedToGmailString.equals("1");
	}

	public static void setLinkedToGmail(Context aContext, boolean aType) {
		if (aType) {
			ParcelTrackApi.setPreference(aContext, "linked_to_gmail", "1");
		} else {
			// False is stored as "0", not "null" as in unsetPremium; isLinkedToGmail treats both
			// as false because it matches only "1".
			ParcelTrackApi.setPreference(aContext, "linked_to_gmail", "0");
		}
	}

	// User specific
	public static void sendLocaleInfo(Context context, String aUserId) {
		
		// send country info
		Locale currentLocal = context.getResources().getConfiguration().locale;
		// The country comes from the resources configuration locale, while the language below
		// comes from Locale.getDefault(). The two sources are read independently.
		String currentCountryISOCode = currentLocal.getCountry();  // to send country ISO info

		// fire and forget!
		new UserAttributeTask(context, aUserId, "country", currentCountryISOCode).execute();  
		
		// send language too
		String currentLanguage = Locale.getDefault().getLanguage();		
		// fire and forget!
		new UserAttributeTask(context, aUserId, "language", currentLanguage).execute();  
	}

	
	/**
	 * Returns the cached user id, or creates one on the server the first time and caches it.
	 * Several other methods here call this, so any of them can trigger user creation.
	 */
	public static String getUserId(Context aContext) {
		String aUserIdExists = null;
		try {
			aUserIdExists = ParcelTrackApi.getPreference(aContext, "user_id", null);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("IOException in getSetUserId", e.getMessage());
			}
		}

		// Both a real null and the stored string "null" count as missing.
		if ((aUserIdExists == null) || aUserIdExists.equals("null")) {
			try {
				// THREAD_POOL_EXECUTOR matters because this is also reached from inside running
				// AsyncTasks such as UserFetchTask. Queuing on the default serial executor and
				// calling get() from a task that occupies it would wait forever. get() blocks the
				// calling thread until creation ends.
				aUserIdExists = new UserCreateTask(aContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
				
				// if the id is valid, store it in preferences
				if ((aUserIdExists != null) && !aUserIdExists.equals("null")) {
					// store the user id in the preferences
					ParcelTrackApi.setPreference(aContext, "user_id", aUserIdExists);
					
					// send country info
					Locale currentLocal = aContext.getResources().getConfiguration().locale;
					// Sends the same two locale attributes as sendLocaleInfo, once, right after a
					// new user is stored.
					String currentCountryISOCode = currentLocal.getCountry();  // to send country ISO info
					
					// fire and forget!
					new UserAttributeTask(aContext, aUserIdExists, "country", currentCountryISOCode).execute();  
					
					// send language too
					String currentLanguage = Locale.getDefault().getLanguage();		
					// fire and forget!
					new UserAttributeTask(aContext, aUserIdExists, "language", currentLanguage).execute();  
				}
			} catch (InterruptedException e) {
				// On interruption or task failure the method falls through and returns whatever
				// aUserIdExists holds, here null.
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		
		return aUserIdExists;
	}
	
	/**
	 * Returns the cached device id or registers the device once. Every call that finds a cached id
	 * also sends the app version.
	 */
	public static String getDeviceId(Context aContext) {
		String aDeviceIdExists = null;
		try {
			aDeviceIdExists = ParcelTrackApi.getPreference(aContext, "device_id", null);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e("Prefernce DeviceID Exception ", e.getMessage());				
			}
		} 

		// Only a real null counts as missing here; unlike getUserId, the string "null" is not
		// checked.
		if (aDeviceIdExists == null) {
			String aRegistrationInfo = null;
			try {
				// Uses the thread pool for the same reason as getUserId: registration itself calls
				// getUserId and may be started from a running task.
				aRegistrationInfo = new DeviceRegistrationTask(aContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
				
			if (aRegistrationInfo != null) {
				try {
					JSONObject aJsonResult = new JSONObject(aRegistrationInfo);
					// The registration response must be a JSON object with an "identifier" field.
					// If it is absent, JSONException is caught and null is returned with nothing
					// stored.
					String aDeviceId = aJsonResult.getString("identifier");
					// store the device id in the preferences
					ParcelTrackApi.setPreference(aContext, "device_id", aDeviceId);
					aDeviceIdExists = aDeviceId;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
		} else {
			// device id exists, send the current app version to the server
			AppVersionTask anAppVersionTask = new AppVersionTask(aContext, aDeviceIdExists);			
			anAppVersionTask.execute();
		}

		return aDeviceIdExists;
	}

	public static String linkDeviceToUserAsync(Context aContext) {
		try {
			// Blocks until DeviceUserLinkTask finishes and returns its status code string. It
			// returns null on interruption or failure, and also when putDeviceUser returns null.
			return new DeviceUserLinkTask(aContext).execute().get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static String putDeviceUser(Context aContext) throws ClientProtocolException, IOException {
		// getDeviceId runs first and may itself create the user through registerDevice, so the
		// getUserId call on the next line usually hits the cache.
		String aDeviceIdExists = ParcelTrackApi.getDeviceId(aContext);
		String aUserIdExists = ParcelTrackApi.getUserId(aContext);
		// The request is sent only when both ids are present and not the string "null"; otherwise
		// the result is null.
		if ((aDeviceIdExists != null) && (aUserIdExists != null) && !aDeviceIdExists.equals("null") && !aUserIdExists.equals("null")) {
			Uri baseUri = Uri.parse("https://parceltrack.de/api/v3")
					.buildUpon().appendPath("devices").appendPath(aDeviceIdExists).appendPath("user")
					.appendQueryParameter("user_id", aUserIdExists)
					.build();

			HttpClient httpclient = new DefaultHttpClient();  
			HttpPut put = new HttpPut(baseUri.toString());  
			
			HttpResponse response = httpclient.execute(put);  
			StatusLine status = response.getStatusLine();

			// Any status is returned as text, for example "200" or "404", without being checked.
			return String.valueOf(status.getStatusCode()); 
		} else {
			return null;
		}
	} 

	public static void sendReferralInBackground(Context aContext) {
		// Fire and forget: the result of the referral request is never read.
		new ParcelTrackApi.ReferralTask(aContext).execute();
		 Log.d("Referral2", "reached");
	}
	
	public static String sendReferralToServer(Context aContext) throws IOException {
		String aIdentifier = ParcelTrackApi.getUserId(aContext);
		// A missing referral code reads as the string "null", which skips the network call below.
		String aReferralString = ParcelTrackApi.getPreference(aContext, "referral", "null");
		String aNow = Long.valueOf(System.currentTimeMillis()).toString(); 
		// The attempt time, in epoch milliseconds as a decimal string, and the code being sent are
		// stored before any request. They are recorded even when the code is "null" or the request
		// fails.
		ParcelTrackApi.setPreference(aContext, "referralTimeAsk", aNow);
		ParcelTrackApi.setPreference(aContext, "referral_to_server", aReferralString);
		
		Log.d("Referral4", "reached");

		// only if there is a valid code...
		if (!aReferralString.equals("null")) {
			URL url = new URL("https://parceltrack.de/api/v3/users/"+aIdentifier+"/referral/"+aReferralString+"?user_id="+aIdentifier);
			Log.d("Referral5", "reached");			
			Log.d("Referral6", url.toString());			
	        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
	        // Opening and closing the output stream with nothing written sends the PUT with an
	        // empty body.
	        httpCon.setDoOutput(true);
	        httpCon.setRequestMethod("PUT");
	        OutputStreamWriter out = new OutputStreamWriter( httpCon.getOutputStream());
	        out.close();
	        // getInputStream makes the connection read the response; HttpURLConnection throws
	        // IOException here for error statuses, and that propagates to ReferralTask.
	        InputStream in = httpCon.getInputStream();
	       
	        return out.toString();
		} else {
	        return null;	
		}
	}


	public static String createUser() 
			throws IOException, JSONException {
		// Creates a server-side user with a bodyless POST; the new identifier is read from the
		// JSON response.
		URL url = new URL("https://parceltrack.de/api/v3/users");
		String anUrlString = url.toString();
		HttpClient httpclient = new DefaultHttpClient();  
		HttpPost post = new HttpPost(anUrlString);			

		HttpResponse response = httpclient.execute(post);
		
		StatusLine status = response.getStatusLine();
		int aStatusCode = status.getStatusCode();
		ReferralResult aResult = null;
        InputStream aServerResponse = null;
		HttpEntity anEntity = response.getEntity();
		// The body is read and parsed before the status is checked, so an unparseable body raises
		// JSONException even for error statuses.
		aServerResponse = anEntity.getContent();
        
		if (aServerResponse != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(aServerResponse));
			StringBuilder out = new StringBuilder();
			String aLine = null;
			while ((aLine = reader.readLine()) != null) {
				out.append(aLine);
			}
			JSONObject json = new JSONObject(out.toString());
			aResult = new ReferralResult(json);
		}
		
		
		// Only a 200 response yields an identifier; any other status returns null.
		if (aStatusCode != 200) {
			return null;
		} else {
			return aResult.getIdentifier();			
		}
		
	}
	
	/**
	 * Sends a PUT with an empty JSON object "{}" to mark a banner as opened. It returns "ok" for
	 * status 200, "failure" for any other status, and null if an exception occurs.
	 */
	public static String markBannerOpened(String aUserId, String aBannerId) throws MalformedURLException{
		URL url = new URL("https://parceltrack.de/api/v3/banners/"+aBannerId+"/opened?user_id="+aUserId);
		String anUrlString = url.toString();
		String aResult = null;		
		try {
			
	        HttpClient httpclient = new DefaultHttpClient();  
	        HttpPut put = new HttpPut(anUrlString);  
			
			JSONObject jsonObject = new JSONObject();			
			
			String json = (jsonObject).toString();
			// The body is sent as UTF-8 with JSON content headers, the same pattern used by the
			// two update methods below.
			StringEntity se = new StringEntity(json,"UTF-8");

			put.setEntity(se); 	
			
			// set some headers to inform server about the type of the content   
			put.setHeader("Accept", "application/json");
			put.setHeader("Content-type", "application/json");
	
			HttpResponse response = httpclient.execute(put);  
			
			StatusLine status = response.getStatusLine();
	
			if (status.getStatusCode() == 200)  { 
				aResult = "ok";
			} else {
				aResult = "failure";
			}
		} 
		catch(Exception e) { 
			// Exceptions are logged and swallowed, which is what produces the null result.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		
		return aResult;
	}
	
	public static String updateUserAttribute(String aUserIdentifier, String anAttribute, String aValue) throws MalformedURLException {
        String aResult = null;
		// The attribute name is used both as the last path segment and as the JSON key. For
		// example ("country", "DE") sends {"country":"DE"} to users/me/country.
		URL url = new URL("https://parceltrack.de/api/v3/users/me/"+anAttribute+"?user_id="+aUserIdentifier);
		String anUrlString = url.toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();  
            HttpPut put = new HttpPut(anUrlString);  
			
			JSONObject jsonObject = new JSONObject();
			// accumulate on a fresh object behaves like put, so the body holds exactly one key.
			jsonObject.accumulate(anAttribute, aValue);
		
			
			String json = (jsonObject).toString();
			StringEntity se = new StringEntity(json,"UTF-8");

			put.setEntity(se); 	
			
			// set some headers to inform server about the type of the content   
			put.setHeader("Accept", "application/json");
			put.setHeader("Content-type", "application/json");
	
			HttpResponse response = httpclient.execute(put);  
			
			StatusLine status = response.getStatusLine();
	
			if (status.getStatusCode() == 200)  { 
				aResult = "ok";
			} else {
				aResult = "failure";
			}
				
        } 
        catch(Exception e) { 
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        
        return aResult;		
		
	}

	public static String updateAppVersion(String aUserIdentifier, String aDeviceIdentifier) throws MalformedURLException {
        String aResult = null;
        // A fixed string is sent as app_version here and in registerDevice, not the value from
        // getAppVersionName.
        String anAppVersionString = Integer.toString(111);
		// The device id is the path segment and the user id the query parameter; both are
		// concatenated as given.
		URL url = new URL("https://parceltrack.de/api/v3/devices/"+aDeviceIdentifier+"/app_version?user_id="+aUserIdentifier);
		String anUrlString = url.toString();
        try {
            HttpClient httpclient = new DefaultHttpClient();  
            HttpPut put = new HttpPut(anUrlString);  
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("app_version", anAppVersionString);
		
			
			String json = (jsonObject).toString();
			StringEntity se = new StringEntity(json,"UTF-8");

			put.setEntity(se); 	
			
			// set some headers to inform server about the type of the content   
			put.setHeader("Accept", "application/json");
			put.setHeader("Content-type", "application/json");
	
			HttpResponse response = httpclient.execute(put);  
			
			StatusLine status = response.getStatusLine();
	
			if (status.getStatusCode() == 200)  { 
				aResult = "ok";
			} else {
				aResult = "failure";
			}
				
        } 
        catch(Exception e) { 
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        
        return aResult;		
		
	}

	
	// should send back the identifier
	public static String registerDevice(Context context) {
        String aResult = null;
		// getUserId may create the user first and blocks while doing so.
		String aIdentifier = ParcelTrackApi.getUserId(context);
		Uri baseUri = Uri.parse("https://parceltrack.de/api/v3")
				.buildUpon().appendPath("devices")
				.appendQueryParameter("user_id", aIdentifier)
				.build();
		String anUrlString = baseUri.toString();
        String anAppVersionString = Integer.toString(111);
        try {
            HttpClient httpclient = new DefaultHttpClient();  
            HttpPost post = new HttpPost(anUrlString);  
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("platform", "android");
			jsonObject.accumulate("app_version", anAppVersionString);
		
			
			String json = (jsonObject).toString();
			StringEntity se = new StringEntity(json,"UTF-8");

			post.setEntity(se); 	
			
			// set some headers to inform server about the type of the content   
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
	
			// The status is not checked: any body, including an error body, is returned, and null
			// only when an exception occurs or the entity has no content.
			HttpResponse response = httpclient.execute(post);  

			HttpEntity anEntity = response.getEntity();
    		InputStream aContent = anEntity.getContent();  
    		
    		if(aContent != null)  
    		    aResult = readStream(aContent);
        } 
        catch(Exception e)   
        {  
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        
        return aResult;		
	}  

    /**
     * Concatenates all lines without separators and closes the stream it was given.
     */
    private static String readStream(InputStream is) throws IOException  
    {  
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
        String line = "";  
        String result = "";  
        while ((line = reader.readLine()) != null)  
            result += line;  
        is.close();  
        return result;  
    }  
    
    
    
    /**
     * Builds a query fragment that starts with "&", for appending to a URL that already has a
     * query. Example: "&app_platform=android&platform_version=...&country=...". Each value is
     * URL-encoded.
     */
    public static String buildDeviceQuery(Context aContext) {
        String anOsString = "android";
        String anOSVersionString = String.valueOf(ParcelTrackApi.getSdkVersion());
        String aDeviceModelString = null;
		try {
			aDeviceModelString = URLEncoder.encode(ParcelTrackApi.getDeviceModelName(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// A failure encoding the model name makes the whole fragment null, while failures for
			// the later fields only keep the unencoded value.
			return null;
		}
        String anAppVersionString = ParcelTrackApi.getAppVersionName(aContext);
        
        try {
        	// UTF-8 is a charset every Java platform must support, so these catch blocks are not
        	// reached in practice.
        	anOsString = URLEncoder.encode(anOsString, "utf-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        try {
        	anOSVersionString = URLEncoder.encode(anOSVersionString, "utf-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        try {
        	aDeviceModelString = URLEncoder.encode(aDeviceModelString, "utf-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        try {
        	anAppVersionString = URLEncoder.encode(anAppVersionString, "utf-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        // we also send the language
        String aLanguageString = new DateUtils().getLanguage2(aContext);
        try {
        	aLanguageString = URLEncoder.encode(aLanguageString, "utf-8");
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String aCountryISOCode = Locale.getDefault().getCountry();
        try {
			aCountryISOCode = URLEncoder.encode(aCountryISOCode, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "&app_platform=" + anOsString + "&platform_version=" + anOSVersionString + "&device_model=" + aDeviceModelString + "&app_version=" + anAppVersionString + "&language=" + aLanguageString + "&country=" + aCountryISOCode;
    }

    public static String getAppVersionName(Context aContext) {
    	String aVersionString = null;
    	try {
			// Reads versionName from the installed package info; it is null if the package lookup
			// fails.
			aVersionString = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	return aVersionString;
    }

	/**
	 * Returns the response body stream unread and unclosed, so the caller must consume it. Any
	 * exception gives null, and error statuses are returned like successes.
	 */
	public static InputStream httpGet(String aRequestString) {
    	InputStream aResultStream = null;
    	try {
    		HttpClient aClient = new DefaultHttpClient();
    		HttpGet get = new HttpGet(aRequestString);
    		HttpResponse response = aClient.execute(get);
    		HttpEntity anEntity = response.getEntity();
    		aResultStream = anEntity.getContent();
        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception", e);
        }
    	return aResultStream;
    }
    
	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public static String getDeviceModelName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    // startsWith is case-sensitive. With manufacturer "acme", model "acme X1" gives "Acme X1"
	    // and model "X1" gives "Acme X1".
	    if (model.startsWith(manufacturer)) {
	        return ParcelTrackApi.capitalize(model);
	    } else {
	        return ParcelTrackApi.capitalize(manufacturer) + " " + model;
	    }
	}

	/**
	 * Uppercases only the first character and leaves the rest unchanged; null or empty gives "".
	 */
	private static String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	} 
	
	public static void checkNetworkConnection(Activity aParentActivity) {
		// get the connection manager 
		ConnectivityManager aConnectivityManager = null;
		NetworkInfo aNetworkInfo = null; 
		if (aParentActivity != null) {
			// The connectivity service is looked up only when an activity is given; otherwise the
			// info stays null and counts as offline.
			aConnectivityManager = (ConnectivityManager) aParentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			aNetworkInfo = aConnectivityManager.getActiveNetworkInfo();
		}
		
		// No active network, or one that is not connected, shows the dialog; a connected network
		// does nothing.
		if (aNetworkInfo == null || !aNetworkInfo.isConnected()) {
			ParcelTrackApi.showNoConnectionDialog(aParentActivity);
		}								
		
	}
	
	/**
	 * Same test as checkNetworkConnection but returns the answer instead of showing a dialog; a
	 * null context gives false.
	 */
	public static boolean isNetworkAvailable(Context aContext) {
		// get the connection manager 
		ConnectivityManager aConnectivityManager = null;
		NetworkInfo aNetworkInfo = null; 
		if (aContext != null) {
			aConnectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			aNetworkInfo = aConnectivityManager.getActiveNetworkInfo();
		}
		
		
		if (aNetworkInfo == null || !aNetworkInfo.isConnected()) {
			return false;
		} 
		
		return true;
	}
	
	public static void showNoConnectionDialog(final Activity aParentActivity) {

		AlertDialog.Builder aBuilder = new AlertDialog.Builder(aParentActivity);
		// Both strings come from the activity's resources, so the dialog uses the activity's
		// current locale.
		String aTitle = aParentActivity.getResources().getString(R.string.no_connection_warning_title);
		
		String aMessage = aParentActivity.getResources().getString(R.string.no_connection_warning_parcel_list);
		
		if (aTitle != null) {
			aBuilder.setTitle(aTitle);				
		}
		aBuilder.setMessage(aMessage);
		
		// getLocalClassName gives the name relative to the app package, so only an activity named
		// MainActivity directly in that package matches. Its list refresh runs before the dialog
		// appears.
		if (aParentActivity.getLocalClassName().equals("MainActivity")) {    
			((MainActivity) aParentActivity).refreshParcelList();
		}

		aBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				 // cancel() closes the dialog without further action.
				 dialog.cancel();
			}
		});

		// Builder.show() creates and displays the dialog, and styleAlertDialog receives it only
		// after it is on screen.
		AlertDialog aDialog = aBuilder.show();
		new DateUtils().styleAlertDialog(aDialog);
		aDialog.show();				
	}

	@SuppressLint("NewApi")
	public static void setOrientationByRotation(Activity aContext) {
		switch (aContext.getResources().getConfiguration().orientation)
	    {
	        case Configuration.ORIENTATION_PORTRAIT:
	        	// Display.getRotation is available from API 8, so older releases can only lock
	        	// plain portrait or landscape; this is why NewApi is suppressed.
	        	if (android.os.Build.VERSION.SDK_INT < 8) {
	        		aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	} else {

		        	int cRotate = aContext.getWindowManager().getDefaultDisplay()
		        			.getRotation();
		        	
					// Example: portrait with ROTATION_180 means the device is upside down, so
					// reverse portrait is requested; ROTATION_0 keeps normal portrait.
					if (cRotate == Surface.ROTATION_90 || cRotate == Surface.ROTATION_180) {
						aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
			    }
	            break;
	        case Configuration.ORIENTATION_LANDSCAPE:
	        	if (android.os.Build.VERSION.SDK_INT < 8) {
	        		aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	} else {

		        	int cRotate = aContext.getWindowManager().getDefaultDisplay()
		        			.getRotation();
		        	
					// Example: landscape with ROTATION_90 keeps normal landscape, while
					// ROTATION_270 requests reverse landscape.
					if (cRotate == Surface.ROTATION_0 || cRotate == Surface.ROTATION_90) {
						aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
	            }
	            break;
	    }
	}
	
	
	public static void setSensorOrientation(Activity aContext) {
		// Hands orientation back to the sensor, undoing a lock set by setOrientationByRotation or
		// lockOrientation.
		aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public static void lockOrientation(Activity aContext) {
		// SCREEN_ORIENTATION_LOCKED freezes whatever orientation is current, without this class
		// choosing one.
		aContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}
	
	public final static boolean isValidEmail(CharSequence target) {    
		// Null or empty input is rejected before the pattern runs.
		if (TextUtils.isEmpty(target)) {    
            return false;    
        } else {    
            // matches() requires the whole sequence to fit the platform email pattern, not just a
            // substring.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();    
        }
		
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//
	// Tasks to be used in background
	//
	//////////////////////////////////////////////////////////////////////////////////////////

	private static class DeviceRegistrationTask extends AsyncTask<String, Boolean, String> {
		/**
		 * Kept for the task's lifetime and passed to registerDevice, which uses it for getUserId
		 * and preferences.
		 */
		private Context context;

		public DeviceRegistrationTask(Context aContext) {
		    this.context = aContext;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			// The varargs parameters are ignored; the whole call runs on the executor thread
			// chosen in getDeviceId.
			return registerDevice(aNothing);
			 
		}

		protected String registerDevice(String... aNothing) {
			return ParcelTrackApi.registerDevice(context);
		}

	}

	/**
	 * Runs fetchUserFromServer in the background and applies the returned user's values to local
	 * preferences before fetch() receives the result.
	 */
	private static class UserFetchTask extends AsyncTask<ReferralResult, Boolean, ReferralResult> {
		private Context context;

		public UserFetchTask(Context aContext) {
		    this.context = aContext;
		} 

		@Override
		protected ReferralResult doInBackground(ReferralResult... aNothing) {
			return fetchUserInBackground(aNothing);
			 
		}

		protected ReferralResult fetchUserInBackground(ReferralResult... aUsers) {
			ReferralResult aResult = null;
			
			try {
				aResult = ParcelTrackApi.fetchUserFromServer(context);
			} catch (IOException e) {
				e.printStackTrace();
				// Network or parse errors give null, so fetchUser returns null and no preference
				// is changed.
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

        	if (aResult != null) {
        		// Only the exact string "0" removes premium; any other value grants it.
        		if (aResult.getPremium().equals("0")) {
        			ParcelTrackApi.unsetPremium(context);
        		} else {
        			ParcelTrackApi.setPremium(context);
        		}
        		
        		// store the threshold for 3 parcels
        		ParcelTrackApi.setPreference(context, "three_parcels_limit", aResult.getThreeParcelsLimit().toString());
        		
        		String aLang = aResult.getLanguage();
        		String aCountry = aResult.getCountry();
        		// Either value missing, as null or the string "null", resends both locale
        		// attributes for the fetched user's identifier.
        		if ((aLang == null) || aLang.equals("null") || (aCountry == null) || aCountry.equals("null")) {
            		// language or country is not set for the fetched user, send the locale info again
        			ParcelTrackApi.sendLocaleInfo(context, aResult.getIdentifier());
        		}
        	} 
			return aResult;
		}

	}

	/**
	 * Runs putDeviceUser in the background; only IOException is caught, and it gives a null
	 * result.
	 */
	private static class DeviceUserLinkTask extends AsyncTask<String, Boolean, String> {
		private Context context;

		public DeviceUserLinkTask(Context aContext) {
		    this.context = aContext;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			return linkDeviceToUser(aNothing);
			 
		}

		protected String linkDeviceToUser(String... aNothing) {
			String aResult = null;
			
			try {
				aResult = ParcelTrackApi.putDeviceUser(context);
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return aResult;
		}

	}

		
	/**
	 * Creates the server-side user; getUserId waits on it with get(), so onResult is an empty hook
	 * and the result comes from get().
	 */
	private static class UserCreateTask extends AsyncTask<String, Boolean, String> {
		private Context context;

		public UserCreateTask(Context aContext) {
		    this.context = aContext;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			return createUser(aNothing);
			 
		}

		protected void onPostExecute(String Result) {
			onResult(Result);
		}
		
		protected void onResult(String aVoid){
		} 


		protected String createUser(String... aNothing) {
			String aResult = null;
			
			try {
				// ParcelTrackApi.createUser returns null for non-200 statuses, and that null
				// reaches getUserId unchanged.
				aResult = ParcelTrackApi.createUser();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				Log.d("Prefernces getSetUserId Exception", e.getLocalizedMessage());
			}
			return aResult;
		}

	}

	/**
	 * Public and holding only the two ids, so no Context is kept. onResult is an empty hook that
	 * runs on the UI thread with "ok", "failure" or null.
	 */
	public static class BannerOpenedTask extends AsyncTask<String, Boolean, String> {
		private String mUserId;
		private String mBannerId;

		public BannerOpenedTask(String aUserId, String aBannerId) {
		    this.mUserId = aUserId;
		    this.mBannerId = aBannerId;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			return markBannerOpened(aNothing);
			 
		}

		protected void onPostExecute(String Result) {
			onResult(Result);
		}
		
		protected void onResult(String aVoid){
		} 


		protected String markBannerOpened(String... aNothing) {
			String aResult = null;
			
			try {
				// Only MalformedURLException can reach this catch, because markBannerOpened
				// swallows everything else and returns null.
				aResult = ParcelTrackApi.markBannerOpened(mUserId, mBannerId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return aResult;
		}


	}	

	
	/**
	 * Sends one user attribute in the background. When the attribute is premium_purchased and the
	 * server answered "ok", it also marks premium locally.
	 */
	private static class UserAttributeTask extends AsyncTask<String, Boolean, String> {
		private Context context;
		private String userId;
		private String attributeName;
		private String value;

		public UserAttributeTask(Context aContext, String aUserId, String anAttributeName, String aValue) {
		    this.context = aContext;
		    this.userId = aUserId;
		    this.attributeName = anAttributeName;
		    this.value = aValue;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			return updateUserAttribute(aNothing);
			 
		}

		protected void onPostExecute(String aValue) {
			// onPostExecute runs on the UI thread, so setPremium and its application dirty flag
			// are updated there.
			onPremiumUpdated(aValue);
		}
		
		protected void onPremiumUpdated(String aValue){
			// the result is null when the request failed
			if ("ok".equals(aValue)) {
				// Other attributes such as country or language have no local follow-up.
				if (attributeName.equals("premium_purchased")) {
		    		ParcelTrackApi.setPremium(context);
				}				
			}
		} 


		protected String updateUserAttribute(String... aNothing) {
			String aResult = null;
			
			try {
				// The id, attribute name and value are captured at construction, so later changes
				// to preferences do not affect this request.
				aResult = ParcelTrackApi.updateUserAttribute(userId, attributeName, value);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return aResult;
		}

	}	
	
	
	/**
	 * Sends the fixed app version for this device; the result is ignored.
	 */
	private static class AppVersionTask extends AsyncTask<String, Boolean, String> {
		private Context context;
		private String userId;
		private String deviceId;

		public AppVersionTask(Context aContext, String aDeviceId) {
		    this.context = aContext;
		    // getUserId runs in the constructor on the creating thread, not in doInBackground, and
		    // may block there while a user is created.
		    this.userId = ParcelTrackApi.getUserId(aContext);
		    this.deviceId = aDeviceId;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			return sendAppVersion(aNothing);
			 
		}

		protected void onPostExecute(String aValue) {
			onResult(aValue);
		}
		
		protected void onResult(String aValue){
			// do nothing...
		} 


		protected String sendAppVersion(String... aNothing) {
			String aResult = null;
			
			try {
				aResult = ParcelTrackApi.updateAppVersion(userId, deviceId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return aResult;
		}

	}	

	
	/**
	 * Runs sendReferralToServer in the background; its return value and any IOException are not
	 * passed back to the caller.
	 */
	private static class ReferralTask extends AsyncTask<String, Boolean, String> {
		private Context context;

		public ReferralTask(Context aContext) {
		    this.context = aContext;
		} 

		@Override
		protected String doInBackground(String... aNothing) {
			return sendReferral(aNothing);
			 
		}

		protected String sendReferral(String... aNothing) {
			String aResult = null;
			
			try {
				Log.d("Referral3", "reached");
				// The preferences for the attempt time and the referral sent are written inside
				// this call even when the request then throws.
				aResult = ParcelTrackApi.sendReferralToServer(context);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return aResult;
		}

	}
	

}
