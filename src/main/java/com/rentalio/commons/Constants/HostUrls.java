/*
 * Compile-time constants, so Java inlines them into callers, and callers must be rebuilt after a
 * change here.
 */
package com.rentalio.commons.Constants;

/** Base URLs of the hosts. No real host is known: both point at this machine's stub content server. */
public class HostUrls {
    public static final String PROD_URL = "http://127.0.0.1:8765/";
    public static final String QC_URL = "http://localhost:8765/";
}
