/*
 * Mutable statics read as each URL is built: a change reaches later calls, not queued ones.
 */
package com.rentalio.service.serviceconstant;

/** Service roots that KitabooSDK's setters fill in and ServiceHandler calls. */
public class ServiceConstant {
    public static String SERVICE_SERVER_ROOT = "";
    public static String SERVICE_AUTH_CONTENT_ROOT = "";
    public static String SERVICE_GET_MEDIA_URL_ROOT = "";
}
