/*
 * Plain value sets with no fields; ordinal() follows the declared order, so BOLD is 1.
 */
package com.rentalio.commons.renderClient.action

/** Option types that the Renderer contract names; the page renderer itself is not part of this code base. */
enum class FONT_STYLE { NORMAL, BOLD, ITALIC }

enum class ReaderFontFamily { DEFAULT, SERIF, SANS_SERIF }

enum class ReaderTextAlignment { LEFT, CENTER, RIGHT, JUSTIFY }
