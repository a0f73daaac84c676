package com.ixbetia.parceltrack;

import android.app.Application;

import java.util.ArrayList;

public class ParcelTrackApplication extends Application {

	public ArrayList<Carrier> parcels;

	private boolean loggedIn = false;
	private boolean requestActive = false;
	/**
	 * This counts requests in flight. requestActive stays true until the count is brought back
	 * down.
	 */
	private Integer pendingRequests = 0;
	private boolean refreshing = false;
	private boolean syncing = false;
	private boolean dirty = false;
	private String token;
	private String label = "null";

	public static int instanceCount = 0;

	public ArrayList<Carrier> getParcels() {
		return parcels;
	}

	public void setParcels(ArrayList<Carrier> parcels) {
		this.parcels = parcels;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public boolean isSyncing() {
		return syncing;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return this.token;
	}

	public Integer getPendingRequests() {

		return pendingRequests;
	}

	/**
	 * True adds one request. False removes one and clears requestActive only when at most one was
	 * pending, so 2 → 1 stays active and 1 → 0 clears it.
	 */
	public void setRequestActive(boolean newValue) {

		if(newValue) {

			this.pendingRequests = this.pendingRequests + 1;
			this.requestActive = newValue;

		} else {

			if (this.pendingRequests > 1) {

				this.pendingRequests = this.pendingRequests - 1;

			} else {

				this.pendingRequests = this.pendingRequests - 1;
				this.requestActive = newValue;

			}
		}
	}

	public void setDirty(boolean newValue) {
		dirty = newValue;
	}
}
