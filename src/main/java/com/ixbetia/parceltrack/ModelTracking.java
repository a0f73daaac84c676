/*
 * Holds one parcel's tracking record, filled either from a JSON object or from an Android Parcel,
 * and written back to a Parcel so it can pass between components. The JSON constructor reads all
 * fields, with sender and recipient as nested ModelAddress objects. writeToParcel and
 * readFromParcel must keep the same field order, since a Parcel is read sequentially.
 */
package com.ixbetia.parceltrack;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelTracking implements Parcelable{
    private String trackingId;
    private String status;
    private String statusMessage;
    private String timestamp;
    private String location;
    private ModelAddress sender;
    private ModelAddress recipient;
    private String expectedDate;
    private String expectedTime;

    public ModelTracking(JSONObject jsonObject) throws JSONException {
        // tracking_id is the only optional key; when absent, trackingId stays null, and
        // writeString/readString carry that null through a Parcel.
        if(jsonObject.has("tracking_id")) {
            trackingId = jsonObject.getString("tracking_id");
        }

        // Every other key is required, because getString and getJSONObject throw JSONException
        // when the key is missing, so construction fails as a whole.
        status = jsonObject.getString("status");
        statusMessage = jsonObject.getString("status_message");
        timestamp = jsonObject.getString("timestamp");
        location = jsonObject.getString("location");
        sender = new ModelAddress(jsonObject.getJSONObject("sender"));
        recipient = new ModelAddress(jsonObject.getJSONObject("recipient"));
        expectedDate = jsonObject.getString("expected_date");
        expectedTime = jsonObject.getString("expected_time");
    }

    public ModelTracking(){

    }

    /**
     * Rebuilds an instance from a Parcel that writeToParcel filled.
     */
    public ModelTracking(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(trackingId);
        out.writeString(status);
        out.writeString(statusMessage);
        out.writeString(timestamp);
        out.writeString(location);
        // writeParcelable records the nested object's class name along with its data, so
        // readParcelable can recreate it later.
        out.writeParcelable(sender, flags);
        out.writeParcelable(recipient, flags);
        out.writeString(expectedDate);
        out.writeString(expectedTime);
    }

    public static final Parcelable.Creator<ModelTracking> CREATOR = new ModelTrackingCreator();

    /**
     * Fields are read in exactly the order writeToParcel wrote them; changing the order in only
     * one of the two methods breaks unparcelling.
     */
    private void readFromParcel(Parcel in) {
        trackingId = in.readString();
        status =in.readString();
        statusMessage =in.readString();
        timestamp =in.readString();
        location =in.readString();
        // ModelAddress's class loader is passed so readParcelable can load the ModelAddress class
        // named in the Parcel.
        sender = in.readParcelable(ModelAddress.class.getClassLoader());
        recipient = in.readParcelable(ModelAddress.class.getClassLoader());
        expectedDate =in.readString();
        expectedTime =in.readString();
    }

    public ModelAddress getSender() {
        return sender;
    }

    public ModelAddress getRecipient() {
        return recipient;
    }
}
