/*
 * Two enums with the same four constants, kept as separate types so a value of one cannot be
 * passed as the other.
 */
package com.rentalio.commons.renderClient.bus

/** Asset kinds that the Renderer contract names. */
enum class AssetType { AUDIO, VIDEO, IMAGE, HTML }

enum class AssetTypeForReview { AUDIO, VIDEO, IMAGE, HTML }
