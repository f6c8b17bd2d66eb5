/*
 * One PublishSubject is shared by the whole process. send delivers an event to every current
 * subscriber on the caller's thread, and a subscriber that joins later does not receive earlier
 * events.
 */
package com.rentalio.commons.renderClient.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Process-wide event bus: the player sends actions, the service and the reader subscribe. */
class RxBus private constructor() {
    private val bus = PublishSubject.create<Any>()

    fun send(event: Any) = bus.onNext(event)

    fun hasObservers(): Boolean = bus.hasObservers()

    fun toObservable(): Observable<Any> = bus

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = instance
    }
}
