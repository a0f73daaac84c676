/*
 * A checked exception holding nothing beyond an optional message.
 */
package com.ixbetia.parceltrack.exception;

public class TrackException extends Exception {
	public TrackException() {
		super();
	}

	public TrackException(String message) {
		super(message);
	}
}
