package com.rentalio.customui.views

/** Text annotation editor, as the Renderer contract names it. */
class ScalableEditText
