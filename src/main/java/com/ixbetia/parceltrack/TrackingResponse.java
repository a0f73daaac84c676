/*
 * Holds one tracking result parsed from the service's JSON, and can be passed between Android
 * components as a Parcelable. The JSON constructor reads each key only when it is present and
 * flattens the nested sender, recipient and delivered_to objects into plain string fields. It then
 * turns each entry of the events array into a RawTrackingEvent. writeToParcel and readFromParcel
 * move the same fields in the same order, which the Parcel format depends on.
 */
package com.ixbetia.parceltrack;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingResponse implements Parcelable {
	private String trackingId;
	private String status;
	private String statusMessage;
	private String timestamp;
	private String location;
	private String senderName;
	private String senderAddress;
	private String senderZip;
	private String senderCity;
	private String senderCountry;
	private String recipientName;
	private String recipientAddress;
	private String recipientZip;
	private String recipientCity;
	private String recipientCountry;
	private String deliveredToProxy;
	private String proxyName;
	private ArrayList<RawTrackingEvent> events;

	/**
	 * getString converts non-string values to text, so a numeric zip such as 12345 is stored as
	 * "12345".
	 */
	public TrackingResponse(JSONObject json) throws JSONException {
		if (json.has("tracking_id")) {
			this.trackingId = json.getString("tracking_id");
		}
		if (json.has("status")) {
			this.status = json.getString("status");
		}
		if (json.has("status_message")) {
			this.statusMessage = json.getString("status_message");
		}
		if (json.has("timestamp")) {
			this.timestamp = json.getString("timestamp");
		}
		if (json.has("location")) {
			this.location = json.getString("location");
		}
		// Each nested check calls getJSONObject again; if "sender" is present but is not an
		// object, a JSONException is thrown.
		if (json.has("sender")) {
			if (json.getJSONObject("sender").has("name")) {
				this.senderName = json.getJSONObject("sender").getString("name");
			}
			if (json.getJSONObject("sender").has("address")) {
				this.senderAddress = json.getJSONObject("sender").getString("address");
			}
			if (json.getJSONObject("sender").has("zip")) {
				this.senderZip = json.getJSONObject("sender").getString("zip");
			}
			if (json.getJSONObject("sender").has("city")) {
				this.senderCity = json.getJSONObject("sender").getString("city");
			}		
			if (json.getJSONObject("sender").has("country")) {
				this.senderCountry = json.getJSONObject("sender").getString("country");
			}
		}
		if (json.has("recipient")) {
			if (json.getJSONObject("recipient").has("name")) {
				this.recipientName = json.getJSONObject("recipient").getString("name");
			}
			if (json.getJSONObject("recipient").has("address")) {
				this.recipientAddress = json.getJSONObject("recipient").getString("address");
			}
			if (json.getJSONObject("recipient").has("zip")) {
				this.recipientZip = json.getJSONObject("recipient").getString("zip");
			}
			if (json.getJSONObject("recipient").has("city")) {
				this.recipientCity = json.getJSONObject("recipient").getString("city");
			}		
			if (json.getJSONObject("recipient").has("country")) {
				this.recipientCountry = json.getJSONObject("recipient").getString("country");
			}
		}
		// Only proxy and proxy_name are read from delivered_to; they feed getDeliveredToProxy and
		// getProxyName.
		if (json.has("delivered_to")) {
			if (json.getJSONObject("delivered_to").has("proxy")) {
				this.deliveredToProxy = json.getJSONObject("delivered_to").getString("proxy");
			}
			if (json.getJSONObject("delivered_to").has("proxy_name")) {
				this.proxyName = json.getJSONObject("delivered_to").getString("proxy_name");
			}
		}
		events = new ArrayList<RawTrackingEvent>();
		// Unlike the other keys, "events" is read without a has check. If it is missing,
		// getJSONArray throws, and the caller gets a JSONException instead of a response.
		JSONArray jsonEvents = json.getJSONArray("events");
		for (int i = 0; i < jsonEvents.length(); i++) {
			RawTrackingEvent e = new RawTrackingEvent(jsonEvents.getJSONObject(i));
			events.add(e);
		}
	}

	/**
	 * Leaves every field null, including events.
	 */
	public TrackingResponse() {
	}

	/**
	 * Used by CREATOR to rebuild an instance from a Parcel.
	 */
	public TrackingResponse(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<TrackingResponse> CREATOR = new Parcelable.Creator<TrackingResponse>() {
		public TrackingResponse createFromParcel(Parcel in) {
			return new TrackingResponse(in);
		}

		public TrackingResponse[] newArray(int size) {
			return new TrackingResponse[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(trackingId);
		out.writeString(status);
		out.writeString(statusMessage);
		out.writeString(timestamp);
		out.writeString(location);
		out.writeString(senderName);
		out.writeString(senderAddress);
		out.writeString(senderZip);
		out.writeString(senderCity);
		out.writeString(senderCountry);
		out.writeString(recipientName);
		out.writeString(recipientAddress);
		out.writeString(recipientZip);
		out.writeString(recipientCity);
		out.writeString(recipientCountry);
		out.writeString(deliveredToProxy);
		out.writeString(proxyName);
		// The event list is written last; writeList writes each element with writeValue, so
		// RawTrackingEvent must be a type that Parcel can write.
		out.writeList(events);
	}

	private void readFromParcel(Parcel in) {
		trackingId = in.readString();
		status = in.readString();
		statusMessage = in.readString();
		timestamp = in.readString();
		location = in.readString();
		senderName = in.readString();
		senderAddress = in.readString();
		senderZip = in.readString();
		senderCity = in.readString();
		senderCountry = in.readString();
		recipientName = in.readString();
		recipientAddress = in.readString();
		recipientZip = in.readString();
		recipientCity = in.readString();
		recipientCountry = in.readString();
		deliveredToProxy = in.readString();
		proxyName = in.readString();
		// A fresh list is created because readList appends into the list it is given;
		// RawTrackingEvent's class loader is used to rebuild the items.
		events = new ArrayList<RawTrackingEvent>();
		in.readList(events, RawTrackingEvent.class.getClassLoader());
	}
	
	/**
	 * Returns the internal list itself, so changes made by the caller affect this response.
	 */
	public ArrayList<RawTrackingEvent> getEvents() {
		return events;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getDeliveredToProxy() {
		return deliveredToProxy;
	}

	public String getProxyName() {
		return proxyName;
	}
	
	
}
