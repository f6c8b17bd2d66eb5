package com.rentalio.customui.interfaces

/** Page slider listener, as the Renderer contract names it. */
interface ISliderChangeListner
