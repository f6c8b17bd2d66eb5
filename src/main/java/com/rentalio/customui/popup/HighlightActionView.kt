package com.rentalio.customui.popup

/** Highlight actions view, as the Renderer contract names it. */
class HighlightActionView
