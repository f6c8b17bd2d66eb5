package com.rentalio.commons;

/** The host a client asks KitabooSDKModel.setHostDetails for. */
public enum KitabooHostUrl {
    /**
     * Selects one of three hosts; each constant is a single instance, so comparing with == is
     * exact.
     */
    SDK_PROD_URL, SDK_QC_URL, SDK_UNITQC_URL
}
