package com.rentalio.customui.textAnnotation

/** Text annotation button, as the Renderer contract names it. */
class CustomFloatingActionButton
