package com.rentalio.customui.datamodel

/** A highlight or note, as the Renderer contract names it. */
class HighlightVO
