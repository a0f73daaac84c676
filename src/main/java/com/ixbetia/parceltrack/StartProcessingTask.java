/*
 * Asks a remote service, in the background, to start processing for the stored user, sending how
 * many past days to import. The constructor keeps the context, the user id and the activity, which
 * goes in a static field so the static postJson can show dialogs. doInBackground turns its
 * arguments into a String array and calls startProcessing. That builds a JSON body and hands it to
 * postJson, which returns the response body or null.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class StartProcessingTask extends AsyncTask {
	private Context context;
	/**
	 * Static, so every new task replaces the activity used by all instances and by postJson; a
	 * task must be constructed before postJson can show its dialog.
	 */
	private static Activity activity;
	private String userId;
	private Integer importPastDays;

	public StartProcessingTask( Context context, Activity activity, Integer importPastDays ) {
		this.context = context;
		StartProcessingTask.activity = activity;
		this.importPastDays = importPastDays;
		// With a null context the userId field stays null; startProcessing reads the id again
		// anyway.
		if ( context != null ) {
			this.userId = ParcelTrackApi.getUserId( this.context );
		}
	}

	@Override
	protected Object doInBackground( Object[] strings ) {
		// Copying into String[] throws ArrayStoreException if any argument is not a String;
		// startProcessing does not use the strings otherwise.
		return startProcessing( Arrays.copyOf( strings, strings.length, String[].class ) );
	}

	protected String startProcessing( String... params ) {
		ParcelTrackApi.buildDeviceQuery( activity );
		String url = Uri.parse( "https://app6.tracking-service.example:8080/parceltrack-api_2.11-2.0/accounts/gmail/start_processing" ).toString();
		String userId = ParcelTrackApi.getUserId( this.context );
		JSONObject blob = new JSONObject();
		try {
			blob.accumulate( "user_id", userId );
			blob.accumulate( "import_past_days", this.importPastDays );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return postJson( url, blob );
	}

	/**
	 * Any exception is logged and swallowed, so null means a failed request or no content stream.
	 */
	public static String postJson( String url, JSONObject blob ) {
		String result = null;
		String json = blob.toString();

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost( url );
			StringEntity se = new StringEntity( json, HTTP.UTF_8 );
			httpPost.setEntity( se );
			httpPost.setHeader( "Accept", "application/json" );
			httpPost.setHeader( "Content-type", "application/json" );
			HttpResponse httpResponse = httpclient.execute( httpPost );
			HttpEntity entity = httpResponse.getEntity();
			InputStream is = entity.getContent();
			if ( is != null ) {
				result = readStream( is );
			}
			else {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder( activity );
				alertBuilder.setMessage( activity.getResources().getString( R.string.warning_something_is_null ) );
				alertBuilder.setPositiveButton( R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int value ) {
						dialog.cancel();
					}
				} );
				AlertDialog alert = alertBuilder.show();
				new DeliveryDates();
				DeliveryDates.styleAlertDialog( alert );
				alert.show();
			}
		} catch ( Exception e ) {
			// String.valueOf turns a null message into the text "null" before logging.
			Log.d( "InputStream", String.valueOf( e.getLocalizedMessage() ) );
		}
		return result;
	}

	private static String readStream( InputStream is ) throws IOException {
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( is ) );
		String line = "";
		String result = "";
		// readLine drops line terminators, so a body of "{", newline, "}" comes back as "{}".
		while ( ( line = bufferedReader.readLine() ) != null )
			result += line;
		// Skipped if reading throws, leaving the stream open.
		is.close();
		return result;
	}

}
