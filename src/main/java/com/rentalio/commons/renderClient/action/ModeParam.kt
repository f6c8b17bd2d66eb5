/*
 * Wraps a single read-only mode string so it travels as its own type.
 */
package com.rentalio.commons.renderClient.action

class ModeParam(val mode: String)
