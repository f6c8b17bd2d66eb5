package com.rentalio.customui.views

/** Drag rectangle view, as the Renderer contract names it. */
class DragRectView
