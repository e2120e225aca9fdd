// Stand-in for the host's periodic tasks: an action run every few seconds on a daemon thread while its owner lives.
package jetbrains.charisma.main

import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

private val scheduler = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "periodic").apply { isDaemon = true } }

/** Runs [action] every [periodSeconds] seconds until [owner] is garbage collected. */
fun periodicFor(owner: Any, periodSeconds: Int, action: () -> Unit) {
    val ownerRef = WeakReference(owner)
    lateinit var future: ScheduledFuture<*>
    future = scheduler.scheduleWithFixedDelay({
        if (ownerRef.get() == null) future.cancel(false) else action()
    }, periodSeconds.toLong(), periodSeconds.toLong(), TimeUnit.SECONDS)
}
