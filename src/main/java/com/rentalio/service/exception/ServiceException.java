/*
 * Passes the message to Exception and keeps the given map itself, not a copy, so getInvalidFields
 * returns that same map, including later changes to it.
 */
package com.rentalio.service.exception;

import java.util.Map;

/** A failed service call: the server's error codes per field (empty when the call got no such answer). */
public class ServiceException extends Exception {
    private final Map<String, Integer> invalidFields;

    public ServiceException(String message, Map<String, Integer> invalidFields) {
        super(message);
        this.invalidFields = invalidFields;
    }

    public Map<String, Integer> getInvalidFields() {
        return invalidFields;
    }
}
