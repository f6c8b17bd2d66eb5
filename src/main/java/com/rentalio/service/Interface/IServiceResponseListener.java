/*
 * Every method has an empty default, so a listener that overrides only the pair a call doesn't use
 * gets no callback and no error.
 */
package com.rentalio.service.Interface;

import com.android.volley.VolleyError;
import com.rentalio.service.exception.ServiceException;

/**
 * Result of a service call. Calls that parse their answer report through requestCompleted/requestErrorOccured,
 * the others through onServiceResponseSuccess/onServiceResponseFailure; a listener overrides the pair it needs.
 */
public interface IServiceResponseListener {
    default void requestCompleted(IServiceResponse response) {
    }

    default void requestErrorOccured(ServiceException exception) {
    }

    default void onServiceResponseSuccess(Object response, String tag) {
    }

    /**
     * Gets Volley's raw error, with no field codes parsed.
     */
    default void onServiceResponseFailure(VolleyError error, String tag) {
    }
}
