/*
 * A checked exception that carries an IabResult. Every constructor ends in the (IabResult,
 * Exception) constructor, which takes the exception message from the result's getMessage() and
 * stores the result for getError().
 */
package com.ixbetia.parceltrack.exception;

public class ParcelException extends Exception {
    IabResult error;

    public ParcelException(IabResult r) {
        this(r, null);
    }

    public ParcelException(int response, String message) {
        this(new IabResult(response, message));
    }

    public ParcelException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        error = r;
    }

    public ParcelException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the result associated with this exception */
    public IabResult getError() { return error; }
}
