package com.dalvilio.cloudmobile.app.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the network calls in flight, so that a test knows when the app is idle.
 */
object EspressoIdling {

    private val counter = AtomicInteger(0)

    fun increment() {
        counter.incrementAndGet()
    }

    fun decrement() {
        counter.updateAndGet { if (it > 0) it - 1 else 0 }
    }

    fun isIdle(): Boolean = counter.get() == 0
}
