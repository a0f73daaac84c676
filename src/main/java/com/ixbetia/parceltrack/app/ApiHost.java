/*
 * Reads the base address on every call, so setting the property at any time changes where later
 * requests go; otherwise the built-in default applies.
 */
package com.ixbetia.parceltrack.app;

/**
 * The API server that every request of the app goes to. The system property parceltrack.api
 * points runs and tests at another server, such as the stub server on 127.0.0.1.
 */
public final class ApiHost {
    public static String base() {
        return System.getProperty("parceltrack.api", "https://shipments.example");
    }
}
