package com.rentalio.customui.printPage

/** Print icon view, as the Renderer contract names it. */
class PrintPageIconView
