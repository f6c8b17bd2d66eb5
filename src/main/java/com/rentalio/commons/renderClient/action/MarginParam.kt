/*
 * Wraps a single read-only margin string so it travels as its own type.
 */
package com.rentalio.commons.renderClient.action

class MarginParam(val margin: String)
