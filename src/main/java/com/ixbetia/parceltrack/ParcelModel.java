/*
 * Holds one tracked shipment's data, built either from a JSON object or from an Android Parcel and
 * read or changed through getters and setters. The JSON constructor copies each field only when
 * its key is present. It parses sender and recipient locations from nested JSON text into
 * ModelAddress objects and turns the events array into EventModel entries. writeToParcel and
 * readFromParcel move the same fields in one fixed sequence, and CREATOR rebuilds instances on the
 * receiving side. The reference number and the four coordinates are set only through setters, and
 * the coordinates are left out of the parcel.
 */
package com.ixbetia.parceltrack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcelModel implements Parcelable {

    private String identifier;
    private String trackingNumber;
    private String userId;
    private String courierId;
    private String referenceNumber;
    private String content;
    private String senderName;
    /**
     * Comes from the sender's "location" value, which holds JSON as a string rather than as a
     * nested object, so it is parsed a second time.
     */
    private ModelAddress senderAddress;
    private String recipientName;
    private ModelAddress recipientAddress;
    private String status;
    private String statusMessage;
    private String statusTimestamp;
    private String expectedDate;
    private String expectedTime;
    private String createdTimestamp;
    private String updatedTimestamp;
    private String imageUrl;
    private String category;
    private String order;
    private String products;
    /**
     * After JSON construction summary and detail hold the literal text "null", not a null
     * reference, until a setter replaces them.
     */
    private String summary;
    private String detail;
    private ArrayList<EventModel> events;
    /**
     * Stored as strings exactly as received. They hold the text "null" when the JSON has no live
     * tracking block, and stay null when the block exists but lacks the matching key.
     */
    private String liveTrackingAvailable;
    private String liveTrackingActive;
    private String liveTrackingLastUpdated;
    /**
     * Never read from JSON and never parceled, so these are null on any instance built by a
     * constructor until the setters run.
     */
    private Double originLatitude;
    private Double originLongitude;
    private Double destinationLatitude;
    private Double destinationLongitude;
    private String shouldRefresh;
    private String clientScrape;
    /**
     * Stays 0 unless setVersion runs or a parcel carries another value; the JSON constructor does
     * not touch it.
     */
    private int version;

    // Fixed string constant exposed to other classes.
    public static String getConstantString() {
        return "NveYAETPbxTbKtOjWoY6RjCLQls1xH2";
    }

    /**
     * A missing key leaves its field null. getString converts a present non-string value to its
     * text form. Any JSONException from a malformed nested value aborts the whole construction.
     */
    public ParcelModel(JSONObject json) throws JSONException {
        if(json.has("identifier")) {
            this.identifier = json.getString("identifier");
        }
        if(json.has("tracking_number")) {
            this.trackingNumber = json.getString("tracking_number");
        }
        if(json.has("courier_id")) {
            this.courierId = json.getString("courier_id");
        }
        if(json.has("user_id")) {
            this.userId = json.getString("user_id");
        }
        if(json.has("content")) {
            this.content = json.getString("content");
        }
        if(json.has("sender")) {
            // getJSONObject throws if "sender" is present but is not an object. The nested object
            // is fetched again for each key rather than cached.
            if(json.getJSONObject("sender").has("name")) {
                this.senderName = json.getJSONObject("sender").getString("name");
            }
            if(json.getJSONObject("sender").has("location")) {
                // The location value must be a string that itself parses as a JSON object;
                // otherwise the JSONObject constructor throws JSONException.
                String sender_location = json.getJSONObject("sender").getString("location");
                JSONObject jsonAddress = new JSONObject(sender_location);
                this.senderAddress = new ModelAddress(jsonAddress);
            }
        }
        if(json.has("recipient")) {
            if(json.getJSONObject("recipient").has("name")) {
                this.recipientName = json.getJSONObject("recipient").getString("name");
            }
            if(json.getJSONObject("recipient").has("location")) {
                JSONObject jsonAddress = new JSONObject(json.getJSONObject("recipient").getString("location"));
                this.recipientAddress = new ModelAddress(jsonAddress);
            }
        }
        if(json.has("status")) {
            this.status = json.getString("status");
        }
        if(json.has("status_message")) {
            this.statusMessage = json.getString("status_message");
        }
        if(json.has("status_timestamp")) {
            this.statusTimestamp = json.getString("status_timestamp");
        }
        if(json.has("expected_date")) {
            this.expectedDate = json.getString("expected_date");
        }
        if(json.has("expected_time")) {
            this.expectedTime = json.getString("expected_time");
        }
        if(json.has("created_timestamp")) {
            this.createdTimestamp = json.getString("created_timestamp");
        }
        if(json.has("updated_timestamp")) {
            this.updatedTimestamp = json.getString("updated_timestamp");
        }
        if(json.has("image_url")) {
            this.imageUrl = json.getString("image_url");
        }
        if(json.has("category")) {
            this.category = json.getString("category");
        }
        if(json.has("order")) {
            this.order = json.getString("order");
        }
        if(json.has("products")) {
            this.products = json.getString("products");
        }
        // These two keys are not read from JSON. Setting them here keeps them non-null after JSON
        // construction.
        this.summary = "null";
        this.detail = "null";
        this.events = new ArrayList<>();
        // Unlike every other key, "events" is read without a has() check. A missing or non-array
        // value makes getJSONArray throw, so the input must always carry it.
        JSONArray jsonEvents = json.getJSONArray("events");

        // Keeps the array's order; an empty array gives an empty, non-null list.
        for(int z=0; z<jsonEvents.length(); z++) {
            this.events.add(new EventModel(jsonEvents.getJSONObject(z)));
        }
        // getString returns the text form of the value, which is "null" for a JSON null. For
        // example, {"livetracking": null} and a missing key both take the else branch, while an
        // object value yields its JSON text and enters this branch.
        if(json.has("livetracking") && !json.getString("livetracking").equals("null")) {
            if(json.getJSONObject("livetracking").has("is_available")) {
                this.liveTrackingAvailable = json.getJSONObject("livetracking").getString("is_available");
            }
            if(json.getJSONObject("livetracking").has("is_active")) {
                this.liveTrackingActive = json.getJSONObject("livetracking").getString("is_active");
            }
            if(json.getJSONObject("livetracking").has("last_updated")) {
                this.liveTrackingLastUpdated = json.getJSONObject("livetracking").getString("last_updated");
            }
        }
        else {
            this.liveTrackingAvailable = "null";
            this.liveTrackingActive = "null";
            this.liveTrackingLastUpdated = "null";
        }
        if(json.has("should_refresh")) {
            this.shouldRefresh = json.getString("should_refresh");
        }
        if(json.has("is_client_scrape")) {
            this.clientScrape = json.getString("is_client_scrape");
        }
    }

    /**
     * Leaves every field at its default, so events is null here, unlike after JSON construction,
     * where it is always a list.
     */
    public ParcelModel(){}

    /**
     * Used by CREATOR. It fills fields in the exact sequence writeToParcel wrote them.
     */
    public ParcelModel(Parcel in) {
        this.readFromParcel(in);
    }
    /**
     * Zero means the flattened form carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.trackingNumber);
        dest.writeString(this.userId);
        dest.writeString(this.courierId);
        dest.writeString(this.referenceNumber);
        dest.writeString(this.content);
        dest.writeString(this.senderName);
        // writeParcelable records the concrete class name before the contents and accepts null.
        // That is why the reader passes ModelAddress's class loader.
        dest.writeParcelable(this.senderAddress, flags);
        dest.writeString(this.recipientName);
        dest.writeParcelable(this.recipientAddress, flags);
        dest.writeString(this.status);
        dest.writeString(this.statusMessage);
        dest.writeString(this.statusTimestamp);
        dest.writeString(this.expectedDate);
        dest.writeString(this.expectedTime);
        dest.writeString(this.createdTimestamp);
        dest.writeString(this.updatedTimestamp);
        dest.writeString(this.imageUrl);
        dest.writeString(this.category);
        dest.writeString(this.order);
        dest.writeString(this.products);
        dest.writeString(this.summary);
        dest.writeString(this.detail);
        // writeList writes each element as a generic value, so the list may only hold types a
        // Parcel can write. A null list is written as a null marker.
        dest.writeList(this.events);
        dest.writeString(this.liveTrackingAvailable);
        dest.writeString(this.liveTrackingActive);
        dest.writeString(this.liveTrackingLastUpdated);
        dest.writeString(this.shouldRefresh);
        dest.writeString(this.clientScrape);
        dest.writeInt(this.version);
    }

    /**
     * Reads back in the same positional order. After the events list, each remaining value depends
     * on every earlier read consuming exactly what was written.
     */
    private void readFromParcel(Parcel source) {
        this.identifier = source.readString();
        this.trackingNumber = source.readString();
        this.userId = source.readString();
        this.courierId = source.readString();
        this.referenceNumber = source.readString();
        this.content = source.readString();
        this.senderName = source.readString();
        this.senderAddress = source.readParcelable(ModelAddress.class.getClassLoader());
        this.recipientName = source.readString();
        this.recipientAddress = source.readParcelable(ModelAddress.class.getClassLoader());
        this.status = source.readString();
        this.statusMessage = source.readString();
        this.statusTimestamp = source.readString();
        this.expectedDate = source.readString();
        this.expectedTime = source.readString();
        this.createdTimestamp = source.readString();
        this.updatedTimestamp = source.readString();
        this.imageUrl = source.readString();
        this.category = source.readString();
        this.order = source.readString();
        this.products = source.readString();
        this.summary = source.readString();
        this.detail = source.readString();
        // readList appends to an existing list, so a fresh one is created first. If a null list
        // was written, this empty list is what the reader gets.
        this.events = new ArrayList<>();
        source.readList(this.events, EventModel.class.getClassLoader());
        this.liveTrackingAvailable = source.readString();
        this.liveTrackingActive = source.readString();
        this.liveTrackingLastUpdated = source.readString();
        this.shouldRefresh = source.readString();
        this.clientScrape = source.readString();
        // Read last because writeToParcel writes it last.
        this.version = source.readInt();
    }
    /**
     * Android finds this public static field by name to rebuild instances; newArray backs typed
     * array creation.
     */
    public static final Parcelable.Creator<ParcelModel> CREATOR = new Parcelable.Creator<ParcelModel>() {
        public ParcelModel createFromParcel(Parcel in) {
            return new ParcelModel(in);
        }

        public ParcelModel[] newArray(int size) {
            return new ParcelModel[size];
        }
    };

    public String getClientScrape() {
        return clientScrape;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getCourierId() {
        return courierId;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getContent() {
        return content;
    }

    public String getSenderName() {
        return senderName;
    }

    public ModelAddress getSenderAddress() {
        return senderAddress;
    }

    public ModelAddress getRecipientAddress() {
        return recipientAddress;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getStatusTimestamp() {
        return statusTimestamp;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public String getExpectedTime() { return expectedTime; }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter this model.
     */
    public ArrayList<EventModel> getEvents() {
        return events;
    }

    public String getLiveTrackingAvailable() { return liveTrackingAvailable; }

    public String getLiveTrackingActive() { return liveTrackingActive; }

    public Double getOriginLatitude() { return originLatitude; }

    public Double getOriginLongitude() { return originLongitude; }

    public Double getDestinationLatitude() { return destinationLatitude; }

    public Double getDestinationLongitude() { return destinationLongitude; }

    public String getShouldRefresh() {
        return shouldRefresh;
    }

    /**
     * Zero unless set through setVersion or carried in from a parcel.
     */
    public int getVersion() {
        return version;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public void setCourierId(String courierId) {
        this.courierId = courierId;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setStatusTimestamp(String statusTimestamp) {
        this.statusTimestamp = statusTimestamp;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Stores the caller's list reference without copying. Null is accepted and later written to a
     * parcel as a null marker.
     */
    public void setEvents(ArrayList<EventModel> events) {
        this.events = events;
    }

    /**
     * Only the active flag has a setter; the available flag and last-updated value are fixed once
     * the object is constructed.
     */
    public void setLiveTrackingActive(String isActive) {
        this.liveTrackingActive = isActive;
    }

    /**
     * The coordinate setters are the only source of these values, and writeToParcel skips them, so
     * anything set here is lost when the object passes through a Parcel.
     */
    public void setOriginLatitude(Double originLatitude) {
        this.originLatitude = originLatitude;
    }

    public void setOriginLongitude(Double originLongitude) {
        this.originLongitude = originLongitude;
    }

    public void setDestinationLatitude(Double destinationLatitude) {
        this.destinationLatitude = destinationLatitude;
    }

    public void setDestinationLongitude(Double destinationLongitude) {
        this.destinationLongitude = destinationLongitude;
    }

    public void setShouldRefresh(String shouldRefresh) {
        this.shouldRefresh = shouldRefresh;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
