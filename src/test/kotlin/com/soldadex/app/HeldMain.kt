package com.soldadex.app

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

/**
 * The main thread's coroutine work of the view models made in [withHeldMain], held in a queue until
 * the test runs it: so the test decides in which order the stand-in's replies land.
 */
class HeldMain : CoroutineDispatcher() {
    private val tasks = LinkedBlockingQueue<Runnable>()

    override fun dispatch(context: CoroutineContext, block: Runnable) = tasks.put(block)

    /** The next piece: a launch, or a reply that came back (waited for). */
    fun next(): Runnable = checkNotNull(tasks.poll(15, TimeUnit.SECONDS)) { "no reply came back" }

    /** Runs the next [count] pieces as they come: a request is two, its launch and its reply. */
    fun run(count: Int) = repeat(count) { next().run() }

    /** Sends the one request that [ask] launches, and returns its reply unrun. */
    fun reply(ask: () -> Unit): Runnable {
        ask()
        next().run()
        return next()
    }
}

fun <T> withHeldMain(block: (HeldMain) -> T): T {
    val main = HeldMain()
    Dispatchers.setMain(main)
    try {
        return block(main)
    } finally {
        Dispatchers.resetMain()
    }
}
