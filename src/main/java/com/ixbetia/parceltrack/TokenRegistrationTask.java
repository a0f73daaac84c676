/*
 * Registers the device token with the tracking server off the main thread and records success as a
 * preference. doInBackground calls register, which sends the token only when a user id is stored.
 * onPostExecute passes the outcome to onRegisterResult, which sets is_gcm_registered to "1" only
 * for "ok". postToken does the HTTP PUT and maps the reply to "ok" or "failure".
 */
package com.ixbetia.parceltrack;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TokenRegistrationTask extends AsyncTask<Void, Integer, String> {

    private Context context;
    private String deviceToken;
    private String userId;

    public TokenRegistrationTask(Context context, String deviceToken) {
        super();
        this.context = context;
        this.deviceToken = deviceToken;
    }

    public static String getConstantValue(){
        return "n0QMyIccC+EhPFUlBgzsmTpi4plV3QIDAQAB";
    }

    @Override
    protected String doInBackground(Void... voids) {
        return register(voids);
    }

    @Override
    protected void onPostExecute(String msg) {
        onRegisterResult(msg);
    }

    protected String register(Void... voids) {
        userId = ParcelTrackApi.getUserId(this.context);
        String deviceId = ParcelTrackApi.getDeviceId(this.context);

        // The literal text "null" counts as no logged-in user: no request is sent and null is
        // returned, so onRegisterResult leaves the preference unchanged.
        if(!userId.equals("null")){
            String url = Uri.parse("https://tracking.example/api/v3/").buildUpon()
                    .appendPath("devices")
                    .appendPath(deviceId)
                    .appendPath("token")
                    .appendQueryParameter("user_id",userId)
                    .build().toString();
            Log.d("REGID", "POSTED_TO_SERVER");
            return postToken(url, deviceToken);
        }

        return null;

    }

    protected void onRegisterResult(String result){
        // result is null when no user is logged in
        if("ok".equals(result)){
            ParcelTrackApi.setPreference(this.context, "is_gcm_registered", "1");
        }
    }

    /**
     * PUTs {"devicetoken": token} with JSON headers. Only status 200 gives "ok"; any other code,
     * such as 201 or 204, gives "failure". On an exception the status keeps its initial value,
     * which onRegisterResult also does not count as registered.
     */
    public static String postToken(String url, String deviceToken){
        String status = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPut httpput = new HttpPut(url);
            JSONObject jsonobj = new JSONObject();
            jsonobj.accumulate("devicetoken", deviceToken);

            String json = jsonobj.toString();
            StringEntity se = new StringEntity(json);
            httpput.setEntity(se);
            httpput.setHeader("Accept", "application/json");
            httpput.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httpput);
            if(response.getStatusLine().getStatusCode() == 200)
                status = "ok";
            else
                status = "failure";
        } catch (Exception e) {
            Log.d("RegAsyncTask Exception", e.getLocalizedMessage());
        }
        return status;
    }

}
