/*
 * Wraps a single read-only pen color string as a typed parameter.
 */
package com.rentalio.commons.renderClient.action

class PenColorParam(val selectedPenColor: String)
