/*
 * Copies a TrackingResponse onto an existing TrackedParcel and returns that same parcel object,
 * not a copy. Each raw event is rebuilt as a JSONObject with status, status_message, a location
 * object and status_timestamp. That object is passed to the ParcelEvent constructor, and the
 * resulting events replace the parcel's event list.
 */
package com.ixbetia.parceltrack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingMapper {
	/**
	 * Set at the start of each mapTracking call.
	 */
	private TrackedParcel parcel;
	
	public TrackedParcel mapTracking(TrackedParcel tmpTrackedParcel, TrackingResponse trackingResponse){
		parcel = tmpTrackedParcel;
	
		parcel.setStatus(trackingResponse.getStatus());
		parcel.setStatusMessage(trackingResponse.getStatusMessage());
		parcel.setStatusTimestamp(trackingResponse.getTimestamp());
		// The delivered-to proxy value and the proxy name are stored in the parcel's carrier
		// status and carrier message fields.
		parcel.setCarrierStatus(trackingResponse.getDeliveredToProxy());
		parcel.setCarrierMessage(trackingResponse.getProxyName());
		parcel.setEvents((ArrayList<ParcelEvent>) null);
		
		ArrayList<ParcelEvent>  parcelEvents = new ArrayList<ParcelEvent>();
		ArrayList<RawTrackingEvent> rawEvents = new ArrayList<RawTrackingEvent>();
		rawEvents = trackingResponse.getEvents();
		
		for (int i = 0; i < rawEvents.size(); i++) {
			JSONObject child = new JSONObject();
			try {
		
			child.accumulate("status", rawEvents.get(i).getStatus().toString());
			child.accumulate("status_message", rawEvents.get(i).getStatusMessage().toString());	
			JSONObject location = new JSONObject();
			// Only the raw event's location string is kept, as the address; the other location
			// keys are passed null.
			location.accumulate("address", rawEvents.get(i).getLocation().toString());
			location.accumulate("city", null);
			location.accumulate("state", null);
			location.accumulate("zip", null);
			location.accumulate("country", null);
			location.accumulate("coordinates", null);
			child.accumulate("location", location);
			child.accumulate("status_timestamp", rawEvents.get(i).getTimestamp().toString());
	  
			ParcelEvent  parcelEvent = new ParcelEvent(child);	
			parcelEvents.add(parcelEvent);
			
			} catch (JSONException e) {
				// A JSONException drops only the current event, and the loop continues with the
				// next one.
				e.printStackTrace();
			}
		}

		parcel.setEvents(parcelEvents);
		return parcel;
	}
	
	
}
