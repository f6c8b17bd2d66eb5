/*
 * A single-method contract that callers use to trigger that cleanup.
 */
package com.rentalio.customui.interfaces

/** A view that releases what it holds when its screen goes away. */
interface IDestroyable {
    fun destroy()
}
