package com.rentalio.customui.iconify

/** A glyph button, as the Renderer contract names it. */
class IconButton
