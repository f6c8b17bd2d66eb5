package com.rentalio.customui.datamodel

/** One search hit, as the Renderer contract names it. */
class SearchItemVO
