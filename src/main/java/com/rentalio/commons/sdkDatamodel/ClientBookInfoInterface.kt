package com.rentalio.commons.sdkDatamodel

/** A book described by the client app, as the Renderer contract names it. */
interface ClientBookInfoInterface
