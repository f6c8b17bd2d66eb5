/*
 * Wraps one read-only string in its own type for passing as a parameter.
 */
package com.rentalio.commons.renderClient.action

class TimeLeftShowingParam(val mTimeLeftShowing: String)
