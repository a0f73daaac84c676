/*
 * Holds one carrier and its tracking responses, built from a JSON object and passed between
 * Android components as a Parcelable. writeToParcel and readFromParcel move the same seven fields
 * in the same order, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.ixbetia.parceltrack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Courier implements Parcelable {
    private String carrierId;
    private String carrierName;
    private ArrayList<TrackingResponse> trackings;
    private String logoUrl;
    private String hotline;
    private String website;
    private String preferred;

    /**
     * Every key must be present, because getString and getJSONArray throw JSONException on a
     * missing key, so one absent field fails the whole courier.
     */
    public Courier (JSONObject courier) throws JSONException {
        this.carrierId = courier.getString("id");
        this.carrierName = courier.getString("name");
        this.trackings = new ArrayList<>();
        // Each array entry becomes its own TrackingResponse; an empty array gives an empty list,
        // not null.
        JSONArray trackingJson = courier.getJSONArray("trackings");
        for (int i = 0; i < trackingJson.length(); i++) {
            this.trackings.add(new TrackingResponse(trackingJson.getJSONObject(i)));
        }
        this.logoUrl = courier.getString("logoURL");
        this.hotline = courier.getString("hotline");
        this.website = courier.getString("website");
        this.preferred = courier.getString("preferred");
    }

    public Courier(){

    }
    public Courier (Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.carrierId);
        dest.writeString(this.carrierName);

        // writeList stores each TrackingResponse with its class, so readList needs a class loader
        // that can find that class. This write must stay in step with the read in readFromParcel.
        dest.writeList(this.trackings);

        dest.writeString(this.logoUrl);
        dest.writeString(this.hotline);
        dest.writeString(this.website);
        dest.writeString(this.preferred);
    }

    private void readFromParcel(Parcel in) {
        this.carrierId = in.readString();
        this.carrierName = in.readString();

        // A fresh list is needed because readList appends into the list it is given.
        this.trackings = new ArrayList<>();
        in.readList(this.trackings, TrackingResponse.class.getClassLoader());

        this.logoUrl = in.readString();
        this.hotline = in.readString();
        this.website = in.readString();
        this.preferred = in.readString();
    }

    public String getCarrierId () {
        return carrierId;
    }

    public String getCarrierName () {
        return carrierName;
    }

    public ArrayList<TrackingResponse> getTrackings () {
        return this.trackings;
    }

    public String getLogoUrl(){
        return logoUrl.replace("www." , "");
    }

    public static final Parcelable.Creator<Courier> CREATOR = new Parcelable.Creator() {
        public Courier createFromParcel(Parcel in) {
            return new Courier(in);
        }

        public Courier[] newArray(int size) {
            return new Courier[size];
        }
    };
}
