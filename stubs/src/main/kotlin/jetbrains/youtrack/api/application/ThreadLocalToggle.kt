// Stand-in for the host's thread-local switches (rules off, event recording off, ...) and the helper that runs code with some of them on.
package jetbrains.youtrack.api.application

/** A switch that is on for the current thread between [add] and the matching [remove]; calls nest. */
interface ThreadLocalToggle {
    fun add()
    fun remove()
}

open class ThreadLocalFlag : ThreadLocalToggle {
    private val depth = ThreadLocal.withInitial { 0 }

    val isOn: Boolean get() = depth.get() > 0

    override fun add() = depth.set(depth.get() + 1)

    override fun remove() = depth.set(maxOf(0, depth.get() - 1))
}

/** While on, workflow rules do not react to changes made by this thread. */
val ruleEngineDisabled = ThreadLocalFlag()

/** Runs the body with the toggles on for this thread; they are switched off again, in reverse order, after it. */
fun <T> runWith(vararg toggles: ThreadLocalToggle, body: () -> T): T = toggles.runWith(body)

@JvmName("runWithToggles")
fun <T> Array<out ThreadLocalToggle>.runWith(body: () -> T): T {
    val added = ArrayList<ThreadLocalToggle>(size)
    try {
        for (toggle in this) {
            toggle.add()
            added += toggle
        }
        return body()
    } finally {
        added.asReversed().forEach { it.remove() }
    }
}
