package com.rentalio.service.Interface;

/** A parsed answer of a service call; callers cast it to the response type of the call they made. */
public interface IServiceResponse {
}
