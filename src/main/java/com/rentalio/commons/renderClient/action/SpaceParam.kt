/*
 * Wraps a single read-only space string so it travels as its own type.
 */
package com.rentalio.commons.renderClient.action

class SpaceParam(val space: String)
