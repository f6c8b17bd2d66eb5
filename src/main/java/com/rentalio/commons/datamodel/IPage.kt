package com.rentalio.commons.datamodel

/** A page handed to the page renderer (the renderer is not part of this code base). */
interface IPage
